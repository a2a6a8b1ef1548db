/*
 * Drives one payment at a time through Alipay, WeChat Pay or Google Play billing, and reports the
 * outcome through LiveData and the shared statusData loading and message states. payOrder stores
 * the order's paymentCode and then takes one of three paths. Alipay and WeChat first ask the
 * server for signed order data and then hand it to the vendor SDK. Google Play connects a
 * BillingClient, looks up the product, launches the purchase flow, consumes the purchase and
 * reports it to the server. Alipay success, Google Play (whether or not the server report
 * succeeds) and a successful PayResultEvent from EventBus all end in queryPayResult, which polls
 * the server until the order is paid or the wait runs out.
 */
package com.ye.aiface.ui.pay

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.elrerix.base.constants.PayMethod
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.elrerix.base.tools.ContextUtil
import com.elrerix.base.tools.LogPrinter
import com.elrerix.base.tools.LogUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ye.aiface.App
import com.ye.aiface.event.EventsLogger
import com.ye.aiface.source.entity.event.PayResultEvent
import com.ye.aiface.source.entity.pay.alipay.PayResult
import com.ye.aiface.source.entity.pay.wechatpay.WXPayOrderInfo
import com.ye.aiface.source.entity.request.GooglePayResultDto
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayViewModel : BaseViewModel(), PurchasesUpdatedListener {
    /**
     * Created on the first WeChat payment and registered with that order's appid; later WeChat
     * payments reuse it.
     */
    private var wxApi: IWXAPI? = null
    val paymentModesLiveData: MutableLiveData<List<String>> by lazy { MutableLiveData<List<String>>() }
    val payFailLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val paySuccessLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    /**
     * Holds the product details from querySkuDetails and is what doGooPlayPay passes to the
     * billing flow.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Null means there is no usable connection; it is reset to null on setup failure or
     * disconnect, so the next googlePay call connects again.
     */
    private var billingClient: BillingClient? = null
    private val commonRepository = CommonRepository()
    /**
     * Set from the current order by payOrder and read later by consumePurchase, the Google Play
     * server report and every poll in queryPayResult.
     */
    private var paymentCode = ""
    /**
     * The polling limit in seconds, compared against currentWaitPayTime, which grows by 2 on each
     * poll.
     */
    private val WAIT_PAY_MAX_TIME = 30
    private var currentWaitPayTime = 0

    /**
     * Registration lets onPayResultEvent receive events and is undone in onCleared.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Loads the payment methods the server allows and shows a loading dialog while the request
     * runs. A response with null data shows a message instead of posting to paymentModesLiveData.
     */
    fun getPaymentModes() {
        val observer = object : BaseObserver<BaseResponse<List<String>>>() {
            override fun onRequestStart() {
                statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG"))
            }

            override fun onRequestEnd() {
                statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
            }

            override fun onSuccessful(data: BaseResponse<List<String>>?) {
                // The response object itself is assumed non-null; only its data field is checked.
                if (data!!.data == null) {
                    statusData.setValue(StatusInfo("TYPE_ACTION_MESSAGE", "没有配置支付方式哦!"))
                } else {
                    paymentModesLiveData.value = data.data
                }
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.setValue(StatusInfo(failureInfo.code, failureInfo.message))
            }
        }
        commonRepository.getPaymentModes().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * paymentCode is stored before dispatching because the asynchronous steps that follow read the
     * field, not a parameter. PayMethod values other than the three listed do nothing.
     */
    fun payOrder(payType: PayMethod, orderInfo: OrderInfo) {
        paymentCode = orderInfo.paymentCode
        when (payType) {
            PayMethod.ALIPAY -> {
                aliPayOrder(payType, paymentCode)
            }
            PayMethod.WX -> {
                wxPayOrder(payType, paymentCode)
            }
            PayMethod.GOOGLE -> {
                googlePay(orderInfo.googleProductId)
            }
            else -> {
            }
        }
    }

    /**
     * Asks the server to create an Alipay order for this paymentCode. The returned string is the
     * order info that aliPay hands to the Alipay SDK.
     */
    private fun aliPayOrder(payType: PayMethod, paymentCode: String) {
        val observer = object : BaseObserver<BaseResponse<String>>() {
            override fun onRequestStart() {
                statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG"))
            }

            override fun onRequestEnd() {
                statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
            }

            override fun onSuccessful(data: BaseResponse<String>?) {
                if (data!!.data == null) {
                    statusData.setValue(StatusInfo("TYPE_ACTION_MESSAGE", "下单失败了!"))
                } else {
                    // data was checked just above, so the non-null assertion holds here.
                    aliPay(data.data!!)
                }
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.setValue(StatusInfo(failureInfo.code, failureInfo.message))
            }
        }
        commonRepository.payOrder(paymentCode, payType.type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * Asks the server for the WeChat prepay fields. wxPay copies them into a PayReq.
     */
    private fun wxPayOrder(payType: PayMethod, paymentCode: String) {
        val observer = object : BaseObserver<BaseResponse<WXPayOrderInfo>>() {
            override fun onRequestStart() {
                statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG"))
            }

            override fun onRequestEnd() {
                statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
            }

            override fun onSuccessful(data: BaseResponse<WXPayOrderInfo>?) {
                if (data!!.data == null) {
                    statusData.setValue(StatusInfo("TYPE_ACTION_MESSAGE", "下单失败了!"))
                } else {
                    wxPay(data.data!!)
                }
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.setValue(StatusInfo(failureInfo.code, failureInfo.message))
            }
        }
        commonRepository.payOrderByWX(paymentCode, payType.type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * The first Google Play payment goes connect, then query the product, then pay. Once a client
     * exists, this goes straight to the purchase flow with the stored skuDetails.
     */
    private fun googlePay(googleProductId: String) {
        if (billingClient == null)
            connectToGooglePlay(googleProductId)
        else
            doGooPlayPay()
    }

    /**
     * Called by the billing client, set up in connectToGooglePlay, once a purchase flow ends. It
     * clears the loading dialog that doGooPlayPay opened. On OK, each purchase in PURCHASED state
     * that is not yet acknowledged is consumed; pending and already acknowledged purchases are
     * only logged. Cancel and other codes become a message.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, mutableList: MutableList<Purchase>?) {
        statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && mutableList != null) {
            mutableList.forEach {
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!it.isAcknowledged) {
                        Log.e("去确认购买", it.purchaseToken + " " + it.developerPayload + " " + it)
                        consumePurchase(it)
                    } else {
                        Log.d("onPurchasesUpdated", "purchaseState 商品已经购买 $it")
                    }
                } else {
                    Log.d("onPurchasesUpdated", "purchaseState ${it.purchaseState}")
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            statusData.setValue(StatusInfo("TYPE_ACTION_MESSAGE", "用户取消购买了"))
        } else {
            statusData.setValue(StatusInfo("TYPE_ACTION_MESSAGE", "购买失败 responseCode:${billingResult.responseCode} Message:${billingResult.debugMessage} "))
        }
        Log.e("onPurchasesUpdated", "购买结果 ${billingResult.responseCode} ${billingResult.debugMessage}  purchases $mutableList")
    }


    /**
     * Builds the client on the current top activity, with this ViewModel as the purchase listener,
     * and starts the connection asynchronously. Only a successful setup goes on to
     * querySkuDetails.
     */
    private fun connectToGooglePlay(googleProductId: String) {
        statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG", "正在加载中"))
        billingClient = BillingClient
            .newBuilder(ContextUtil.getTopActivity())
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    LogPrinter.e("onBillingSetupFinished", "连接成功")
                    querySkuDetails(googleProductId)
                } else {
                    // Dropping the client makes the next googlePay call try a fresh connection.
                    billingClient = null
                    LogPrinter.e("onBillingSetupFinished", "连接失败了:responseCode " + billingResult.responseCode)
                    payFailLiveData.value = "连接GooglePlay失败 " + billingResult.debugMessage
                }
            }

            // No failure message is posted here; the only effect is that the next payment
            // reconnects.
            override fun onBillingServiceDisconnected() {
                billingClient = null
                statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
                LogPrinter.e("onBillingDisconnected", "连接失败了")
            }

        })
    }

    /**
     * Queries a single in-app product id. The callback keeps the entry whose sku equals the
     * requested id, then either launches the purchase or posts a failure when skuDetails is still
     * null.
     */
    fun querySkuDetails(googleProductId: String) {
        statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG"))
        val skuList = ArrayList<String>()
        skuList.add(googleProductId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    val sku = skuDetails.sku
                    val price = skuDetails.price
                    Log.e("skuDetails", "$sku $price")
                    if (googleProductId == sku) {
                        this.skuDetails = skuDetails
                    }
                }
            }
            statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
            if (skuDetails != null)
                doGooPlayPay()
            else
                payFailLiveData.value = "获取商品详情失败"
        }
    }


    /**
     * The loading dialog opened here stays up until onPurchasesUpdated clears it.
     */
    private fun doGooPlayPay() {
        statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG", "正在加载中"))
        val billingParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        billingClient?.launchBillingFlow(ContextUtil.getTopActivity(), billingParams)
    }

    /**
     * Consumes the purchase rather than only acknowledging it, which under Play Billing lets the
     * same in-app product be bought again. The current paymentCode goes along as developer
     * payload.
     */
    private fun consumePurchase(purchase: Purchase) {
        statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG"))
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .setDeveloperPayload(paymentCode)
            .build()
        billingClient?.consumeAsync(consumeParams) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The report carries the user's id and uuid, the Play order id, package name,
                // paymentCode, sku and purchase token. getUserInfo is assumed to return a
                // logged-in user.
                val dto = GooglePayResultDto(commonRepository.getUserInfo()!!.id, purchase.orderId, purchase.packageName, paymentCode, purchase.sku, purchase.purchaseToken, commonRepository.getUserInfo()!!.uuid)
                commonRepository.googlePayCall(dto).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<BaseResponse<Any>>() {
                    override fun onRequestStart() {
                    }

                    // Both success and failure of the report lead to polling, so the server's own
                    // record decides the final result.
                    override fun onSuccessful(data: BaseResponse<Any>?) {
                        queryPayResult()
                    }

                    override fun onFailure(failureInfo: StatusInfo) {
                        queryPayResult()
                    }

                    override fun onRequestEnd() {
                        statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
                    }

                })

            }
            Log.e("consumePurchase", "responseCode:${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }


    /**
     * Fills a PayReq from the server's prepay fields and sends it to the WeChat app. No result
     * comes back here; onPayResultEvent is where a PayResultEvent leads to polling or to a failure
     * message.
     */
    private fun wxPay(wXPayOrderInfo: WXPayOrderInfo) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(ContextUtil.getTopActivity(), null)
            wxApi?.registerApp(wXPayOrderInfo.appid)
            // The appid is also stored on App, where other code can read it.
            App.wxAppId = wXPayOrderInfo.appid
        }
        val req = PayReq()
        req.appId = wXPayOrderInfo.appid
        req.partnerId = wXPayOrderInfo.partnerid
        req.prepayId = wXPayOrderInfo.prepayid
        req.packageValue = wXPayOrderInfo.`package`
        req.nonceStr = wXPayOrderInfo.noncestr
        req.timeStamp = wXPayOrderInfo.timestamp
        req.sign = wXPayOrderInfo.sign
        wxApi?.sendReq(req)
    }

    /**
     * payV2 blocks until the Alipay screen finishes, so it runs on the io scheduler and its result
     * map is handled on the main thread.
     */
    private fun aliPay(orderInfo: String) {
        val disposable = Observable.create(ObservableOnSubscribe<Map<String, String>> { emitter ->
            val alipay = PayTask(ContextUtil.getTopActivity())
            val result = alipay.payV2(orderInfo, true)
            emitter.onNext(result)
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { result ->
                    LogUtil.e("aliPay", result.toString())
                    val payResult = PayResult(result)
                    val resultStatus = payResult.resultStatus
                    // Only resultStatus "9000" leads to server polling. Any other status posts the
                    // memo, or the raw result map when the memo is null or empty.
                    when (resultStatus) {
                        "9000" -> {
                            queryPayResult()
                        }
                        else -> {
                            if (payResult.memo != null && payResult.memo != "") {
                                payFailLiveData.value = payResult.memo
                            } else {
                                payFailLiveData.value = result.toString()
                            }
                        }
                    }
                })
        addSubscribe(disposable)
    }

    /**
     * Each call resets the counter and starts a new 2-second interval. The loading dialog shown
     * here is cleared only on success or timeout.
     */
    private fun queryPayResult() {
        currentWaitPayTime = 0
        statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG"))
        val observer = object : BaseObserver<BaseResponse<Boolean>>() {
            override fun onRequestStart() {

            }

            override fun onRequestEnd() {
            }

            // When data is true, dispose stops the interval and success is posted. While it is
            // false and the counter is under 30, nothing happens and the next tick polls again.
            // Example: ticks at 2, 4 … 30 seconds raise the counter to 30 on the 15th tick, so a
            // 15th false answer posts the timeout.
            override fun onSuccessful(data: BaseResponse<Boolean>?) {
                if (data!!.data!!) {
                    dispose()
                    EventsLogger.logEvent("EVENT_PAY")
                    statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
                    paySuccessLiveData.value = "支付成功"
                } else if (currentWaitPayTime >= WAIT_PAY_MAX_TIME) {
                    dispose()
                    statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
                    payFailLiveData.value = "等待支付结果超时,请稍后再查询..."
                }
            }

            override fun onFailure(failureInfo: StatusInfo) {

            }

        }
        // Poll the server every 2 seconds until the order is paid or the wait times out
        Observable.interval(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .flatMap {
                    // The counter is raised on each tick before the request is made, so it
                    // measures elapsed ticks, not answered polls.
                    currentWaitPayTime += 2
                    commonRepository.queryPayResult(paymentCode)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * Runs on the main thread. A success starts server polling rather than trusting the event; a
     * failure posts the event's message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResultEvent(payResultEvent: PayResultEvent) {
        if (payResultEvent.isSuccess) {
            queryPayResult()
        } else {
            payFailLiveData.value = payResultEvent.message
        }
    }

    /**
     * Without unregistering, EventBus would keep a reference to this cleared ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this);
    }

}
