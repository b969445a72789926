package business.visiting.card.maker.pojo

import android.graphics.drawable.Drawable

/**
 * One format shape option: its icon and label.
 */
class FormatShapeClass {
    /**
     * Both fields are filled in after construction; icon is null until then.
     */
    var icon:Drawable?=null
    var name=""
}
