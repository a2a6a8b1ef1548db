/*
 * Binds face report rows: the owner name, the date, the description, and the score shown both as
 * text and as a progress bar.
 */
package com.ye.aiface.ui.adapter

import com.elrerix.base.adapter.BaseHolder
import com.elrerix.base.adapter.QuickAdapter
import com.elrerix.widget.view.ScoreProgressView
import com.ye.aiface.R
import com.ye.aiface.source.entity.response.report.FaceReportDetailInfo

class FaceReportListAdapter : QuickAdapter<FaceReportDetailInfo>(R.layout.item_face_report) {

    override fun convert(holder: BaseHolder, item: FaceReportDetailInfo, position: Int) {
        // Each of these texts is set only when its field is non-null; a null field leaves the view
        // as it is.
        if (item.ownerName != null) {
            holder.setText(com.ye.forecast_01.R.id.tvUserName, item.ownerName)
        }
        if (item.createTime != null) {
            holder.setText(R.id.tvReportDate, item.createTime)
        }
        if (item.description != null) {
            holder.setText(R.id.tvReportDecription, item.description)
        }
        // The score appears both as the label text and as the progress value. For example, 80
        // shows as "评分80" and progress 80.
        holder.setText(R.id.tvReportScore, "评分${item.score}")
        // The same score drives setCurrentProgress, which keeps the bar and the label in step.
        val scoreProgressView = holder.getView(R.id.scoreProgressView) as ScoreProgressView
        scoreProgressView.setCurrentProgress(item.score)
    }

}
