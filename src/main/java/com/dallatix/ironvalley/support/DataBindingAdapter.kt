/*
 * Shows a list in RecyclerView rows that all inflate one layout. Each row's binding gets its item,
 * and clicks come back through onRowClicked with the row view, its adapter index and the item. The
 * layout id doubles as the view type, so onCreateViewHolder inflates straight from viewType.
 */
package com.dallatix.ironvalley.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class DataBindingAdapter<T>(
        @LayoutRes private val viewId: Int,
        items: List<T>,
        private val onRowClicked: (viewClicked: View, itemIndex: Int, item: T) -> Unit)
    : RecyclerView.Adapter<DataBindingAdapter.DataBindingViewHolder<T>>() {

    /**
     * Assigning a new list sends no change notice, so the caller must notify the adapter for rows
     * to refresh.
     */
    var items: List<T> = items

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return viewId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataBindingViewHolder<T> {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context),
                viewType, parent, false)
        return DataBindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DataBindingViewHolder<T>, position: Int) {
        holder.bind(items[position])
        // The position is read at click time: a row moved by a range notice keeps its old binding.
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            // NO_POSITION means the row was removed or is awaiting a layout pass, so that click is
            // dropped.
            if (index != RecyclerView.NO_POSITION) onRowClicked(holder.itemView, index, items[index])
        }
    }

    class DataBindingViewHolder<T> constructor(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: T?) {
            // Variable id 1 is the layout's bound item variable
            binding.setVariable(1, item)
            // This applies the item now rather than on the next frame, so the row's views are
            // current before RecyclerView measures them.
            binding.executePendingBindings()
        }
    }
}
