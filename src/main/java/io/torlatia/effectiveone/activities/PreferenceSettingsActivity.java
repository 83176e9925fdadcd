/*
 * Settings screen for the planner. It loads the user's stored configuration with AppConfigLoadTask
 * and applies each record to its view in showAppConfigServiceResults. Every user change goes back
 * through updateConfig, and update outcomes are handled in showConfigAddUpdateDeleteStatus. Each
 * view carries its record's id and item type as tags (R.id.ID, R.id.TYPE), and the change
 * listeners send nothing until those tags exist. A plain "ignorecheck" tag fences programmatic
 * switch changes so loaded values are not echoed back. Time and weekday pickers, ringtone choice,
 * the consent form and the week-planning alarm are handled in the same class.
 */
package io.torlatia.effectiveone.activities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ads.ConsentInfoUpdateListener2;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.calendar.NotificationSettingsListener;
import app.calendar.ui.NotificationHelper;
import app.calendar.ui.OverscrollTouchListener;
import app.listeners.CancelDialogClickListener2;
import app.listeners.DialogCloseClickListener;
import app.listeners.EmptyDialogClickListener;
import app.listeners.NotificationDayListener;
import app.listeners.PreferenceSettingsTagAltClickListener;
import app.listeners.PreferenceSettingsTagClickListener;
import app.listeners.RadioButtonClickListener;
import app.listeners.SendEmailClickListener;
import app.listeners.StartDayListener;
import app.listeners.WeekdayOptionListener;
import app.listeners.WeekdayPickerListener;
import app.listeners.WeekplanDayListener;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.AppConfigLoadTask;
import app.tasks.ConfigUpdateTask;
import app.theme.ThemeSettings;
import androidx.core.text.HtmlCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DissmissableFrameLayout;
import io.torlatia.effectiveone.listeners.ApplicationAlarmReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both background tasks are handed this instance as their receiver, which is why it implements
 * TimeblockView. Only the configuration callbacks do work here, and the timeblock callbacks have
 * empty bodies. As the DismissListener of the swipe-to-dismiss frame, it routes a dismiss through
 * the same back handling as the close button.
 */
