/*
 * Single callback with one Int position for a format shape item.
 */
package business.visiting.card.maker.interfaces

interface FormatShapeItemCallback {
    fun onFormatShapeItemCallback(mPos:Int)
}
