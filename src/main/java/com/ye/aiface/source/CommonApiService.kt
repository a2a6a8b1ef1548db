/*
 * Declares the app's HTTP API as a Retrofit interface: Retrofit generates the implementation, and
 * each method maps its annotations and @Query or @Body arguments to one request whose JSON reply
 * is read as BaseResponse of the given type. Every method returns an RxJava Observable, so a
 * request is only sent when the Observable is subscribed to, and each new subscription sends it
 * again. Nearly all calls identify the caller by a uuid query value, and many also pass customerId
 * or forecastId, which the server uses to find the customer or report. The methods share no
 * client-side state, and the interface does not require any order of calls.
 */
package com.ye.aiface.source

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
import com.ye.aiface.source.entity.response.version.AppVersionInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

const val HEADERS = "packageName:com.ye.forecast_01.yingyongbao"

/**
 * 接口列表
 */
interface CommonApiService {


    /**
     * 获取轻提示广告词
     */
    @Headers(HEADERS)
    @GET("/api/marquee")
    fun getMarquee(): Observable<BaseResponse<List<MarqueeInfo>>>

    /**
     * 获取服务信息
     */
    @Headers(HEADERS)
    @GET("/api/service-info")
    fun getService(): Observable<BaseResponse<List<ServiceInfo>>>


    /**
     * 获取支付提示文案
     */
    @Headers(HEADERS)
    @GET("/api/pay-prompt")
    fun getPayPrompt(): Observable<BaseResponse<String>>


    /**
     * 查询首次提交的测试报告id
     */
    @Headers(HEADERS)
    @GET("/api/forecast/earliest-forecast-id")
    fun getFirstFaceReportId(
        @Query("uuid") uuid: String,
        @Query("customerId") customerId: Int
    ): Observable<BaseResponse<Long>>

    /**
     * 根据客户id和报告id 获取报告详情
     */
    @Headers(HEADERS)
    @GET("/api/forecast")
    fun getFaceReportDetail(
        @Query("uuid") uuid: String,
        @Query("forecastId") forecastId: Int
    ): Observable<BaseResponse<FaceReportDetailInfo>>

    /**
     * 根据客户ID与报告ID获取报告简要信息
     */
    @Headers(HEADERS)
    @GET("/api/forecast/forecast-brief-info")
    fun getFaceReportBriefInfo(
        @Query("uuid") uuid: String,
        @Query("forecastId") forecastId: Int
    ): Observable<BaseResponse<FaceReportDetailInfo>>

    /**
     * 创建测试报告
     */
    @Headers(HEADERS)
    @POST("/api/forecast")
    fun createReport(
        @Query("uuid") uuid: String,
        @Query("type") type: String
    ): Observable<BaseResponse<ForecastInfo>>


    /**
     * 更新测试报告所属人姓名
     */
    @Headers(HEADERS)
    @POST("/api/forecast/update-report-Owner")
    fun createReportByUserName(
        @Query("uuid") uuid: String,
        @Query("forecastId") forecastId: Int,
        @Query("name") name: String
    ): Observable<BaseResponse<Boolean>>

    /**
     * 生成报告
     */
    @Headers(HEADERS)
    @POST("/api/forecast/process")
    fun forecastProcess(
        @Query("uuid") uuid: String, @Query("forecastId") forecastId: Int
    ): Observable<BaseResponse<Any>>


    /**
     * 获取特征值
     */
    @Headers(HEADERS)
    @POST("/api/forecast/processing")
    fun forecastProcessing(
        @Query("uuid") uuid: String, @Query("forecastId") forecastId: Int
    ): Observable<BaseResponse<List<FaceFeatureInfo>>>


    /**
     * 检查付费项金额
     */
    @Headers(HEADERS)
    @GET("/api/customer/into-detail-fee")
    fun checkReportPay(
        @Query("uuid") uuid: String, @Query("forecastId") forecastId: Int,
        @Query("customerId") customerId: Long
    ): Observable<BaseResponse<OptionFeeInfo>>


    /**
     * 查询某个项目的内容
     */
    @Headers(HEADERS)
    @GET("/api/forecast/feature-detail")
    fun getFeatureDetail(
        @Query("uuid") uuid: String, @Query("forecastId") forecastId: Int,
        @Query("featureType") featureType: String
    ): Observable<BaseResponse<FaceFeatureInfo>>

    /**
     *  创建报告付费订单
     *
     */
    @Headers(HEADERS)
    @POST("/api/order/create-customer-forecast-fee-order")
    fun createForecastFeeOrder(
        @Query("uuid") uuid: String,
        @Query("customerId") customerId: Int
    ): Observable<BaseResponse<OrderInfo>>

    @GET("/api/order/order-list")
    @Headers(HEADERS)
    fun getOrderList(
        @Query("uuid") uuid: String,
        @Query("customerId") customerId: Int
    ): Observable<BaseResponse<List<OrderDetailInfo>>>

    /**
     * 创建订单
     */
    @POST("/api/order")
    fun createOrder(@Body createOrderBody: CreateOrderBody): Observable<BaseResponse<OrderInfo>>

    /**
     * 获取支付方式
     */
    @GET("/api/order/order-paymethod-list")
    @Headers(HEADERS)
    fun getPaymentModes(): Observable<BaseResponse<List<String>>>

    /**
     * 支付
     */
    @POST("/api/order/order-pay")
    @Headers(HEADERS)
    fun payOrder(
        @Query("uuid") uuid: String,
        @Query("paymentCode") paymentCode: String,
        @Query("payMethod") payMethod: String
    ): Observable<BaseResponse<String>>

