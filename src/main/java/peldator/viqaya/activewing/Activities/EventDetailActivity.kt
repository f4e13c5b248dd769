package peldator.viqaya.activewing.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import java.io.IOException

import kotlinx.android.synthetic.main.activity_event_detail.*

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
 * Shows one event. With purpose "upcoming" the member can register for it or cancel; with
 * "attend" the button stays hidden.
 */
class EventDetailActivity : AppCompatActivity() {

    var event_id = ""
    var purpose = ""
    /**
     * "1" while the member is registered, as the server last said; it picks the button's action.
     */
    var registered = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_detail)
        event_id = intent.getStringExtra("event_id")!!
        purpose = intent.getStringExtra("purpose")!!
        txt_headername.text = "Event Details"
        img_back.setOnClickListener { onBackPressed() }
        btn_register.setOnClickListener {
            registerCancel(if (registered == "1") "cancel" else "register")
        }
        getEventDetails()
    }

    fun getEventDetails() {
        val progressDialog = Dialog(this)
        CustomDialogs(this, progressDialog).LoadingProgressDialog("Loading...")
        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .add("event_id", event_id)
            .build()
        val request = Request.Builder()
            .url(Urls.EVENT_DETAIL)
            .post(formBody)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(txt_eventname, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("event_detail_resp", resp)
                    try {
                        val json_resp = JSONObject(resp)
                        if (json_resp.getString("resp") == "1") {
                            txt_eventname.text = json_resp.getString("event_name")
                            txt_description.text = json_resp.getString("event_desc")
                            txt_date.text = "Date :" + json_resp.getString("e_date")
                            txt_time.text = "Time :" + json_resp.getString("e_time")
                            txt_score.text = "Score :" + json_resp.getString("score")
                            txt_closedate.text = "Registration Close :" + json_resp.getString("reg_close")
                            Picasso.get().load(json_resp.getString("image"))
                                .placeholder(R.drawable.image_placeholder)
                                .into(img_event)
                            // Only upcoming events can be registered for or cancelled.
                            if (purpose == "upcoming") {
                                registered = json_resp.getString("registered")
                                showButton()
                            }
                        } else {
                            showAlert("SORRY", json_resp.getString("error"))
                        }
                    } catch (e: Exception) {
                        showAlert("SORRY", "Internal Error")
                    }
                }
            }
        })
    }

    fun showButton() {
        btn_register.visibility = View.VISIBLE
        btn_register.text = if (registered == "1") "Cancel" else "Register"
    }

    /**
     * Posts action "register" or "cancel"; on success the button turns to the other one.
     */
    fun registerCancel(action: String) {
        val progressDialog = Dialog(this)
        CustomDialogs(this, progressDialog).LoadingProgressDialog("Loading...")
        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .add("event_id", event_id)
            .add("action", action)
            .build()
        val request = Request.Builder()
            .url(Urls.REGISTER_CANCEL_EVENT)
            .post(formBody)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(btn_register, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("event_handle_resp", resp)
                    try {
                        val json_resp = JSONObject(resp)
                        if (json_resp.getString("resp") == "1") {
                            registered = if (action == "register") "1" else "0"
                            showButton()
                            showAlert("SUCCESS", json_resp.getString("error"))
                        } else {
                            showAlert("SORRY", json_resp.getString("error"))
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
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }
}
