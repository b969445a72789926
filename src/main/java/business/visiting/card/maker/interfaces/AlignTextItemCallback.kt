/*
 * Callback contract that takes one Int position for an align-text item.
 */
package business.visiting.card.maker.interfaces

interface AlignTextItemCallback {
    fun onAlignTextItemCallback(mPos:Int)
}
