/*
 * Feeds a banner with image URLs, one full-size ImageView per page, each loaded through Glide with
 * a light blur.
 */
package com.ye.aiface.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.youth.banner.adapter.BannerAdapter
import com.ye.aiface.App
import com.ye.aiface.R
import jp.wasabeef.glide.transformations.BlurTransformation

class HomeBannerAdapter(val context: Context, datas: List<String>) :
    BannerAdapter<String, HomeBannerAdapter.BannerViewHolder>(datas) {


    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        // Uses the application context, so the request follows the application's lifecycle, not
        // the hosting screen's. A colour shows while loading, a fixed image shows on error, and
        // BlurTransformation(1) applies a blur radius of 1.
        Glide.with(App.application.applicationContext)
            .load(data)
            .placeholder(R.color.colorLine)
            .error(R.mipmap.wd_tx)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(1)))
            .into(holder.imageView)
    }


    inner class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)


}
