/*
 * Stores a directory name and four image path strings, all empty at first.
 */
package business.visiting.card.maker.pojo

class SavedCardClass {
    var savedDirName=""
    var frontThumbImagePath=""
    var backThumbImagePath=""
    var frontOriginalImagePath=""
    var backOriginalImagePath=""
}
