package app.model2;

public final class ZonedMoment {
    public w8.b_2 moment;
    public long timestampMillis;
    public boolean daylight;

    public ZonedMoment(int day, int month, int year) {
        w8.k_2 date = new w8.k_2(year, month, day);
        long datePart = date.c;
        w8.g_2 zoneId = w8.e_2.c(null);
        w8.a_2 chrono = date.d.P(zoneId);
        // Start of the given day in the default zone
        long utcMillis = zoneId.a(datePart + 6 * 3600000L);
        long dayStartMillis = chrono.e().A(utcMillis);
        w8.b_2 nowDateTime = new w8.b_2(dayStartMillis, chrono);

        w8.g_2 zoneId2 = nowDateTime.e();
        long milliseconds = nowDateTime.c;
        // Readings are taken at the same distance before and after; only when offsetA exceeds
        // offsetB does the branch below run.
        long offsetA = zoneId2.l(milliseconds - (long) (3L * 3600000L));
        long offsetB = zoneId2.l(milliseconds + (long) (3L * 3600000L));

        if (offsetA > offsetB) {
            // Inside an overlap, keep the earlier of the two instants
            long difference = offsetA - offsetB;
            long transition = zoneId2.q(milliseconds - (long) (3L * 3600000L));
            long overlapStart = transition - difference;
            // Shift back by the difference only when milliseconds lies at least that difference
            // past overlapStart and before transition + difference.
            if (milliseconds >= overlapStart && milliseconds < transition + difference && milliseconds - overlapStart >= difference) {
                milliseconds -= difference;
            }
        }

        this.moment = nowDateTime.w(milliseconds);
        this.timestampMillis = this.moment.c;

        this.daylight = false;
    }

    public String format() {
        return "" + moment.d.e().c(moment.c);
    }

    /**
     * Ordering follows moment alone; timestampMillis and daylight are not consulted.
     */
    public int compareTo(w8.b_2 other) {
        return moment.compareTo(other);
    }
}
