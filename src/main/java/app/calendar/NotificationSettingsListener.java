package app.calendar;

/**
 * Told when the user continues past a tutorial step (ActionCallback).
 */
public interface NotificationSettingsListener {
    void onContinue();
}
