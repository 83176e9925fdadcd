/*
 * Dialog button handler that opens an email chooser for contacting support. The intent is
 * addressed to the contact address resource, and its subject is built from the app name, a version
 * tag and a help label. If no app can handle the intent, the error is logged to Crashlytics and a
 * short toast is shown.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.PreferenceSettingsActivity;

import app.bootstrap.AppUtils;

public final class SendEmailClickListener implements DialogInterface.OnClickListener
{
    public final PreferenceSettingsActivity activity;

    public SendEmailClickListener(final PreferenceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        try {
            final Intent intent = new Intent("android.intent.action.SENDTO");
            intent.putExtra("android.intent.extra.EMAIL", new String[] { this.activity.getString(R.string.contact_email_id) });
            // The version tag sits in parentheses right after the app name, followed by a space
            // and the help label text.
            intent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.app_name) + "(v" + "4.4.7" + "-" + 19220 + ") " + this.activity.getString(R.string.need_help_text_label_email));
            intent.setType("plain/text");
            intent.setData(Uri.parse("mailto:"));
            // createChooser shows the picker every time instead of going straight to a saved
            // default app.
            this.activity.startActivity(Intent.createChooser(intent, "Choose email client: "));
        }
        catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            AppUtils.showShortToast(this.activity, "There are no email client installed on your device.");
        }
    }
}
