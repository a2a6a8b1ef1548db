/*
 * Null-or-empty check for strings; whitespace-only strings count as non-empty.
 */
package com.elrerix.base.tools

fun isEmpty(value: String?): Boolean {
    return value == null || value == "";

}
