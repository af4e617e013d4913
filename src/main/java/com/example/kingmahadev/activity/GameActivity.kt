/*
 * Hosts three game fragments in one container and swaps among the Jantri, Crossing and Notono
 * views when their buttons are tapped. The game id from the launching intent's "id" extra is given
 * to each new fragment before it is attached.
 */
package com.example.kingmahadev.activity

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.example.kingmahadev.Fragment.CrossingFragment
import com.example.kingmahadev.Fragment.JantriFragment
import com.example.kingmahadev.Fragment.NotonoFragment
import com.example.kingmahadev.R
import com.google.android.material.button.MaterialButton

class GameActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        val jantari: MaterialButton = findViewById(R.id.jantri)
        val crossing: MaterialButton = findViewById(R.id.crossing)
        val notono: MaterialButton = findViewById(R.id.notono)
        // Get the ID from the intent
        val gameid = intent.getStringExtra("id")
        // Show the Jantri fragment initially
        val initialFragment = JantriFragment()
        // The !! throws if the intent lacks an "id" string extra; past this line gameid is
        // smart-cast to non-null, so the listeners below can pass it directly.
        initialFragment.setgameid(gameid!!)

        // This runs on every onCreate, including recreation after rotation, so the Jantri view is
        // shown again.
        supportFragmentManager.beginTransaction()
            .replace(R.id.framelayout, initialFragment)
            .commit()
        // Jantari button click listener
        jantari.setOnClickListener {
            // Each tap builds a fresh instance, and replace removes whichever fragment fills
            // framelayout, so nothing carries over.
            val initialFragment = JantriFragment()
            initialFragment.setgameid(gameid)
            supportFragmentManager.beginTransaction()
                .replace(R.id.framelayout, initialFragment)
                .commit()
        }
        // Crossing button click listener
        crossing.setOnClickListener {
            val initialFragment = CrossingFragment()
            initialFragment.setgameid(gameid)
            supportFragmentManager.beginTransaction()
                .replace(R.id.framelayout, initialFragment)
                .commit()
        }
        // Notono button click listener
        notono.setOnClickListener {
            val initialFragment = NotonoFragment()
            initialFragment.setgameid(gameid)
            supportFragmentManager.beginTransaction()
                .replace(R.id.framelayout, initialFragment)
                .commit()
        }

    }
    /**
     * Flips the selected flag and sets teal_201 when now selected or teal_200 when deselected, so
     * the colour always matches the flag.
     */
    private fun toggleSelectedState(button: Button) {
        if (button.isSelected) {
            button.isSelected = false
            button.setBackgroundColor(resources.getColor(R.color.teal_200))
        }
        else {
            button.isSelected = true
            button.setBackgroundColor(resources.getColor(R.color.teal_201))
        }
    }
}
