/*
 * Fifteen public string fields hold the messages, one per problem found in schedule, repeat, until
 * and reminder columns. The getters and setters are plain reads and writes of those same fields,
 * so direct access and accessor calls always agree.
 */
package app.model;

/**
 * The spreadsheet importer's messages for one sheet, one per kind of row error; lines are appended.
 * Every string field starts as the empty string, so a new filter returns "" from each getter, not
 * null. Seven fields have accessors; the other eight are read and
 * written directly.
 */
public final class ReportFilter {
    public String scheduleStartMissing = "";
    public String scheduleStartInvalid = "";
    public String scheduleEndInvalid = "";
    /**
     * Start, repeat-date, weekly-day and monthly-day inputs each have separate missing and invalid
     * messages, so a sheet can report both kinds for one input.
     */
    public String repeatDateMissing = "";
    public String repeatDateInvalid = "";
    public String weeklyDaysMissing = "";
    public String monthlyDaysMissing = "";
    public String timeblockMissing = "";
    public String untilDateInvalid = "";
    public String weeklyDaysInvalid = "";
    public String monthlyDaysInvalid = "";
    /**
     * Reminder problems are split by part (date, hours or minutes), so each can be reported on its
     * own.
     */
    public String reminderDateMissing = "";
    public String reminderHoursMissing = "";
    public String untilOccurrencesInvalid = "";
    public String reminderMinutesMissing = "";

    /**
     * Getters return the current field value with no fallback; after a setter is passed null, the
     * getter returns null, not the initial value.
     */
    public final String getUntilDateInvalid() {
        return this.untilDateInvalid;
    }

    public final String getUntilOccurrencesInvalid() {
        return this.untilOccurrencesInvalid;
    }

    public final String getWeeklyDaysInvalid() {
        return this.weeklyDaysInvalid;
    }

    public final String getMonthlyDaysInvalid() {
        return this.monthlyDaysInvalid;
    }

    public final String getReminderDateMissing() {
        return this.reminderDateMissing;
    }

    public final String getReminderHoursMissing() {
        return this.reminderHoursMissing;
    }

    public final String getReminderMinutesMissing() {
        return this.reminderMinutesMissing;
    }

    /**
     * Each setter replaces the whole message rather than adding to it, so appending means reading
     * the getter first and passing the joined text back.
     */
    public final void setUntilDateInvalid(final String untilDateInvalid) {
        this.untilDateInvalid = untilDateInvalid;
    }

    public final void setUntilOccurrencesInvalid(final String untilOccurrencesInvalid) {
        this.untilOccurrencesInvalid = untilOccurrencesInvalid;
    }

    public final void setWeeklyDaysInvalid(final String weeklyDaysInvalid) {
        this.weeklyDaysInvalid = weeklyDaysInvalid;
    }

    public final void setMonthlyDaysInvalid(final String monthlyDaysInvalid) {
        this.monthlyDaysInvalid = monthlyDaysInvalid;
    }

    public final void setReminderDateMissing(final String reminderDateMissing) {
        this.reminderDateMissing = reminderDateMissing;
    }

    public final void setReminderHoursMissing(final String reminderHoursMissing) {
        this.reminderHoursMissing = reminderHoursMissing;
    }

    public final void setReminderMinutesMissing(final String reminderMinutesMissing) {
        this.reminderMinutesMissing = reminderMinutesMissing;
    }
}
