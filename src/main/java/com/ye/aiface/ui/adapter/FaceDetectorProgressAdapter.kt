/*
 * Binds progress rows that show a title and a status icon. The icon is a spinning loading image
 * until the step finishes, then a done image.
 */
package com.ye.aiface.ui.adapter

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView
import com.elrerix.base.adapter.BaseHolder
import com.elrerix.base.adapter.QuickAdapter
import com.ye.aiface.R

class FaceDetectorProgressAdapter :
    QuickAdapter<FaceDetectorProgress>(R.layout.item_face_detector_progress) {

    val mRotateAnimation = RotateAnimation(
        0f, 360f,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    ).apply {
        duration = 1000
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
        fillBefore = true
    }

    override fun convert(holder: BaseHolder, item: FaceDetectorProgress, position: Int) {
        holder.setText(R.id.tv_feature_progress_title, item.title)

        val ivStatus = holder.getView(R.id.iv_progress_status) as AppCompatImageView

        // The loaded animation stays attached to the image view, so a rebind of the same view
        // reuses it instead of loading a new one. After clearAnimation the view has none, so the
        // next unfinished bind loads it again.
        val animation =
            if (ivStatus.animation == null) {
                AnimationUtils.loadAnimation(context, R.anim.anim_face_detector_progress).also {
                    ivStatus.animation = it
                    it.start()
                }
            } else {
                ivStatus.animation
            }

        if (item.isFinished) {
            ivStatus.setImageResource(R.mipmap.icon_cg)
            ivStatus.clearAnimation()
        } else {
            ivStatus.setImageResource(R.mipmap.icon_lording)
            // Skips start on an animation that is already running, so rebinding does not restart
            // the spin.
            if (!animation.hasStarted())
                animation.start()
        }
    }
}
