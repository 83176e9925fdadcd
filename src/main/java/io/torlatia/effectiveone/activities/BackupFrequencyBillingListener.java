/*
 * Decides, once billing setup finishes, whether the user may pick an automatic backup interval,
 * and either shows that picker or turns automatic backups off. BillingClient calls
 * onBillingSetupFinished when a connection started with this listener is set up; the method then
 * queries subscription purchases asynchronously and posts the decision to the activity's UI
 * thread. The user counts as Plus only when some purchase passes the test in the purchase loop.
 * For Plus users, a full-width dialog that cannot be cancelled offers six options. Each option
 * saves the choice through AccountSyncActivity.updateConfigById, closes the dialog, and then
 * cancels or schedules the backup alarm.
 */
package io.torlatia.effectiveone.activities;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppDataSeeder;
import app.bootstrap.AppUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.List;

/**
 * Billing listener that shows the backup interval picker to Plus subscribers
 */
public final class BackupFrequencyBillingListener implements BillingClientStateListener {
    /**
     * Hosts the picker. Its backupFrequencyValue view carries the ID, TYPE and ACTION_NAME tags
     * read by the click handlers and the pre-selection loop. Its driveNewDataText view carries the
     * DATETIME tag used when scheduling.
     */
    public final AccountSyncActivity activity;
    /**
     * The client checked with isReady and used for the purchase query once setup reports OK.
     */
    public final BillingClient billingClient;

