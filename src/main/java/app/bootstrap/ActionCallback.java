package app.bootstrap;

import app.calendar.NotificationSettingsListener;
import app.ui.TutorialHelper;

public final class ActionCallback extends TutorialHelper.Listener {
  public final NotificationSettingsListener callback;

  @Override
  public final void onClick(TutorialHelper tutorialHelper) {
    // The tutorial is dismissed before the callback runs. With no callback, only the dismiss
    // happens.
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
