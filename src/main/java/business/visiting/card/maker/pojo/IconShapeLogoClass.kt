/*
 * Pairs a path string with an optional Drawable icon; the path starts empty.
 */
package business.visiting.card.maker.pojo

import android.graphics.drawable.Drawable

class IconShapeLogoClass {
    var path:String=""
    var icon:Drawable?=null
}
