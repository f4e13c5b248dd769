/*
 * Shows district notifications in a RecyclerView and lets the user delete one. Tapping a row's
 * delete icon opens a YES/NO dialog. YES posts the stored auth and token and the notification id
 * to the delete endpoint with OkHttp, under a progress dialog that the user cannot cancel. The
 * reply is handled on the UI thread: a success code removes the row locally, and anything else
 * shows the server's message or a generic error. All dialogs use the Context captured when a view
 * holder is created.
 */
package peldator.viqaya.activewing.Adapters

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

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

import peldator.viqaya.activewing.DataModel.NotificationDistrictModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class DistrictNotificationAdapter(var list: ArrayList<NotificationDistrictModel>) :
    RecyclerView.Adapter<DistrictNotificationAdapter.ViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first row is created; the
     * dialog and request code expect it to be an Activity.
     */
    var ctx:Context?=null
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var img_delete = item.findViewById<ImageView>(R.id.img_delete)
        var txt_title = item.findViewById<TextView>(R.id.txt_title)
        var txt_expiry = item.findViewById<TextView>(R.id.txt_expiry)
        var txt_desc = item.findViewById<TextView>(R.id.txt_desc)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistrictNotificationAdapter.ViewHolder {
        var v=LayoutInflater.from(parent.context).inflate(R.layout.recyler_row_district_notification,parent,false)
        ctx=parent.context
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DistrictNotificationAdapter.ViewHolder, position: Int) {
        holder.txt_desc.setText(list[position].description)
            holder.txt_title.setText(list[position].title)
        holder.txt_expiry.setText("Expiry Date :"+list[position].expiry)
        holder.img_delete.setOnClickListener {
            // The position is captured when the row is bound; after a deletion,
            // notifyDataSetChanged rebinds every row, so each listener gets its shifted position.
            showConfimAlert(list[position].not_id,position,holder.img_delete)
        }
    }
    fun showConfimAlert(id:String,position: Int,img_delete: ImageView) {
        val ad = AlertDialog.Builder(ctx)
        ad.setTitle("CONFIRM")
        ad.setMessage("Are You Sure To Delete This Notification?")
        ad.setPositiveButton("YES", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            deleteNotification(id,position,img_delete)
        })
        ad.setNegativeButton("NO", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        ad.show()

    }

    /**
     * Runs only after the user confirms. The request is enqueued, so this returns at once and the
     * callbacks finish the work.
     */
    fun deleteNotification(not_id:String,position: Int,img_delete: ImageView){
        val pd=ProgressDialog(ctx!!)
        pd.setMessage("Loading...")
        pd.show()
        // Because it cannot be cancelled, the progress dialog stays open until one of the two
        // callbacks dismisses it.
        pd.setCancelable(false)
        val client=OkHttpClient()
        val fb=FormBody.Builder()
            .add("auth",SharedPrefrenceApp(ctx!!).auth!!)
            .add("token",SharedPrefrenceApp(ctx!!).token!!)
            .add("not_id",not_id)
            .build()

        val req=Request.Builder()
            .url(Urls.DELETE_NOTIFICATION)
            .post(fb)
            .build()
        client.newCall(req)
            .enqueue(object : Callback{
                // OkHttp runs both callbacks off the main thread, so UI work is posted with
                // runOnUiThread on the Context cast to Activity.
                override fun onFailure(call: Call, e: IOException) {
                    (ctx as Activity).runOnUiThread {
                        pd.dismiss()
                        var snb=Snackbar.make(img_delete,"Try Again",Snackbar.LENGTH_SHORT)
                        snb.show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read here on the network thread, before switching to the UI
                    // thread.
                    val resp=response.body!!.string()
                    Log.e("not_delete_resp",resp)
                    (ctx as Activity).runOnUiThread {
                        pd.dismiss()
                        // If the response is not valid JSON or lacks a key, an alert says so and
                        // the list is unchanged.
                        try {
                            val obj = JSONObject(resp)
                            // The server marks success with resp equal to the string "1", and both
                            // branches take the message from the error key. Example: resp "1" at
                            // position 2 shows SUCCESS and removes the third item.
                            if (obj.getString("resp")== "1") {
                                showAlert("SUCCESS",obj.getString("error"))
                                list.removeAt(position)
                                notifyDataSetChanged()
                            }
                            else{
                                showAlert("SORRY",obj.getString("error"))
                            }
                        } catch (E: Exception) {
                            showAlert("SORRY", "Internal Error")
                        }
                    }
                }
            })
    }
    fun showAlert(title:String,message:String){
        var ad=AlertDialog.Builder(ctx)
        ad.setTitle(title)
        ad.setMessage(message)
        ad.setPositiveButton("OK",DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        ad.show()
    }
}
