/*
 * Runs a reminder picker bottom sheet for a timeblock, in two modes switched by the one-time and
 * repeat buttons. One-time mode shows day, hour and minute chips, seek bars and a before/after
 * toggle, and addIntervalChip merges them into one chip. Repeat mode shows reminder-type and
 * reminder-time chip groups. These are built from the cached typeConfigs and timeConfigs, or, when
 * either cache is empty, from rows that an AppConfigLoadTask delivers one by one to
 * showAppConfigServiceResults. Every pick is mirrored as a chip in selectedItemGroup, and the
 * R.id.ID and R.id.TYPE tags on the chips decide what gets replaced or removed. Date and
 * custom-time picks come back through datesHandler and setTimeHandler, and dismissing the sheet
 * cancels the load task and disposes the calendar subscriptions.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.CustomizableCalendar;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.calendar.DayViewHolder;
import app.calendar.CalendarStore;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.model2.WeekRange;
import app.listeners.ReminderChipCheckedListener;
import app.listeners.ReminderTypeCheckedListener;
import app.listeners.IntervalChipUnselectListener;
import app.listeners.ReminderDayCheckListener;
import app.listeners.ReminderHourCheckListener;
import app.listeners.ReminderMinuteCheckListener;
import app.listeners.ReminderIntervalResultListener;
import app.listeners.CustomDaysSeekBarListener;
import app.listeners.CustomHoursSeekBarListener;
import app.listeners.CustomMinutesSeekBarListener;
import app.listeners.ErrorMessageClearTask;
import app.listeners.ReminderChipCheckListener;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.AppConfigLoadTask;

import androidx.core.text.HtmlCompat;
import org.joda.time.DateTime;
import io.reactivex.disposables.CompositeDisposable;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Of the TimeblockView callbacks in this class, only showAppConfigServiceResults has a body; the
 * others are empty because this sheet consumes nothing but reminder configuration rows.
 */
public class ReminderTimeIntervalModelBottomSheet extends BaseModelBottomSheet implements TimeblockView{
    public static final int NO_FLAGS = 0;

    /**
     * Root view returned by the base onCreateView. Every findViewById in the listeners and
     * handlers goes through it, so it must be set before any chip or button event arrives.
     */
    public View rootView3;
    /**
     * Set only when a REMINDER_TIME_CUSTOM config row arrives with token "YES", and false
     * otherwise. It chooses the 24-hour or 12-hour format for the custom time text and for the
     * start time shown on the default interval chip.
     */
    public boolean is24Hours;
    public ConstraintLayout timeIntervalPickerLayout;
    public MaterialButton oneTimeButton;
    public RelativeLayout buttonLayout;
    public MaterialButton repeatButton;
    public MaterialButton closeButton;
    public MaterialButton applyButton;
    public MaterialButton unsetButton;
    public ChipGroup reminderTypeGroup;
    public ChipGroup reminderTimeGroup;
    public MaterialTextView contentLabel;
    public MaterialTextView innerContentLabel;
    /**
     * Text of the custom reminder time. onChipSelected sets it to the current clock time, and
     * setTimeHandler later replaces it with the value returned by the time picker.
     */
    public String setTime;
    public MaterialTextView currentItemLabel;
    public View line2;
    /**
     * Group of chips standing for the current selection. Both mode listeners look it up again and
     * empty it, so chips from the previous mode never survive a switch.
     */
    public ChipGroup selectedItemGroup;
    public AppCompatSeekBar daysSeekBar;
    public AppCompatSeekBar hoursSeekBar;
    public AppCompatSeekBar minsSeekBar;
    /**
     * When its checked button is R.id.after, the interval is tagged AFTER; any other state tags it
     * BEFORE, and ON is used only when the toggle is null.
     */
    public MaterialButtonToggleGroup beforeAfterToggle;

    public ChipGroup dayChipGroup;
    public ChipGroup hoursChipGroup;
    public ChipGroup minsChipGroup;

    /**
     * Tagged REMIND_ON_TIMEBLOCK_START_TIME with type INTERVAL_REMINDER_TYPE when one-time mode is
     * built. Its text is the timeblock start time.
     */
    public Chip defaultTimeIntervalChip;
    /**
     * Weekday number parsed from the token of the REMINDER_TYPE_ON_DATE config row. It is passed
     * to the month calendar as its first day of week, and stays 0 until such a row has been seen.
     */
    public int reminderDays;
    public CustomizableCalendar monthCalendar;
    public DelayedShimmerLayout shimmerLayout;
    /**
     * Config loader started by the repeat mode when the caches are empty. Both onDismiss and
     * onCancel cancel it.
     */
    public AppConfigLoadTask loadConfigTask;
    public ConstraintLayout contentLayout;
    /**
     * Holds the subscription to the calendar store. A new one is created each time an on-date chip
     * is picked, and it is disposed in onDismiss.
     */
    public CompositeDisposable disposable;
    /**
     * Created lazily on the first on-date selection and then reused, so the calendar is bound to
     * one controller.
     */
    public DayViewHolder calendarController;
    /**
     * Label the on-date type chip had before datesHandler replaced it with the picked dates.
     * bindTopSection puts it back when that chip is unchecked.
     */
    public String previousSelectedText;
    /**
     * Config rows cached by showAppConfigServiceResults. When both lists are non-empty, the repeat
     * mode rebuilds its chips from them without loading again. Rows for REMINDER_TIME_CUSTOM are
     * never added to timeConfigs.
     */
    public final ArrayList<SyncRecord> typeConfigs = new ArrayList<>();
    public final ArrayList<SyncRecord> timeConfigs = new ArrayList<>();
    

    /**
     * No-argument constructor so the framework can recreate the fragment. In that case anchorView
     * is left unset.
     */
    public ReminderTimeIntervalModelBottomSheet() {
    }

    /**
     * Keeps the view the sheet is anchored to, in the anchorView field of the superclass.
     */
    public ReminderTimeIntervalModelBottomSheet(View anchorView) {
        super();
        this.anchorView = anchorView;
    }

