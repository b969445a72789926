// Stand-in for androidx.recyclerview.widget.GridLayoutManager (recyclerview): spanCount rows side
// by side in equal cells; RecyclerView does the layout.
package androidx.recyclerview.widget

import android.content.Context

/**
 * A spanCount under 1 is not rejected here, unlike the library.
 */
open class GridLayoutManager(context: Context?, val spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
        const val VERTICAL = RecyclerView.VERTICAL
    }

    override val spans get() = spanCount
}
