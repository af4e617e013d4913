/*
 * Tests WalletFragment inside MainActivity, and the AddmoneyActivity3 payment screen, against
 * GameServer and PaymentGateway. wallet books a starting balance as an Add money entry, opens
 * MainActivity and waits until the fragment has its UPI id and shows the balance. The tests then
 * drive its dialogs and check the toasts, the activities started and the balances GameServer
 * keeps. Dialog.submit types an amount, presses the dialog's addmoney button and expects one
 * toast, so a chain of submits walks the checks one by one.
 */
package com.example.kingmahadev

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.example.kingmahadev.Fragment.WalletFragment
import com.example.kingmahadev.activity.AddmoneyActivity3
import com.example.kingmahadev.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.GameServer
import stubs.PaymentGateway

class WalletTest : AppTest() {
    private lateinit var host: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    private fun wallet(balance: Int): WalletFragment {
        GameServer.book(user.PId, balance, "Add money")
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = host.get()
        // The first fragment is assumed to be WalletFragment; the cast fails the test otherwise.
        val fragment = main.supportFragmentManager.fragments[0] as WalletFragment
        waitFor { fragment.upiid.isNotEmpty() && fragment.wallet_bal.text.toString() == "Rs. $balance" }
        return fragment
    }

    private fun Dialog.submit(amount: String, toast: String) {
        findViewById<EditText>(R.id.amount).setText(amount)
        findViewById<View>(R.id.addmoney).performClick()
        expectToast(toast)
    }

