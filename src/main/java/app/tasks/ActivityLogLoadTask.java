/*
 * Loads activity-log entries for one or more EventRecord requests off the UI thread, choosing the
 * query from each request's organizer. Each log row is converted with ActionDaos.toEventRecord and
 * stamped with the request's organizer and its timezone or endDate. When a request finds nothing,
 * it adds one placeholder with allDay set instead. Results from every request are appended to one
 * list, and onPostExecute picks a single EventCallbacks method from the organizer of the first
 * element.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.EventRecord;
import app.model2.Action;
import app.schedule.ActionDaos;
import app.schedule.EventCallbacks;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public final class ActivityLogLoadTask extends AsyncTask<EventRecord, String, List<EventRecord>> {
    /**
     * Owns goalDao, the source of log rows, and converts each row into an EventRecord.
     */
    private final ActionDaos loader;

    private final EventCallbacks listener;
    private final WeakReference<Context> contextRef;
    /**
     * Fixed at false, so the progress dialog is never created or dismissed.
     */
    private final boolean showProgress = false;
    private AlertDialog progressDialog;

    public ActivityLogLoadTask(Context context, EventCallbacks callbacks) {
        this.listener = callbacks;
        this.loader = new ActionDaos(listener);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected List<EventRecord> doInBackground(EventRecord... eventInstances) {

        List<EventRecord> eventsList = null;

        if (eventInstances != null && eventInstances.length > 0) {

            eventsList = new ArrayList<>();

            for (int i = 0; i < eventInstances.length; i++) {
                List<EventRecord> tempList = null;
                // A null organizer throws here; an organizer matching neither case adds nothing.
                switch (Objects.requireNonNull(eventInstances[i].organizer)) {

                    case "LOAD_ACTIVITY_LOGS_BY_DATE_RANGE":
                        Objects.requireNonNull(eventInstances[i]);
                        // The request's color is passed to findByKey as the lookup value.
                        List<Action> rangeLogs = loader.goalDao.findByKey(eventInstances[i].color);
                        if (rangeLogs != null) {
                            tempList = new ArrayList<>();
                            for (Action log : rangeLogs) {
                                tempList.add(loader.toEventRecord(log));
                            }
                        }
                        if (tempList == null || tempList.isEmpty()) {
                            // The placeholder keeps organizer and timezone so the receiver can
                            // tell which empty request it answers, and allDay marks it as empty.
                            EventRecord event = new EventRecord();
                            event.organizer = eventInstances[i].organizer;
                            event.timezone = eventInstances[i].timezone;
                            event.allDay = true;
                            eventsList.add(event);
                        } else {
                            for (EventRecord rangeInstance : tempList) {
                                rangeInstance.organizer = eventInstances[i].organizer;
                                rangeInstance.timezone = eventInstances[i].timezone;
                                eventsList.add(rangeInstance);
                            }
                        }
                        break;

                    case "LOAD_DELTA_ACTIVITY_LOGS_BY_TIME":

                        // endDate must be non-null, because it is formatted just below.
                        Calendar since = eventInstances[i].endDate;
                        String sinceText;
                        // DATE_TIME_FORMAT is a shared static that setTimeZone changes, so the
                        // class lock keeps changing the zone and formatting together across
                        // threads.
                        synchronized (DateTimeUtils.class) {
                            DateFormat dateFormat = DateTimeUtils.DATE_TIME_FORMAT;
                            dateFormat.setTimeZone(TimeZone.getDefault());
                            sinceText = dateFormat.format(since.getTime());
                        }
                        // The formatted since time is passed to findByName as the lookup value.
                        List<Action> deltaLogs = loader.goalDao.findByName(sinceText);
                        if (deltaLogs != null) {
                            tempList = new ArrayList<>();
                            for (Action log : deltaLogs) {
                                tempList.add(loader.toEventRecord(log));
                            }
                        }
                        if (tempList == null || tempList.isEmpty()) {
                            // This placeholder carries endDate instead of timezone, matching what
                            // real entries of this kind carry.
                            EventRecord event = new EventRecord();
                            event.organizer = eventInstances[i].organizer;
                            event.endDate = eventInstances[i].endDate;
                            event.allDay = true;
                            eventsList.add(event);
                        } else {
                            for (EventRecord deltaInstance : tempList) {
                                deltaInstance.organizer = eventInstances[i].organizer;
                                deltaInstance.endDate = eventInstances[i].endDate;
                                eventsList.add(deltaInstance);
                            }
                        }
                        break;
                }

            }


            // A cancelled task returns null instead of the collected list.
            eventsList = isCancelled() ? null : eventsList;
        }

        return eventsList;
    }

    @Override
    protected void onPostExecute(List<EventRecord> result) {

        // Only the first element is checked, so with several requests the whole list goes to the
        // callback for the first request's organizer.
        if ("LOAD_ACTIVITY_LOGS_BY_DATE_RANGE".equals(result.get(0).organizer)) {
            listener.onEventsChanged(result);
        } else if ("LOAD_DELTA_ACTIVITY_LOGS_BY_TIME".equals(result.get(0).organizer)) {
            listener.onEventsLoaded(result);
        }

        if (showProgress) {
            AppUtils.dismissDialogSafely(progressDialog);
        }
    }

    @Override
    protected void onPreExecute() {
        if (showProgress &&
                contextRef.get() != null) {
            progressDialog = AppUtils.createProgressDialog
                    (contextRef.get(),
                            -1,
                            false,
                            false);
            progressDialog.show();
        }
    }

}
