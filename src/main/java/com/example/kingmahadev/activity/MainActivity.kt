/*
 * Starts the app on the wallet screen by placing WalletFragment in the content area.
 */
package com.example.kingmahadev.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.kingmahadev.Fragment.WalletFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, so the restored fragment is kept instead of a second one being
        // added.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, WalletFragment()).commit()
        }
    }
}
