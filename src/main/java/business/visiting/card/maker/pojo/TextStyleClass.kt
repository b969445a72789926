/*
 * Holds a font name, an optional Typeface, a selection flag and an Int pos.
 */
package business.visiting.card.maker.pojo

import android.graphics.Typeface

class TextStyleClass {
    var name=""
    var fontTypeFace:Typeface?=null
    var isSelected=false
    var pos=0
}
