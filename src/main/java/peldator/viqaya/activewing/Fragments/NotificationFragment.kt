/*
 * Fetches the user's notifications once, when the view is created, and lists them in a
 * RecyclerView. getNotifications posts the stored auth and token, shows a progress dialog that
 * cannot be cancelled, and handles the reply on the UI thread. A resp of "1" fills the list, a
 * resp of "105" shows a No Data Found alert, and a JSON or key error shows a generic alert.
 * Nothing reloads the list on resume, so new notifications appear only when the fragment's view is
 * created again.
 */
package peldator.viqaya.activewing.Fragments

import android.app.AlertDialog
import android.app.ProgressDialog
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
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import peldator.viqaya.activewing.Adapters.NotificationAdapter
import peldator.viqaya.activewing.DataModel.NotificationModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class NotificationFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val v = inflater.inflate(R.layout.fragment_notification, container, false)
        // This is the only call site shown, so each newly inflated view sends its own request.
        getNotifications(v)
        return v
    }

    fun getNotifications(v: View) {
        val progressDialog = ProgressDialog(activity!!)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        // The dialog cannot be cancelled, so only the callbacks below close it.
        progressDialog.setCancelable(false)

        // The list is filled only when resp is "1"; otherwise it stays empty and is still handed
        // to the adapter below.
        var notificationList = ArrayList<NotificationModel>()
        val client = OkHttpClient()
        val mFromBody = FormBody.Builder().add("auth", SharedPrefrenceApp(activity!!).auth!!)
            .add("token", SharedPrefrenceApp(activity!!).token!!).build()
        client.newCall(
            Request.Builder().url(Urls.NOTIFICATIONS)
                .post(mFromBody)
                .build()
        )
            .enqueue(object : Callback {
                // On a network failure the Snackbar is anchored on the fragment's root view v, not
                // on the RecyclerView.
                override fun onFailure(call: Call, e: IOException) {
                    activity?.runOnUiThread {
                        progressDialog.dismiss()
                        Snackbar.make(
                            v,
                            "Try Again", Snackbar.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body can be read only once; resp holds it for both logging and parsing.
                    val resp = response.body!!.string()
                    // OkHttp calls back on a background thread, so the views and dialogs are only
                    // touched inside runOnUiThread, while the fragment still has its activity.
                    activity?.runOnUiThread {
                        progressDialog.dismiss()
                        Log.e("notifications_resp", resp)
                        val data: JSONObject
                        try {
                            data = JSONObject(resp)
                            val rsp = data.getString("resp")
                            // Example: resp "1" with a data array of 2 objects adds 2 models, each
                            // read from not_id, title and description. Any missing key jumps to
                            // the catch.
                            if (rsp == "1") {
                                val array = data.getJSONArray("data")
                                for (i in 0 until array.length()) {
                                    val data = array.getJSONObject(i)
                                    var notId = data.getString("not_id")
                                    var title = data.getString("title")
                                    var desc = data.getString("description")
                                    notificationList.add(
                                        NotificationModel(notId, title, desc)
                                    )
                                }
                            } else if (rsp.equals("105")) {
                                // The server's error text is not read here; a fixed message is
                                // shown instead.
                                showAlert("OOPS", "No Data Found")
                            }
                            // This runs for every resp value that parses, so on "105" or any other
                            // code the RecyclerView is still set up, with an empty list.
                            val mLayoutManager = LinearLayoutManager(
                                activity!!,
                                LinearLayoutManager.VERTICAL, false
                            )
                            v.findViewById<RecyclerView>(R.id.recycler_noti).layoutManager =
                                mLayoutManager
                            val dividerItemDecoration = DividerItemDecoration(
                                v.findViewById<RecyclerView>(R.id.recycler_noti).context,
                                mLayoutManager.orientation
                            )
                            // A divider is added on every call. Since onCreateView makes one call
                            // per newly inflated view, each RecyclerView gets one divider.
                            v.findViewById<RecyclerView>(R.id.recycler_noti)
                                .addItemDecoration(
                                    dividerItemDecoration
                                )
                            v.findViewById<RecyclerView>(R.id.recycler_noti).adapter =
                                NotificationAdapter(notificationList)
                        } catch (e: Exception) {
                            // Catches invalid JSON and absent keys, which make JSONObject's
                            // getters throw.
                            showAlert("SORRY", "Internal Error")
                        }

                    }
                }
            })

    }

    /**
     * The alert needs an attached activity because of activity!!, and its OK button is the way to
     * close it.
     */
    fun showAlert(title: String, message: String) {
        val alertDialog = AlertDialog.Builder(
            activity!!
        )
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(
            "OK"
        ) { dialog, which -> dialog.dismiss() }
        alertDialog.show()
    }
}
