/*
 * Carries a color int and a selection state, initially 0 and unselected.
 */
package business.visiting.card.maker.pojo

class ShapeColorClass {
    var colorValue=0
    var isSelected=false
}
