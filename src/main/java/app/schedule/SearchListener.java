/*
 * Callback methods that receive search results: task lists, optionally paged with extra int
 * values, events, notes and a whole Plan. Five of the six also take a boolean flag passed
 * alongside the results.
 */
package app.schedule;

import androidx.annotation.NonNull;

import java.util.List;

import app.model.GoalItem;
import app.model.ListItem;
import app.model.Plan;
import app.model.Task2;

public interface SearchListener {

    void onTasksLoaded(@NonNull List<Task2> importActions, boolean clientVersion);
    void onTasksLoadedPaged(@NonNull List<Task2> items, boolean clientVersion, int labelTypeId, int systemError, int offlineLoginDelayMillis);
    void onEventsLoaded(@NonNull List<GoalItem> importSchedules, boolean clientVersion);
    void onTaskListUpdated(@NonNull List<Task2> items, boolean clientVersion);
    void onSearchResults(@NonNull Plan plan);
    void onNotesLoaded(@NonNull List<ListItem> importLogs, boolean clientVersion);

}
