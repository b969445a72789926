package business.visiting.card.maker.inapp

/**
 * The verified purchases the user owns, by sku.
 */
class Inventory {
    private val purchaseMap = HashMap<String, Purchase>()

    fun getPurchase(sku: String): Purchase? = purchaseMap[sku]

    internal fun addPurchase(purchase: Purchase) {
        // A second purchase with the same sku replaces the first, so there is one entry per sku.
        purchaseMap[purchase.sku] = purchase
    }
}
