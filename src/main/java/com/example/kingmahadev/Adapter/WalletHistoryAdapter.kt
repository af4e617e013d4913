/*
 * Lists wallet history rows as single lines of text using the platform's simple list item layout,
 * one line per row, in the list's own order.
 */
package com.example.kingmahadev.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.kingmahadev.model.walletHistory

class WalletHistoryAdapter(private val context: Context, private val rows: List<walletHistory.Row>) :
    RecyclerView.Adapter<WalletHistoryAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The cast holds because the root of simple_list_item_1 is a TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        /**
         * Each line reads date, remark and then the amount, separated by two spaces.
         */
        holder.text.text = "${row.date}  ${row.remark}  Rs. ${row.amount}"
    }

    override fun getItemCount() = rows.size
}
