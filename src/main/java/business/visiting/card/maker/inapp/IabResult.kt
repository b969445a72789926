package business.visiting.card.maker.inapp

/**
 * The outcome of a billing operation: the service's response code (0 is success) and a message.
 */
class IabResult(val response: Int, private val message: String) {
    /**
     * Only response 0 counts as success; every other code, negative ones included, is a failure.
     */
    val isSuccess: Boolean
        get() = response == 0
    val isFailure: Boolean
        get() = !isSuccess

    override fun toString(): String = "$message (response: $response)"
}
