/*
 * Takes the sub-event list requested by SendsmsActivity and adds each entry of "data" to the
 * activity's subEventlist as a SubEventModel. Each model holds the sub-event id, the event id and
 * the name, and its remaining five fields are left empty. The work runs on the activity's UI
 * thread, and the progress dialog is closed first, so it goes away even when parsing fails.
 */
package peldator.viqaya.activewing.Activities

import android.app.ProgressDialog
import android.util.Log
import android.widget.LinearLayout

import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.DataModel.SubEventModel
import peldator.viqaya.activewing.R

/**
 * Fills the activity's sub-event list from list_sub_event_slim, whose event_name is the name of the
 * sub-event, and closes the dialog.
 */
internal class SubEventsCallback(val activity: SendsmsActivity, val dialog: ProgressDialog) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            dialog.dismiss()
            Snackbar.make(activity.findViewById<LinearLayout>(R.id.ln_event), "Try Again", Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val resp = response.body!!.string()
        activity.runOnUiThread {
            dialog.dismiss()
            Log.e("resp_subevent_list", resp)
            try {
                val jsonObject = JSONObject(resp)
                // Any resp other than "1" leaves the list as it was and shows nothing; entries are
                // added after any already present and do not replace them.
                if (jsonObject.getString("resp") == "1") {
                    val array = jsonObject.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        val json_se = array.getJSONObject(i)
                        activity.subEventlist.add(
                            SubEventModel(json_se.getString("sub_event_id"), json_se.getString("event_id"),
                                json_se.getString("event_name"), "", "", "", "", "")
                        )
                    }
                }
            } catch (e: Exception) {
                activity.showAlert("SORRY", "Internal Error")
            }
        }
    }
}
