/*
 * Shows the player's wallet balance and transaction history and handles deposit and withdrawal
 * requests through dialogs. onCreateView reads the stored user, assigns the view fields and `pid`,
 * then calls updatewallet, which starts four independent requests that fill the history list, the
 * displayed balance, the withdrawable balance and the deposit and withdrawal limits. The add-money
 * dialog checks the amount against `min_amt` and uses the UPI details fetched at view creation.
 * The withdraw dialog opens only inside a fixed morning window and checks the amount against
 * `withdrawamount`, `min_with` and `max_with` before sending bank or UPI details.
 */
package com.example.kingmahadev.Fragment

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.kingmahadev.Adapter.WalletHistoryAdapter
import com.example.kingmahadev.Api.ApiCall
import com.example.kingmahadev.Api.addmoney
import com.example.kingmahadev.Api.changesyscall
import com.example.kingmahadev.Api.messagemodelcall
import com.example.kingmahadev.Api.upipay
import com.example.kingmahadev.Api.wallet_History_callback
import com.example.kingmahadev.Api.walletamt
import com.example.kingmahadev.R
import com.example.kingmahadev.activity.AddmoneyActivity3
import com.example.kingmahadev.misc.CommonSharedPref
import com.example.kingmahadev.model.messagemodel
import com.example.kingmahadev.model.statuswork
import com.google.android.material.button.MaterialButton

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.HashMap

class WalletFragment : Fragment() {

    /**
     * Read from the fragment arguments in onCreate; nothing else in this class reads param1 or
     * param2.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set from the stored user in onCreateView; every API call here that takes a player id uses
     * it, so updatewallet and the dialogs must not run before that assignment or the lateinit
     * access throws.
     */
    lateinit var pid: String
    lateinit var wallet_bal: TextView
    lateinit var walletrv: RecyclerView
    /**
     * Filled by the getupi callback; the add-money dialog only continues to the payment flow when
     * both upiid and upiname are non-empty.
     */
    var upiid = ""
    var upiname = ""
    /**
     * Balance from walletcheck; it stays Int.MAX_VALUE when the response is empty.
     */
    private var amount = Int.MAX_VALUE
    /**
     * Withdrawable balance; until the walletcheck_withdrawal callback sets it, or when the
     * response is empty, it stays Int.MAX_VALUE and the withdraw dialog's balance check rejects no
     * amount.
     */
    private var withdrawamount = Int.MAX_VALUE
    /**
     * min_amt, min_with and max_with start at 0 and change only when the message response has
     * non-empty values; if max_with stays 0, every positive withdrawal hits the maximum check.
     */
    private var min_amt = 0
    private var min_with = 0
    private var max_with = 0

