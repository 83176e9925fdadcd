/*
 * Callbacks a role screen implements for refreshed role-goal rows, add results, role details, and
 * completed, incomplete or deleted outcomes with their counts.
 */
package app.schedule;

import app.actions.list.ListItem;

import java.util.List;

public interface RoleView {
    void updateRoleGoalRecyclerAdapter(List<ListItem> activeUserGoalList);
    void showAddPRolesResults(String name, long newRole, long msgId);
    void showRoleDetails(long roleId, String name, String custom, String label, int count);
    void showRoleCompleted(long id2, long createCount);
    void showRoleIncomplete(long id2, long createCount);
    void showRoleDeleted(long id2, long createCount);
}
