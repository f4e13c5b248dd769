/*
 * Shows a non-cancelable loading dialog on the Dialog supplied by the caller, setting its layout
 * and description text; the caller keeps the reference and must dismiss it.
 */
package peldator.viqaya.activewing.Utils

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import peldator.viqaya.activewing.R

class CustomDialogs(
    var ctx : Context,
    var dialog: Dialog
) {

    fun LoadingProgressDialog(description : String){
        dialog.setContentView(R.layout.layout_progressdialog_loading)
        dialog.findViewById<TextView>(R.id.txt_description).text = description
        dialog.setCancelable(false)
        dialog.show()

    }

}
