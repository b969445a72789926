/*
 * Holds one color int and whether it is selected; defaults are 0 and false.
 */
package business.visiting.card.maker.pojo

class IconColorClass {
    var colorValue=0
    var isSelected=false
}
