// Stand-in for androidx.appcompat.app.AlertDialog and its Builder (appcompat), over the framework
// android.app.AlertDialog, so Robolectric's ShadowAlertDialog sees the dialogs.
package androidx.appcompat.app

import android.content.Context
import android.content.DialogInterface
import android.view.View

open class AlertDialog(context: Context) : android.app.AlertDialog(context) {

    open class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var view: View? = null
        private var cancelable = true
        private val buttons = ArrayList<Triple<Int, CharSequence?, DialogInterface.OnClickListener?>>()

        fun setTitle(title: CharSequence?) = apply { this.title = title }
        fun setMessage(message: CharSequence?) = apply { this.message = message }
        fun setView(view: View?) = apply { this.view = view }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) = apply { buttons.add(Triple(BUTTON_POSITIVE, text, listener)) }
        fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) = apply { buttons.add(Triple(BUTTON_NEGATIVE, text, listener)) }

        fun create(): AlertDialog {
            val dialog = AlertDialog(context)
            dialog.setTitle(title)
            if (message != null) dialog.setMessage(message)
            if (view != null) dialog.setView(view)
            // Unlike appcompat's create, which also calls setCanceledOnTouchOutside(true) when
            // cancelable, this stub copies only the cancelable flag.
            dialog.setCancelable(cancelable)
            for ((which, text, listener) in buttons) dialog.setButton(which, text, listener)
            return dialog
        }
    }
}
