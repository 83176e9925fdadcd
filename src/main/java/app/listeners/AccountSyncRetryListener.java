/*
 * Dialog button handler that asks AccountSyncActivity to sign out and sign in again, passing 10.
 * The which argument is ignored, so every button wired to it retries.
 */
package app.listeners;

import android.content.DialogInterface;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

public final class AccountSyncRetryListener implements DialogInterface.OnClickListener {
   public final AccountSyncActivity activity;

   public AccountSyncRetryListener(AccountSyncActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AccountSyncActivity.signOutAndSignIn(activity, 10);
   }
}
