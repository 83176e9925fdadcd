/*
 * Listener for a TapTarget tutorial view. A tap on the target dismisses the view, passing true,
 * and then calls onContinue on the held listener only when that listener is not null.
 */
package app.bootstrap;

import app.calendar.NotificationSettingsListener;
import com.getkeepsafe.taptargetview.TapTargetView;

public final class ActionCallback extends TapTargetView.Listener {
  public final NotificationSettingsListener callback;

  @Override
  public final void onTargetClick(TapTargetView tutorialHelper) {
    tutorialHelper.dismiss(true);
    NotificationSettingsListener notificationSettingsListener = this.callback;
    if (notificationSettingsListener != null) {
      notificationSettingsListener.onContinue();
    }
  }

  public ActionCallback() {
    super();
    this.callback = null;
  }
}
