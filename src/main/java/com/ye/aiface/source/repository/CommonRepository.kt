/*
 * Acts as one access point for session state kept in shared preferences and for the remote calls
 * of CommonApiService. The local state is the UUID, the user profile stored as JSON, and an
 * agreement flag. Most remote methods add the UUID from getUUID, and many also add the stored
 * user's id, before handing back the service's Observable unchanged. So setUUID and setUserInfo
 * must run before the calls that read them. Because Kotlin evaluates arguments when the method is
 * called, those values are read at that moment, not when the Observable is subscribed.
 */
package com.ye.aiface.source.repository

import com.alibaba.fastjson.JSON
import com.elrerix.base.core.mvvm.BaseRepository
import com.elrerix.base.tools.ContextUtil
import com.elrerix.base.tools.SharedPreferenceHelper
import com.ye.aiface.App
import com.ye.aiface.source.CommonApiService
import com.ye.aiface.source.entity.pay.wechatpay.WXPayOrderInfo
import com.ye.aiface.source.entity.request.CreateOrderBody
import com.ye.aiface.source.entity.request.GooglePayResultDto
import com.ye.aiface.source.entity.request.UploadImageDTO
import com.ye.aiface.source.entity.request.UploadUserAvatarInfo
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.CustomerVO
import com.ye.aiface.source.entity.response.ForecastInfo
import com.ye.aiface.source.entity.response.MarqueeInfo
import com.ye.aiface.source.entity.response.ServiceInfo
import com.ye.aiface.source.entity.response.order.OrderDetailInfo
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.source.entity.response.report.FaceReportDetailInfo
import com.ye.aiface.source.entity.response.report.OptionFeeInfo
import com.ye.aiface.source.entity.response.upload.ForecastPhotoInfo

import io.reactivex.Observable

class CommonRepository : BaseRepository() {

    /**
     * Login state comes only from the SP_UUID preference, the same key that setUUID writes and
     * getUUID reads.
     */
    fun isLogin():Boolean{
        return SharedPreferenceHelper.getValue<String>(ContextUtil.getApplication(),"SP_UUID","") != null
    }

