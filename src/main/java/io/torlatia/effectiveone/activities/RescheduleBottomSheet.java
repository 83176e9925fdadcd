/*
 * Shows a bottom sheet of reschedule choices and reports the pick to the caller's Handler as a
 * Message whose Bundle holds either a date under "dateSelectedLocal" or a preset label under
 * "customLabel". Quick options reply at once through sendResultAndDismiss, which also closes the
 * sheet. The month calendar is built only when the config load delivers the first day of the week
 * to showAppConfigServiceResults, and that callback also sets selectedDate, which the confirm
 * button sends. Cancel closes the sheet without sending any message.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.CustomizableCalendar;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import io.reactivex.disposables.CompositeDisposable;

import app.listeners.RescheduleSheetCalendarListener;

import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;

import app.calendar.CalendarStore;
import app.calendar.DayViewHolder;

import io.reactivex.disposables.Disposable;

import app.sync.SyncPayload;

import app.tasks.AppConfigLoadTask;

import androidx.core.text.HtmlCompat;

import app.model2.WeekRange;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;

import app.schedule.TimeblockView;

/**
 * Modal Bottom Sheet layout for rescheduling flows.
 */
public class RescheduleBottomSheet extends BottomSheetDialogFragment implements TimeblockView {
    public View rootView;

    public String nightModeKey = "NIGHT_MODE";
    public MaterialTextView confirmButton;
    public MaterialTextView cancelButton;
    public int startDayOfWeek;
    /**
     * Date the confirm button sends; it stays null until showAppConfigServiceResults sets it, so
     * confirming before the config result arrives sends a null date, the same as the unset option.
     */
    public Calendar selectedDate;
    /**
     * Every option except cancel posts one message here before the sheet closes.
     */
    public final Handler resultHandler;
    public MaterialTextView infoText;
    /**
     * Read when the view is created and when the calendar is built: if true, the multi-date info
     * text is shown and the calendar model's showToday flag is set. The constructor starts it as
     * false.
     */
    public boolean multiDateEnabled;

    public final DateTime primaryStyle;
    public final DateTime secondaryStyle;
    public final DateTime tertiaryStyle;
    public static final int DEFAULT_STYLE_FLAGS = 0;
    /**
     * Substituted for the "{0}" placeholder in the header string; String.replace throws
     * NullPointerException for a null replacement, so callers must pass a non-null label.
     */
    public final String dateLabel;

    /**
     * @param activity          Parent activity.
     * @param resultHandler     Handler that receives the chosen action.
     * @param primaryStyle      Bounds used as the selected day of the calendar.
     * @param secondaryStyle    Bounds used as the start day of the calendar range.
     * @param tertiaryStyle     Bounds used as the end day of the calendar range.
     * @param dateLabel         Label inserted into the sheet header.
     */
    public RescheduleBottomSheet(
            Activity activity,
            Handler resultHandler,
            DateTime primaryStyle,
            DateTime secondaryStyle,
            DateTime tertiaryStyle,
            String dateLabel
    ) {
        new WeakReference<>(activity);
        this.resultHandler = resultHandler;
        this.multiDateEnabled = false;
        this.primaryStyle = primaryStyle;
        this.secondaryStyle = secondaryStyle;
        this.tertiaryStyle = tertiaryStyle;
        this.dateLabel = dateLabel;
    }

