package app.reminders;

import app.action.RoleDao;
import app.schedule.RoleListView;
import app.schedule.RoleView;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * The role DAO the role loaders read through; the view a task hands in is not kept.
 */
public final class ReminderHelper {
    public final RoleDao dao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleAssignmentDao();

    public ReminderHelper() {
    }

    public ReminderHelper(RoleView view) {
    }

    public ReminderHelper(RoleListView view) {
    }
}
