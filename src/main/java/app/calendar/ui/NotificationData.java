/*
 * Mutable holder for a Notification with its title, message and dismissed flag.
 */
package app.calendar.ui;

import android.app.Notification;

public final class NotificationData {
    public Notification notification;
    public String title;
    public String message;
    public boolean dismissed = false;
}
