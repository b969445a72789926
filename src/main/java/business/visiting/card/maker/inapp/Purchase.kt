package business.visiting.card.maker.inapp

import org.json.JSONObject

/**
 * An in-app purchase read from the Play Store's purchase JSON.
 */
class Purchase(private val originalJson: String) {
    /**
     * The constructor throws JSONException on malformed JSON; optString below tolerates a missing
     * key.
     */
    private val json = JSONObject(originalJson)
    val sku: String = json.optString("productId")
    val developerPayload: String = json.optString("developerPayload")

    override fun toString(): String = originalJson
}
