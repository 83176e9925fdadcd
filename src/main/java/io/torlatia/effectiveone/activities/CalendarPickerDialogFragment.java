/*
 * Shows a full-width calendar dialog where the user picks one date or, with multi-select, a start
 * and end date, and reports the choice to the caller through a Handler message. The constructor's
 * fields configure a WeekRange, which seeds a CalendarStore and a DayViewHolder bound to the
 * CustomizableCalendar view. The store's stream goes to a CalendarDateFormatListener along with
 * this fragment. Confirm sends a bundle with the dates and clears the handler before dismissing.
 * Any other dismissal sends an empty bundle, so the receiver can tell a cancel from a choice.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.CustomizableCalendar;

import java.text.DateFormat;

import androidx.core.text.HtmlCompat;
import app.bootstrap.AppUtils;
import app.listeners.CalendarDateFormatListener;
import org.joda.time.DateTime;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import app.calendar.CalendarStore;
import app.calendar.DayViewHolder;
import app.model2.WeekRange;

public class CalendarPickerDialogFragment extends DialogFragment {

    public static final int defaultStyle = 0;

    public MaterialTextView cancelButton;

    public MaterialTextView confirmButton;

    public MaterialTextView infoText;

    /**
     * Receives the single result message: the dated bundle from confirm, or the empty bundle from
     * onDismiss.
     */
    public Handler resultHandler;

    public int mode;

    public boolean multiSelect;

    public DateTime selectedStyle;

    public DateTime rangeStyle;

    public DateTime todayStyle;

    /**
     * Medium-style locale date text of the store's start day, or the empty string when none is
     * set; confirm treats empty and null alike as not chosen.
     */
    public String startDate;

    public String endDate;

    public CalendarPickerDialogFragment() {
    }

    /**
     * mode becomes the range's first day of week, and multiSelect becomes both its showToday flag
     * and the info-text switch; rangeStyle, todayStyle and selectedStyle fill the range's start,
     * end and selected days.
     */
    public CalendarPickerDialogFragment(Handler resultHandler, boolean multiSelect, int mode,
                                        DateTime selectedStyle, DateTime rangeStyle,
                                        DateTime todayStyle) {
        this.resultHandler = resultHandler;
        this.multiSelect = multiSelect;
        this.mode = mode;
        this.selectedStyle = selectedStyle;
        this.rangeStyle = rangeStyle;
        this.todayStyle = todayStyle;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        AppUtils.applyThemeMode();
        // Theme and style are applied before super.onCreate so they are in place when the dialog
        // is built.
        setStyle(defaultStyle, R.style.Theme_EffectiveOne_Dialog);
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the constructor-set handler and options, across
        // configuration changes instead of recreating it through the no-argument constructor with
        // default fields.
        setRetainInstance(true);
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // After confirm the handler is null, so the dismiss it triggers sends no second, empty
        // message; a cancel reaches here with the handler set and reports an empty bundle.
        if (resultHandler == null) {
            return;
        }
        Bundle bundle = new Bundle();
        Message message = new Message();
        message.setData(bundle);
        resultHandler.sendMessage(message);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent because the dialog window hosts the view; onResume sizes that
        // window.
        return inflater.inflate(R.layout.calendar_popup, null, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The window is sized here, once the dialog's window exists: width fills the screen while
        // height follows the content.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelButton = view.findViewById(R.id.cancelBtn);
        confirmButton = view.findViewById(R.id.confirmBtn);

        infoText = view.findViewById(R.id.info_text);
        if (multiSelect) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(
                HtmlCompat.fromHtml(getString(R.string.activate_multidate_selection_info_text), HtmlCompat.FROM_HTML_MODE_LEGACY)
            );
        } else {
            infoText.setVisibility(View.GONE);
        }

        CustomizableCalendar customizableCalendar = view.findViewById(R.id.view_month);
        // The pickable range starts at the beginning of today.
        DateTime past = new DateTime().withTimeAtStartOfDay();
        // The upper bound lies 700 days past a fresh DateTime.
        DateTime future = new DateTime().plusDays(700).withTimeAtStartOfDay();

        // custom range
        WeekRange weekRange = new WeekRange(past, future);
        weekRange.startDay = rangeStyle;
        weekRange.endDay = todayStyle;
        weekRange.weekendsOnly = false;
        weekRange.showToday = multiSelect;
        weekRange.firstDayOfWeek = mode;
        weekRange.selectedDay = selectedStyle;
        DayViewHolder holder = new DayViewHolder(getActivity());
        CalendarStore store = CalendarStore.initWith(weekRange);

        holder.bind(weekRange);
        // Both strings are formatted once from the store's initial state; an unset day yields the
        // empty string rather than null.
        startDate = store.state.startDay != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(store.state.startDay.toDate()) : "";
        endDate =  store.state.endDay != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(store.state.endDay.toDate()) : "";

        Disposable execution = store.asObservable()
            .subscribe(new CalendarDateFormatListener(this, holder, weekRange));
        try {
            new CompositeDisposable().add(execution);
        } catch (Throwable e) {
            throw e;
        }

        customizableCalendar.bindModel(holder);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String datesSelected = null;

                if (multiSelect) {
                    // In multi-select, an end date without a start date blocks confirmation: the
                    // error text is shown if it is still hidden, and no message is sent.
                    if (endDate != null && !endDate.isEmpty()) {
                        if (startDate == null || startDate.isEmpty()) {
                            MaterialTextView errorMessage =
                                view.findViewById(R.id.errorMessageDateSelection);
                            if (errorMessage != null && errorMessage.getVisibility() == View.GONE) {
                                errorMessage.setVisibility(View.VISIBLE);
                                errorMessage.setText(getString(R.string.start_date_missing));
                            }
                            return;
                        }
                    }
                    // Example with start A and end B: A alone gives A, A with B gives A - B, and
                    // texts equal ignoring case collapse to one; with no dates datesSelected stays
                    // null.
                    if ((startDate != null && !startDate.isEmpty()) &&
                        (endDate == null || endDate.isEmpty())) {
                        datesSelected = startDate;
                    } else if ((startDate != null && endDate != null) && (!startDate.isEmpty() && !endDate.isEmpty())) {
                        datesSelected =
                            startDate.equalsIgnoreCase(endDate) ? startDate : startDate + " - " + endDate;
                    }
                } else {
                    // Single-select reports only the start date, which may be the empty string.
                    datesSelected = startDate;
                }

                Bundle bundle = new Bundle();
                bundle.putString("selectedStartDate", startDate);
                bundle.putString("selectedEndDate", endDate);
                bundle.putString("datesSelected", datesSelected);
                Message message = new Message();
                message.setData(bundle);
                resultHandler.sendMessage(message);
                resultHandler = null;
                dismiss();
            }
        });
    }

    @Override
    public final int getTheme() {
        // Matches the style passed to setStyle in onCreate.
        return R.style.Theme_EffectiveOne_Dialog;
    }
}
