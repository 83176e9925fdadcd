/*
 * Shows a bottom sheet for picking a week and reports the choice through the Handler given at
 * construction. Each choice is moved to the first day of its week, put in a Bundle under
 * dateSelectedLocal and sent as a Message, and then the sheet is dismissed. onCreateView inflates
 * the layout, starts an AppConfigLoadTask for START_DAY_OF_WEEK, and wires five shortcut rows plus
 * cancel and confirm. The loaded setting returns through showAppConfigServiceResults, which stores
 * firstDayOfWeek, builds the week view from the three dates and sets calendar to the store's
 * selected date.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.CustomizableCalendar;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.calendar.CalendarStore;
import app.calendar.DayViewHolder;
import app.listeners.WeekCalendarSheetListener;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.model2.WeekRange;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.AppConfigLoadTask;

/**
 * Implements TimeblockView so AppConfigLoadTask can hand its result back to this sheet; only
 * showAppConfigServiceResults does any work.
 */
public class WeekCalendarBottomSheet extends BottomSheetDialogFragment implements TimeblockView {

    public MaterialTextView cancelButton;
    public MaterialTextView confirmButton;
    public MaterialTextView infoText;

    /**
     * Receives the chosen date; it is null after a framework recreation, in which case onCreate
     * dismisses the sheet.
     */
    public final Handler handler;

    public View rootView;
    /**
     * Date sent by the confirm button; it is set from the store's selected date once the week
     * setting loads, or from today at confirm time if that has not happened.
     */
    public Calendar calendar;
    /**
     * Key of the boolean preference read in onCreateView, which defaults to false when the key is
     * absent.
     */
    public String nightModeKey = "NIGHT_MODE";

    /**
     * False from the constructor; when true, onCreateView shows the info text and the week view is
     * told to show today.
     */
    public boolean multiDateSelection;

    /**
     * These three dates go to WeekRange in showAppConfigServiceResults: dateFormatter as the
     * previously selected dates, dateRange as the start day and dateSelection as the end day.
     */
    public final org.joda.time.DateTime dateFormatter;
    public final org.joda.time.DateTime dateRange;
    public final org.joda.time.DateTime dateSelection;

    /**
     * The framework recreates fragments through this no-argument constructor, so handler and the
     * dates are unset after such a recreation, and onCreate closes the sheet.
     */
    public WeekCalendarBottomSheet() {
        this(null, null, null, null, null);
    }

