package com.ye.aiface.source

import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.facePhoto
import com.ye.aiface.payByGoogle
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.request.UploadImageDTO
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.utils.CommonUtils
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backend's rules that the jobs rest on, asked through the app's own repository. */
@RunWith(RobolectricTestRunner::class)
class BackendRulesTest {

    private val repository by lazy { CommonRepository() }

    @Before
    fun backend() {
        Backend.server
        App.uuid = null
    }

    /** The answer of a request, or the StatusInfo that the app's BaseObserver makes of its failure. */
    private fun <T> result(call: Observable<T>): Any? {
        var out: Any? = null
        call.subscribe(object : BaseObserver<T>() {
            override fun onRequestStart() {}
            override fun onRequestEnd() {}
            override fun onSuccessful(data: T?) { out = data }
            override fun onFailure(failureInfo: StatusInfo) { out = failureInfo }
        })
        return out
    }

    private fun failure(call: Observable<*>) = result(call) as StatusInfo

    @Test
    fun aWrongSignatureIsRefused() {
        val error = failure(repository.getToken(CommonUtils.buildUUID(), "0123456789abcdef0123456789abcdef"))
        assertEquals("TYPE_BUSINESS_CODE_ERROR", error.code)
        assertTrue(error.message!!.contains("00001"))
    }

    @Test
    fun theNewReportFeeStaysUntilItsOrderIsPaidAndPaysForOneReport() {
        signIn()
        fun fee() = repository.getCreateForecastFee().blockingFirst().data
        assertTrue(fee() > 0f)
        assertTrue(failure(repository.createReport()).message!!.contains("00004"))
        val order = repository.createForecastFeeOrder().blockingFirst().data
        assertTrue(fee() > 0f)
        payByGoogle(order)
        assertEquals(0f, fee())
        repository.createReport().blockingFirst()
        assertTrue(fee() > 0f)
    }

    @Test
    fun processingGrowsUntilTheAnalysisIsComplete() {
        signIn()
        payByGoogle(repository.createForecastFeeOrder().blockingFirst().data)
        val id = repository.createReport().blockingFirst().data.id
        repository.uploadFile(UploadImageDTO(id, facePhoto(), repository.getUUID())).blockingFirst()
        repository.forecastProcess(id).blockingFirst()
        var sizes = listOf<Int>()
        while (sizes.lastOrNull() ?: 0 <= 9) {
            sizes = sizes + repository.forecastProcessing(id).blockingFirst().data.size
        }
        assertTrue(sizes.zipWithNext().all { (a, b) -> b > a })
        assertEquals(10, sizes.last())
    }
}
