/*
 * Once the front card image has been measured, resizes the front card container and the ivGrid
 * overlay to the same width and height.
 */
package business.visiting.card.maker.activities

import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import business.visiting.card.maker.R

class FrontCardLayoutListener(
    private val viewFront: AppCompatImageView,
    private val activity: EditingActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removes itself first so the resize runs once; the new layout params trigger another
        // layout pass that would otherwise call this again.
        viewFront.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val width = viewFront.measuredWidth
        val height = viewFront.measuredHeight



        // A fresh RelativeLayout.LayoutParams replaces the old one, so any earlier rules or
        // margins on clFrontCard are dropped.
        activity.clFrontCard.layoutParams = RelativeLayout.LayoutParams(width, height)
        activity.clFrontCard.invalidate()

        // The grid gets the same size as the card so the two stay aligned.
        activity.findViewById<AppCompatImageView>(R.id.ivGrid).layoutParams = RelativeLayout.LayoutParams(width, height)
        activity.findViewById<AppCompatImageView>(R.id.ivGrid).invalidate()

    }
}
