/*
 * Runs searches and default listings on a background thread and reports the results to a
 * SearchListener on the main thread. A single Plan serves as both request and result. Its name
 * selects the search type, code is the query text, and year, month and day are passed to every
 * repository call. doInBackground fills one result slot per type: roles for notes, goals for
 * events, and tasks, completedTasks or overdueTasks for task lists. It copies name, month, year
 * and count back so that onPostExecute can route by name to the matching listener callback.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.model.Plan;
import app.schedule.SearchListener;
import app.schedule.SearchRepository;

import java.lang.ref.WeakReference;

public final class SearchTask extends AsyncTask<Plan, String, Plan> {

    public final boolean showProgress;
    public final SearchListener listener;
    /**
     * Weak, so a task that outlives its screen does not keep the context alive.
     */
    public final WeakReference<Context> contextRef;
    public AlertDialog progressDialog;

    public final SearchRepository searchRepo;

    /**
     * showProgress is fixed to false here, so tasks made through this constructor skip the
     * progress dialog in both onPreExecute and onPostExecute.
     */
    public SearchTask(Context context, SearchListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.showProgress = false;
        this.listener = listener;
        searchRepo = new SearchRepository();
    }

    @Override
    public Plan doInBackground(Plan... plans) {
        // Starts empty, so a null or empty argument still returns a Plan. Its name then stays null
        // and onPostExecute calls no listener method.
        Plan items = new Plan();
        if (plans != null
                && plans.length > 0) {

            // SEARCH_ALL fills notes, events and tasks in one pass; only the tasks field of the
            // combined search result is kept.
            if ("SEARCH_ALL".equals(plans[0].name)) {
                items = new Plan();
                items.roles = searchRepo.searchNotes(plans[0].code, plans[0].year, plans[0].month, plans[0].day);
                items.goals = searchRepo.searchEvents(plans[0].code, plans[0].year, plans[0].month, plans[0].day);
                items.tasks = searchRepo.search(plans[0].code, plans[0].year, plans[0].month, plans[0].day, "SEARCH_ALL").tasks;
            } else if ("SEARCH_TYPE_PLANNED".equals(plans[0].name)
                    || "SEARCH_TYPE_REMINDERS".equals(plans[0].name)
                    || "SEARCH_TYPE_WITHOUT_GOAL".equals(plans[0].name)
                    || "SEARCH_TYPE_NOT_PLANNED".equals(plans[0].name)
                    || "SEARCH_TYPE_OVERDUE".equals(plans[0].name)
                    || "SEARCH_TYPE_REPEATING".equals(plans[0].name)) {

                // A non-empty query goes through the repository's search for that type. A null or
                // empty query lists records from the DAO instead.
                if (plans[0].code != null
                        && !plans[0].code.isEmpty()) {
                    items = searchRepo.search(plans[0].code, plans[0].year, plans[0].month, plans[0].day, plans[0].name);
                } else {
                    // Without a query only the listed types are loaded; SEARCH_TYPE_OVERDUE stays empty
                    items = new Plan();
                    if ("SEARCH_TYPE_PLANNED".equals(plans[0].name)) {
                        items.tasks = searchRepo.toTasks(searchRepo.dao.listByCategorySorted(plans[0].year, plans[0].month, plans[0].day));
                    } else if ("SEARCH_TYPE_NOT_PLANNED".equals(plans[0].name)) {
                        items.tasks = searchRepo.toTasks(searchRepo.dao.listByCategory(plans[0].year, plans[0].month, plans[0].day));
                    } else if ("SEARCH_TYPE_REPEATING".equals(plans[0].name)) {
                        items.tasks = searchRepo.toTasks(searchRepo.dao.listRecentSorted(plans[0].year, plans[0].month, plans[0].day));
                    } else if ("SEARCH_TYPE_REMINDERS".equals(plans[0].name)) {
                        // Reminder and without-goal listings go into completedTasks and
                        // overdueTasks, the slots onPostExecute reads for those names.
                        items.completedTasks = searchRepo.toTasks(searchRepo.dao.listRecent(plans[0].year, plans[0].month, plans[0].day));
                    } else if ("SEARCH_TYPE_WITHOUT_GOAL".equals(plans[0].name)) {
                        items.overdueTasks = searchRepo.toTasks(searchRepo.dao.listByRangeSorted(plans[0].year, plans[0].month, plans[0].day));
                    }
                }

            } else if ("SEARCH_TYPE_GOALS".equals(plans[0].name)) {

                if (plans[0].code != null
                        && !plans[0].code.isEmpty()) {
                    // Keeps the empty Plan created above and only sets its goals; the roles branch
                    // below does the same with roles.
                    items.goals = searchRepo.searchEvents(plans[0].code, plans[0].year, plans[0].month, plans[0].day);
                } else {
                    items = new Plan();
                    items.goals = searchRepo.toEvents(searchRepo.dao.listByRange(plans[0].year, plans[0].month, plans[0].day));
                }

            } else if ("SEARCH_TYPE_ROLES".equals(plans[0].name)) {

                if (plans[0].code != null
                        && !plans[0].code.isEmpty()) {
                    items.roles = searchRepo.searchNotes(plans[0].code, plans[0].year, plans[0].month, plans[0].day);
                } else {
                    items = new Plan();
                    items.roles = searchRepo.toNotes(searchRepo.dao.listPopular(plans[0].year, plans[0].month, plans[0].day));
                }

            }

            // Copied for every type, including unrecognised names. For those the result stays
            // otherwise empty and reaches no listener method.
            items.name = plans[0].name;
            items.month = plans[0].month;
            items.year = plans[0].year;
            items.count = plans[0].count;
        }

        // A cancelled task returns null. AsyncTask then calls onCancelled rather than
        // onPostExecute, so the listener hears nothing.
        if (isCancelled()) {
            return null;
        }

        return items;
    }

    /**
     * Dispatches by the echoed name. Month doubles as a flag: any non-zero month passes true, and
     * month 0 passes false. The three plain task types share the paged callback, which also
     * receives month, year and count.
     */
    @Override
    public void onPostExecute(Plan values) {

        if (values != null) {
            if (listener != null) {
                if ("SEARCH_ALL".equals(values.name)) {
                    listener.onSearchResults(values);
                } else if (
                        "SEARCH_TYPE_PLANNED".equals(values.name) ||
                                "SEARCH_TYPE_NOT_PLANNED".equals(values.name) ||
                                "SEARCH_TYPE_REPEATING".equals(values.name)) {
                    listener.onTasksLoadedPaged(values.tasks,
                            values.month != 0, values.month, values.year, values.count);
                } else if ("SEARCH_TYPE_REMINDERS".equals(values.name)) {
                    listener.onTasksLoaded(values.completedTasks, values.month != 0);
                } else if ("SEARCH_TYPE_WITHOUT_GOAL".equals(values.name)) {
                    listener.onTaskListUpdated(values.overdueTasks, values.month != 0);
                } else if ("SEARCH_TYPE_GOALS".equals(values.name)) {
                    listener.onEventsLoaded(values.goals, values.month != 0);
                } else if ("SEARCH_TYPE_ROLES".equals(values.name)) {
                    listener.onNotesLoaded(values.roles, values.month != 0);
                }
            }
        }
        // The dialog is dismissed whether or not a result arrived.
        if (showProgress) {
            AppUtils.dismissDialogSafely(progressDialog);
        }
    }

    /**
     * Creates the progress dialog before the search starts and keeps it in progressDialog so
     * onPostExecute can dismiss it.
     */
    @Override
    public void onPreExecute() {
        if (showProgress) {
            if (contextRef != null) {
                progressDialog = AppUtils.createProgressDialog(contextRef.get(), -1,
                        false, false);
                progressDialog.show();
            }
        }
    }
}
