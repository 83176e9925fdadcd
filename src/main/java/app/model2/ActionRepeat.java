package app.model2;

import java.util.Calendar;

/**
 * A row of ACTIONS_REPEATS: how an action repeats (type and data), until when, in which time
 * block, and its position among the action's repeats.
 */
public class ActionRepeat {

    public long actionRepeatId;
    public long actionId;
    public String actionRepeatTypeId;
    public String actionRepeatTypeDataVal;
    public String actionRepeatUntilTypeId;
    public String actionRepeatUntilTypeDataVal;
    public String actionRepeatTimeBlockId;
    public String actionRepeatTimeBlockDataVal;
    public Calendar actionRepeatCreationTimeUtc;
    public Calendar actionRepeatUpdateTimeUtc;
    public int actionRepeatOrder;

    public ActionRepeat() {
    }
}
