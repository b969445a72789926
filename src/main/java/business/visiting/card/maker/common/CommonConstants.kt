/*
 * Collects the app's fixed values in one object: asset and folder names, request codes, key
 * strings, saved file names, view-type and move-direction tags, dialog captions, editor labels,
 * date patterns and user messages. Every member except the last three is a const val. Its value is
 * a compile-time string or Int copied into each place that uses it, so changing one needs a
 * rebuild of every user. The last three are plain vars that can be reassigned while the app runs.
 */
package business.visiting.card.maker.common

object CommonConstants {

    /**
     * Prefix in Android's file URI form for the APK assets folder; a file name such as
     * DefaultAssetsFont can be appended to it to build a full URI.
     */
    const val AssetsFolderPath = "file:///android_asset/"
    const val DefaultAssetsFont = "Quicksand-Regular.ttf"
    /**
     * The three request codes, 222, 111 and 10001, differ from one another, so a result handler
     * can tell them apart by value alone.
     */
    const val RequestCodePermission = 222
    const val ReqCodeDataUpdated = 111
    /**
     * Plain folder names with no separators or slashes, meant to be joined onto a parent path.
     */
    const val DirTemplates = "Templates"
    const val DirCardMakerPro = "CardMakerPro"
    const val DirFonts = "Fonts"
    const val DirIcons = "Icons"
    const val DirLogos = "Logos"
    const val DirShapes = "Shapes"
    const val DirSavedCard = "SavedCard"

    /**
     * Key strings; each value matches its name without the Key prefix, so keys must stay unique or
     * two entries would overwrite each other.
     */
    const val KeyIsFirstTime = "IsFirstTime"
    const val KeyIsFirstTimePremium = "IsFirstTimePremium"
    const val KeyIsFrontCard = "IsFrontCard"
    const val KeyIsFrom = "IsFrom"
    const val KeyIsDataUpdated = "IsDataUpdated"
    const val KeyIsFromEditing = "IsFromEditing"
    const val KeyIsFromTemplateList = "IsFromTemplateList"
    const val KeyIsFromSavedCardList = "IsFromSavedCardList"
    const val KeySavedDirName = "SavedDirName"
    const val KeyItemPos = "ItemPos"
    const val KeyFrontCard = "FrontCard"
    const val KeyBackCard = "BackCard"
    const val KeyCardPreviewPath = "CardPreviewPath"
    /**
     * These four values are full file names ending in .png, unlike the Key and Path constants,
     * which carry no extension.
     */
    const val KeySavedFrontCardNameWithExt = "FrontCard.png"
    const val KeySavedBackCardNameWithExt = "BackCard.png"
    const val KeySaveToGallery = "Save to Gallery"
    const val KeyEdit = "Edit"
    const val KeyDelete = "Delete"
    const val KeyShare = "Share"
    const val FrontCardPreviewWithExt = "FrontCardPreview.png"
    const val BackCardPreviewWithExt = "BackCardPreview.png"
    /**
     * Constants marked WithExt hold file names with an extension; those marked Path or SavedViews
     * are bare names, and the two kinds must not be swapped.
     */
    const val SVFrontCard = "SVFrontCard"
    const val SVFrontCardOriginalWithExt = "FrontCardOriginal.png"
    const val SVFrontCardThumbWithExt = "FrontCardThumb.png"
    const val SVFrontCardOriginalPath = "SVFrontCardOriginalPath"
    const val SVFrontCardThumbPath = "SVFrontCardThumbPath"
    const val SVFrontCardSavedViews = "SVFrontCardSavedViews"
    const val SVBackCard = "SVBackCard"
    const val SVBackCardOriginalWithExt = "BackCardOriginal.png"
    const val SVBackCardThumbWithExt = "BackCardThumb.png"
    const val SVBackCardOriginalPath = "SVBackCardOriginalPath"
    const val SVBackCardThumbPath = "SVBackCardThumbPath"
    const val SVBackCardSavedViews = "SVBackCardSavedViews"
    const val SVTemplateItemPos = "SVTemplateItemPos"
    /**
     * The one JSON file name here; the SV keys below are plain strings that could serve as field
     * names inside it.
     */
    const val SVConfigJsonFileWithExt = "SavedViewConfig.json"
    const val SVViewId = "SVViewId"
    const val SVViewType = "SVViewType"
    const val SVPosX = "SVPosX"
    const val SVPosY = "SVPosY"
    const val SVScaleX = "SVScaleX"
    const val SVScaleY = "SVScaleY"
    const val SVWidth = "SVWidth"
    const val SVHeight = "SVHeight"
    const val SVTextStyle = "SVTextStyle"
    const val SVTextSpacing = "SVTextSpacing"
    const val SVTextSize = "SVTextSize"
    const val SVTextColor = "SVTextColor"
    const val SVTextAlign = "SVTextAlign"
    const val SVTextContent = "SVTextContent"
    const val SVImagePath = "SVImagePath"
    const val SVLineSpacing = "SVLineSpacing"
    const val SVImageColor = "SVImageColor"
    const val SVImageAlpha = "SVImageAlpha"
    const val SVTextIsStrike = "SVTextIsStrike"
    const val SVTextAlpha = "SVTextAlpha"
    const val SVTextIsUnderlined = "SVTextIsUnderlined"
    const val SVFontStyle = "SVFontStyle"

