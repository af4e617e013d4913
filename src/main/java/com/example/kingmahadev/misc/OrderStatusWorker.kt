/*
 * Runs one addmoney call on WorkManager's background thread and turns the answer into the work's
 * result.
 */
package com.example.kingmahadev.misc

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.example.kingmahadev.Api.ApiCall
import com.example.kingmahadev.Api.addmoney
import java.util.concurrent.CountDownLatch

/** Asks the server to credit the stored player with a paid order (AMT, ORDER_ID) from the gateway's deep link. */
class OrderStatusWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val user = CommonSharedPref(applicationContext).getuser() ?: return Result.failure()
        // AMT and ORDER_ID must both be present, or !! throws. AMT must also parse as a Double.
        val map = ApiCall.addmoneymap(inputData.getString("AMT")!!.toDouble(), inputData.getString("ORDER_ID")!!, user)
        // Stays failure unless onSuccess runs. Both callback paths count down exactly once.
        var result = Result.failure()
        val answered = CountDownLatch(1)
        ApiCall().addmoney(map, object : addmoney {
            override fun onSuccess(message: String) {
                result = Result.success()
                answered.countDown()
            }

            override fun onFailure(fail: String) = answered.countDown()
        })
        // Blocks this worker thread until the callback answers. ApiCall delivers callbacks on the
        // main thread, so the wait does not hold them up.
        answered.await()
        return result
    }
}
