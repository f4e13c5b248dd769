package peldator.viqaya.activewing.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import kotlinx.android.synthetic.main.activity_member_details.*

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
 * Shows one member, loaded by the viq_id extra.
 */
class MemberDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_details)
        txt_headername.text = "Member Details"
        img_back.setOnClickListener { onBackPressed() }
        getMemberDetails(intent.getStringExtra("viq_id")!!)
    }

    fun getMemberDetails(viq_id: String) {
        val progressDialog = Dialog(this)
        CustomDialogs(this, progressDialog).LoadingProgressDialog("Loading...")
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .add("viq_id", viq_id)
            .build()
        val request = Request.Builder()
            .url(Urls.GET_MEMBER_DETAILS)
            .post(formBody)
            .build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(txt_name, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("member_details_resp", resp)
                    try {
                        val json = JSONObject(resp)
                        if (json.getString("resp") == "1") {
                            txt_name.text = json.getString("name")
                            txt_viq.text = "Viqaya No : " + json.getString("viq")
                            txt_score.text = "Score : " + json.getString("score")
                            txt_mobile.text = "Mobile : " + json.getString("mob")
                            txt_blood.text = "Blood Group : " + json.getString("blood")
                            txt_dob.text = "Date of Birth : " + json.getString("dob")
                            txt_address.text = "Address : " + json.getString("adrs")
                            txt_unit.text = "Unit : " + json.getString("unit")
                            txt_unitreg.text = "Unit Reg : " + json.getString("unit_reg")
                            txt_cluster.text = "Cluster : " + json.getString("cluster")
                            txt_zone.text = "Zone : " + json.getString("zone")
                            txt_district.text = "District : " + json.getString("dist")
                            txt_state.text = "State : " + json.getString("state")
                        } else {
                            showAlert("SORRY", json.getString("error"))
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
        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        builder.show()
    }
}
