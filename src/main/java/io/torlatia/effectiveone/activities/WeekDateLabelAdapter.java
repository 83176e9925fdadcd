/*
 * Empty DateLabelAdapter that ScheduleFragment installs on its week picker.
 */
package io.torlatia.effectiveone.activities;

import io.torlatia.effectiveone.horizontalweekpicker.MonthView;

public final class WeekDateLabelAdapter implements MonthView.DateLabelAdapter {

	public WeekDateLabelAdapter() {
	}
}
