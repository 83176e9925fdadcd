/*
 * Runs one timeblock request off the main thread, chosen by fields of the first TimeblockItem:
 * action for save and delete, requestMode for a bulk replace, and kind for drag positions and
 * template-id updates. doInBackground turns items into Plan rows through the TimeblockPresenter's
 * DAOs and collects result items. After saves, deletes and bulk replaces it clears the presenter's
 * shared static caches settingsByKey and listsByKey. onPostExecute routes each result to a
 * TimeblockView method on the main thread. When showProgress is set, a progress dialog is shown
 * around the work.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.ArrayUtils;

import app.action.TimeBlockDao;
import app.bootstrap.AppDataSeeder;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.TimeblockItem;
import app.model2.Plan;
import app.model2.Reservation;
import app.schedule.TimeblockPresenter;
import app.schedule.TimeblockView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TimeblockSaveTask extends AsyncTask {
    /**
     * Held weakly, so get() may return null; onPreExecute checks for that, while the addNewConfig
     * calls receive whatever get() returns.
     */
    public final WeakReference<Context> contextRef;
    public final TimeblockView listener;
    public final boolean showProgress;
    public AlertDialog progressDialog;
    /**
     * Supplies timeblockDao, controlDao, repeatDao, serviceDao and toTimeblockItem, and is built
     * with the same view that receives the results.
     */
    public final TimeblockPresenter manager;

    public TimeblockSaveTask(Context context, boolean show, TimeblockView listener) {
        this.showProgress = show;
        this.listener = listener;
        manager = new TimeblockPresenter(listener);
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
        // The cast requires execute to be given a TimeblockItem[]; any other array type throws
        // ClassCastException on the worker thread.
        TimeblockItem[] items = (TimeblockItem[])(items2);
        ArrayList<TimeblockItem> itemsToPost = new ArrayList<>();
        if(items != null && items.length > 0) {
            // The branches test different fields in order, so an item whose action matches is
            // handled as a save or delete even if its requestMode or kind is also set.
            if("SAVE_TIMEBLOCK".equals(items[0].action) ||
                    "SAVE_AND_ADD_NEW".equals(items[0].action)) {
                // The id is a decimal string and "0" means a new timeblock; a null or non-numeric
                // id throws here, before anything is written.
                long timeblockId = Long.valueOf(items[0].id);
                Plan plan = new Plan();
                TimeblockItem obj = new TimeblockItem();
                // Computed the same way for edits: with 7 stored timeblocks, the saved one gets
                // count 8.
                int position = manager.timeblockDao.count() + 1;
                plan.code = items[0].code;
                obj.code = items[0].code;
                // A Plan keeps the start time in name and the end time in region.
                plan.name = items[0].startTime;
                obj.startTime = items[0].startTime;
                plan.region = items[0].endTime;
                obj.endTime = items[0].endTime;
                plan.type = items[0].type;
                obj.type = items[0].type;
                plan.active = items[0].active;
                obj.active = items[0].active;
                plan.archived = items[0].archived;
                obj.archived = items[0].archived;
                plan.count = position;
                obj.count = position;
                // endDate is stamped on every save; startDate is stamped only on insert.
                plan.endDate = DateTimeUtils.getUtcNow();
                plan.locked = items[0].locked;
                plan.label = items[0].label;
                plan.sortOrder = items[0].sortOrder;
                obj.locked = items[0].locked;
                obj.label = items[0].label;
                obj.sortOrder = items[0].sortOrder;
                // The linked id is stored as text in description, which the edit branch later
                // parses back with Long.parseLong.
                plan.description = String.valueOf(items[0].linkedId);
                obj.description = items[0].description;
                obj.lastModified = plan.lastModified = items[0].lastModified;

                boolean isEdit = timeblockId != 0L;
                long previousParentId;
                if (isEdit) {
                    plan.id = timeblockId;
                    Plan stored = manager.timeblockDao.getById(String.valueOf(timeblockId));
                    // The stored linked id is read before saving so a change can be detected
                    // afterwards. -1 stands for a new timeblock or a missing row and suppresses
                    // the unlink below. stored.description must hold a number.
                    previousParentId = stored != null ? Long.parseLong(stored.description) : -1L;
                } else {
                    plan.startDate = DateTimeUtils.getUtcNow();
                    previousParentId = -1L;
                }
                // A positive result means success, and for an insert it is the new id that obj.id
                // reports.
                long result = manager.timeblockDao.upsert(isEdit, plan);
                obj.result = result;
                obj.id = String.valueOf(!isEdit ? result : timeblockId);
                if (result > 0L) {
                    // ensureDefaultTemplate runs after every successful save, insert or edit.
                    AppDataSeeder.ensureDefaultTemplate();
                    // the linked id changed: unlink the timeblock's existing entries
                    if (previousParentId != -1L && previousParentId != items[0].linkedId) {
                        // plan.id is set only in the edit branch, which is also the only case
                        // where previousParentId can differ from -1.
                        manager.controlDao.unlinkTimeblock(plan.id, DateTimeUtils.getUtcNow());
                        manager.repeatDao.updateOne(plan.id);
                    }
                }
                // These shared static caches are cleared whether or not the save succeeded, so the
                // presenter keeps no entries built before this change.
                TimeblockPresenter.settingsByKey.clear();
                TimeblockPresenter.listsByKey.clear();

                obj.action = items[0].action;
                itemsToPost.add(obj);

                if(obj.result > 0L) {
                    // Config 11 records an edit under the original id; config 10 records an insert
                    // under the new id.
                    if (items[0].id != null && !"0".equals(items[0].id)) {
                        AppUtils.addNewConfig(contextRef.get(),
                                11,
                                String.valueOf(items[0].id),
                                items[0].code);
                    } else {
                        AppUtils.addNewConfig(contextRef.get(),
                                10,
                                String.valueOf(obj.id),
                                items[0].code);
                    }
                }
            }
            else if("DELETE_TIMEBLOCK".equals(items[0].action)) {
                long timeblockId = Long.valueOf(items[0].id);
                // Read before the delete so its code and contents remain available for
                // addDeletedItem and toTimeblockItem.
                Plan plan = manager.timeblockDao.getById(String.valueOf(timeblockId));
                int count = manager.timeblockDao.deleteTimeBlock(String.valueOf(timeblockId));
                if (count > 0) {
                    // Entries linked to the timeblock are unlinked only when a row was actually
                    // deleted.
                    manager.controlDao.unlinkTimeblock(timeblockId, DateTimeUtils.getUtcNow());
                    manager.repeatDao.updateOne(timeblockId);
                }
                if (count > 0 && plan != null) {
                    AppUtils.addDeletedItem(EffectiveOne.getAppContext(), plan.code, "TIME_BLOCK");
                }
                TimeblockPresenter.settingsByKey.clear();
                TimeblockPresenter.listsByKey.clear();
                // plan is null when no row existed, in which case deleted may also be null.
                TimeblockItem deleted = manager.toTimeblockItem(plan, false);
                if (deleted != null) {
                    deleted.result = count;
                }
                if (deleted != null && deleted.result > 0L) {
                    // collectGoalIds(null) runs only after a successful delete of an existing row.
                    AppDataSeeder.collectGoalIds(null);
                }
                TimeblockItem obj = new TimeblockItem();
                obj.id = items[0].id;
                obj.action = items[0].action;
                // Falls back to the raw delete count when no item could be built from the plan.
                obj.result = deleted != null ? deleted.result : count;
                itemsToPost.add(obj);
                // Config 12 is written whatever the outcome of the delete.
                AppUtils.addNewConfig(contextRef.get(),
                        12,
                        String.valueOf(obj.id),
                        items[0].code);
            }
            else if("CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(items[0].requestMode)) {
                // In forward mode EMPTY_FRWD, the first item is only a request marker and is
                // removed.
                if("EMPTY_FRWD".equalsIgnoreCase(items[0].forwardMode)) {
                    items = (TimeblockItem[])ArrayUtils.removeAll(items, new TimeblockItem[]{items[0]});
                }
                List<TimeblockItem> source = Arrays.asList(items);
                ArrayList<Plan> plans;
                // Arrays.asList never returns null; an array holding only the marker leaves plans
                // null, so nothing is deleted and status stays 1.
                if (source != null && source.size() > 0) {
                    plans = new ArrayList<>();
                    for (TimeblockItem item : source) {
                        Plan plan = new Plan();
                        // The bulk path differs from a single save: code comes from name, count
                        // from position, and locked from hit.
                        plan.code = item.name;
                        plan.name = item.startTime;
                        plan.region = item.endTime;
                        plan.type = item.type;
                        plan.active = item.active;
                        plan.archived = item.archived;
                        plan.count = item.position;
                        plan.startDate = DateTimeUtils.getUtcNow();
                        plan.endDate = DateTimeUtils.getUtcNow();
                        plan.locked = item.hit;
                        plan.label = item.label;
                        plan.sortOrder = item.sortOrder;
                        plans.add(plan);
                    }
                } else {
                    plans = null;
                }
                // 1 reports success; it becomes -1 if any insert returned a negative id.
                long status = 1L;
                ArrayList<Long> ids = new ArrayList<>();
                if (plans != null) {
                    // replace all stored timeblocks with the given ones
                    TimeBlockDao dao = manager.timeblockDao;
                    // All stored timeblocks are deleted before the new ones are inserted, so the
                    // table then holds only this batch.
                    dao.deleteAll();
                    ids.addAll(dao.insertAndReturnIds(plans));
                    // Arrays.asList is backed by the array, so the new ids land on the caller's
                    // items. The loop stops at the first negative id, leaving later items with
                    // their old ids.
                    for (int index = 0; index < ids.size(); index++) {
                        if (ids.get(index) < 0L) {
                            status = -1L;
                            break;
                        }
                        source.get(index).id = String.valueOf(ids.get(index));
                    }
                    AppDataSeeder.ensureDefaultTemplate();
                    TimeblockPresenter.settingsByKey.clear();
                    TimeblockPresenter.listsByKey.clear();
                }
                TimeblockItem obj = new TimeblockItem();
                // The result carries only kind and status, so showAddNewTimeblockResult receives
                // unset values for the other fields.
                obj.kind = "CLEAR_AND_SAVE_ALL_FOR_REPORT";
                obj.result = status;
                itemsToPost.add(obj);
            }
            else if("UPDATE_DRAG_POSITIONS".equals(items[0].kind)) {
                // The item's id and targetId form the pair passed to updateDragPositions; no
                // result is posted.
                String[] ids = {items[0].id, items[0].targetId};
                manager.timeblockDao.updateDragPositions(ids, DateTimeUtils.getUtcNow());
            }
            else if("UPDATE_TIMEBLOCK_ROLE_ID".equals(items[0].kind) ||
                    "UPDATE_ALL_TIMEBLOCK_TEMPLATE_ID".equals(items[0].kind)) {
                long count = 0;
                if("UPDATE_ALL_TIMEBLOCK_TEMPLATE_ID".equals(items[0].kind)) {
                    // the ids arrive as a comma separated list
                    if (items[0].id != null) {
                        // Blank parts are skipped: "3, 5,,8" gives [3, 5, 8], and an empty string
                        // gives an empty list passed to updateRange.
                        String[] parts = items[0].id.split(",");
                        List<Long> ids = null;
                        for (int index = 0; index < parts.length; index++) {
                            if (index == 0) {
                                ids = new ArrayList<>();
                            }
                            if (!parts[index].trim().isEmpty()) {
                                ids.add(Long.valueOf(parts[index].trim()));
                            }
                        }
                        if (ids != null) {
                            count = manager.timeblockDao.updateRange(items[0].templateId, ids,
                                    DateTimeUtils.getUtcNow());
                        }
                    }
                }
                else {
                    // For a single timeblock, the template value comes from lastModified and the
                    // timeblock id from id, which must parse as a long.
                    count = manager.timeblockDao.setTemplate(items[0].lastModified,
                            Long.parseLong(items[0].id), DateTimeUtils.getUtcNow());
                }
                TimeblockItem obj = new TimeblockItem();
                // Both update kinds are reported under UPDATE_TIMEBLOCK_ROLE_ID, so onPostExecute
                // routes them the same way.
                obj.kind = "UPDATE_TIMEBLOCK_ROLE_ID";
                obj.result = count;
                obj.id = items[0].id;
                obj.description = items[0].description;
                obj.lastModified = items[0].lastModified;
                obj.templateId = items[0].templateId;
                itemsToPost.add(obj);
            }
            else if("UPDATE_TIMEBLOCK_TEMPLATE_ID_TO_DEFAULT".equals(items[0].kind)) {
                // The default is the first template from serviceDao, and the timeblock id here is
                // read from title, not id.
                Reservation defaultTemplate = manager.serviceDao.getFirst();
                long count = manager.timeblockDao.setTemplate(defaultTemplate.id,
                        Long.parseLong(items[0].title), DateTimeUtils.getUtcNow());
                TimeblockItem obj = new TimeblockItem();
                obj.kind = "UPDATE_TIMEBLOCK_TEMPLATE_ID_TO_DEFAULT";
                obj.result = count;
                obj.id = items[0].id;
                obj.description = items[0].description;
                obj.lastModified = items[0].lastModified;
                obj.templateId = items[0].templateId;
                itemsToPost.add(obj);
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
        List<TimeblockItem> itemPosted2 = (List<TimeblockItem>)(itemsPosted2);
        if(itemPosted2 != null && itemPosted2.size() > 0) {

            for(TimeblockItem itemPosted : itemPosted2) {
                // Save and bulk results go to showAddNewTimeblockResult, deletes to
                // showDeleteTimeblockResults, and template updates to showUpdateTimeblockResults;
                // drag updates post nothing.
                if("SAVE_TIMEBLOCK".equals(itemPosted.action) ||
                        "CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(itemPosted.kind) ||
                        "SAVE_AND_ADD_NEW".equals(itemPosted.action)) {

                    listener.showAddNewTimeblockResult(
                                    itemPosted.result,
                                    itemPosted.id,
                                    itemPosted.code,
                                    itemPosted.name,
                                    itemPosted.region,
                                    itemPosted.type,
                                    itemPosted.count,
                                    itemPosted.archived,
                                    itemPosted.active,
                                    itemPosted.action,
                                    itemPosted.label,
                                    itemPosted.sortOrder);
                }
                else if("DELETE_TIMEBLOCK".equals(itemPosted.action)) {
                    listener.showDeleteTimeblockResults(itemPosted.id, (int)itemPosted.result);
                }
                else if("UPDATE_TIMEBLOCK_ROLE_ID".equals(itemPosted.kind) ||
                        "UPDATE_ALL_TIMEBLOCK_TEMPLATE_ID".equals(itemPosted.kind)) {
                    listener.showUpdateTimeblockResults(itemPosted.id, (int)itemPosted.result, itemPosted.lastModified);
                }
                else if("UPDATE_TIMEBLOCK_TEMPLATE_ID_TO_DEFAULT".equals(itemPosted.kind)) {
                    // -1 takes the place of the template value, which the default-template path
                    // never reads from lastModified.
                    listener.showUpdateTimeblockResults(itemPosted.id, (int)itemPosted.result, -1L);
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
