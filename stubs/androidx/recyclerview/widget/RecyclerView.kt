// Stand-in for androidx.recyclerview.widget.RecyclerView (recyclerview): creates and binds a row
// for every adapter position (no recycling), follows the adapter's notify calls, lays the rows out
// as its LinearLayoutManager/GridLayoutManager says, and scrolls by dragging.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Rows are placed by this class and the list is moved with scrollTo, so scrollX or scrollY holds
 * the distance scrolled along the list; RecyclerView instead moves its children and leaves its own
 * scroll offset at zero.
 */
open class RecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    abstract class ViewHolder(val itemView: View)

    abstract class Adapter<VH : ViewHolder> {
        internal val views = ArrayList<RecyclerView>()

        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
        abstract fun onBindViewHolder(holder: VH, position: Int)
        abstract fun getItemCount(): Int

        fun notifyDataSetChanged() = views.forEach { it.sync() }
        fun notifyItemRangeChanged(start: Int, count: Int) = views.forEach { it.rangeChanged(start, count) }
        fun notifyItemRemoved(position: Int) = views.forEach { it.rangeRemoved(position, 1) }
    }

    abstract class LayoutManager {
        internal abstract val vertical: Boolean
        internal abstract val spans: Int
    }

    internal val holders = ArrayList<ViewHolder>()
    private var offsets = IntArray(0)
    private var content = 0
    private var lastTouch = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    var layoutManager: LayoutManager? = null
        set(value) { field = value; requestLayout() }

    var adapter: Adapter<*>? = null
        set(value) {
            field?.views?.remove(this)
            removeAllViews()
            holders.clear()
            field = value
            value?.views?.add(this)
            sync()
        }

    /**
     * Every position in range has a holder here, even one far off screen, whereas RecyclerView
     * returns null for a position that is not laid out.
     */
    fun findViewHolderForAdapterPosition(position: Int): ViewHolder? = holders.getOrNull(position)

    @Suppress("UNCHECKED_CAST")
    private fun bind(position: Int) = (adapter as Adapter<ViewHolder>).onBindViewHolder(holders[position], position)

    /* Whole data set changed: keep the rows there are, create or drop the rest, bind all (one view type) */
    internal fun sync() {
        val count = adapter?.getItemCount() ?: 0
        while (holders.size > count) removeView(holders.removeAt(holders.size - 1).itemView)
        while (holders.size < count) {
            // The view type is always 0 because this Adapter has no getItemViewType, which
            // RecyclerView asks for at each position.
            val holder = adapter!!.onCreateViewHolder(this, 0)
            holders.add(holder)
            addView(holder.itemView)
        }
        for (p in 0 until count) bind(p)
        requestLayout()
    }

    internal fun rangeChanged(start: Int, count: Int) {
        for (p in start until minOf(start + count, holders.size)) bind(p)
    }

    internal fun rangeRemoved(start: Int, count: Int) {
        repeat(minOf(count, holders.size - start)) { removeView(holders.removeAt(start).itemView) }
        requestLayout()
    }

    /* Rows go along the main axis (down when vertical), `spans` rows side by side across it */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lm = layoutManager
        val vertical = lm?.vertical ?: true
        val spans = lm?.spans ?: 1
        val crossSpec = if (vertical) widthMeasureSpec else heightMeasureSpec
        val crossMode = MeasureSpec.getMode(crossSpec)
        val crossPad = if (vertical) paddingLeft + paddingRight else paddingTop + paddingBottom
        val cell = maxOf(0, MeasureSpec.getSize(crossSpec) - crossPad) / spans
        val cellSpec = if (crossMode == MeasureSpec.UNSPECIFIED) crossSpec else MeasureSpec.makeMeasureSpec(cell, crossMode)
        val free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        offsets = IntArray(holders.size)
        var main = 0
        var line = 0
        var cross = 0
        if (lm != null) holders.forEachIndexed { i, h ->
            val child = h.itemView
            val lp = child.layoutParams as MarginLayoutParams
            val hMargins = lp.leftMargin + lp.rightMargin
            val vMargins = lp.topMargin + lp.bottomMargin
            if (vertical) child.measure(getChildMeasureSpec(cellSpec, hMargins, lp.width), getChildMeasureSpec(free, vMargins, lp.height))
            else child.measure(getChildMeasureSpec(free, hMargins, lp.width), getChildMeasureSpec(cellSpec, vMargins, lp.height))
            if (i % spans == 0) { main += line; line = 0 }
            offsets[i] = main
            line = maxOf(line, if (vertical) child.measuredHeight + vMargins else child.measuredWidth + hMargins)
            cross += if (i < spans) (if (vertical) child.measuredWidth + hMargins else child.measuredHeight + vMargins) else 0
        }
        content = main + line
        val w = if (vertical) cross + paddingLeft + paddingRight else content + paddingLeft + paddingRight
        val h = if (vertical) content + paddingTop + paddingBottom else cross + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val lm = layoutManager ?: return
        val crossSize = if (lm.vertical) (r - l - paddingLeft - paddingRight) else (b - t - paddingTop - paddingBottom)
        holders.forEachIndexed { i, h ->
            val child = h.itemView
            val lp = child.layoutParams as MarginLayoutParams
            val across = (i % lm.spans) * (crossSize / lm.spans)
            val left = paddingLeft + lp.leftMargin + if (lm.vertical) across else offsets[i]
            val top = paddingTop + lp.topMargin + if (lm.vertical) offsets[i] else across
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
        scrollWithin(0)
    }

    private fun mainScroll() = if (layoutManager?.vertical != false) scrollY else scrollX

    private fun scrollWithin(delta: Int) {
        val vertical = layoutManager?.vertical ?: true
        val view = if (vertical) height - paddingTop - paddingBottom else width - paddingLeft - paddingRight
        val target = (mainScroll() + delta).coerceIn(0, maxOf(0, content - view))
        if (vertical) scrollTo(0, target) else scrollTo(target, 0)
    }

    override fun computeVerticalScrollRange() = if (layoutManager?.vertical != false) content else super.computeVerticalScrollRange()
    override fun computeHorizontalScrollRange() = if (layoutManager?.vertical == false) content else super.computeHorizontalScrollRange()

    private fun along(ev: MotionEvent) = if (layoutManager?.vertical != false) ev.y else ev.x

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastTouch = along(ev); dragging = false }
            MotionEvent.ACTION_MOVE -> if (Math.abs(along(ev) - lastTouch) > touchSlop) { dragging = true; lastTouch = along(ev) }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastTouch = along(ev)
            // Scrolling only follows the finger, and nothing moves after release, unlike
            // RecyclerView, which flings.
            MotionEvent.ACTION_MOVE -> { scrollWithin((lastTouch - along(ev)).toInt()); lastTouch = along(ev) }
        }
        return true
    }

    /**
     * Rows get plain MarginLayoutParams, not the RecyclerView.LayoutParams that the library gives
     * them.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)
    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    override fun generateLayoutParams(p: LayoutParams): LayoutParams = if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
