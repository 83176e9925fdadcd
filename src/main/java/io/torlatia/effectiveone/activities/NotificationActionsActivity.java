/*
 * Handles the buttons of a reminder notification in a dialog-style activity. onCreate reads the
 * action type and task details from the launching intent, then does one of three things: marks the
 * task done, reschedules it for the same time tomorrow, or opens a "remind later" dialog. In that
 * dialog, three chip groups and three seek bars set a days, hours and minutes offset. The custom
 * reminder chip instead opens a calendar picker and then a time picker, whose results come back
 * through the two Handler fields. Both paths leave their result in the text and tag of
 * timeIntervalValue, which the positive button parses into a reminder Calendar and hands to
 * RecreateAlarmsTask. Completion goes through ActionSaveTask and comes back in showActionDone,
 * which cancels the notification and closes the activity.
 */
package io.torlatia.effectiveone.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import org.joda.time.DateTime;
import androidx.core.text.HtmlCompat;
import app.listeners.NotificationActionClickListener;
import app.model.Task2;
import app.schedule.ActionCallbacks;
import app.tasks.ActionSaveTask;
import app.tasks.RecreateAlarmsTask;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as its own ActionCallbacks, so ActionSaveTask can report the completion result back here;
 * of those callbacks, only showActionDone has a body in this class.
 */
public class NotificationActionsActivity extends AppCompatActivity implements ActionCallbacks {

    /**
     * Shared result of the later dialog. Its text is the label the user sees, and its tag is
     * either the separator-joined days, hours and minutes offset or the "customReminder" marker.
     * The positive button reads both. It is only assigned when the LATER dialog is built, so it
     * stays null for the other two actions.
     */
    public MaterialTextView timeIntervalValue;
    /**
     * Days part of the offset. Chip presets and user drags set its progress, and
     * updateIntervalText reads it; the hours and minutes bars below work the same way.
     */
    public AppCompatSeekBar daysSeekBar;
    public AppCompatSeekBar hoursSeekBar;
    public AppCompatSeekBar minsSeekBar;
    /**
     * Each group's last child is its custom chip, which comes from the order of the addView calls
     * in onCreate; the chip and seek bar listeners find it with getChildCount() - 1 and rely on
     * that order.
     */
    public ChipGroup dayChipGroup;
    public ChipGroup hoursChipGroup;
    public ChipGroup minsChipGroup;
    /**
     * Error line shown when the positive button is pressed with no interval or date chosen;
     * handleIntervalSelection hides and empties it again on the next chip choice.
     */
    public MaterialTextView errorMessageView;
    /**
     * Kept in a field so the button handlers and onBackPressed can dismiss it; it stays null for
     * the COMPLETE and TOMORROW actions, which onBackPressed checks for.
     */
    public AlertDialog laterDialog;
    /**
     * The custom reminder chip from the inflated layout. Checking it clears the interval chips and
     * opens the calendar and time pickers in their place.
     */
    public Chip defaultTimeChip;
    /**
     * Time text of a custom reminder: calendarPickerHandler first sets it to the current time,
     * then timePickerHandler replaces it with the picker's result.
     */
    public String selectedTime;
    /**
     * Default for the actionId extra; a task id equal to it means the intent named no task, and
     * onCreate then does nothing.
     */
    public static final int ZERO = 0;
    /**
     * Week start passed on to the calendar picker, read from the intent with Calendar.MONDAY as
     * the default.
     */
    public int startDayOfWeek;
    /**
     * Whether times are written in 24-hour form, read from the intent with false as the default;
     * it shapes the default time text and is passed to the time picker.
     */
    public boolean is24Hours;

