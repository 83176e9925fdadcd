package app.schedule;

import app.action.ActionDao;
import app.action.ActionRepeatQueryBase;
import app.action.RecordDao;
import app.action.ScheduleDao;
import app.action.SessionDao;
import app.bootstrap.DateTimeUtils;
import app.model.EventRecord;
import app.model2.Action;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * Each field opens the database through DatabaseManager with identical arguments. The initializers
 * run under both constructors.
 */
public final class ActionDaos {
    /**
     * The callbacks argument is not stored.
     */
    public ActionDaos(EventCallbacks callbacks) {

    }
    public ActionRepeatQueryBase goalDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getGoalDao();
    public ActionDao actionDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getActionDao();
    public RecordDao reminderDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getReminderDao();
    public SessionDao repeatDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRepeatDao();
    public ScheduleDao checkListDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getCheckListDao();

    /**
     * Copies fields one by one. Only startDate passes through copyInLocalZone; the others are
     * assigned directly.
     */
    public final EventRecord toEntity(Action action) {
        EventRecord e = new EventRecord();
        e.timestamp = action.timestamp;
        e.title = action.title;
        e.description = action.description;
        e.location = action.location;
        e.url = action.url;
        e.status = action.status;
        e.startDate = DateTimeUtils.copyInLocalZone(action.startDate);
        return e;
    }

    public ActionDaos() {

    }

}
