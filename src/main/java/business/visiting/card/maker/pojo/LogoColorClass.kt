/*
 * A color int plus a selected flag, starting at zero and false.
 */
package business.visiting.card.maker.pojo

class LogoColorClass {
    var colorValue=0
    var isSelected=false
}
