/*
 * Wraps one private SharedPreferences file that keeps the login flag, token, user type, auth value
 * and district across app runs. Each property reads straight from the file on access and writes
 * with apply(). Writes are therefore saved asynchronously, and a fresh instance sees the same
 * values.
 */
package peldator.viqaya.activewing.Utils

import android.content.Context
import android.content.SharedPreferences

class SharedPrefrenceApp(
    var ctx : Context
) {
    val sharedPreferences: SharedPreferences = ctx.getSharedPreferences("Viqaya", Context.MODE_PRIVATE)
    var loggedIn : Boolean
        get() = sharedPreferences.getBoolean("Islogged",false)
        set(status) = sharedPreferences.edit().putBoolean("Islogged",status).apply()

    /**
     * The string getters return an empty string, not null, when a key was never written.
     */
    var token : String?
        get() = sharedPreferences.getString("Token","")
        set(token) = sharedPreferences.edit().putString("Token",token).apply()

    var userType : String?
        get() = sharedPreferences.getString("UserType","")
        set(userType) = sharedPreferences.edit().putString("UserType",userType).apply()

    var auth : String?
        get() = sharedPreferences.getString("Auth","")
        set(auth) = sharedPreferences.edit().putString("Auth",auth).apply()

    fun setUserdistrict(distrcit : String) {
        sharedPreferences.edit().putString("district",distrcit).apply()
    }

    fun getuserDistrict() : String? {
        return sharedPreferences.getString("district","")
    }
}
