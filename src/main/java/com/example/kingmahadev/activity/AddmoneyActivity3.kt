package com.example.kingmahadev.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.kingmahadev.Api.ApiCall
import com.example.kingmahadev.Api.addmoney
import com.example.kingmahadev.misc.CommonSharedPref

/** Pays "amt": on the gateway's page ("url"), or through a UPI app ("upiid", "upiname"). */
class AddmoneyActivity3 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        if (url != null) {
            setContentView(WebView(this).apply {
                settings.javaScriptEnabled = true
                loadUrl(url)
            })
        } else if (savedInstanceState == null) {
            // pa and pn carry the payee id and name, am the whole-number amount and cu the
            // currency. A missing amt extra is sent as 0.
            val upi = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", intent.getStringExtra("upiid"))
                .appendQueryParameter("pn", intent.getStringExtra("upiname"))
                .appendQueryParameter("am", intent.getIntExtra("amt", 0).toString())
                .appendQueryParameter("cu", "INR").build()
            startActivityForResult(Intent(Intent.ACTION_VIEW, upi), UPI_PAY)
        }
    }

    /** A UPI app answers with "response": "txnId=..&responseCode=..&Status=SUCCESS|FAILURE&...". */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Keys are lowercased, so "txnId=T1&Status=SUCCESS" gives {txnid=T1, status=SUCCESS}. A
        // missing response yields a single empty key, so txnId is null.
        val answer = data?.getStringExtra("response").orEmpty().split("&")
            .associate { it.substringBefore("=").lowercase() to it.substringAfter("=", "") }
        val txnId = answer["txnid"]
        val user = CommonSharedPref(this).getuser()
        // Status is compared ignoring case. A cancelled payment, a missing transaction id or no
        // stored user all end in "Payment failed".
        if (answer["status"].equals("success", true) && !txnId.isNullOrEmpty() && user != null) {
            // The amount credited comes from the intent's amt extra, not from the UPI app's
            // answer.
            ApiCall().addmoney(ApiCall.addmoneymap(intent.getIntExtra("amt", 0).toDouble(), txnId, user), object : addmoney {
                override fun onSuccess(message: String) = done(message)
                override fun onFailure(fail: String) = done(fail)
            })
        } else {
            done("Payment failed")
        }
    }

    private fun done(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        // The activity finishes after success and failure alike.
        finish()
    }

    companion object {
        private const val UPI_PAY = 1
    }
}
