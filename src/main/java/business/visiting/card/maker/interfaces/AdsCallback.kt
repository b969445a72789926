package business.visiting.card.maker.interfaces

/**
 * Three no-argument callbacks: ad loading failed, start next screen, and ad close.
 */
interface AdsCallback {
    fun adLoadingFailed()
    fun startNextScreen()
    fun adClose()
}
