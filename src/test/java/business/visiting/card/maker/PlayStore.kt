package business.visiting.card.maker

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.android.vending.billing.InAppBillingService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Puts the Play Store's billing service stand-in on the device, as a phone's Play Store would be:
 * the package manager resolves the billing intent to it and binding it gives its binder.
 * Returns the service, so a test may mark an item as owned.
 */
fun installPlayStoreStandIn(): InAppBillingService {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
    val component = ComponentName("com.android.vending", InAppBillingService::class.java.name)
    // Both steps are needed for the billing intent to resolve to this component.
    shadowOf(app.packageManager).addServiceIfNotPresent(component)
    // The filter matches on the action; the intent's package is already the component's own.
    shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter(intent.action))
    val service = Robolectric.setupService(InAppBillingService::class.java)
    // Any bindService with this intent then connects straight to this service's binder.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
    return service
}
