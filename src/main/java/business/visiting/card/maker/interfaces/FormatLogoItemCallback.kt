/*
 * Passes a single Int position to implementers for a format logo item.
 */
package business.visiting.card.maker.interfaces

interface FormatLogoItemCallback {
    fun onFormatLogoItemCallback(mPos:Int)
}
