/*
 * Mutable holder for one backup file's metadata: name, type, owner, checksum, covered date range,
 * counts, sizes and a keyed map of summaries. It has no behaviour.
 */
package app.model;

import app.schedule.ScheduleParam;

import java.util.Calendar;
import java.util.Map;

public final class BackupArchive {
    public String fileName;
    public String mimeType;
    public String ownerEmail;
    public String checksum;

    public Calendar startDate;
    public Calendar endDate;

    public boolean compressed;
    public int itemCount;
    public long version;

    public long sizeBytes;
    public long lastModifiedMillis;
    public long sequence;

    public Map<String, ScheduleParam> summaries;
}
