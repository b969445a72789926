/*
 * Wraps one private SharedPreferences file named card_maker with typed get and set helpers for
 * booleans, integers and strings. Setters write through apply, so a value is in memory at once and
 * reaches disk later in the background. In each getter the value argument is the default returned
 * when the key is missing.
 */
package business.visiting.card.maker.common

import android.content.Context
import android.content.SharedPreferences

object LocalDB {
    @Synchronized
    private fun getPrefrense(context: Context): SharedPreferences {
        val sharedPreferences: SharedPreferences
        synchronized(LocalDB::class.java) {
            sharedPreferences = context.getSharedPreferences("card_maker", Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }

    fun clearAllData(context: Context) {
        // After the clear, FIRST_TIME_OPEN is written back as true, so a reset app still reads it
        // as opened before.
        val prefs: SharedPreferences = context.getSharedPreferences("card_maker", Context.MODE_PRIVATE)
        prefs.edit().clear().apply()
        setBoolean(context, true, "FIRST_TIME_OPEN")
    }

    fun setBoolean(context: Context, value: Boolean, key: String) {
        getPrefrense(context).edit().putBoolean(key, value).apply()
    }

    fun getBoolean(context: Context, value: Boolean, key: String): Boolean {
        return getPrefrense(context).getBoolean(key, value)
    }

    fun setInteger(context: Context, key: String, value: Int) {
        getPrefrense(context).edit().putInt(key, value).apply()
    }

    fun getInteger(context: Context, key: String, value: Int): Int {
        return getPrefrense(context).getInt(key, value)
    }

    fun setString(context: Context, key: String, value: String) {
        getPrefrense(context).edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String, value: String): String {
        return getPrefrense(context).getString(key, value)!!
    }
}
