/*
 * Label and value pair; ReportSection keeps lists of these.
 */
package app.model;

public final class ReportItem {
    public String label;
    public String value;
}
