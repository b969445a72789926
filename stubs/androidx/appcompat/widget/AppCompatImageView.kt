// Stand-in for androidx.appcompat.widget.AppCompatImageView (appcompat): a plain ImageView.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * app:srcCompat is ignored here, unlike appcompat, which loads it as the image.
 */
open class AppCompatImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr)