    public BackupFrequencyBillingListener(AccountSyncActivity activity, BillingClient billingClient) {
        this.activity = activity;
        this.billingClient = billingClient;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only OK leads to a purchase query. BILLING_UNAVAILABLE shows the subscription prompt,
        // and any other response code does nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is ready. You can query purchases for interval backup home screen here.
            if (billingClient.isReady()) {

                // get purchases for backup interval selection popup
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,

                        new PurchasesResponseListener() {
                            // All UI work below is posted through runOnUiThread, so it runs on the
                            // activity's UI thread whatever thread delivers this callback.
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                // Stays false for a null or empty list, so such a result is
                                // handled exactly like a non-subscriber.
                                boolean isUserPlus = false;
                                if (list != null && !list.isEmpty()) {
                                    for (Purchase purchase : list) {
                                        // && binds tighter than ||, so a purchase is skipped when
                                        // it is not PURCHASED, or when it lacks plus_yearly and
                                        // also fails any one of: having SKUs, auto-renewing,
                                        // listing plus_monthly. Example: a PURCHASED, non-renewing
                                        // purchase listing plus_yearly is kept. The same purchase
                                        // listing only plus_monthly is skipped. A PURCHASED,
                                        // auto-renewing plus_monthly purchase is kept.
                                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                                                || (purchase.getSkus() == null ||
                                                !purchase.isAutoRenewing() ||
                                                !purchase.getSkus().contains("plus_monthly"))
                                                && !purchase.getSkus().contains("plus_yearly")) {
                                            continue;
                                        }

                                        // One qualifying purchase is enough, and later purchases
                                        // in the list cannot clear the flag again.
                                        isUserPlus = true;
                                    }
                                }

                                // Copied into a final local because the anonymous Runnable may
                                // only capture effectively final variables, and isUserPlus is
                                // reassigned in the loop.
                                final boolean subscribed = isUserPlus;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Non-subscriber path: show the subscription prompt, store
                                        // NEVER as the backup interval, and cancel any scheduled
                                        // backup alarm. A user without a qualifying purchase
                                        // therefore also loses a previously chosen interval.
                                        if (!subscribed) {
                                            AppUtils.showSubscriptionPopup(activity.getString(R.string.backup_frequency_label), activity, false);
                                            // Here the config id and type are both the literal
                                            // BACK_UP_INTERVAL, and the label comes from
                                            // AppDataSeeder's NEVER entry. This differs from the
                                            // dialog options, which take id and type from the tags
                                            // on backupFrequencyValue.
                                            AccountSyncActivity.updateConfigById(activity, "BACK_UP_INTERVAL", "NEVER",
                                                    AppDataSeeder.getStringByName(EffectiveOne.instance.getApplicationContext(),
                                                            "NEVER"), "BACK_UP_INTERVAL");
                                            AppUtils.cancelBackupAlarm(activity);
                                        } else {
                                            // Inflate the custom dialog layout
                                            View dialogView = activity.getLayoutInflater().inflate(R.layout.interval_picker_popup, null);

                                            // Create the alert dialog
                                            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                                            dialogBuilder.setView(dialogView);
                                            // The dialog is created before the option listeners
                                            // because every listener captures it to dismiss it
                                            // after saving.
                                            final AlertDialog dialog = dialogBuilder.create();

                                            // A non-cancelable dialog also ignores the back key,
                                            // so it closes only through cancelBtn or an option
                                            // click.
                                            dialog.setCancelable(false); // disable when user click outside the dialog
                                            dialog.show();

                                            // Stretch the dialog window to the full width
                                            Window dialogWindow = dialog.getWindow();
                                            // Without a window the method returns here, after the
                                            // dialog is already shown. None of the listeners below
                                            // are attached and no option is pre-selected in that
                                            // case.
                                            if (dialogWindow == null) {
                                                return;
                                            }

                                            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                                            // Full width with height fitted to the content;
                                            // setAttributes applies the edited parameters back to
                                            // the window.
                                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                            dialogWindow.setAttributes(layoutParams);

                                            // click listener for dismiss backup interval picker
                                            MaterialTextView cancelBtn = (MaterialTextView) dialogView.findViewById(R.id.cancelBtn);
                                            // Cancel only closes the dialog; the stored interval
                                            // and any alarm stay as they were.
                                            cancelBtn.setOnClickListener(new DialogDismissClickListener(dialog));

                                            // click listener for never backup interval
                                            final MaterialRadioButton neverBackupIntervalOption = (MaterialRadioButton) dialogView
                                                    .findViewById(R.id.backupIntervalNever);
                                            // The ID tag is both the value stored for this option
                                            // and the key the pre-selection loop compares with
                                            // ACTION_NAME.
                                            neverBackupIntervalOption.setTag(R.id.ID, "NEVER");
                                            neverBackupIntervalOption.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The config id and type come from tags on
                                                    // backupFrequencyValue. The stored value is this
                                                    // option's ID tag, and the label is the button's
                                                    // visible text.
                                                    AccountSyncActivity.updateConfigById(activity, activity.backupFrequencyValue.getTag(R.id.ID).toString(),
                                                            neverBackupIntervalOption.getTag(R.id.ID).toString(),
                                                            neverBackupIntervalOption.getText().toString(),
                                                            activity.backupFrequencyValue.getTag(R.id.TYPE).toString());
                                                    // NEVER is the one option that cancels the alarm
                                                    // after dismissing instead of scheduling one.
                                                    AppUtils.dismissDialogSafely(dialog);
                                                    // Cancel backup alarm
                                                    AppUtils.cancelBackupAlarm(activity);
                                                }
                                            });

                                            // click listener for three hours backup interval
                                            final MaterialRadioButton threeHoursBackupIntervalOption = (MaterialRadioButton) dialogView
                                                    .findViewById(R.id.backupInterval3Hours);
                                            // THREE_HOURS serves as the stored config value and as
                                            // the interval key passed to scheduleDataBackup.
                                            threeHoursBackupIntervalOption.setTag(R.id.ID, "THREE_HOURS");
                                            threeHoursBackupIntervalOption.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AccountSyncActivity.updateConfigById(activity, activity.backupFrequencyValue.getTag(R.id.ID).toString(),
                                                            threeHoursBackupIntervalOption.getTag(R.id.ID).toString(),
                                                            threeHoursBackupIntervalOption.getText().toString(),
                                                            activity.backupFrequencyValue.getTag(R.id.TYPE).toString());
                                                    // Every timed option follows the same order: save
                                                    // the config, dismiss the dialog, then schedule the
                                                    // alarm. Scheduling uses the DATETIME tag on
                                                    // driveNewDataText together with the option's ID
                                                    // tag.
                                                    AppUtils.dismissDialogSafely(dialog);