    /**
     * Each view-type tag equals its own constant name, so comparing a stored string against these
     * constants works only while the values stay unchanged.
     */
    const val ViewTypeText = "ViewTypeText"
    const val ViewTypeShape = "ViewTypeShape"
    const val ViewTypeIcon = "ViewTypeIcon"
    const val ViewTypeLogo = "ViewTypeLogo"

    /**
     * Four direction tags, each equal to its constant name.
     */
    const val MoveViewTop = "MoveViewTop"
    const val MoveViewBottom = "MoveViewBottom"
    const val MoveViewLeft = "MoveViewLeft"
    const val MoveViewRight = "MoveViewRight"

    /**
     * Button and dialog captions; CapDelete, KeyDelete and LabelDelete hold the same text, so
     * equality checks cannot tell them apart.
     */
    const val CapExit = "Exit"
    const val CapCancel = "Cancel"
    const val CapPermission = "Permission"
    const val CapContinue = "Continue"
    const val CapClean = "Clean"
    const val CapDuplicate = "Duplicate"
    const val CapRemove = "Remove"
    const val CapDelete = "Delete"
    const val CapAdd = "Add"
    const val CapConfirm = "Confirm"
    const val CapPleaseWait = "Please wait..."

    /**
     * Labels shown in the editor; LabelEdit, LabelDuplicate, LabelDelete and LabelShare repeat the
     * text of other constants.
     */
    const val LabelTemplate = "Template"
    const val LabelText = "Text"
    const val LabelShape = "Shape"
    const val LabelIcon = "Icon"
    const val LabelLogo = "Logo"
    const val LabelEdit = "Edit"
    const val LabelSize = "Size"
    const val LabelTextSpace = "Text Space"
    const val LabelColor = "Color"
    const val LabelAlign = "Align"
    const val LabelStyle = "Style"
    const val LabelLeft = "Left"
    const val LabelCenter = "Center"
    const val LabelRight = "Right"
    const val LabelJustify = "Justify"
    const val LabelUnderlined = "Underlined"
    const val LabelStrike = "Strike"
    const val LabelLineSpace = "Line Space"
    const val LabelBackground = "Background"
    const val LabelOpacity = "Opacity"
    const val LabelBold = "Bold"
    const val LabelItalic = "Italic"
    const val LabelDuplicate = "Duplicate"
    const val LabelDelete = "Delete"
    const val LabelPreview = "Preview"
    const val LabelClean = "Clean"
    const val LabelSave = "Save"
    const val LabelShare = "Share"
    const val LabelFrontSide = "Front Side"
    const val LabelBackSide = "Back Side"
    const val LabelDownload = "Download"
    const val LabelStroke = "Stroke"

    /**
     * SimpleDateFormat pattern giving fourteen digits from year down to second, so formatted
     * stamps sort in time order as plain strings.
     */
    const val CapDateFormatDatabase = "yyyyMMddHHmmss"
    /**
     * Uses hh for a 12-hour clock and a for the AM or PM marker, so without the marker two times
     * would read the same.
     */
    const val CapDateFormatDisplay = "dd/MM/yyyy hh:mm:ss a"

    /**
     * Fixed English messages.
     */
    const val MsgPleaseSelectItem = "Please select item first."
    const val MsgAllowPermission = "Please allow all required permission to continue..."
    const val MsgDoYouWantToExit = "Are you sure do you want to exit?"
    const val MsgDoYouWantToClean = "Are you sure do you want to clean this screen?"
    const val MsgDoYouWantToDuplicate = "Are you sure do you want to duplicate this item?"
    const val MsgDoYouWantToRemove = "Are you sure do you want to remove this item?"
    const val MsgDoYouWantToAdd = "Are you sure do you want to add this item?"
    const val MsgDoubleBackToExit = "Click back again to Exit..."
    const val MsgCardSavedSuccessfully = "Card saved successfully.."
    const val MsgCardDownloadedSuccessfully = "Card downloaded successfully.."
    const val MsgPleaseEnterText = "Please enter some text."
    const val MsgSomethingWrong = "Something went wrong. Please try again!"
    const val MsgTemplateDeletedSuccessfully = "Template deleted successfully.."
    const val MsgDoYouWantToDeleteTemplate = "Are you sure do you want to delete this template?"
    const val MsgNoItemsInEditor = "There are no items in editor."
    const val MsgAlreadyPurchased = "Already Purchased!"

    const val RequestCodePremium = 10001
    const val IsAnyCardPremium = "IsAnyCardPremium"
    /**
     * Ends in an underscore, so a suffix joined to it stays visibly separate from the prefix.
     */
    const val SKUPremiumTemplateNo = "premium_template_no_"

    /**
     * Mutable, unlike every constant above; it starts with the same text as ENABLE, and since
     * ENABLE and DISABLE are vars too, any of the three can be changed at runtime.
     */
    var STATUS_ENABLE_DISABLE: String = "Enable"
    var ENABLE: String = "Enable"
    var DISABLE: String = "Disable"
}
