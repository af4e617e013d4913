/*
 * Stores the signed-in player as one Gson string under the key "user", in a private preferences
 * file also named "user".
 */
package com.example.kingmahadev.misc

import android.content.Context
import com.example.kingmahadev.model.usermodel
import com.google.gson.Gson

/** The signed-in player, stored by the login as JSON. */
class CommonSharedPref(context: Context) {
    private val prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    /**
     * Returns null when nothing has been stored yet.
     */
    fun getuser(): usermodel? = prefs.getString("user", null)?.let { Gson().fromJson(it, usermodel::class.java) }

    /**
     * apply updates memory at once and writes to disk in the background.
     */
    fun setuser(user: usermodel) = prefs.edit().putString("user", Gson().toJson(user)).apply()
}