                                                    // Schedule backup alarm with title date time
                                                    AppUtils.scheduleDataBackup(activity, activity.driveNewDataText.getTag(R.id.DATETIME),
                                                            threeHoursBackupIntervalOption.getTag(R.id.ID).toString());
                                                }
                                            });

                                            // click listener for six hours backup interval
                                            final MaterialRadioButton sixHoursBackupIntervalOption = (MaterialRadioButton) dialogView
                                                    .findViewById(R.id.backupInterval6Hours);
                                            // SIX_HOURS; the handler repeats the three-hour one
                                            // with only the button and tag changed.
                                            sixHoursBackupIntervalOption.setTag(R.id.ID, "SIX_HOURS");
                                            sixHoursBackupIntervalOption.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AccountSyncActivity.updateConfigById(activity, activity.backupFrequencyValue.getTag(R.id.ID).toString(),
                                                            sixHoursBackupIntervalOption.getTag(R.id.ID).toString(),
                                                            sixHoursBackupIntervalOption.getText().toString(),
                                                            activity.backupFrequencyValue.getTag(R.id.TYPE).toString());
                                                    AppUtils.dismissDialogSafely(dialog);

                                                    // Schedule backup alarm with title date time
                                                    AppUtils.scheduleDataBackup(activity, activity.driveNewDataText.getTag(R.id.DATETIME),
                                                            sixHoursBackupIntervalOption.getTag(R.id.ID).toString());
                                                }
                                            });

                                            // click listener for nine hours backup interval
                                            final MaterialRadioButton nineHoursBackupIntervalOption = (MaterialRadioButton) dialogView
                                                    .findViewById(R.id.backupInterval9Hours);
                                            // NINE_HOURS; same save, dismiss and schedule
                                            // sequence.
                                            nineHoursBackupIntervalOption.setTag(R.id.ID, "NINE_HOURS");
                                            nineHoursBackupIntervalOption.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AccountSyncActivity.updateConfigById(activity, activity.backupFrequencyValue.getTag(R.id.ID).toString(),
                                                            nineHoursBackupIntervalOption.getTag(R.id.ID).toString(),
                                                            nineHoursBackupIntervalOption.getText().toString(),
                                                            activity.backupFrequencyValue.getTag(R.id.TYPE).toString());
                                                    AppUtils.dismissDialogSafely(dialog);

                                                    // Schedule backup alarm with title date time
                                                    AppUtils.scheduleDataBackup(activity, activity.driveNewDataText.getTag(R.id.DATETIME),
                                                            nineHoursBackupIntervalOption.getTag(R.id.ID).toString());
                                                }
                                            });

                                            // click listener for twelve hours backup interval
                                            final MaterialRadioButton twelveHoursBackupIntervalOption = (MaterialRadioButton) dialogView
                                                    .findViewById(R.id.backupInterval12Hours);
                                            // TWELVE_HOURS; same save, dismiss and schedule
                                            // sequence.
                                            twelveHoursBackupIntervalOption.setTag(R.id.ID, "TWELVE_HOURS");
                                            twelveHoursBackupIntervalOption.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AccountSyncActivity.updateConfigById(activity, activity.backupFrequencyValue.getTag(R.id.ID).toString(),
                                                            twelveHoursBackupIntervalOption.getTag(R.id.ID).toString(),
                                                            twelveHoursBackupIntervalOption.getText().toString(),
                                                            activity.backupFrequencyValue.getTag(R.id.TYPE).toString());
                                                    AppUtils.dismissDialogSafely(dialog);

                                                    // Schedule backup alarm with title date time
                                                    AppUtils.scheduleDataBackup(activity, activity.driveNewDataText.getTag(R.id.DATETIME),
                                                            twelveHoursBackupIntervalOption.getTag(R.id.ID).toString());
                                                }
                                            });

                                            // click listener for twenty four hours backup interval
                                            final MaterialRadioButton twentyFourHoursBackupIntervalOption = (MaterialRadioButton) dialogView
                                                    .findViewById(R.id.backupInterval24Hours);
                                            // TWENTY_FOUR_HOURS is the last option; its handler
                                            // follows the same sequence as the other timed
                                            // intervals.
                                            twentyFourHoursBackupIntervalOption.setTag(R.id.ID, "TWENTY_FOUR_HOURS");
                                            twentyFourHoursBackupIntervalOption.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AccountSyncActivity.updateConfigById(activity, activity.backupFrequencyValue.getTag(R.id.ID).toString(),
                                                            twentyFourHoursBackupIntervalOption.getTag(R.id.ID).toString(),
                                                            twentyFourHoursBackupIntervalOption.getText().toString(),
                                                            activity.backupFrequencyValue.getTag(R.id.TYPE).toString());
                                                    AppUtils.dismissDialogSafely(dialog);

                                                    // Schedule backup alarm with title date time
                                                    AppUtils.scheduleDataBackup(activity, activity.driveNewDataText.getTag(R.id.DATETIME),
                                                            twentyFourHoursBackupIntervalOption.getTag(R.id.ID).toString());
                                                }
                                            });

                                            // Get reference to the RadioGroup
                                            RadioGroup radioGroup = dialogView.findViewById(R.id.backupIntervalRadioGrp);
                                            // Pre-selection must run after every option has its ID
                                            // tag, because the match reads getTag(R.id.ID) from
                                            // each child. It checks the button whose ID equals
                                            // backupFrequencyValue's ACTION_NAME tag. Example:
                                            // ACTION_NAME SIX_HOURS checks backupInterval6Hours,
                                            // while a missing ACTION_NAME leaves every button
                                            // unchecked.
                                            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                                // Order of the checks matters: children that are not
                                                // radio buttons, and a missing ACTION_NAME tag, are
                                                // skipped before any toString call.
                                                if (!(radioGroup.getChildAt(i) instanceof MaterialRadioButton)
                                                        || activity.backupFrequencyValue.getTag(R.id.ACTION_NAME) == null
                                                        || activity.backupFrequencyValue.getTag(R.id.ACTION_NAME).toString() == null
                                                        || !activity.backupFrequencyValue.getTag(R.id.ACTION_NAME).toString()
                                                        .equals(radioGroup.getChildAt(i).getTag(R.id.ID).toString())) {
                                                    continue;
                                                }

                                                ((MaterialRadioButton) radioGroup.getChildAt(i)).setChecked(true);
                                            }
                                        }

                                    }
                                });
                            }

                        });

            } else {
                // The client reports not ready even though setup returned OK: the user gets an
                // error toast and the subscription prompt. The stored interval and alarm are left
                // unchanged, unlike the non-subscriber path.
                AppUtils.showShortToast(activity, activity.getString(R.string.billing_client_not_ready_error_msg));
                AppUtils.showSubscriptionPopup(activity.getString(R.string.backup_frequency_label), activity, false);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            // Same feedback as the not-ready case; the stored interval and alarm are again not
            // touched.
            AppUtils.showShortToast(activity, activity.getString(R.string.billing_client_not_ready_error_msg));
            AppUtils.showSubscriptionPopup(activity.getString(R.string.backup_frequency_label), activity, false);
        }
    }

    /**
     * Disconnection is ignored, and this listener never retries the connection.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
