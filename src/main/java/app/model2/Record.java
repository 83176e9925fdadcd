/*
 * Base record of codes, names, owner, region, label, counters and four dates, with value-style
 * equality. equals requires the exact same class and compares seven string fields by value: name,
 * code, type, owner, region, status and label. hashCode mixes only id and name. Both methods are
 * final, so subclasses such as ExtendedRecord cannot add their own fields to equality.
 */
package app.model2;

import java.util.Calendar;

public class Record {
    public long id;
    public String code;
    public String name;
    public String type;
    public String status;
    public String owner;
    public String region;
    public String label;
    public int rank;
    public int version;
    public long size;
    public Calendar createdAt;
    public Calendar updatedAt;
    public Calendar startDate;
    public Calendar endDate;
    public int weight;

    public Record() {
    }

    public final long getId() {
        return id;
    }

    public final int hashCode() {
        // The id is truncated to int in the first step. For id 5 and a null name, (31 + 5) × 31 +
        // 0 gives 1116.
        int i = (int) (31 + id);
        String s = name;
        return 31 * i + (s == null ? 0 : s.hashCode());
    }

    public final boolean equals(Object obj) {
        boolean flag = true;
        if (this == obj) {
            return true;
        } else if (obj != null && obj.getClass() == getClass()) {
            Record record = (Record) obj;
            // Each field gets two checks. The first rejects the case where exactly one side is
            // null, and the second compares non-null values, so two nulls count as a match.
            if (name == null && record.name != null || name != null && record.name == null) {
                return false;
            }
            if (name != null && !name.equals(record.name)) {
                return false;
            }
            if (code == null && record.code != null || code != null && record.code == null) {
                return false;
            }
            if (code != null && !code.equals(record.code)) {
                return false;
            }
            if (type == null && record.type != null || type != null && record.type == null) {
                return false;
            }
            if (type != null && !type.equals(record.type)) {
                return false;
            }
            if (owner == null && record.owner != null || owner != null && record.owner == null) {
                return false;
            }
            if (owner != null && !owner.equals(record.owner)) {
                return false;
            }
            if (region == null && record.region != null || region != null && record.region == null) {
                return false;
            }
            if (region != null && !region.equals(record.region)) {
                return false;
            }
            if (status == null && record.status != null || status != null && record.status == null) {
                return false;
            }
            if (status != null && !status.equals(record.status)) {
                return false;
            }
            if (label == null && record.label != null || label != null && record.label == null) {
                return false;
            }
            if (label != null && !label.equals(record.label)) {
                return false;
            }
            // Reached only when all seven fields matched; flag is never changed from true.
            return flag;
        } else {
            return false;
        }
    }
}
