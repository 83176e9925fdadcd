/*
 * Titled group of ReportItem rows, split into a main list and an extra list.
 */
package app.model;

import java.util.List;

public final class ReportSection {
    public String title;
    public String subtitle;

    public List<ReportItem> extraItems;
    public List<ReportItem> items;
}
