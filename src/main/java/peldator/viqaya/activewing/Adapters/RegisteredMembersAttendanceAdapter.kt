/*
 * Shows each member's name and viq text with an attended button, and leaves the action to the
 * host. A tap passes that row's MembersModel to onMark, the only way the adapter reports anything.
 * The adapter reads list directly, so the host must change it in place and then notify.
 */
package peldator.viqaya.activewing.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import peldator.viqaya.activewing.DataModel.MembersModel
import peldator.viqaya.activewing.R

/**
 * Lists registered members, each with a button that hands the member to the host to be marked as
 * attended.
 */
class RegisteredMembersAttendanceAdapter(var list: ArrayList<MembersModel>, var onMark: (MembersModel) -> Unit) :
    RecyclerView.Adapter<RegisteredMembersAttendanceAdapter.ViewHolder>() {

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var txt_name = item.findViewById<TextView>(R.id.txt_name)
        var txt_viq = item.findViewById<TextView>(R.id.txt_viq)
        var btn_attended = item.findViewById<Button>(R.id.btn_attended)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_row_attendance_members, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txt_name.text = list[position].name
        holder.txt_viq.text = list[position].viq
        // The listener is set again on every bind, so a recycled holder calls onMark with the
        // member it currently shows.
        holder.btn_attended.setOnClickListener { onMark(list[position]) }
    }
}
