/*
 * Runs on the UI thread when the members request fails: it dismisses the loading dialog and shows
 * a short "Try Again" snackbar over the member list, without retrying.
 */
package peldator.viqaya.activewing.Activities

import android.app.ProgressDialog

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import peldator.viqaya.activewing.R

internal class RegisteredMembersFailureRunnable(
    val activity: DistrictEventRegisterdMembersActivity,
    val dialog: ProgressDialog
) : Runnable {
    override fun run() {
        dialog.dismiss()
        Snackbar.make(
            activity.findViewById<RecyclerView>(R.id.recycler_registerd_members),
            "Try Again",
            Snackbar.LENGTH_SHORT
        ).show()
    }
}
