/*
 * Drives TemplateActivity's billing under Robolectric. Each test opens the template list, with or
 * without installPlayStoreStandIn() first, and reads the outcome from four places: log lines under
 * the "<><>" tag, the alert dialogs still showing, the latest toast, and the purchased flag that
 * CommonUtilities keeps in preferences. The purchase path is reached by clearing a template's
 * isPremium flag and clicking its row, which launches an intent sender with request code 10001.
 * The test then feeds the result back with callOnActivityResult.
 */
package business.visiting.card.maker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import business.visiting.card.maker.activities.TemplateActivity
import business.visiting.card.maker.common.CommonUtilities
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Inventory queries run as AsyncTasks; running their work in place before each test lets one
     * idle() carry a query through to its logged result.
     */
    @Before
    fun runAsyncTasksInline() = ShadowPausedAsyncTask.overrideExecutor { it.run() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openTemplates() = Robolectric.buildActivity(TemplateActivity::class.java).setup().get().also { idle() }

    /**
     * Matches the whole message, not a prefix, so a message logged twice counts 2.
     */
    private fun logged(msg: String) = ShadowLog.getLogsForTag("<><>").count { it.msg == msg }

    /**
     * Dialogs already dismissed are dropped, so single() below sees only the live alert; any shown
     * dialog that isn't an AlertDialog makes the cast throw.
     */
    private fun alerts() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .map { shadowOf(it as AlertDialog).message.toString() }

    /** Locks the template at [pos] (not premium) and taps its row: the purchase flow; returns its sku. */
    private fun tapLockedTemplate(activity: TemplateActivity, pos: Int): String {
        val template = CommonUtilities.templateClassArrayList[pos]
        // Clearing isPremium makes the click take the purchase flow instead of opening the editor.
        template.isPremium = false
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, so pos must
        // be a row on screen, or the !! fails here.
        val row = activity.findViewById<RecyclerView>(R.id.rvTemplateList).findViewHolderForAdapterPosition(pos)!!
        row.itemView.findViewById<View>(R.id.flMain).performClick()
        idle()
        // The sku is the prefix plus templateNo, e.g. templateNo 3 gives premium_template_no_3;
        // tests use it to read the preference flag.
        return "premium_template_no_" + template.templateNo
    }

    @Test
    fun openingTheTemplateListSetsUpBillingAndQueriesTheInventory() {
        installPlayStoreStandIn()
        openTemplates()
        // One query means setup succeeded and the inventory was read once when the list opened.
        assertEquals(1, logged("Query inventory finished."))
        assertEquals(1, logged("User is NOT PREMIUM"))
        assertEquals(emptyList<String>(), alerts())
    }

    @Test
    fun withoutThePlayStoreTheSetupFailureIsShown() {
        openTemplates()
        // Without installPlayStoreStandIn(), setup fails, its error is the only alert, and no
        // inventory query follows.
        assertTrue(alerts().single().startsWith("Error: Problem setting up in-app billing: "))
        assertEquals(0, logged("Query inventory finished."))
    }

    @Test
    fun buyingAnItemAlreadyOwnedUnlocksItsTemplate() {
        val playStore = installPlayStoreStandIn()
        val activity = openTemplates()
        val sku = "premium_template_no_" + CommonUtilities.templateClassArrayList[0].templateNo
        // Marking the sku owned before the tap makes the flow record it as purchased and toast
        // instead of buying.
        playStore.markOwned(sku)
        tapLockedTemplate(activity, 0)
        assertTrue(CommonUtilities.getIsPurchasedCardFromPref(app, sku))
        assertEquals("Already Purchased!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPurchaseWhoseSignatureDoesNotVerifyIsAnError() {
        installPlayStoreStandIn()
        val activity = openTemplates()
        val sku = tapLockedTemplate(activity, 0)
        // The purchase result below must come back under this same request code to reach the
        // activity's purchase handling.
        assertEquals(10001, shadowOf(activity).lastIntentSenderRequest.requestCode)
        // RESPONSE_CODE 0 and purchaseState 0 report success, but the signature matches no key, so
        // verification alone turns it into an error and no flag is stored.
        val result = Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
            .putExtra("INAPP_PURCHASE_DATA", JSONObject().put("productId", sku).put("purchaseState", 0).toString())
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, result)
        assertTrue(alerts().single().startsWith("Error: Error purchasing: "))
        assertFalse(CommonUtilities.getIsPurchasedCardFromPref(app, sku))
    }

    @Test
    fun aPurchasesUpdatedBroadcastQueriesTheInventoryAgain() {
        installPlayStoreStandIn()
        openTemplates()
        // This broadcast makes the activity query again, so the count goes from 1 to 2.
        app.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED"))
        idle()
        assertEquals(2, logged("Query inventory finished."))
    }
}
