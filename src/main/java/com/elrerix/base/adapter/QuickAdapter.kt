/*
 * Single-layout RecyclerView adapter over the list data: onBindViewHolder passes each position's
 * item to the subclass's convert, and getItemCount is the list size. onCreateViewHolder inflates
 * layoutId into the parent without attaching it, records the parent's context and gives each
 * holder one click listener. setNewData and addData change data and send the matching notify call.
 * The listener field is read on each click, so it may be set before or after holders exist.
 */
package com.elrerix.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * 单一布局的通用Adapter，子类只需实现 convert 绑定数据
 */
abstract class QuickAdapter<T>(@LayoutRes private val layoutId: Int) : RecyclerView.Adapter<BaseHolder>() {

    /**
     * The items shown, in order. Changing them directly needs a notify call afterwards.
     */
    val data: MutableList<T> = ArrayList()

    /**
     * The context of the parent the holders were created in; null until the first holder exists.
     */
    var context: Context? = null
        private set

    private var mOnItemClickListener: OnItemClickListener<T>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        context = parent.context
        val holder = BaseHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        // The position is read at click time, not captured at creation, so it follows recycling
        // and moves; NO_POSITION, as for a holder being removed, is ignored.
        holder.itemView.setOnClickListener { view ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                mOnItemClickListener?.onItemClick(view, data[position], position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        convert(holder, data[position], position)
    }

    override fun getItemCount(): Int = data.size

    /**
     * 绑定一项数据
     */
    abstract fun convert(holder: BaseHolder, item: T, position: Int)

    /**
     * 替换全部数据
     */
    fun setNewData(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 在末尾添加一项
     */
    fun addData(item: T) {
        data.add(item)
        notifyItemInserted(data.size - 1)
    }

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        mOnItemClickListener = listener
    }

    interface OnItemClickListener<T> {
        fun onItemClick(view: View, itemData: T, position: Int)
    }
}
