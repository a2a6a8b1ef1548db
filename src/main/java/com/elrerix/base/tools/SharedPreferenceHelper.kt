/*
 * Static helpers over one private SharedPreferences file named by sharedDBName. put picks the
 * typed setter from the runtime class of the value, and getValue picks the typed getter from the
 * class of the default, so a read must pass a default of the type that was stored. Writes use
 * apply, which saves asynchronously.
 */
package com.elrerix.base.tools

import android.content.Context
import android.content.SharedPreferences

class SharedPreferenceHelper  {

    companion object {
        /**
         * Changing this redirects all later reads and writes to a different preferences file.
         */
        var sharedDBName = "ai-face"
        private fun getSharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(sharedDBName, Context.MODE_PRIVATE)
        }

        fun put(context: Context, key: String, value: Any?) {
            val editor = getSharedPreferences(context).edit()
            // A value of any other type, including null, writes nothing, though apply still runs.
            if (value is Int) {
                editor.putInt(key, value)
            } else if (value is Float) {
                editor.putFloat(key, value)
            } else if (value is Boolean) {
                editor.putBoolean(key, value)
            } else if (value is String) {
                editor.putString(key, value)
            } else if(value is Long)
                editor.putLong(key, value)
            editor.apply()

        }

        @Suppress("UNCHECKED_CAST")
        fun <T> getValue(context: Context, key: String, defaultValue: Any = ""): T? {
            val prefs: SharedPreferences = getSharedPreferences(context)
            val value: Any? = when (defaultValue) {
                is Int -> prefs.getInt(key, defaultValue)
                is Float -> prefs.getFloat(key, defaultValue)
                is Boolean -> prefs.getBoolean(key, defaultValue)
                is String ->
                    if (defaultValue.isEmpty())
                        // An empty default counts as no default, so a missing key yields null
                        // rather than an empty string.
                        prefs.getString(key, null)
                    else
                        prefs.getString(key, defaultValue)
                is Long -> prefs.getLong(key, defaultValue)
                else -> null
            }
            return value as T?
        }

        fun getObjectValue(context: Context, key: String, defaultValue: Any = ""): Any? {
            return getValue<Any>(context,key,defaultValue)
        }

        fun remove(context: Context, key: String) {
            val editor = getSharedPreferences(context).edit()
            editor.remove(key)
            editor.apply()
        }

        fun removeAll(context: Context) {
            getSharedPreferences(context).edit().clear().apply()
        }

    }

}
