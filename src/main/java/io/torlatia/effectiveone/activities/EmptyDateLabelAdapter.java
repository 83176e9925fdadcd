/*
 * Implements the month view's DateLabelAdapter with an empty body, adding nothing of its own.
 */
package io.torlatia.effectiveone.activities;

import io.torlatia.effectiveone.horizontaldatepicker.MonthView;

public final class EmptyDateLabelAdapter implements MonthView.DateLabelAdapter {
}
