/*
 * Receives WeChat payment results and passes them on to the rest of the app. onCreate builds the
 * SDK handle from App.wxAppId and hands it the launching intent. The SDK then calls onResp, which
 * turns a pay response into a PayResultEvent on the default EventBus and closes the activity.
 */
package com.ye.aiface.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.elrerix.base.constants.PayMethod
import com.elrerix.base.tools.LogPrinter
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ye.aiface.App
import com.ye.aiface.source.entity.event.PayResultEvent
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    private val TAG = "WXPayEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The handle is built only here, and onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, App.wxAppId);
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handles a result delivered to an instance that is already running.
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        resp?.let {
            // Other response types are ignored and leave the activity open.
            if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // For example, errCode -1 with a null errStr falls through to the fixed failure
                // text.
                val msg = when (resp.errCode) {
                    0 -> "成功"
                    -2 -> "用户取消"
                    else -> resp.errStr ?: "支付失败"
                }
                LogPrinter.e(TAG, "onPayFinish,errCode=" + resp.errCode + " message:" + resp.errStr)
                // Success is reported only for errCode 0, and the cancel case counts as a failure.
                EventBus.getDefault().post(
                    PayResultEvent(
                        PayMethod.WX,
                        resp.errCode == 0,
                        msg
                    )
                )
                finish()
            }
        }
    }
}
