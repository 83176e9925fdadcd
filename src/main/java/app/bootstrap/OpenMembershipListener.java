/*
 * Dialog click listener that, for any button, starts the membership activity from the stored
 * activity. It adds a true "PLUS" extra and a scene-transition animation built from that same
 * activity.
 */
package app.bootstrap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import io.torlatia.effectiveone.activities.MembershipActivity;
import androidx.core.app.ActivityOptionsCompat;

public final class OpenMembershipListener implements DialogInterface.OnClickListener {
  public final Activity activity;

  @Override
  public final void onClick(final DialogInterface dialogInterface, int n) {
    final Intent intent = new Intent(this.activity, MembershipActivity.class);
    intent.putExtra("PLUS", true);
    final Activity activity = this.activity;
    activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
  }

  public OpenMembershipListener(Activity activity) {
    this.activity = activity;
  }
}
