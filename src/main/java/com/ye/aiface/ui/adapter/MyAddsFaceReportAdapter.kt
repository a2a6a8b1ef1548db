/*
 * Binds the user's own face report rows: a title built from the owner name, with a fixed fallback
 * name when it is null, plus the face image when a URL exists.
 */
package com.ye.aiface.ui.adapter

import android.widget.ImageView
import com.elrerix.base.adapter.BaseHolder
import com.elrerix.base.adapter.QuickAdapter
import com.ye.aiface.R
import com.ye.aiface.common.expend.setImage
import com.ye.aiface.source.entity.response.report.FaceReportDetailInfo

class MyAddsFaceReportAdapter :
    QuickAdapter<FaceReportDetailInfo>(R.layout.item_my_adds_face_report) {


    override fun convert(holder: BaseHolder, item: FaceReportDetailInfo, position: Int) {
        holder.setText(
            com.ye.forecast_01.R.id.tvUserName,
            StringBuilder().append(item.ownerName ?: "神秘人")
                .append("的面相报告")
                .toString()
        )
        // The image loads only when both the face URL and the adapter context are non-null; wd_tx
        // serves as both the placeholder and the error image.
        item.faceUrl?.let { faceUrl ->
            context?.apply {
                setImage(holder.getView(com.ye.forecast_01.R.id.ivAvatar) as ImageView, faceUrl, R.mipmap.wd_tx, R.mipmap.wd_tx)
            }

        }
    }

}
