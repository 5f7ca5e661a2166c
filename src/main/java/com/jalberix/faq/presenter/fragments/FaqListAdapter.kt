/*
 * Shows the FAQ questions as rows followed by one footer row. Positions 0 to size-1 are question
 * cells and position size is the footer, so 3 faqs give 4 items with the footer at position 3. Row
 * clicks go to OnItemClick, cellClick with the faq's id and footerClick with no argument.
 */
package com.jalberix.faq.presenter.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.faq.R
import com.jalberix.faq.data.model.Faq

class FaqListAdapter(private val faqs: List<Faq>, val context: Context, val onClick: OnItemClick)
    : RecyclerView.Adapter<FaqListAdapter.ViewHolder>() {
    /**
     * The two values only need to differ; getItemViewType picks between them by position.
     */
    private val VIEW_TYPE_FOOTER = 21
    private val VIEW_TYPE_CELL = 22

    // One extra row for the footer
    override fun getItemCount(): Int {
        return faqs.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqListAdapter.ViewHolder {
        val holder: FaqListAdapter.ViewHolder
        if (viewType == VIEW_TYPE_CELL) {
            val v = LayoutInflater.from(context).inflate(R.layout.faq_list_item, parent, false)
            holder = ViewHolder(v, viewType)
        } else {
            val v = LayoutInflater.from(context).inflate(R.layout.faq_list_footer, parent, false)
            holder = ViewHolder(v, viewType)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == faqs.size) VIEW_TYPE_FOOTER else VIEW_TYPE_CELL
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.viewType == VIEW_TYPE_CELL) {
            holder.tvFaq?.text = faqs[position].q
            // Passes the faq's id rather than the position, so the receiver must look the item up
            // by id.
            holder.itemView.setOnClickListener { (onClick::cellClick)(faqs[position].id) }
        } else {
            holder.itemView.setOnClickListener { (onClick::footerClick)() }
        }
    }


    inner class ViewHolder(v: View, val viewType: Int) : RecyclerView.ViewHolder(v) {
        /**
         * Holds whatever findViewById returns for that layout, which is why binding uses a safe
         * call.
         */
        val tvFaq = v.findViewById<TextView>(R.id.tv_faq)
    }
}
