/*
 * Opens a chooser to compose an email to the contact address from resources, with a
 * premium-membership subject and the app version in the body. If no app can take the intent, it
 * logs the error and shows a toast.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.MembershipActivity;

import app.bootstrap.AppUtils;

public final class ContactEmailClickListener implements DialogInterface.OnClickListener {
    public final MembershipActivity activity;

    public ContactEmailClickListener(MembershipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The pressed button, which, is ignored, so every button wired to this listener starts the
        // same email.
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.contact_email_id)});
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.express_interest_for_premium_membership_email_subject));
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_version_string) + " v4.4.7-19220");
            intent.setType("plain/text");
            intent.setData(Uri.parse("mailto:"));
            // createChooser shows the client picker each time. startActivity throws
            // ActivityNotFoundException when nothing can handle the intent, and the catch turns
            // that into a stack trace, a Crashlytics record and a toast.
            activity.startActivity(Intent.createChooser(intent, "Choose email client: "));
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
            AppUtils.showShortToast(activity, "There are no email client installed on your device.");
        }
    }
}
