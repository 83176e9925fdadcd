/*
 * Declares the callbacks a receiver implements to hear back about actions: refreshing view models
 * for one or several time blocks, refreshing a list adapter, showing done events and details,
 * checking completion, and reporting the outcome of adding, copying, deleting, or marking an
 * action done or undone. Each method only carries identifiers, labels, dates, lists and status
 * values. The interface holds no state and sets no order of calls.
 */
package app.schedule;

import app.actions.list.ListItem;
import app.model.Task2;
import java.util.List;

public interface ActionCallbacks{
    void updateActionTimeblockViewModel(long timeBlockId, String label, List<ListItem> listItem, int status);
    void updateActionTimeblockViewModels(List<Long> timeBlockIds,String label, List<ListItem> listItem, int nrepeats, int offerMode, int status);
    void updateActionRecylcerViewAdapter(String control, String label, String label1, List<ListItem> itemList, String type);
    void showActionDoneEvents(long actionId, String type);
    void showActionDetails(Task2 actionPojo);
    void validateActionCompletion(int type, long repeatId, boolean done, String label);
    void updateSubItemStatus(String control, long actionId, long repeatId, String startDate, String endDate, boolean isActionRepeat);
    void showAddActionResults(String control, long status, long startDate, String endDate, String type, boolean isTour, long actionId, long repeatId, boolean b);
    void showCopyActionResults(String control, long status, long startDate, String endDate, String type, boolean isTour, long actionId, long repeatId);
    void showActionDeleted(long actionId, long repeatId);
    void showActionDone(long actionId, long repeatId, int eventInstant, String startDate);
    void showActionUndone(long actionId, long repeatId, int eventInstant, String startDate);
}