public class PreferenceSettingsActivity extends AppCompatActivity implements TimeblockView,
                                                                                 NotificationSettingsListener, DissmissableFrameLayout.DismissListener {

    /**
     * Shared by showTimePicker and TimePickerResultHandler. showTimePicker seeds it with the
     * tapped view's time, formatted for the current 12/24-hour mode. The handler then overwrites
     * it with the picker's "setTime" value before writing that value into the target view.
     */
    public String selectedTime;
    public AppCompatImageView whiteThemeIcon;
    public AppCompatImageView darkThemeIcon;
    public SwitchMaterial systemDefaultThemeSwitch;
    public AppCompatImageView verticalViewIcon;
    public AppCompatImageView horizontalViewIcon;
    public SwitchMaterial overdueTasksSwitch;
    public SwitchMaterial disableTrainingSwitch;
    public SwitchMaterial hideQuotesSwitch;
    public SwitchMaterial vibrateSwitch;
    public SwitchMaterial blinkLedSwitch;
    public SwitchMaterial readAloudSwitch;
    public SwitchMaterial quickAddSwitch;
    public MaterialTextView morningLabel;
    public MaterialTextView afternoonLabel;
    public MaterialTextView eveningLabel;
    public MaterialTextView nightLabel;
    /**
     * The day-part value views hold the displayed time. Once the load arrives they also carry the
     * record id and item type as tags. The time picker echoes their TYPE tag back, and the handler
     * uses it to choose which view to update.
     */
    public MaterialTextView morningValue;
    public MaterialTextView afternoonValue;
    public MaterialTextView eveningValue;
    public MaterialTextView nightValue;
    public MaterialTextView ringtoneLabel;
    public MaterialTextView ringtoneValue;
    public MaterialTextView startDayLabel;
    public MaterialTextView startDayValue;
    public MaterialTextView weekPlanningDayValue;
    public MaterialTextView weekPlanningTimeValue;
    /**
     * Both flags start false and are copied into the result intent in onBackPressed, as
     * IS_STARTDAY_OF_WEEK_CHANGED and IS_OVERDUE_SETTINGS_CHANGED.
     */
    public boolean startDayChanged;
    public boolean overdueSettingsChanged;
    public AppCompatImageButton closeButton;
    public NestedScrollView scrollView;
    public SwitchMaterial timeFormat24Switch;
    public LinearLayout euPolicyLayout;
    public MaterialTextView euPolicyText;
    /**
     * Rebuilt on each ringtone click and released in onDestroy. It stays null until the first
     * click, which is why onDestroy checks it before ending the connection.
     */
    public BillingClient billingClient;

    /**
     * Holds the most recently created consent form. The form's loaded callback shows whatever this
     * field refers to, so callers store the return value of createConsentForm here.
     */
    public ConsentForm consentForm;

    /**
     * Kept as a field so the OffsetListener passed to its own constructor can refer back to it.
     */
    public OverscrollTouchListener overscrollListener;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread. Its messages are therefore handled on the UI thread, where the value views may be
     * changed.
     */
    public TimePickerResultHandler timePickerHandler = new TimePickerResultHandler();

    public static final int NO_ACTIVITY_FLAG = 0;

    /**
     * Notification settings records delivered through NotificationSettingsListener are ignored on
     * this screen.
     */
    @Override
    public void applyNotificationSettings(List<SyncRecord> syncRecords) {
        // no-op
    }

    @Override
    public void onContinue() {
        // no-op
    }

    /**
     * Maps a stored theme value to the code passed to setAppTheme. The comparison ignores case, so
     * "theme_dark" gives 1 and "Sys_Default" gives 3. A null or unrecognised value falls through
     * to 0, because equalsIgnoreCase returns false for null.
     */
    public int themeCode(String theTheme) {
        if ("THEME_WHITE".equalsIgnoreCase(theTheme)) {
            return 2;
        } else if ("THEME_DARK".equalsIgnoreCase(theTheme)) {
            return 1;
        } else if ("SYS_DEFAULT".equalsIgnoreCase(theTheme)) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Gates ringtone choice on an active subscription. Each click opens a new billing connection
     * and queries subscription purchases, and only a subscriber reaches a sound chooser. A
     * non-subscriber, an unready client or BILLING_UNAVAILABLE each lead to the subscription
     * popup. Any other setup response code produces no visible reaction.
     */
    public class RingtoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Stored in the field so onDestroy can end the connection. startConnection is
            // asynchronous, so the remaining work happens inside the state listener.
            billingClient =
                BillingClient.newBuilder(PreferenceSettingsActivity.this).enablePendingPurchases().setListener(new EmptyPurchaseUpdateListener())
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready. You can query purchases here.
                        if (billingClient.isReady()) {
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, List<Purchase> list) {
                                    boolean subscribed = false;

                                    // subscribed stays false for a null or empty purchase list, so
                                    // a user with no subscription purchases goes to the popup
                                    // branch.
                                    if (list != null && !list.isEmpty()) {
                                        for (Purchase purchase : list) {
                                            // Process the result.
                                            if ((purchase.getSkus() != null) && purchase.isAutoRenewing()
                                                && purchase.getSkus().contains("plus_monthly") || purchase.getSkus().contains("plus_yearly")) {
                                                subscribed = true;
                                            }
                                        }
                                    }

                                    // Copied into a final local because the Runnable below can
                                    // capture only effectively final variables.
                                    final boolean isSubscribed = subscribed;

                                    // Starting activities and reading ringtoneValue are posted
                                    // with runOnUiThread, so they run on the main thread whichever
                                    // thread delivers the purchases response.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isSubscribed) {

                                                // From API 29 (Q) the sound is chosen in the
                                                // system's per-app notification settings rather than
                                                // the in-app picker. Since the current ringtone is
                                                // not needed there, no existing URI is passed.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                                    startActivity(intent);
                                                } else {
                                                    // Seeds the picker with the current choice. No tag,
                                                    // or the tag "DEFAULT", keeps the system default
                                                    // notification URI. "NO_SOUND" passes null so the
                                                    // picker marks Silent. Any other tag is a ringtone
                                                    // title that AppUtils.findRingtoneUri resolves back
                                                    // to a URI.
                                                    Uri ringtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;

                                                    if ((ringtoneValue.getTag(R.id.RINGTONE_ID) != null) && !"DEFAULT".equals(
                                                        ringtoneValue.getTag(R.id.RINGTONE_ID))) {
                                                        if (!"NO_SOUND".equals(ringtoneValue.getTag(R.id.RINGTONE_ID))) {
                                                            ringtoneUri = AppUtils.findRingtoneUri(PreferenceSettingsActivity.this,
                                                                (String) ringtoneValue.getTag(R.id.RINGTONE_ID));
                                                        } else {
                                                            ringtoneUri = null; // Silent
                                                        }
                                                    }

                                                    // Request code 5 links this picker to its branch in
                                                    // onActivityResult, where the choice is stored.
                                                    // Changing one side requires changing the other.
                                                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                                                        getString(R.string.select_ringtone_title_lable));
                                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
                                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                                                        Settings.System.DEFAULT_NOTIFICATION_URI);
                                                    startActivityForResult(intent, 5);
                                                }
                                            } else {
                                                AppUtils.showSubscriptionPopup(getString(R.string.ringtone_label), PreferenceSettingsActivity.this,
                                                    false);
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // Setup reported OK but the client is not ready. The user gets the
                            // error toast and then the subscription popup, the same as when
                            // billing is unavailable.
                            AppUtils.showShortToast(PreferenceSettingsActivity.this, getString(R.string.billing_client_not_ready_error_msg));
                            AppUtils.showSubscriptionPopup(getString(R.string.ringtone_label), PreferenceSettingsActivity.this, false);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        AppUtils.showShortToast(PreferenceSettingsActivity.this, getString(R.string.billing_client_not_ready_error_msg));
                        AppUtils.showSubscriptionPopup(getString(R.string.ringtone_label), PreferenceSettingsActivity.this, false);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Dispatches on the request code. Code 1 is a text-to-speech voice-data check, 5 is the
     * ringtone picker started from RingtoneClickListener, and 2 is the membership screen opened
     * from the consent form. Codes 6 and 7, from release notes and the privacy policy, get no
     * branch and only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {

        // Check which request we're responding to
        if (requestCode == 1) {
            // Install voice data when the check did not pass
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // A failed voice-data check starts the engine's installer, while a passing check
                // needs nothing further.
                Intent installVoiceIntent = new Intent();
                installVoiceIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installVoiceIntent);
            }
        } else if (requestCode == 5) {
            // Cancelling the picker returns a code other than RESULT_OK, which leaves the stored
            // ringtone untouched.
            if (resultCode == RESULT_OK) {
                Uri uri = (Uri) intentData.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (uri != null) {
                    // The Ringtone is built only to read a display title. A custom sound is stored
                    // by that title, which findRingtoneUri turns back into a URI when the picker
                    // is reopened. The default notification URI is stored as the "DEFAULT" token
                    // with a localized label.
                    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                    String title = ringtone.getTitle(this);

                    if (Settings.System.DEFAULT_NOTIFICATION_URI.equals(uri)) {
                        ringtoneValue.setTag(R.id.RINGTONE_ID, "DEFAULT");
                        ringtoneValue.setText(getString(R.string.default_ringtone_text_label));
                    } else {
                        ringtoneValue.setTag(R.id.RINGTONE_ID, title);
                        ringtoneValue.setText(title);
                    }

                    // The Ringtone object is stopped once its title has been read.
                    ringtone.stop(); // Dismiss ringtone.
                } else {
                    // No ringtone has been selected, set to silent
                    ringtoneValue.setTag(R.id.RINGTONE_ID, "NO_SOUND");
                    ringtoneValue.setText(getString(R.string.no_sound_label_text));
                }

                // Sends the shown label as the value under NOTIFICATION_RINGTONE. The id and type
                // used come from the tags that showAppConfigServiceResults placed on ringtoneValue
                // on this pre-Q path.
                updateConfig(ringtoneValue.getTag(R.id.ID).toString(), "NOTIFICATION_RINGTONE", ringtoneValue.getText().toString(),
                    ringtoneValue.getTag(R.id.TYPE).toString(), null);
            }
        } else if (requestCode == 2) {
            // A missing PLUS_SUBSCRIBED entry reads as "VALUE_ILLA", which is handled the same as
            // "ILLA". In either case, when the consent state is 0, a new consent form is created
            // and loaded on return.
            String subscribed = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).getString("PLUS_SUBSCRIBED", "VALUE_ILLA");

            if ("ILLA".equals(subscribed) || "VALUE_ILLA".equals(subscribed)) {
                if (AppUtils.getConsentState(PreferenceSettingsActivity.this) == 0) {
                    consentForm = createConsentForm(PreferenceSettingsActivity.this);
                }
            }
        }

        // Always forwarded to super, so the FragmentActivity base can still route results to
        // fragments.
        super.onActivityResult(requestCode, resultCode, intentData);
    }

    /**
     * Receives the time picker's choice as a Message. Its data Bundle carries "setTime", the
     * formatted time, and "targetViewId", which showTimePicker filled with the tapped view's
     * R.id.TYPE tag. Both must be non-null or the message is ignored, and the id chooses which
     * value view to update.
     */
    public class TimePickerResultHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            int currentHour = bundle.getInt("currentHour");
            int currentMinute = bundle.getInt("currentMinute");

            selectedTime = bundle.getString("setTime");
            String targetViewId = null;

            if (bundle.getString("targetViewId") != null) {
                targetViewId = bundle.getString("targetViewId");
            }

            if ((targetViewId != null) && (selectedTime != null)) {
                // Each day-part branch sets the text, then sends the view's TYPE tag as both the
                // action name and the item type. Reaching a branch means that tag equals the
                // branch constant, so a morning pick sends action "MORNING_DEFAULT_VALUE". The
                // time is sent exactly as the picker formatted it.
                if ("MORNING_DEFAULT_VALUE".equals(targetViewId)) {
                    // Morning value
                    morningValue.setText(selectedTime);
                    updateConfig(morningValue.getTag(R.id.ID).toString(), morningValue.getTag(R.id.TYPE).toString(), morningValue.getText().toString(),
                        morningValue.getTag(R.id.TYPE).toString(), null);
                } else if ("AFTERNOON_DEFAULT_VALUE".equals(targetViewId)) {
                    // Afternoon
                    afternoonValue.setText(selectedTime);
                    updateConfig(afternoonValue.getTag(R.id.ID).toString(), afternoonValue.getTag(R.id.TYPE).toString(), afternoonValue.getText().toString(),
                        afternoonValue.getTag(R.id.TYPE).toString(), null);
                } else if ("EVENING_DEFAULT_VALUE".equals(targetViewId)) {
                    // Evening
                    eveningValue.setText(selectedTime);
                    updateConfig(eveningValue.getTag(R.id.ID).toString(), eveningValue.getTag(R.id.TYPE).toString(), eveningValue.getText().toString(),
                        eveningValue.getTag(R.id.TYPE).toString(), null);
                } else if ("NIGHT_DEFAULT_VALUE".equals(targetViewId)) {
                    // night
                    nightValue.setText(selectedTime);
                    updateConfig(nightValue.getTag(R.id.ID).toString(), nightValue.getTag(R.id.TYPE).toString(), nightValue.getText().toString(),
                        nightValue.getTag(R.id.TYPE).toString(), null);
                } else if ("WEEKPLAN_NOTIFICATION_TIME".equals(targetViewId)) {
                    weekPlanningTimeValue.setText(selectedTime);

                    // The week-planning time, unlike the day-part times, is converted to
                    // twelve-hour form before storing. If parsing fails, the raw picked text is
                    // sent instead.
                    String dateTimeText = selectedTime;

                    try {
                        dateTimeText = DateTimeUtils.toTwelveHourTime(weekPlanningTimeValue.getText().toString());
                    } catch (ParseException e) {
                        // no-op
                    }

                    updateConfig(weekPlanningTimeValue.getTag(R.id.ID).toString(), weekPlanningTimeValue.getTag(R.id.TYPE).toString(),
                        dateTimeText, weekPlanningTimeValue.getTag(R.id.TYPE).toString(), null);

                    // Reschedules the reminder straight away with the new time. The day comes from
                    // weekPlanningDayValue's current text.
                    updateWeekPlanningAlarm(false);
                }
            }
        }
    }

    /**
     * With isCancelled false, it schedules the reminder through AppUtils for the shown day text
     * and a twelve-hour time. With true, it rebuilds the broadcast PendingIntent and cancels it.
     * In both paths a conversion failure leaves the displayed time text as it is.
     */
    public void updateWeekPlanningAlarm(boolean isCancelled) {
        String dateTimeText = weekPlanningTimeValue.getText().toString();

        try {
            dateTimeText = DateTimeUtils.toTwelveHourTime(weekPlanningTimeValue.getText().toString());
        } catch (ParseException e) {
            // no-op
        }

        if (!isCancelled) {
            AppUtils.scheduleWeekPlanningReminder(weekPlanningDayValue.getText().toString(), dateTimeText);
        } else {
            // The reminder Calendar is today's date at the stored hour and minute, with seconds
            // and milliseconds zeroed. It is used only to fill the reminderTime extra.
            Calendar reminder = DateTimeUtils.getNow();

            Intent weekPlanningReminderInt = new Intent(EffectiveOne.getAppContext(), ApplicationAlarmReceiver.class);

            int hour = DateTimeUtils.parseHour(dateTimeText);
            String minutes = DateTimeUtils.getMinutesPart(dateTimeText);

            reminder.set(Calendar.SECOND, 0);
            reminder.set(Calendar.MILLISECOND, 0);
            reminder.set(Calendar.HOUR_OF_DAY, hour);
            reminder.set(Calendar.MINUTE, Integer.parseInt(minutes));

            // AlarmManager.cancel matches on the request code (-6 here) plus Intent.filterEquals.
            // filterEquals compares action, data, type, class and categories but not extras. The
            // notificationId and reminderTime extras therefore play no part in finding the alarm.
            weekPlanningReminderInt.setAction("SEND_WEEK_PLANNING_NOTIFICATION");
            weekPlanningReminderInt.putExtra("notificationId", -17);
            weekPlanningReminderInt.putExtra("reminderTime", reminder.getTimeInMillis());
            AlarmManager alarmManager = (AlarmManager) EffectiveOne.getAppContext().getSystemService(Context.ALARM_SERVICE);

            PendingIntent pendingIntent;

            // From API 31 (S) a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE
            // there. FLAG_UPDATE_CURRENT replaces the extras of an existing matching
            // PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(EffectiveOne.getAppContext(), -6, weekPlanningReminderInt,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(EffectiveOne.getAppContext(), -6, weekPlanningReminderInt,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Seeds the picker from the view's current text, or from the current local time when the view
     * is empty. It hands that time and the view's R.id.TYPE tag to TimepickerDialogFragment, which
     * reports back through timePickerHandler. The first parameter, named like the class, is the
     * activity whose fields are read and written.
     */
    public static void showTimePicker(PreferenceSettingsActivity PreferenceSettingsActivity, MaterialTextView timeView) {
        String setTime = null;

        if (timeView.getText() != null) {
            setTime = timeView.getText().toString();
        }

        int currentHour;
        String currentMinute;

        // Default time selection, takes current moment local time
        String meridien = "AM";

        // Empty text means no stored value yet, so the picker opens at the current time.
        // HOUR_OF_DAY gives 0 to 23, and the AM_PM field sets the marker.
        if ((setTime == null) || setTime.isEmpty()) {
            Calendar cal = DateTimeUtils.getNow();

            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            currentMinute = DateTimeUtils.padTwoDigits(cal.get(Calendar.MINUTE));

            if (cal.get(Calendar.AM_PM) != Calendar.AM) {
                meridien = "PM";
            }
        } else {
            // For a stored value, the marker follows the parsed hour: 12 and above is PM, so 12
            // gives PM and 11 gives AM.
            currentHour = DateTimeUtils.parseHour(setTime);
            currentMinute = DateTimeUtils.getMinutesPart(setTime);

            if (currentHour >= 12) {
                meridien = "PM";
            }
        }

        // Pre-fills selectedTime in the active format. In 24-hour mode the hour is not padded, so
        // hour 9 and minute "05" give "9:05". In 12-hour mode, Integer.valueOf drops any leading
        // zero from padHour12's result before the minute and marker are appended.
        if (PreferenceSettingsActivity.timeFormat24Switch.isChecked()) {
            PreferenceSettingsActivity.selectedTime = currentHour + ":" + currentMinute;
        } else {
            PreferenceSettingsActivity.selectedTime =
                Integer.valueOf(DateTimeUtils.padHour12(currentHour)) + ":" + currentMinute + " " + meridien;
        }

        // Create an instance of the dialog fragment and show it
        Fragment timePickerFragment =
            new TimepickerDialogFragment(PreferenceSettingsActivity.timePickerHandler, false, false);

        // Pass the initial time to the fragment
        Bundle bundle = new Bundle();

        // These are the fragment's arguments, and Integer.valueOf turns a minute string such as
        // "05" into 5. targetViewId carries the TYPE tag that TimePickerResultHandler later
        // matches against its constants.
        bundle.putInt("currentHour", currentHour);
        bundle.putInt("currentMinute", Integer.valueOf(currentMinute));
        bundle.putBoolean("is24Hours", PreferenceSettingsActivity.timeFormat24Switch.isChecked());
        bundle.putString("targetViewId", timeView.getTag(R.id.TYPE).toString());
        timePickerFragment.setArguments(bundle);

        FragmentTransaction transaction = PreferenceSettingsActivity.getSupportFragmentManager().beginTransaction();

        // Added with a tag and no container, which shows the fragment as a dialog. commit is
        // asynchronous, so the picker appears after the current click handler returns.
        transaction.add(timePickerFragment, "time_picker");
        transaction.commit();
    }

    /**
     * Opens a full-width dialog of weekday radio buttons for either the start-of-week view or the
     * week-planning day view. Each button is tagged with its day name under R.id.ID. It gets a
     * listener holding the activity, the target view, the button and the dialog. The button
     * matching the stored day is checked in advance.
     */
    public static void showWeekdayPicker(PreferenceSettingsActivity PreferenceSettingsActivity, MaterialTextView dayView) {
        LayoutInflater inflater = PreferenceSettingsActivity.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.weekday_picker_popup, null);
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(PreferenceSettingsActivity);

        dialogBuilder.setView(popupView);
        AlertDialog alertDialog = dialogBuilder.create();

        // Keep the dialog open until a choice is made
        alertDialog.setCanceledOnTouchOutside(false);
        // Touches outside and the back key are both disabled, so the dialog closes only through
        // its own controls.
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Full width
        Window window = alertDialog.getWindow();

        // All wiring happens inside this null check. If the dialog has no window, the buttons get
        // no listeners and nothing is checked.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            // Cancel button click
            MaterialTextView cancelText = (MaterialTextView) popupView.findViewById(R.id.cancelBtn);

            cancelText.setOnClickListener(new DialogCloseClickListener(alertDialog));

            MaterialRadioButton noneDay = (MaterialRadioButton) popupView.findViewById(R.id.noneDay);

            // The "NONE" choice is shown only for the week-planning day. There, a "NONE" action
            // name makes showConfigAddUpdateDeleteStatus cancel the reminder alarm. Its listener
            // is not given the target view.
            if (dayView.getTag(R.id.TYPE) != null && "WEEKPLAN_NOTIFICATION_DAY".equals(dayView.getTag(R.id.TYPE).toString())) {
                noneDay.setVisibility(View.VISIBLE);
                noneDay.setTag(R.id.ID, "NONE");
                noneDay.setOnClickListener(new RadioButtonClickListener(PreferenceSettingsActivity, noneDay, alertDialog));
            } else {
                noneDay.setTag(R.id.ID, "NONE");
                noneDay.setVisibility(View.GONE);
            }

            // Mon Day
            MaterialRadioButton weekDayMon = (MaterialRadioButton) popupView.findViewById(R.id.weekDayMon);

            // The day names set under R.id.ID are the keys the loop below compares with the stored
            // ACTION_NAME tag.
            weekDayMon.setTag(R.id.ID, "Monday");
            weekDayMon.setOnClickListener(new WeekdayOptionListener(PreferenceSettingsActivity, dayView, weekDayMon, alertDialog));

            // Tue Day
            MaterialRadioButton weekDayTue = (MaterialRadioButton) popupView.findViewById(R.id.weekDayTue);

            weekDayTue.setTag(R.id.ID, "Tuesday");
            weekDayTue.setOnClickListener(new WeekplanDayListener(PreferenceSettingsActivity, dayView, weekDayTue, alertDialog));

            // Wed Day
            MaterialRadioButton weekDayWed = (MaterialRadioButton) popupView.findViewById(R.id.weekDayWed);

            weekDayWed.setTag(R.id.ID, "Wednesday");
            weekDayWed.setOnClickListener(new StartDayListener(PreferenceSettingsActivity, dayView, weekDayWed, alertDialog));

            // Thu Day
            MaterialRadioButton weekDayThu = (MaterialRadioButton) popupView.findViewById(R.id.weekDayThu);

            weekDayThu.setTag(R.id.ID, "Thursday");
            weekDayThu.setOnClickListener(new NotificationDayListener(PreferenceSettingsActivity, dayView, weekDayThu, alertDialog));

            // Fri Day
            MaterialRadioButton weekDayFri = (MaterialRadioButton) popupView.findViewById(R.id.weekDayFri);

            weekDayFri.setTag(R.id.ID, "Friday");
            weekDayFri.setOnClickListener(new WeekdayPickerListener(PreferenceSettingsActivity, dayView, weekDayFri, alertDialog));

            // Sat Day
            MaterialRadioButton weekDaySat = (MaterialRadioButton) popupView.findViewById(R.id.weekDaySat);

            weekDaySat.setTag(R.id.ID, "Saturday");
            weekDaySat.setOnClickListener(new PreferenceSettingsTagClickListener(PreferenceSettingsActivity, dayView, weekDaySat, alertDialog));

            // Sun Day
            MaterialRadioButton weekDaySun = (MaterialRadioButton) popupView.findViewById(R.id.weekDaySun);

            weekDaySun.setTag(R.id.ID, "Sunday");
            weekDaySun.setOnClickListener(new PreferenceSettingsTagAltClickListener(PreferenceSettingsActivity, dayView, weekDaySun, alertDialog));

            // Set check for selected weekday of week in radiogroup
            RadioGroup weekdaysRadioGrp = (RadioGroup) popupView.findViewById(R.id.weekdaysRadioGrp);

            // Checks the button whose ID tag equals the stored ACTION_NAME. That tag is read from
            // startDayValue for START_DAY_OF_WEEK and from weekPlanningDayValue for
            // WEEKPLAN_NOTIFICATION_DAY. For example, an ACTION_NAME of "Friday" checks
            // weekDayFri. Nothing is checked while no day has been loaded, and children that are
            // not MaterialRadioButton are skipped.
            for (int k = 0; k < weekdaysRadioGrp.getChildCount(); k++) {
                if (weekdaysRadioGrp.getChildAt(k) instanceof MaterialRadioButton) {
                    if ((dayView.getTag(R.id.TYPE) != null) && "START_DAY_OF_WEEK".equals(dayView.getTag(R.id.TYPE).toString())) {
                        if (PreferenceSettingsActivity.startDayValue.getTag(R.id.ACTION_NAME) != null && PreferenceSettingsActivity.startDayValue
                            .getTag(R.id.ACTION_NAME).toString().equals(weekdaysRadioGrp.getChildAt(k).getTag(R.id.ID).toString())) {
                            ((MaterialRadioButton) weekdaysRadioGrp.getChildAt(k)).setChecked(true);
                        }
                    } else if ((dayView.getTag(R.id.TYPE) != null) && ("WEEKPLAN_NOTIFICATION_DAY".equals(dayView.getTag(R.id.TYPE).toString()))) {
                        if (PreferenceSettingsActivity.weekPlanningDayValue.getTag(R.id.ACTION_NAME) != null && PreferenceSettingsActivity.weekPlanningDayValue
                            .getTag(R.id.ACTION_NAME).toString().equals(weekdaysRadioGrp.getChildAt(k).getTag(R.id.ID).toString())) {
                            ((MaterialRadioButton) weekdaysRadioGrp.getChildAt(k)).setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Packs one change into a SyncRecord, using its fields as carriers: id in token, action name
     * in cursor, value in etag and item type in resourceId. A non-empty extras map goes in
     * headers, which stays unset for a null or empty map. The task runs on THREAD_POOL_EXECUTOR,
     * so several quick changes can be in flight at once and finish in any order.
     */
    public void updateConfig(String id, String actionName, String actionValue, String itemType, Map<String, String> extras) {
        AsyncTask<SyncRecord, String, SyncRecord> asyncTask = new ConfigUpdateTask(this, false, this);
        SyncRecord appConfig = new SyncRecord();

        appConfig.token = id;
        appConfig.cursor = actionName;
        appConfig.etag = actionValue;
        appConfig.resourceId = itemType;

        if ((extras != null) && (extras.size() > 0)) {
            appConfig.headers = extras;
        }

        appConfig.accountName = "UPDATE_CONFIG_BY_ID";
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appConfig);
    }

    /**
     * Binds the views, wires every control, starts the configuration load and sets up the consent
     * row. The listeners exist before the loaded records arrive. That is why each one checks for
     * the ID and TYPE tags, which only the load sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme mode is applied before super.onCreate, so the views inflated by setContentView
        // use it.
        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_settings_layout);
        whiteThemeIcon = (AppCompatImageView) findViewById(R.id.white);
        darkThemeIcon = (AppCompatImageView) findViewById(R.id.dark);
        systemDefaultThemeSwitch = (SwitchMaterial) findViewById(R.id.system_default_theme);
        verticalViewIcon = (AppCompatImageView) findViewById(R.id.dayViewTypeVertical);
        horizontalViewIcon = (AppCompatImageView) findViewById(R.id.dayViewTypeHorizontal);
        quickAddSwitch = (SwitchMaterial) findViewById(R.id.quickAddSetting);
        overdueTasksSwitch = (SwitchMaterial) findViewById(R.id.OverdueTasks);
        disableTrainingSwitch = (SwitchMaterial) findViewById(R.id.disableUserTraining);
        hideQuotesSwitch = (SwitchMaterial) findViewById(R.id.hideQuotes);
        blinkLedSwitch = (SwitchMaterial) findViewById(R.id.notificationBlinkLED);
        vibrateSwitch = (SwitchMaterial) findViewById(R.id.notificationVibrate);
        readAloudSwitch = (SwitchMaterial) findViewById(R.id.notificationReadAloud);
        ringtoneLabel = (MaterialTextView) findViewById(R.id.notificationRingtone);
        ringtoneValue = (MaterialTextView) findViewById(R.id.notificationRingtoneValue);
        startDayLabel = (MaterialTextView) findViewById(R.id.startDayOfWeek);
        startDayValue = (MaterialTextView) findViewById(R.id.startDayOfWeekValue);
        morningLabel = (MaterialTextView) findViewById(R.id.morningStartTime);
        afternoonLabel = (MaterialTextView) findViewById(R.id.afternoonStartTime);
        eveningLabel = (MaterialTextView) findViewById(R.id.eveningStartTime);
        nightLabel = (MaterialTextView) findViewById(R.id.nightStartTime);
        morningValue = (MaterialTextView) findViewById(R.id.morningStartTimeValue);
        afternoonValue = (MaterialTextView) findViewById(R.id.afternoonStartTimeValue);
        eveningValue = (MaterialTextView) findViewById(R.id.eveningStartTimeValue);
        nightValue = (MaterialTextView) findViewById(R.id.nightStartTimeValue);
        timeFormat24Switch = (SwitchMaterial) findViewById(R.id.timeFormat24Hours);
        closeButton = (AppCompatImageButton) findViewById(R.id.closebtn);
        euPolicyLayout = (LinearLayout) findViewById(R.id.eu_policy_layout);
        euPolicyText = (MaterialTextView) findViewById(R.id.eu_policy);
        weekPlanningDayValue = (MaterialTextView) findViewById(R.id.week_planning_notification_day_val);
        weekPlanningTimeValue = (MaterialTextView) findViewById(R.id.week_planning_notification_time_val);

        // Each tap on the consent row builds and loads a new form, which shows itself once it has
        // loaded.
        euPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentForm = createConsentForm(PreferenceSettingsActivity.this);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through onBackPressed, so the result intent is set exactly as for a
                // back press.
                onBackPressed();
            }
        });

        // The LOAD_USER_CONFIG label asks the task for the stored settings, and the task is given
        // this activity as its receiver. execute uses AsyncTask's default serial executor, unlike
        // updateConfig.
        AppConfigLoadTask configListTask = new AppConfigLoadTask(this, true, this);
        SyncRecord appConfig = new SyncRecord();

        appConfig.accountName = "LOAD_USER_CONFIG";
        configListTask.execute(appConfig);

        scrollView = (NestedScrollView) findViewById(R.id.preferenceNestedScrollview);

        // The callback refers to the overscrollListener field from inside its own constructor
        // argument. This works because the field is assigned before any touch can reach the
        // listener. Any positive offset sets maxOffset to -99.
        overscrollListener = new OverscrollTouchListener(scrollView, new OverscrollTouchListener.OffsetListener() {
            @Override
            public void onOffsetChanged(float offset) {
                if (offset > 0) {
                    overscrollListener.maxOffset = -99;
                }
            }
        });

        scrollView.setOnTouchListener(overscrollListener);

        // This activity is the frame's DismissListener, so isChildScrollable and onDismissed below
        // drive the swipe-to-dismiss behaviour.
        DissmissableFrameLayout dissmissableFrameLayout = (DissmissableFrameLayout) findViewById(R.id.dissmiss_framelayout);

        dissmissableFrameLayout.setListener(this);

        // Set the theme selection
        int applicationThemeId = ThemeSettings.mode;

        // Sets the initial highlight before the load arrives. ThemeSettings.mode 2 or 3 marks the
        // dark icon, and any other value except -1 marks the white icon. A mode of -1 leaves both
        // backgrounds as the layout defines them.
        if ((applicationThemeId == 2) || (applicationThemeId == 3)) {
            whiteThemeIcon.setBackground(null);
            darkThemeIcon.setBackgroundResource(R.drawable.circular_selection_indicator);
        } else if (applicationThemeId != -1) {
            darkThemeIcon.setBackground(null);
            whiteThemeIcon.setBackgroundResource(R.drawable.circular_selection_indicator);
        }

        // Set click listeners for themes
        whiteThemeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The theme is applied at once through setAppTheme(2), but the value is stored
                // only once the loaded record's tags are present. On a successful update,
                // showConfigAddUpdateDeleteStatus restarts the screen.
                AppUtils.zoomOutImage(whiteThemeIcon);
                EffectiveOne.getInstance().setAppTheme(2);

                if ((whiteThemeIcon.getTag(R.id.ID) != null) && (whiteThemeIcon.getTag(R.id.TYPE) != null)) {
                    updateConfig(whiteThemeIcon.getTag(R.id.ID).toString(), "THEME", "THEME_WHITE",
                        whiteThemeIcon.getTag(R.id.TYPE).toString(), null);
                }
            }
        });

        darkThemeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.zoomOutImage(darkThemeIcon);
                EffectiveOne.getInstance().setAppTheme(1);

                if ((darkThemeIcon.getTag(R.id.ID) != null) && (darkThemeIcon.getTag(R.id.TYPE) != null)) {
                    updateConfig(darkThemeIcon.getTag(R.id.ID).toString(), "THEME", "THEME_DARK",
                        darkThemeIcon.getTag(R.id.TYPE).toString(), null);
                }
            }
        });

        systemDefaultThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // showAppConfigServiceResults sets the plain tag to "ignorecheck" while it changes
                // the switch from loaded data. This guard stops that programmatic change from
                // being sent back as an update, and every switch listener below uses the same
                // guard.
                if (!"ignorecheck".equals(systemDefaultThemeSwitch.getTag())) {

                    if ((systemDefaultThemeSwitch.getTag(R.id.ID) != null) && (systemDefaultThemeSwitch.getTag(R.id.TYPE) != null)) {
                        // Checking highlights the white icon and stores SYS_DEFAULT without
                        // calling setAppTheme; theme code 3 is applied only when the update
                        // succeeds. Unchecking falls back to the white theme, applying it
                        // immediately and storing THEME_WHITE.
                        if (isChecked) {
                            darkThemeIcon.setBackground(null);
                            whiteThemeIcon.setBackgroundResource(R.drawable.circular_selection_indicator);

                            updateConfig(systemDefaultThemeSwitch.getTag(R.id.ID).toString(), "THEME", "SYS_DEFAULT",
                                systemDefaultThemeSwitch.getTag(R.id.TYPE).toString(), null);
                        } else {
                            darkThemeIcon.setBackground(null);
                            whiteThemeIcon.setBackgroundResource(R.drawable.circular_selection_indicator);

                            AppUtils.zoomOutImage(whiteThemeIcon);
                            EffectiveOne.getInstance().setAppTheme(2);

                            if ((whiteThemeIcon.getTag(R.id.ID) != null) && (whiteThemeIcon.getTag(R.id.TYPE) != null)) {
                                updateConfig(whiteThemeIcon.getTag(R.id.ID).toString(), "THEME", "THEME_WHITE",
                                    whiteThemeIcon.getTag(R.id.TYPE).toString(), null);
                            }
                        }
                    }
                }
            }
        });

        verticalViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.zoomOutImage(verticalViewIcon);

                if ((verticalViewIcon.getTag(R.id.ID) != null) && (verticalViewIcon.getTag(R.id.TYPE) != null)) {
                    // The vertical icon stores "NO" and the horizontal icon "YES" under
                    // TIMEBLOCK_HORIZONTAL_VIEW. The highlight and the SharedPreferences flag
                    // change only after the update succeeds.
                    updateConfig(verticalViewIcon.getTag(R.id.ID).toString(), "TIMEBLOCK_HORIZONTAL_VIEW", "NO",
                        verticalViewIcon.getTag(R.id.TYPE).toString(), null);
                }
            }
        });

        horizontalViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.zoomOutImage(horizontalViewIcon);

                if ((horizontalViewIcon.getTag(R.id.ID) != null) && (horizontalViewIcon.getTag(R.id.TYPE) != null)) {
                    updateConfig(horizontalViewIcon.getTag(R.id.ID).toString(), "TIMEBLOCK_HORIZONTAL_VIEW", "YES",
                        horizontalViewIcon.getTag(R.id.TYPE).toString(), null);
                }
            }
        });

        quickAddSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!"ignorecheck".equals(quickAddSwitch.getTag())) {

                    if ((quickAddSwitch.getTag(R.id.ID) != null) && (quickAddSwitch.getTag(R.id.TYPE) != null)) {
                        // Stores "YES" or "NO". On success, the quick-add notification with id -31
                        // is posted or cancelled.
                        updateConfig(quickAddSwitch.getTag(R.id.ID).toString(), "ENABLE_QUICK_ADD", isChecked ? "YES" : "NO",
                            quickAddSwitch.getTag(R.id.TYPE).toString(), null);
                    }
                }
            }
        });

        overdueTasksSwitch.setOnCheckedChangeListener(new OverdueTasksCheckedListener(this));

        disableTrainingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!"ignorecheck".equals(disableTrainingSwitch.getTag())) {
                    if ((disableTrainingSwitch.getTag(R.id.ID) != null) && (disableTrainingSwitch.getTag(R.id.TYPE) != null)) {
                        updateConfig(disableTrainingSwitch.getTag(R.id.ID).toString(), "DISABLE_USER_TRAINING", isChecked ? "YES" : "NO",
                            disableTrainingSwitch.getTag(R.id.TYPE).toString(), null);
                    }
                }
            }
        });

        hideQuotesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!"ignorecheck".equals(hideQuotesSwitch.getTag())) {
                    if ((hideQuotesSwitch.getTag(R.id.ID) != null) && (hideQuotesSwitch.getTag(R.id.TYPE) != null)) {
                        updateConfig(hideQuotesSwitch.getTag(R.id.ID).toString(), "HIDE_QUOTES", isChecked ? "YES" : "NO",
                            hideQuotesSwitch.getTag(R.id.TYPE).toString(), null);
                    }
                }
            }
        });

        blinkLedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!"ignorecheck".equals(blinkLedSwitch.getTag())) {
                    if ((blinkLedSwitch.getTag(R.id.ID) != null) && (blinkLedSwitch.getTag(R.id.TYPE) != null)) {
                        updateConfig(blinkLedSwitch.getTag(R.id.ID).toString(), "NOTIFICATION_BLINK_LED", isChecked ? "YES" : "NO",
                            blinkLedSwitch.getTag(R.id.TYPE).toString(), null);
                    }
                }
            }
        });

        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!"ignorecheck".equals(vibrateSwitch.getTag())) {
                    if ((vibrateSwitch.getTag(R.id.ID) != null) && (vibrateSwitch.getTag(R.id.TYPE) != null)) {
                        updateConfig(vibrateSwitch.getTag(R.id.ID).toString(), "NOTIFICATION_VIBRATE", isChecked ? "YES" : "NO",
                            vibrateSwitch.getTag(R.id.TYPE).toString(), null);
                    }
                }
            }
        });

        readAloudSwitch.setOnCheckedChangeListener(new ReadAloudCheckedListener(this));

        // The label and the value both start the same subscription-gated flow. Each click opens
        // its own billing connection.
        ringtoneLabel.setOnClickListener(new RingtoneClickListener());
        ringtoneValue.setOnClickListener(new RingtoneClickListener());

        // Both label and value open the weekday picker on startDayValue. Its TYPE tag,
        // START_DAY_OF_WEEK from the load, selects the branch that checks the stored day.
        startDayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeekdayPicker(PreferenceSettingsActivity.this, startDayValue);
            }
        });

        startDayValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeekdayPicker(PreferenceSettingsActivity.this, startDayValue);
            }
        });

        // Label and value both open the picker on the value view, because the picker reads the
        // current time and the TYPE tag from the view it is given.
        morningLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(PreferenceSettingsActivity.this, morningValue);
            }
        });

        afternoonLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(PreferenceSettingsActivity.this, afternoonValue);
            }
        });

        eveningLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(PreferenceSettingsActivity.this, eveningValue);
            }
        });

        nightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(PreferenceSettingsActivity.this, nightValue);
            }
        });

        morningValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(PreferenceSettingsActivity.this, morningValue);
            }
        });

        afternoonValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(PreferenceSettingsActivity.this, afternoonValue);
            }
        });

        eveningValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(PreferenceSettingsActivity.this, eveningValue);
            }
        });

        nightValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(PreferenceSettingsActivity.this, nightValue);
            }
        });

        // The TYPE tag is set here rather than left for the load. The weekday picker then shows
        // "NONE" and checks the stored day for this view even before its record arrives.
        weekPlanningDayValue.setTag(R.id.TYPE, "WEEKPLAN_NOTIFICATION_DAY");
        weekPlanningDayValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeekdayPicker(PreferenceSettingsActivity.this, weekPlanningDayValue);
            }
        });

        weekPlanningDayValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeekdayPicker(PreferenceSettingsActivity.this, weekPlanningDayValue);
            }
        });

        weekPlanningTimeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(PreferenceSettingsActivity.this, weekPlanningTimeValue);
            }
        });

        // Toggling sends the switch's "YES" or "NO" along with an extras map. The map holds all
        // five times converted to the newly chosen format, keyed by their config names. The
        // displayed times change only after the update succeeds.
        timeFormat24Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!"ignorecheck".equals(timeFormat24Switch.getTag())) {

                    if ((timeFormat24Switch.getTag(R.id.ID) != null) && (timeFormat24Switch.getTag(R.id.TYPE) != null)) {
                        Map<String, String> extras = new HashMap<String, String>();

                        if (isChecked) {
                            String morningTime = morningValue.getText().toString();
                            String afternoonTime = afternoonValue.getText().toString();
                            String eveningTime = eveningValue.getText().toString();
                            String nightTime = nightValue.getText().toString();
                            String weeklyPlanningTime = weekPlanningTimeValue.getText().toString();

                            // The conversions run in order inside one try. If one throws, the
                            // times already converted keep their new form, the rest are sent as
                            // shown, and the error goes to Crashlytics.
                            try {
                                morningTime = DateTimeUtils.toTwentyFourHourTime(morningTime);
                                afternoonTime = DateTimeUtils.toTwentyFourHourTime(afternoonTime);
                                eveningTime = DateTimeUtils.toTwentyFourHourTime(eveningTime);
                                nightTime = DateTimeUtils.toTwentyFourHourTime(nightTime);
                                weeklyPlanningTime = DateTimeUtils.toTwentyFourHourTime(weeklyPlanningTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            extras.put("MORNING_DEFAULT_VALUE", morningTime);
                            extras.put("AFTERNOON_DEFAULT_VALUE", afternoonTime);
                            extras.put("EVENING_DEFAULT_VALUE", eveningTime);
                            extras.put("NIGHT_DEFAULT_VALUE", nightTime);
                            extras.put("WEEKPLAN_NOTIFICATION_TIME", weeklyPlanningTime);
                        } else {
                            // Turning 24-hour mode off puts each time in twelve-hour form. A parse
                            // failure stops the remaining puts, so the keys after it are absent
                            // from extras.
                            try {
                                extras.put("MORNING_DEFAULT_VALUE", DateTimeUtils.toTwelveHourTime(morningValue.getText().toString()));
                                extras.put("AFTERNOON_DEFAULT_VALUE", DateTimeUtils.toTwelveHourTime(afternoonValue.getText().toString()));
                                extras.put("EVENING_DEFAULT_VALUE", DateTimeUtils.toTwelveHourTime(eveningValue.getText().toString()));
                                extras.put("NIGHT_DEFAULT_VALUE", DateTimeUtils.toTwelveHourTime(nightValue.getText().toString()));
                                extras.put("WEEKPLAN_NOTIFICATION_TIME", DateTimeUtils.toTwelveHourTime(weekPlanningTimeValue.getText().toString()));
                            } catch (ParseException e) {
                                // no-op
                            }
                        }

                        updateConfig(timeFormat24Switch.getTag(R.id.ID).toString(), "TIME_FORMAT_24_HOURS", isChecked ? "YES" : "NO",
                            timeFormat24Switch.getTag(R.id.TYPE).toString(), extras);
                    }
                }
            }
        });

        // Send feed back
        RelativeLayout feedBackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);

        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.sendFeedbackEmail(PreferenceSettingsActivity.this, PreferenceSettingsActivity.this, false, 0f, null);
            }
        });

        // Report bug
        RelativeLayout reportBugLayout = (RelativeLayout) findViewById(R.id.report_bug_layout);

        reportBugLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_SENDTO with mailto: data limits the chooser to apps that handle
                    // mailto:. Intent.setData clears any type set before it, so matching is by the
                    // mailto: scheme alone.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);

                    emailIntent
                        .putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {PreferenceSettingsActivity.this.getString(R.string.contact_email_id)});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, PreferenceSettingsActivity.this.getString(R.string.report_bug));

                    // The body is the report text, then the buildDebugInfo device details, then
                    // the privacy policy label and URL, separated by newlines.
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        PreferenceSettingsActivity.this.getString(R.string.report_bug_text_body).concat("\n").concat(buildDebugInfo()).concat("\n")
                            .concat("\n").concat("\n").concat(PreferenceSettingsActivity.this.getString(R.string.privacy_policy_label)).concat("\n")
                            .concat(PreferenceSettingsActivity.this.getString(R.string.privacy_policy_url)));

                    emailIntent.setType("plain/text");
                    emailIntent.setData(Uri.parse("mailto:"));

                    startActivity(Intent.createChooser(emailIntent, "Choose email client: "));
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    AppUtils.showShortToast(PreferenceSettingsActivity.this, "There are no email client installed on your device.");
                }
            }
        });

        // Need help
        RelativeLayout needHelpLayout = (RelativeLayout) findViewById(R.id.need_help_layout);

        needHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialAlertDialogBuilder(PreferenceSettingsActivity.this)
                    .setTitle(PreferenceSettingsActivity.this.getString(R.string.coming_soon_msg))
                    .setMessage(PreferenceSettingsActivity.this.getString(R.string.help_topics_coming_soon))
                    .setNegativeButton(PreferenceSettingsActivity.this.getString(R.string.close), new EmptyDialogClickListener())
                    .setPositiveButton(PreferenceSettingsActivity.this.getString(R.string.send_email), new SendEmailClickListener(
                        PreferenceSettingsActivity.this)).setIcon(R.drawable.ic_help).setCancelable(false).show();
            }
        });

        RelativeLayout weburlLayout = (RelativeLayout) findViewById(R.id.web_url_layout);

        weburlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://planner-site.example"));

                startActivity(browserIntent);
            }
        });

        RelativeLayout licensesLayout = (RelativeLayout) findViewById(R.id.licenses_layout);

        licensesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The license text is an HTML string resource rendered with HtmlCompat legacy
                // mode, so its markup shows as formatting in the dialog.
                new MaterialAlertDialogBuilder(PreferenceSettingsActivity.this)
                    .setTitle(PreferenceSettingsActivity.this.getString(R.string.licenses_text_label))
                    .setMessage(HtmlCompat.fromHtml(PreferenceSettingsActivity.this.getString(R.string.licenses_text_desc), HtmlCompat.FROM_HTML_MODE_LEGACY))
                    .setPositiveButton(PreferenceSettingsActivity.this.getString(R.string.close), new CancelDialogClickListener2())
                    .setIcon(R.drawable.ic_volunteer).setCancelable(false).show();
            }
        });

        RelativeLayout releaseNotesLayout = (RelativeLayout) findViewById(R.id.release_notes_layout);

        releaseNotesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreferenceSettingsActivity.this, ReleaseNotesActivity.class);

                // Request codes 6 and 7 have no branch in onActivityResult, so their results reach
                // only super.
                startActivityForResult(intent, 6);
            }
        });

        RelativeLayout privacyPolicyLayout = (RelativeLayout) findViewById(R.id.privacy_layout);

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent policyIntent = new Intent(PreferenceSettingsActivity.this, PrivacyPolicyActivity.class);

                startActivityForResult(policyIntent, 7);
            }
        });

        RelativeLayout fbLayout = (RelativeLayout) findViewById(R.id.fb_layout);

        fbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openFacebookPage(PreferenceSettingsActivity.this);
            }
        });

        RelativeLayout twitterLayout = (RelativeLayout) findViewById(R.id.twitter_layout);

        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openTwitterProfile(PreferenceSettingsActivity.this);
            }
        });

        RelativeLayout reviewsLayout = (RelativeLayout) findViewById(R.id.review_layout);

        reviewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showReviewDialog(PreferenceSettingsActivity.this, PreferenceSettingsActivity.this, false);
            }
        });

        // App versions
        TextView appVersion = (MaterialTextView) findViewById(R.id.appVersion);
        TextView copyRight = (MaterialTextView) findViewById(R.id.copyRight);
        TextView copyRight1 = (MaterialTextView) findViewById(R.id.copyRight1);
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        appVersion.setText(pInfo.versionName);
        copyRight.setText(DateTimeUtils.getStartOfToday().get(Calendar.YEAR) + " " + getString(R.string.company_name));
        copyRight1.setText(getString(R.string.all_rights_reserved));

        // EU consent handling
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener2());

        // Consent state 0 shows the EU row and opens the consent form right away. State 1 shows
        // the row with "{0}" in its label replaced by the localized yes string; replaceAll needs
        // the escaped braces because "{" is a regex metacharacter. Any other state hides the row.
        int consentState = AppUtils.getConsentState(this);

        if (consentState == 0) {
            euPolicyLayout.setVisibility(View.VISIBLE);
            consentForm = createConsentForm(PreferenceSettingsActivity.this);
        } else if (consentState == 1) {
            euPolicyLayout.setVisibility(View.VISIBLE);
            euPolicyText.setText(getString(R.string.eu_policy_text_label).replaceAll("\\{0\\}", getString(R.string.yes)));
        } else {
            euPolicyLayout.setVisibility(View.GONE);
            euPolicyText.setText(getString(R.string.no));
        }
    }

    /**
     * Creates GDPR consent dialog.
     */
    public ConsentForm createConsentForm(Context thisContext) {
        // privacyUrl stays null when the policy string is not a valid URL, and the builder then
        // receives null.
        URL privacyUrl = null;

        try {
            privacyUrl = new URL(thisContext.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The form offers personalized, non-personalized and ad-free choices. load() is
        // asynchronous, and onConsentFormLoaded shows the form through the consentForm field
        // rather than this local. The form appears only if the caller has stored the returned form
        // in that field.
        ConsentForm form = new ConsentForm.Builder(thisContext, privacyUrl).withListener(new ConsentFormListener() {

            @Override
            public void onConsentFormLoaded() {
                // Consent form loaded successfully.
                if (consentForm != null) {
                    consentForm.show();
                }
            }

            @Override
            public void onConsentFormOpened() {
                // Consent form was displayed.
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Consent form was closed.
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    // UNKNOWN means no choice was recorded, so another form is created and loaded
                    // to ask again.
                    createConsentForm(thisContext);
                } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    // The choice is stored as the NON_PERSONALIZED_ADS preference: "HOUDU" for
                    // non-personalized and "ILLA" for personalized. apply writes to disk
                    // asynchronously.
                    SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(PreferenceSettingsActivity.this).edit();

                    pref.putString("NON_PERSONALIZED_ADS", "HOUDU");
                    pref.apply();
                } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                    SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(PreferenceSettingsActivity.this).edit();

                    pref.putString("NON_PERSONALIZED_ADS", "ILLA");
                    pref.apply();
                }

                // Preferring ad-free opens MembershipActivity with PLUS set. Request code 2
                // returns through onActivityResult, which reopens the consent form when
                // PLUS_SUBSCRIBED is still "ILLA" or unset and the consent state is 0.
                if (userPrefersAdFree) {
                    Intent intent = new Intent(PreferenceSettingsActivity.this, MembershipActivity.class);

                    intent.putExtra("PLUS", true);
                    startActivityForResult(intent, 2);
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Consent form error.
            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().withAdFreeOption().build();

        form.load();

        return form;
    }

    /**
     * Builds a multi-line device summary, one "\n label: value" line per
     * System.getProperty("os.version") and Build field. Any exception discards the partial text
     * and returns an empty string.
     */
    public String buildDebugInfo() {
        String debugInfo = "";

        try {
            debugInfo = "Debug-info:";
            debugInfo += "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
            debugInfo += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
            debugInfo += "\n Device: " + android.os.Build.DEVICE;
            debugInfo += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
            debugInfo += "\n RELEASE: " + Build.VERSION.RELEASE;
            debugInfo += "\n BRAND: " + Build.BRAND;
            debugInfo += "\n DISPLAY: " + Build.DISPLAY;
            debugInfo += "\n CPU_ABI: " + Build.CPU_ABI;
            debugInfo += "\n CPU_ABI2: " + Build.CPU_ABI2;
            debugInfo += "\n UNKNOWN: " + Build.UNKNOWN;
            debugInfo += "\n HARDWARE: " + Build.HARDWARE;
            debugInfo += "\n Build ID: " + Build.ID;
            debugInfo += "\n MANUFACTURER: " + Build.MANUFACTURER;
            debugInfo += "\n SERIAL: " + Build.SERIAL;
            debugInfo += "\n USER: " + Build.USER;
            debugInfo += "\n HOST: " + Build.HOST;
            debugInfo += "\n App Version: v4.4.7-19220";
        } catch (Exception e) {
            debugInfo = "";
        }

        return debugInfo;
    }

    @Override
    public void onDestroy() {
        // Ends the billing connection opened by the latest ringtone click, if one was opened.
        super.onDestroy();

        // Release the billing connection
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing does not reach the caller.
        Intent upIntent = new Intent();

        upIntent.putExtra("IS_OVERDUE_SETTINGS_CHANGED", overdueSettingsChanged);
        upIntent.putExtra("IS_STARTDAY_OF_WEEK_CHANGED", startDayChanged);

        setResult(RESULT_OK, upIntent);
        super.onBackPressed();
    }

    /**
     * None of these timeblock callbacks does anything on this screen.
     */
    @Override
    public void showTimeblockAppConfigServiceResults(String id, String actionName, String actionValue, String itemType, String timeblockId,
        int month, boolean isSunday, boolean isMonday, boolean isTuesday, boolean isWednesday, boolean isThursday, String fixedDate,
        int repeatWeeklyOccurrences, long customInterval, String alertTime, String enableAlert, String isDeleted, BackupArchive appTransientState) {
        // no-op
    }


    @Override
    public void mergeAndUploadDatabase(SyncPayload remoteTimeblocks, String accountName) {
        // no-op
    }

    @Override
    public void showUpdateTimeblockResults(String timeblockId, int status, long eventId) {
        // no-op
    }

    @Override
    public void showAddNewTimeblockResult(long eventId, String title, String pickedDate, String pickedStartTime, String pickedEndTime,
        String description, int calendarId, boolean isAllDay, boolean isSunday, String repeatRule, String alertTime,
        int month) {
        // no-op
    }

    @Override
    public void showDeleteTimeblockResults(String queryDay, int status) {
        // no-op
    }

    @Override
    public void showAllTimeblocks(List<TimeblockItem> allTimeblocks) {
        // no-op
    }

    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> timeBlocks) {
        // no-op
    }

    @Override
    public void showRoomDataBaseDetails(String status, String dbName) {
        //no-op
    }

    /**
     * Applies one loaded record. The first matching branch stores the record's id and item type as
     * view tags for later updateConfig calls, then sets the view's state. Some branches match on
     * itemType and others on actionName, and the chain stops at the first match, so branch order
     * matters.
     */
    @Override
    public void showAppConfigServiceResults(String id, String actionName, String actionValue, String itemType, int month,
        boolean isDeleted) {

        if ("THEME".equals(itemType)) {
            // Set selection of theme
            whiteThemeIcon.setTag(R.id.ID, id);
            darkThemeIcon.setTag(R.id.ID, id);

            whiteThemeIcon.setTag(R.id.TYPE, itemType);
            darkThemeIcon.setTag(R.id.TYPE, itemType);
            systemDefaultThemeSwitch.setTag(R.id.ID, id);
            systemDefaultThemeSwitch.setTag(R.id.TYPE, itemType);

            if ("SYS_DEFAULT".equals(actionValue)) {
                // The plain "ignorecheck" tag around setChecked keeps the change listener from
                // sending the loaded value back. Resetting it to "" afterwards re-enables
                // user-driven updates.
                systemDefaultThemeSwitch.setTag("ignorecheck");
                systemDefaultThemeSwitch.setChecked(true);
            } else {
                systemDefaultThemeSwitch.setTag("ignorecheck");
                systemDefaultThemeSwitch.setChecked(false);
            }

            systemDefaultThemeSwitch.setTag("");
            // Applies the loaded theme: "SYS_DEFAULT" gives code 3, and an unrecognised value
            // gives 0.
            EffectiveOne.getInstance().setAppTheme(themeCode(actionValue));
        } else if ("TIMEBLOCK_HORIZONTAL_VIEW".equals(itemType)) {
            verticalViewIcon.setTag(R.id.ID, id);
            horizontalViewIcon.setTag(R.id.ID, id);

            verticalViewIcon.setTag(R.id.TYPE, itemType);
            horizontalViewIcon.setTag(R.id.TYPE, itemType);

            // "YES" highlights the horizontal icon, and any other value, including a missing one,
            // highlights the vertical icon.
            if ("YES".equals(actionValue)) {
                verticalViewIcon.setBackground(null);
                horizontalViewIcon.setBackgroundResource(R.drawable.circular_selection_indicator);
            } else {
                verticalViewIcon.setBackgroundResource(R.drawable.circular_selection_indicator);
                horizontalViewIcon.setBackground(null);
            }
        } else if ("ENABLE_QUICK_ADD".equals(itemType)) {
            quickAddSwitch.setTag(R.id.ID, id);
            quickAddSwitch.setTag(R.id.TYPE, itemType);

            if ("YES".equals(actionValue)) {
                quickAddSwitch.setTag("ignorecheck");
                quickAddSwitch.setChecked(true);
            } else {
                quickAddSwitch.setTag("ignorecheck");
                quickAddSwitch.setChecked(false);
            }

            quickAddSwitch.setTag("");
        } else if ("SHOW_OVERDUE_TASKS".equals(itemType)) {
            overdueTasksSwitch.setTag(R.id.ID, id);
            overdueTasksSwitch.setTag(R.id.TYPE, itemType);

            if ("YES".equals(actionValue)) {
                overdueTasksSwitch.setTag("ignorecheck");
                overdueTasksSwitch.setChecked(true);
            } else {
                overdueTasksSwitch.setTag("ignorecheck");
                overdueTasksSwitch.setChecked(false);
            }

            overdueTasksSwitch.setTag("");
        } else if ("NOTIFICATION_BLINK_LED".equals(actionName)) {
            blinkLedSwitch.setTag(R.id.ID, id);
            blinkLedSwitch.setTag(R.id.TYPE, itemType);

            if ("YES".equals(actionValue)) {
                blinkLedSwitch.setTag("ignorecheck");
                blinkLedSwitch.setChecked(true);
            } else {
                blinkLedSwitch.setTag("ignorecheck");
                blinkLedSwitch.setChecked(false);
            }

            blinkLedSwitch.setTag("");
        } else if ("NOTIFICATION_VIBRATE".equals(actionName)) {
            vibrateSwitch.setTag(R.id.ID, id);
            vibrateSwitch.setTag(R.id.TYPE, itemType);

            if ("YES".equals(actionValue)) {
                vibrateSwitch.setTag("ignorecheck");
                vibrateSwitch.setChecked(true);
            } else {
                vibrateSwitch.setTag("ignorecheck");
                vibrateSwitch.setChecked(false);
            }

            vibrateSwitch.setTag("");
        } else if ("NOTIFICATION_READ_ALOUD".equals(actionName)) {
            readAloudSwitch.setTag(R.id.ID, id);
            readAloudSwitch.setTag(R.id.TYPE, itemType);

            if ("YES".equals(actionValue)) {
                readAloudSwitch.setTag("ignorecheck");
                readAloudSwitch.setChecked(true);
            } else {
                readAloudSwitch.setTag("ignorecheck");
                readAloudSwitch.setChecked(false);
            }

            readAloudSwitch.setTag("");
        } else if ("NOTIFICATION_RINGTONE".equals(actionName)) {
            // From Q the value view becomes an expand icon with no text and gets no ID or TYPE
            // tags. A click there opens the system notification settings instead of the picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ringtoneValue.setText("");
                ringtoneValue.setBackground(getResources().getDrawable(R.drawable.ic_expand_fullscreen, null));
                ringtoneValue.setBackgroundTintList(getResources().getColorStateList(R.color.icon_color, null));
            } else {
                ringtoneValue.setTag(R.id.ID, id);
                ringtoneValue.setTag(R.id.TYPE, itemType);
                ringtoneValue.setText(actionValue);
                ringtoneValue.setTag(R.id.RINGTONE_ID, actionValue);
                // The shown label is what is stored (NotificationHelper reads it), so the default
                // and silent labels are turned back into the tokens the picker expects.
                if (getString(R.string.default_ringtone_text_label).equals(actionValue)) {
                    ringtoneValue.setTag(R.id.RINGTONE_ID, "DEFAULT");
                } else if (getString(R.string.no_sound_label_text).equals(actionValue)) {
                    ringtoneValue.setTag(R.id.RINGTONE_ID, "NO_SOUND");
                }
            }
        } else if ("START_DAY_OF_WEEK".equals(itemType)) {
            startDayValue.setTag(R.id.ID, id);
            startDayValue.setTag(R.id.TYPE, itemType);
            // The displayed text comes from actionValue. The key the weekday picker compares
            // against, such as a day name or "NONE", is kept in ACTION_NAME from actionName.
            startDayValue.setText(actionValue);
            startDayValue.setTag(R.id.ACTION_NAME, actionName);
        } else if ("MORNING_DEFAULT_VALUE".equals(actionName)) {
            morningValue.setTag(R.id.ID, id);
            morningValue.setTag(R.id.TYPE, itemType);
            morningValue.setText(actionValue);
        } else if ("AFTERNOON_DEFAULT_VALUE".equals(actionName)) {
            afternoonValue.setTag(R.id.ID, id);
            afternoonValue.setTag(R.id.TYPE, itemType);
            afternoonValue.setText(actionValue);
        } else if ("EVENING_DEFAULT_VALUE".equals(actionName)) {
            eveningValue.setTag(R.id.ID, id);
            eveningValue.setTag(R.id.TYPE, itemType);
            eveningValue.setText(actionValue);
        } else if ("NIGHT_DEFAULT_VALUE".equals(actionName)) {
            nightValue.setTag(R.id.ID, id);
            nightValue.setTag(R.id.TYPE, itemType);
            nightValue.setText(actionValue);
        } else if ("TIME_FORMAT_24_HOURS".equals(itemType)) {
            timeFormat24Switch.setTag(R.id.ID, id);
            timeFormat24Switch.setTag(R.id.TYPE, itemType);

            if ("YES".equals(actionValue)) {
                timeFormat24Switch.setTag("ignorecheck");
                timeFormat24Switch.setChecked(true);
            } else {
                timeFormat24Switch.setTag("ignorecheck");
                timeFormat24Switch.setChecked(false);
            }

            timeFormat24Switch.setTag("");
        } else if ("DISABLE_USER_TRAINING".equals(actionName)) {
            disableTrainingSwitch.setTag(R.id.ID, id);
            disableTrainingSwitch.setTag(R.id.TYPE, itemType);

            if ("YES".equals(actionValue)) {
                disableTrainingSwitch.setTag("ignorecheck");
                disableTrainingSwitch.setChecked(true);
            } else {
                disableTrainingSwitch.setTag("ignorecheck");
                disableTrainingSwitch.setChecked(false);
            }

            disableTrainingSwitch.setTag("");
        } else if ("HIDE_QUOTES".equals(actionName)) {
            hideQuotesSwitch.setTag(R.id.ID, id);
            hideQuotesSwitch.setTag(R.id.TYPE, itemType);

            if ("YES".equals(actionValue)) {
                hideQuotesSwitch.setTag("ignorecheck");
                hideQuotesSwitch.setChecked(true);
            } else {
                hideQuotesSwitch.setTag("ignorecheck");
                hideQuotesSwitch.setChecked(false);
            }

            hideQuotesSwitch.setTag("");
        } else if ("WEEKPLAN_NOTIFICATION_DAY".equals(itemType)) {
            weekPlanningDayValue.setTag(R.id.ID, id);
            weekPlanningDayValue.setTag(R.id.TYPE, itemType);
            weekPlanningDayValue.setText(actionValue);
            weekPlanningDayValue.setTag(R.id.ACTION_NAME, actionName);
        } else if (("WEEKPLAN_NOTIFICATION_TIME").equals(itemType)) {
            // TimePickerResultHandler stores this time in twelve-hour form. It is shown in 24-hour
            // form only when the switch is already checked at the moment this record is applied. A
            // parse failure shows the stored text unchanged.
            String dateTimeText = actionValue;

            if (timeFormat24Switch.isChecked()) {
                try {
                    dateTimeText = DateTimeUtils.toTwentyFourHourTime(actionValue);
                } catch (ParseException e) {
                    // no-op
                }
            }

            weekPlanningTimeValue.setTag(R.id.ID, id);
            weekPlanningTimeValue.setTag(R.id.TYPE, itemType);
            weekPlanningTimeValue.setText(dateTimeText);
            weekPlanningTimeValue.setTag(R.id.ACTION_NAME, actionName);
        }
    }

    @Override
    public void onDragStarted() {
        // no-op
    }

    /**
     * Returns true once the scroll view has moved down from the top. For example, scrollY 0 gives
     * false and 120 gives true.
     */
    @Override
    public boolean isChildScrollable() {
        // prevent swipe when scroll view is at top
        return scrollView.getScrollY() == 0 ? false : true;
    }

    @Override
    public void onDismissed() {
        // A swipe dismissal goes through onBackPressed, so the same result flags reach the caller.
        onBackPressed();
    }

    /**
     * A status of zero or below is a failure: -100 shows a non-cancelable warning dialog, and any
     * other value shows a toast. In both cases the views stay as the user left them. A positive
     * status applies each setting's follow-up effects below.
     */
    @Override
    public void showConfigAddUpdateDeleteStatus(long status, String actionName, String itemType, String actionValue) {
        if (status <= 0) {
            if (status == -100) {
                // Show config update warning
                new MaterialAlertDialogBuilder(this).setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.system_config_update_warning))
                    .setPositiveButton(android.R.string.ok, new DismissWarningListener()).setIcon(R.drawable.ic_dialog_alert).setCancelable(false)
                    .show();
            } else {
                AppUtils.showShortToast(PreferenceSettingsActivity.this, (getString(R.string.config_update_error_msg)));
            }
        } else {

            // Set selection of theme
            if ("THEME".equals(itemType)) {
                // THEME_WHITE and THEME_DARK move the highlight, while SYS_DEFAULT keeps the
                // current icons and only changes the applied theme code.
                if ("THEME_WHITE".equals(actionValue)) {
                    darkThemeIcon.setBackground(null);
                    whiteThemeIcon.setBackgroundResource(R.drawable.circular_selection_indicator);
                } else if ("THEME_DARK".equals(actionValue)) {
                    whiteThemeIcon.setBackground(null);
                    darkThemeIcon.setBackgroundResource(R.drawable.circular_selection_indicator);
                }

                EffectiveOne.getInstance().setAppTheme(themeCode(actionValue));

                // A theme change restarts the screen. finish plus overridePendingTransition(0, 0)
                // removes the exit animation. The same intent is relaunched with NO_ANIMATION,
                // CLEAR_TOP and NEW_TASK, so the new instance inflates under the new theme.
                finish();
                overridePendingTransition(0, 0);

                Intent intent = getIntent();

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if ("TIMEBLOCK_HORIZONTAL_VIEW".equals(itemType)) {
                SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());

                if ("YES".equals(actionValue)) {
                    verticalViewIcon.setBackground(null);
                    horizontalViewIcon.setBackgroundResource(R.drawable.circular_selection_indicator);

                    // The layout choice is mirrored as a boolean in the default SharedPreferences
                    // under the same key.
                    sPrefs.edit().putBoolean("TIMEBLOCK_HORIZONTAL_VIEW", true).apply();
                } else {
                    verticalViewIcon.setBackgroundResource(R.drawable.circular_selection_indicator);
                    horizontalViewIcon.setBackground(null);

                    sPrefs.edit().putBoolean("TIMEBLOCK_HORIZONTAL_VIEW", false).apply();
                }
            } else if ("ENABLE_QUICK_ADD".equals(actionName)) {
                if ("YES".equals(actionValue)) {
                    // Show notification for quick add
                    Notification addQuickTask = NotificationHelper.buildQuickAddNotification(this);

                    // Posting and cancelling both use id -31, so the two branches must keep the
                    // same id.
                    NotificationHelper.safeNotify(this, addQuickTask, -31);
                } else if ("NO".equals(actionValue)) {
                    // Delete notification for quick add
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    notificationManager.cancel(-31);
                }
            } else if ("TIME_FORMAT_24_HOURS".equals(itemType)) {
                boolean is24HourFormat = "YES".equals(actionValue);

                // The displayed times are converted only after the update succeeds, following the
                // same order as the extras the switch listener sent. A parse failure keeps the
                // conversions already made.
                if (is24HourFormat) {
                    String morningTime = morningValue.getText().toString();
                    String afternoonTime = afternoonValue.getText().toString();
                    String eveningTime = eveningValue.getText().toString();
                    String nightTime = nightValue.getText().toString();
                    String weeklyPlanningTime = weekPlanningTimeValue.getText().toString();

                    try {
                        morningTime = DateTimeUtils.toTwentyFourHourTime(morningTime);
                        afternoonTime = DateTimeUtils.toTwentyFourHourTime(afternoonTime);
                        eveningTime = DateTimeUtils.toTwentyFourHourTime(eveningTime);
                        nightTime = DateTimeUtils.toTwentyFourHourTime(nightTime);
                        weeklyPlanningTime = DateTimeUtils.toTwentyFourHourTime(weeklyPlanningTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    morningValue.setText(morningTime);
                    afternoonValue.setText(afternoonTime);
                    eveningValue.setText(eveningTime);
                    nightValue.setText(nightTime);
                    weekPlanningTimeValue.setText(weeklyPlanningTime);
                } else {
                    try {
                        morningValue.setText(DateTimeUtils.toTwelveHourTime(morningValue.getText().toString()));
                        afternoonValue.setText(DateTimeUtils.toTwelveHourTime(afternoonValue.getText().toString()));
                        eveningValue.setText(DateTimeUtils.toTwelveHourTime(eveningValue.getText().toString()));
                        nightValue.setText(DateTimeUtils.toTwelveHourTime(nightValue.getText().toString()));
                        weekPlanningTimeValue.setText(DateTimeUtils.toTwelveHourTime(weekPlanningTimeValue.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } else if ("START_DAY_OF_WEEK".equals(itemType)) {
                startDayValue.setTag(R.id.TYPE, itemType);
                startDayValue.setText(actionValue);
                startDayValue.setTag(R.id.ACTION_NAME, actionName);
            } else if ("WEEKPLAN_NOTIFICATION_DAY".equals(itemType)) {
                weekPlanningDayValue.setTag(R.id.TYPE, itemType);
                weekPlanningDayValue.setText(actionValue);
                weekPlanningDayValue.setTag(R.id.ACTION_NAME, actionName);

                // An actionName of "NONE" cancels the week-planning alarm. A day such as "Friday"
                // reschedules it with the new day text and the shown time.
                updateWeekPlanningAlarm("NONE".equals(actionName));
            } else if ("HIDE_QUOTES".equals(itemType)) {
                SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());

                // Stored as a boolean that is true only for "YES".
                sPrefs.edit().putBoolean("HIDE_QUOTES", "YES".equals(actionValue)).apply();
            }
        }
    }
}
