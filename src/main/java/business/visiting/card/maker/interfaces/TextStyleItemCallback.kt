/*
 * Delivers one Int position to implementers for a text style item.
 */
package business.visiting.card.maker.interfaces

interface TextStyleItemCallback {
    fun onTextStyleItemCallback(mPos:Int)
}
