/*
 * Shows the user agreement: initView reads the HTML asset into one string and renders it into a
 * TextView with HtmlCompat's legacy mode; no view-model data is observed.
 */
package com.ye.aiface.ui.face

import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.elrerix.base.core.mvvm.BaseViewModel
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.setTextTitle

/**
 * 用户协议：显示 assets/user_agreement.html 的内容
 */
class AgreementActivity : BusinessActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_agreement

    override fun initView() {
        setLeftImageBack()
        setTextTitle("用户协议")
        // The file is read whole on the main thread and use closes the reader; assets.open throws
        // IOException when the asset is missing.
        val html = assets.open(AGREEMENT_ASSET).bufferedReader().use { it.readText() }
        findViewById<TextView>(R.id.tv_agreement_content).text =
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    // No data to observe.
    override fun dataObserver() {
    }

    companion object {
        private const val AGREEMENT_ASSET = "user_agreement.html"
    }
}
