/*
 * One-method callback that hands a caller the list of goal items.
 */
package app.schedule;

import app.model.GoalItem;

import java.util.List;

public interface GoalListView {
    void returnAllGoals(List<GoalItem> goalItemList);
}
