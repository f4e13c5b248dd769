/*
 * Runs sign-in in two steps on one screen. A stored signed-in flag skips the layout and forwards
 * at once to a home screen chosen by the stored user type. Otherwise the submit button first posts
 * the mobile number. Once the server accepts it, the OTP row is shown and the number is locked,
 * and the same button then posts the number and the OTP. A successful check stores auth, token,
 * type and district, sets the signed-in flag and opens home. post handles both requests and tells
 * them apart by comparing the URL it was given.
 */
package peldator.viqaya.activewing.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import kotlinx.android.synthetic.main.activity_register.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.CustomDialogs
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

/**
 * The launcher. A signed-in user goes straight to the home of his type; anyone else signs in with
 * his mobile number and the OTP that the server sends to it.
 */
class RegisterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The return is needed because setContentView never runs on this path, so the synthetic
        // view lookups below would find no views.
        if (SharedPrefrenceApp(this).loggedIn) {
            openHome()
            return
        }
        setContentView(R.layout.activity_register)
        btn_submit.setOnClickListener {
            if (edt_mobile.text.toString().isEmpty()) {
                showAlert("SORRY", "Enter Mobile Number")
            } else if (ln_otp.visibility != View.VISIBLE) {
                post(Urls.REGISTER, FormBody.Builder().add("mobile", edt_mobile.text.toString()).build())
            } else if (edt_otp.text.toString().isEmpty()) {
                showAlert("SORRY", "Enter OTP")
            } else {
                post(Urls.VERIFY_OTP, FormBody.Builder().add("mobile", edt_mobile.text.toString())
                    .add("otp", edt_otp.text.toString()).build())
            }
        }
    }

    fun openHome() {
        val userType = SharedPrefrenceApp(this).userType
        // Example: type "district" or "state" opens DistrictMainActivity; any other value,
        // including null, opens MainActivity.
        val home = if (userType == "district" || userType == "state") DistrictMainActivity::class.java else MainActivity::class.java
        startActivity(Intent(this, home))
        // finish removes this screen from the back stack, so Back from home does not return to
        // sign-in.
        finish()
    }

    fun post(url: String, formBody: FormBody) {
        val dialog = Dialog(this)
        CustomDialogs(this, dialog).LoadingProgressDialog("Please Wait...")
        val request = Request.Builder().url(url).post(formBody).build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    dialog.dismiss()
                    Snackbar.make(btn_submit, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.body!!.string()
                runOnUiThread {
                    dialog.dismiss()
                    Log.e("register_resp", resp)
                    try {
                        val jsonObject = JSONObject(resp)
                        // Any resp other than "1" stops here with the server's message, whichever
                        // of the two steps was posted.
                        if (jsonObject.getString("resp") != "1") {
                            showAlert("SORRY", jsonObject.getString("error"))
                        } else if (url == Urls.REGISTER) {
                            // The OTP has been sent to the number: ask for it.
                            ln_otp.visibility = View.VISIBLE
                            // Locking the number makes the verify request carry the same number
                            // the OTP was sent to.
                            edt_mobile.isEnabled = false
                        } else {
                            val sharedPrefrenceApp = SharedPrefrenceApp(this@RegisterActivity)
                            sharedPrefrenceApp.auth = jsonObject.getString("auth")
                            sharedPrefrenceApp.token = jsonObject.getString("token")
                            sharedPrefrenceApp.userType = jsonObject.getString("type")
                            sharedPrefrenceApp.setUserdistrict(jsonObject.getString("district"))
                            // The flag is set last, after every getString has succeeded. A missing
                            // field throws into the catch before the user is marked as signed in,
                            // but fields stored before it stay written.
                            sharedPrefrenceApp.loggedIn = true
                            openHome()
                        }
                    } catch (e: Exception) {
                        showAlert("SORRY", "Internal Error")
                    }
                }
            }
        })
    }

    fun showAlert(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        builder.show()
    }
}
