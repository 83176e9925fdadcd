/*
 * Creates the app's notification channels and builds the Notification objects posted on them: a
 * persistent quick-add shortcut, a persistent app message, a task reminder shaped by per-user
 * settings, and a time-block summary that counts the block's actions. On Android O and later the
 * constructor has to run before these notifications are shown, because each builder refers to its
 * channel by the id strings registered there. The reminder and time-block builders read their data
 * from extras set by the caller and return a NotificationData holder. toCircleBitmap crops their
 * large icons, and safeNotify posts a built notification under an id.
 */
package app.calendar.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.SyncRecord;
import app.model2.Tour;
import app.model2.TreeNode;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.DashboardActivity;
import io.torlatia.effectiveone.activities.QuickAddTaskActivity;
import io.torlatia.effectiveone.activities.TimeblockReminderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class NotificationHelper {

    /**
     * Registers four channels in one createNotificationChannels call. Each id string must match
     * the one later passed to a NotificationCompat.Builder. Calling this again with an existing id
     * only updates the channel's name and description.
     */
    public NotificationHelper(@NonNull final Context context) {
        /* create notification channels */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager;
            String notificationChannelId;
            String notificationChannelName;
            NotificationChannel notificationChannel;
            ArrayList<NotificationChannel> channelList;

            channelList = new ArrayList<>();

            notificationChannelId = "io.torlatia.effectiveone.components.REMINDERS_QUICK_ADD_CHANNEL";
            notificationChannelName = context.getString(R.string.quick_add_notification_channel_name);
            // The quick-add channel reuses its name string as its description.
            notificationChannel = createChannel(notificationChannelId, notificationChannelName,
                    context.getString(R.string.quick_add_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channelList.add(notificationChannel);

            notificationChannelId = "io.torlatia.effectiveone.components.REMINDERS_CHANNEL";
            notificationChannelName = context.getString(R.string.reminder_notification_channel_name);
            // The reminder and time-block channels use IMPORTANCE_HIGH, so their notifications can
            // appear as heads-up alerts; the other two use the default level.
            notificationChannel = createChannel(notificationChannelId, notificationChannelName,
                    context.getString(R.string.reminder_notification_channel_description), NotificationManager.IMPORTANCE_HIGH);
            channelList.add(notificationChannel);

            notificationChannelId = "io.torlatia.effectiveone.components.REMINDERS_TIME_BLOCK_CHANNEL";
            notificationChannelName = context.getString(R.string.time_block_notification_channel_name);
            notificationChannel = createChannel(notificationChannelId, notificationChannelName,
                    context.getString(R.string.time_block_notification_channel_desc), NotificationManager.IMPORTANCE_HIGH);
            channelList.add(notificationChannel);

            notificationChannelId = "io.torlatia.effectiveone.components.APPLICATION_NOTIFICATION_CHANNEL";
            notificationChannelName = context.getString(R.string.application_notification_channel_name);
            notificationChannel = createChannel(notificationChannelId, notificationChannelName,
                    context.getString(R.string.application_notification_channel_description), NotificationManager.IMPORTANCE_DEFAULT);
            channelList.add(notificationChannel);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService may return null, in which case no channels are created.
            if (notificationManager != null) {
                notificationManager.createNotificationChannels(channelList);
            }
        }
    }

    /**
     * Builds an unregistered channel object; it takes effect only once passed to
     * NotificationManager, as the constructor does. importanceLevel is one of the
     * NotificationManager.IMPORTANCE_ values.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    public final NotificationChannel createChannel(@NonNull final String channelId, @NonNull final String channelName,
                                                   @NonNull final String channelDescription,
                                                   final int importanceLevel) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importanceLevel);
        notificationChannel.setDescription(channelDescription);

        return notificationChannel;
    }

    /**
     * Builds the quick-add shortcut. Tapping it opens QuickAddTaskActivity in a fresh task that
     * stays out of recents, and the activity receives notificationId -31 as an extra.
     */
    @Nullable
    public static Notification buildQuickAddNotification(@NonNull Context context) {

        Intent notificationIntent = new Intent(context, QuickAddTaskActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(QuickAddTaskActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        notificationIntent.putExtra("notificationId", -31);  /* notification id */
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentPendingIntent;
        // From Android 12 (S) every PendingIntent must declare its mutability, hence
        // FLAG_IMMUTABLE. With request code 0 and FLAG_UPDATE_CURRENT, a later call with an equal
        // intent replaces the extras of this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder;
        String groupId;
        NotificationCompat.BigTextStyle style;

        builder = new NotificationCompat.Builder(context, "io.torlatia.effectiveone.components.REMINDERS_QUICK_ADD_CHANNEL");
        builder.setSmallIcon(R.drawable.ic_add_task);  /* small_icon */
        builder.setColor(context.getResources().getColor(R.color.bulb_color));
        builder.setContentTitle(context.getString(R.string.add_new_task_notification_title));  /* content_title */
        builder.setContentText(context.getString(R.string.add_new_task_notification_message));  /* content_text */
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the shortcut stays in place after it is tapped.
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setContentIntent(contentPendingIntent);

        style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(context.getString(R.string.add_new_task_notification_title));  /* big_content_title */
        builder.setStyle(style);

        style = new NotificationCompat.BigTextStyle();
        style.bigText(context.getString(R.string.add_new_task_notification_message)); /* style_big_text */
        builder.setStyle(style);

        /* grouping support */
        groupId = "io.torlatia.effectiveone.components.REMINDERS_QUICK_ADD_CHANNEL.REMINDERS_GROUP";
        // Notifications with the same group key are bundled together by the system.
        builder.setGroup(groupId);

        return builder.build();
    }

    /**
     * Same shape as the quick-add notification, but on the application channel with the caller's
     * title and message. A tap opens DashboardActivity, which receives notificationId -20.
     */
    @Nullable
    public static Notification buildAppNotification(@NonNull Context context, @NonNull String title, @NonNull String message) {
        Intent notificationIntent = new Intent(context, DashboardActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(DashboardActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        notificationIntent.putExtra("notificationId", -20);  /* notification id */
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder;
        String groupId;
        NotificationCompat.BigTextStyle style;

        builder = new NotificationCompat.Builder(context, "io.torlatia.effectiveone.components.APPLICATION_NOTIFICATION_CHANNEL");
        builder.setSmallIcon(R.drawable.ic_notification_icon);  /* small_icon */
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setContentTitle(title);  /* content_title */
        builder.setContentText(message);  /* content_text */
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setContentIntent(contentPendingIntent);

        style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);  /* big_content_title */
        builder.setStyle(style);

        style = new NotificationCompat.BigTextStyle();
        style.bigText(message); /* style_big_text */
        builder.setStyle(style);

        /* grouping support */
        groupId = "io.torlatia.effectiveone.components.APPLICATION_NOTIFICATION_CHANNEL.APPLICATION_NOTIFICATION_GROUP";
        builder.setGroup(groupId);

        return builder.build();
    }

    /**
     * Builds a task reminder. Sound, vibration and LED start out enabled, and each settings record
     * can switch them off. A record's cursor names the setting and its etag holds the value; a
     * later record with the same cursor overrides an earlier one. Null notificationTypes keeps all
     * defaults. The caller receives the notification plus the title, message and read-aloud flag.
     */
    @Nullable
    public static NotificationData buildReminderNotification(@NonNull Context context, @Nullable List<SyncRecord> notificationTypes, @NonNull Intent intent) {

        String notificationTitle;
        String notificationMessage;
        String roleImage;
        long notificationTimestamp;

        PendingIntent contentPendingIntent;
        PendingIntent completePendingIntent;
        PendingIntent tomorrowPendingIntent;
        PendingIntent laterPendingIntent;
        boolean blinkLED;
        boolean ring;
        boolean vibrate;
        Uri ringtoneUri;
        boolean readAloud;
        int actionTypeIcon;

        readAloud = false;
        ringtoneUri = null;
        ring = true;
        blinkLED = true;
        vibrate = true;

        if (notificationTypes != null) {

            for (SyncRecord sync_ : notificationTypes) {

                if ("NOTIFICATION_BLINK_LED".equals(sync_.cursor)) {
                    if ("NO".equals(sync_.etag)) {
                        blinkLED = false;
                    }
                } else if ("NOTIFICATION_VIBRATE".equals(sync_.cursor)) {
                    if ("NO".equals(sync_.etag)) {
                        vibrate = false;
                    }
                } else if ("NOTIFICATION_HEADS_UP".equals(sync_.cursor)) {
                    if ("YES".equals(sync_.etag)) {
                        /* App default for now */
                    }
                } else if ("NOTIFICATION_READ_ALOUD".equals(sync_.cursor)) {
                    if ("YES".equals(sync_.etag)) {
                        readAloud = true;
                    }
                } else if ("NOTIFICATION_RINGTONE".equals(sync_.cursor)) {
                    // The stored value is compared with the localized label strings, so the
                    // setting must be saved with those same labels. Any other value is treated as
                    // a ringtone name and looked up through AppUtils.findRingtoneUri.
                    if (context.getString(R.string.default_ringtone_text_label).equals(sync_.etag)) {
                        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    } else if (context.getString(R.string.no_sound_label_text).equals(sync_.etag)) {
                        ringtoneUri = null;
                        ring = false;
                    } else {
                        ringtoneUri = AppUtils.findRingtoneUri(context, sync_.etag);
                    }
                } else if ("NOTIFICATION_VIBRATE_PATTERN".equals(sync_.cursor)) {
                    if ("DEFAULT".equals(sync_.etag)) {
                        /* App default - for now */
                    }
                }
            }
        }

        notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
        notificationMessage = intent.getStringExtra("actionName");
        actionTypeIcon = intent.getIntExtra("ACTION_TYPE_ICON_FOR_NOTIFICATION", 0);
        roleImage = intent.getStringExtra("roleImagePath");
        // Without a reminderTime extra the notification's timestamp falls back to the current
        // time.
        notificationTimestamp = intent.getLongExtra("reminderTime", DateTimeUtils.getNow().getTimeInMillis());  /* reminder for which the notification is being shown right now */
        // Each PendingIntent extra is null when the caller did not set it.
        contentPendingIntent = intent.getParcelableExtra("PENDING_INTENT_FOR_NOTIFICATION");
        completePendingIntent = intent.getParcelableExtra("COMPLETE_INTENT_FOR_NOTIFICATION");
        tomorrowPendingIntent = intent.getParcelableExtra("TOMORROW_INTENT_FOR_NOTIFICATION");
        laterPendingIntent = intent.getParcelableExtra("LATER_INTENT_FOR_NOTIFICATION");

        Bitmap circularImage;
        // Picks the large icon, always scaled to a 100dp square. "DEFAULT" gives the generic
        // supervisor icon. A path that is not an existing file is looked up as a drawable name,
        // falling back to the default image. An existing file is decoded and cropped to a circle.
        // A null or empty path gives the default image.
        if (roleImage != null && !roleImage.isEmpty()) {
            File image = new File(roleImage);
            if ("DEFAULT".equals(roleImage)) {
                circularImage = Bitmap.createScaledBitmap(AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.ic_supervisor_account),
                        AppUtils.dpToPx(context, 100.0F), AppUtils.dpToPx(context, 100.0F), true);
            } else if (!image.exists()) {
                /* not a file: look the image up as a drawable */
                Drawable drawableImage = AppUtils.getDrawableByName(roleImage);
                if (drawableImage != null) {
                    int imageWidth = drawableImage.getIntrinsicWidth();
                    // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a
                    // size, and createBitmap throws on non-positive dimensions, so each is clamped
                    // to at least 1.
                    imageWidth = imageWidth > 0 ? imageWidth : 1;
                    int imageHeight = drawableImage.getIntrinsicHeight();
                    imageHeight = imageHeight > 0 ? imageHeight : 1;

                    Bitmap notificationIconBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(notificationIconBitmap);
                    drawableImage.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawableImage.draw(canvas);
                    circularImage = Bitmap.createScaledBitmap(notificationIconBitmap, AppUtils.dpToPx(context, 100.0F),
                            AppUtils.dpToPx(context, 100.0F), true);
                } else {
                    circularImage = Bitmap.createScaledBitmap(AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.ic_default_image),
                            AppUtils.dpToPx(context, 100.0F), AppUtils.dpToPx(context, 100.0F), true);
                }
            } else {
                Bitmap imageBitmap = BitmapFactory.decodeFile(roleImage);
                // decodeFile returns null for unreadable or non-image files; the default image is
                // used instead.
                if (imageBitmap == null) {
                    imageBitmap = AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.ic_default_image);
                }
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap,
                        AppUtils.dpToPx(context, 100.0F), AppUtils.dpToPx(context, 100.0F), true);
                circularImage = toCircleBitmap(imageBitmap);
            }
        } else {
            circularImage = Bitmap.createScaledBitmap(AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.ic_default_image),
                    AppUtils.dpToPx(context, 100.0F), AppUtils.dpToPx(context, 100.0F), true);
        }

        // The sound paths exclude each other. With ringing on and no URI, DEFAULT_SOUND is used
        // here; with a URI, setSound below is used; with ringing off, neither applies. On Android
        // O and later, the channel's own settings take precedence over these per-notification
        // sound, vibration and light settings.
        int defaults = 0;
        if (ring && (ringtoneUri == null)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        NotificationCompat.Builder builder;
        String groupId;
        NotificationCompat.BigTextStyle style;

        builder = new NotificationCompat.Builder(context, "io.torlatia.effectiveone.components.REMINDERS_CHANNEL");
        builder.setPriority(4);
        if (blinkLED) {
            // White LED, one second on and one second off, unless a record turned it off.
            builder.setLights(Color.WHITE, 1000, 1000);
        }
        if (ringtoneUri != null) {
            if (ring) {
                builder.setSound(ringtoneUri);
            }
        }

        NotificationData result;

        result = new NotificationData();

        builder.setSmallIcon(R.drawable.ic_notification_icon);  /* small_icon */
        builder.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setDefaults(defaults);
        builder.setContentTitle(notificationTitle);  /* content_title */
        builder.setWhen(notificationTimestamp);
        // The collapsed text and ticker go through AppUtils.highlightSpecialLabels, while the big
        // text below uses the raw message.
        builder.setContentText(AppUtils.highlightSpecialLabels(notificationMessage));  /* content_text */
        builder.setAutoCancel(false);
        builder.setContentIntent(contentPendingIntent);
        builder.setLargeIcon(circularImage);  /* Role display image */
        builder.setTicker(AppUtils.highlightSpecialLabels(notificationMessage)); /* ticker_text */

        style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(notificationTitle);  /* big_content_title */
        builder.setStyle(style);

        style = new NotificationCompat.BigTextStyle();
        style.bigText(notificationMessage); /* style_big_text */
        builder.setStyle(style);


        // Three text-only actions (icon 0), each firing the matching PendingIntent taken from the
        // intent extras.
        builder.addAction(new NotificationCompat.Action(0, context.getString(R.string.notification_action_complete_label), completePendingIntent));
        builder.addAction(new NotificationCompat.Action(0, context.getString(R.string.notification_action_tomorrow_label), tomorrowPendingIntent));
        builder.addAction(new NotificationCompat.Action(0, context.getString(R.string.notification_action_later_label), laterPendingIntent));

        /* grouping support */
        groupId = "io.torlatia.effectiveone.components.REMINDERS_CHANNEL.REMINDERS_GROUP";
        builder.setGroup(groupId);

        result.notification = builder.build();
        // The read-aloud setting is returned in the dismissed field for the caller to act on.
        result.dismissed = readAloud;
        result.title = notificationTitle;
        result.message = notificationMessage;

        return result;
    }

    /**
     * Builds a time-block reminder. It finds the block whose TreeNode title equals the timeblockId
     * extra, counts that block's actions, fills a localized stats template with the counts, and
     * routes taps, "later" and the full-screen intent to TimeblockReminderActivity with all the
     * data as extras. The timeblockId extra must be present and numeric, since it is compared with
     * equals and parsed with Integer.parseInt. Only the notification field of the result is
     * filled.
     */
    @Nullable
    public static NotificationData buildTimeblockNotification(@NonNull Context context, @NonNull Intent intent, @Nullable List<ListItem> timeblocks) {

        String notificationTitle;

        String timeblockId;
        String timeblockName = intent.getStringExtra("timeblockName");
        String timeblockImage = intent.getStringExtra("timeblockImagePath");

        PendingIntent contentPendingIntent;
        PendingIntent completePendingIntent;
        PendingIntent laterPendingIntent;
        boolean ring;
        Uri ringtoneUri = null;
        String ringtone;
        int readAloud;
        String timeblockStartTime = intent.getStringExtra("timeblockStartTime");
        String timeblockEndTime = intent.getStringExtra("timeblockEndTime");
        long notificationTimestamp;

        ring = true;
        ringtone = intent.getStringExtra("notificationRingtone");
        if (intent != null && intent.getExtras().get("notificationRingtone") != null) {
            // Ringtone values are matched against the same localized labels as in
            // buildReminderNotification. The raw string is also forwarded to the activity below.
            if (context.getString(R.string.default_ringtone_text_label).equals(intent.getExtras().getString("notificationRingtone"))) {
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else if (context.getString(R.string.no_sound_label_text).equals(intent.getExtras().getString("notificationRingtone"))) {
                ring = false;
            } else {
                ringtoneUri = AppUtils.findRingtoneUri(context, intent.getExtras().getString("notificationRingtone"));
            }
        }

        notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
        timeblockId = intent.getStringExtra("timeblockId");
        readAloud = intent.getIntExtra("readAloud", 0);
        notificationTimestamp = intent.getLongExtra("reminderTime", DateTimeUtils.getNow().getTimeInMillis()); /* reminder for which the notification is being shown right now */
        completePendingIntent = intent.getParcelableExtra("COMPLETE_INTENT_FOR_NOTIFICATION");

        Bitmap largeBitmap;
        int notificationId;

        /* a color value ("#...") is drawn as a plain colored circle */
        if (timeblockImage != null && !timeblockImage.isEmpty() && timeblockImage.contains("#")) {
            Bitmap imageBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(imageBitmap);
            canvas.drawColor(Color.parseColor(timeblockImage));
            imageBitmap = Bitmap.createScaledBitmap(imageBitmap,
                    AppUtils.dpToPx(context, 200.0F), AppUtils.dpToPx(context, 200.0F), true);
            largeBitmap = toCircleBitmap(imageBitmap);
        } else {
            Bitmap bitmap = Bitmap.createScaledBitmap(AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.img_morning_background),
                    AppUtils.dpToPx(context, 100.0F), AppUtils.dpToPx(context, 100.0F), true);
            largeBitmap = toCircleBitmap(bitmap);
        }

        /* Fetch all actions for this time block */
        StringBuilder top5ActionNames = new StringBuilder();
        int pendingActionsCount = 0;
        int completedActionsCount = 0;
        int scheduledActionsCount = 0;
        int repeatingActionsCount = 0;
        int overdueActionsCount = 0;
        Tour action;
        List<?> actions;
        boolean dueToday;
        boolean isRepeat;

        /* fetch top 5 next actions from timeblock and store them in "top5ActionNames" */
        if (timeblocks != null && timeblocks.size() > 0) {
            // Each Tour counts as repeating if enabled and as overdue if its title is non-empty.
            // Items that are neither count as completed when rank is 1, otherwise as one of up to
            // five listed names, and beyond that as scheduled. All such items raise
            // pendingActionsCount. Example: ranks 1,0,0,0,0,0,0 give completed 1, four listed
            // names, scheduled 2 and pending 7, because the completed item uses up a slot.
            for (ListItem timeblock : timeblocks) {
                if (timeblockId.equals(((TreeNode) timeblock).title)) {
                    actions = timeblock.getChildren();
                    for (Object item : actions) {
                        if (item != null && item instanceof Tour) {
                            action = (Tour) item;
                            isRepeat = action.enabled;
                            dueToday = action.title != null && !action.title.isEmpty();

                            if (isRepeat) {
                                repeatingActionsCount++;
                            }
                            if (dueToday) {
                                overdueActionsCount++;
                            }
                            if (!isRepeat && !dueToday) {
                                if (action.rank == 1) {
                                    completedActionsCount++;
                                } else if (pendingActionsCount < 5) {
                                    top5ActionNames.append("\n").append(action.label);
                                } else {
                                    scheduledActionsCount++;
                                }
                                pendingActionsCount++;
                            }
                        }
                    }
                }
            }
        }

        /* Display all actions are done, if all done! */
        if ((pendingActionsCount == 0) && (repeatingActionsCount == 0) && (overdueActionsCount == 0)) {
            top5ActionNames.insert(0, context.getString(R.string.timeblock_reminder_notification_all_done_text));
        }

        /* PendingIntent for content view */
        Intent contentViewIntent = new Intent(context, TimeblockReminderActivity.class);
        contentViewIntent.putExtra("timeblockId", timeblockId);  /* timeblockId */
        contentViewIntent.putExtra("timeblockName", timeblockName);  /* timeblockName */
        contentViewIntent.putExtra("timeblockImagePath", timeblockImage);  /* timeblockImage */
        // Newlines in the name list are replaced by a fixed marker string before being stored in
        // the extra.
        contentViewIntent.putExtra("top5Actions", top5ActionNames.toString().replaceAll("\n", "#@708090123"));  /* Top 5 next actions */
        contentViewIntent.putExtra("pendingActionsCount", pendingActionsCount);  /* pendingActionsCount */
        contentViewIntent.putExtra("completedActionsCount", completedActionsCount);  /* completedActionsCount */
        contentViewIntent.putExtra("scheduledActionsCount", scheduledActionsCount);  /* scheduledActionsCount */
        contentViewIntent.putExtra("repeatingActionsCount", repeatingActionsCount);  /* repeatingActionsCount */
        contentViewIntent.putExtra("overdueActionsCount", overdueActionsCount);  /* overdueActionsCount */
        contentViewIntent.putExtra("notificationRingtone", ringtone);  /* notificationRingtone */
        contentViewIntent.putExtra("timeblockStartTime", timeblockStartTime);  /* timeblockStartTime */
        contentViewIntent.putExtra("timeblockEndTime", timeblockEndTime);  /* timeblockEndTime */
        // The three PendingIntents target equal intents, and PendingIntent matching ignores
        // extras. Distinct request codes keep FLAG_UPDATE_CURRENT from merging them. Example:
        // timeblockId "7" gives id 8, with 8 for content, -192 for later and -92 for full-screen.
        notificationId = Integer.parseInt(timeblockId) + 1;
        contentViewIntent.putExtra("notificationId", notificationId);  /* notification id */
        contentViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentPendingIntent = PendingIntent.getActivity(context, notificationId, contentViewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            laterPendingIntent = PendingIntent.getActivity(context, notificationId - 200, new Intent(contentViewIntent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentPendingIntent = PendingIntent.getActivity(context, notificationId, contentViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            laterPendingIntent = PendingIntent.getActivity(context, notificationId - 200, new Intent(contentViewIntent), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /* pendingIntent for notification swipe listener */
        Intent notificationListener = new Intent(contentViewIntent);
        notificationListener.putExtra("readAloud", readAloud);
        PendingIntent notificationReadAloudPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationReadAloudPendingIntent = PendingIntent.getActivity(context, notificationId - 100, notificationListener,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            notificationReadAloudPendingIntent = PendingIntent.getActivity(context, notificationId - 100, notificationListener,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        // Only sound goes into the defaults here. Vibration is never requested, and the LED is
        // always set below.
        int defaults = 0;
        if (ring && (ringtoneUri == null)) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        /* Create timeblock reminder */
        NotificationCompat.Builder builder;
        String groupId;
        NotificationCompat.BigTextStyle style;

        builder = new NotificationCompat.Builder(context, "io.torlatia.effectiveone.components.REMINDERS_TIME_BLOCK_CHANNEL");
        builder.setPriority(4);
        builder.setLights(Color.WHITE, 1000, 1000);

        if (ringtoneUri != null) {
            if (ring) {
                builder.setSound(ringtoneUri);
            }
        }

        NotificationData result;
        // In the template, {0} is pending minus completed, {1} is repeating, {2} is overdue and
        // {3} is completed. With the example counts above, {0} becomes 6 and {3} becomes 1.
        final String MESSAGE_TEMPLATE_PLURAL = context.getResources().getString(R.string.timeblock_reminder_stats_text);

        final String FINAL_STAT = MESSAGE_TEMPLATE_PLURAL
                .replace("{0}", String.valueOf(pendingActionsCount - completedActionsCount))
                .replace("{1}", String.valueOf(repeatingActionsCount))
                .replace("{2}", String.valueOf(overdueActionsCount))
                .replace("{3}", String.valueOf(completedActionsCount));

        String notificationMessage = FINAL_STAT;
        // String.replace throws on a null replacement, so the NOTIFICATION_TITLE extra must be
        // set.
        notificationTitle = context.getResources().getString(R.string.timeblock_reminder_greeting_text).replace("{0}", notificationTitle);

        // Both texts are parsed as legacy-mode HTML, so the templates may carry markup.
        final Spanned notificationText = androidx.core.text.HtmlCompat.fromHtml(notificationMessage, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
        final Spanned title = androidx.core.text.HtmlCompat.fromHtml(notificationTitle, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);

        result = new NotificationData();

        builder.setSmallIcon(R.drawable.ic_notification_icon);  /* small_icon */
        builder.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setDefaults(defaults);
        builder.setContentTitle(title);  /* content_title */
        builder.setWhen(notificationTimestamp);
        builder.setContentText(notificationText);  /* content_text */
        builder.setAutoCancel(false);
        builder.setContentIntent(contentPendingIntent);
        builder.setLargeIcon(largeBitmap);  /* Time block display image */
        builder.setTicker(notificationText); /* ticker_text */

        style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);  /* big_content_title */
        builder.setStyle(style);

        style = new NotificationCompat.BigTextStyle();
        style.bigText(notificationText); /* style_big_text */
        builder.setStyle(style);

        // "Do it now" fires the caller's COMPLETE intent; "later" opens the time-block activity.
        builder.addAction(new NotificationCompat.Action(0, context.getString(R.string.notification_do_it_now_label), completePendingIntent));
        builder.addAction(new NotificationCompat.Action(0, context.getString(R.string.notification_action_later_label), laterPendingIntent));

        /* grouping support */
        groupId = "io.torlatia.effectiveone.components.REMINDERS_TIME_BLOCK_CHANNEL.REMINDERS_GROUP";
        builder.setGroup(groupId);

        // As a full-screen intent, the system may launch the activity directly instead of only
        // showing the notification.
        builder.setFullScreenIntent(notificationReadAloudPendingIntent, true);

        result.notification = builder.build();

        return result;
    }

    /**
     * Returns a new ARGB bitmap, transparent outside a circle of radius width/2 centred on the
     * image. SRC_IN keeps source pixels only where that circle was drawn. For a non-square 200x100
     * bitmap, the circle has radius 100 at (100,50) and is clipped at top and bottom.
     */
    @NonNull
    public static Bitmap toCircleBitmap(@NonNull final Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Posting with the same notificationId and a null tag replaces any notification already shown
     * under that id.
     */
    public static void safeNotify(@NonNull final Context context, final Notification notification, final int notificationId) {
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        /* NotificationManagerCompat.notify queues through the side channel when the extra is set,
           and then removes any directly posted copy */
        notificationManager.notify(null, notificationId, notification);
    }
}
