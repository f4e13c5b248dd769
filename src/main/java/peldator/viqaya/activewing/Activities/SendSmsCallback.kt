/*
 * Handles the reply to an SMS send request started by SendsmsActivity. Both outcomes switch to the
 * activity's UI thread and close the progress dialog. A network failure becomes a Snackbar on the
 * send button. A reply becomes an alert whose title depends on resp and whose text is the server's
 * "error" field.
 */
package peldator.viqaya.activewing.Activities

import android.app.ProgressDialog
import android.util.Log
import android.widget.Button

import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.R

/**
 * Closes the dialog and shows the server's message for the sent SMS.
 */
internal class SendSmsCallback(val activity: SendsmsActivity, val dialog: ProgressDialog) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            dialog.dismiss()
            Snackbar.make(activity.findViewById<Button>(R.id.btn_sendsms), "Try Again", Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Read on the worker thread before the switch, so the UI thread only parses text.
        val resp = response.body!!.string()
        activity.runOnUiThread {
            dialog.dismiss()
            Log.e("send_sms_resp", resp)
            try {
                val jsonObject = JSONObject(resp)
                if (jsonObject.getString("resp") == "1") {
                    activity.showAlert("SUCCESS", jsonObject.getString("error"))
                } else {
                    activity.showAlert("SORRY", jsonObject.getString("error"))
                }
            } catch (e: Exception) {
                activity.showAlert("SORRY", "Internal Error")
            }
        }
    }
}