    /**
     * Cancels a running config load first, so its results do not arrive after the dialog has gone.
     * The calendar subscription is disposed after the superclass has handled the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(loadConfigTask != null) {
            loadConfigTask.cancel(true);
        }
        super.onDismiss(dialog);
        if(disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Cancellation stops only the config load; the calendar disposable is released in onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if(loadConfigTask != null) {
            loadConfigTask.cancel(true);
        }
        super.onCancel(dialog);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        if (getArguments() != null) {
            getArguments().getBoolean("FROM_SCHEDULE_BS");
        }
    }

    /**
     * Reacts to a chip in the pick groups being unchecked. Checked chips and views that are not
     * chips are ignored.
     */
    @Override
    public void bindTopSection(final View component) {
        if(component instanceof Chip) {
            if(!((Chip)component).isChecked()) {
                int childCount = selectedItemGroup.getChildCount();
                // Walks the selected group from the last child to the first, so removing a child
                // does not shift the indices still to be visited.
                while(--childCount >= 0) {
                    final View child = selectedItemGroup.getChildAt(childCount);
                    if(child.getTag(R.id.ID).equals(component.getTag(R.id.ID))) {
                        selectedItemGroup.removeView(child);
                    }
                    // For an interval chip, each visited mirror is removed and handed to
                    // addIntervalChip. That method re-adds it, relabelled from the current seek
                    // bars, only when at least one bar is non-zero, so with all bars at 0 the
                    // group ends up empty.
                    if(("INTERVAL_REMINDER_TYPE").equals(component.getTag(R.id.TYPE))) {
                        selectedItemGroup.removeView(child);
                        addIntervalChip((Chip)child);
                    }

                    Object tagObject = component.getTag(R.id.ID);
                    String tag = tagObject != null ? component.getTag(R.id.ID).toString() : "";
                    // Restores the original label of the on-date chip and hides the calendar. This
                    // sits inside the loop, so it only happens when selectedItemGroup has at least
                    // one child.
                    if(("REMINDER_TYPE_ON_DATE").equals(tag)
                            && previousSelectedText != null) {
                        ((Chip)component).setText(HtmlCompat.fromHtml(previousSelectedText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        monthCalendar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Clears every check in the pick groups, then removes the SELECTED_ placeholder chips created
     * from the existing reminder, together with their mirrors.
     */
    @Override
    public void bindBottomSection(final View component) {
        if(reminderTypeGroup != null) {
            reminderTypeGroup.clearCheck();
        }
        if(reminderTimeGroup != null) {
            reminderTimeGroup.clearCheck();
        }
        if(defaultTimeIntervalChip != null) {
            defaultTimeIntervalChip.setChecked(false);
        }
        if(dayChipGroup != null) {
            dayChipGroup.clearCheck();
        }
        if(hoursChipGroup != null) {
            hoursChipGroup.clearCheck();
        }
        if(minsChipGroup != null) {
            minsChipGroup.clearCheck();
        }

        String type = component.getTag(R.id.TYPE) != null ? component.getTag(R.id.TYPE).toString() : "";
        if("SELECTED_REMINDER_TYPE".equalsIgnoreCase(type)) {
            reminderTypeGroup.removeView(component);
            // The type mirror sits at index 0, because the repeat mode and onChipSelected insert
            // REMINDER_TYPE chips at the front.
            if(selectedItemGroup.getChildCount() > 0) {
                selectedItemGroup.removeViewAt(0);
            }
        }
        if("SELECTED_REMINDER_TIME".equalsIgnoreCase(type)) {
            reminderTimeGroup.removeView(component);
            // The time mirror comes after the type mirror. It is at index 0 when it is the only
            // child and at index 1 when a type mirror precedes it.
            if(selectedItemGroup.getChildCount() == 1) {
                selectedItemGroup.removeViewAt(0);
            } else if(selectedItemGroup.getChildCount() > 0) {
                selectedItemGroup.removeViewAt(1);
            }
        }
    }

    /**
     * Builds an interval chip from the three seek bars. With days 1, hours 2 and minutes 0, the
     * label reads 1 day, 2 hours (using the day and hour string resources), and the value list is
     * 1, 2 and 0 joined by the separator.
     */
    public final void addIntervalChip(Chip afterChip) {
        // Human-readable interval text, e.g. "1 day, 2 hours"
        String intervalText = "";
        // Interval values joined by the item separator, e.g. "1#@7080901232"
        String intervalValues = "";
        if(daysSeekBar != null) {
            int progress = daysSeekBar.getProgress();
            if(progress == 1) {
                intervalText = new StringBuilder()
                        .append(String.valueOf(progress).concat(" ").concat(getString(R.string.day_text)))
                        .toString();
            } else if(progress != 0) {
                intervalText = new StringBuilder()
                        .append(String.valueOf(progress).concat(" ").concat(getString(R.string.days_text)))
                        .toString();
            }
            // The day count is stored even when it is 0, so when all three bars exist the values
            // keep the order days, hours, minutes.
            intervalValues = "" + progress;
        }

        if(hoursSeekBar != null) {
            int progress = hoursSeekBar.getProgress();
            if(progress == 1) {
                intervalText = new StringBuilder(intervalText)
                        .append(!intervalText.isEmpty() ? ", " : "")
                        .append(String.valueOf(progress).concat(" ").concat(getString(R.string.hour_text)))
                        .toString();
            } else if(progress != 0) {
                intervalText = new StringBuilder(intervalText)
                        .append(!intervalText.isEmpty() ? ", " : "")
                        .append(String.valueOf(progress).concat(" ").concat(getString(R.string.hours_text)))
                        .toString();
            }
            // The separator goes in only between values, never before the first one.
            intervalValues = new StringBuilder(intervalValues)
                    .append(!intervalValues.isEmpty() ? "#@708090123" : "")
                    .append(progress)
                    .toString();
        }

        if(minsSeekBar != null) {
            int progress = minsSeekBar.getProgress();
            if(progress == 1) {
                intervalText = new StringBuilder(intervalText)
                        .append(intervalText.isEmpty() ? "" : ", ")
                        .append(String.valueOf(progress).concat(" ").concat(getString(R.string.min_text)))
                        .toString();
            } else if(progress != 0) {
                intervalText = new StringBuilder(intervalText)
                        .append(intervalText.isEmpty() ? "" : ", ")
                        .append(String.valueOf(progress).concat(" ").concat(getString(R.string.mins_text)))
                        .toString();
            }
            intervalValues = new StringBuilder(intervalValues)
                    .append(!intervalValues.isEmpty() ? "#@708090123" : "")
                    .append(progress)
                    .toString();
        }

        // If every bar is at 0 the label is empty, and the chip is neither changed nor added.
        if(!intervalText.isEmpty()) {
            // Picks the after wording only when the toggle exists and R.id.after is checked; every
            // other case uses the before wording.
            String afterBeforeBuilder = getString((beforeAfterToggle != null && beforeAfterToggle.getCheckedButtonId() == R.id.after) ? R.string.after_text : R.string.before_text);

            // Appends the direction as the last tag segment. From the example above, with after
            // checked, the tag is 1, 2, 0 and AFTER_TIMEBLOCK_START_TIME joined by the separator.
            String tagBuilder = new StringBuilder(intervalValues)
                    .append(!intervalValues.isEmpty() ? "#@708090123" : "")
                    .append((beforeAfterToggle != null && beforeAfterToggle.getCheckedButtonId() == R.id.after) ? "AFTER_TIMEBLOCK_START_TIME" : (beforeAfterToggle != null) ? "BEFORE_TIMEBLOCK_START_TIME" : "ON_TIMEBLOCK_START_TIME")
                    .toString();

            // Label shape: interval text, then before or after, then the timeblock start-time
            // text, each separated by a space.
            String chipTextBuilder = intervalText
                    .concat(" ")
                    .concat(afterBeforeBuilder)
                    .concat(" ")
                    .concat(getString(R.string.time_block_start_time_text));

            afterChip.setText(chipTextBuilder);
            afterChip.setTag(R.id.ID, tagBuilder);
            // Appended at the end of the group. Callers must pass a chip that has no parent:
            // bindTopSection removes the chip first, and onChipSelected passes a freshly created
            // one.
            selectedItemGroup.addView(afterChip);
        }
    }

    /**
     * Handles a newly checked chip in chipGroup, which newCheckedId identifies. It drops the
     * leading placeholder, clears the error, replaces same-type mirrors and adds a mirror, or, for
     * dates and custom times, opens the calendar or the time picker.
     */
    public final void onChipSelected(ChipGroup chipGroup, int newCheckedId) {
        // Only index 0 is examined, since SELECTED_ placeholders are always inserted at the front
        // of the pick groups.
        if(chipGroup.getChildCount() > 0) {
            String type = chipGroup.getChildAt(0).getTag(R.id.TYPE) != null ? chipGroup.getChildAt(0).getTag(R.id.TYPE).toString() : "";
            if("SELECTED_REMINDER_TYPE".equalsIgnoreCase(type)) {
                chipGroup.removeViewAt(0);
            }
            if("SELECTED_REMINDER_TIME".equalsIgnoreCase(type)) {
                chipGroup.removeViewAt(0);
            }
        }

        // Any new pick hides a visible error message and clears its text.
        final MaterialTextView errorMessage = rootView3.findViewById(R.id.errorMessage);
        if (errorMessage != null && errorMessage.getVisibility() == View.VISIBLE) {
            errorMessage.setVisibility(View.GONE);
            errorMessage.setText("");
        }

        if(selectedItemGroup != null) {
            final Chip clickedChip = chipGroup.findViewById(newCheckedId);
            // In a single-selection group only one mirror per TYPE is kept, so earlier mirrors
            // whose TYPE equals the clicked chip's TYPE are removed.
            if(chipGroup.isSingleSelection()) {
                int childCount = selectedItemGroup.getChildCount();
                for(int i=0; i<childCount; i++) {
                    final View child = selectedChipGroup.getChildAt(i);
                    if(child instanceof Chip) {
                        // Requires newCheckedId to name a chip inside chipGroup, because
                        // clickedChip's tags are read without a null check.
                        if(clickedChip.getTag(R.id.TYPE).equals(child.getTag(R.id.TYPE).toString())) {
                            selectedChipGroup.removeView(child);
                        }
                    }
                }
            }
            String id = clickedChip.getTag(R.id.ID) != null ? clickedChip.getTag(R.id.ID).toString() : "";
            String type = clickedChip.getTag(R.id.TYPE) != null ? clickedChip.getTag(R.id.TYPE).toString() : "";
            // The mirror copies the clicked chip's ID, TYPE and text, using the cut-shape chip
            // layout.
            final Chip newClickedChip = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, id, type, clickedChip.getText().toString(), true, false, false, null, false, -1, getLayoutInflater(), null, null);

            // Date picks, custom times and intervals get no plain mirror here. Dates and times get
            // their chip later from datesHandler or setTimeHandler, and intervals are built from
            // the seek bars.
            if("REMINDER_TYPE_ON_DATE".equalsIgnoreCase(id)
                    || "REMINDER_TIME_CUSTOM".equalsIgnoreCase(id)
                    || ("INTERVAL_REMINDER_TYPE").equals(type)) {

                if(("INTERVAL_REMINDER_TYPE").equals(type)) {
                    addIntervalChip(newClickedChip);
                }

            } else  {
                // Type mirrors go to index 0 and time mirrors to the end, which is the order
                // bindBottomSection relies on.
                if("REMINDER_TYPE".equalsIgnoreCase(clickedChip.getTag(R.id.TYPE).toString())) {
                    selectedChipGroup.addView(newClickedChip, 0);
                } else {
                    selectedItemGroup.addView(newClickedChip);
                }
            }


            // Opens the month calendar preset to the reminder being edited. All three days default
            // to now when nothing can be parsed.
            if("REMINDER_TYPE_ON_DATE".equalsIgnoreCase(id)) {
                DateTime selectedDay = new DateTime();
                DateTime startDay = new DateTime();
                DateTime endDay = new DateTime();
                // Takes the first separator-delimited part of the current reminder's ID and the
                // text before the schedule separator, with the font markup stripped from the
                // separator resource.
                String selectedId = currentItemLabel.getTag(R.id.ID) != null ? currentItemLabel.getTag(R.id.ID).toString().split("#@708090123")[0] : "";
                String selectedText = currentItemLabel.getText() != null && !currentItemLabel.getText().toString().isEmpty() ? currentItemLabel.getText().toString().split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">","").replace("</font>",""))[0].trim() : "";
                if(currentItemLabel != null && selectedId != null && !selectedId.isEmpty() && selectedText != null
                        && !selectedText.isEmpty()) {
                    try {
                        Calendar date = null;
                        if ("REMINDER_TYPE_ON_DATE".equals(selectedId)) {
                            // Text of the form start - end, which updateSelectedDates produces,
                            // presets a range that selects its first day. A single date sets
                            // start, end and selection to that day.
                            String[] dateArray = selectedText.split(" - ");
                            if(dateArray != null && dateArray.length == 2) {
                                Calendar fromDate = DateTimeUtils.parseDisplayDate(dateArray[0]);
                                Calendar toDate = DateTimeUtils.parseDisplayDate(dateArray[1]);
                                startDay = new DateTime(fromDate.getTimeInMillis());
                                endDay = new DateTime(toDate.getTimeInMillis());
                                selectedDay = new DateTime(fromDate.getTimeInMillis());
                            } else if(dateArray != null && dateArray.length == 1) {
                                date = DateTimeUtils.parseDisplayDate(dateArray[0]);
                                startDay = new DateTime(date.getTimeInMillis());
                                selectedDay = new DateTime(date.getTimeInMillis());
                                endDay = startDay;
                            }
                        } else {
                            // Any other reminder ID is turned into a date by
                            // DateTimeUtils.getReminderDate and used as a single day.
                            date = DateTimeUtils.getReminderDate(selectedId);
                            startDay = new DateTime(date.getTimeInMillis());
                            selectedDay = new DateTime(date.getTimeInMillis());
                            endDay = startDay;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }

                // Looks the calendar view up in the root view when the repeat mode has not stored
                // it in monthCalendar yet.
                CustomizableCalendar calendar= monthCalendar;
                if(calendar == null) {
                    final CustomizableCalendar calendar2=rootView3.findViewById(R.id.view_month);
                    calendar = calendar2;
                }
                calendar.setVisibility(View.VISIBLE);
                final MaterialTextView infoText=rootView3.findViewById(R.id.info_text); infoText.setVisibility(View.GONE);

                //- Calendar Stuff -//
                if (calendarController == null) {
                    calendarController = new DayViewHolder(getActivity());
                }
                disposable = new CompositeDisposable();
                // Selectable range runs from the start of today to the start of the day 700 days
                // ahead.
                final DateTime bounds_2 = new DateTime().withTimeAtStartOfDay();
                final DateTime bounds = new DateTime().plusDays(700).withTimeAtStartOfDay();
                final WeekRange week = new WeekRange(bounds_2, bounds);
                week.startDay = startDay;
                week.endDay = endDay;
                week.weekendsOnly = false;
                week.showToday = false;
                // A weekday parsed from config sets the first column of the calendar; it is 0 when
                // no on-date row has been seen.
                week.firstDayOfWeek = reminderDays;
                week.selectedDay = selectedDay;

                final CalendarStore store = CalendarStore.initWith(week);

                calendarController.bind(week);
                // The first push skips validation, so no error is shown and the start date alone
                // is passed to datesHandler.
                updateSelectedDates(false, store);
                // Later store changes reach ReminderIntervalResultListener through this
                // subscription, and onDismiss disposes it.
                disposable.add(store.asObservable().subscribe(new ReminderIntervalResultListener(this, week, store)));
                // The model is bound only once per calendar view, tracked by its
                // viewInteractorInjected flag.
                if(!calendar.viewInteractorInjected) {
                    calendar.bindModel(calendarController);
                }

            }

            // Prefills the custom time with the current clock time and opens the time picker.
            if("REMINDER_TIME_CUSTOM".equalsIgnoreCase(id)) {
                final Calendar now = DateTimeUtils.getNow();
                final int currentHour = now.get(Calendar.HOUR_OF_DAY);
                final String currentMinute = DateTimeUtils.padTwoDigits(now.get(Calendar.MINUTE));
                // Calendar.AM_PM is 0 for AM and 1 for PM.
                final String currentPeriod = now.get(Calendar.AM_PM) == 0 ? "AM" : "PM";
                if(is24Hours) {
                    setTime = currentHour + ":" + currentMinute;
                } else {
                    // The hour from padHour12 is parsed back to an int, so a leading zero does not
                    // appear in the text.
                    setTime = Integer.valueOf(DateTimeUtils.padHour12(currentHour)).intValue() + ":" + currentMinute+" "+currentPeriod;
                }

                final Bundle bundle = new Bundle();
                bundle.putInt("currentHour",currentHour);
                // currentMinute is a padded string, so Integer.valueOf turns, for example, "05"
                // into 5 for the picker.
                bundle.putInt("currentMinute",Integer.valueOf(currentMinute));
                bundle.putBoolean("is24Hours",is24Hours);
                // The picker is handed setTimeHandler, which is where its chosen time comes back
                // to this sheet.
                final Fragment timeDialog = new TimepickerDialogFragment(setTimeHandler, false, false);
                timeDialog.setArguments(bundle);
                final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                final FragmentTransaction trans = supportFragmentManager.beginTransaction();
                // Added by tag with no container, so it appears as a separate dialog. The commit
                // is not executed immediately.
                trans.add(timeDialog, "time_picker");
                trans.commit();
            }

        }
    }

    /**
     * Runs on the main looper with the picker's result. It adds a custom-time chip to the
     * selection and shows the chosen time on the matching chip in the time group.
     */
    public Handler setTimeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            final Bundle bundle = msg.getData();
            int hour = bundle.getInt("currentHour");
            int minute = bundle.getInt("currentMinute");
            setTime = bundle.getString("setTime");

            // An empty or missing setTime from the picker adds nothing.
            if(selectedItemGroup != null && setTime != null && !setTime.isEmpty()) {
                Chip afterChip = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, "REMINDER_TIME_CUSTOM", "REMINDER_TIME", setTime, false, false, false, null, true, R.drawable.full_screen_icon_selector, getLayoutInflater(), null, null);
                selectedItemGroup.addView(afterChip);
                if(reminderTimeGroup != null) {
                    int childCount = reminderTimeGroup.getChildCount();
                    for(int i=0; i<childCount; i++) {
                        final View child2 = reminderTimeGroup.getChildAt(i);
                        // Matches a time chip when its ID is contained in REMINDER_TIME_CUSTOM;
                        // the full custom ID is the expected match.
                        if(afterChip.getTag(R.id.ID).toString().contains(child2.getTag(R.id.ID).toString())) {
                            ((Chip)child2).setText(HtmlCompat.fromHtml(afterChip.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        }
                    }
                }

            }
        }
    };



    /**
     * Receives the formatted dates from updateSelectedDates. It is called directly rather than
     * posted, so it runs synchronously on the caller's thread.
     */
    public Handler datesHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(final Message msg) {
            final Bundle bundle = msg.getData();
            String startDate = bundle.getString("selectedStartDate");
            String endDate = bundle.getString("selectedEndDate");
            String selectedDate = bundle.getString("datesSelected");

            // A null or empty selection, such as a range with one end missing, leaves the chips
            // unchanged.
            if(selectedItemGroup != null && selectedDate != null && !selectedDate.isEmpty()) {
                final Chip dateChip = createChip(
                        selectedItemGroup,
                        R.layout.choice_chip_cutshape,
                            "REMINDER_TYPE_ON_DATE",
                            "REMINDER_TYPE",
                        selectedDate,
                        true,
                        false,
                        false,
                        null,
                        false,
                        -1,
                        getLayoutInflater(),
                        null,
                        null);

                // Drops every existing REMINDER_TYPE mirror, so the new date chip is the only type
                // in the selection.
                int childCount = selectedItemGroup.getChildCount();
                for(int i=0; i<childCount; i++) {
                    final View child = selectedChipGroup.getChildAt(i);
                    if(child instanceof Chip) {

                        if(dateChip.getTag(R.id.TYPE).equals(child.getTag(R.id.TYPE).toString())) {
                            selectedChipGroup.removeView(child);
                        }
                    }
                }

                // Placed at index 0 to keep the type before the time.
                selectedChipGroup.addView(dateChip,0);
                if(reminderTypeGroup != null) {
                    int childCount2 = reminderTypeGroup.getChildCount();
                    for(int i=0; i<childCount2; i++) {
                        final View child2 = reminderTypeGroup.getChildAt(i);
                        if(dateChip.getTag(R.id.ID).equals(child2.getTag(R.id.ID).toString())) {
                            // Marks the group with ignorecheck while it is checked in code, then
                            // clears the mark; the mode buttons' listeners test the same marker to
                            // skip programmatic changes.
                            reminderTypeGroup.setTag("ignorecheck");
                            reminderTypeGroup.check(((Chip)child2).getId());
                            reminderTypeGroup.setTag("");
                            // Saves the chip's label before it is overwritten with the dates, so
                            // bindTopSection can restore it.
                            previousSelectedText = ((Chip)child2).getText().toString();
                            ((Chip)child2).setText(HtmlCompat.fromHtml(dateChip.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        }
                    }
                }

            }

        }

    };

    /**
     * Formats the store's start and end days in the locale's medium date style, with an empty
     * string for a missing day, and hands them to datesHandler.
     */
    public final void updateSelectedDates(final boolean doValidation, final CalendarStore store) {

        final Message message = new Message();
        final Bundle bundle = new Bundle();
        final String startDate = store.state.startDay != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(store.state.startDay.toDate()) : "";
        final String endDate = store.state.endDay != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(store.state.endDay.toDate()) : "";
        String startOrSingleDate = startDate;
    	if(doValidation) {
            // When validating, an end day without a start day shows an error and returns before
            // datesHandler is called.
            if(!endDate.isEmpty() && startDate.isEmpty()) {
    	        final MaterialTextView errorMessage = rootView3.findViewById(R.id.errorMessageDateSelection);
		        if(errorMessage != null && errorMessage.getVisibility() == View.GONE) {
		            errorMessage.setVisibility(View.VISIBLE);
		            errorMessage.setText(getString(R.string.start_date_missing));
		        }
		        return;
            }
            // With start A and end B this yields A - B, the form onChipSelected splits on " - ".
            // Equal days yield A alone, and a missing side yields null. A start with no end keeps
            // the start date.
            if(startDate.isEmpty() || !endDate.isEmpty()) {
    	        if(startDate.isEmpty() || endDate.isEmpty()) {
    	            startOrSingleDate = null;
    	        } else if(startDate.equalsIgnoreCase(endDate)) {
    	            startOrSingleDate = startDate;
    	        } else {
    	            startOrSingleDate = startDate+" - "+endDate;
    	        }
    	    }
        }
        bundle.putString("selectedStartDate", startDate);
        bundle.putString("selectedEndDate", endDate);
        bundle.putString("datesSelected", startOrSingleDate);
        message.setData(bundle);
        // Called directly, so the chip update has finished when this method returns.
        datesHandler.handleMessage(message);
    }



    /**
     * Builds the sheet's views and wires both mode buttons, then checks one of them according to
     * the arguments. The checked listener of that button is what fills the sheet.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView3 = super.onCreateView(inflater, container, savedInstanceState);
        oneTimeButton = rootView3.findViewById(R.id.one_time_btn);
        repeatButton = rootView3.findViewById(R.id.repeat_btn);
        ConstraintLayout switchPickerLayout = rootView3.findViewById(R.id.switch_layout);
        switchPickerLayout.setVisibility(View.VISIBLE);
        timeIntervalPickerLayout = rootView3.findViewById(R.id.time_interval_picker_layout);
        buttonLayout =  rootView3.findViewById(R.id.btnLayout);
        closeButton = rootView3.findViewById(R.id.closeBottomSheetButton);
        applyButton = rootView3.findViewById(R.id.applyBottomSheetButton);
        unsetButton = rootView3.findViewById(R.id.unsetBottomSheetButton);
        // The button bar is hidden here; the apply and unset buttons are configured further down.
        if(buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }

        final MaterialCardView currentSelectedTimeIntervalCard = rootView3.findViewById(R.id.current_selected_time_interval_card);
        currentSelectedTimeIntervalCard.setVisibility(View.GONE);

        oneTimeButton.setIcon(getContext().getDrawable(R.drawable.ic_stop_timer));
        repeatButton.setIcon(getContext().getDrawable(R.drawable.ic_timer));
        // Builds one-time (interval) mode whenever the button becomes checked by the user rather
        // than by code marked ignorecheck.
        oneTimeButton.addOnCheckedChangeListener((button, isChecked) -> {
            if(isChecked && !"ignorecheck".equals(oneTimeButton.getTag())) {

                // Interval reminders need the timeblock start time. When it is missing, empty or
                // the text "null", an error is shown and the selection moves to repeat mode, which
                // builds that mode.
                if(getArguments().getString("TIMEBLOCK_REMINDERS_START_TIME") == null || "null".equalsIgnoreCase(getArguments().getString("TIMEBLOCK_REMINDERS_START_TIME")) || getArguments().getString("TIMEBLOCK_REMINDERS_START_TIME").isEmpty()) {
                    showErrorMessage(getString(R.string.cant_set_timeblock_reminders_error_msg));
                    oneTimeButton.setChecked(false);
                    repeatButton.setChecked(true);
                    return;
                }
                timeIntervalPickerLayout.setVisibility(View.VISIBLE);
                final String startTime = getArguments().getString("TIMEBLOCK_REMINDERS_START_TIME");
                if (monthCalendar != null) {
                    monthCalendar.setVisibility(View.GONE);
                }

                // Rebinds the selection group and empties it, discarding any chips from repeat
                // mode.
                selectedItemGroup = rootView3.findViewById(R.id.bottomSheetSelectedItem);
                selectedItemGroup.removeAllViews();

                line2 = rootView3.findViewById(R.id.line2);
                line2.setVisibility(View.GONE);
                contentLabel = rootView3.findViewById(R.id.nestedScrollViewContentLabel);
                innerContentLabel = rootView3.findViewById(R.id.nestedScrollViewInnerContentLabel);
                innerContentLabel.setText(getString(R.string.reminder_day_label_bs));
                innerContentLabel.setVisibility(View.GONE);
                shimmerLayout = rootView3.findViewById(R.id.modalBottomSheetShimmerLayout);
                contentLayout = rootView3.findViewById(R.id.modalBottomSheetLayout);

                currentItemLabel = rootView3.findViewById(R.id.bottomSheetCurrentItem);

                // The current reminder ID is joined by the separator, and its label is joined by
                // the schedule separator resource.
                final String id = getArguments().getString("CURRENT_REMINDER_ID");
                if (getArguments() != null && id != null) {
                    currentItemLabel.setTag(R.id.ID, id);

                    final String text = getArguments().getString("currentReminders");
                    currentItemLabel.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    currentItemLabel.setVisibility(View.GONE);
                    final String[] idArray = id.split("#@708090123");
                    final String[] textArray = text.split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">","").replace("</font>",""));
                    String idBuilder = idArray[0];
                    String textBuilder = textArray[0];
                    if(idBuilder != null && !idBuilder.isEmpty()) {
                        // Removes duplicates among the ID parts. When the count of distinct parts
                        // is not 2, as with a lone ID or two equal parts, the first part is shown
                        // as an interval chip.
                        String[] result = new HashSet<String>(Arrays.asList(idArray)).toArray(new String[0]);
                        if (result.length != 2) {
                            final Chip beforeAfterChip = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, idBuilder, "INTERVAL_REMINDER_TYPE", textBuilder, true, false, false, null, false, -1, getLayoutInflater(), null, null);
                            selectedChipGroup.addView(beforeAfterChip, 0);
                        }
                    }
                }

                reminderTypeGroup = rootView3.findViewById(R.id.chipGroup);
                reminderTypeGroup.setVisibility(View.GONE);
                reminderTimeGroup = rootView3.findViewById(R.id.chipGroupNestedScrollView);
                reminderTimeGroup.setVisibility(View.GONE);

                if (contentLabel != null) {
                    contentLabel.setVisibility(View.GONE);
                }

                final MaterialTextView bsItemLabel = rootView3.findViewById(R.id.bottomSheetSelectedItemLabel);
                bsItemLabel.setText(getString(R.string.reminder_bottom_sheet_selected_item_label));


                beforeAfterToggle = rootView3.findViewById(R.id.before_after_toggle);

                daysSeekBar = rootView3.findViewById(R.id.days_seek_bar);
                hoursSeekBar = rootView3.findViewById(R.id.hours_seek_bar);
                minsSeekBar = rootView3.findViewById(R.id.mins_seek_bar);

                dayChipGroup = rootView3.findViewById(R.id.time_interval_day_chipgroup);
                // The interval chip groups are emptied before filling, so switching modes
                // repeatedly does not duplicate their chips.
                dayChipGroup.removeAllViews();
                hoursChipGroup = rootView3.findViewById(R.id.time_interval_hours_chipgroup);
                hoursChipGroup.removeAllViews();
                minsChipGroup = rootView3.findViewById(R.id.time_interval_mins_chipgroup);
                minsChipGroup.removeAllViews();

                defaultTimeIntervalChip = rootView3.findViewById(R.id.default_time_interval_chip);
                defaultTimeIntervalChip.setTag(R.id.ID, "REMIND_ON_TIMEBLOCK_START_TIME");
                defaultTimeIntervalChip.setTag(R.id.TYPE, "INTERVAL_REMINDER_TYPE");
                try {
                    // Replaces the {0} placeholder with the start time, converted to 24-hour form
                    // when is24Hours is set. If parsing fails, the placeholder is replaced with
                    // nothing.
                    defaultTimeIntervalChip.setText(getString(R.string.default_time_interval).replace("{0}",is24Hours?DateTimeUtils.toTwentyFourHourTime(startTime):startTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                    defaultTimeIntervalChip.setText(getString(R.string.default_time_interval).replace("{0}",""));
                }
                defaultTimeIntervalChip.setOnCheckedChangeListener(new ReminderTypeCheckedListener(this));

                beforeAfterToggle.addOnButtonCheckedListener(new IntervalChipUnselectListener(this));
                // Each group gets fixed chips plus a custom chip carrying the linear-scale icon,
                // and every one has type INTERVAL_REMINDER_TYPE.
                dayChipGroup.addView(createChip(dayChipGroup, R.layout.choice_chip, "REMIND_ONE_DAY", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_ONE_DAY), false, false, false, null, false, -1, getLayoutInflater(), null, null));
                dayChipGroup.addView(createChip(dayChipGroup, R.layout.choice_chip, "REMIND_TWO_DAYS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_TWO_DAYS), false, false, false, null, false, -1, getLayoutInflater(), null, null));
                dayChipGroup.addView(createChip(dayChipGroup, R.layout.choice_chip, "REMIND_CUSTOM_DAYS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_CUSTOM_DAYS), false, false, false, null, true, R.drawable.ic_linear_scale, getLayoutInflater(), null, null));
                dayChipGroup.setOnCheckedChangeListener(new ReminderDayCheckListener(this));

                hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_ONE_HOUR", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_ONE_HOUR), false, false, false, null, false, -1, getLayoutInflater(), null, null));
                hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_TWO_HOURS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_TWO_HOURS), false, false, false, null, false, -1, getLayoutInflater(), null, null));
                hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_THREE_HOURS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_THREE_HOURS), false, false, false, null, false, -1, getLayoutInflater(), null, null));
                hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_12_HOURS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_12_HOURS), false, false, false, null, false, -1, getLayoutInflater(), null, null));
                hoursChipGroup.addView(createChip(hoursChipGroup, R.layout.choice_chip, "REMIND_CUSTOM_HOURS", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_CUSTOM_HOURS), false, false, false, null, true, R.drawable.ic_linear_scale, getLayoutInflater(), null, null));
                hoursChipGroup.setOnCheckedChangeListener(new ReminderHourCheckListener(this));

                minsChipGroup.addView(createChip(minsChipGroup, R.layout.choice_chip, "REMIND_5_MIN", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_5_MIN), false, false, false, null, false, -1, getLayoutInflater(), null, null));
                minsChipGroup.addView(createChip(minsChipGroup, R.layout.choice_chip, "REMIND_15_MIN", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_15_MIN), false, false, false, null, false, -1, getLayoutInflater(), null, null));
                minsChipGroup.addView(createChip(minsChipGroup, R.layout.choice_chip, "REMIND_30_MIN", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_30_MIN), false, false, false, null, false, -1, getLayoutInflater(), null, null));
                minsChipGroup.addView(createChip(minsChipGroup, R.layout.choice_chip, "REMIND_CUSTOM_MIN", "INTERVAL_REMINDER_TYPE", getString(R.string.REMIND_CUSTOM_MIN), false, false, false, null, true, R.drawable.ic_linear_scale, getLayoutInflater(), null, null));
                minsChipGroup.setOnCheckedChangeListener(new ReminderMinuteCheckListener(this));

                // The seek bars set the custom values that addIntervalChip reads.
                daysSeekBar.setOnSeekBarChangeListener(new CustomDaysSeekBarListener(this));
                hoursSeekBar.setOnSeekBarChangeListener(new CustomHoursSeekBarListener(this));
                minsSeekBar.setOnSeekBarChangeListener(new CustomMinutesSeekBarListener(this));



            }
        });

        // Builds repeat mode, with its reminder-type and reminder-time groups, whenever the button
        // becomes checked by the user rather than by code marked ignorecheck.
        repeatButton.addOnCheckedChangeListener((button, isChecked) -> {
             if(isChecked && !"ignorecheck".equals(repeatButton.getTag())) {
                timeIntervalPickerLayout.setVisibility(View.GONE);

                selectedItemGroup = rootView3.findViewById(R.id.bottomSheetSelectedItem);
                selectedItemGroup.removeAllViews();

                // Schedules ErrorMessageClearTask on the main looper 2000 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new ErrorMessageClearTask(this), 2000);

                contentLabel = rootView3.findViewById(R.id.nestedScrollViewContentLabel);
                innerContentLabel = rootView3.findViewById(R.id.nestedScrollViewInnerContentLabel);
                innerContentLabel.setText(getString(R.string.reminder_day_label_bs));
                innerContentLabel.setVisibility(View.GONE);
                shimmerLayout = rootView3.findViewById(R.id.modalBottomSheetShimmerLayout);
                contentLayout = rootView3.findViewById(R.id.modalBottomSheetLayout);
                
                currentItemLabel = rootView3.findViewById(R.id.bottomSheetCurrentItem);

                final String id = getArguments().getString("CURRENT_REMINDER_ID");

                reminderTypeGroup = rootView3.findViewById(R.id.chipGroup);
                reminderTypeGroup.setVisibility(View.VISIBLE);
                // Both pick groups are emptied before refilling, so repeated switches do not
                // duplicate chips.
                reminderTypeGroup.removeAllViews();
                reminderTimeGroup = rootView3.findViewById(R.id.chipGroupNestedScrollView);
                reminderTimeGroup.setVisibility(View.VISIBLE);
                reminderTimeGroup.removeAllViews();

                if(getArguments() != null && id != null){
                    currentItemLabel.setTag(R.id.ID, id);

                    final String text = getArguments().getString("currentReminders");
                    currentItemLabel.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    currentItemLabel.setVisibility(View.GONE);
                    final String[] idArray = id.split("#@708090123");
                    final String[] textArray = text.split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">","").replace("</font>",""));

                    String idBuilder = null;
                    String unitBuilder = null;
                    String textBuilder = null;
                    String typeBuilder = null;

                    // Both the ID and the label must have at least two parts: the first part is
                    // the type and the second is the time.
                    if(idArray.length > 1 && textArray.length > 1) {
                        idBuilder = idArray[0];
                        unitBuilder = idArray[1];
                        textBuilder = textArray[0];
                        typeBuilder = textArray[1];
                    }
                    if(idBuilder != null && !idBuilder.isEmpty()) {
                        // Each part yields two chips: a mirror in the selection and a SELECTED_
                        // placeholder at the front of its pick group. bindBottomSection and
                        // onChipSelected later remove the placeholder.
                        final Chip beforeAfterChip = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, idBuilder, "REMINDER_TYPE", textBuilder, true, false,false, null,false, -1, getLayoutInflater(), null, null);
                        selectedChipGroup.addView(beforeAfterChip,0);

                        final Chip beforeAfterChip3 = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, idBuilder, "SELECTED_REMINDER_TYPE", textBuilder, true, false, false, null,false, -1, getLayoutInflater(), null, null);
                        reminderTypeGroup.addView(beforeAfterChip3,0);
                    }
                    if(unitBuilder != null && !unitBuilder.isEmpty()) {
                        final Chip beforeAfterChip2 = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, unitBuilder, "REMINDER_TIME", typeBuilder, true, false,false, null,false,-1, getLayoutInflater(), null, null);
                        selectedItemGroup.addView(beforeAfterChip2);

                        final Chip beforeAfterChip4 = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, unitBuilder, "SELECTED_REMINDER_TIME", typeBuilder, true, false, false, null,false, -1, getLayoutInflater(), null, null);
                        reminderTimeGroup.addView(beforeAfterChip4,0);

                    }

                }

                monthCalendar = rootView3.findViewById(R.id.view_month);
                monthCalendar.setVisibility(View.GONE);

                final MaterialTextView cancelTextBtn = rootView3.findViewById(R.id.cancelBtn);
                cancelTextBtn.setVisibility(View.GONE);

                final MaterialTextView confirmTextBtn = rootView3.findViewById(R.id.confirmBtn);
                confirmTextBtn.setVisibility(View.GONE);

                // The caches are used only when both are non-empty; otherwise everything is
                // reloaded.
                if(!typeConfigs.isEmpty() && !timeConfigs.isEmpty()) {
                    for(SyncRecord rec : typeConfigs ) {

                        if("REMINDER_TYPE_ON_DATE".equals(rec.cursor)) {

                            // Only the on-date type carries a weekday token, and it gets the
                            // full-screen icon. Location and repeat-date types get no chip.
                            reminderDays = DateTimeUtils.parseWeekdayNumber(rec.token);
                            addChip(reminderTypeGroup, rec.cursor, rec.resourceId, rec.etag, false, false, null, true, R.drawable.full_screen_icon_selector);
                        } else if (!("REMINDER_TYPE_LOCATION").equals(rec.cursor)
                                && !("REMINDER_TYPE_ON_REPEATS_DATE").equals(rec.cursor)
                                && !("REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE").equals(rec.cursor)) {
                            addChip(reminderTypeGroup, rec.cursor, rec.resourceId, rec.etag, false, false, null, false, -1);
                        }
                    }
                    for(SyncRecord rec : timeConfigs) {
                        // Time chips use the config cursor as ID, its resourceId as TYPE and its
                        // etag as text.
                        final Chip reminderTimeChip = createChip(reminderTimeGroup, R.layout.choice_chip_cutshape, rec.cursor, rec.resourceId, rec.etag, false, false, false, null, false, -1, getLayoutInflater(), null, null);
                        reminderTimeGroup.addView(reminderTimeChip);
                    }

                } else {
                    // Loads both config types in one task on the thread pool. Each row comes back
                    // through showAppConfigServiceResults, which hides the shimmer.
                    loadConfigTask = new AppConfigLoadTask(getActivity(), false, this);
                    final SyncRecord rec = new SyncRecord();
                    rec.resourceId = "REMINDER_TYPE";
                    rec.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                    contentLayout.setVisibility(View.VISIBLE);
                    shimmerLayout.showWithDelay();

                    final SyncRecord rec2 = new SyncRecord();
                    rec2.resourceId = "REMINDER_TIME";
                    rec2.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                    loadConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rec, rec2);
                }


                if(contentLabel != null && contentLabel.getVisibility() == View.GONE) {
                    contentLabel.setVisibility(View.VISIBLE);
                    contentLabel.setText(R.string.time_header);
                }

                // The custom-time chip is appended now. When the configs load asynchronously,
                // their chips arrive later and come after it.
                final Chip customTimeIntervalChip = createChip(reminderTimeGroup, R.layout.choice_chip_cutshape, "REMINDER_TIME_CUSTOM", "REMINDER_TIME", getString(R.string.REMINDER_TIME_CUSTOM), false, false, false, null, true, R.drawable.full_screen_icon_selector, getLayoutInflater(), null, null);

                reminderTimeGroup.addView(customTimeIntervalChip);

                // Separate listeners handle checks in the type group and in the time group.
                reminderTypeGroup.setOnCheckedChangeListener(new ReminderChipCheckListener(this));
                reminderTimeGroup.setOnCheckedChangeListener(new ReminderChipCheckedListener(this));

                MaterialTextView bsItemLabel = rootView3.findViewById(R.id.bottomSheetSelectedItemLabel);
                bsItemLabel.setText(getString(R.string.reminder_bottom_sheet_selected_item_label));


            }
        });

        final SwitchMaterial switchMaterial = rootView3.findViewById(R.id.remind_me_toggle);
        // INVISIBLE rather than GONE, so the toggle still takes up its space in the layout.
        switchMaterial.setVisibility(View.INVISIBLE);


        NestedScrollView scrollView = rootView3.findViewById(R.id.nestedScrollViewInner);
        // Replaces the scroll view's layout params with full width and content height.
        final ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(params);


        // Checking a button fires its listener, so this choice decides which mode is built first.
        // SHOW_REGULAR_REMINDERS selects the repeat mode.
        if(getArguments() != null && getArguments().getBoolean("SHOW_REGULAR_REMINDERS")) {
            oneTimeButton.setChecked(false);
            repeatButton.setChecked(true);
            timeIntervalPickerLayout.setVisibility(View.GONE);
        } else {
            oneTimeButton.setChecked(true);
            repeatButton.setChecked(false);
            timeIntervalPickerLayout.setVisibility(View.VISIBLE);
        }

        // When the sheet is opened from the schedule sheet, apply becomes an add button and close
        // becomes back, and unset is hidden.
        final boolean fromSchedule = (getArguments() != null && getArguments().getBoolean("FROM_SCHEDULE_BS")) ? true : false;
        if(fromSchedule) {
            applyButton.setText(this.getContext().getString(R.string.add_text));
            applyButton.setIcon(this.getContext().getDrawable(R.drawable.ic_reminder_add));
            closeButton.setText(this.getContext().getString(R.string.back_btn_text));
            closeButton.setIcon(this.getContext().getDrawable(R.drawable.ic_back));
            unsetButton.setVisibility(View.GONE);

        } else {
            unsetButton.setVisibility(View.VISIBLE);
        }

        return rootView3;
    }

    /**
     * Not used by this sheet; a new timeblock result has no effect here.
     */
    @Override
    public void showAddNewTimeblockResult(long id, String title, String notes, String tags, String category, String createdDate, int priority, boolean pinned, boolean archived, String color, String imageFilePath, int totalTimeMinutes) {

    }

    /**
     * Not used by this sheet; timeblock config results are ignored.
     */
    @Override
    public void showTimeblockAppConfigServiceResults(String token, String cursor, String etag, String name, String notes, int priority, boolean pinned, boolean archived, boolean reminders, boolean editable, boolean enabled, String color, int sync_state, long id, String createdDate, String prevPageKey, String nextPageKey, BackupArchive archive) {

    }

    /**
     * Handles one config row at a time. Type rows get a chip and are cached, while time rows
     * either set the time format or get a chip and are cached.
     */
    @Override
    public void showAppConfigServiceResults(String token, String cursor, String etag, String referenceId, int sync_state, boolean dirty) {
        if("REMINDER_TYPE".equals(referenceId)) {
            if("REMINDER_TYPE_ON_DATE".equals(cursor)) {
                reminderDays = DateTimeUtils.parseWeekdayNumber(token);
                // Unlike the cached path, which uses the etag, the chip text here is the string
                // resource named by the cursor.
                addChip(reminderTypeGroup, cursor, referenceId, AppUtils.getStringByName(cursor, null), false, false, null, true, R.drawable.full_screen_icon_selector);
            } else if (!("REMINDER_TYPE_LOCATION").equals(cursor)
                    && !("REMINDER_TYPE_ON_REPEATS_DATE").equals(cursor)
                    && !("REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE").equals(cursor)) {
                addChip(reminderTypeGroup, cursor, referenceId, AppUtils.getStringByName(cursor, null), false, false, null, false, -1);
            }
            // Every type row is cached, including excluded types that got no chip, so cached
            // rebuilds apply the same exclusions again.
            final SyncRecord rec = new SyncRecord();
            rec.token = token;
            rec.cursor = cursor;
            rec.resourceId = referenceId;
            rec.etag = etag;
            rec.syncState = sync_state;
            rec.dirty = dirty;
            typeConfigs.add(rec);
        } else if("REMINDER_TIME".equals(referenceId)) {

            if("REMINDER_TIME_CUSTOM".equals(cursor)) {
                // Only the exact token "YES" enables 24-hour format. This row is neither shown as
                // a chip nor cached.
                is24Hours = "YES".equals(token) ? true : false;
            } else {
                final Chip afterBeforeOnDayChip = createChip(reminderTimeGroup, R.layout.choice_chip_cutshape, cursor, referenceId, etag, false, false,false, null, false,-1, getLayoutInflater(), null, null);
                reminderTimeGroup.addView(afterBeforeOnDayChip);

                final SyncRecord rec = new SyncRecord();
                rec.token = token;
                rec.cursor = cursor;
                rec.resourceId = referenceId;
                rec.etag = etag;
                rec.syncState = sync_state;
                rec.dirty = dirty;
                timeConfigs.add(rec);
            }
        }
        // Runs for every row, so the content is revealed as soon as the first row arrives.
        shimmerLayout.hideWithDelay();
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Not used by this sheet; deletions are ignored.
     */
    @Override
    public void showDeleteTimeblockResults(String cursor, int appid) {

    }

    @Override
    public void showUpdateTimeblockResults(String cursor, int appid, long timeblockId) {

    }

    /**
     * Not used by this sheet; timeblock details are ignored.
     */
    @Override
    public void showHitTimeblockDetails(final List<TimeblockItem> timeblockItems) {

    }

    @Override
    public void applyNotificationSettings(List<SyncRecord> notifications) {

    }

    @Override
    public void showAllTimeblocks(List<TimeblockItem> timeblockItems) {

    }

    /**
     * Not used by this sheet; config status updates are ignored.
     */
    @Override
    public void showConfigAddUpdateDeleteStatus(long status, String cursor, String token, String etag) {

    }

    @Override
    public void mergeAndUploadDatabase(SyncPayload pagePayload, String name) {

    }
    /**
     * Not used by this sheet; database details are ignored.
     */
    @Override
    public void showRoomDataBaseDetails(String dataBaseName, String oldPassPhrase) {
    }

}