    public WeekCalendarBottomSheet(final Activity theActivity, final Handler hh,
                                   final org.joda.time.DateTime dateFormatter,
                                   final org.joda.time.DateTime dateRange,
                                   final org.joda.time.DateTime dateSelection) {
        final WeakReference<Activity> activityReference = new WeakReference<>(theActivity);
        this.handler = hh;
        this.multiDateSelection = false;
        this.dateFormatter = dateFormatter;
        this.dateRange = dateRange;
        this.dateSelection = dateSelection;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Theme mode and style are applied before super.onCreate, so the dialog built afterward
        // uses the transparent bottom-sheet overlay.
        AppUtils.applyThemeMode();
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_EffectiveOne_BottomSheetDialogTransparent);
        super.onCreate(savedInstanceState);
        // A sheet recreated through the no-argument constructor has no handler to send a date to,
        // so it is closed instead of shown again.
        if (handler == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // rootView is kept in a field so showAppConfigServiceResults can find the week view after
        // the task finishes.
        rootView = inflater.inflate(R.layout.week_calendar_bottom_sheet_layout, container);

        // Extract the AppBar Night Mode Preference
        final boolean NIGHT_MODE = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(nightModeKey, false);

        cancelButton = rootView.findViewById(R.id.cancelBtn);
        confirmButton = rootView.findViewById(R.id.confirmBtn);
        infoText = rootView.findViewById(R.id.info_text);

        MaterialTextView bottomm = rootView.findViewById(R.id.bottom_menu_header);

        // The first day of the week loads asynchronously and arrives in
        // showAppConfigServiceResults. Until then firstDayOfWeek is the locale default and calendar is null. The
        // click handlers read these fields at click time, not at creation.
        firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        // The task receives this sheet as its TimeblockView and delivers the setting back through
        // showAppConfigServiceResults.
        final AsyncTask<SyncRecord, String, List<SyncRecord>> firstDayOfWeekTask = new AppConfigLoadTask(getActivity(),
                false, this);
        // The request names the setting in its resource id and carries the load command in its
        // account-name field.
        final SyncRecord startDayOfWeekSyncObj = new SyncRecord();
        startDayOfWeekSyncObj.setResourceId("START_DAY_OF_WEEK");
        startDayOfWeekSyncObj.setAccountName("LOAD_APP_CONFIG_BY_TYPE");

        // An AsyncTask can run only once, so a new task is built each time the view is created.
        firstDayOfWeekTask.execute(startDayOfWeekSyncObj);

        // The flag is false unless it is changed after construction, so by default the info text
        // is hidden.
        if (this.multiDateSelection) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(androidx.core.text.HtmlCompat.fromHtml(getString(R.string.activate_multidate_selection_info_text), androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            infoText.setVisibility(View.GONE);
        }

        // The header string is parsed as HTML, so markup in the resource is rendered.
        bottomm.setText(androidx.core.text.HtmlCompat.fromHtml(rootView.getResources().getString(R.string.week_bs_header_text), androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY));

        LinearLayout previousMonth = rootView.findViewById(R.id.previous_month_layout);
        previousMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With Monday first, the 15th becomes the 1st of last month; if that 1st is a
                // Saturday, setting DAY_OF_WEEK to Monday moves 5 days back to the Monday of its
                // week, which can fall in the month before.
                final int FIRST_DAY_OF_WEEK = WeekCalendarBottomSheet.this.firstDayOfWeek;
                final Calendar calendarN = DateTimeUtils.getStartOfToday();
                calendarN.setFirstDayOfWeek(FIRST_DAY_OF_WEEK);
                calendarN.add(Calendar.MONTH, -1);
                calendarN.set(Calendar.DAY_OF_MONTH, 1);
                // Reading the time settles the fields, so the snap below uses the week of the 1st.
                calendarN.getTime();
                calendarN.set(Calendar.DAY_OF_WEEK, FIRST_DAY_OF_WEEK);
                sendDateAndDismiss(calendarN);
            }
        });

        LinearLayout previousWeek = rootView.findViewById(R.id.previous_week_layout);
        previousWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add recomputes the fields, so no getTime call is needed before the snap; with
                // Sunday first, a Thursday moves 7 days back and then 4 more, to the Sunday 11
                // days earlier.
                final int FIRST_DAY_OF_WEEK = WeekCalendarBottomSheet.this.firstDayOfWeek;
                final Calendar calendarN = DateTimeUtils.getStartOfToday();
                calendarN.setFirstDayOfWeek(FIRST_DAY_OF_WEEK);
                calendarN.add(Calendar.DAY_OF_MONTH, -7);
                calendarN.set(Calendar.DAY_OF_WEEK, FIRST_DAY_OF_WEEK);
                sendDateAndDismiss(calendarN);
            }
        });

        LinearLayout currentWeek = rootView.findViewById(R.id.current_week_layout);
        currentWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // firstDayOfWeek is read at click time, so it stays the locale default until the
                // setting has loaded.
                final int FIRST_DAY_OF_WEEK = WeekCalendarBottomSheet.this.firstDayOfWeek;
                final Calendar calendarN = DateTimeUtils.getStartOfToday();
                calendarN.setFirstDayOfWeek(FIRST_DAY_OF_WEEK);
                calendarN.set(Calendar.DAY_OF_WEEK, FIRST_DAY_OF_WEEK);
                sendDateAndDismiss(calendarN);
            }
        });

        LinearLayout nextWeek = rootView.findViewById(R.id.next_week_layout);
        nextWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With Monday first, a Sunday moves to next Sunday and then back 6 days, to the
                // Monday right after today.
                final int FIRST_DAY_OF_WEEK = WeekCalendarBottomSheet.this.firstDayOfWeek;
                final Calendar calendarN = DateTimeUtils.getStartOfToday();
                calendarN.setFirstDayOfWeek(FIRST_DAY_OF_WEEK);
                calendarN.add(Calendar.DAY_OF_MONTH, 7);
                calendarN.set(Calendar.DAY_OF_WEEK, FIRST_DAY_OF_WEEK);
                sendDateAndDismiss(calendarN);
            }
        });

        LinearLayout nextMonth = rootView.findViewById(R.id.next_month_layout);
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This mirrors the previous-month row one month ahead: the first day of the week
                // holding next month's 1st, which can lie in the current month.
                final int FIRST_DAY_OF_WEEK = WeekCalendarBottomSheet.this.firstDayOfWeek;
                final Calendar calendarN = DateTimeUtils.getStartOfToday();
                calendarN.setFirstDayOfWeek(FIRST_DAY_OF_WEEK);
                calendarN.add(Calendar.MONTH, 1);
                calendarN.set(Calendar.DAY_OF_MONTH, 1);
                // Reading the time settles the fields, so the snap below uses the week of the 1st.
                calendarN.getTime();
                calendarN.set(Calendar.DAY_OF_WEEK, FIRST_DAY_OF_WEEK);
                sendDateAndDismiss(calendarN);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without sending a message, so the handler receives nothing.
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // calendar is assigned in showAppConfigServiceResults, or here if still null. The confirmed date is
                // moved to the first day of its week before it is sent.
                if (calendar == null) calendar = DateTimeUtils.getStartOfToday();
                calendar.setFirstDayOfWeek(firstDayOfWeek);
                // With Monday first, a selected Thursday is sent as the Monday three days before
                // it, and the field keeps that snapped value.
                calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
                sendDateAndDismiss(calendar);
            }
        });

        return rootView;

    }

    /**
     * handler must be non-null here; the Calendar is sent first and the sheet is dismissed right
     * after.
     */
    private void sendDateAndDismiss(Calendar calendar) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("dateSelectedLocal", calendar);
        // The message's what stays 0, so the receiver finds the date only in the bundle.
        Message msg = new Message();
        msg.setData(bundle);
        // sendMessage queues the message, so the handler runs it after this click returns, on the
        // handler's own thread.
        handler.sendMessage(msg);
        dismiss();
    }

    public static final int DEFAULT_VALUE = 0;
    /**
     * Used as a Calendar weekday value; it is seeded from the locale in onCreateView and replaced
     * when the setting loads.
     */
    public int firstDayOfWeek;

    /**
     * This and the timeblock callbacks that follow are required by TimeblockView and do nothing in
     * this sheet.
     */
    @Override
    public void showAllTimeblocks(List<TimeblockItem> timeblockList) {
    }

    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> timeblockList) {
    }

    @Override
    public void showAddNewTimeblockResult(final long rowId, final String newTimeBlockTsTitle, final String newTimeBlockTsCatg, final String startTime, final String endTime, final String markStartDate, final int markEndDate, final boolean allDayFlag, final boolean recurrence, final String auth, final String desc, final int newBlockindex) {
    }

    @Override
    public void showUpdateTimeblockResults(final String updateMessage, final int updCount, final long rowId) {
    }

    @Override
    public void showDeleteTimeblockResults(final String deleteMessage, final int deletedCount) {
    }

    @Override
    public void showAppConfigServiceResults(final String typeOfAction,
                                            final String configCommand,
                                            final String configValue,
                                            final String configItem,
                                            final int configCount,
                                            final boolean useNightMode) {

        // Only the START_DAY_OF_WEEK result is handled; a null configItem or any other item leaves
        // the sheet unchanged.
        if (configItem != null && configItem.equals("START_DAY_OF_WEEK")) {

            // configCommand carries the weekday setting, parsed into the value every click handler
            // reads from now on.
            firstDayOfWeek = DateTimeUtils.parseWeekdayNumber(configCommand);

            CustomizableCalendar weekView = rootView.findViewById(R.id.view_month);

            // The view covers today through 700 days ahead, both taken at start of day.
            org.joda.time.DateTime min = new org.joda.time.DateTime().withTimeAtStartOfDay();
            org.joda.time.DateTime max = new org.joda.time.DateTime().plusDays(700).withTimeAtStartOfDay();
          WeekRange viewModel = new WeekRange(min, max);
            viewModel.setStartDay(dateRange);
            viewModel.setEndDay(dateSelection);
            viewModel.setWeekendsOnly(false);
            viewModel.setShowToday(multiDateSelection);
            viewModel.setFirstDayOfWeek(firstDayOfWeek);
            viewModel.setPreviouslySelectedDates(dateFormatter);
            DayViewHolder dayAdapter = new DayViewHolder(getActivity());
            // The store is built from the same model the adapter is bound to, so the selected date
            // read below reflects that model.
            CalendarStore store = CalendarStore.initWith(viewModel);
            dayAdapter.bind(viewModel);
            org.joda.time.base.AbstractDateTime selectedDate = store.getState().getSelectedDate();
            // With no selected date, today at start of day is used, which matches the confirm
            // button's fallback.
            calendar = selectedDate != null ? selectedDate.toCalendar(Locale.getDefault()) : DateTimeUtils.getStartOfToday();
            calendar.setFirstDayOfWeek(firstDayOfWeek);

            // WeekCalendarSheetListener receives each store update, along with this sheet, the
            // adapter, the model and the store.
            io.reactivex.disposables.Disposable subscription = store.asObservable().subscribe(new WeekCalendarSheetListener(this, dayAdapter, viewModel, store));
            io.reactivex.disposables.CompositeDisposable joinedSubscription = new io.reactivex.disposables.CompositeDisposable();

            joinedSubscription.add(subscription);
            // The view is bound last, after the adapter has its model and the listener is
            // subscribed.
            weekView.bindModel(dayAdapter);

        }
    }

    @Override
    public void showConfigAddUpdateDeleteStatus(final long rowId, final String eventResourceId, final String eventSummary, final String eventDownloadLink) {
    }

    /**
     * Left empty, like the other callbacks this sheet does not use.
     */
    @Override
    public void showTimeblockAppConfigServiceResults(final String creationTimeMillis,
                                                     final String ownerAccountRefEmail,
                                                     final String attnAccountRefEmail,
                                                     final String nameOfFile,
                                                     final String resttype,
                                                     final int removalPeriod,
                                                     final boolean useNightMode,
                                                     final boolean autoSyncRcrds,
                                                     final boolean syncOnWifiFlag,
                                                     final boolean autoRemoveSyncedRcrdsFlag,
                                                     final boolean useDriveFlag,
                                                     final String firstDate,
                                                     final int rowFlag,
                                                     final long lastUploadDate,
                                                     final String dateMode,
                                                     final String fileName,
                                                     final String timeFile,
                                                     final BackupArchive modeType) {
    }

    @Override
    public void showRoomDataBaseDetails(final String timeRange, final String dateRange) {
    }

    /**
     * onResume, onDestroy and onDismiss only call through to the superclass.
     */
    @Override
    public void onResume() {super.onResume();}

    @Override
    public void onDestroy() {super.onDestroy();}

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Notification settings and database uploads are not handled by this sheet.
     */
    @Override
    public void applyNotificationSettings(final List<SyncRecord> configRecords) {
    }

    @Override
    public void mergeAndUploadDatabase(final SyncPayload syncObject, final String st) {
    }


}
