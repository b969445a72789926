/*
 * Builds a non-cancelable spinner ProgressDialog with a fixed wait message, shows it at once and
 * returns it.
 */
package business.visiting.card.maker.custom

import android.app.ProgressDialog
import android.content.Context

class CustomProgressDialog {
    companion object{
        fun showDialog(context:Context):ProgressDialog{
            val dialog = ProgressDialog(context)
            dialog.setMessage("Please wait...")
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            // The back key cannot close it, so the caller must keep the returned dialog and
            // dismiss it.
            dialog.setCancelable(false)
            dialog.show()
            return dialog
        }
    }
}
