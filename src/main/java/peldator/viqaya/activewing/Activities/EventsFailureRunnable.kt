/*
 * Closes the progress dialog held by the given callback, then shows a short "Try Again" snackbar
 * anchored to the ln_event layout of the callback's activity.
 */
package peldator.viqaya.activewing.Activities

import android.widget.LinearLayout

import com.google.android.material.snackbar.Snackbar

import peldator.viqaya.activewing.R

internal class EventsFailureRunnable(private val callback: EventsCallback) : Runnable {
    override fun run() {
        callback.dialog.dismiss()
        Snackbar.make(callback.activity.findViewById<LinearLayout>(R.id.ln_event), "Try Again", Snackbar.LENGTH_SHORT).show()
    }

}
