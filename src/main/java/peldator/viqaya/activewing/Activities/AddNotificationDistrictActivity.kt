/*
 * Collects a title, description and expiry date for a notification, checks that none is empty, and
 * posts them with the stored auth and token values to the send-notifications endpoint. Tapping the
 * date field opens a picker that fills both the visible date and the expiry_date property, and
 * that property is what the request carries. The request runs asynchronously. Its callbacks switch
 * to the UI thread to dismiss the progress dialog and show the server's message in an alert, and
 * they clear the inputs on success.
 */
package peldator.viqaya.activewing.Activities

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_notification_district.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class AddNotificationDistrictActivity : AppCompatActivity() {
    /**
     * Server-format date from the last picker selection. It stays empty until a date is picked,
     * but the send check looks at the visible field, which the picker fills in the same step.
     */
    var expiry_date = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_notification_district)
        initonClick()
    }

    fun initonClick() {
        txt_headername.text = "Add Notification"
        img_back.setOnClickListener { onBackPressed() }
        edt_not_date.setOnClickListener { showCalender() }
        // Checks run in order and stop at the first empty field, so only one alert shows per tap.
        btn_sendnoti.setOnClickListener {
            if (edt_not_title.text.toString().isEmpty()) {
                showAlert("SORRY", "Enter Title")
            } else if (edt_not_description.text.toString().isEmpty()) {
                showAlert("SORRY", "Enter Description")
            } else if (edt_not_date.text.toString().isEmpty()) {
                showAlert("SORRY", "Enter Date")
            } else {
                sendNoification(edt_not_title.text.toString(), edt_not_description.text.toString(), expiry_date)
            }
        }
    }

    fun showCalender() {
        val cal = Calendar.getInstance()
        // The field shows the first pattern, the server receives the second
        val datepattern = "dd-MM-yyyy"
        val serverdatepattern = "yyyy-MM-dd"

        // monthOfYear is zero-based, matching Calendar.MONTH. For example, picking day 7, month
        // index 0 of year Y shows 07-01-Y and stores Y-01-07.
        val date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            val simpleDateFormat = SimpleDateFormat(datepattern, Locale.US)
            val serverformat = SimpleDateFormat(serverdatepattern, Locale.US)
            edt_not_date.setText(simpleDateFormat.format(cal.time))
            expiry_date = serverformat.format(cal.time)
        }
        // The picker opens on the current date, since cal is still unchanged from getInstance when
        // the dialog is built.
        val datePickerDialog =
            DatePickerDialog(this, date, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))

        datePickerDialog.show()
    }

    fun sendNoification(title: String, description: String, date: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        val client = OkHttpClient()
        // Both stored values are force-unwrapped, so a missing auth or token throws here, before
        // the request is built.
        val formBody =
            FormBody.Builder().add("auth", SharedPrefrenceApp(this).auth!!).add("token", SharedPrefrenceApp(this).token!!)
                .add("title", title)
                .add("desc", description)
                .add("expiry", date)
                .build()
        val request = Request.Builder()
            .url(Urls.SEND_NOTIFICATIONS)
            .post(formBody)
            .build()
        // enqueue returns at once. The callbacks run on an OkHttp worker thread, so every view
        // change is posted through runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(btn_sendnoti, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The body is read here, off the main thread, because string() reads from the
                // network. It can be read only once.
                val newresponse = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("add_notification_resp", newresponse)
                    try {
                        val json_resp = JSONObject(newresponse)
                        // A resp value of "1" means success. In both branches the message text
                        // comes from the error key.
                        if (json_resp.getString("resp") == "1") {
                            showAlert("SUCCESS", json_resp.getString("error"))
                            edt_not_title.text.clear()
                            // Clearing edt_not_date leaves expiry_date as it was, but the next
                            // send still needs a new pick because the empty-field check fails
                            // first.
                            edt_not_date.text.clear()
                            edt_not_description.text.clear()
                        } else {
                            showAlert("SORRY", json_resp.getString("error"))
                        }
                    } catch (e: Exception) {
                        // Reached when the body is not JSON or lacks the resp or error key.
                        showAlert("SORRY", "Internal Error")
                    }

                }

            }
        })
    }
    /**
     * Shared by the input checks and the response handler. OK only closes the dialog.
     */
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
