// The host's part for trying the app (not part of the app), under Robolectric: starts the game
// server stand-in, stores a signed-in player as the login would, opens the wallet screen and the
// game screen (as the game list would, with an "id"), and prints what each shows.
// Run: mvn -q test -Dtest=Start
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.kingmahadev.activity.GameActivity
import com.example.kingmahadev.activity.MainActivity
import com.example.kingmahadev.misc.CommonSharedPref
import com.example.kingmahadev.model.usermodel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        GameServer.start()
        GameServer.balance["P1"] = 1000
        val app = RuntimeEnvironment.getApplication()
        CommonSharedPref(app).setuser(usermodel("P1", "Asha", "9000000001"))
        show("Wallet", Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val game = Intent(app, GameActivity::class.java).putExtra("id", "1")
        show("Game 1", Robolectric.buildActivity(GameActivity::class.java, game).setup().get())
    }

    private fun show(screen: String, activity: Activity) {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("== $screen ==")
        println(texts(activity.window.decorView).joinToString(" | "))
    }

    private fun texts(view: View): List<String> = when {
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