    /**
     * Sends the selection back to the consumer and closes the sheet.
     *
     * @param sheet          The reschedule bottom sheet instance.
     * @param calendarDate   Chosen calendar date, when applicable.
     * @param rescheduleType Preset bucket such as "RESCHEDULE_TYPE_NEXT_WEEK".
     */
    public static void sendResultAndDismiss(
            RescheduleBottomSheet sheet,
            Calendar calendarDate,
            String rescheduleType
    ) {
        // With a label, the date key is still written, as null; without one, calendarDate is sent
        // as is, which is null for the unset option. The receiver can tell the cases apart only by
        // whether customLabel is present.
        Bundle bundle = new Bundle();
        if (rescheduleType != null) {
            bundle.putString("customLabel", rescheduleType);
            bundle.putSerializable("dateSelectedLocal", null);
        } else {
            bundle.putSerializable("dateSelectedLocal", calendarDate);
        }
        Message message = new Message();
        message.setData(bundle);
        // The message is queued on the handler before dismiss, so the result is delivered even
        // though the sheet closes right after.
        sheet.resultHandler.sendMessage(message);
        sheet.dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Theme mode and the transparent bottom sheet style are set before super.onCreate, because
        // DialogFragment reads its style when it creates the dialog later in the lifecycle.
        AppUtils.applyThemeMode();
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_EffectiveOne_BottomSheetDialogTransparent);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reschedule_bottom_sheet_layout, container);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.getBoolean(nightModeKey, false);
        cancelButton = rootView.findViewById(R.id.cancelBtn);
        confirmButton = rootView.findViewById(R.id.confirmBtn);
        infoText = rootView.findViewById(R.id.info_text);

        // Load the configured first day of the week for the calendar
        AppConfigLoadTask appConfigLoadTask = new AppConfigLoadTask(getActivity(), false, this);
        // The request record carries the config key in resourceId and the lookup kind in
        // accountName; the reply is acted on only in showAppConfigServiceResults, where other2
        // must equal START_DAY_OF_WEEK.
        SyncRecord appConfigItem = new SyncRecord();
        appConfigItem.resourceId = "START_DAY_OF_WEEK";
        appConfigItem.accountName = "LOAD_APP_CONFIG_BY_TYPE";
        // Nothing here builds the calendar or sets selectedDate; both happen only in the callback.
        appConfigLoadTask.execute(appConfigItem);

        if (multiDateEnabled) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(HtmlCompat.fromHtml(getString(R.string.activate_multidate_selection_info_text), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            infoText.setVisibility(View.GONE);
        }

        MaterialTextView bottomMenuHeader = rootView.findViewById(R.id.bottom_menu_header);
        String headerText = rootView.getResources().getString(R.string.reschedule_bs_header_text);
        // The label is inserted before HTML parsing, so any markup it contains is rendered, not
        // shown as text.
        headerText = headerText.replace("{0}", dateLabel);
        bottomMenuHeader.setText(HtmlCompat.fromHtml(headerText, HtmlCompat.FROM_HTML_MODE_LEGACY));

        LinearLayout unsetLayout = rootView.findViewById(R.id.unset_layout);
        // Unset sends neither a date nor a label, so the message carries only a null
        // dateSelectedLocal.
        unsetLayout.setOnClickListener(view -> sendResultAndDismiss(this, null, null));

        LinearLayout todayLayout = rootView.findViewById(R.id.today_layout);
        // Each fixed-day option computes its date through DateTimeUtils when clicked, not when the
        // view is created.
        todayLayout.setOnClickListener(view -> sendResultAndDismiss(this, DateTimeUtils.getStartOfToday(), null));

        LinearLayout tomLayout = rootView.findViewById(R.id.tom_layout);
        tomLayout.setOnClickListener(view -> sendResultAndDismiss(this, DateTimeUtils.getTomorrow(), null));

        LinearLayout satLayout = rootView.findViewById(R.id.sat_layout);
        satLayout.setOnClickListener(view -> sendResultAndDismiss(this, DateTimeUtils.getNextSaturday(), null));

        LinearLayout sunLayout = rootView.findViewById(R.id.sun_layout);
        sunLayout.setOnClickListener(view -> sendResultAndDismiss(this, DateTimeUtils.getNextSunday(), null));

        LinearLayout monLayout = rootView.findViewById(R.id.mon_layout);
        monLayout.setOnClickListener(view -> sendResultAndDismiss(this, DateTimeUtils.getNextMonday(), null));

        LinearLayout nextWeekLayout = rootView.findViewById(R.id.next_week_layout);
        // Next week is sent as a label, with a null date in the Bundle.
        nextWeekLayout.setOnClickListener(view -> sendResultAndDismiss(this, null, "RESCHEDULE_TYPE_NEXT_WEEK"));

        cancelButton.setOnClickListener(view -> dismiss());
        // Confirm sends whatever selectedDate holds at click time; see the field for the null
        // case.
        confirmButton.setOnClickListener(view -> sendResultAndDismiss(this, selectedDate, null));
        return rootView;
    }

    @Override
    public final void showAppConfigServiceResults(String resourceId, String resourceName, String resourceType, String other2, int rank, boolean archived) {
        // Only the START_DAY_OF_WEEK result, identified by other2, builds the calendar; any other
        // key is ignored. resourceName holds the weekday value that parseWeekdayNumber turns into
        // an int.
        String key = other2;
        if (key != null && key.equals("START_DAY_OF_WEEK")) {
            startDayOfWeek = DateTimeUtils.parseWeekdayNumber(resourceName);

            // rootView must already be inflated, so this callback depends on onCreateView having
            // run first.
            CustomizableCalendar calendarView = rootView.findViewById(R.id.view_month);
            // These locals shadow the fields of the same name: the model is constructed over today
            // through 700 days ahead, then its startDay, endDay and selectedDay are overwritten
            // with the values given to this sheet's constructor.
            DateTime primaryStyle = new DateTime().withTimeAtStartOfDay();
            DateTime secondaryStyle = new DateTime().plusDays(700).withTimeAtStartOfDay();

            WeekRange boundedCalendar = new WeekRange(primaryStyle, secondaryStyle);
            boundedCalendar.startDay = this.secondaryStyle;
            boundedCalendar.endDay = tertiaryStyle;
            boundedCalendar.weekendsOnly = false;
            boundedCalendar.showToday = multiDateEnabled;
            boundedCalendar.firstDayOfWeek = startDayOfWeek;
            boundedCalendar.selectedDay = this.primaryStyle;

            DayViewHolder calendarPagerAdapter = new DayViewHolder(getActivity());
            // The store is built from the same model the adapter binds, and its state decides the
            // initial selectedDate.
            CalendarStore dataStore = CalendarStore.initWith(boundedCalendar);
            calendarPagerAdapter.bind(boundedCalendar);
            // With no selected day in the store, selectedDate falls back to the start of today, so
            // confirming right away sends today.
            if (dataStore.state.selectedDay != null) {
                selectedDate = dataStore.state.selectedDay.toCalendar(Locale.getDefault());
            } else {
                selectedDate = DateTimeUtils.getStartOfToday();
            }
            // Store updates go to RescheduleSheetCalendarListener, which receives this sheet, the
            // adapter, the model and the store.
            Disposable calendarSubscription = dataStore.asObservable()
                    .subscribe(new RescheduleSheetCalendarListener(this, calendarPagerAdapter, boundedCalendar, dataStore));
            new CompositeDisposable().add(calendarSubscription);

            // The view gets the adapter only after the adapter is bound to the model.
            calendarView.bindModel(calendarPagerAdapter);

        }
    }

    @Override
    public final void showAllTimeblocks(List<TimeblockItem> timeblockItems) {

    }

    @Override
    public final void showDeleteTimeblockResults(String successOrError, int type) {

    }

    @Override
    public final void showConfigAddUpdateDeleteStatus(long resourceId, String action, String status, String step) {

    }

    @Override
    public final void showUpdateTimeblockResults(String successOrError, int eventType, long resourceId) {

    }

    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> timeblockItems) {

    }

    @Override
    public final void showRoomDataBaseDetails(String successOrError, String action) {

    }

    @Override
    public final void mergeAndUploadDatabase(SyncPayload existingHistory, String mergedHistoryKey) {

    }

    @Override
    public final void applyNotificationSettings(List<SyncRecord> settingResourceItems) {

    }

    @Override
    public final void showAddNewTimeblockResult(long resourceId, String resourceName, String resourceType, String day, String time, String other1, int rank, boolean archived, boolean other2, String tag, String categoryName, int frequency) {

    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String resourceId, String startTime, String endTime, String tag, String cycleEndTime, int resourceType, boolean notify, boolean status, boolean archived, boolean isUpdated, boolean isDeleted, String markedCompleted, int frequency, long rank, String other1, String other2, String customTag, BackupArchive archive) {

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
