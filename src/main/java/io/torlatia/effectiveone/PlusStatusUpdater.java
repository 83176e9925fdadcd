/*
 * Stores the Plus subscription state in the app's default SharedPreferences under PLUS_SUBSCRIBED,
 * writing one marker string when subscribed and the other when not; SubscriptionQueryListener
 * posts it to the main thread.
 */
package io.torlatia.effectiveone;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PlusStatusUpdater implements Runnable {

  public final boolean subscribed;

  public PlusStatusUpdater(boolean subscribed) {
    this.subscribed = subscribed;
  }

  @Override
  public void run() {
    if (subscribed) {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).edit();
      editor.putString("PLUS_SUBSCRIBED", "HOUDU");
      editor.apply();
    } else {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).edit();
      editor.putString("PLUS_SUBSCRIBED", "ILLA");
      editor.apply();
    }
  }
}
