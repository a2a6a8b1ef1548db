/*
 * Observer base whose onChanged does nothing, so subclasses override only what they need.
 */
package com.elrerix.base.core.mvvm

import androidx.lifecycle.Observer

open class LifeObserver<T> :
    Observer<T> {
    override fun onChanged(t: T) {

    }
}
