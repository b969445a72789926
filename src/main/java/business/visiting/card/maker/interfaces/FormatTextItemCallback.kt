/*
 * Single callback with one Int position for a format text item.
 */
package business.visiting.card.maker.interfaces

interface FormatTextItemCallback {
    fun onFormatTextItemCallback(mPos:Int)
}
