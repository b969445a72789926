/*
 * Holds an optional front and back Drawable, both null until set.
 */
package business.visiting.card.maker.pojo

import android.graphics.drawable.Drawable

class BackgroundImageClass {
    var frontImage: Drawable? = null
    var backImage: Drawable? = null
}
