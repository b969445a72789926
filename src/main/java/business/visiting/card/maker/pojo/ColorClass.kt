/*
 * Mutable color int with a selection flag; defaults are 0 and unselected.
 */
package business.visiting.card.maker.pojo

class ColorClass {
    var colorValue=0
    var isSelected=false
}
