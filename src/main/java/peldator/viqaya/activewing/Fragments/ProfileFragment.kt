/*
 * Shows the signed-in member's profile and lets them log out. onCreateView inflates the layout,
 * wires the logout button, then reads auth and token from SharedPrefrenceApp and hands them with
 * the root view to getProfile. getProfile posts both values as a form to Urls.GET_PROFILE in the
 * background. It then switches to the UI thread to fill the text views and image from the JSON
 * reply, or to raise an alert through showAlert. A progress dialog covers the screen from the
 * request until a reply or failure arrives.
 */
package peldator.viqaya.activewing.Fragments

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_profile.view.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import java.io.IOException

import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Activities.RegisterActivity
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class ProfileFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root v is passed to every later step because getView() is still null while
        // onCreateView runs. The synthetic accessors and the snackbar in getProfile must therefore
        // find views through v.
        val v=inflater.inflate(R.layout.fragment_profile, container, false)
        initonClick(v)
        val auth =  SharedPrefrenceApp(activity!!).auth
        var token =  SharedPrefrenceApp(activity!!).token
        // The !! on auth and token throws if either stored value is null, so the fragment cannot
        // be created without both.
        getProfile(auth!!,token!!,v)
        return v;
    }


    fun getProfile(auth: String, token: String, v:View) {

        // Because the dialog is made non-cancelable, a back press cannot hide it. It stays up
        // until onFailure or onResponse dismisses it.
        val mDialog = ProgressDialog(activity!!)
        mDialog.setMessage("Loading..")
        mDialog.show()
        mDialog.setCancelable(false)

        val client = OkHttpClient()

        val formBody = FormBody.Builder()
            .add("auth",auth)
            .add("token",token)
            .build()

        val request = Request.Builder()
            .url(Urls.GET_PROFILE)
            .post(formBody)
            .build()

        // enqueue runs the call off the main thread and invokes both callbacks on an OkHttp
        // thread, so every dialog and view change is wrapped in runOnUiThread. If activity is null
        // by then, that block is skipped entirely.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    mDialog.dismiss()
                    Snackbar.make(v, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The response body can be read only once, so it is kept in resp for both
                // the log and the parse.
                val resp=response.body!!.string()
                activity?.runOnUiThread {
                    mDialog.dismiss()

                    Log.e("profile_resp",resp)

                    try {
                        val jsonObject = JSONObject(resp)


                        // The "resp" code picks the branch: "1" fills the views, "105" reports no
                        // data, and any other value asks to try again. A non-JSON reply or a
                        // missing key throws and is caught below as "Internal Error". Fields set
                        // before the throw stay on screen.
                        if (jsonObject.getString("resp")=="1"){

                            v.txt_name.setText(jsonObject.getString("name"))
                            v.txt_membno.setText("Membership No : "+jsonObject.getString("memb"))
                            // Picasso fetches the image URL asynchronously and shows the
                            // placeholder in the CircleImageView until the download finishes.
                            Picasso.get().load(jsonObject.getString("image"))
                                .placeholder(resources.getDrawable(R.drawable.profile_palceholder))
                                .into(v.findViewById<CircleImageView>(R.id.profile_image) )

                            v.txt_membershipno.setText("Viqaya No: "+jsonObject.getString("viq"))
                            v.txt_scroe.setText("Score: "+jsonObject.getString("score"))
                            v.txt_mobile.setText(jsonObject.getString("mob"))
                            v.txt_blood.setText(jsonObject.getString("blood"))
                            v.txt_dob.setText(jsonObject.getString("dob"))
                            v.txt_address.setText(jsonObject.getString("adrs"))
                            v.txt_untiname.setText(jsonObject.getString("unit"))
                            v.txt_untireg.setText(jsonObject.getString("unit_id"))
                            v.txt_cluster.setText(jsonObject.getString("cluster"))
                            v.txt_zone.setText(jsonObject.getString("zone"))
                            v.txt_district.setText(jsonObject.getString("dist"))
                            v.txt_state.setText(jsonObject.getString("state"))

                        }
                        else if (jsonObject.getString("resp")=="105"){
                            showAlert("SORRY",  "No Data Found")
                        }
                        else{
                            showAlert("SORRY",  "Try Again")
                        }
                    }catch (e:Exception){
                        showAlert("SORRY",  "Internal Error")
                    }


                }
            }
        })
    }


    fun initonClick(v: View) {

        v.findViewById<TextView>(R.id.txt_logout).setOnClickListener(
            View.OnClickListener {
                // Logout happens only after this confirmation dialog.
                val builder: AlertDialog.Builder =  AlertDialog.Builder(activity)
                builder.setTitle("CONFIRM")
                builder.setMessage("Are You Sure To Logout??")
                builder.setPositiveButton("YES", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss();
                    // YES clears the loggedIn flag and opens RegisterActivity. It then finishes
                    // the host activity so that Back cannot return to this profile.
                    SharedPrefrenceApp(activity!!).loggedIn = false
                    startActivity(Intent(activity!!, RegisterActivity::class.java))
                    activity!!.finish()
                })
                builder.setNegativeButton("NO", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()

                })
                builder.show()
            }
        )
    }





    /**
     * Builds a one-button dialog on the host activity. It is only called from inside getProfile's
     * runOnUiThread block, so it always runs on the main thread as dialogs require.
     */
    fun showAlert(title: String, message: String) {
        val builder: AlertDialog.Builder =  AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })

        builder.show()
    }

}
