/*
 * Runs one template request off the main thread, chosen by the fileName of the first BackupArchive
 * passed to execute: save (insert or edit), delete, report a bulk save, or update drag positions.
 * doInBackground reads that archive's fields as request data: sizeBytes is the template id,
 * checksum the name, compressed the default flag and summaries the schedule and repeat parameters.
 * It collects result archives into a list. onPostExecute hands each result to the ScheduleListener
 * on the main thread. When showProgress is set, onPreExecute shows a progress dialog and
 * onPostExecute dismisses it.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.ArrayUtils;

import app.model.BackupArchive;
import app.model2.Reservation;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.schedule.ScheduleBuilder2;
import app.schedule.ScheduleListener;
import app.schedule.TimeblockPresenter;
import app.schedule.ScheduleParam;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public final class TemplateSaveTask extends AsyncTask {
    /**
     * Held weakly, so get() may return null once the screen is gone; onPreExecute checks for that,
     * while the addNewConfig calls receive whatever get() returns.
     */
    public final WeakReference<Context> contextRef;
    public final ScheduleListener listener;
    public final boolean showProgress;
    /**
     * Assigned only in onPreExecute when showProgress is set and the context is still reachable;
     * otherwise it is still null when onPostExecute passes it to dismissDialogSafely.
     */
    public AlertDialog progressDialog;
    /**
     * Supplies templateDao and asScheduleText, and is built with the same listener that receives
     * the results.
     */
    public final ScheduleBuilder2 builder;

    public TemplateSaveTask(Context context, boolean show, ScheduleListener listener) {
        this.showProgress = show;
        this.listener = listener;
        builder = new ScheduleBuilder2(listener);
        DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null, null, null).getGoalDao();
        DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleDao();
        DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleAssignmentDao();
        DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null, null, null).getNoteDao();
        DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null, null, null).getActionDao();
        new TimeblockPresenter();
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final Object doInBackground(Object[] items2) {
        // The cast requires execute to be given a BackupArchive[]; any other array type throws
        // ClassCastException here, on the worker thread.
        BackupArchive[] items = (BackupArchive[])(items2);
        // Stays empty for UPDATE_DRAG_POSITIONS and unknown request names, so onPostExecute then
        // only dismisses the dialog.
        ArrayList<BackupArchive> itemsToPost = new ArrayList<>();
        if(items != null && items.length > 0) {
            // Only items[0] decides the request; the other archives matter only in
            // CLEAR_AND_SAVE_ALL_FOR_REPORT.
            if("SAVE_TEMPLATE".equals(items[0].fileName)) {
                BackupArchive obj = items[0];
                // A non-zero sizeBytes is the id of an existing template, so the save is an edit;
                // 0 means insert.
                boolean isEdit = obj.sizeBytes != 0L;
                List<Reservation> sameName;
                // Edits skip the name check, so an edited template may keep its own name. A
                // sequence of -2 is not > 0, so no config entry is written below, and the listener
                // receives -2 as the result code.
                if (!isEdit && (sameName = builder.templateDao.getByName(obj.checksum)) != null
                        && sameName.size() > 0) {
                    // a new template may not reuse the name of an existing one
                    obj.sequence = -2L;
                } else {
                    Reservation template = new Reservation();
                    // For an insert this is 0, which insertOrUpdate receives together with isEdit
                    // false.
                    template.id = obj.sizeBytes;
                    template.name = obj.checksum;
                    template.isDefault = obj.compressed ? 1 : 0;
                    if (!isEdit) {
                        // Only new templates get a creation time; edits refresh updateTime alone.
                        template.creationTime = DateTimeUtils.getUtcNow();
                    }
                    template.updateTime = DateTimeUtils.getUtcNow();
                    // Computed the same way for edits: with 4 stored templates, a new or edited
                    // template gets order 5.
                    template.order = builder.templateDao.count() + 1;
                    Map<String, ScheduleParam> params = obj.summaries;
                    // Without summaries, no repeat fields are set and applyDate comes only from
                    // the obj.startDate the caller supplied.
                    if (params != null && params.size() > 0) {
                        obj.summaries.get("IS_SCHEDULE_CHANGED");
                        ScheduleParam scheduleDay = obj.summaries.get("SCHEDULE_DAY");
                        Calendar calendar = null;
                        // calendar stays null when SCHEDULE_DAY is missing or has no type, and
                        // obj.startDate is then cleared below.
                        if (scheduleDay != null && scheduleDay.type != null) {
                            if ("SCHEDULE_TYPE_CUSTOM_DAY".equalsIgnoreCase(scheduleDay.type)) {
                                if (scheduleDay.value != null) {
                                    try {
                                        // a custom day may be a range; its first date is used
                                        String[] parts = scheduleDay.value.split(" - ");
                                        // A value with one " - " separator splits into two parts
                                        // and only the first is parsed; with more separators
                                        // nothing is parsed and calendar stays null.
                                        if (parts.length == 2 || parts.length == 1) {
                                            calendar = DateTimeUtils.parseDisplayDate(parts[0].trim());
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e1);
                                        calendar = null;
                                    }
                                }
                            } else {
                                try {
                                    // Every type other than a custom day is handed to
                                    // getScheduleCalendar to produce the calendar.
                                    calendar = DateTimeUtils.getScheduleCalendar(scheduleDay.type);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e1);
                                    calendar = null;
                                }
                            }
                        }
                        // Written back to obj so that the applyDate assignment after this block
                        // sees the same value.
                        obj.startDate = calendar;
                        template.applyDate = calendar;

                        obj.summaries.get("IS_REPEATS_CHANGED");
                        ScheduleParam repeatDay = obj.summaries.get("REPEAT_DAY");
                        ScheduleParam repeatUntil = obj.summaries.get("REPEAT_UNTIL");
                        // Repeat fields are set only when REPEAT_DAY is present; otherwise the
                        // template keeps its unset repeat fields and ownerEmail is not changed.
                        if (repeatDay != null) {
                            // Kept by the branches that don't reassign it: weekend, weekday and
                            // everyday repeats.
                            String repeatUntilType = "REPEATS_FOREVER";
                            String repeatType;
                            String repeatDays;
                            String repeatUntilValue;
                            // A missing type clears all four repeat fields, the same as an
                            // unrecognised type at the end of the chain.
                            if (repeatDay.type == null) {
                                repeatType = null;
                                repeatDays = null;
                                repeatUntilValue = null;
                                repeatUntilType = null;
                            } else if ("REPEATS_ON_DATE".equalsIgnoreCase(repeatDay.type)) {
                                if (repeatDay.description != null) {
                                    repeatType = repeatDay.type;
                                    // The display date is parsed and reformatted into the stored
                                    // format; a one-off date has no until part.
                                    repeatDays = DateTimeUtils.formatDate(DateTimeUtils.parseDisplayDate(repeatDay.description));
                                } else {
                                    repeatType = null;
                                    repeatDays = null;
                                }
                                repeatUntilValue = null;
                                repeatUntilType = null;
                            } else if ("REPEATS_EVERY_WEEK_END".equalsIgnoreCase(repeatDay.type)) {
                                repeatType = repeatDay.type;
                                // Stores "Sat,Sun"; the weekday branch below stores
                                // "Mon,Tue,Wed,Thu,Fri".
                                repeatDays = "Sat".concat(",").concat("Sun");
                                // The until value is the localized REPEATS_FOREVER string, while
                                // the until type stays the literal "REPEATS_FOREVER".
                                repeatUntilValue = EffectiveOne.getContext().getString(R.string.REPEATS_FOREVER);
                            } else if ("REPEATS_EVERY_WEEK_DAY".equalsIgnoreCase(repeatDay.type)) {
                                repeatType = repeatDay.type;
                                repeatDays = "Mon".concat(",").concat("Tue").concat(",").concat("Wed").concat(",")
                                        .concat("Thu").concat(",").concat("Fri");
                                repeatUntilValue = EffectiveOne.getContext().getString(R.string.REPEATS_FOREVER);
                            } else if ("REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(repeatDay.type)) {
                                repeatType = repeatDay.type;
                                // Repeats until an event, recorded as value "1" with type
                                // REPEATS_UNTIL_EVENT.
                                repeatUntilValue = "1";
                                repeatUntilType = "REPEATS_UNTIL_EVENT";
                                repeatDays = null;
                            } else if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(repeatDay.type)) {
                                repeatType = repeatDay.type;
                                // REPEAT_UNTIL carries the until type in its id and the until
                                // value in its description.
                                repeatUntilType = repeatUntil.id;
                                repeatUntilValue = repeatUntil.description;
                                repeatDays = null;
                            } else if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(repeatDay.type)
                                    || "REPEATS_TYPE_MONTHLY".equalsIgnoreCase(repeatDay.type)) {
                                repeatType = repeatDay.type;
                                // For weekly and monthly repeats, the chosen days come from
                                // REPEAT_DAY's description.
                                repeatDays = repeatDay.description;
                                repeatUntilType = repeatUntil.id;
                                repeatUntilValue = repeatUntil.description;
                            } else if ("REPEATS_EVERYDAY".equalsIgnoreCase(repeatDay.type)) {
                                repeatType = repeatDay.type;
                                repeatUntilValue = EffectiveOne.getContext().getString(R.string.REPEATS_FOREVER);
                                repeatDays = null;
                            } else {
                                repeatType = null;
                                repeatDays = null;
                                repeatUntilValue = null;
                                repeatUntilType = null;
                            }
                            template.repeatTypeId = repeatType;
                            template.repeatTypeData = repeatDays;
                            template.repeatUntilTypeId = repeatUntilType;
                            template.repeatUntilTypeData = repeatUntilValue;
                            // obj is the caller's own archive, so the readable schedule text built
                            // from the template reaches the caller through ownerEmail.
                            obj.ownerEmail = builder.asScheduleText(template);
                        }
                    }
                    // Equal to calendar when summaries were present; otherwise it is the start
                    // date the caller put on the archive.
                    template.applyDate = obj.startDate;
                    Calendar startDate = obj.endDate;
                    // The archive's endDate becomes the repeat start time; when it is null, the
                    // current UTC time is used.
                    template.repeatsStartTime = startDate == null ? DateTimeUtils.getUtcNow() : startDate;
                    // The returned id becomes both the result code (sequence) and the template id
                    // (sizeBytes), so an insert reports its new id to the listener.
                    obj.sequence = obj.sizeBytes = builder.templateDao.insertOrUpdate(isEdit, template);
                }
                obj.mimeType = items[0].mimeType;
                obj.fileName = items[0].fileName;
                itemsToPost.add(obj);

                // Config entries are written only for successful saves: 24 for an edit, keyed by
                // the original id, and 23 for an insert, keyed by the new id.
                if(obj.sequence > 0) {
                    if (isEdit) {
                        AppUtils.addNewConfig(contextRef.get(),
                                24,
                                String.valueOf(items[0].sizeBytes),
                                items[0].checksum);
                    } else {
                        AppUtils.addNewConfig(contextRef.get(),
                                23,
                                String.valueOf(obj.sizeBytes),
                                items[0].checksum);
                    }
                }
            }
            else if("DELETE_TEMPLATE".equals(items[0].fileName)) {
                // For a delete, sizeBytes carries the id of the template to remove.
                long templateId = items[0].sizeBytes;
                // Read before the delete so the name is still available for addDeletedItem.
                List<Reservation> deleted = builder.templateDao.getByParentId(templateId);
                int count = builder.templateDao.deleteById(templateId);
                // The deleted item is recorded under the name of the first template read before
                // the delete, and only when a row was actually removed.
                if (count > 0 && deleted != null) {
                    AppUtils.addDeletedItem(EffectiveOne.getAppContext(), deleted.get(0).name, "TEMPLATE");
                }
                // A fresh archive carries the outcome; onRepeatChanged receives its sequence, the
                // deleted row count, as an int.
                BackupArchive obj = new BackupArchive();
                obj.sizeBytes = items[0].sizeBytes;
                obj.mimeType = items[0].mimeType;
                obj.fileName = items[0].fileName;
                obj.sequence = count;
                itemsToPost.add(obj);
                // Unlike a save, config entry 25 is written whether or not a row was deleted.
                AppUtils.addNewConfig(contextRef.get(),
                        25,
                        String.valueOf(obj.sizeBytes),
                        items[0].checksum);
            }
            else if("CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(items[0].fileName)) {
                // In forward mode EMPTY_FRWD, the first archive is only a request marker and is
                // removed from the array.
                if (("EMPTY_FRWD".equalsIgnoreCase(items[0].mimeType))) {
                    items = (BackupArchive[])ArrayUtils.removeAll(items, new BackupArchive[]{items[0]});
                }

                // templates are not stored again here; only completion is reported
                Arrays.asList(items);
                BackupArchive obj = new BackupArchive();
                obj.fileName = "CLEAR_AND_SAVE_ALL_FOR_REPORT";
                // The result code 0 is passed to onScheduleChanged through the SAVE/CLEAR branch
                // of onPostExecute.
                obj.sequence = 0;
                itemsToPost.add(obj);
            }
            else if("UPDATE_DRAG_POSITIONS".equals(items[0].fileName)) {
                // sizeBytes and lastModifiedMillis form the id pair passed to updateTimes with the
                // current time; no result is posted, so the listener is not called.
                Long[] ids = {items[0].sizeBytes, items[0].lastModifiedMillis};
                builder.templateDao.updateTimes(ids, DateTimeUtils.getUtcNow());
            }
            // A cancelled task returns null; AsyncTask then calls onCancelled rather than
            // onPostExecute.
            if (isCancelled()) {
                itemsToPost = null;
            }
        }
        return itemsToPost;
    }



    @Override
    public final void onPostExecute(Object itemsPosted2) {
        // Runs on the main thread with the list returned by doInBackground.
        List<BackupArchive> itemPosted2 = (List<BackupArchive>)(itemsPosted2);
        if(itemPosted2 != null && itemPosted2.size() > 0) {

            for(BackupArchive itemPosted : itemPosted2) {
                // Save and bulk results go to onScheduleChanged with result code, template id and
                // mime type; delete results go to onRepeatChanged with id and deleted count; other
                // names are ignored.
                if("SAVE_TEMPLATE".equals(itemPosted.fileName) ||
                        "CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(itemPosted.fileName)) {

                    listener.onScheduleChanged(itemPosted.sequence,
                            itemPosted.sizeBytes,
                            itemPosted.mimeType);
                }
                else if("DELETE_TEMPLATE".equals(itemPosted.fileName)) {
                    listener.onRepeatChanged(itemPosted.sizeBytes, (int)itemPosted.sequence);
                }
            }

        }
        // The dialog is dismissed even when there are no results; dismissDialogSafely receives
        // null when no dialog was created.
        if(showProgress) {
            AppUtils.dismissDialogSafely(progressDialog);
        }
    }

    @Override
    public final void onPreExecute() {
        // When the context has been collected, no dialog is shown, but the task still runs.
        if(showProgress && contextRef.get() != null) {
            progressDialog = AppUtils.createProgressDialog(contextRef.get(), -1, false, false);
            progressDialog.show();
        }
    }
}