    val apicall = ApiCall()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    /*
 *
 * @param param1 Parameter 1.
 * @param param2 Parameter 2.
 * @return A new instance of fragment WalletFragment.
 */
    companion object {
        /**
         * Builds the fragment with both strings stored under the same argument keys that onCreate
         * reads back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WalletFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    /**
     * Each of the four requests writes only its own fields from its callback and does not use
     * another's result, so they may finish in any order; it relies on `pid`, `wallet_bal` and
     * `walletrv` already being set by onCreateView.
     */
    internal fun updatewallet() {
        apicall.wallet_history_api(pid, object : wallet_History_callback {
            override fun onSuccess(
                walletHistory: com.example.kingmahadev.model.walletHistory
            ) {
                walletrv.visibility = View.VISIBLE
                // The elvis return skips building the adapter when the fragment is no longer
                // attached to an activity.
                val adapter =
                    WalletHistoryAdapter(activity ?: return, walletHistory.data)
                walletrv.adapter = adapter
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(fail: String) {
                walletrv.visibility = View.GONE
            }
        })

        // An empty amount string maps to Int.MAX_VALUE, not 0, so an empty response does not block
        // withdrawals on the balance check.
        apicall.walletcheck_withdrawal(pid, object : walletamt {
            override fun onSuccess(amt: String) {
                withdrawamount = if (amt.isNotEmpty()) {
                    amt.toInt()

                } else {
                    Int.MAX_VALUE
                }
            }

            override fun onFailure(fail: String) {
            }
        })


        // Only the first entry of the message list is read; each limit is parsed only when its
        // text is non-empty, so an empty field keeps the earlier value.
        apicall.message(object : messagemodelcall {
            override fun onSuccess(messagemodel: messagemodel) {
                val addMoney = messagemodel.message?.get(0)!!.add_money
                if (addMoney.isNotEmpty()) {
                    min_amt = addMoney.toInt()
                }
                val withMoney = messagemodel.message?.get(0)!!.with_money
                if (withMoney.isNotEmpty()) {
                    min_with = withMoney.toInt()
                }
                val maxWith = messagemodel.message?.get(0)!!.max_with
                if (maxWith.isNotEmpty()) {
                    max_with = maxWith.toInt()
                }
            }

            override fun onFailure(failure: String) {
            }
        })


        // The label shows the raw string, so an empty response displays "Rs. " while `amount`
        // falls back to Int.MAX_VALUE; on failure only the label changes and `amount` keeps its
        // previous value.
        apicall.walletcheck(pid, object : walletamt {
            override fun onSuccess(amt: String) {
                wallet_bal.text = "Rs. $amt"
                amount = if (amt.isNotEmpty()) {
                    amt.toInt()

                } else {
                    Int.MAX_VALUE
                }
            }

            override fun onFailure(fail: String) {
                wallet_bal.text = "Rs. 0"
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_wallet, container, false)
        val addmoney = view.findViewById<MaterialButton>(R.id.addmoney)
        val withdraw = view.findViewById<MaterialButton>(R.id.withmoney)
        val username = view.findViewById<TextView>(R.id.user_name)
        wallet_bal = view.findViewById<TextView>(R.id.wallet_bal)
        walletrv = view.findViewById<RecyclerView>(R.id.wallet_history)

        // getuser is read twice; both the display name and `pid` come from the same stored user.
        val commonSharedPref = CommonSharedPref(requireActivity())
        val name = commonSharedPref.getuser()!!.PFName
        pid = commonSharedPref.getuser()!!.PId


        username.setText(name)

        walletrv.layoutManager = LinearLayoutManager(activity)

        // updatewallet runs after `pid`, `wallet_bal` and `walletrv` are assigned, because its
        // callbacks and requests use all three.
        updatewallet()
        // The UPI id and name are fetched once per view creation and later read by the add-money
        // button.
        apicall.getupi(object : upipay {
            override fun onSuccess(upiid: String, upiname: String) {
                this@WalletFragment.upiid = upiid
                this@WalletFragment.upiname = upiname
            }

            override fun onFailure(fail: String) {
            }

        })


        // Each click builds a new non-cancelable dialog, so only the cancel icon or a successful
        // request closes it.
        addmoney.setOnClickListener {
            val dialog = Dialog(requireActivity())
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.addmoney_dialog)
            val window = dialog.window
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val cancel = dialog.findViewById<ImageView>(R.id.cancel)
            val amount = dialog.findViewById<EditText>(R.id.amount)
            val add = dialog.findViewById<MaterialButton>(R.id.addmoney)
            val notice = dialog.findViewById<TextView>(R.id.addnotice)
            // The notice view is handed to NoticeCallback, which gets the same message request
            // used for the limits.
            ApiCall().message(NoticeCallback(notice))
            cancel.setOnClickListener {
                dialog.cancel()
            }
            add.setOnClickListener {
                // A blank field becomes 0, so it is rejected whenever min_amt is above 0.
                val amt = if (amount.text.isNotEmpty()) {
                    amount.text.toString().toInt()
                } else {
                    0
                }
                // The check compares against the fetched min_amt, while the toast text is fixed.
                if (amt < min_amt) {
                    Toast.makeText(
                        activity,
                        "Minimum amount: Rs 50",
                        Toast.LENGTH_SHORT
                    ).show()

                } else if (upiid.isNotEmpty() && upiname.isNotEmpty()) {
                    // The dialog is closed right after the request is sent, without waiting for
                    // its result; the result then decides which extras AddmoneyActivity3 gets.
                    ApiCall().changesys(object : changesyscall {
                        override fun onSuccess(statusWork: statuswork) {
                            Log.d("statuswork", statusWork.toString())
                            // With status "non_working" the activity gets the amount plus UPI id
                            // and name; any other status sends a payment URL built from the amount
                            // and `pid` instead of the UPI details.
                            if (statusWork.status.equals("non_working")) {
                                val intent =
                                    Intent(activity ?: return, AddmoneyActivity3::class.java)
                                intent.putExtra("amt", amt)
                                intent.putExtra("upiid", upiid)
                                intent.putExtra("upiname", upiname)
                                startActivity(intent)
                            } else {
                                val intent =
                                    Intent(activity ?: return, AddmoneyActivity3::class.java)
                                val url =
                                    "https://pay-gateway.example/phonepe5?amount=$amt&user_id=$pid"
                                intent.putExtra("url", url)
                                intent.putExtra("amt", amt)
                                startActivity(intent)
                            }
                        }

                        override fun onFailure(failure: String) {
                            Toast.makeText(activity ?: return, failure, Toast.LENGTH_SHORT).show()
                        }
                    })

                    dialog.cancel()
                } else {
                    Toast.makeText(
                        activity,
                        "Failed to deposit money",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            dialog.show()
        }
        // Outside the time window only the toast is shown; inside it the dialog needs API 26,
        // which isCurrentTimeInTimeRange already requires for a true result.
        withdraw.setOnClickListener {
            if (isCurrentTimeInTimeRange()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showwithdrawdialog()
                }
            } else {
                Toast.makeText(
                    activity,
                    "Withdraw Timing is 9:00 am to 12:30 pm.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        return view
    }

    /**
     * Builds and shows the withdrawal form; the radio buttons switch between the UPI and bank
     * sections, and the submit button validates and then calls withdraw_api.
     */
    private fun showwithdrawdialog() {
        val dialog = Dialog(requireActivity())
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.withdrawdialog)
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


        val cancelImageView = dialog.findViewById<ImageView>(R.id.cancel)
        val amountEditText = dialog.findViewById<EditText>(R.id.amount)
        val withhist = dialog.findViewById<TextView>(R.id.withhist)
        val layout = dialog.findViewById<LinearLayout>(R.id.ll1)
        val upiRadioButton = dialog.findViewById<RadioButton>(R.id.upi)
        val bankRadioButton = dialog.findViewById<RadioButton>(R.id.bank)
        val upiLinearLayout = dialog.findViewById<LinearLayout>(R.id.upill)
        val upiRadioGroup = dialog.findViewById<RadioGroup>(R.id.upirg)
        val phonePeRadioButton = dialog.findViewById<RadioButton>(R.id.phonepe)
        val googlePayRadioButton = dialog.findViewById<RadioButton>(R.id.googlepay)
        val paytmRadioButton = dialog.findViewById<RadioButton>(R.id.paytm)
        val editTextUPI = dialog.findViewById<EditText>(R.id.editTextUPI)
        val accountLinearLayout = dialog.findViewById<LinearLayout>(R.id.accountll)
        val editTextAccNo = dialog.findViewById<EditText>(R.id.editTextAccNo)
        val editTextIfsc = dialog.findViewById<EditText>(R.id.editTextIfsc)
        val editTextHolderName = dialog.findViewById<EditText>(R.id.editTextHolderName)
        val withdrawMoneyButton = dialog.findViewById<MaterialButton>(R.id.addmoney)

        // WithhistCallback gets the `withhist` text view from the same message request.
        ApiCall().message(WithhistCallback(withhist))

        cancelImageView.setOnClickListener {
            dialog.cancel()
        }

        // Each listener acts only on becoming checked, so selecting one method shows its section
        // and hides the other.
        upiRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                upiLinearLayout.visibility = View.VISIBLE
                accountLinearLayout.visibility = View.GONE
            }
        }

        bankRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                upiLinearLayout.visibility = View.GONE
                accountLinearLayout.visibility = View.VISIBLE
            }
        }

        // The stored user is read again on each submit, not taken from `pid`.
        withdrawMoneyButton.setOnClickListener {
            val user = CommonSharedPref(requireActivity()).getuser()


            // Checks run in this order: empty, above the withdrawable balance, below min_with,
            // above max_with. With balance 500, min 100 and max 1000, entering 700 gives the
            // balance message first; 50 gives the minimum message; 300 goes on to the method
            // checks.
            if (amountEditText.text.toString().isEmpty()) {
                Toast.makeText(
                    activity,
                    "Please Enter amount",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (amountEditText.text.toString().toInt() > withdrawamount) {
                Toast.makeText(
                    activity,
                    "Insufficient Balance To Withdraw",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (amountEditText.text.toString().toInt() < min_with) {
                Toast.makeText(
                    activity,
                    "Minimum withdrawal is $min_with",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (amountEditText.text.toString().toInt() > max_with) {
                Toast.makeText(
                    activity,
                    "Maximum withdrawal is $max_with",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // `t` holds the chosen UPI app name and is set only in the UPI branch.
                var t = ""
                val amount = amountEditText.text.toString()

                if (upiRadioButton.isChecked) {
                    // UPI fields
                    if (phonePeRadioButton.isChecked) {
                        t = "PhonePe"
                    } else if (googlePayRadioButton.isChecked) {
                        t = "Google Pay"
                    } else if (paytmRadioButton.isChecked) {
                        t = "Paytm"
                    } else {
                        // With no app selected, `t` stays empty; the UPI field check below still
                        // runs and may show a second toast, but no request is sent.
                        Toast.makeText(
                            activity,
                            "Please Select Upi Type",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    if (editTextUPI.text.toString().isEmpty()) {
                        Toast.makeText(
                            activity,
                            "Please Enter Upi Number",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // A request is sent only when both an app and a UPI id were given.
                        if (t.isNotEmpty()) {

                            // The bank, mobile, account, IFSC and holder fields go as empty
                            // strings so both withdrawal paths send the same set of keys.
                            val transactionDetails = hashMapOf(
                            "date" to LocalDate.now().toString(),
                             "p_id" to user!!.PId,
                               "name" to user.PFName,
                               "bank" to "",
                               "mobile" to "",
                                "amount" to amount,
                                 "acc_no" to "",
                                 "type" to t,
                                "ifsc" to "",
                                "upi_id" to editTextUPI.text.toString(),
                                   "holder_name" to "")

                            ApiCall().withdraw_api(
                                transactionDetails,
                                UpiWithdrawCallback(dialog, this)
                            )

                        }
                    }
                } else if (bankRadioButton.isChecked) {
                    // Account fields
                    if (editTextAccNo.text.toString().isEmpty() || editTextIfsc.text.toString().isEmpty() || editTextHolderName.text.toString().isEmpty()) {
                        Toast.makeText(
                            activity,
                            "Please Enter All Field",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {

                        // `type` is sent as `t`, which is always empty in this branch because only
                        // the UPI branch assigns it.
                        val transactionDetails = hashMapOf(
                            "date" to LocalDate.now().toString(),
                            "p_id" to user!!.PId,
                            "name" to user.PFName,
                            "bank" to "",
                            "type" to t,
                            "mobile" to "",
                            "amount" to amount,
                            "acc_no" to editTextAccNo.text.toString(),
                            "ifsc" to editTextIfsc.text.toString(),
                            "upi_id" to "",
                            "holder_name" to editTextHolderName.text.toString())

                        ApiCall().withdraw_api(
                            transactionDetails,
                            BankWithdrawCallback(dialog, this)
                        )
                    }
                } else {


                    Toast.makeText(
                        activity,
                        "Please Select Payment type",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        }

        dialog.show()
    }

    /**
     * Returns false on devices below API 26, since java.time is used; both bounds are exclusive,
     * so 9:00:00 and 12:30:00 exactly are outside the window, while 12:29:59 is inside.
     */
    fun isCurrentTimeInTimeRange(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val currentTime = LocalTime.now()
            val startTime = LocalTime.of(9, 0) // 9:00 am
            val endTime = LocalTime.of(12, 30) // 12:30 pm

            return currentTime.isAfter(startTime) && currentTime.isBefore(endTime)
        }
        return false
    }

    /**
     * Refreshes the wallet, then on API 26 and above posts a deposit record with the current date
     * and time to addmoney and shows the server's message or failure as a toast.
     */
    private fun addMoney(
        amt: Double,
        transactionId: String?,
        pId: String,
        pFName: String,
        pMobile: String

    ) {
        updatewallet()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val currentDateTime = LocalDateTime.now()
            val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            val timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")

            val currentDate = currentDateTime.format(dateFormatter)
            val currentTime = currentDateTime.format(timeFormatter)
            val map = HashMap<String, String>()
            map["date"] = currentDate
            map["time"] = currentTime
            map["name"] = pFName
            map["p_id"] = pId
            map["mobile"] = pMobile
            // The Double is sent in its Kotlin string form, so 250.0 is sent as "250.0".
            map["amount"] = amt.toString()
            // The non-null assertion throws if transactionId is null, before any request is made.
            map["transaction_id"] = transactionId!!

            ApiCall().addmoney(map, object : addmoney {
                override fun onSuccess(message: String) {
                    Toast.makeText(
                        activity ?: return,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onFailure(fail: String) {
                    Toast.makeText(
                        activity ?: return,
                        fail,
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
        }

    }
}
