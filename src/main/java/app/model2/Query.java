/*
 * Search criteria: keyword, category, origin and destination, a date range, two flags and a stop
 * limit. includeExpired starts false.
 */
package app.model2;

import java.util.Calendar;

public final class Query {

    public String keyword;
    public String category;
    public String origin;
    public String destination;
    public Calendar fromDate;
    public Calendar toDate;
    public boolean includeExpired;
    public boolean directOnly;
    public int maxStops;

    public Query() {
          includeExpired = false;
    }
}
