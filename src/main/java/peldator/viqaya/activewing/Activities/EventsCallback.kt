package peldator.viqaya.activewing.Activities

import android.app.ProgressDialog
import android.util.Log

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.DataModel.EventModel

/**
 * Fills the activity's event list from list_event_slim, which carries only the id and the name of
 * each event, and closes the dialog. A failed request runs EventsFailureRunnable.
 */
internal class EventsCallback(val activity: SendsmsActivity, val dialog: ProgressDialog) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(EventsFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        val resp = response.body!!.string()
        activity.runOnUiThread {
            dialog.dismiss()
            Log.e("event_list_resp", resp)
            try {
                val jsonObject = JSONObject(resp)
                if (jsonObject.getString("resp") == "1") {
                    val array = jsonObject.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        val json = array.getJSONObject(i)
                        activity.eventlist.add(
                            EventModel(json.getString("event_id"), json.getString("event_name"),
                                "", "", "", "", "", "", "", "")
                        )
                    }
                }
            } catch (e: Exception) {
                activity.showAlert("SORRY", "Internal Error")
            }
        }
    }
}
