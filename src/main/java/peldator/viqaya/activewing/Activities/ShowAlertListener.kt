package peldator.viqaya.activewing.Activities

import android.content.DialogInterface

/**
 * The OK button of SendsmsActivity's alerts: it only closes the dialog.
 */
internal class ShowAlertListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
