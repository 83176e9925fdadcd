/*
 * Callbacks a goal screen implements so goal operations can report back. They cover the result of
 * adding goals, a goal's detail fields, and refreshed role-goal rows. They also report
 * accomplished, unaccomplished and deleted outcomes with their counts.
 */
package app.schedule;

import app.actions.list.ListItem;
import app.model.GoalItem;
import app.model2.Trip;

import java.util.List;

/**
 * Points of Interaction between the USER and the PRESENTER
 */
public interface GoalView {
    void showAddGoalsResults(String name, long createCount, long msgId);
    void showGoalDetails(long msgId, String namexxx, String metafx, String label, String custom, String custom1, String type_label,
                         String category, long categoryId, String startDate, String endDate, int count, int complete);
    void updateRoleGoalRecyclerAdapter(List<ListItem> activeUserGoalList);
    /**
     * This variant also carries the two ids, the operation type and the changed segment, so the
     * screen can update just the affected row.
     */
    void updateRoleGoalRecyclerAdapterForOperationType(long id, long id2, String opType, List<ListItem> activeUserGoalList, Trip.Segment goalUpdated);

    void populateActiveGoalsMap(GoalItem goalItem);

    void showGoalAccomplished(long id2, long count, long createCount);
    void showGoalUnAccomplished(long id2, long count, long createCount);
    void showGoalDeleted(long id2, long count, long createCount);
}
