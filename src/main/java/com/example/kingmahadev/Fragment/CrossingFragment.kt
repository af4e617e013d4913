/*
 * Turns the entered digits into jodi numbers for PlayFragment to play.
 */
package com.example.kingmahadev.Fragment

import android.view.View
import android.widget.EditText
import com.example.kingmahadev.R

/** Every ordered pair of the entered digits is a jodi; 00 is named 100. */
class CrossingFragment : PlayFragment(R.layout.fragment_crossing) {
    override fun numbers(view: View): List<String> {
        // The set drops repeats, so "112" gives {1, 2} and the pairs 11, 12, 21 and 22.
        val digits = view.findViewById<EditText>(R.id.digits).text.toString().toSet()
        // Every character must be a digit, since each pair goes through toInt. A pair like "05"
        // becomes "5".
        return digits.flatMap { a -> digits.map { b -> "$a$b".toInt().let { if (it == 0) "100" else "$it" } } }
    }
}
