/*
 * Shows a full-screen timeblock reminder that can appear over the lock screen and turn the screen
 * on. onCreate reads the block's id, name, times, color, ringtone, read-aloud flag, task titles
 * and counts from the launching intent. It then fills in a greeting chosen by hour, the block name
 * and time range, up to five task lines and a summary line, and tints the header and text from the
 * block's color. Its buttons either open DashboardActivity for the block or schedule a snooze
 * reminder through ReminderScheduleTask, and both paths cancel the notification and close the
 * screen. The snooze interval is held as a key in the interval text's R.id.TYPE tag, which the
 * plus and minus buttons step through OrderedKeyMap's key list.
 */
package io.torlatia.effectiveone.activities;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.PulseBackground;
import io.torlatia.effectiveone.listeners.NotificationsReadAloudService;

import app.calendar.ReadAloudPlayer;
import app.bootstrap.AppUtils;
import app.bootstrap.CircleCropTransformation;
import app.bootstrap.DateTimeUtils;
import app.listeners.DeferredFieldSetter;
import app.model.TimeblockItem;
import app.tasks.ReminderScheduleTask;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import colors.ColorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class TimeblockReminderActivity extends AppCompatActivity {

    /**
     * Keeps "" when the activity starts without extras; otherwise it is overwritten from the
     * intent and may be null if that extra is absent. The snooze handler reads this field at click
     * time rather than a captured copy.
     */
    public String            timeblockName              = "";
    public MaterialTextView  greetingText;
    public MaterialTextView  greetingSubText;
    public MaterialCardView  headerCardView;
    public ShapeableImageView headerBackground;
    public LottieAnimationView celebrationAnimation;
    public MaterialTextView  timeblockNameText;
    public AppCompatImageView accountImage;
    public MaterialTextView  task1;
    public MaterialTextView  task2;
    public MaterialTextView  task3;
    public MaterialTextView  task4;
    public MaterialTextView  task5;
    public MaterialTextView  taskMore;
    public MaterialButton    doItNowButton;
    public PulseBackground   doItNowBackground;
    public MaterialButton    snoozeButton;
    public MaterialButton    snoozePlusButton;
    public MaterialButton    snoozeMinusButton;
    public MaterialTextView  snoozeIntervalText;

    /**
     * A LinkedHashMap that also keeps its keys in a list, so a key's position can be found with
     * indexOf and its neighbours reached by index. The snooze plus and minus buttons need this to
     * step through the intervals.
     */
    public final class OrderedKeyMap<K, V> extends LinkedHashMap<K, V>
    {
        /**
         * Holds each key once, in first-insertion order. Only put maintains it, so removing
         * entries would leave stale keys here; this activity only ever puts.
         */
        public ArrayList<K> _orderedKeys = new ArrayList<>();

        @Override
        public final V put(K key, V value)
        {
            // A repeated put for an existing key replaces the value without adding a second list
            // entry, so list indexes stay aligned with the map's size.
            if(!this.containsKey(key))
                _orderedKeys.add(key);
            return super.put(key, value); // add key/val to Map
        }

    } // ordered map

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme mode is applied before super.onCreate and setContentView, so the layout is
        // inflated with the selected theme.
        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_block_reminder_noti_layout);

        final String blockId;
        final String defaultNotificationRingtoneText = getString(R.string.default_ringtone_text_label);
        final String ringtone;
        final String timeblockImagePath;
        final String startTime;
        final String endTime;
        final boolean readAloud;
        final String top5ActionsTitles;
        final int notificationId;
        final int completedActionsCount;
        final int scheduledActionsCount;
        final int repeatingActionsCount;
        final int overdueActionsCount;

        // On API 27 and up, the activity methods show it over the lock screen and wake the
        // display, and the keyguard is asked to dismiss. Older versions get the same effect from
        // window flags, and only that path also keeps the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        }else{
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Insertion order defines the snooze steps from shortest to longest: index 0 is
        // THREE_MINUTES and index 7 is ONE_HOUR. The plus and minus handlers depend on this order,
        // and the snooze switch maps the same keys to minutes.
        OrderedKeyMap<String, String> orderedKeyMap = new OrderedKeyMap<>();
        orderedKeyMap.put("THREE_MINUTES", getString(R.string.three_min_label));
        orderedKeyMap.put("FIVE_MINUTES", getString(R.string.five_min_label));
        orderedKeyMap.put("TEN_MINUTES", getString(R.string.ten_min_label));
        orderedKeyMap.put("FIFTEEN_MINUTES", getString(R.string.fifteen_min_label));
        orderedKeyMap.put("TWENTY_MINUTES", getString(R.string.twenty_min_label));
        orderedKeyMap.put("THIRTY_MINUTES", getString(R.string.thirty_min_label));
        orderedKeyMap.put("FORTIFY_MINUTES", getString(R.string.fourty_five_min_label));
        orderedKeyMap.put("ONE_HOUR", getString(R.string.one_hour_label));


        greetingText        = findViewById(R.id.greeting_text);
        greetingSubText     = findViewById(R.id.greeting_sub_text);
        headerCardView      = findViewById(R.id.header_card_view);
        headerBackground    = findViewById(R.id.header_background);
        timeblockNameText   = findViewById(R.id.timeblock_name);
        accountImage        = findViewById(R.id.accountImage);
        task1               = findViewById(R.id.task_1);
        task2               = findViewById(R.id.task_2);
        task3               = findViewById(R.id.task_3);
        task4               = findViewById(R.id.task_4);
        task5               = findViewById(R.id.task_5);
        taskMore            = findViewById(R.id.task_more);
        celebrationAnimation = findViewById(R.id.all_done_img_celebration);
        doItNowButton       = findViewById(R.id.doitnow_btn);
        doItNowBackground   = findViewById(R.id.doitnow_btn_bg);
        snoozeButton        = findViewById(R.id.snooze_btn);
        snoozePlusButton    = findViewById(R.id.snooze_plus_btn);
        snoozeMinusButton   = findViewById(R.id.snooze_minus_btn);
        snoozeIntervalText  = findViewById(R.id.snooze_interval_text);

        boolean allDone = false;

        // Missing extras fall back to their defaults: readAloud is true only when the int extra
        // equals 1, notificationId is -1 and every count is 0. Without any extras, the ringtone
        // becomes the default-ringtone label and the other strings become null or "".
        if(getIntent() != null && getIntent().getExtras() != null){
            blockId = getIntent().getStringExtra("timeblockId");
            timeblockName = getIntent().getStringExtra("timeblockName");
            timeblockImagePath = getIntent().getStringExtra("timeblockImagePath");
            ringtone = getIntent().getStringExtra("notificationRingtone");
            startTime = getIntent().getStringExtra("timeblockStartTime");
            endTime = getIntent().getStringExtra("timeblockEndTime");
            readAloud = getIntent().getIntExtra("readAloud", 0) == 1;
            top5ActionsTitles = getIntent().getStringExtra("top5Actions");
            getIntent().getIntExtra("totalCount", 0);
            completedActionsCount = getIntent().getIntExtra("completedActionsCount", 0);
            scheduledActionsCount = getIntent().getIntExtra("scheduledActionsCount", 0);
            repeatingActionsCount = getIntent().getIntExtra("repeatingActionsCount", 0);
            overdueActionsCount = getIntent().getIntExtra("overdueActionsCount", 0);
            notificationId = getIntent().getIntExtra("notificationId", -1);
        }else{
            readAloud = false;
            blockId = "";
            ringtone = defaultNotificationRingtoneText;
            startTime = null;
            endTime = null;
            top5ActionsTitles = null;
            timeblockImagePath = null;
            notificationId = -1;
            completedActionsCount = 0;
            scheduledActionsCount = 0;
            repeatingActionsCount = 0;
            overdueActionsCount = 0;
        }

        // The greeting follows the block's start hour when one is given, and the current hour
        // otherwise. For example, a start time parsed as 14 gives the afternoon greeting even if
        // the reminder shows at 13:45.
        Calendar now = DateTimeUtils.getNow();
        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        int timeBlockHour = currentHour;

        if(startTime != null && !startTime.isEmpty()){
            timeBlockHour = DateTimeUtils.parseHour(startTime);
        }
        String greetingMessage = "";
        // Hour bands: 4–11 is morning, 12–15 afternoon, 16–20 evening, and anything else (21–23
        // and 0–3) takes the night greeting.
        if(timeBlockHour >= 4 && timeBlockHour < 12){
            greetingMessage = getString(R.string.good_morning_text);
        }else if(timeBlockHour >= 12 && timeBlockHour < 16){
            greetingMessage = getString(R.string.good_afternoon_text);
        }else if(timeBlockHour >= 16 && timeBlockHour < 21){
            greetingMessage = getString(R.string.good_Evening_text);
        }else if(timeBlockHour < 21 && timeBlockHour >= 4){
            greetingMessage = getString(R.string.hello_text);
        }else {
            greetingMessage = getString(R.string.good_night_text);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String accountName = sharedPreferences.getString("GUEST_ACCOUNT_NAME", getString(R.string.guest_title_name));
        // The name is user text, so it is escaped before it goes into the HTML below.
        accountName = TextUtils.htmlEncode(accountName);
        // The template's {0} receives the greeting and {1} the escaped account name, and the
        // result is then parsed as HTML.
        String greetingString = getString(R.string.greeting_text_label);
        greetingString = greetingString.replace("{0}", greetingMessage).replace("{1}", accountName);
        greetingText.setText(HtmlCompat.fromHtml(greetingString, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // The name and the formatted time range go on two lines through an HTML line break. The
        // name itself is not escaped, so markup in it is rendered.
        timeblockNameText.setText(HtmlCompat.fromHtml(timeblockName + "<br/>" + AppUtils.formatTimeBlock(this, startTime, endTime, true), HtmlCompat.FROM_HTML_MODE_LEGACY));

        if(top5ActionsTitles != null && !top5ActionsTitles.isEmpty()){
            // task titles arrive joined by a fixed separator
            final String[] top5TasksTitles = top5ActionsTitles.split("#@708090123");
            // A single piece, meaning no separator was found, is shown on the first task line and
            // the other lines are hidden. If that piece equals the all-done string, the screen
            // switches to its celebration state further below.
            if(top5TasksTitles.length == 1 && !"#@708090123".equals(top5TasksTitles[0])){
                task1.setText(HtmlCompat.fromHtml("- " + top5TasksTitles[0], HtmlCompat.FROM_HTML_MODE_LEGACY));
                task2.setVisibility(View.GONE);
                task3.setVisibility(View.GONE);
                task4.setVisibility(View.GONE);
                task5.setVisibility(View.GONE);
                taskMore.setVisibility(View.GONE);
                String checkoff = getString(R.string.timeblock_reminder_notification_all_done_text);
                if(checkoff.equals(top5TasksTitles[0])){
                    allDone = true;
                }
            }

            if(top5TasksTitles.length >= 2){
                task1.setVisibility(View.VISIBLE);
                task1.setText(HtmlCompat.fromHtml("- " + top5TasksTitles[1], HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

            if(top5TasksTitles.length >= 3){
                task2.setVisibility(View.VISIBLE);
                task2.setText(HtmlCompat.fromHtml("- " + top5TasksTitles[2], HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

            if(top5TasksTitles.length >= 4){
                task3.setVisibility(View.VISIBLE);
                task3.setText(HtmlCompat.fromHtml("- " + top5TasksTitles[3], HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

            if(top5TasksTitles.length >= 5){
                task4.setVisibility(View.VISIBLE);
                task4.setText(HtmlCompat.fromHtml("- " + top5TasksTitles[4], HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

            if(top5TasksTitles.length >= 6){
                task5.setVisibility(View.VISIBLE);
                task5.setText(HtmlCompat.fromHtml("- " + top5TasksTitles[5], HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        }else{
            // With no titles, all five task lines are hidden, but taskMore stays and still shows
            // the summary line built below.
            task1.setVisibility(View.GONE);
            task2.setVisibility(View.GONE);
            task3.setVisibility(View.GONE);
            task4.setVisibility(View.GONE);
            task5.setVisibility(View.GONE);
        }

        String moreTasksTitle = getString(R.string.timeblock_reminder_more_tasks_text);
        // Placeholders {0}–{3} take the scheduled, repeating, overdue and completed counts in that
        // order. For example, counts 3, 1, 2 and 4 put 3 into {0} and 4 into {3}.
        moreTasksTitle = moreTasksTitle.replace("{0}", String.valueOf(scheduledActionsCount))
                .replace("{1}", String.valueOf(repeatingActionsCount))
                .replace("{2}", String.valueOf(overdueActionsCount))
                .replace("{3}", String.valueOf(completedActionsCount));

        taskMore.setText(HtmlCompat.fromHtml("- " + moreTasksTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // These final copies exist so the click listeners below can capture the values; the
        // anonymous classes cannot capture the reassigned locals.
        final String tbName = timeblockName;
        final String notificationRingtone = ringtone;
        final String timeblockImagePath2 = timeblockImagePath;
        final String timeblockStartTime = startTime;
        final String timeblockEndTime = endTime;
        final boolean textToSpeak = readAloud;
        final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The image-path extra is passed to AppUtils.parseColorOrDefault. The resulting color
        // tints the header card and also decides the text color here and in both snooze step
        // handlers.
        final int parsedColor = AppUtils.parseColorOrDefault(this, timeblockImagePath);
        headerCardView.setCardBackgroundColor(parsedColor);

        int imageResourceId = 0;
        int statusBarColor = 0;
        // Unlike the greeting, the header image and status bar color follow the current hour,
        // using the same 4/12/16/21 band boundaries.
        now = DateTimeUtils.getNow();
        currentHour = now.get(Calendar.HOUR_OF_DAY);
        if(currentHour >= 4 && currentHour < 12){
            imageResourceId = R.drawable.img_morning_background;
            statusBarColor  = R.color.morning_drawable_color;
        }else if(currentHour >= 12 && currentHour < 16){
            imageResourceId = R.drawable.img_afternoon_background;
            statusBarColor  = R.color.afternoon_drawable_color;
        }else if(currentHour >= 16 && currentHour < 21){
            imageResourceId = R.drawable.img_evening_background;
            statusBarColor  = R.color.evening_drawable_color;
        }else if(currentHour < 21 && currentHour >= 4){

        }else {
            imageResourceId = R.drawable.img_night_background;
            statusBarColor  = R.color.night_drawable_color;
        }

        if(getWindow() != null){
            getWindow().setStatusBarColor(getResources().getColor(statusBarColor));
        }

        // Both caches are skipped, so the background drawable is decoded fresh on every launch and
        // shown with the fall-down animation. The greeting lines get their slide animations in the
        // same block.
        if(imageResourceId != 0){
            DrawableTypeRequest<Integer> builder = Glide.with(this).load(imageResourceId);
            builder.centerCrop();
            builder.skipMemoryCache(true);
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
            builder.animate(R.anim.item_animation_fall_down);
            builder.into(headerBackground);

            Animation animLeftSlide = AnimationUtils.loadAnimation(this, R.anim.slide_left_from_middle);
            greetingText.setAnimation(animLeftSlide);

            Animation animRightSlide = AnimationUtils.loadAnimation(this, R.anim.slide_right);
            greetingSubText.setAnimation(animRightSlide);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final String accountImagePath = sp.getString("accountImagePath", null);
        // The account picture is loaded only when a path has been saved under "accountImagePath".
        // It is circle-cropped, and the layout's default image stays otherwise.
        if(accountImagePath != null){
            DrawableTypeRequest<String> builder = Glide.with(this).load(accountImagePath);
            builder.fitCenter();
            builder.transform(new CircleCropTransformation(this));
            builder.skipMemoryCache(true);
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
            builder.animate(R.anim.fab_open);
            builder.into(accountImage);
        }

        // White text is used when ColorUtils reports the block color as dark, and black text
        // otherwise. The same rule is recomputed in the snooze step handlers so their reset colors
        // match.
        boolean lightTheme = ColorUtils.isDarkColor(parsedColor);
        int fontColor = lightTheme ? Color.WHITE : Color.BLACK;
        greetingText.setTextColor(fontColor);
        greetingSubText.setTextColor(fontColor);
        timeblockNameText.setTextColor(fontColor);
        task1.setTextColor(fontColor);
        task2.setTextColor(fontColor);
        task3.setTextColor(fontColor);
        task4.setTextColor(fontColor);
        task5.setTextColor(fontColor);
        taskMore.setTextColor(fontColor);
        snoozeIntervalText.setTextColor(fontColor);
        snoozePlusButton.setTextColor(fontColor);
        snoozeMinusButton.setTextColor(fontColor);
        snoozeButton.setTextColor(fontColor);
        doItNowButton.setTextColor(fontColor);

        if(textToSpeak){
            Intent intent = new Intent(this, NotificationsReadAloudService.class);
            // The spoken text is the greeting, the sub-greeting's current text and the block name,
            // joined with no separators between them.
            String textToRead = greetingText.getText().toString() + greetingSubText.getText().toString() + tbName;
            // Below API 26, the read-aloud service is started only when its static instance is
            // null. startService can throw SecurityException or IllegalStateException, so those
            // exceptions are logged to Crashlytics rather than allowed to crash the reminder.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && NotificationsReadAloudService.instance == null)
            {
                try {
                    startService(intent);
                }catch (SecurityException e){
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }catch (IllegalStateException e){
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Before API 26 the text goes straight to ReadAloudPlayer.speak on this thread. On 26
            // and up, it is handed to a DeferredFieldSetter run on a new thread instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ReadAloudPlayer readAloudPlayer = new ReadAloudPlayer(this);
                readAloudPlayer.speak(textToRead);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                new Thread(new DeferredFieldSetter(textToRead)).start();
            }
        }

        // allDone is set only when the single task title equals the all-done string. In that case
        // the primary button reads as a view action and the celebration animation plays; otherwise
        // the animation is stopped and hidden.
        if(!allDone){
            doItNowButton.setText(getString(R.string.do_it_now_label));
            celebrationAnimation.cancelAnimation();
            celebrationAnimation.setVisibility(View.GONE);
        }else{
            doItNowButton.setText(getString(R.string.view_label));
            celebrationAnimation.playAnimation();
            celebrationAnimation.setVisibility(View.VISIBLE);
        }

        doItNowBackground.start();

        // Opens the dashboard for this block, cancels the notification by the id from the intent
        // (-1 if absent), then closes this screen. The pulsing background below does the same, so
        // tapping either one acts as the button.
        doItNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TimeblockReminderActivity.this, DashboardActivity.class);
                intent.putExtra("TIME_BLOCK_ID", blockId);
                startActivity(intent);
                notificationManager.cancel(notificationId);
                onBackPressed();
            }
        });

        doItNowBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TimeblockReminderActivity.this, DashboardActivity.class);
                intent.putExtra("TIME_BLOCK_ID", blockId);
                startActivity(intent);
                notificationManager.cancel(notificationId);
                onBackPressed();
            }
        });
        
        snoozeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snooze time is now plus the selected interval. For example, "TWENTY_MINUTES"
                // chosen at 10:50 gives a reminder at 11:10. A missing or unknown tag leaves
                // minutes at 0, so the reminder is set for the current time.
                Calendar calendar = DateTimeUtils.getNow();
                int minutes = 0;
                if(snoozeIntervalText.getTag(R.id.TYPE)!=null){
                    final String intervalSelection = snoozeIntervalText.getTag(R.id.TYPE).toString();
                    switch (intervalSelection){
                        case "THREE_MINUTES":
                            minutes = 3;
                            break;
                        case "FIVE_MINUTES":
                            minutes = 5;
                            break;
                        case "TEN_MINUTES":
                            minutes = 10;
                            break;
                        case "FIFTEEN_MINUTES":
                            minutes = 15;
                            break;
                        case "TWENTY_MINUTES":
                            minutes = 20;
                            break;
                        case "THIRTY_MINUTES":
                            minutes = 30;
                            break;
                        case "FORTIFY_MINUTES":
                            minutes = 45;
                            break;
                        case "ONE_HOUR":
                            minutes = 60;
                            break;
                    }
                }
                calendar.add(Calendar.MINUTE, minutes);
                // A single TimeblockItem carries the block's details and the snooze time. The
                // INSERT_SNOOZE_REMINDER_EVENT action type selects what ReminderScheduleTask does
                // with it.
                final ReminderScheduleTask reminderScheduleTask = new ReminderScheduleTask();
                final List<TimeblockItem> timeblockItems = new ArrayList<>();
                TimeblockItem item = new TimeblockItem();
                item.timeblockId = blockId;
                item.name = timeblockName;
                item.imagePath = timeblockImagePath2;
                item.startTime = timeblockStartTime;
                item.endTime = timeblockEndTime;
                item.ringtone = notificationRingtone;
                item.readAloud = textToSpeak ? 1 : 0;
                item.reminderTime = calendar;
                item.actionType = "INSERT_SNOOZE_REMINDER_EVENT";
                timeblockItems.add(item);
                // The task runs on the thread-pool executor, so it does not queue behind other
                // AsyncTasks on the default serial executor. The notification is then cancelled
                // and the screen closed without waiting for the task.
                reminderScheduleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeblockItems);
                notificationManager.cancel(notificationId);
                onBackPressed();
            }
        });

        // The initial selection is FIVE_MINUTES: the text shows its label and the tag holds the
        // key that the snooze and step handlers read.
        snoozeIntervalText.setText(orderedKeyMap.get("FIVE_MINUTES"));
        snoozeIntervalText.setTag(R.id.TYPE, "FIVE_MINUTES");

        final Animation zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_zoomout);
        final Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_shake);

        snoozePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snoozeIntervalText.clearAnimation();
                snoozePlusButton.clearAnimation();
                final String tag = (String)snoozeIntervalText.getTag(R.id.TYPE);
                // pos is the tag's index in the ordered keys, or -1 if the tag is null or unknown.
                // That value can never equal the last index of 7, so such tags fall through to the
                // reset branch.
                final int pos = orderedKeyMap._orderedKeys.indexOf(tag);
                final int textColor = ColorUtils.isDarkColor( parsedColor) ? Color.WHITE : Color.BLACK;
                // At ONE_HOUR (index 7) there is no longer step, so the button shakes and both
                // buttons are recolored to mark the limit.
                if(pos == (orderedKeyMap.size() - 1)){
                    snoozePlusButton.startAnimation(shakeAnimation);
                    snoozePlusButton.setTextColor(getResources().getColor(R.color.app_icons_color));
                    snoozeMinusButton.setTextColor(getResources().getColor(R.color.colorBlue));
                }else if(tag != null && orderedKeyMap.containsKey(tag)){
                    snoozeIntervalText.startAnimation(zoomAnimation);
                    // The selection moves one step longer, for example from FIVE_MINUTES at index
                    // 1 to TEN_MINUTES at index 2. Reaching index 7 colors the plus button with
                    // the limit color.
                    snoozeIntervalText.setText(orderedKeyMap.get(orderedKeyMap._orderedKeys.get(pos + 1)));
                    snoozeIntervalText.setTag(R.id.TYPE, orderedKeyMap._orderedKeys.get(pos + 1));
                    int color = (pos + 1) == (orderedKeyMap.size() - 1) ? getResources().getColor(R.color.app_icons_color) : textColor;
                    snoozePlusButton.setTextColor(color);
                    snoozeMinusButton.setTextColor(textColor);
                }else{
                    // An unknown or null tag resets the selection to FIVE_MINUTES with plain text
                    // colors.
                    snoozeIntervalText.startAnimation(zoomAnimation);
                    snoozeIntervalText.setText(orderedKeyMap.get("FIVE_MINUTES"));
                    snoozeIntervalText.setTag(R.id.TYPE, "FIVE_MINUTES");
                    snoozePlusButton.setTextColor(textColor);
                    snoozeMinusButton.setTextColor(textColor);
                }
            }
        });

        snoozeMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snoozeIntervalText.clearAnimation();
                final String tag = (String)snoozeIntervalText.getTag(R.id.TYPE);
                final int pos = orderedKeyMap._orderedKeys.indexOf(tag);
                final int textColor = ColorUtils.isDarkColor( parsedColor) ? Color.WHITE : Color.BLACK;
                // At THREE_MINUTES (index 0) there is no shorter step, so the button shakes. A
                // null or unknown tag gives -1, not 0, and goes to the reset branch instead.
                if(pos == 0){
                    snoozeMinusButton.startAnimation(shakeAnimation);
                    snoozePlusButton.setTextColor(getResources().getColor(R.color.colorBlue));
                    snoozeMinusButton.setTextColor(getResources().getColor(R.color.app_icons_color));
                }else if(tag != null && orderedKeyMap.containsKey(tag)){
                    snoozeIntervalText.startAnimation(zoomAnimation);
                    // The selection moves one step shorter, for example from TEN_MINUTES at index
                    // 2 to FIVE_MINUTES at index 1. Landing on index 0 colors the minus button
                    // with the limit color.
                    snoozeIntervalText.setText(orderedKeyMap.get(orderedKeyMap._orderedKeys.get(pos - 1)));
                    snoozeIntervalText.setTag(R.id.TYPE, orderedKeyMap._orderedKeys.get(pos - 1));
                    int color = (pos - 1) == 0 ? getResources().getColor(R.color.app_icons_color) : textColor;
                    snoozeMinusButton.setTextColor(color);
                    snoozePlusButton.setTextColor(textColor);
                }else{
                    snoozeIntervalText.startAnimation(zoomAnimation);
                    snoozeIntervalText.setText(orderedKeyMap.get("FIVE_MINUTES"));
                    snoozeIntervalText.setTag(R.id.TYPE, "FIVE_MINUTES");
                    snoozeMinusButton.setTextColor(textColor);
                    snoozePlusButton.setTextColor(textColor);
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cleanUp();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a key-down for home, either volume key or power, cleanUp runs and true is returned.
        // This consumes the event, so the default handling such as changing the volume does not
        // happen while this screen has focus.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_POWER:
                    cleanUp();
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        cleanUp();
    }

    @Override
    public final void onResume() {
        // The status bar color is recomputed on every resume with the same hour bands as onCreate,
        // because the hour may have changed since the screen was created. The navigation bar is
        // set transparent each time.
        if(getWindow() != null){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorTransparent));
            int statusBarColor  = 0;
            int currentHour = DateTimeUtils.getNow().get(Calendar.HOUR_OF_DAY);
            if(currentHour >= 4 && currentHour < 12){
                statusBarColor  = R.color.morning_drawable_color;
            }else if(currentHour >= 12 && currentHour < 16){
                statusBarColor  = R.color.afternoon_drawable_color;
            }else if(currentHour >= 16 && currentHour < 21){
                statusBarColor  = R.color.evening_drawable_color;
            }else if(currentHour < 21 && currentHour >= 4){

            }else {
                statusBarColor  = R.color.night_drawable_color;
            }

            getWindow().setStatusBarColor(getResources().getColor(statusBarColor));
        }
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
        cleanUp();
    }

    /**
     * Called from onPause, onStop, onDestroy and onKeyDown, so it can run several times in a
     * single shutdown. Anything added here must tolerate repeated calls.
     */
    public final void cleanUp(){

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }
}
