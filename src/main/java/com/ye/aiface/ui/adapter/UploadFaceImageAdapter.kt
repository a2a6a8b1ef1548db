/*
 * Binds each FaceMessage to one result row. Its name and message fill two text views, and
 * isSuccess picks one of two status images.
 */
package com.ye.aiface.ui.adapter

import android.widget.ImageView
import com.elrerix.base.adapter.BaseHolder
import com.elrerix.base.adapter.QuickAdapter
import com.ye.aiface.R

class UploadFaceImageAdapter : QuickAdapter<FaceMessage>(R.layout.item_upload_face_image_result) {
    override fun convert(holder: BaseHolder, item: FaceMessage, position: Int) {
        holder.setText(R.id.tv_position, item.name)
        holder.setText(R.id.tv_message, item.message)
        val ivStatus = holder.getView(R.id.iv_status) as ImageView
        // The icon is set on both branches, so a recycled row never keeps the previous item's
        // image.
        ivStatus.setImageResource(if (item.isSuccess) R.mipmap.sy_icon_gou else R.mipmap.sy_icon_cha)
    }
}
