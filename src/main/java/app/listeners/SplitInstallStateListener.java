/*
 * Reacts to on-demand module install updates for the export/import feature. A failed update with
 * error code -9 is logged and shown as a dialog whatever its session. Other updates act only when
 * they belong to the activity's installSessionId, driving the progress bar, status text and
 * cancel/close label. Reaching installed hands back to the activity through showDownloadOrPicker
 * with the restoring flag fixed at construction. The status numbers follow
 * SplitInstallSessionStatus, with each case's meaning noted beside it.
 */
package app.listeners;

import android.content.IntentSender;
import android.os.Build;
import android.view.View;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;
import app.bootstrap.AppUtils;

public final class SplitInstallStateListener implements SplitInstallStateUpdatedListener {

    public final AccountSyncActivity activity;
    public final boolean restoring;

    public SplitInstallStateListener(AccountSyncActivity activity, boolean restoring) {
        this.activity = activity;
        this.restoring = restoring;
    }

    @Override
    public final void onStateUpdate(SplitInstallSessionState state) {
        // This check comes before the session match, so a status 6 with -9 takes this branch and
        // never reaches case 6 below; the progress bar and texts are not reset for it.
        if (state.status() == 6 && state.errorCode() == -9) {
            FirebaseCrashlytics.getInstance()
                    .log("Error occurred while checking feature download. Status : " + state.status());
            AppUtils.showOnboardingDialog(activity, activity.getString(R.string.title_exportimport),
                    activity.getString(R.string.export_import_module_call_failed_msg));
        } else if (state.sessionId() == activity.installSessionId.intValue()) {
            switch (state.status()) {
                case 1: // pending
                    activity.moduleProgressBar.setVisibility(View.VISIBLE);
                    activity.moduleStatusText.setVisibility(View.VISIBLE);
                    // The {0} placeholder in the template is filled with a percentage, starting at
                    // 0.
                    activity.moduleStatusText.setText(
                            activity.getString(R.string.downloading_feature_text).replace("{0}", "0"));
                    activity.moduleProgressBar.setProgress(0);
                    activity.cancelDownloadText.setText(activity.getString(R.string.cancel));
                    break;
                case 2: { // downloading
                    long totalBytesToDownload = state.totalBytesToDownload();
                    long bytesDownloaded = state.bytesDownloaded();
                    // The percent uses long arithmetic with the multiplication first: 50 of 200
                    // bytes gives 100 * 50 / 200 = 25. Zero downloaded shows 0 without dividing,
                    // so a zero total is never divided by at that point.
                    activity.moduleStatusText.setText(activity.getString(R.string.downloading_feature_text)
                            .replace("{0}",
                                    String.valueOf(bytesDownloaded != 0L
                                            ? 100L * bytesDownloaded / totalBytesToDownload
                                            : bytesDownloaded)));
                    // The bar's max is the total byte count cast to int, and progress uses the
                    // same unit, so the bar needs no percentage.
                    activity.moduleProgressBar.setMax((int) totalBytesToDownload);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The animated setProgress overload exists from API 24 (N); the break
                        // skips the plain call used on older versions.
                        activity.moduleProgressBar.setProgress((int) bytesDownloaded, true);
                        break;
                    }
                    activity.moduleProgressBar.setProgress((int) bytesDownloaded);
                    break;
                }
                case 3: // downloaded
                    activity.moduleStatusText.setText(activity.getString(R.string.module_exportimport_downloaded));
                    activity.moduleStatusText.requestLayout();
                    break;
                case 4: // installing
                    activity.moduleStatusText.setText(
                            activity.getString(R.string.module_exportimport_downloaded_installing));
                    activity.moduleStatusText.requestLayout();
                    break;
                case 5: // installed
                    activity.moduleStatusText.setText(
                            activity.getString(R.string.module_exportimport_downloaded_installed));
                    activity.cancelDownloadText.setText(activity.getString(R.string.close));
                    activity.moduleStatusText.requestLayout();
                    // Only the installed status hands control back, letting the activity continue
                    // with the download or the picker according to restoring.
                    activity.showDownloadOrPicker(restoring);
                    break;
                case 6: // failed
                    activity.moduleProgressBar.setProgress(0);
                    activity.moduleStatusText.setText(activity.getString(R.string.export_import_module_call_failed_msg));
                    activity.cancelDownloadText.setText(activity.getString(R.string.close));
                    activity.moduleStatusText.requestLayout();
                    break;
                case 7: // canceled
                    // Cancellation is shown only while the module is not installed, so a cancel
                    // reported after installation leaves the installed UI alone.
                    if (!activity.splitInstallManager.getInstalledModules()
                            .contains(activity.getString(R.string.module_exportimport))) {
                        activity.moduleProgressBar.setProgress(0);
                        activity.moduleStatusText.setText(activity.getString(R.string.module_exportimport_cancelled));
                        activity.cancelDownloadText.setText(activity.getString(R.string.close));
                        activity.moduleStatusText.requestLayout();
                    }
                    break;
                case 8: // requires user confirmation
                    try {
                        // The Play library shows its confirmation dialog and reports the user's
                        // answer to the activity with request code 6.
                        activity.splitInstallManager.startConfirmationDialogForResult(state, activity, 6);
                    } catch (IntentSender.SendIntentException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        FirebaseCrashlytics.getInstance()
                                .log("Error occurred while prompting user confirmation for feature download.");
                        AppUtils.showOnboardingDialog(activity, activity.getString(R.string.title_exportimport),
                                activity.getString(R.string.export_import_module_call_failed_msg));
                    }
                    break;
                case 9: // canceling
                    if (!activity.splitInstallManager.getInstalledModules()
                            .contains(activity.getString(R.string.module_exportimport))) {
                        activity.moduleProgressBar.setProgress(0);
                        // While canceling, only the button label changes; the status text stays as
                        // it was until status 7 arrives.
                        activity.cancelDownloadText.setText(activity.getString(R.string.cancelling_text));
                    }
                    break;
                // Any other status leaves the UI unchanged.
                default:
                    break;
            }
        }
    }
}
