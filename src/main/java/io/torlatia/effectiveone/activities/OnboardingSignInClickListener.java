/*
 * Handles the onboarding sign-in button. It first asks for the GET_ACCOUNTS permission with a
 * rationale and goes on only when that helper returns true. On API 23 and above it starts Google
 * sign-in straight away. On older versions it shows a dialog that can't be dismissed, offering
 * sign-in for backup or a "not now" path that leads to an onboarding dialog about the skipped
 * restore.
 */
package io.torlatia.effectiveone.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

public final class OnboardingSignInClickListener implements View.OnClickListener {
    public final UserOnboardingActivity activity;

    public OnboardingSignInClickListener(UserOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Everything below runs only when this helper returns true; when it returns false, the
        // click does nothing more here.
        if(AppUtils.requestPermissionWithRationale(activity, Manifest.permission.GET_ACCOUNTS,
                activity.getString(R.string.get_account_permission_title),
                activity.getString(R.string.get_account_permission_desc),
                3))
        {
            // M is API level 23, so devices on Marshmallow or newer skip the explanatory dialog.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                activity.startGoogleSignIn(false);
            }
            else {
                // Building and showing a dialog against a destroyed activity would fail, so the
                // older-device path does nothing in that case.
                if(!activity.isDestroyed()) {
                    // With setCancelable(false) the user must pick one of the two buttons; back
                    // and outside taps don't close the dialog.
                    new MaterialAlertDialogBuilder(activity)
                            .setTitle(activity.getString(R.string.signed_in_title))
                            .setMessage(activity.getString(R.string.signed_in_google_for_backup_msg))
                            .setPositiveButton(EffectiveOne.getAppContext().getString(R.string.signed_in_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same call as the API 23+ branch, so both paths end in the
                                    // same sign-in flow when the user agrees.
                                    activity.startGoogleSignIn(false);
                                }
                            })
                            .setNegativeButton(EffectiveOne.getAppContext().getString(R.string.not_now_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining sign-in doesn't end onboarding; the user is told
                                    // restore was skipped through the shared onboarding dialog.
                                    String dialogTitle = activity.getString(R.string.restore_skipped_text);
                                    String dialogMessage = activity.getString(R.string.restore_skipped_msg);
                                    AppUtils.showOnboardingDialog(activity, dialogTitle, dialogMessage);
                                }
                            })
                            .setIcon(R.drawable.google_drive_48)
                            .setCancelable(false)
                            .show();
                }
            }
        }
    }
}
