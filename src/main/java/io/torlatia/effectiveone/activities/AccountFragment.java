/*
 * Shows the account panel as a bottom sheet over the dashboard and fills its account type from
 * Play Billing. onCreateView builds a fresh billing client and connects it with
 * BillingSetupListener, which queries subscriptions and sets the type text to Plus or basic.
 * onDismiss hides the dashboard overlay, and onDestroyView ends the billing connection the view
 * opened. The listener reaches the fragment's billingClient and accountTypeText fields, so those
 * must be set before the connection answers.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import java.util.List;
import app.bootstrap.AppUtils;
import app.calendar.ActivityResultListener;

/**
 * The account panel opened from the dashboard's account name and image: the account name, the
 * account type (Plus or basic, asked of Play Billing) and the way to backup and sync.
 */
public class AccountFragment extends BottomSheetDialogFragment {

    /**
     * The host of the panel; it takes the results of the screens the panel leads to.
     */
    public interface AccountListener extends ActivityResultListener {
    }

    /**
     * The dashboard that opened the panel; the sync row starts its backup and onDismiss hides its
     * overlay.
     */
    public final DashboardActivity activity;
    public BillingClient billingClient;
    public TextView accountTypeText;

    public AccountFragment(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_fragment, container, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        MaterialTextView accountName = rootView.findViewById(R.id.accountName);
        // Without a stored GUEST_ACCOUNT_NAME the panel shows the guest title string.
        accountName.setText(preferences.getString("GUEST_ACCOUNT_NAME", getString(R.string.guest_title_name)));
        accountTypeText = rootView.findViewById(R.id.accountType);
        rootView.findViewById(R.id.account_sync_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel closes before the backup starts, which also runs onDismiss and hides
                // the overlay; allowing state loss keeps the dismiss from throwing once the host's
                // state is saved.
                dismissAllowingStateLoss();
                DashboardActivity.startBackup(activity);
            }
        });
        // The account type stays empty until billing answers.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
                .setListener(new EmptyPurchasesUpdatedListener()).build();
        // The listener reads fragment.billingClient to query purchases, so the field is assigned
        // before the connection starts.
        billingClient.startConnection(new BillingSetupListener(this));
        return rootView;
    }

    /**
     * However the panel closes, the dashboard's overlay goes with it.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (activity.transparentLayout != null) {
            activity.transparentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Each view builds its own client, so the one made in onCreateView is released here.
        billingClient.endConnection();
        super.onDestroyView();
    }

    /**
     * Shows the basic account type: no Plus subscription, or one that does not renew.
     */
    public static void loadReminderSettings(AccountFragment fragment) {
        // Billing can answer after the host activity is gone or before the text view exists; then
        // nothing is set.
        if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed() && fragment.accountTypeText != null) {
            fragment.accountTypeText.setText(fragment.getString(R.string.basicAccountType_msg));
        }
    }

    public static final class BillingSetupListener implements BillingClientStateListener {
        private final AccountFragment fragment;

        public BillingSetupListener(final AccountFragment af) {
            this.fragment = af;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (fragment.billingClient.isReady()) {
                    // Only subscriptions are asked for, so one-off purchases never change the
                    // account type.
                    fragment.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // A null list counts as no subscription and shows the basic type.
                            if (list == null || list.isEmpty()) {
                                AccountFragment.loadReminderSettings(fragment);
                            } else {
                                for (Purchase purchase : list) {
                                    // For example, a purchase whose skus hold plus_yearly and that
                                    // auto-renews shows the Plus text, and the same purchase
                                    // without renewal shows basic. A purchase with neither sku
                                    // leaves the text unchanged, and with several Plus purchases
                                    // the last one in the list sets the text.
                                    if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed() && purchase.getSkus() != null && purchase.isAutoRenewing() && (purchase.getSkus().contains("plus_monthly") || purchase.getSkus().contains("plus_yearly"))) {
                                        fragment.getActivity().runOnUiThread(new Runnable() {

                                            @Override
                                            public final void run() {
                                                fragment.accountTypeText.setText(fragment.getString(R.string.plusAccountType_valid_till_msg));
                                            }
                                        });
                                    } else if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed() && purchase.getSkus() != null && !purchase.isAutoRenewing() && (purchase.getSkus().contains("plus_monthly") || purchase.getSkus().contains("plus_yearly"))) {
                                        fragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                AccountFragment.loadReminderSettings(fragment);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Setup reported OK but the client is not ready, so no query is made and the
                    // type stays empty.
                    AppUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.billing_client_not_ready_error_msg));
                }
            } else {
                // The raw billing response code is shown, and the type stays empty.
                AppUtils.showShortToast(fragment.getActivity(), "Error: " + billingResult.getResponseCode());
            }
        }


        @Override
        public void onBillingServiceDisconnected() {
        }
    }
}
