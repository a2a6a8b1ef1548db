/*
 * Binds marquee rows of report holders: a masked name, a fixed status text and a heavily blurred
 * avatar.
 */
package com.ye.aiface.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elrerix.base.adapter.BaseHolder
import com.elrerix.base.adapter.QuickAdapter
import com.ye.aiface.R
import com.ye.aiface.source.entity.response.MarqueeInfo
import jp.wasabeef.glide.transformations.BlurTransformation

class MarqueeAdapter : QuickAdapter<MarqueeInfo>(R.layout.item_home_marquee) {

    override fun convert(holder: BaseHolder, item: MarqueeInfo, position: Int) {
        item.name?.also {
            holder.setText(R.id.tv_report_user_name, getNormalName(it))
        }
        // Any non-null content shows the same fixed text; the content value itself is never
        // displayed.
        item.content?.also {
            holder.setText(R.id.tv_report_content, "已获取运势报告")
        }
        item.imageUrl?.also {
            // A null adapter context throws here.
            Glide.with(context ?: throw NullPointerException())
                .load(it)
                .placeholder(R.color.colorLine)
                .error(R.mipmap.wd_tx)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(10)))
                .into(holder.getView(R.id.ic_user_avatar) as ImageView)
        }
    }

    /**
     * Masks a name. Lengths 0 and 1 return it unchanged, length 2 keeps only the first character,
     * and longer names keep the first and last characters, so "abcd" gives "a*d".
     */
    private fun getNormalName(name: String): String {
        return when (name.length) {
            0, 1 -> name
            2 -> "${name[0]}"
            else -> {
                "${name[0]}*${name.last()}"
            }
        }
    }

}
