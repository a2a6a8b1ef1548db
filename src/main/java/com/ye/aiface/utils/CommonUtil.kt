/*
 * Helpers for face reports: parsing a stored face rectangle and routing a report to the screen
 * that matches its processing status.
 */
package com.ye.aiface.utils

import android.content.Context
import android.content.Intent

import com.elrerix.base.constants.FaceReportStatusEnum
import com.elrerix.base.tools.LogUtil
import com.ye.aiface.source.entity.response.report.FaceReportDetailInfo
import com.ye.aiface.ui.face.FaceDetectorActivity
import com.ye.aiface.ui.main.picture.GetFacePictureActivity
import com.ye.aiface.ui.report.FaceReportDetailActivity

fun getFaceRect(faceRect: String): ArrayList<Int>? {
    try {
        // Example: "[10,20,30,40]" becomes [10, 20, 30, 40]. Any part that is not a plain integer,
        // such as one with a space or an empty input, makes parseInt throw, and the result is
        // null.
        return faceRect.replace("[", "").replace("]", "").split(",").map { Integer.parseInt(it) } as ArrayList<Int>
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

fun Context.reportJumpTo(data: FaceReportDetailInfo, type: Int) {
    LogUtil.e("Type", "type  $type")
    var intent = Intent()
    intent.putExtra("forecastId", data.id)
    intent.putExtra("status", data.status)
    intent.putExtra("type", type)
    // Reports still awaiting a photo go to picture capture, and those waiting for or in analysis
    // go to the detector with the face rectangle. Any other status opens the detail screen.
    when (data.status) {
        FaceReportStatusEnum.WAIT_UPLOAD_PHOTO.name -> {
            intent.setClass(this, GetFacePictureActivity::class.java)
        }
        FaceReportStatusEnum.ANALYZE_PROCESSING.name, FaceReportStatusEnum.WAIT_ANALYZE.name -> {
            intent.putIntegerArrayListExtra("faceRect", getFaceRect(data.faceRect))
            intent.setClass(this, FaceDetectorActivity::class.java)
        }
        else -> {
            intent.setClass(this, FaceReportDetailActivity::class.java)
        }
    }
    intent.putExtra("ImagePath", data.faceUrl)
    startActivity(intent)
}
