/*
 * Wraps the game server's JSON-over-POST calls behind small callback interfaces. Every public
 * method gives post a call name and a body. post sends them through Retrofit and parses a
 * successful body with Gson into the requested type for ok. Otherwise it hands fail the error
 * body's "message", the HTTP reason, or the exception text. The helpers answer and wallet narrow a
 * JSON object to the single string field that the addmoney and walletamt callbacks take.
 */
package com.example.kingmahadev.Api

import android.os.Handler
import android.os.Looper
import com.example.kingmahadev.model.messagemodel
import com.example.kingmahadev.model.statuswork
import com.example.kingmahadev.model.usermodel
import com.example.kingmahadev.model.walletHistory
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

interface walletamt {
    fun onSuccess(amt: String)
    fun onFailure(fail: String)
}

interface addmoney {
    fun onSuccess(message: String)
    fun onFailure(fail: String)
}

/**
 * Has the same two methods as addmoney. gameplay and withdraw_api take this abstract type, so
 * callers subclass it with object : gamemessage_callback().
 */
abstract class gamemessage_callback : addmoney

interface wallet_History_callback {
    fun onSuccess(walletHistory: walletHistory)
    fun onFailure(fail: String)
}

interface messagemodelcall {
    fun onSuccess(messagemodel: messagemodel)
    fun onFailure(failure: String)
}

interface upipay {
    fun onSuccess(upiid: String, upiname: String)
    fun onFailure(fail: String)
}

interface changesyscall {
    fun onSuccess(statusWork: statuswork)
    fun onFailure(failure: String)
}

/** The game's server: every call posts JSON to BASE_URL + its name; a refusal is a non-2xx answer with a "message". */
class ApiCall {
    interface Server {
        /**
         * The call name fills the relative path, so each request goes to BASE_URL followed by that
         * name.
         */
        @POST("{call}")
        fun post(@Path("call") call: String, @Body body: Any): Call<JsonElement>
    }

    /**
     * BASE_URL is read here when an ApiCall is constructed, so a later change affects only
     * instances created afterwards.
     */
    private val server = Retrofit.Builder().baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build().create(Server::class.java)

    private fun <T> post(call: String, body: Any, type: Class<T>, ok: (T) -> Unit, fail: (String) -> Unit) {
        server.post(call, body).enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                val answer = response.body()
                // A 2xx answer with an empty body is treated as a failure. A refusal's text comes
                // from the error body's "message" field, or the HTTP reason phrase when that field
                // is absent.
                if (response.isSuccessful && answer != null) ok(gson.fromJson(answer, type))
                else fail(gson.fromJson(response.errorBody()?.string(), JsonObject::class.java)?.get("message")?.asString ?: response.message())
            }

            // Transport errors, such as no connection, arrive here with the exception's message,
            // or "Network error" when it has none.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) = fail(t.message ?: "Network error")
        })
    }

    /**
     * The success body is expected to be a JSON object carrying a "message" string.
     */
    private fun answer(call: String, body: Any, callback: addmoney) =
        post(call, body, JsonObject::class.java, { callback.onSuccess(it["message"].asString) }, callback::onFailure)

    /**
     * Sends the player id as p_id and passes the "wallet" field on as a string. Callers parse it
     * themselves.
     */
    private fun wallet(call: String, pid: String, callback: walletamt) =
        post(call, mapOf("p_id" to pid), JsonObject::class.java, { callback.onSuccess(it["wallet"].asString) }, callback::onFailure)

    fun walletcheck(pid: String, callback: walletamt) = wallet("walletcheck", pid, callback)

    fun walletcheck_withdrawal(pid: String, callback: walletamt) = wallet("walletcheck_withdrawal", pid, callback)

    /**
     * The whole body is mapped onto walletHistory, so the rows must sit under the "data" key.
     */
    fun wallet_history_api(pid: String, callback: wallet_History_callback) =
        post("wallet_history", mapOf("p_id" to pid), walletHistory::class.java, callback::onSuccess, callback::onFailure)

    /**
     * Calls without parameters send an empty JSON object as the body.
     */
    fun message(callback: messagemodelcall) =
        post("message", emptyMap<String, String>(), messagemodel::class.java, callback::onSuccess, callback::onFailure)

    fun getupi(callback: upipay) = post("getupi", emptyMap<String, String>(), JsonObject::class.java,
        { callback.onSuccess(it["upiid"].asString, it["upiname"].asString) }, callback::onFailure)

    fun changesys(callback: changesyscall) =
        post("changesys", emptyMap<String, String>(), statuswork::class.java, callback::onSuccess, callback::onFailure)

    fun withdraw_api(map: HashMap<String, String>, callback: gamemessage_callback) = answer("withdraw", map, callback)

    fun addmoney(map: HashMap<String, String>, callback: addmoney) = answer("addmoney", map, callback)

    fun gameplay(map: HashMap<String, Any>, callback: gamemessage_callback) = answer("gameplay", map, callback)

    companion object {
        /** The one server address; loopback, where the stand-in in stubs/ listens. */
        var BASE_URL = "http://127.0.0.1:18080/"
        // One Gson instance is shared by every ApiCall to parse answers.
        private val gson = Gson()

        /** The credit request that WalletFragment.addMoney builds, for a paid order or UPI transaction. */
        fun addmoneymap(amt: Double, transactionId: String, user: usermodel): HashMap<String, String> {
            // Date and time come from the device clock in local time at the moment of the call.
            // amount is the Double's toString, so 100 is sent as "100.0".
            val now = LocalDateTime.now()
            return hashMapOf(
                "date" to now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                "time" to now.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                "name" to user.PFName,
                "p_id" to user.PId,
                "mobile" to user.PMobile,
                "amount" to amt.toString(),
                "transaction_id" to transactionId
            )
        }
    }
}
