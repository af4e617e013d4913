// Stand-in for the game's server (not part of the app): an in-process HTTP server on the loopback
// address that ApiCall.BASE_URL names. It keeps a balance and history per player and computes every
// answer from its input; a refusal is a 400 answer with a "message".
package stubs

import com.example.kingmahadev.Api.ApiCall
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.time.LocalDate

object GameServer {
    val balance = HashMap<String, Int>()
    val plays = ArrayList<JsonObject>()
    private val history = HashMap<String, MutableList<Map<String, String>>>()
    private val credited = HashSet<String>()
    val settings = hashMapOf(
        "add_money" to "50", "with_money" to "100", "max_with" to "5000",
        "add_notice" to "Minimum deposit is Rs 50", "with_notice" to "Withdrawals reach you within a day",
        "upiid" to "wallet@upi", "upiname" to "Wallet", "status" to "working"
    )
    private var server: HttpServer? = null

    fun start() {
        if (server != null) return
        val url = URI(ApiCall.BASE_URL)
        server = HttpServer.create(InetSocketAddress(url.host, url.port), 0).apply {
            createContext("/") { exchange ->
                val request = Gson().fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
                val (code, answer) = try {
                    200 to answer(exchange.requestURI.path.substringAfterLast('/'), request)
                } catch (refused: IllegalStateException) {
                    400 to mapOf("message" to refused.message)
                }
                val body = Gson().toJson(answer).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(code, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    @Synchronized
    private fun answer(call: String, request: JsonObject): Any {
        fun field(name: String) = request[name].asString
        return when (call) {
            "walletcheck", "walletcheck_withdrawal" -> mapOf("wallet" to "${balance[field("p_id")] ?: 0}")
            "wallet_history" -> mapOf("data" to history[field("p_id")].orEmpty())
            "message" -> mapOf("message" to listOf(settings))
            "getupi", "changesys" -> settings
            "gameplay" -> {
                val rows = request["data"].asJsonArray.map { it.asJsonObject }
                check(rows.isNotEmpty()) { "No number played" }
                book(rows[0]["p_id"].asString, -rows.sumOf { it["augquanti"].asString.toInt() }, "Game play")
                plays.addAll(rows)
                mapOf("message" to "Game played: ${rows.size} numbers")
            }
            "withdraw" -> {
                book(field("p_id"), -field("amount").toInt(), "Withdraw")
                mapOf("message" to "Withdraw request sent")
            }
            "addmoney" -> {
                val order = field("transaction_id")
                check(PaymentGateway.isPaid(order)) { "Payment not received" }
                check(order !in credited) { "Order already credited" }
                book(field("p_id"), field("amount").toDouble().toInt(), "Add money")
                credited.add(order)
                mapOf("message" to "Money added")
            }
            else -> error("Unknown call $call")
        }
    }

    @Synchronized
    fun book(player: String, amount: Int, remark: String) {
        val now = balance[player] ?: 0
        check(now + amount >= 0) { "Insufficient balance" }
        balance[player] = now + amount
        history.getOrPut(player) { mutableListOf() }
            .add(mapOf("date" to LocalDate.now().toString(), "remark" to remark, "amount" to "$amount"))
    }
}
