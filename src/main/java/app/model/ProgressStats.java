/*
 * Public-field counters for one labelled progress row, plus two display flags.
 */
package app.model;

public final class ProgressStats {
    public String label;

    public int total;
    public int completed;
    public int overdue;
    public int rank;

    public boolean enabled;
    public boolean visible;
}
