package business.visiting.card.maker.inapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered for "com.android.vending.billing.PURCHASES_UPDATED": tells the listener that the
 * owned purchases changed.
 */
class IabBroadcastReceiver(private val listener: IabBroadcastListener) : BroadcastReceiver() {
    interface IabBroadcastListener {
        fun receivedBroadcast()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The intent is not read; every broadcast reaches the listener the same way.
        listener.receivedBroadcast()
    }
}
