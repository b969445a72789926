package business.visiting.card.maker.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that zooms with two fingers (1x to 5x around the fingers); a new image starts fitted
 * to the view again.
 */
class TouchImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private val zoomMatrix = Matrix()
    /**
     * Current zoom relative to the fitted picture, kept between 1 and 5.
     */
    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The first pinch starts from the fitted picture as the view draws it.
            if (scaleType != ScaleType.MATRIX) {
                zoomMatrix.set(imageMatrix)
                scaleType = ScaleType.MATRIX
            }
            // Zoom 4 with a scale factor of 1.5 clamps to 5, so the matrix grows by 1.25.
            val newZoom = (zoom * detector.scaleFactor).coerceIn(1f, 5f)
            // Only the clamped step goes into the matrix, so matrix and zoom stay in step.
            val factor = newZoom / zoom
            zoom = newZoom
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            imageMatrix = zoomMatrix
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Back to FIT_CENTER, so the next pinch copies the new fitted matrix.
        zoom = 1f
        scaleType = ScaleType.FIT_CENTER
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Always true, so the view keeps getting the rest of the gesture after ACTION_DOWN.
        return true
    }
}
