package app.model2;

import java.util.Calendar;

/**
 * A row of ACTIVITY_LOGS: one recorded change (type, the value it concerns, who made it and when).
 */
public class Action {

    public long id;
    public String type;
    public String valueId;
    public String value;
    public String value1;
    public String value2;
    public String updatedBy;
    public Calendar creationDateTime;

    public Action() {
    }
}
