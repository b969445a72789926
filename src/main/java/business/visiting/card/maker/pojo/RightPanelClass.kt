/*
 * Holds an optional icon, a name and a selected flag, all empty or false by default.
 */
package business.visiting.card.maker.pojo

import android.graphics.drawable.Drawable

class RightPanelClass {
    var icon:Drawable?=null
    var name=""
    var isSelected=false
}
