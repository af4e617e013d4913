/*
 * Checks that opening a paid-order link in DeepLinkHandlerActivity enqueues WorkManager work that
 * credits the link's amount through GameServer. A paid order is credited once, a repeated or
 * unpaid order ends as FAILED work with the balance unchanged, and a link without order_id
 * enqueues nothing.
 */
package com.example.kingmahadev

import android.content.Intent
import android.net.Uri
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.example.kingmahadev.activity.DeepLinkHandlerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import stubs.GameServer
import stubs.PaymentGateway

class DeepLinkTest : AppTest() {
    private fun open(query: String) {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://pay-gateway.example/paid?$query"))
        Robolectric.buildActivity(DeepLinkHandlerActivity::class.java, link).setup()
    }

    private fun states(): List<WorkInfo.State> = WorkManager.getInstance(app)
        .getWorkInfos(WorkQuery.Builder.fromStates(WorkInfo.State.values().toList()).build()).get().map { it.state }

    @Test
    fun aPaidOrderIsCreditedOnce() {
        GameServer.book(user.PId, 50, "Add money")
        PaymentGateway.markPaid("O1" + user.PId)
        open("amt=200&order_id=O1${user.PId}")
        waitFor { states() == listOf(WorkInfo.State.SUCCEEDED) }
        // 50 booked at the start plus the link's 200.
        assertEquals(250, balance())

        open("amt=200&order_id=O1${user.PId}")
        open("amt=200&order_id=O2${user.PId}")
        waitFor { states().count { it == WorkInfo.State.FAILED } == 2 }
        // GameServer refuses O1 as already credited, and O2 was never marked paid, so both jobs
        // fail.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED, WorkInfo.State.FAILED), states().sorted())
        assertEquals(250, balance())

        open("amt=200")
        // Checked at once: a link without order_id adds no work, so three entries remain.
        assertEquals(3, states().size)
    }
}
