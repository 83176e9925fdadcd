/*
 * Declares callbacks that deliver goal statistics (action counts, success rate and hours spent)
 * and the project, single and checklist actions as Task2 lists.
 */
package app.schedule;

import app.model.Task2;
import java.util.List;

public interface GoalStatsCallbacks {
    void showGoalActionStats(int totalActions,int overDueActions,int failedActions,int successRate, float totalHoursSpent);
    void returnAllProjectActions(List<Task2> projects);
    void returnAllSingleActions(List<Task2> singles);
    void returnAllCheckListActions(List<Task2> allCheckListActions);
}
