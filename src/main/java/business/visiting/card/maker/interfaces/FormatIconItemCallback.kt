/*
 * One-method callback that passes an Int position for a format icon item.
 */
package business.visiting.card.maker.interfaces

interface FormatIconItemCallback {
    fun onFormatIconItemCallback(mPos:Int)
}
