// Stand-in for androidx.cardview.widget.CardView (cardview): a FrameLayout on a white rounded
// background; cardElevation is the view's elevation, radius the background's corner radius.
package androidx.cardview.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

open class CardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * XML card attributes are ignored here, unlike the library.
     */
    private val card = GradientDrawable().apply { setColor(Color.WHITE) }

    init {
        background = card
    }

    var cardElevation: Float
        get() = elevation
        set(value) { elevation = value }

    var radius: Float
        get() = card.cornerRadius
        set(value) { card.cornerRadius = value; invalidate() }
}
