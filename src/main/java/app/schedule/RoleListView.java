/*
 * One-method callback that hands a caller the list of role items.
 */
package app.schedule;

import app.model.ListItem;

import java.util.List;

public interface RoleListView {
    void returnAllRoles(List<ListItem> roleItemList);
}
