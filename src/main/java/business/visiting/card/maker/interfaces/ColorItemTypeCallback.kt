/*
 * Callback that receives a String type and an Int position for color items.
 */
package business.visiting.card.maker.interfaces

interface ColorItemTypeCallback {
    fun onColorItemClick(mType:String,mPos:Int)
}
