package io.torlatia.effectiveone.activities

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.bootstrap.AppUtils
import app.bootstrap.SwipeActionCallback
import app.calendar.ItemActionCallbacks
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import io.torlatia.effectiveone.R

class AddNewTimeblockSettingsFragment {
    class NoOpDialogClickListener: DialogInterface.OnClickListener {
        override fun onClick(v: DialogInterface, w: Int) {

        }
    }

    /**
     * Purchase updates are ignored. Subscription state is read only through queryPurchasesAsync.
     */
    class PurchaseUpdateListener : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {

        }
    }

    /**
     * Handles the billing connection result. Response codes other than 0 and 3 lead to no query
     * and no message.
     */
    class BillingSetupListener(val fragment: AddNewTimeblockSettingsFragment,
                               val hasSubscription: Boolean) : BillingClientStateListener {

        // Response code 0 is OK, 3 is billing unavailable
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == 0) {
                // Setup can finish with OK while the client is still not ready. That case gets the
                // same error and popup as billing being unavailable.
                if (fragment.billingClient.isReady) {
                    // The response comes back through PurchaseQueryCallback, which moves to the UI
                    // thread before touching any views.
                    fragment.billingClient.queryPurchasesAsync("subs", PurchaseQueryCallback(this))
                } else {
                    AppUtils.showErrorMessage(fragment.activity, fragment.getString(R.string.billing_client_not_ready_error_msg))
                    AppUtils.showSubscriptionPopup(fragment.getString(R.string.timeblock_ringtone_label), fragment.activity, false)
                }
            } else if (billingResult.responseCode == 3) {
                AppUtils.showErrorMessage(fragment.activity, fragment.getString(R.string.billing_client_not_ready_error_msg))
                AppUtils.showSubscriptionPopup(fragment.getString(R.string.timeblock_ringtone_label), fragment.activity, false)
            }
        }

        override fun onBillingServiceDisconnected() {

        }

        class PurchaseQueryCallback(private val billingListener: BillingSetupListener) : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
                var hasSubscription = false
                // A null or empty purchase list leaves the flag false, so the result counts as no
                // subscription.
                if (!purchases.isNullOrEmpty()) {
                    for (p in purchases) {
                        if (p.skus != null && p.isAutoRenewing && p.skus.contains("plus_monthly") || p.skus.contains("plus_yearly")) {
                            // Any matching purchase sets the flag, and later purchases never clear
                            // it.
                            hasSubscription = true
                        }
                    }
                }
                // The fragment can lose its activity before the async query returns. In that case
                // no views are touched.
                if (billingListener.fragment.activity != null) {
                    billingListener.fragment.activity!!.runOnUiThread(PurchaseQueryCallback.ToggleVisibilityRunnable(this, hasSubscription))
                }
            }

            /**
             * Runs on the UI thread because it changes the switch state and view visibility.
             */
            class ToggleVisibilityRunnable(private val responseListener: PurchaseQueryCallback, private val hasSubscription: Boolean) : Runnable {
                override fun run() {
                    // Without an active subscription the ringtone option stays off
                    if (!hasSubscription && responseListener.billingListener.hasSubscription) {
                        AppUtils.showSubscriptionPopup(responseListener.billingListener.fragment.getString(R.string.timeblock_ringtone_label), responseListener.billingListener.fragment.activity, false)
                        responseListener.billingListener.fragment.ringtoneSwitch.setChecked(false)
                    } else if (responseListener.billingListener.hasSubscription && !responseListener.billingListener.fragment.enableRingtone()) {
                        responseListener.billingListener.fragment.ringtoneSwitch.setChecked(false)
                    }
                    // Visibility is read after any reset above, so the three ringtone views always
                    // show or hide together.
                    val fragment = responseListener.billingListener.fragment
                    fragment.ringtoneOptionsView.visibility = if (fragment.ringtoneSwitch.isChecked) View.VISIBLE else View.GONE
                    fragment.ringtoneDetailsView.visibility = if (fragment.ringtoneSwitch.isChecked) View.VISIBLE else View.GONE
                    fragment.ringtoneHeaderView.visibility = if (fragment.ringtoneSwitch.isChecked) View.VISIBLE else View.GONE
                }
            }
        }
    }

    class NoOpDialogClickListenerT : DialogInterface.OnClickListener {
        override fun onClick(v: DialogInterface, w: Int) {

        }
    }

    class NoOpDialogClickListenerU : DialogInterface.OnClickListener {
        override fun onClick(v: DialogInterface, w: Int) {

        }
    }

    class TimeblockSelectionAdapter(context: Context, recyclerView: RecyclerView, itemClickCallback: ItemActionCallbacks) : SwipeActionCallback(context, recyclerView, itemClickCallback, false, false) {
        /**
         * No actions are added, so rows offer no swipe actions.
         */
        override fun collectActions(holder: RecyclerView.ViewHolder?, actions: MutableList<SwipeActionCallback.SwipeAction>?) {

        }
    }

    /**
     * Each override only calls super, so the observer behaves like the default.
     */
    class TimeblockDataObserver: RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
        }
    }
}
