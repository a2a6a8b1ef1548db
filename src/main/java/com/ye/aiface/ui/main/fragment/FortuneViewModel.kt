package com.ye.aiface.ui.main.fragment

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel

/**
 * Keeps a lazy counter. addSize treats an unset value as 0, so the first call sets 1.
 */
class FortuneViewModel : BaseViewModel() {
    val size: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    fun  addSize() {
        size.value = (size.value ?: 0) + 1
    }
}