    /**
     * Receives the time picker's result on the thread that created the activity. It appends the
     * schedule separator and the chosen time to the date text already shown, so the label takes
     * the form "date separator time" that the positive button later splits.
     */
    public Handler timePickerHandler = new Handler() {
        @Override
        public final void handleMessage(final Message resultBundle) {
            Bundle braceletBundle = resultBundle.getData();
            int currentHour = braceletBundle.getInt("currentHour");
            int currentMinute = braceletBundle.getInt("currentMinute");
            selectedTime = braceletBundle.getString("setTime");
            // With no time in the result, the label keeps just the date text from the calendar
            // picker.
            if (null != selectedTime) {
                // The separator resource is rendered through HtmlCompat together with the existing
                // text, so any markup in it shows as styling rather than as literal tags.
                timeIntervalValue.setText(HtmlCompat.fromHtml(timeIntervalValue.getText().toString().concat(" ").concat(EffectiveOne.getAppContext().getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(selectedTime), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        }
    };

    /**
     * Receives the calendar picker's result. It stores the chosen date text under the
     * "customReminder" tag, then opens the time picker seeded with the current time.
     */
    public Handler calendarPickerHandler = new Handler() {
        @Override
        public final void handleMessage(final Message resultBundle) {
            final Bundle braceletBundle = resultBundle.getData();
            String selectedStartDate = braceletBundle.getString("selectedStartDate");
            String selectedEndDate = braceletBundle.getString("selectedEndDate");
            String selectedDatesStr = braceletBundle.getString("datesSelected");
            // With no dates chosen, the label is left as it was and no time picker opens.
            if (null != selectedDatesStr && !selectedDatesStr.isEmpty()) {
                // This marker tells the positive button to parse the label as a date and time
                // instead of as an offset.
                timeIntervalValue.setTag("customReminder");
                timeIntervalValue.setText(HtmlCompat.fromHtml(selectedDatesStr, HtmlCompat.FROM_HTML_MODE_LEGACY));
                boolean is24HoursFormat = is24Hours;
                // The current time becomes the default selectedTime, so a custom reminder has a
                // time even before the time picker reports back.
                Calendar now = DateTimeUtils.getNow();
                int hour = now.get(Calendar.HOUR_OF_DAY);
                String minute = DateTimeUtils.padTwoDigits(now.get(Calendar.MINUTE));
                String amPm = "" + (now.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
                if (is24HoursFormat) {
                    selectedTime = hour + ":" + minute;
                } else {
                    // Example: at 14:05 the 24-hour text is "14:05". In 12-hour mode the padded
                    // hour is parsed to an int, which drops any leading zero, and the minutes and
                    // AM or PM are appended after it.
                    selectedTime = Integer.valueOf(DateTimeUtils.padHour12(hour)).intValue() + ":" + minute + " " + amPm;
                }
                Bundle args = new Bundle();
                args.putInt("currentHour", hour);
                // The padded minute string goes back to an int here, so "05" becomes 5.
                args.putInt("currentMinute", Integer.valueOf(minute));
                args.putBoolean("is24Hours", is24HoursFormat);
                // The fragment is added by tag with no container view, and its result goes to
                // timePickerHandler.
                Fragment newFragment = new TimepickerDialogFragment(timePickerHandler, false, false);
                newFragment.setArguments(args);
                FragmentManager supportFragmentManager = NotificationActionsActivity.this.getSupportFragmentManager();
                FragmentTransaction ft = supportFragmentManager.beginTransaction();
                ft.add(newFragment, "time_picker");
                ft.commit();
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of any view creation in this activity.
        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);

        // A recreated activity, one with saved state present, returns here without building a
        // dialog or starting any task.
        if (null != savedInstanceState) {
            return;
        } else {
            // An intent with no extras leaves the activity open with nothing done.
            if ((null != getIntent()) && (null != getIntent().getExtras())) {
                final String notificationAction = getIntent().getExtras().getString("NOTIFICATION_ACTION_TYPE");
                final long id = getIntent().getLongExtra("actionId", ZERO);

                final String name = getIntent().getStringExtra("actionName");
                final String type = getIntent().getStringExtra("actionTypeId");
                final String imagePath = getIntent().getStringExtra("roleImagePath");
                // Defaults to -1 when missing. It is the id cancelled on the NotificationManager
                // in every action path.
                final int notificationId = (getIntent().getIntExtra("notificationId", -1));
                is24Hours = (getIntent().getBooleanExtra("is24HoursFormat", false));
                startDayOfWeek = getIntent().getIntExtra("startDayOfWeek", Calendar.MONDAY);

                // The task's date. COMPLETE stores it as dueDate, and TOMORROW copies its time of
                // day.
                Calendar selectedDate = (Calendar) getIntent().getExtras().getSerializable("actionSelectedDate");
                // Needs a non-empty action type and a non-zero task id; otherwise no UI is built
                // and no task runs.
                if (null != notificationAction && !notificationAction.isEmpty() && id != ZERO) {

                    // Created for every action but only executed by COMPLETE; this activity is
                    // passed in as its callbacks.
                    ActionSaveTask actionSaveTask = new ActionSaveTask(this, false, this);
                    // One Task2 carries the request for whichever action runs; the fields set on
                    // it and its key differ by case.
                    Task2 action = new Task2();
                    NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    switch (notificationAction) {
                        // Builds the remind-later dialog: wires the chip groups, seek bars and
                        // custom reminder chip, then shows the dialog with a positive button that
                        // checks the input before closing.
                        case "NOTIFICATION_ACTION_LATER":
                            View currentSelectedLayout = this.getLayoutInflater().inflate(R.layout.notification_remind_later_layout, null);
                            MaterialAlertDialogBuilder laterAlertBuilder = new MaterialAlertDialogBuilder(this, R.style.Theme_EffectiveOne_AppDialogThemeTransparent).setView(currentSelectedLayout);
                            MaterialTextView itemLabelTextView = currentSelectedLayout.findViewById(R.id.bottomSheetCurrentItemReminderLayout);
                            itemLabelTextView.setText(AppUtils.highlightSpecialLabels(name));
                            timeIntervalValue = currentSelectedLayout.findViewById(R.id.current_selected_time_interval_value);
                            timeIntervalValue.setTextColor(getResources().getColor(R.color.colorPrimary));
                            MaterialCardView timeIntervalValueCardView = currentSelectedLayout.findViewById(R.id.current_selected_time_interval_card);
                            // Minimum card height of 40 dp, converted to pixels.
                            timeIntervalValueCardView.setMinimumHeight(AppUtils.dpToPx(NotificationActionsActivity.this, 40f));
                            MaterialTextView timeIntervalValueTitle = currentSelectedLayout.findViewById(R.id.current_selected_time_interval_label);
                            errorMessageView = currentSelectedLayout.findViewById(R.id.errorMessageReminderlayout);
                            defaultTimeChip = currentSelectedLayout.findViewById(R.id.default_time_interval_chip);
                            MaterialButtonToggleGroup beforeDateToggleButtonGroup = currentSelectedLayout.findViewById(R.id.before_after_toggle);
                            // Hidden here; the offset chosen in this dialog is only ever added to
                            // the current time.
                            beforeDateToggleButtonGroup.setVisibility(View.GONE);
                            beforeDateToggleButtonGroup = currentSelectedLayout.findViewById(R.id.before_after_toggle);
                            daysSeekBar = currentSelectedLayout.findViewById(R.id.days_seek_bar);
                            hoursSeekBar = currentSelectedLayout.findViewById(R.id.hours_seek_bar);
                            minsSeekBar = currentSelectedLayout.findViewById(R.id.mins_seek_bar);
                            dayChipGroup = currentSelectedLayout.findViewById(R.id.time_interval_day_chipgroup);
                            hoursChipGroup = currentSelectedLayout.findViewById(R.id.time_interval_hours_chipgroup);
                            minsChipGroup = currentSelectedLayout.findViewById(R.id.time_interval_mins_chipgroup);
                            // The layout chip is relabelled and given the same colour selectors as
                            // the generated interval chips.
                            defaultTimeChip.setText(getString(R.string.custom_reminder));
                            defaultTimeChip.setChipBackgroundColor(getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout));
                            defaultTimeChip.setTextColor(getResources().getColorStateList(R.color.chip_selector_text_color));
                            // Checking clears every interval chip, then the label and tag, then
                            // opens the calendar picker. Unchecking re-derives the label from the
                            // seek bars.
                            defaultTimeChip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                                    if (isChecked) {
                                        // Unchecking a group's chip runs that group's listener
                                        // with -1, which sets its seek bar to 0.
                                        int checkedIndex = dayChipGroup.getCheckedChipId();
                                        if (checkedIndex != -1) {
                                            ((Chip) dayChipGroup.findViewById(checkedIndex)).setChecked(false);
                                        }
                                        checkedIndex = hoursChipGroup.getCheckedChipId();
                                        if (checkedIndex != -1) {
                                            ((Chip) hoursChipGroup.findViewById(checkedIndex)).setChecked(false);
                                        }
                                        checkedIndex = minsChipGroup.getCheckedChipId();
                                        if (checkedIndex != -1) {
                                            ((Chip) minsChipGroup.findViewById(checkedIndex)).setChecked(false);
                                        }
                                        // Cleared only after the three unchecks, because their
                                        // listeners can rewrite the label while some bars are
                                        // still non-zero.
                                        timeIntervalValue.setText("");
                                        timeIntervalValue.setTag(null);
                                        NotificationActionsActivity.this.initCalendarPicker();
                                    } else {
                                        // Only a chip carrying the interval type tag rebuilds the
                                        // text here; createChip sets that tag, and the layout chip
                                        // gets no such tag in this class.
                                        refreshIntervalChipIfUnchecked(buttonView);
                                    }
                                }
                            });
                            // Chip order matters: the last chip added to each group, the one with
                            // the scale icon, is the custom chip that the listeners find by
                            // position.
                            dayChipGroup.addView(createChip(dayChipGroup, R.layout.choice_chip, "REMIND_ONE_DAY", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_ONE_DAY), false, false, false, null, false, -1, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            dayChipGroup.addView(createChip(dayChipGroup, R.layout.choice_chip, "REMIND_TWO_DAYS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_TWO_DAYS), false, false, false, null, false, -1, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            dayChipGroup.addView(createChip(dayChipGroup, R.layout.choice_chip, "REMIND_CUSTOM_DAYS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_CUSTOM_DAYS), false, false, false, null, true, R.drawable.ic_linear_scale, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));

                            // Keeps the days bar in step with the chosen chip and rebuilds the
                            // label. A checkedId of -1 means the group has no checked chip left.
                            dayChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(final ChipGroup group, final int checkedId) {
                                    Chip checkedChip;
                                    final Chip customInterval = (Chip) dayChipGroup.getChildAt(dayChipGroup.getChildCount() - 1);
                                    if (checkedId != -1) {
                                        checkedChip = group.findViewById(checkedId);
                                        // The custom chip has no case here, so its bar keeps
                                        // whatever value the user dragged it to.
                                        switch ((String) checkedChip.getTag(R.id.ID)) {
                                            case "REMIND_ONE_DAY":
                                                if (daysSeekBar.getProgress() != 1) {
                                                    daysSeekBar.setProgress(1);
                                                }
                                                // A preset choice resets the custom chip's text,
                                                // which may still show a value dragged earlier.
                                                if ("REMIND_CUSTOM_DAYS".equals(customInterval.getTag(R.id.ID))) {
                                                    customInterval.setText(getString(R.string.REMIND_CUSTOM_DAYS));
                                                }
                                                break;
                                            case "REMIND_TWO_DAYS":
                                                if (daysSeekBar.getProgress() != 2) {
                                                    daysSeekBar.setProgress(2);
                                                }
                                                if ("REMIND_CUSTOM_DAYS".equals(customInterval.getTag(R.id.ID))) {
                                                    customInterval.setText(getString(R.string.REMIND_CUSTOM_DAYS));
                                                }
                                                break;
                                        }
                                        // A preset interval and a custom date exclude each other,
                                        // so the custom reminder chip is unchecked.
                                        if (defaultTimeChip.isChecked()) {
                                            defaultTimeChip.setChecked(false);
                                        }
                                        // Called after the bar is set, because updateIntervalText
                                        // reads the bar values.
                                        handleIntervalSelection(group, checkedId);
                                    } else {
                                        // With no chip checked, the days part drops to 0.
                                        // refreshIntervalAfterUncheck then either clears the label
                                        // or rebuilds it from the other two bars.
                                        if (daysSeekBar.getProgress() != 0) {
                                            daysSeekBar.setProgress(0);
                                        }
                                        refreshIntervalAfterUncheck();
                                        if ("REMIND_CUSTOM_DAYS".equals(customInterval.getTag(R.id.ID))) {
                                            customInterval.setText(getString(R.string.REMIND_CUSTOM_DAYS));
                                        }
                                    }
                                }
                            });

                            // Hours presets map to 1, 2, 3 and 12 on the hours bar; the fifth chip
                            // is the custom one.
                            hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_ONE_HOUR", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_ONE_HOUR), false, false, false, null, false, -1, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_TWO_HOURS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_TWO_HOURS), false, false, false, null, false, -1, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_THREE_HOURS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_THREE_HOURS), false, false, false, null, false, -1, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_12_HOURS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_12_HOURS), false, false, false, null, false, -1, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_CUSTOM_HOURS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_CUSTOM_HOURS), false, false, false, null, true, R.drawable.ic_linear_scale, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            // Same flow as the days group, applied to the hours bar and its custom
                            // chip.
                            hoursChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(final ChipGroup group, final int checkedId) {
                                    Chip checkedChip;
                                    final Chip customInterval = (Chip) hoursChipGroup.getChildAt(hoursChipGroup.getChildCount() - 1);
                                    if (checkedId != -1) {
                                        checkedChip = group.findViewById(checkedId);
                                        switch ((String) checkedChip.getTag(R.id.ID)) {
                                            case "REMIND_ONE_HOUR":
                                                if (hoursSeekBar.getProgress() != 1) {
                                                    hoursSeekBar.setProgress(1);
                                                }
                                                if ("REMIND_CUSTOM_HOURS".equals(customInterval.getTag(R.id.ID))) {
                                                    customInterval.setText(getString(R.string.REMIND_CUSTOM_HOURS));
                                                }
                                                break;
                                            case "REMIND_TWO_HOURS":
                                                if (hoursSeekBar.getProgress() != 2) {
                                                    hoursSeekBar.setProgress(2);
                                                }
                                                if ("REMIND_CUSTOM_HOURS".equals(customInterval.getTag(R.id.ID))) {
                                                    customInterval.setText(getString(R.string.REMIND_CUSTOM_HOURS));
                                                }
                                                break;
                                            case "REMIND_THREE_HOURS":
                                                if (hoursSeekBar.getProgress() != 3) {
                                                    hoursSeekBar.setProgress(3);
                                                }
                                                if ("REMIND_CUSTOM_HOURS".equals(customInterval.getTag(R.id.ID))) {
                                                    customInterval.setText(getString(R.string.REMIND_CUSTOM_HOURS));
                                                }
                                                break;
                                            // Example: picking this chip while the other bars are
                                            // at 0 sets hours to 12, so updateIntervalText writes
                                            // a tag whose three parts are 0, 12 and 0.
                                            case "REMIND_12_HOURS":
                                                if (hoursSeekBar.getProgress() != 12) {
                                                    hoursSeekBar.setProgress(12);
                                                }
                                                if ("REMIND_CUSTOM_HOURS".equals(customInterval.getTag(R.id.ID))) {
                                                    customInterval.setText(getString(R.string.REMIND_CUSTOM_HOURS));
                                                }
                                                break;
                                        }
                                        if (defaultTimeChip.isChecked()) {
                                            defaultTimeChip.setChecked(false);
                                        }
                                        handleIntervalSelection(group, checkedId);
                                    } else {
                                        if (hoursSeekBar.getProgress() != 0) {
                                            hoursSeekBar.setProgress(0);
                                        }
                                        refreshIntervalAfterUncheck();
                                        if ("REMIND_CUSTOM_HOURS".equals(customInterval.getTag(R.id.ID))) {
                                            customInterval.setText(getString(R.string.REMIND_CUSTOM_HOURS));
                                        }
                                    }
                                }
                            });

                            // Minutes presets map to 5, 15 and 30 on the minutes bar; the fourth
                            // chip is the custom one.
                            minsChipGroup.addView(createChip(minsChipGroup, R.layout.choice_chip, "REMIND_5_MIN", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_5_MIN), false, false, false, null, false, -1, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            minsChipGroup.addView(createChip(minsChipGroup, R.layout.choice_chip, "REMIND_15_MIN", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_15_MIN), false, false, false, null, false, -1, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            minsChipGroup.addView(createChip(minsChipGroup, R.layout.choice_chip, "REMIND_30_MIN", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_30_MIN), false, false, false, null, false, -1, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            minsChipGroup.addView(createChip(minsChipGroup, R.layout.choice_chip, "REMIND_CUSTOM_MIN", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_CUSTOM_MIN), false, false, false, null, true, R.drawable.ic_linear_scale, getLayoutInflater(), getResources().getColorStateList(R.color.chip_selector_bg_color_later_layout), getResources().getColorStateList(R.color.chip_selector_text_color)));
                            // Same flow as the days group, applied to the minutes bar and its
                            // custom chip.
                            minsChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(final ChipGroup group, final int checkedId) {
                                    Chip checkedChip;
                                    final Chip customInterval = (Chip) minsChipGroup.getChildAt(minsChipGroup.getChildCount() - 1);
                                    if (checkedId != -1) {
                                        checkedChip = group.findViewById(checkedId);
                                        switch ((String) checkedChip.getTag(R.id.ID)) {
                                            case "REMIND_5_MIN":
                                                if (minsSeekBar.getProgress() != 5) {
                                                    minsSeekBar.setProgress(5);
                                                }
                                                if ("REMIND_CUSTOM_MIN".equals(customInterval.getTag(R.id.ID))) {
                                                    customInterval.setText(getString(R.string.REMIND_CUSTOM_MIN));
                                                }
                                                break;
                                            case "REMIND_15_MIN":
                                                if (minsSeekBar.getProgress() != 15) {
                                                    minsSeekBar.setProgress(15);
                                                }
                                                if ("REMIND_CUSTOM_MIN".equals(customInterval.getTag(R.id.ID))) {
                                                    customInterval.setText(getString(R.string.REMIND_CUSTOM_MIN));
                                                }
                                                break;
                                            case "REMIND_30_MIN":
                                                if (minsSeekBar.getProgress() != 30) {
                                                    minsSeekBar.setProgress(30);
                                                }
                                                if ("REMIND_CUSTOM_MIN".equals(customInterval.getTag(R.id.ID))) {
                                                    customInterval.setText(getString(R.string.REMIND_CUSTOM_MIN));
                                                }
                                                break;
                                        }
                                        if (defaultTimeChip.isChecked()) {
                                            defaultTimeChip.setChecked(false);
                                        }
                                        handleIntervalSelection(group, checkedId);
                                    } else {
                                        if (minsSeekBar.getProgress() != 0) {
                                            minsSeekBar.setProgress(0);
                                        }
                                        refreshIntervalAfterUncheck();
                                        if ("REMIND_CUSTOM_MIN".equals(customInterval.getTag(R.id.ID))) {
                                            customInterval.setText(getString(R.string.REMIND_CUSTOM_MIN));
                                        }
                                    }
                                }

                            });
                            // A drag unchecks the group's chip and the custom reminder chip,
                            // relabels the custom chip as the bar moves, and checks the custom
                            // chip on release so the group listener rebuilds the label.
                            daysSeekBar.setOnSeekBarChangeListener(new AppCompatSeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                                    // Only user drags relabel the chip; the setProgress calls in
                                    // the chip listeners report fromUser as false and leave its
                                    // text alone.
                                    if (fromUser) {
                                        final Chip customInterval = (Chip) dayChipGroup.getChildAt(dayChipGroup.getChildCount() - 1);
                                        if ("REMIND_CUSTOM_DAYS".equals(customInterval.getTag(R.id.ID))) {
                                            // Example: dragging to 3 shows "3" followed by the
                                            // custom-days string, with underscores in it turned
                                            // into spaces.
                                            customInterval.setText(String.valueOf(progress).concat(getString(R.string.REMIND_CUSTOM_DAYS).replace("_", " ")));
                                        }
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(final SeekBar seekBar) {
                                    // Because the checked chip is cleared first, checking the
                                    // custom chip on release is always a change and reaches the
                                    // group listener.
                                    final int checkedIndex = dayChipGroup.getCheckedChipId();
                                    if (checkedIndex != -1) {
                                        ((Chip) dayChipGroup.findViewById(checkedIndex)).setChecked(false);
                                    }
                                    if (defaultTimeChip.isChecked()) {
                                        defaultTimeChip.setChecked(false);
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(final SeekBar seekBar) {
                                    final Chip customInterval = (Chip) dayChipGroup.getChildAt(dayChipGroup.getChildCount() - 1);
                                    // Checking the custom chip fires the days group listener. That
                                    // listener has no case for this chip, so the dragged value
                                    // stays and handleIntervalSelection rebuilds the label.
                                    customInterval.setChecked(true);
                                }
                            });
                            // Same drag handling as the days bar, applied to the hours group.
                            hoursSeekBar.setOnSeekBarChangeListener(new AppCompatSeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                                    if (fromUser) {
                                        final Chip customInterval = (Chip) hoursChipGroup.getChildAt(hoursChipGroup.getChildCount() - 1);
                                        if ("REMIND_CUSTOM_HOURS".equals(customInterval.getTag(R.id.ID))) {
                                            customInterval.setText(String.valueOf(progress).concat(getString(R.string.REMIND_CUSTOM_HOURS).replace("_", " ")));
                                        }
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(final SeekBar seekBar) {
                                    final int checkedIndex = hoursChipGroup.getCheckedChipId();
                                    if (checkedIndex != -1) {
                                        ((Chip) hoursChipGroup.findViewById(checkedIndex)).setChecked(false);
                                    }
                                    if (defaultTimeChip.isChecked()) {
                                        defaultTimeChip.setChecked(false);
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(final SeekBar seekBar) {
                                    final Chip customInterval = (Chip) hoursChipGroup.getChildAt(hoursChipGroup.getChildCount() - 1);
                                    customInterval.setChecked(true);
                                }
                            });
                            // Same drag handling as the days bar, applied to the minutes group.
                            minsSeekBar.setOnSeekBarChangeListener(new AppCompatSeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                                    if (fromUser) {
                                        final Chip customInterval = (Chip) minsChipGroup.getChildAt(minsChipGroup.getChildCount() - 1);
                                        if ("REMIND_CUSTOM_MIN".equals(customInterval.getTag(R.id.ID))) {
                                            customInterval.setText(String.valueOf(progress).concat(getString(R.string.REMIND_CUSTOM_MIN).replace("_", " ")));
                                        }
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(final SeekBar seekBar) {
                                    final int checkedIndex = minsChipGroup.getCheckedChipId();
                                    if (checkedIndex != -1) {
                                        ((Chip) minsChipGroup.findViewById(checkedIndex)).setChecked(false);
                                    }
                                    if (defaultTimeChip.isChecked()) {
                                        defaultTimeChip.setChecked(false);
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(final SeekBar seekBar) {
                                    final Chip customInterval = (Chip) minsChipGroup.getChildAt(minsChipGroup.getChildCount() - 1);
                                    customInterval.setChecked(true);
                                }
                            });
                            // Checks the dialog's result and schedules the snoozed reminder. If
                            // the text or tag is missing, it shows the error line and leaves the
                            // dialog open.
                            final DialogInterface.OnClickListener laterClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Both text and tag must be non-empty; clearing a choice sets
                                    // the text to "" and the tag to null.
                                    if (null != timeIntervalValue && null != timeIntervalValue.getText() && !timeIntervalValue.getText().toString().isEmpty() && null != timeIntervalValue.getTag() && !timeIntervalValue.getTag().toString().isEmpty()) {
                                        RecreateAlarmsTask recreateAlarmsTask = new RecreateAlarmsTask(null);
                                        List<Task2> alarms = new ArrayList<>();
                                        // Fills the task the same way TOMORROW does: the task id
                                        // goes in elapsedMillis and the action type id in name.
                                        action.elapsedMillis = id;
                                        action.description = name;
                                        action.name = type;
                                        action.url = imagePath;
                                        int dayDiff = 0;
                                        int hourDiff = 0;
                                        int minDiff = 0;
                                        final String reminderLabel = timeIntervalValue.getTag().toString();
                                        final String reminderText = timeIntervalValue.getText().toString();
                                        // Offsets are added to the current time; a custom reminder
                                        // replaces this with the parsed date and time.
                                        Calendar reminderDate = DateTimeUtils.getNow();
                                        // The tag holds either the days, hours and minutes to add, or a date and time picked in the calendar
                                        String[] result = reminderLabel.split("#@708090123");
                                        // The separator holds no regex metacharacters, so split
                                        // matches it literally. Split also drops trailing empty
                                        // strings, so a tag of 0, 12 and 0 followed by a trailing
                                        // separator still yields exactly three parts.
                                        if (null != result && 3 == result.length) {
                                            dayDiff = Integer.parseInt(result[0]);
                                            hourDiff = Integer.parseInt(result[1]);
                                            minDiff = Integer.parseInt(result[2]);
                                        } else if ("customReminder".equalsIgnoreCase(reminderLabel)) {
                                            // The label was rendered from HTML, so its plain text
                                            // holds no markup; the font tags are stripped from the
                                            // separator resource so it matches that text.
                                            String[] dateToMarkFavorite = reminderText.split(EffectiveOne.getAppContext().getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">", "").replace("</font>", ""));
                                            String parsedDatePart, parsedTimePart;
                                            // Any other shape leaves reminderDate at the current
                                            // time with no offset added.
                                            if (null != dateToMarkFavorite && 2 == dateToMarkFavorite.length) {
                                                parsedDatePart = dateToMarkFavorite[0];
                                                parsedTimePart = dateToMarkFavorite[1];
                                                if (null != parsedDatePart && null != parsedTimePart) {
                                                    parsedDatePart = parsedDatePart.trim();
                                                    reminderDate = DateTimeUtils.parseMediumDateLocal(parsedDatePart);
                                                    parsedTimePart = parsedTimePart.trim();
                                                    int hourPart = DateTimeUtils.parseHour(parsedTimePart);
                                                    // The minute is the two characters right after the
                                                    // first colon, so "2:05 PM" gives 5; the hour comes
                                                    // from DateTimeUtils.parseHour.
                                                    int minutePart = Integer.valueOf(parsedTimePart.substring((parsedTimePart.indexOf(":") + 1), (parsedTimePart.indexOf(":") + 3)));
                                                    reminderDate.set(Calendar.HOUR_OF_DAY, hourPart);
                                                    reminderDate.set(Calendar.MINUTE, minutePart);
                                                }
                                            }
                                        }
                                        // Each part is added only when non-zero. Calendar.add
                                        // carries into the larger fields, so adding 30 minutes at
                                        // 23:45 gives 00:15 on the next day.
                                        if (dayDiff != 0) {
                                            reminderDate.add(Calendar.DATE, dayDiff);
                                        }
                                        if (hourDiff != 0) {
                                            reminderDate.add(Calendar.HOUR_OF_DAY, hourDiff);
                                        }
                                        if (minDiff != 0) {
                                            reminderDate.add(Calendar.MINUTE, minDiff);
                                        }
                                        // Seconds and milliseconds are zeroed so the alarm falls
                                        // on the start of its minute.
                                        reminderDate.set(Calendar.SECOND,0);
                                        reminderDate.set(Calendar.MILLISECOND,0);

                                        action.reminderDate = reminderDate;
                                        // Key under which RecreateAlarmsTask receives this as a
                                        // snooze reminder insert.
                                        action.key = "INSERT_SNOOZE_REMINDER_EVENT";
                                        alarms.add(action);
                                        // Runs on AsyncTask's thread pool instead of its default
                                        // serial executor.
                                        recreateAlarmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alarms);
                                        // The notification is cancelled right after the task is
                                        // started, without waiting for it to finish.
                                        notificationManager.cancel(notificationId);
                                        // The button no longer closes the dialog by itself.
                                        AppUtils.dismissDialogSafely(laterDialog);
                                        // Closing goes through onBackPressed, which also dismisses
                                        // laterDialog if it is still present.
                                        NotificationActionsActivity.this.onBackPressed();
                                    } else {
                                        // The dialog stays open here because the positive button's
                                        // default dismissal is replaced after show.
                                        errorMessageView.setVisibility(View.VISIBLE);
                                        errorMessageView.setText(R.string.later_time_not_selected_error_message);
                                    }
                                }
                            };
                            laterAlertBuilder.setPositiveButton(getString(R.string.notification_action_later_label), laterClickListener);
                            // Cancel closes both the dialog and the activity without scheduling
                            // anything.
                            laterAlertBuilder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    AppUtils.dismissDialogSafely(laterDialog);
                                    onBackPressed();
                                }
                            });
                            laterDialog = laterAlertBuilder.create();
                            // Neither a touch outside nor the back key closes the dialog, so only
                            // its two buttons end it.
                            laterDialog.setCanceledOnTouchOutside(false);
                            laterDialog.setCancelable(false);
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            WindowManager windowManager = (WindowManager) NotificationActionsActivity.this.getSystemService(Context.WINDOW_SERVICE);
                            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                            // Set after create, once the window exists; the dialog fills the
                            // screen and sits at the centre.
                            laterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                            laterDialog.getWindow().setGravity(Gravity.CENTER);
                            // show comes before getButton, which returns null until the dialog has
                            // been shown.
                            laterDialog.show();
                            // The positive button keeps the dialog open so the error line stays visible.
                            laterDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    laterClickListener.onClick(laterDialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                            break;
                        case "NOTIFICATION_ACTION_COMPLETE":
                            // Marks the task done through ActionSaveTask, and the result arrives
                            // in showActionDone, which cancels the notification id it receives as
                            // version.
                            action.key = "MARK_ACTION_DONE";
                            action.done = false;
                            action.version = notificationId;
                            action.elapsedMillis = id;
                            action.dueDate = selectedDate;
                            actionSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
                            break;
                        case "NOTIFICATION_ACTION_TOMORROW":
                            // Reschedules the same reminder for tomorrow, at the time of day taken
                            // from selectedDate.
                            RecreateAlarmsTask recreateAlarmsTask = new RecreateAlarmsTask(null);
                            List<Task2> alarms = new ArrayList<>();
                            action.elapsedMillis = id;
                            action.description = name;
                            action.name = type;
                            action.url = imagePath;
                            // Example: if selectedDate is at 09:30:00, the reminder becomes
                            // tomorrow at 09:30:00; milliseconds keep the current clock value.
                            Calendar reminderDate = DateTimeUtils.getNow();
                            reminderDate.set(Calendar.HOUR_OF_DAY, selectedDate.get(Calendar.HOUR_OF_DAY));
                            reminderDate.set(Calendar.MINUTE, selectedDate.get(Calendar.MINUTE));
                            reminderDate.set(Calendar.SECOND, selectedDate.get(Calendar.SECOND));
                            TimeZone tz = TimeZone.getDefault();
                            // Set after the fields are copied, using the device's default time
                            // zone.
                            reminderDate.setTimeZone(tz);
                            // Calendar.add rolls over month and year ends, so the last day of a
                            // month moves to the first of the next.
                            reminderDate.add(Calendar.DATE, 1);
                            action.reminderDate = reminderDate;
                            action.key = "INSERT_SNOOZE_REMINDER_EVENT";
                            alarms.add(action);
                            recreateAlarmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alarms);
                            notificationManager.cancel(notificationId);
                            // The activity closes without waiting for the alarm task to finish.
                            onBackPressed();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hides any error shown, then rebuilds the label when the chip under checkedId carries the
     * interval type tag. A null group only clears the error.
     */
    public final void handleIntervalSelection(final ChipGroup group, final int checkedId) {
        if (null != errorMessageView && View.VISIBLE == errorMessageView.getVisibility()) {
            errorMessageView.setVisibility(View.GONE);
            errorMessageView.setText("");
        }
        if (null != group) {
            final Chip chip = group.findViewById(checkedId);
            if ("INTERVAL_REMINDER_TYPE".equals(chip.getTag(R.id.TYPE))) {
                updateIntervalText(chip);
            }
        }
    }

    /**
     * Inflates a choice chip into the group without attaching it, then styles it: 1 dp stroke,
     * colour selectors, 35 dp minimum height, end ellipsis and an optional icon. It tags the chip
     * with its id and the interval type; the group listeners and handleIntervalSelection read
     * those tags.
     */
    public final Chip createChip(final ChipGroup group, final int layoutResId, final String id, final String type, final String text, final boolean iconVisible, final boolean iconStartPadding, final boolean iconEndPadding, final Drawable iconStartDrawable, final boolean isChipIconRequired, final int drawableId, final LayoutInflater layoutInflater, final ColorStateList backgroundColorStateList, final android.content.res.ColorStateList colorStateList) {
        final Chip chip = (Chip) layoutInflater.inflate(R.layout.choice_chip, group, false);
        final android.content.Context context = EffectiveOne.getAppContext();
        chip.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        chip.setTextAppearanceResource(R.style.chipTextStyle);
        chip.setChipStrokeColor(context.getResources().getColorStateList(R.color.item_separator_darker));
        chip.setChipStrokeWidth(AppUtils.dpToPx(context, 1f));
        // Null colour lists fall back to the default chip selector colours.
        chip.setChipBackgroundColor(null != backgroundColorStateList ? backgroundColorStateList : context.getResources().getColorStateList(R.color.chip_selector_bg_color));
        chip.setTextColor(null != colorStateList ? colorStateList : context.getResources().getColorStateList(R.color.chip_selector_text_color));
        chip.setChipMinHeight(AppUtils.dpToPx(context, 35f));
        if (isChipIconRequired) {
            chip.setChipIconVisible(true);
            // A drawableId of -1 means no icon was given, so the default image is used instead.
            if (drawableId != -1) {
                final Drawable d = ContextCompat.getDrawable(context, drawableId);
                chip.setChipIcon(d);
                chip.setChipIconTint(context.getResources().getColorStateList(R.color.chip_selector_icon_color));
            } else {
                chip.setChipIconResource(R.drawable.ic_default_image);
            }
        }

        chip.setEllipsize(TextUtils.TruncateAt.END);
        // Clicks are passed to NotificationActionClickListener together with this activity.
        chip.setOnClickListener(new NotificationActionClickListener(this));
        chip.setTextEndPadding(AppUtils.dpToPx(context, 10f));
        // The id tag picks the case in the group listeners and identifies a group's custom chip by
        // its REMIND_CUSTOM_ value.
        chip.setTag(R.id.ID, id);
        chip.setTag(R.id.TYPE, "INTERVAL_REMINDER_TYPE");
        return chip;
    }

    /**
     * Builds the label and tag from the three bars. The label lists only non-zero parts, uses the
     * singular word at 1, joins parts with ", " and ends with the "later" string. The tag holds
     * all three values in days, hours, minutes order, joined by the separator. When all three are
     * 0 the label is empty, and text and tag are left as they were.
     */
    public final void updateIntervalText(final Chip chip) {
        String intervalText = "";
        String label = "";
        if (null != daysSeekBar) {
            final int progress = daysSeekBar.getProgress();
            if (1 == progress) {
                label = new StringBuilder().append(label).append(label.isEmpty() ? "" : ", ").append(String.valueOf(progress).concat(" ").concat(getString(R.string.day_text))).toString();
            } else if (0 != progress) {
                label = new StringBuilder().append(label).append(label.isEmpty() ? "" : ", ").append(String.valueOf(progress).concat(" ").concat(getString(R.string.days_text))).toString();
            }
            // Days always go first in the tag, even at 0, so the positive button can read the
            // parts by position.
            intervalText += progress;
        }
        if (null != hoursSeekBar) {
            final int progress = hoursSeekBar.getProgress();
            if (1 == progress) {
                label = new StringBuilder().append(label).append(label.isEmpty()?"":", ").append(String.valueOf(progress).concat(" ").concat(getString(R.string.hour_text))).toString();
            } else if (0 != progress) {
                label = new StringBuilder().append(label).append(label.isEmpty()?"":", ").append(String.valueOf(progress).concat(" ").concat(getString(R.string.hours_text))).toString();
            }
            intervalText = new StringBuilder().append(intervalText).append(intervalText.isEmpty()?"":"#@708090123").append(progress).toString();
        }
        if (null != minsSeekBar) {
            final int progress = minsSeekBar.getProgress();
            if (1 == progress) {
                label = new StringBuilder().append(label).append(label.isEmpty() ? "" : ", ").append(String.valueOf(progress).concat(" ").concat(getString(R.string.min_text))).toString();
            } else if (0 != progress) {
                label = new StringBuilder().append(label).append(label.isEmpty() ? "" : ", ").append(String.valueOf(progress).concat(" ").concat(getString(R.string.mins_text))).toString();
            }
            intervalText = new StringBuilder().append(intervalText).append(intervalText.isEmpty() ? "" : "#@708090123").append(progress).toString();
        }
        if (!label.isEmpty()) {
            // Example: days 1, hours 0 and minutes 30 give a label of "1" with the day word, then
            // "30" with the minutes word, then "later". The tag reads 1, 0 and 30 with a trailing
            // separator, which split drops.
            intervalText = new StringBuilder().append(intervalText).append(intervalText.isEmpty() ? "" : "#@708090123").toString();
            label = label.concat(" ").concat(" ").concat(getString(R.string.later));
            timeIntervalValue.setText(label);
            timeIntervalValue.setTag(intervalText);
        }
    }

    /**
     * Rebuilds the label after an interval chip is unchecked. Views that aren't chips, chips still
     * checked and chips without the interval type tag are ignored.
     */
    public final void refreshIntervalChipIfUnchecked(final View view) {
        if (view instanceof Chip) {
            final Chip c = (Chip)view;
            if (!c.isChecked()) {
                if ("INTERVAL_REMINDER_TYPE".equals(view.getTag(R.id.TYPE))) {
                    updateIntervalText(c);
                }
            }
        }
    }

    /**
     * Rebuilds the text and tag after an interval chip is unchecked, clearing both when all three
     * seek bars are at 0.
     */
    private void refreshIntervalAfterUncheck() {
        // updateIntervalText leaves the label untouched when all bars are 0, so clearing it has to
        // happen here.
        if (0 == daysSeekBar.getProgress() && 0 == hoursSeekBar.getProgress() && 0 == minsSeekBar.getProgress()) {
            timeIntervalValue.setText("");
            timeIntervalValue.setTag(null);
        } else {
            updateIntervalText(null);
        }
    }

    /**
     * Opens the calendar picker, passing the current moment as min, max and today. The chosen
     * dates come back through calendarPickerHandler.
     */
    private void initCalendarPicker() {
        DateTime minCalendar = new DateTime();
        DateTime maxCalendar = new DateTime();
        DateTime today = new DateTime();
        CalendarPickerDialogFragment newFragment = new CalendarPickerDialogFragment(calendarPickerHandler, false, startDayOfWeek, minCalendar, maxCalendar, today);
        newFragment.show(getSupportFragmentManager(), "calendar_picker");
    }

    /**
     * Every exit path in this class ends here, and the later dialog is dismissed before the
     * activity goes back.
     */
    @Override
    public final void onBackPressed() {
        if (null != laterDialog) {
            AppUtils.dismissDialogSafely(laterDialog);
        }
        super.onBackPressed();
    }

    /**
     * Result of the MARK_ACTION_DONE save. A positive id means success, -1 shows a warning dialog,
     * and any other value shows an error toast; each branch ends by closing the activity.
     */
    @Override
    public final void showActionDone(long id, long rowId, int version, String key) {
        if (id > 0) {
            final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationActionsActivity ctx = this;
            AppUtils.showShortToast(ctx, getString(R.string.task_done_success_msg));
            // version carries the notification id that the COMPLETE case stored on the task.
            notificationManager.cancel(version);
            onBackPressed();
        } else if (id == -1) {
            final String title = getString(R.string.task_view_title);
            final String msg = getString(R.string.task_done_warning_msg);
            // The activity closes only once this warning dialog is dismissed.
            new MaterialAlertDialogBuilder(this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new OkClickListener())
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            onBackPressed();
                        }
                    })
                    .show();
        } else {
            AppUtils.showShortToast(this, getString(R.string.task_done_error));
            onBackPressed();
        }
    }

    /**
     * This and the remaining ActionCallbacks methods have empty bodies; the COMPLETE path only
     * needs showActionDone.
     */
    @Override
    public final void showActionUndone(long id, long rowId, int version, String key) {

    }

    @Override
    public final void showCopyActionResults(String id, long rowId, long roleId, String roleName, String roleImagePath, boolean repeating, long oldRowId, long newRowId) {

    }

    @Override
    public final void showActionDetails(Task2 action) {
    }

    @Override
    public final void showAddActionResults(String date, long id, long rowId, String name, String imagePath, boolean repeat, long oldRowId, long newRowId, boolean isEditing) {

    }
    @Override
    public final void showActionDeleted(long id, long rowId) {
    }

    @Override
    public final void updateSubItemStatus(String actionName, long actionId, long itemId, String id, String key, boolean markComplete) {
    }

    @Override
    public final void updateActionTimeblockViewModel(long actionId, String timeblockName, final List<ListItem> items, int timeblockIndex) {
    }

    @Override
    public final void updateActionTimeblockViewModels(List<Long> itemIds, String actionId, List<ListItem> items, int previousTimeblockIndex, int currentTimeblockIndex, int scrollTo) {
    }

    @Override
    public final void updateActionRecylcerViewAdapter(String id, String key, String eventName, List<ListItem> newItems , String actionId) {

    }

    @Override
    public final void showActionDoneEvents(long eventId, String id) {
    }

    @Override
    public final void validateActionCompletion(int percentageCompleted, long rowId, boolean isBulkEditMode, String id) {
    }
}
