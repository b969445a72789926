/*
 * Single-method callback that receives an Int position, mPos, when an adapter item is clicked.
 */
package business.visiting.card.maker.interfaces

interface AdapterItemCallback {
    fun onAdapterItemClick(mPos:Int)
}
