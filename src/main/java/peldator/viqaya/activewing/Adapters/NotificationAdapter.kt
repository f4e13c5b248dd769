/*
 * A read-only RecyclerView adapter that shows each notification's title and description in a row,
 * with no click handling.
 */
package peldator.viqaya.activewing.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import peldator.viqaya.activewing.DataModel.NotificationModel
import peldator.viqaya.activewing.R

/**
 * The list is read on every count and bind, so changes to it appear once the adapter is notified.
 */
class NotificationAdapter(var list: ArrayList<NotificationModel>) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var txt_title=item.findViewById<TextView>(R.id.txt_title)
        var txt_desc=item.findViewById<TextView>(R.id.txt_desc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationAdapter.ViewHolder {
        var v= LayoutInflater.from(parent.context).inflate(R.layout.recycler_row_notification,parent,false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each bind sets both texts from the item at that position, so a recycled row never keeps the
     * text of its previous item.
     */
    override fun onBindViewHolder(holder: NotificationAdapter.ViewHolder, position: Int) {
            holder.txt_title.setText(list[position].title)
            holder.txt_desc.setText(list[position].description)
    }
}
