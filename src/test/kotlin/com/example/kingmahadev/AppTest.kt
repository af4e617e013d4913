/*
 * Shared base for the app tests: before each test it starts GameServer and signs a fresh user in
 * through CommonSharedPref. Its helpers run the main looper until server answers arrive, read that
 * user's balance from GameServer and check the latest toast.
 */
package com.example.kingmahadev

import android.os.Looper
import com.example.kingmahadev.misc.CommonSharedPref
import com.example.kingmahadev.model.usermodel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.GameServer

/** A new player signed in as a login would, against the game server stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()
    /**
     * The nanoTime suffix gives each test a new PId, so balances, history and order ids that
     * earlier tests left in the shared GameServer object do not match it.
     */
    val user = usermodel("P" + System.nanoTime(), "Asha", "9000000001")

    @Before
    fun signIn() {
        GameServer.start()
        CommonSharedPref(app).setuser(user)
    }

    fun balance() = GameServer.balance[user.PId]

    /** Runs the main looper, where server answers arrive, until [done] or 10 s. */
    fun waitFor(done: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    fun expectToast(text: String) {
        waitFor { toast() == text }
        assertEquals(text, toast())
        ShadowToast.reset()
    }
}
