/*
 * Shows a horizontal date timeline in a dialog pinned near the top of the screen and hands the
 * chosen date back through a Handler. The caller presets selectedDay, selectedMonth, selectedYear
 * and resultHandler. onViewCreated limits the timeline to January 2019 through the end of 2022, or
 * through the end of the preset year, and highlights the preset date. Picking a date stores it and
 * dismisses, and onDismiss sends the three fields and hides the blur background that onResume
 * showed.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.horizontaldatepicker.DatePickerTimeline;
import io.torlatia.effectiveone.horizontaldatepicker.MonthView;

public class HorizontalCalendarPickerDialogFragment extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;
    public DatePickerTimeline timeline;
    /**
     * Preset by the caller as the starting selection and overwritten by a pick; months are
     * zero-based, so month 11 with day 31 marks the last day of a year below.
     */
    public int selectedDay;
    public int selectedMonth;
    public int selectedYear;
    /**
     * Receives the picked date on dismiss, under selectedDateDay, selectedDateMonth and
     * selectedDateYear.
     */
    public Handler resultHandler;

    /**
     * The style has to be set before the dialog is built, which happens after onCreate, so the
     * dim-animation theme applies to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int style = STYLE_NORMAL, theme = R.style.Theme_EffectiveOne_DialogDimAnim;
        setStyle(style, theme);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        // A dismiss without a pick still sends a message carrying the preset values, so the caller
        // gets back the date it passed in; nothing is sent when resultHandler is null.
        Bundle bundle = new Bundle();
        Message msg = new Message();

        bundle.putInt("selectedDateDay", selectedDay);
        bundle.putInt("selectedDateMonth", selectedMonth);
        bundle.putInt("selectedDateYear", selectedYear);
        msg.setData(bundle);
        if (resultHandler != null) {
            resultHandler.sendMessage(msg);
        }


            // Undoes the blur background shown in onResume.
            RelativeLayout blurimageview = getActivity().findViewById(R.id.blur_bg);
            if(blurimageview != null ) {
                blurimageview.setVisibility(View.GONE);
            }

    }

    @Override
    public int getTheme() {
        return super.getTheme();
    }

    @Override
    public View	onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.horizontal_date_picker_layout, null, false);
    }

    @Override
    public void	onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Setup any handles to view objects here
        timeline = view.findViewById(R.id.timeline);

        //Implement our empty adapter to handle labels not applicable
        timeline.setDateLabelAdapter(new EmptyDateLabelAdapter());

        // Only a selection with isSelected true is stored; dismissing then makes onDismiss send
        // it, for example year 2021, month 4, day 14.
        timeline.setOnDateSelectedListener(new DatePickerTimeline.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day, int index, boolean isSelected) {

                if (isSelected) {
                    selectedDay = day;
                    selectedMonth = month;
                    selectedYear = year;
                    HorizontalCalendarPickerDialogFragment.this.dismiss();
                }
            }
        });

        //Start the month view at the first month of 2019
        MonthView monthView = timeline.monthView;
        // The month strip is reset to January 2019 by writing its fields directly, so the adapter
        // is told to rebind afterwards.
        monthView.startYear = 2019;
        monthView.startMonth = 0;
        monthView.selectedYear = 2019;
        monthView.selectedMonth = 0;
        monthView.selectedPosition = 0;
        RecyclerView.Adapter monthAdapter = monthView.adapter;
        if (monthAdapter != null) {
            monthAdapter.notifyDataSetChanged();
        }
        timeline.timelineView.setStartYear(2019);
         timeline.setLastVisibleDate(2022, 11, 31);

        // A preset year past 2022 would lie beyond the last visible date, so a Runnable posted 500
        // ms later extends the end to 31 December of that year before selecting; for example, 2024
        // gives setLastVisibleDate(2024, 11, 31).
        if (selectedYear > 2022) {
            //Post Runnable on the timeline view with a delay
            timeline.getTimelineView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Set end date view
                    timeline.setLastVisibleDate(selectedYear, 11, 31);
                    //Then set selected date
                    timeline.setSelectedDate(selectedYear, selectedMonth, selectedDay, false);
                }
            }, 500);
        } else {
            timeline.setSelectedDate(selectedYear, selectedMonth, selectedDay, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a window the method returns early, which also skips showing the blur.
        Window window = getDialog().getWindow();
        if(window == null)
            return;

        // The dialog spans the full width, wraps its height and sits 300 pixels below the top,
        // centred horizontally.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Offset from the top of the screen
        params.y = 300;

        window.setAttributes(params);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Touching outside cancels the dialog, which dismisses it and so still sends the current
        // selection.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        RelativeLayout blurimageview = getActivity().findViewById(R.id.blur_bg);
        if(blurimageview != null ) {
            blurimageview.setVisibility(View.VISIBLE);
        }
    }
}
