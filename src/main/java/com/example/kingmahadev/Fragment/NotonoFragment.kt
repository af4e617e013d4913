/*
 * Plays every number in an entered from-to range through PlayFragment.
 */
package com.example.kingmahadev.Fragment

import android.view.View
import android.widget.EditText
import com.example.kingmahadev.R

/** Every number from..to, within 1..100. */
class NotonoFragment : PlayFragment(R.layout.fragment_nototno) {
    override fun numbers(view: View): List<String> {
        val from = view.findViewById<EditText>(R.id.from).text.toString().toIntOrNull() ?: return emptyList()
        val to = view.findViewById<EditText>(R.id.to).text.toString().toIntOrNull() ?: return emptyList()
        // Only the outer bounds are checked. From 5 to 3 gives an empty range and so the "valid
        // numbers" toast. From 1 to 100 gives 100 numbers.
        if (from < 1 || to > 100) return emptyList()
        return (from..to).map { "$it" }
    }
}
