/*
 * Lists SubEventModel entries in a RecyclerView. Each row shows the sub-event name, a labelled
 * date, time and score, and the description, plus two buttons. The buttons open a district-level
 * screen for registered members or for attended and unattended members. Both pass the row's
 * event_id and the sub-event's own id as sub_event_id. ctx is captured in onCreateViewHolder and
 * read by both button handlers, so it is always set before a row can be clicked.
 */
package peldator.viqaya.activewing.Adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import peldator.viqaya.activewing.Activities.DistrictAttendedunattendedmembersActivity
import peldator.viqaya.activewing.Activities.DistrictEventRegisterdMembersActivity
import peldator.viqaya.activewing.DataModel.SubEventModel
import peldator.viqaya.activewing.R

class SubEventDistrictAdapter(var list: ArrayList<SubEventModel>) : RecyclerView.Adapter<SubEventDistrictAdapter.ViewHolder>() {
    /**
     * Holds the last parent context seen in onCreateViewHolder; both click handlers dereference it
     * with !!.
     */
    var ctx : Context? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_row_subevent_ditrcit,parent,false)
            ctx = parent.context
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.txt_subeventname.text = list[position].sub_event_name
            // Labels are joined by string concatenation, which accepts a model field of any type.
            holder.txt_date.text = "Event Date : "+list[position].e_date
            holder.txt_time.text = "Event Time : "+list[position].e_time
            holder.txt_scroe.text = "Score : "+list[position].score
            holder.txt_desc.text = list[position].event_desc

            // Forces the attended-members button visible on every bind, whatever the layout's
            // default is; nothing in this adapter hides it again.
            holder.btn_viewatmemebers.visibility = View.VISIBLE

            // Both buttons send the same extras, event_id as the parent event and the sub-event's
            // id as sub_event_id; only the target activity differs.
            holder.btn_viewregmembers.setOnClickListener {
                ctx!!.startActivity(Intent(ctx!!,DistrictEventRegisterdMembersActivity::class.java)
                    .putExtra("event_id",list[position].event_id)
                    .putExtra("sub_event_id",list[position].id))
            }

            // Sets a new listener on every bind, so a recycled row opens the sub-event it
            // currently shows.
            holder.btn_viewatmemebers.setOnClickListener {
                ctx!!.startActivity(Intent(ctx,
                    DistrictAttendedunattendedmembersActivity::class.java)
                    .putExtra("event_id",list[position].event_id)
                    .putExtra("sub_event_id",list[position].id))
            }




        }

        /**
         * Caches the five text views and two buttons of a row once, at inflation.
         */
        class ViewHolder(item : View) : RecyclerView.ViewHolder(item)
        {
            var txt_subeventname : TextView
            var txt_date : TextView
            var txt_time : TextView
            var txt_scroe : TextView
            var txt_desc : TextView
            var btn_viewregmembers : Button
            var btn_viewatmemebers : Button

            init {
                txt_subeventname = item.findViewById(R.id.txt_subeventname)
                txt_date = item.findViewById(R.id.txt_date)
                txt_time = item.findViewById(R.id.txt_time)
                txt_scroe = item.findViewById(R.id.txt_scroe)
                txt_desc = item.findViewById(R.id.txt_desc)
                btn_viewregmembers = item.findViewById(R.id.btn_viewregmembers)
                btn_viewatmemebers = item.findViewById(R.id.btn_viewatmemebers)
            }
        }
}
