/*
 * Handles an incoming link by reading its amt and order_id query parameters. When both are
 * non-empty, it queues a one-time background job that receives them under the keys AMT and
 * ORDER_ID. It then closes at once without showing any screen.
 */
package com.example.kingmahadev.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.example.kingmahadev.misc.OrderStatusWorker

class DeepLinkHandlerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("DeepLinkHandler", "onCreate called")
        // Get the data from the intent that launched this activity
        val data = intent?.data
        // Extract the parameters from the query string
        if (data != null) {
            val amt = data.getQueryParameter("amt")
            val orderId = data.getQueryParameter("order_id")
            Log.d("DeepLinkHandler", "AMT:$amt ORDER_ID:$orderId")
            // Both checks reject null and empty values, and a failure only logs; for example,
            // "?amt=100" with no order_id queues nothing.
            if (!amt.isNullOrEmpty()) {
                if (!orderId.isNullOrEmpty()) {
                    startWorker(amt, orderId)

                } else {
                    Log.e("DeepLinkHandler", "Missing required parameters in deep link")
                }
            } else {
                Log.e("DeepLinkHandler", "Missing required parameters in deep link")
            }
        }

        // finish runs on every path, including when the intent carries no URI.
        finish()
    }



    /**
     * Enqueue returns without waiting and the outcome isn't observed here; each call queues a new
     * request, so opening the same link twice runs the worker twice.
     */
    private fun startWorker(amt: String, orderId: String) {


        // Create the input data for the worker
        val input = workDataOf("AMT" to amt, "ORDER_ID" to orderId)
        // Create the worker request
        val request = OneTimeWorkRequestBuilder<OrderStatusWorker>()
            .setInputData(input)
            .build()

        // Start the worker
        WorkManager.getInstance(this).enqueue(request)
    }

}
