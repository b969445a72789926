/*
 * Orders TextStyleClass items alphabetically by name, ignoring letter case when comparing.
 */
package business.visiting.card.maker.common

import business.visiting.card.maker.pojo.TextStyleClass

class TextStyleNameComparator internal constructor() : Comparator<TextStyleClass> {

    override fun compare(o1: TextStyleClass, o2: TextStyleClass): Int {
        return o1.name.compareTo(o2.name, ignoreCase = true)
    }
}
