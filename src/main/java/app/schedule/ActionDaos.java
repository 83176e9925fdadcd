/*
 * Holds a set of DAOs taken from the app's database and turns a stored Action into an EventRecord.
 * Each field fills itself from its own DatabaseManager.getDatabase call at construction, whichever
 * constructor runs, always with the same false and null arguments. Both constructors have empty
 * bodies, so the field initialisers are all the setup there is.
 */
package app.schedule;

import app.action.ActionDao;
import app.action.ActivityLogDao;
import app.action.GoalDao;
import app.action.TimeBlockDao;
import app.action.RoleDao;
import app.bootstrap.DateTimeUtils;
import app.model.EventRecord;
import app.model2.Action;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

public final class ActionDaos {
    public ActionDaos(EventCallbacks callbacks) {

    }
    public ActivityLogDao goalDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getAttachmentDao();
    public ActionDao actionDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null, null, null).getGoalDao();
    public GoalDao reminderDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleDao();
    public RoleDao repeatDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleAssignmentDao();
    public TimeBlockDao checkListDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getTimeBlockDao();

    /**
     * Copies the action field by field: id becomes the timestamp, type the title, and valueId the
     * description; value, value1 and value2 become the location, url and status; creationDateTime
     * is copied into the local time zone as the start date.
     */
    public final EventRecord toEventRecord(Action action) {
        EventRecord e = new EventRecord();
        e.timestamp = action.id;
        e.title = action.type;
        e.description = action.valueId;
        e.location = action.value;
        e.url = action.value1;
        e.status = action.value2;
        e.startDate = DateTimeUtils.copyInLocalZone(action.creationDateTime);
        return e;
    }

    public ActionDaos() {

    }

}
