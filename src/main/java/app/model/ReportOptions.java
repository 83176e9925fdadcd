/*
 * Mutable options for a report request. Each mark method overwrites one action field with a fixed
 * code and leaves every other field unchanged.
 */
package app.model;

public final class ReportOptions {
    public String forwardAction;
    public String label;
    public String reportAction;
    public int mode;

    public long createdAt;

    public final void markClearAndSave() {
        this.reportAction = "CLEAR_AND_SAVE_ALL_FOR_REPORT";
    }

    public final void markEmpty() {
        this.forwardAction = "EMPTY_FRWD";
    }
}