    /**
     * 微信支付
     */
    @POST("/api/order/order-pay-wx")
    fun payOrderByWX(
        @Query("uuid") uuid: String,
        @Query("paymentCode") paymentCode: String,
        @Query("payMethod") payMethod: String
    ): Observable<BaseResponse<WXPayOrderInfo>>

    /**
     * 查询支付状态
     */
    @GET("/api/order/queryPaySuccess")
    @Headers(HEADERS)
    fun queryPayResult(
        @Query("uuid") uuid: String,
        @Query("paymentCode") paymentCode: String
    ): Observable<BaseResponse<Boolean>>

    /**
     *  查询当前客户
     *  uuid 用户uuid
     *  customerId 客户id
     */
    @GET("/api/customer")
    @Headers(HEADERS)
    fun getCustomerInfo(
        @Query("uuid") uuid: String,
        @Query("customerId") customerId: Long
    ): Observable<BaseResponse<CustomerVO>>


    /**
     * 更新用户昵称
     */
    @PUT("/api/customer/modify-customer-name")
    @Headers(HEADERS)
    fun updateUserName(
        @Query("uuid") uuid: String, @Query("customerName") customerName: String,
        @Query("customerId") customerId: Long
    ): Observable<BaseResponse<Boolean>>

    /**
     * 更新用户头像
     */
    @POST("/api/customer/modify-head-icon")
    @Headers(HEADERS)
    fun updateAvatar(@Body uploadUserAvatarInfo: UploadUserAvatarInfo): Observable<BaseResponse<Any>>


    /**
     * 上传照片
     * @param uploadImageDTO
     */
    @POST("/api/forecast/photo/image")
    @Headers(HEADERS)
    fun uploadImage(@Body uploadImageDTO: UploadImageDTO): Observable<BaseResponse<ForecastPhotoInfo>>

    /**
     * 获取创建报告的费用
     */
    @GET("/api/customer/create-forecast-fee")
    @Headers(HEADERS)
    fun getCreateForecastFee(
        @Query("uuid") uuid: String,
        @Query("customerId") customerId: Int
    ): Observable<BaseResponse<Float>>

    /**
     * 获取客户首次提交的测试报告
     */
    @GET("/api/forecast/earliest")
    @Headers(HEADERS)
    fun getFirstFaceReportDetail(
        @Query("uuid") uuid: String,
        @Query("customerId") customerId: Int
    ): Observable<BaseResponse<FaceReportDetailInfo>>


    /**
     * 获取客户首次提交的事业特征
     */
    @GET("/api/forecast/earliest-business-detail")
    @Headers(HEADERS)
    fun getFirstBusinessReportDetail(
        @Query("uuid") uuid: String,
        @Query("customerId") customerId: Int
    ): Observable<BaseResponse<FaceFeatureInfo>>

    /**
     * 获取客户首次提交的情感特征
     */
    @GET("/api/forecast/earliest-emotional-detail")
    @Headers(HEADERS)
    fun getFirstEmotionReportDetail(
        @Query("uuid") uuid: String,
        @Query("customerId") customerId: Int
    ): Observable<BaseResponse<FaceFeatureInfo>>


    /**
     * 检测人脸矩形大小
     */
    @POST("/api/forecast/faceRect")
    @Headers("packageName:com.ye.forecast_01")
    fun getFaceRect(@Body uploadImageDTO: UploadImageDTO): Observable<BaseResponse<List<Double>>>

    /**
     * 查询测试报告列表
     */
    @GET("/api/forecast/list")
    @Headers(HEADERS)
    fun getFaceReportList(@Query("uuid") uuid: String): Observable<BaseResponse<List<FaceReportDetailInfo>>>

    /**
     * 客户登录
     */
    @GET("/api/customer/profile")
    @Headers(HEADERS)
    fun getToken(
        @Query("uuid") uuid: String,
        @Query("signature") signature: String
    ): Observable<BaseResponse<CustomerVO>>

    /**
     * 修改客户手机号
     */
    @PUT("/api/binding-mobile")
    @Headers(HEADERS)
    fun updateMobile(
        @Query("uuid") uuid: String,
        @Query("mobile") mobile: String,
        @Query("customerId") customerId: Long
    ): Observable<BaseResponse<Boolean>>

    /**
     * 查询版本信息
     */
    @GET("/api/app/version")
    @Headers(HEADERS)
    fun getAppVersionInfo(@Query("packageName") packageName: String): Observable<BaseResponse<AppVersionInfo>>

    /**
     * 获取轮播图
     */
    @GET("/api/app/banner")
    @Headers(HEADERS)
    fun getBanner(): Observable<BaseResponse<List<String>>>

    /**
     * 获取平台测试报告总量
     */
    @GET("/api/platform-report-count")
    @Headers(HEADERS)
    fun getReportTotal(): Observable<BaseResponse<Long>>

    /**
     * 获取用户自己的测试报告总数
     */
    @GET("/api/forecast/count-current-user-report")
    @Headers(HEADERS)
    fun getReportByUser(
        @Query("uuid") uuid: String,
        @Query("customerId") customerId: Int
    ): Observable<BaseResponse<Long>>

    /**
     * 获取指定类型的测试报告数量
     */
    @GET("/api/reportType-count")
    @Headers(HEADERS)
    fun getReportByType(@Query("reportType") reportType: String): Observable<BaseResponse<Long>>

    /**
     * 查询信息安全文案
     */
    @GET("/api/info-security")
    @Headers(HEADERS)
    fun getSecurityInfo(): Observable<BaseResponse<String>>

    /**
     * 谷歌支付回调
     */
    @POST("/api/order/google-call")
    fun googlePayCall(@Body googlePayResultDto: GooglePayResultDto): Observable<BaseResponse<Any>>


}
