/*
 * BaseViewModel subclass that adds no state or methods.
 */
package com.ye.aiface.ui.main.fragment

import com.elrerix.base.core.mvvm.BaseViewModel

class EmotionViewModel : BaseViewModel()
