/*
 * Binds each question to a row with its text, an active or inactive status, a toggle button, a
 * delete icon, and a tap that opens ViewAnswerDistrictActivity for that question. The toggle and
 * the delete post the question id with the stored auth and token. Their callbacks then close the
 * progress dialog on the Activity's UI thread and alert the server's message. On resp "1" they
 * also update the shared list and notify the adapter. ctx is captured in onCreateViewHolder and
 * used by every request, alert and launch, so none of these work before a row has been created.
 */
package peldator.viqaya.activewing.Adapters

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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

import peldator.viqaya.activewing.Activities.ViewAnswerDistrictActivity
import peldator.viqaya.activewing.DataModel.DistirictQuestionModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.CustomDialogs
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

/**
 * Lists the district's questions. Each row shows whether its flag makes it active ("1") or not,
 * its button activates or deactivates it, its delete icon removes it after confirmation, and a
 * tap on the row opens its answers.
 */
class DistrictQuestionAdapter(var list: ArrayList<DistirictQuestionModel>) :
    RecyclerView.Adapter<DistrictQuestionAdapter.ViewHolder>() {
    /**
     * Null until the first onCreateViewHolder; the later !! uses depend on that call having
     * happened.
     */
    var ctx: Context? = null
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var txt_question = item.findViewById<TextView>(R.id.txt_question)
        var txt_status = item.findViewById<TextView>(R.id.txt_status)
        var btn_status = item.findViewById<Button>(R.id.btn_status)
        var img_delete = item.findViewById<ImageView>(R.id.img_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistrictQuestionAdapter.ViewHolder {
        var v = LayoutInflater.from(parent.context).inflate(R.layout.recycler_row_district_question, parent, false)
        // ctx is cast to Activity in the request callbacks, so the RecyclerView must sit in an
        // Activity context.
        ctx = parent.context
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DistrictQuestionAdapter.ViewHolder, position: Int) {
        holder.txt_question.setText(list[position].question)
        // Only the string "1" counts as active; any other flag, including an empty one, shows
        // Inactive and offers Activate.
        if (list[position].flag == "1") {
            holder.txt_status.setText("Status : Active")
            holder.btn_status.setText("Deactivate")
        } else {
            holder.txt_status.setText("Status : Inactive")
            holder.btn_status.setText("Activate")
        }
        holder.btn_status.setOnClickListener {
            // The flag at click time picks the action, and the turned flag is kept on success.
            if (list[position].flag == "1") {
                changeStatus(Urls.DEACATIVATE_QUESTION, "0", position, holder.btn_status)
            } else {
                changeStatus(Urls.ACTIVATE_QUESTION, "1", position, holder.btn_status)
            }
        }
        holder.img_delete.setOnClickListener {
            showConfimAlert(list[position].ques_id, position, holder.img_delete)
        }
        holder.itemView.setOnClickListener {
            ctx!!.startActivity(
                Intent(ctx, ViewAnswerDistrictActivity::class.java)
                    .putExtra("ques_id", list[position].ques_id)
                    .putExtra("question", list[position].question)
            )
        }
    }

    /**
     * flag is the value the row will hold if the server accepts. The request carries only ques_id,
     * and the url decides the direction. Example: a row with flag "1" posts to the deactivate URL
     * and becomes "0" on resp "1".
     */
    fun changeStatus(url: String, flag: String, position: Int, btn_status: Button) {
        val pd = Dialog(ctx!!)
        CustomDialogs(ctx!!, pd).LoadingProgressDialog("Loading...")
        val client = OkHttpClient()
        val fb = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(ctx!!).auth!!)
            .add("token", SharedPrefrenceApp(ctx!!).token!!)
            .add("ques_id", list[position].ques_id)
            .build()
        val req = Request.Builder()
            .url(url)
            .post(fb)
            .build()
        client.newCall(req)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    (ctx as Activity).runOnUiThread {
                        pd.dismiss()
                        Snackbar.make(btn_status, "Try Again", Snackbar.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Read and logged on the worker thread; only the UI work moves to the
                    // Activity.
                    val resp = response.body!!.string()
                    Log.e("ques_status_resp", resp)
                    (ctx as Activity).runOnUiThread {
                        pd.dismiss()
                        try {
                            val obj = JSONObject(resp)
                            if (obj.getString("resp") == "1") {
                                showAlert("SUCCESS", obj.getString("error"))
                                // The model changes only after resp "1", so a refused or failed
                                // request leaves the row as it was; notifyItemChanged rebinds it
                                // with the new label.
                                list[position].flag = flag
                                notifyItemChanged(position)
                            } else {
                                showAlert("SORRY", obj.getString("error"))
                            }
                        } catch (E: Exception) {

                        }
                    }
                }
            })
    }

    /**
     * Deletion starts only from YES; NO sends nothing, and neither does closing the dialog.
     */
    fun showConfimAlert(id: String, position: Int, img_delete: ImageView) {
        val ad = AlertDialog.Builder(ctx)
        ad.setTitle("CONFIRM")
        ad.setMessage("Are You Sure To Delete This Question?")
        ad.setPositiveButton("YES", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            deleteQuestion(id, position, img_delete)
        })
        ad.setNegativeButton("NO", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        ad.show()
    }

    fun deleteQuestion(ques_id: String, position: Int, img_delete: ImageView) {
        val pd = Dialog(ctx!!)
        CustomDialogs(ctx!!, pd).LoadingProgressDialog("Loading...")
        val client = OkHttpClient()
        val fb = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(ctx!!).auth!!)
            .add("token", SharedPrefrenceApp(ctx!!).token!!)
            .add("ques_id", ques_id)
            .build()
        val req = Request.Builder()
            .url(Urls.DELETE_QUESTION)
            .post(fb)
            .build()
        client.newCall(req)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    (ctx as Activity).runOnUiThread {
                        pd.dismiss()
                        Snackbar.make(img_delete, "Try Again", Snackbar.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val resp = response.body!!.string()
                    Log.e("ques_delete_resp", resp)
                    (ctx as Activity).runOnUiThread {
                        pd.dismiss()
                        try {
                            val obj = JSONObject(resp)
                            // On success the model at position is dropped and the whole list is
                            // redrawn, which also rebinds the positions captured by the remaining
                            // rows' listeners.
                            if (obj.getString("resp") == "1") {
                                showAlert("SUCCESS", obj.getString("error"))
                                list.removeAt(position)
                                notifyDataSetChanged()
                            } else {
                                showAlert("SORRY", obj.getString("error"))
                            }
                        } catch (E: Exception) {

                        }
                    }
                }
            })
    }

    /**
     * Built on ctx, so it shows only once onCreateViewHolder has captured an Activity context.
     */
    fun showAlert(title: String, message: String) {
        var ad = AlertDialog.Builder(ctx)
        ad.setTitle(title)
        ad.setMessage(message)
        ad.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        ad.show()
    }
}