    @Test
    fun walletShowsThePlayerBalanceAndHistory() {
        val fragment = wallet(500)
        assertEquals("Asha", fragment.requireView().findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals("Rs. 500", fragment.wallet_bal.text.toString())
        waitFor { fragment.walletrv.findViewHolderForAdapterPosition(0) != null }
        // One entry: the Add money booked by wallet(500).
        assertEquals(1, fragment.walletrv.adapter!!.itemCount)
        val row = fragment.walletrv.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        // The row ends with the remark, two spaces and the amount as Rs. 500.
        assertTrue(row.text.endsWith("Add money  Rs. 500"))

        // Hiding the list and refreshing just before destroy checks that the history answer,
        // arriving after the activity is gone, still makes the list visible.
        fragment.walletrv.visibility = View.GONE
        fragment.updatewallet()
        host.pause().stop().destroy()
        assertTrue("the history after leaving", waitFor { fragment.walletrv.visibility == View.VISIBLE })
    }

    @Test
    fun addMoneyOpensTheGatewayOrTheUpiPayment() {
        val fragment = wallet(0)
        fragment.requireView().findViewById<View>(R.id.addmoney).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // 10 is under the add_money minimum of 50 from GameServer's settings.
        dialog.submit("10", "Minimum amount: Rs 50")

        dialog.findViewById<EditText>(R.id.amount).setText("100")
        dialog.findViewById<View>(R.id.addmoney).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val gateway = shadowOf(main).nextStartedActivity
        // With status working, the amount and the PId go into the gateway page's query.
        assertEquals("https://pay-gateway.example/phonepe5?amount=100&user_id=${user.PId}", gateway.getStringExtra("url"))

        // non_working switches Add money to a direct UPI payment using GameServer's upiid and
        // upiname.
        GameServer.settings["status"] = "non_working"
        fragment.requireView().findViewById<View>(R.id.addmoney).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.amount).setText("100")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.addmoney).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        // Restored before the assert, so a failure cannot leave the shared settings changed for
        // later tests.
        GameServer.settings["status"] = "working"
        val upi = shadowOf(main).nextStartedActivity
        assertEquals(listOf(100, "wallet@upi", "Wallet"), listOf(upi.getIntExtra("amt", 0), upi.getStringExtra("upiid"), upi.getStringExtra("upiname")))
    }

    @Test
    fun upiPaymentCreditsOnlyAPaidSuccessAndTheGatewayPageShows() {
        val pay = Intent(app, AddmoneyActivity3::class.java)
            .putExtra("amt", 100).putExtra("upiid", "wallet@upi").putExtra("upiname", "Wallet")
        // Each answer starts a new payment screen, checks the UPI intent it started for a result,
        // and returns the given reply as RESULT_OK.
        fun answer(txnId: String, status: String) {
            val activity = Robolectric.buildActivity(AddmoneyActivity3::class.java, pay).setup().get()
            val upi = shadowOf(activity).nextStartedActivityForResult.intent
            // The @ of the payee is percent-encoded in the URI.
            assertEquals("upi://pay?pa=wallet%40upi&pn=Wallet&am=100&cu=INR", upi.data.toString())
            shadowOf(activity).receiveResult(upi, Activity.RESULT_OK, PaymentGateway.upiAnswer(txnId, status))
        }
        PaymentGateway.markPaid("T1" + user.PId)
        answer("T1" + user.PId, "SUCCESS")
        expectToast("Money added")
        answer("T2" + user.PId, "SUCCESS")
        // T2 was never marked paid, so GameServer refuses it.
        expectToast("Payment not received")
        answer("T1" + user.PId, "FAILURE")
        expectToast("Payment failed")
        // Only the first answer added money, so the balance is 100.
        assertEquals(100, balance())

        val url = "https://pay-gateway.example/phonepe5?amount=100"
        // Given a url extra, the same activity shows a WebView with that page instead.
        val page = Robolectric.buildActivity(AddmoneyActivity3::class.java, Intent(pay).putExtra("url", url)).setup().get()
        val web = page.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun withdrawChecksTheAmountThenTakesItOff() {
        val fragment = wallet(6000)
        fragment.requireView().findViewById<View>(R.id.withmoney).performClick()
        // The button's result depends on the clock, so either outcome is accepted.
        if (fragment.isCurrentTimeInTimeRange()) assertTrue(ShadowDialog.getLatestDialog().isShowing)
        else expectToast("Withdraw Timing is 9:00 am to 12:30 pm.")

        // The withdraw dialog is opened by reflection so the rest runs at any hour.
        val show = WalletFragment::class.java.getDeclaredMethod("showwithdrawdialog").apply { isAccessible = true }
        show.invoke(fragment)
        val upiDialog = ShadowDialog.getLatestDialog()
        upiDialog.submit("", "Please Enter amount")
        // 7000 is over the 6000 balance; 50 and 5500 then hit the with_money minimum of 100 and
        // the max_with limit of 5000.
        upiDialog.submit("7000", "Insufficient Balance To Withdraw")
        upiDialog.submit("50", "Minimum withdrawal is 100")
        upiDialog.submit("5500", "Maximum withdrawal is 5000")
        upiDialog.findViewById<RadioButton>(R.id.upi).isChecked = true
        upiDialog.findViewById<EditText>(R.id.editTextUPI).setText("9000000001")
        // A UPI number alone is not enough; a UPI app type radio must also be checked.
        upiDialog.submit("200", "Please Select Upi Type")
        upiDialog.findViewById<RadioButton>(R.id.phonepe).isChecked = true
        upiDialog.submit("200", "Withdraw request sent")
        assertFalse(upiDialog.isShowing)
        // 6000 minus 200.
        assertEquals(5800, balance())
        assertTrue(waitFor { fragment.wallet_bal.text.toString() == "Rs. 5800" })

        show.invoke(fragment)
        val bankDialog = ShadowDialog.getLatestDialog()
        bankDialog.findViewById<RadioButton>(R.id.bank).isChecked = true
        // Bank withdrawals need the account number, IFSC and holder name.
        bankDialog.submit("300", "Please Enter All Field")
        bankDialog.findViewById<EditText>(R.id.editTextAccNo).setText("1234567890")
        bankDialog.findViewById<EditText>(R.id.editTextIfsc).setText("BANK0000001")
        bankDialog.findViewById<EditText>(R.id.editTextHolderName).setText("Asha")
        bankDialog.submit("300", "Withdraw request sent")
        // 5800 minus 300.
        assertEquals(5500, balance())
    }
}
