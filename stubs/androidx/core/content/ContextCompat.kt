// Stand-in for androidx.core.content.ContextCompat (core): forwards to the framework Context.
package androidx.core.content

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Process

object ContextCompat {
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = context.getColor(id)

    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)

    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}
