/*
 * Turns the registered-members JSON into MembersModel entries on the activity. A "resp" of "1"
 * appends each object in "data" to activity.list, copies all of them into activity.temp_list and
 * refreshes the RecyclerView. Any other status shows the server's "error" text, and any exception
 * during parsing shows a generic alert instead.
 */
package peldator.viqaya.activewing.Activities

import android.app.ProgressDialog
import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.DataModel.MembersModel
import peldator.viqaya.activewing.R

/**
 * Handles the members response on the UI thread and fills the activity's lists. It is made on
 * OkHttp's thread, where the body is read.
 */
internal class RegisteredMembersResponseRunnable(
    val activity: DistrictEventRegisterdMembersActivity,
    val dialog: ProgressDialog,
    response: Response
) : Runnable {

    /**
     * string() consumes the body; a null body throws here, on the network thread, before run is
     * posted.
     */
    val resp = response.body!!.string()

    override fun run() {
        // Dismissed first, so the dialog closes on every path, including server errors and parse
        // failures.
        dialog.dismiss()
        Log.e("registered_members_resp", resp)

        try {
            val jsonObject = JSONObject(resp)
            val result = jsonObject.getString("resp")
            // The status is compared as a string; a numeric 1 in the JSON still matches, because
            // getString converts numbers to text.
            if (result == "1") {
                val membersArray = jsonObject.getJSONArray("data")
                for (i in 0 until membersArray.length()) {
                    // getString throws on a missing key. If the third object lacks "score", list
                    // keeps the first two members, but temp_list stays empty and the view is not
                    // refreshed, because the copy loop and the refresh come later.
                    val memberObject = membersArray.getJSONObject(i)
                    activity.list.add(
                        MembersModel(
                            memberObject.getString("viq_id"),
                            memberObject.getString("viq"),
                            memberObject.getString("name"),
                            memberObject.getString("dob"),
                            memberObject.getString("adrs"),
                            memberObject.getString("mob"),
                            memberObject.getString("blood"),
                            memberObject.getString("unit_id"),
                            memberObject.getString("unit_reg"),
                            memberObject.getString("unit"),
                            memberObject.getString("cluster"),
                            memberObject.getString("zone"),
                            memberObject.getString("dist"),
                            memberObject.getString("state"),
                            memberObject.getString("score")
                        )
                    )
                }
                // The shown list starts as a full copy, the same result as choosing ALL in the
                // district filter.
                for (i in 0 until activity.list.size) {
                    activity.temp_list.add(
                        MembersModel(
                            activity.list.get(i).viq_id,
                            activity.list.get(i).viq,
                            activity.list.get(i).name,
                            activity.list.get(i).dob,
                            activity.list.get(i).adrs,
                            activity.list.get(i).mob,
                            activity.list.get(i).blood,
                            activity.list.get(i).unit_id,
                            activity.list.get(i).unit_reg,
                            activity.list.get(i).unit,
                            activity.list.get(i).cluster,
                            activity.list.get(i).zone,
                            activity.list.get(i).dist,
                            activity.list.get(i).state,
                            activity.list.get(i).score
                        )
                    )
                }
                activity.findViewById<RecyclerView>(R.id.recycler_registerd_members).adapter!!.notifyDataSetChanged()
            } else {
                // A non-"1" response without an "error" key throws here and ends in the generic
                // alert below.
                val error_msg = jsonObject.getString("error")
                activity.showAlert("OOPS", error_msg)
            }
        } catch (e: Exception) {
            activity.showAlert("SORRY", "Internal Error")
        }
    }
}
