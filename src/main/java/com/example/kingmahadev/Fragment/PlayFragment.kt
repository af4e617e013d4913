/*
 * Base class for play screens that bet one amount on a computed list of numbers. Each subclass
 * supplies a layout and the numbers method. When the view is created, this class fetches the
 * wallet balance. On a play tap it validates the input and the balance, builds one GameData row
 * per number, and posts all the rows in a single gameplay request. setgameid must be called before
 * a tap, because every row copies gameid.
 */
package com.example.kingmahadev.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.example.kingmahadev.Api.ApiCall
import com.example.kingmahadev.Api.gamemessage_callback
import com.example.kingmahadev.Api.walletamt
import com.example.kingmahadev.R
import com.example.kingmahadev.misc.CommonSharedPref
import com.example.kingmahadev.model.GameData
import com.google.android.material.button.MaterialButton
import java.time.LocalDate

/** Plays one amount on each of [numbers], with the jantri screen's checks and rows. */
abstract class PlayFragment(private val layout: Int) : Fragment() {
    private var gameid = ""
    /**
     * Stays 0 until walletcheck answers, and returns to 0 if that call fails.
     */
    private var wallet = 0

    fun setgameid(gamid: String) {
        this.gameid = gamid
    }

    /** The numbers the player's fields name, as the jantri grid names them; empty when they name none. */
    abstract fun numbers(view: View): List<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layout, container, false)
        // Throws when no user has been stored.
        val user = CommonSharedPref(requireActivity()).getuser()!!
        ApiCall().walletcheck(user.PId, object : walletamt {
            override fun onSuccess(amt: String) {
                wallet = amt.toInt()
            }

            override fun onFailure(fail: String) {
                wallet = 0
                toast(fail)
            }
        })
        view.findViewById<MaterialButton>(R.id.play).setOnClickListener {
            // An empty or non-numeric amount gives null and is reported with the first toast.
            val amount = view.findViewById<EditText>(R.id.amount).text.toString().toIntOrNull()
            val numbers = numbers(view)
            if (amount == null || numbers.isEmpty()) {
                toast("Please enter valid numbers and amount")
            } else if (wallet < amount * numbers.size) {
                toast("Insufficient balance")
            } else if (amount < 1 || amount > 300) {
                toast("Amount must be between 1 and 300")
            } else {
                val rows = numbers.map {
                    // The row layout matches the jantri rows: "No" in the first and third fields,
                    // the user id as both patti_d and p_id, and the amount twice.
                    // LocalDate.toString gives yyyy-MM-dd.
                    GameData("No", "$amount", "No", LocalDate.now().toString(), gameid, it, user.PId, user.PId, user.PFName, "$amount")
                }
                ApiCall().gameplay(hashMapOf("data" to rows), object : gamemessage_callback() {
                    override fun onSuccess(message: String) = toast(message)
                    override fun onFailure(fail: String) = toast(fail)
                })
            }
        }
        return view
    }

    /**
     * Skips the toast when the fragment is no longer attached to an activity.
     */
    private fun toast(message: String) {
        Toast.makeText(activity ?: return, message, Toast.LENGTH_SHORT).show()
    }
}
