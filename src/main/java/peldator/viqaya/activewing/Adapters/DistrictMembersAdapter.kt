/*
 * Lists member records as numbered rows. Each row shows the name, viq and unit, cluster, zone and
 * district labels. Tapping a row opens MemberDetailsActivity with the member's viq_id. Tapping the
 * call area dials the member's mob number directly if CALL_PHONE is granted and otherwise asks for
 * that permission. The context stored in ctx by onCreateViewHolder backs both click handlers, and
 * the permission request casts it to Activity, so the parent view's context must be an Activity.
 */
package peldator.viqaya.activewing.Adapters

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import peldator.viqaya.activewing.Activities.MemberDetailsActivity
import peldator.viqaya.activewing.DataModel.MembersModel
import peldator.viqaya.activewing.R

class DistrictMembersAdapter(var list : ArrayList<MembersModel>) : RecyclerView.Adapter<DistrictMembersAdapter.ViewHolder>() {

    var  ctx : Context? = null
    /**
     * Request code handed to requestPermissions; the system reports the user's answer back to the
     * Activity's onRequestPermissionsResult with this same code.
     */
    var REQUEST_PHONE_CALL: Int = 100

    class ViewHolder(item : View) : RecyclerView.ViewHolder(item){
        var txt_name = item.findViewById<TextView>(R.id.txt_name)
        var txt_viq = item.findViewById<TextView>(R.id.txt_viq)
        var txt_unit = item.findViewById<TextView>(R.id.txt_unit)
        var txt_cluster = item.findViewById<TextView>(R.id.txt_cluster)
        var txt_zone = item.findViewById<TextView>(R.id.txt_zone)
        var txt_dist = item.findViewById<TextView>(R.id.txt_dist)
        var txt_sln = item.findViewById<TextView>(R.id.txt_sln)
        var ln_callnow = item.findViewById<RelativeLayout>(R.id.ln_callnow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_row_members,parent,false)
        ctx = parent.context
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txt_name.text = list[position].name
        holder.txt_viq.text = list[position].viq
        holder.txt_unit.text = "Unit : " +list[position].unit
        holder.txt_cluster.text = "Cluster : " +list[position].cluster
        holder.txt_zone.text = "Zone : " +list[position].zone
        holder.txt_dist.text = "District : "+ list[position].dist

        holder.itemView.setOnClickListener {
            ctx!!.startActivity(Intent(ctx!!,MemberDetailsActivity::class.java)
                .putExtra("viq_id",list[position].viq_id)
            )
        }
        // Serial numbers are 1-based: position 0 shows "1.".
        holder.txt_sln.text = (position+1).toString() + "."
        // Without the call permission, ask for it; otherwise dial the member directly
        holder.ln_callnow.setOnClickListener {
            if(ContextCompat.checkSelfPermission(ctx!! , Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                // This tap only requests the permission and does not dial, so the user must tap
                // again after granting it.
                ActivityCompat.requestPermissions(ctx as Activity, arrayOf(Manifest.permission.CALL_PHONE),REQUEST_PHONE_CALL)
                // The toast appears at once, alongside the system permission prompt, not after the
                // user answers.
                Toast.makeText(ctx,"You Must Allow Call Permission in App Settings ",Toast.LENGTH_SHORT).show()
            }else{
                // ACTION_CALL places the call without the dialer's confirmation step, which is why
                // the CALL_PHONE check above is required.
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:"+list[position].mob))
                ctx!!.startActivity(intent)
            }
        }

    }
    /**
     * Builds and shows a dialog with a single OK button on ctx, so it only works after
     * onCreateViewHolder has set the context.
     */
    fun showAlert(title : String, message : String){
        val builder = AlertDialog.Builder(ctx)
        builder.setTitle(title)
        builder.setMessage(message)
        // OK just dismisses the dialog; nothing else happens on confirm.
        builder.setPositiveButton("OK",DialogInterface.OnClickListener { di, i ->
            di.dismiss()
        })
        builder.show()
    }
}
