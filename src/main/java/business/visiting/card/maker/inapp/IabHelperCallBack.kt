package business.visiting.card.maker.inapp

/**
 * Callback for in-app purchase results that did not complete.
 */
interface IabHelperCallBack {
    fun purchaseFailResponse(result: IabResult) //when payment failed because of some reason.
}
