/*
 * Gson-mapped data shapes for the stored user, the play rows and the server's answers. Property
 * names double as the JSON keys.
 */
package com.example.kingmahadev.model

/** The signed-in player, as the login stores it. */
data class usermodel(val PId: String, val PFName: String, val PMobile: String)

/** One played number; bahar rows carry "Yes" in the third field. */
data class GameData(
    val andarjantari: String,
    val augquanti: String,
    val nocarriedforward: String,
    val date: String,
    val gameid: String,
    val number: String,
    val patti_d: String,
    val p_id: String,
    val pname: String,
    val patti_a: String
)

/**
 * Wraps the rows so the jantri screen can log them as JSON.
 */
data class playgamemodel(val data: List<GameData>)

data class walletHistory(val data: List<Row>) {
    data class Row(val date: String, val remark: String, val amount: String)
}

/**
 * message is null when the answer lacks it. NoticeCallback reads its first entry with !!.
 */
data class messagemodel(val message: List<Message>?) {
    data class Message(
        val add_money: String,
        val with_money: String,
        val max_with: String,
        val add_notice: String,
        val with_notice: String
    )
}

data class statuswork(val status: String)
