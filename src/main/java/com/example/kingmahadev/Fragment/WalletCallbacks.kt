/*
 * Callbacks that the wallet screen hands to ApiCall. The notice callbacks put one text from the
 * server's message list into a TextView. The withdraw callbacks toast the answer and, on success,
 * close the dialog and ask WalletFragment to refresh the balance.
 */
package com.example.kingmahadev.Fragment

import android.app.Dialog
import android.widget.TextView
import android.widget.Toast
import com.example.kingmahadev.Api.gamemessage_callback
import com.example.kingmahadev.Api.messagemodelcall
import com.example.kingmahadev.model.messagemodel

/** Shows the server's add-money notice. */
open class NoticeCallback(
    private val view: TextView,
    private val notice: (messagemodel.Message) -> String = { it.add_notice }
) : messagemodelcall {
    override fun onSuccess(messagemodel: messagemodel) {
        // Reads the first message entry. The notice function picks which of its fields is shown.
        view.text = notice(messagemodel.message!![0])
    }

    // A failure leaves the view's existing text unchanged.
    override fun onFailure(failure: String) {}
}

/** Shows the server's withdraw notice. */
class WithhistCallback(view: TextView) : NoticeCallback(view, { it.with_notice })

/** Toasts the withdraw answer; a sent request closes the dialog and refreshes the wallet. */
open class UpiWithdrawCallback(private val dialog: Dialog, private val fragment: WalletFragment) : gamemessage_callback() {
    override fun onSuccess(message: String) {
        Toast.makeText(fragment.activity ?: return, message, Toast.LENGTH_SHORT).show()
        // The dismiss and the refresh run only when an activity is attached, because the early
        // return comes first.
        dialog.dismiss()
        fragment.updatewallet()
    }

    override fun onFailure(fail: String) {
        Toast.makeText(fragment.activity ?: return, fail, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Behaves exactly like the UPI variant; only the type differs.
 */
class BankWithdrawCallback(dialog: Dialog, fragment: WalletFragment) : UpiWithdrawCallback(dialog, fragment)
