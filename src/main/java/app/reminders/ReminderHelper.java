package app.reminders;

import app.action.RoleDao;
import app.action.TimeBlockDao;
import app.schedule.RoleListView;
import app.schedule.RoleView;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * The DAOs the role tasks work through: roles, and the time blocks that carry a role's id (its
 * ROLE_DEFAULT_LABEL blocks). The view a task hands in is not kept.
 */
public final class ReminderHelper {
    public final RoleDao dao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleAssignmentDao();
    public final TimeBlockDao sessionDao =
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getTimeBlockDao();

    public ReminderHelper() {
    }

    public ReminderHelper(RoleView view) {
    }

    public ReminderHelper(RoleListView view) {
    }
}
