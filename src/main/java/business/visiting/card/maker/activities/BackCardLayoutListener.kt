/*
 * Once the back card image has been measured, resizes the back card container and the ivGrid
 * overlay to the same width and height.
 */
package business.visiting.card.maker.activities

import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import business.visiting.card.maker.R

class BackCardLayoutListener(
    private val viewBack: AppCompatImageView,
    private val activity: EditingActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removes itself first so the resize runs once; the new layout params trigger another
        // layout pass that would otherwise call this again.
        viewBack.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val width = viewBack.measuredWidth
        val height = viewBack.measuredHeight



        // A fresh RelativeLayout.LayoutParams replaces the old one, so any earlier rules or
        // margins on clBackCard are dropped.
        activity.clBackCard.layoutParams = RelativeLayout.LayoutParams(width, height)
        activity.clBackCard.invalidate()

        // The grid gets the same size as the card so the two stay aligned.
        activity.findViewById<AppCompatImageView>(R.id.ivGrid).layoutParams = RelativeLayout.LayoutParams(width, height)
        activity.findViewById<AppCompatImageView>(R.id.ivGrid).invalidate()

    }
}
