/*
 * Flips vertically through one child view per adapter item. setAdapter registers a data observer
 * and builds every item at once by calling the adapter's create and bind methods directly, with no
 * recycling. A full data change discards and rebuilds all children. start() begins timed flipping
 * only when there are two or more children, and pause() stops it. Each flip slides the current
 * child up and out while the next one rises in from below.
 */
package com.ye.aiface.widget.marquee

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper

import androidx.recyclerview.widget.RecyclerView

/**
 * 竖向滚动的跑马灯：adapter 的每一项生成一个 View，start 后每隔 3 秒向上切换一项。
 * Items are rebuilt when the adapter calls notifyDataSetChanged (as QuickAdapter.setNewData does).
 */
class MarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    private var mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    /**
     * Only onChanged is overridden, so range notifications such as notifyItemInserted do not
     * rebuild the children.
     */
    private val mDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            refreshItems()
        }
    }

    init {
        // The interval is in milliseconds, so each item stays for 3000 ms.
        flipInterval = FLIP_INTERVAL
        // The values are fractions of the view's own height. The incoming child moves from one
        // height below (1) to 0, and the outgoing child moves from 0 to one height above (-1).
        inAnimation = verticalSlide(1f, 0f)
        outAnimation = verticalSlide(0f, -1f)
    }

    @Suppress("UNCHECKED_CAST")
    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        // Unregistering the previous adapter first stops its later changes from rebuilding this
        // view.
        mAdapter?.unregisterAdapterDataObserver(mDataObserver)
        mAdapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        adapter.registerAdapterDataObserver(mDataObserver)
        // The children are built immediately, so childCount is already right when start() checks
        // it.
        refreshItems()
    }

    /**
     * 开始滚动，少于两项时不滚动
     */
    fun start() {
        if (childCount > 1) {
            startFlipping()
        }
    }

    fun pause() {
        stopFlipping()
    }

    private fun refreshItems() {
        val adapter = mAdapter ?: return
        // Every rebuild drops all old children, so no view is reused between data sets.
        removeAllViews()
        for (position in 0 until adapter.itemCount) {
            // The public createViewHolder and bindViewHolder run the adapter's own
            // onCreateViewHolder and onBindViewHolder, just as a RecyclerView would.
            val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            addView(holder.itemView)
        }
    }

    private fun verticalSlide(fromY: Float, toY: Float): Animation {
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
        )
        animation.duration = ANIMATION_DURATION
        return animation
    }

    companion object {
        private const val FLIP_INTERVAL = 3000
        private const val ANIMATION_DURATION = 500L
    }
}
