package com.ye.aiface.ui.main

import com.elrerix.base.core.mvvm.BaseViewModel

/**
 * viewModel
 */
class MainViewModle : BaseViewModel()
