/*
 * Inflates the month bar layout, taken from the same styleable attribute the calendar uses or else
 * the month_year layout, and keeps its text view. bindModel stores the config and shows the month
 * name of the store's selected day in the default locale, with its first letter upper-cased.
 */
package io.torlatia.effectiveone.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.google.android.material.textview.MaterialTextView;

import app.bootstrap.AppUtils;
import app.calendar.CalendarConfig;
import app.calendar.CalendarStore;
import io.torlatia.effectiveone.R;

import java.util.Locale;

/**
 * The default implementation of the month and year indicator on the {@link CustomizableCalendar}.
 *
 */

public class MonthYear extends RelativeLayout {
    public int layoutResId = R.layout.month_year;
    public MaterialTextView monthYearText;
    public CalendarConfig model;

    public MonthYear(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomizableCalendar);

        if (a != null) {
            // Same styleable and index 1 as CustomizableCalendar, read here from this view's own
            // attributes.
            layoutResId = a.getResourceId(1, R.layout.month_year);
            a.recycle();
        }
        LayoutInflater.from(context).inflate(layoutResId, this);
        monthYearText = (MaterialTextView)findViewById(R.id.monthYear);
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public final void bindModel(CalendarConfig calendarConfig) {
        this.model = calendarConfig;
        // The text comes from CalendarStore's selected day rather than from the passed config,
        // which is only stored. For example, a lower-case name "janvier" is shown as "Janvier".
        String period = CalendarStore.getInstance().state.selectedDay.monthOfYear().getAsText(Locale.getDefault());
        // An empty name leaves the text view's previous content unchanged.
        if (!TextUtils.isEmpty(period)) {
            period = period.substring(0, 1).toUpperCase(Locale.getDefault()) + period.substring(1);
            monthYearText.setText(period);
            AppUtils.zoomOutText(monthYearText);
        }
    }
}