    /**
     * The CustomerVO in the response is not saved here; it only reaches getUserInfo through
     * setUserInfo.
     */
    fun getToken(uuid:String,signature:String):Observable<BaseResponse<CustomerVO>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getToken(uuid,signature)
    }

    /**
     * Caches the UUID in App.uuid. The first call, while App.uuid is null, loads it from SP_UUID,
     * and later calls return the cached value. If the lookup returns null, the non-null assertion
     * throws.
     */
    fun getUUID():String{
        if(App.uuid == null){
            App.uuid = SharedPreferenceHelper.getValue<String>(ContextUtil.getApplication(),"SP_UUID","")
        }
        return App.uuid!!
    }



    /**
     * Writes only the preference and leaves App.uuid alone. Once getUUID has cached a value, a
     * UUID stored here reaches getUUID only if App.uuid is cleared or set separately.
     */
    fun setUUID(uuid:String){
        SharedPreferenceHelper.put(ContextUtil.getApplication(),"SP_UUID",uuid)
    }

    /**
     * Serializes the whole profile with fastjson, so getUserInfo can rebuild it from the same
     * SP_USER_INFO key.
     */
    fun setUserInfo(userInfo:CustomerVO){
        val json  = JSON.toJSONString(userInfo)
        SharedPreferenceHelper.put(ContextUtil.getApplication(),"SP_USER_INFO",json)
    }

    /**
     * Returns null when the preference lookup gives null; otherwise it parses the stored JSON back
     * into a CustomerVO.
     */
    fun getUserInfo():CustomerVO?{
        val json  = SharedPreferenceHelper.getValue<String>(ContextUtil.getApplication(),"SP_USER_INFO","")
        return if(json != null) {
            JSON.parseObject(json,CustomerVO::class.java)
        }else {
            null
        }
    }

    /**
     * The report type is fixed to "FACE" here, and the UUID comes from getUUID.
     */
    fun createReport():Observable<BaseResponse<ForecastInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).createReport(getUUID(),"FACE")
    }

    fun uploadFile(body:UploadImageDTO): Observable<BaseResponse<ForecastPhotoInfo>> {
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).uploadImage(body)
    }

    fun getFaceRect(body:UploadImageDTO): Observable<BaseResponse<List<Double>>> {
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getFaceRect(body)
    }

    /**
     * Shares its arguments with forecastProcessing: the same UUID and forecastId, but an untyped
     * result instead of a list of FaceFeatureInfo.
     */
    fun forecastProcess(forecastId:Int): Observable<BaseResponse<Any>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).forecastProcess(getUUID(),forecastId)
    }

    fun forecastProcessing(forecastId:Int): Observable<BaseResponse<List<FaceFeatureInfo>>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).forecastProcessing(getUUID(),forecastId)
    }

    fun getReportTotal():Observable<BaseResponse<Long>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getReportTotal()
    }

    fun getReportByType(reportType:String):Observable<BaseResponse<Long>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getReportByType(reportType)
    }

    /**
     * With no stored profile, the user id sent is 0 instead of failing; the later first-report
     * lookups use the same fallback.
     */
    fun getReportByUser():Observable<BaseResponse<Long>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getReportByUser(getUUID(),getUserInfo()?.id?:0)
    }

    fun getMarquee():Observable<BaseResponse<List<MarqueeInfo>>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getMarquee()
    }

    /**
     * Defaults to false until agreeAgreement stores true; the non-null assertion throws if the
     * helper returns null.
     */
    fun isAgreeAgreement():Boolean{
        return SharedPreferenceHelper.getValue<Boolean>(ContextUtil.getApplication(),"SP_USER_AGREEMENT_AGREE",false)!!
    }
    fun agreeAgreement(){
        SharedPreferenceHelper.put(ContextUtil.getApplication(),"SP_USER_AGREEMENT_AGREE",true)
    }

    fun createReportByUserName(forecastId:Int,name:String): Observable<BaseResponse<Boolean>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).createReportByUserName(getUUID(),forecastId,name)
    }

    /**
     * The user id falls back to 0 and is converted to Long to match the service's parameter type.
     */
    fun checkReportPay(forecastId:Int): Observable<BaseResponse<OptionFeeInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).checkReportPay(getUUID(),forecastId,(getUserInfo()?.id?:0).toLong())
    }

    fun getFaceReportDetail(forecastId:Int): Observable<BaseResponse<FaceReportDetailInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getFaceReportDetail(getUUID(),forecastId)
    }

    fun getFaceReportBriefInfo(forecastId:Int): Observable<BaseResponse<FaceReportDetailInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getFaceReportBriefInfo(getUUID(),forecastId)
    }

    /**
     * The forecast is chosen on the service side from just the UUID and the user id, which is 0
     * when no profile is stored.
     */
    fun getFirstFaceReportDetail(): Observable<BaseResponse<FaceReportDetailInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getFirstFaceReportDetail(getUUID(),getUserInfo()?.id?:0)
    }

    fun getFirstFaceReportId(): Observable<BaseResponse<Long>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getFirstFaceReportId(getUUID(),getUserInfo()?.id?:0)
    }

    fun getFaceReportList(): Observable<BaseResponse<List<FaceReportDetailInfo>>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getFaceReportList(getUUID())
    }

    fun getService(): Observable<BaseResponse<List<ServiceInfo>>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getService()
    }

    /**
     * The user id comes from the caller rather than from the stored profile, so the two can
     * differ.
     */
    fun updateUserName(userName:String,userId:Long): Observable<BaseResponse<Boolean>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).updateUserName(getUUID(),userName,userId)
    }

    /**
     * Puts the caller's id and image together with the current UUID into a single
     * UploadUserAvatarInfo body.
     */
    fun updateAvatar(userId:Int,image:String): Observable<BaseResponse<Any>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).updateAvatar(UploadUserAvatarInfo(userId,image,getUUID()))
    }

    /**
     * The Int id is widened to Long for the service call.
     */
    fun getCustomerInfo(userId:Int): Observable<BaseResponse<CustomerVO>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getCustomerInfo(getUUID(),userId.toLong())
    }

    fun getFirstBusinessReportDetail(): Observable<BaseResponse<FaceFeatureInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getFirstBusinessReportDetail(getUUID(),getUserInfo()?.id?:0)
    }

    fun getFirstEmotionReportDetail(): Observable<BaseResponse<FaceFeatureInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getFirstEmotionReportDetail(getUUID(),getUserInfo()?.id?:0)
    }

    fun getSecurityInfo():Observable<BaseResponse<String>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getSecurityInfo()
    }

    fun createOrder(createOrderBody: CreateOrderBody):Observable<BaseResponse<OrderInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).createOrder(createOrderBody)
    }

    /**
     * Needs a stored profile: unlike the calls that fall back to 0, getUserInfo()!! throws when
     * setUserInfo has not been called.
     */
    fun getOrderList():Observable<BaseResponse<List<OrderDetailInfo>>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getOrderList(getUUID(),
            getUserInfo()!!.id
        )
    }

    /**
     * Takes the same arguments as payOrderByWX, but the response here is a plain String.
     */
    fun payOrder(paymentCode:String,payMethod:String):Observable<BaseResponse<String>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).payOrder(
            getUUID(),
            paymentCode,
            payMethod
        )
    }

    /**
     * The response is parsed as WXPayOrderInfo instead of a String.
     */
    fun payOrderByWX(paymentCode:String,payMethod:String):Observable<BaseResponse<WXPayOrderInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).payOrderByWX(
            getUUID(),
            paymentCode,
            payMethod
        )
    }

    fun getPaymentModes():Observable<BaseResponse<List<String>>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getPaymentModes()
    }

    /**
     * The payment status is looked up by paymentCode and the current UUID.
     */
    fun queryPayResult(paymentCode:String):Observable<BaseResponse<Boolean>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).queryPayResult(getUUID(),paymentCode)
    }

    /**
     * Like getOrderList, this throws if no profile is stored.
     */
    fun getCreateForecastFee():Observable<BaseResponse<Float>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getCreateForecastFee(getUUID(),
            getUserInfo()!!.id
        )
    }

    /**
     * Also asserts that a stored profile exists, and passes its id together with the UUID.
     */
    fun createForecastFeeOrder():Observable<BaseResponse<OrderInfo>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).createForecastFeeOrder(
            getUUID(),
            getUserInfo()!!.id
        )
    }
    fun getPayPrompt():Observable<BaseResponse<String>>{
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getPayPrompt()
    }

    fun googlePayCall(body: GooglePayResultDto): Observable<BaseResponse<Any>> {
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).googlePayCall(body)
    }

    fun getBanner(): Observable<BaseResponse<List<String>>> {
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getBanner()
    }

    /**
     * Picks one feature of a forecast by its featureType string, sent along with the UUID and
     * forecastId.
     */
    fun getFeatureDetail(forecastId:Int,featureType:String): Observable<BaseResponse<FaceFeatureInfo>> {
        return retrofitManager.obtainRetrofitService(CommonApiService::class.java).getFeatureDetail(getUUID(),forecastId,featureType)
    }
}
