/*
 * Callback that receives a String type and an Int position when an item is clicked.
 */
package business.visiting.card.maker.interfaces

interface AdapterItemTypeCallback {
    fun onAdapterItemTypeClick(mType:String,mPos:Int)
}
