/*
 * Drives GameActivity's betting screens and checks what reaches GameServer's gameplay call. open
 * sets the balance, launches the activity with id 7 and optionally clicks a mode button. It then
 * waits until the fragment in framelayout has a view and its private wallet field holds that
 * balance. Each test fills cells or fields, presses play, and compares the toast, the recorded
 * play rows and the remaining balance.
 */
package com.example.kingmahadev

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.example.kingmahadev.Fragment.JantriFragment
import com.example.kingmahadev.Fragment.PlayFragment
import com.example.kingmahadev.activity.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import stubs.GameServer

class GameTest : AppTest() {
    private lateinit var host: ActivityController<GameActivity>

    private fun open(button: Int?, balance: Int): View {
        GameServer.balance[user.PId] = balance
        host = Robolectric.buildActivity(GameActivity::class.java, Intent(app, GameActivity::class.java).putExtra("id", "7")).setup()
        val game = host.get()
        button?.let { game.findViewById<View>(it).performClick() }
        waitFor { game.supportFragmentManager.findFragmentById(R.id.framelayout)?.view != null }
        val fragment = game.supportFragmentManager.findFragmentById(R.id.framelayout)!!
        // getDeclaredField only finds fields declared on the exact class given, so the owner is
        // picked from the fragment's type.
        val owner = if (fragment is JantriFragment) JantriFragment::class.java else PlayFragment::class.java
        val wallet = owner.getDeclaredField("wallet").apply { isAccessible = true }
        waitFor { wallet.getInt(fragment) == balance }
        return fragment.requireView()
    }

    /**
     * performClick would still run the listener on a hidden button, so visibility is asserted
     * first.
     */
    private fun View.play() = findViewById<View>(R.id.play).let {
        assertTrue("play is hidden", it.isShown)
        it.performClick()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.cell(grid: Int, index: Int) =
        findViewById<RecyclerView>(grid).findViewHolderForAdapterPosition(index)!!.itemView

    /**
     * GameServer.plays keeps rows from every test, so only this user's rows count.
     */
    private fun plays() = GameServer.plays.filter { it["p_id"].asString == user.PId }

    private fun playedNumbers() = plays().map { it["number"].asString }

    @Test
    fun jantriPlaysEveryFilledCellAndCanBeCorrectedAfterARefusal() {
        val screen = open(null, 500)
        screen.cell(R.id.rcv1, 6).type(R.id.amount, "50")
        screen.cell(R.id.rcv2, 2).type(R.id.amount, "20")
        screen.cell(R.id.rcv3, 9).type(R.id.amount, "30")
        // A grid position is the number minus one: position 6 of rcv1 is number 7, and position 7
        // here is number 8, whose 301 brings the total to 50+20+30+301 = 401.
        screen.cell(R.id.rcv1, 7).type(R.id.amount, "301")
        assertEquals("401", screen.findViewById<TextView>(R.id.amt).text.toString())
        screen.play()
        expectToast("Amount on 8 must be between 1 and 300")

        screen.cell(R.id.rcv1, 7).type(R.id.amount, "300")
        screen.cell(R.id.rcv1, 8).type(R.id.amount, "200")
        screen.play()
        // 50+20+30+300+200 = 600 exceeds the 500 balance, so GameServer's book refuses with a 400
        // before any row is added to plays.
        expectToast("Insufficient balance")

        screen.cell(R.id.rcv1, 8).type(R.id.amount, "")
        assertEquals("400", screen.findViewById<TextView>(R.id.amt).text.toString())
        screen.play()
        expectToast("Game played: 4 numbers")
        // 500 minus the 400 played leaves 100.
        assertEquals(100, balance())
        // Keys join number, andarjantari and nocarriedforward: the rcv2 cell comes back with
        // andarjantari Yes and the rcv3 cell with nocarriedforward Yes.
        val rows = plays().associate { it["number"].asString + it["andarjantari"].asString + it["nocarriedforward"].asString to it["augquanti"].asString }
        assertEquals(mapOf("7NoNo" to "50", "8NoNo" to "300", "3YesNo" to "20", "10NoYes" to "30"), rows)

        // With 100 left, this second 400 play is refused, and that answer, arriving after destroy,
        // must still make play visible again.
        screen.play()
        host.pause().stop().destroy()
        assertTrue("the answer after leaving", waitFor { screen.findViewById<View>(R.id.play).visibility == View.VISIBLE })
    }

    @Test
    fun crossingPlaysEveryPairOfTheDigits() {
        val screen = open(R.id.crossing, 100)
        screen.type(R.id.amount, "10")
        screen.play()
        // The digits field is still empty, so the amount alone is rejected.
        expectToast("Please enter valid numbers and amount")

        screen.type(R.id.digits, "10")
        screen.play()
        expectToast("Game played: 4 numbers")
        // Two digits give 2 × 2 = 4 pairs, recorded as 1, 10, 11 and 100, and 4 × 10 comes off the
        // 100 balance.
        assertEquals(setOf("1", "10", "11", "100"), playedNumbers().toSet())
        assertEquals(60, balance())
    }

    @Test
    fun noToNoPlaysTheRangeWithinTheLimits() {
        val screen = open(R.id.notono, 2000)
        screen.type(R.id.from, "8")
        screen.type(R.id.to, "5")
        screen.type(R.id.amount, "20")
        screen.play()
        // A from above to is rejected rather than swapped.
        expectToast("Please enter valid numbers and amount")

        screen.type(R.id.from, "5")
        screen.type(R.id.to, "8")
        screen.type(R.id.amount, "301")
        screen.play()
        // The app makes this check itself, since GameServer's gameplay has no amount limit.
        expectToast("Amount must be between 1 and 300")

        screen.type(R.id.amount, "20")
        screen.play()
        expectToast("Game played: 4 numbers")
        // The range is inclusive and played in ascending order; 4 × 20 = 80 comes off 2000,
        // leaving 1920.
        assertEquals(listOf("5", "6", "7", "8"), playedNumbers())
        assertEquals(1920, balance())
    }
}
