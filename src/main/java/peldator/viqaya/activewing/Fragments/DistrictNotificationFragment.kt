/*
 * Loads the district's notification list from the server and shows it in a RecyclerView, and opens
 * the add-notification screen from the host activity's add button. onCreateView inflates the
 * layout, keeps its root in v and wires the button. Every onResume then calls getNotification,
 * which posts the stored credentials with OkHttp. The callback parses the JSON reply on the UI
 * thread and installs a fresh adapter. Failures appear as a snackbar or an alert dialog.
 */
package peldator.viqaya.activewing.Fragments

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import peldator.viqaya.activewing.Activities.AddNotificationDistrictActivity
import peldator.viqaya.activewing.Activities.DistrictMainActivity
import peldator.viqaya.activewing.Adapters.DistrictNotificationAdapter
import peldator.viqaya.activewing.DataModel.NotificationDistrictModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class DistrictNotificationFragment : Fragment() {
    /**
     * Root of the inflated layout, null until onCreateView runs; onResume passes it to
     * getNotification, which relies on onCreateView having run first.
     */
    var v: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        v = inflater.inflate(R.layout.fragment_district_notification, container, false)
        initViews(v!!)


        return v
    }

    fun initViews(v: View) {


        // The add button belongs to DistrictMainActivity, not to this layout; the !! throws if
        // that activity has not set imageview_add.
        DistrictMainActivity.imageview_add!!.setOnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    AddNotificationDistrictActivity::class.java
                )
            )
        }

    }

    /**
     * Each call builds a new list and client, so a reload replaces the shown items instead of
     * appending to them. The dialog is made non-cancelable, so the screen stays blocked until one
     * of the callbacks dismisses it.
     */
    fun getNotification(v: View) {

        val progressDialog: ProgressDialog = ProgressDialog(activity!!)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        progressDialog.setCancelable(false)

        val notificationList: ArrayList<NotificationDistrictModel> =
            ArrayList<NotificationDistrictModel>()

        val client = OkHttpClient()
        // Both values come from SharedPrefrenceApp; the !! throws before any request is sent if
        // either one is null.
        val requestBody: RequestBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(activity!!).auth!!)
            .add("token", SharedPrefrenceApp(activity!!).token!!)
            .build()
        val request: Request = Request.Builder()
            .url(Urls.LIST_NOTIFICATION)
            .post(requestBody)
            .build()
        // enqueue runs these callbacks on an OkHttp worker thread, so all work on dialogs and
        // views is posted with runOnUiThread. When the fragment has no activity, that block is
        // skipped.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    progressDialog.dismiss()

                    Snackbar.make(
                        v,
                        "Try Again",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here on the worker thread, because string() does blocking I/O
                // that must stay off the UI thread.
                val res = response.body!!.string()
                activity?.runOnUiThread {
                    progressDialog.dismiss()

                    Log.e("notifications_resp", res)


                    try {
                        val jsonObject = JSONObject(res)

                        // "1" means the data array is present and "105" means there is nothing to
                        // show; any other code only dismisses the dialog.
                        if (jsonObject.getString("resp").equals("1")) {
                            val data = jsonObject.getJSONArray("data")
                            // Items keep the server's order; for example, a data array of three
                            // objects becomes three models at positions 0, 1 and 2. If any object
                            // lacks one of the four keys, a JSONException is thrown and the catch
                            // below handles it.
                            for (i in 0 until data.length()) {
                                val notificationObject = data.getJSONObject(i)
                                notificationList.add(
                                    NotificationDistrictModel(
                                        notificationObject.getString("not_id"),
                                        notificationObject.getString("title"),
                                        notificationObject.getString("description"),
                                        notificationObject.getString("expiry")
                                    )
                                )
                            }

                            val linearLayoutManager = LinearLayoutManager(
                                activity!!, LinearLayoutManager.VERTICAL, false
                            )
                            val dividerItemDecoration = DividerItemDecoration(
                                activity,
                                linearLayoutManager.orientation
                            )
                            // The layout manager is replaced on every load, which is harmless
                            // because the adapter is also rebuilt.
                            v.findViewById<RecyclerView>(R.id.recycler_dist_not)
                                .layoutManager = linearLayoutManager
                            // Added once, so reloads on resume do not stack dividers.
                            if (v.findViewById<RecyclerView>(R.id.recycler_dist_not).itemDecorationCount == 0)
                                v.findViewById<RecyclerView>(R.id.recycler_dist_not)
                                    .addItemDecoration(dividerItemDecoration)
                            val notificationAdapter =
                                DistrictNotificationAdapter(notificationList)
                            v.findViewById<RecyclerView>(R.id.recycler_dist_not).adapter =
                                notificationAdapter
                        } else if (jsonObject.getString("resp").equals("105")) {
                            showAlert("SORRY", "No Data Found")
                        }

                    } catch (e: Exception) {
                        // This catch covers malformed JSON, a missing resp or data field, and a
                        // missing item field; the partially filled list is then discarded.
                        showAlert("SORRY", "Internal Error")
                    }
                }
            }
        })


    }

    /**
     * A single OK button closes the dialog, and no other action follows.
     */
    fun showAlert(title: String, message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(
            "OK"
        ) { dialog, which -> dialog.dismiss() }
        builder.show()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also refreshes the list after the user returns from
        // AddNotificationDistrictActivity.
        getNotification(v!!)

    }
}
