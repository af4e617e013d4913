// Stand-in for the payment gateway and the UPI apps (not part of the app): every order and UPI
// transaction is unpaid until a test's own call marks it paid.
package stubs

import android.content.Intent

object PaymentGateway {
    private val paid = HashSet<String>()

    @Synchronized
    fun markPaid(order: String) {
        paid.add(order)
    }

    @Synchronized
    fun isPaid(order: String) = order in paid

    /** What a UPI app hands back to the app that asked it to pay. */
    fun upiAnswer(txnId: String, status: String) =
        Intent().putExtra("response", "txnId=$txnId&responseCode=00&Status=$status")
}
