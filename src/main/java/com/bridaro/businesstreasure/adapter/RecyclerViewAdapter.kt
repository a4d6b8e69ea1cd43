package com.bridaro.businesstreasure.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridaro.businesstreasure.utils.extensions.inflate
import com.bridaro.businesstreasure.utils.extensions.loadAvatarImageUrl

abstract class RecyclerViewAdapter<T>(val list: MutableList<T>) : RecyclerView.Adapter<RecyclerViewAdapter.VH>() {

    abstract fun getLayoutId(viewType: Int): Int

    abstract fun convert(holder: VH, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(parent.inflate(getLayoutId(viewType)))

    override fun onBindViewHolder(holder: VH, position: Int) = convert(holder, list[position], position)

    override fun getItemCount() = list.size

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        fun <V : View> getView(id: Int): V = itemView.findViewById(id)

        fun setText(id: Int, text: String?) {
            getView<TextView>(id).text = text
        }

        fun setImageView(id: Int, resId: Int) = getView<ImageView>(id).setImageResource(resId)

        fun setOnClickListener(id: Int, listener: (View) -> Unit) = getView<View>(id).setOnClickListener(listener)

        fun bindAvatarImageUrl(id: Int, url: String?) = getView<ImageView>(id).loadAvatarImageUrl(url)

        fun setVisibility(id: Int, visible: Boolean) {
            getView<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
