/*
 * Runs the load of all time blocks for the Excel download after checking the subscription, and
 * tells non-subscribers about the Plus feature. When setup is OK and the client is ready, the
 * purchase query sets the shared plusFlags[0]. On the UI thread, a subscriber starts
 * TimeBlockLoadTask at once, while a non-subscriber sees a dialog offering the membership screen
 * or a plain load. If the client is not ready, or setup returns any non-OK code, an OK dialog is
 * shown and the load runs anyway. Every load builds a TimeblockItem with action
 * LOAD_ALL_TIME_BLOCKS and runs it on AsyncTask's thread pool.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.bootstrap.AppUtils;
import app.model.TimeblockItem;
import app.tasks.TimeBlockLoadTask;

import androidx.core.app.ActivityOptionsCompat;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.List;

/**
 * Listener to handle excel download in Google billing client
 */
public final class ExportBillingListener implements BillingClientStateListener {
    public final AccountSyncActivity activity;
    public final BillingClient billingClient;
    /**
     * Shared with the caller. It is set to true on a qualifying purchase and never reset here, and
     * the query paths copy it into the load item as the string true or false.
     */
    public final boolean[] plusFlags;

    public ExportBillingListener(AccountSyncActivity activity, BillingClient billingClient, boolean[] plusFlags) {
        this.activity = activity;
        this.billingClient = billingClient;
        this.plusFlags = plusFlags;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Unlike the other billing listeners, every non-OK code, not only BILLING_UNAVAILABLE,
        // falls to the final else, which still loads the data.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is ready. You can query purchases here.
            if (billingClient.isReady()) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (list != null && !list.isEmpty()) {
                                    for (Purchase purchase : list) {
                                        // A purchase counts when it is PURCHASED and either lists
                                        // plus_yearly, or is auto-renewing and lists plus_monthly;
                                        // && binds before ||.
                                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                                                || (purchase.getSkus() == null ||
                                                !purchase.isAutoRenewing() ||
                                                !purchase.getSkus().contains("plus_monthly"))
                                                && !purchase.getSkus().contains("plus_yearly")) {
                                            continue;
                                        }

                                        plusFlags[0] = true;
                                    }
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!plusFlags[0]) {
                                            // Skipped for a destroyed activity so no dialog is
                                            // attached to a finished window; in that case nothing
                                            // is loaded either.
                                            if (!activity.isDestroyed()) {
                                                // Placeholders {0}, {1} and {2} in the message are
                                                // replaced with 500, 3 and 30 in turn. The fallback
                                                // dialogs below repeat the same substitution.
                                                new MaterialAlertDialogBuilder(activity)
                                                        .setTitle(activity.getString(R.string.download_excel_btn_text))
                                                        .setMessage(activity.getString(R.string.download_excel__plus_feature_msg)
                                                                .replace("{0}", String.valueOf(500))
                                                                .replace("{1}", String.valueOf(3))
                                                                .replace("{2}", String.valueOf(30)))
                                                        .setPositiveButton(EffectiveOne.getInstance().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // OK opens MembershipActivity with the PLUS extra
                                                                // set to true and a scene transition; this button
                                                                // loads no data.
                                                                Intent intent = new Intent(activity, MembershipActivity.class);
                                                                intent.putExtra("PLUS", true);
                                                                activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
                                                            }
                                                        }).setNegativeButton(EffectiveOne.getInstance().getString(R.string.no),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        // execute time blocks load task without date range
                                                                        TimeBlockLoadTask task = new TimeBlockLoadTask(activity, true, activity);
                                                                        // No still loads all time blocks. The flag is read
                                                                        // when the button is pressed, so the value is
                                                                        // normally the string false.
                                                                        TimeblockItem item = new TimeblockItem();
                                                                        item.value = String.valueOf(plusFlags[0]);
                                                                        item.action = "LOAD_ALL_TIME_BLOCKS";
                                                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
                                                                    }
                                                                })
                                                        .setIcon(R.drawable.ic_unlock)
                                                        .setCancelable(false)
                                                        .show();
                                            }

                                        } else {
                                            // execute time blocks load task without date range
                                            TimeBlockLoadTask task = new TimeBlockLoadTask(activity, true, activity);
                                            // Subscriber path loads without any prompt, and the
                                            // item's value becomes the string true.
                                            TimeblockItem item = new TimeblockItem();
                                            item.value = String.valueOf(plusFlags[0]);
                                            item.action = "LOAD_ALL_TIME_BLOCKS";
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
                                        }

                                    }

                                });

                            }

                        });

            } else {
                // Client not ready: show the Plus message in an OK dialog, then load anyway.
                // Unlike the query paths, item.value is not set here.
                AppUtils.showOkDialog(activity, "", activity.getString(R.string.download_excel__plus_feature_msg)
                        .replace("{0}", String.valueOf(500))
                        .replace("{1}", String.valueOf(3))
                        .replace("{2}", String.valueOf(30)));

                // execute time blocks load task without date range
                TimeBlockLoadTask task = new TimeBlockLoadTask(activity, true, activity);
                TimeblockItem item = new TimeblockItem();
                item.action = "LOAD_ALL_TIME_BLOCKS";
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
            }

        } else {
            // Any non-OK setup code gets the same message-and-load fallback, again without setting
            // item.value.
            AppUtils.showOkDialog(activity, "", activity.getString(R.string.download_excel__plus_feature_msg)
                    .replace("{0}", String.valueOf(500))
                    .replace("{1}", String.valueOf(3))
                    .replace("{2}", String.valueOf(30)));

            // execute time blocks load task without date range
            TimeBlockLoadTask task = new TimeBlockLoadTask(activity, true, activity);
            TimeblockItem item = new TimeblockItem();
            item.action = "LOAD_ALL_TIME_BLOCKS";
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
        }
    }

    /**
     * Disconnection is ignored; no retry or load happens here.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
