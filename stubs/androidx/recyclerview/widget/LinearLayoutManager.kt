// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (recyclerview): one row after
// another, down (VERTICAL) or across (HORIZONTAL); RecyclerView does the layout.
package androidx.recyclerview.widget

import android.content.Context

/**
 * reverseLayout is kept but ignored, while the library lays the rows out reversed.
 */
open class LinearLayoutManager(context: Context?, val orientation: Int, val reverseLayout: Boolean) : RecyclerView.LayoutManager() {
    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
        const val VERTICAL = RecyclerView.VERTICAL
    }

    override val vertical get() = orientation == VERTICAL
    override val spans get() = 1
}
