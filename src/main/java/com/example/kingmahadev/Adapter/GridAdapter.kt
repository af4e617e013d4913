/*
 * Shows a grid of numbered cells, each with an amount field, and keeps a running total in a
 * TextView supplied by the caller. When a cell is bound, its field is refilled from amthm. Each
 * holder's text watcher then replaces that number's entry and adjusts the total by the difference.
 * Several adapters can share one total view, so the total sums across grids. Each adapter still
 * keeps its own amthm and its own limits for checkminmax.
 */
package com.example.kingmahadev.Adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.kingmahadev.R

/**
 * One cell per number with an amount field. Typed amounts go to [amthm] (number -> amount) and
 * keep [amt], shared by all grids of the screen, their total. A [single] digit grid labels 10 as 0.
 */
class GridAdapter(
    private val context: Context,
    private val numbers: ArrayList<String>,
    private val amt: TextView,
    private val single: Boolean,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<GridAdapter.Holder>() {
    /**
     * Holds only numbers whose field parses as an Int. A cleared or non-numeric field has no entry
     * at all.
     */
    val amthm = HashMap<String, Int>()
    /**
     * Until setminmax is called, any amount of 0 or more passes checkminmax.
     */
    private var min = 0
    private var max = Int.MAX_VALUE

    init {
        // Turns off nested scrolling, so this list does not take part in nested scrolling with an
        // enclosing scroll view.
        recyclerView.isNestedScrollingEnabled = false
    }

    fun setminmax(min: Int, max: Int) {
        this.min = min
        this.max = max
    }

    /**
     * Returns the message for the first out-of-range entry, in HashMap iteration order, or an
     * empty string when every entry passes or the map is empty.
     */
    fun checkminmax(): String {
        for ((number, amount) in amthm) {
            if (amount < min || amount > max) return "Amount on $number must be between $min and $max"
        }
        return ""
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view), TextWatcher {
        val label: TextView = view.findViewById(R.id.number)
        val amount: EditText = view.findViewById(R.id.amount)
        var number: String? = null

        init {
            amount.addTextChangedListener(this)
        }

        override fun afterTextChanged(s: Editable) {
            val number = number ?: return
            // The old value is removed first, so a cleared field leaves no entry. For example,
            // with a total of 120, editing number 7 from 50 to 5 gives old 50 and new 5, so the
            // total becomes 75.
            val old = amthm.remove(number) ?: 0
            val new = s.toString().toIntOrNull()
            if (new != null) amthm[number] = new
            // The total view must already hold an integer, or toInt throws on the first edit.
            amt.text = (amt.text.toString().toInt() - old + (new ?: 0)).toString()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val number = numbers[position]
        // number is cleared before setText because the watcher returns early on null. Otherwise a
        // recycled holder would write the new cell's refilled amount under the previous cell's
        // number and move the total.
        holder.number = null
        // takeLast(1) turns "10" into "0" and leaves "1" to "9" unchanged.
        holder.label.text = if (single) number.takeLast(1) else number
        holder.amount.setText(amthm[number]?.toString() ?: "")
        holder.number = number
    }

    override fun getItemCount() = numbers.size
}
