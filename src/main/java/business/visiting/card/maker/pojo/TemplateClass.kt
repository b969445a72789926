/*
 * Front and back Drawables, a template number string defaulting to "0", and a premium flag.
 */
package business.visiting.card.maker.pojo

import android.graphics.drawable.Drawable

class TemplateClass {
    var frontImage: Drawable? = null
    var backImage: Drawable? = null
    var templateNo = "0"
    var isPremium = false
}
