// Stand-in for androidx.appcompat.widget.AppCompatTextView (appcompat): a plain TextView.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * app:-namespaced attributes such as autoSizeTextType are ignored here, unlike appcompat, which
 * applies them.
 */
open class AppCompatTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TextView(context, attrs, defStyleAttr)
