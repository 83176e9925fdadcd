/*
 * Merges one action from a backup database, together with its child actions, into the live
 * database. It resolves the action's role ids and picks a matching local action by name, code and
 * start date. The backup copy overwrites that match only when its end date is not earlier, and an
 * unmatched action is inserted. The backup's children are then merged into the matched parent's
 * local children, inserted under it, or, when the backup has none, cleared, with DatabaseMerger
 * helpers relinking records to each stored id. Failures are reported, flagged through the shared
 * AtomicBoolean, and signalled on the merger's lock so a waiting caller can resume.
 */
package app.merge;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.bootstrap.DateTimeUtils;
import app.model2.DetailedJourney;
import app.model2.FullJourney;
import app.model2.Journey;
import app.model2.Plan;
import app.model2.Record;
import app.model2.Summary;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DatabaseMergeTask implements Runnable {

    /**
     * Shared with the caller and set to true when this run throws, so whoever started the merge
     * can check afterwards whether a task failed.
     */
    public final AtomicBoolean failed;
    public final FullJourney task;
    public final DatabaseManager database;
    /**
     * In this method the backup is only read (same-name lookups and children); every insert,
     * update and delete here goes through database.
     */
    public final DatabaseManager backupDatabase;
    public final DatabaseMerger helper;

    public DatabaseMergeTask(DatabaseMerger databaseMerger, FullJourney task, DatabaseManager database, DatabaseManager backupDatabase, AtomicBoolean failed) {
        this.failed = failed;
        this.task = task;
        this.database = database;
        this.backupDatabase = backupDatabase;
        this.helper = databaseMerger;
    }

    @Override
    public void run() {
        try {
            String recur = task.getCode();
            long summaryId = 0;
            long recordId = 0;
            // A non-blank roleName resolves to the first Summary with that name. subheadline then
            // resolves to the first Record, narrowed by that summary id when one was found. Either
            // id stays 0 when nothing matches.
            if (task.roleName != null && !task.roleName.trim().isEmpty()) {
                List<Summary> roles = database.getRoleAssignmentDao().getByName(task.roleName);
                if (roles != null && !roles.isEmpty()) {
                    summaryId = roles.get(0).getId();
                }
                List<Record> users = null;
                if (summaryId != 0 && task.subheadline != null) {
                    users = database.getRoleDao().getByNameSince(task.subheadline, summaryId);
                } else {
                    users = database.getRoleDao().getByName(task.subheadline);
                }
                if (users != null && !users.isEmpty()) {
                    recordId = users.get(0).getId();
                }
            }

            List<DetailedJourney> matchingActions;
            // Candidates are narrowed as far as the known keys allow: name, record id and code;
            // then name and code; then name alone.
            if (recordId != 0 && recur != null && task.getName() != null) {
                matchingActions = database.getGoalDao().findByNameRoleAndCode(task.getName(), recordId, recur);
            } else if (recur != null && task.getName() != null) {
                matchingActions = database.getGoalDao().findByNameAndCode(task.getName(), recur);
            } else {
                matchingActions = database.getGoalDao().getActionViewsByName(task.getName());
            }
            DetailedJourney matchingAction = null;
            // With several candidates, the first one whose UTC-formatted start date equals the
            // task's (ignoring case) wins. A null task start date picks none, and because the
            // single-candidate branch below needs exactly one, the task is then stored as new.
            if (matchingActions != null && matchingActions.size() > 1) {
                for (DetailedJourney action : matchingActions) {
                    if (action != null && task.getStartDate() != null && DateTimeUtils.formatUtcDateTime(task.getStartDate())
                            .equalsIgnoreCase(DateTimeUtils.formatUtcDateTime(action.getStartDate()))) {
                        matchingAction = action;
                        break;
                    }
                }
            }
            // A single candidate is accepted outright unless the backup itself holds more than one
            // action with this name; then the start dates must agree as well. Example: the local
            // database has one "Run" and the backup has two; only the backup "Run" whose start
            // date matches merges into it, and the other finds no match and is inserted.
            if (matchingAction == null && matchingActions != null && matchingActions.size() == 1) {
                List<DetailedJourney> backedUpActions = backupDatabase.getGoalDao().getActionViewsByName(task.getName());
                if (backedUpActions != null && backedUpActions.size() > 1) {
                    if (matchingActions.get(0) != null && matchingActions.get(0).getStartDate() != null
                            && DateTimeUtils.formatUtcDateTime(matchingActions.get(0).getStartDate()).equalsIgnoreCase(DateTimeUtils.formatUtcDateTime(task.getStartDate()))) {
                        matchingAction = matchingActions.get(0);
                    }
                } else {
                    matchingAction = matchingActions.get(0);
                }
            }
            boolean matchFound = false;
            boolean save = true;
            // Captured before setId may replace it with the matched local id, because the backup's
            // children are looked up under this original id further down.
            long actionId = task.getId();
            if (matchingAction != null) {
                matchFound = true;
                // A newer or equal end date wins: the backup row takes the match's id and
                // overwrites it when its end date is set and the match's is null or not later.
                // Otherwise nothing is stored for the parent. Example: backup ending on day 10
                // against local day 8 saves; a backup end date of null never saves over a match.
                if (task.getEndDate() != null && (matchingAction.getEndDate() == null || task.getEndDate().compareTo(matchingAction.getEndDate()) >= 0)) {
                    save = true;
                    task.setId(matchingAction.getId());
                } else {
                    save = false;
                }
            }
            long duplicateOfId = 0;
            if (save) {
                // The two ids are stored only as a pair; if either lookup failed, both fields are
                // reset to 0 rather than keeping the values carried over from the backup.
                if (summaryId != 0 && recordId != 0) {
                    task.setCreatedAt(recordId);
                    task.setUpdatedAt(summaryId);
                } else {
                    task.setCreatedAt(0);
                    task.setUpdatedAt(0);
                }
                // Non-empty notes are replaced by a plan id as text: the plan named by
                // getRemarks() when one exists, otherwise the current plan.
                if (task.getNotes() != null && !task.getNotes().isEmpty()) {
                    Plan plan = database.getTimeBlockDao().getByName(task.getRemarks());
                    if (plan != null) {
                        task.setNotes(String.valueOf(plan.getId()));
                    } else {
                        Plan defaultPlan = database.getTimeBlockDao().getCurrent();
                        task.setNotes(String.valueOf(defaultPlan.getId()));
                    }
                }
                // Status is set one past the action count, for updates as well as inserts; for
                // example, 12 stored actions give status 13.
                int maxStatus = database.getGoalDao().countAllActions();
                task.setStatus(maxStatus + 1);
                // storeAction is told whether a match was found. The merge and remap calls that
                // follow use the matched id for a match and the returned id otherwise, and they
                // are skipped when storeAction returns -1.
                long newId = database.getGoalDao().storeAction(matchFound, task);
                if (newId != -1) {
                    DatabaseMerger.mergeActionRecords(helper, task, matchFound ? task.getId() : newId);
                    DatabaseMerger.remapActionIds(helper, task, matchFound ? task.getId() : newId);
                }
                // Used as the parent id for children when the matched action's id is 0 or when
                // there was no match. It stays 0 when nothing was stored and can be -1 after a
                // failed store.
                duplicateOfId = newId;
            }
            // Children are reconciled whether or not the parent itself was saved, in one of three
            // ways: merged with existing local children, all inserted as new, or, when the backup
            // has none, the matched parent's local children are deleted.
            List<FullJourney> duplicateActions = backupDatabase.getGoalDao().findChildren(actionId);
            if (duplicateActions != null && duplicateActions.size() > 0) {
                List<FullJourney> actions = null;
                if (matchingAction != null) {
                    actions = database.getGoalDao().findChildren(
                            matchingAction.getId() != 0 ? matchingAction.getId() : duplicateOfId);
                }
                if (actions != null && actions.size() > 0) {
                    // Local children are indexed through DatabaseMerger.indexById and then looked
                    // up by each backup child's getName().
                    Map<String, FullJourney> actionsMap = DatabaseMerger.indexById(helper, actions);
                    for (FullJourney duplicateAction : duplicateActions) {
                        if (duplicateAction != null) {
                            save = true;
                            matchFound = false;
                            FullJourney action = actionsMap.get(duplicateAction.getName());
                            if (action != null) {
                                matchFound = true;
                                // Same end-date rule as the parent, applied child by child.
                                if (duplicateAction.getEndDate() != null && (action.getEndDate() == null || duplicateAction.getEndDate().compareTo(action.getEndDate()) >= 0)) {
                                    save = true;
                                    duplicateAction.setId(action.getId());
                                } else {
                                    save = false;
                                }
                            }
                            if (save) {
                                // The parent link points at the matched local parent when its id
                                // is non-zero, and at duplicateOfId otherwise.
                                duplicateAction.setDistance(matchingAction != null && matchingAction.getId() != 0 ? matchingAction.getId() : duplicateOfId);
                                long childSummaryId = 0;
                                long childRecordId = 0;
                                if (duplicateAction.roleName != null && !duplicateAction.roleName.trim().isEmpty()) {
                                    List<Summary> roles = database.getRoleAssignmentDao().getByName(duplicateAction.roleName);
                                    if (roles != null && !roles.isEmpty()) {
                                        childSummaryId = roles.get(0).getId();
                                    }
                                    List<Record> users = null;
                                    if (childSummaryId != 0 && duplicateAction.subheadline != null) {
                                        users = database.getRoleDao().getByNameSince(duplicateAction.subheadline, childSummaryId);
                                    } else {
                                        users = database.getRoleDao().getByName(duplicateAction.subheadline);
                                    }
                                    if (users != null && !users.isEmpty()) {
                                        childRecordId = users.get(0).getId();
                                    }
                                }
                                if (childSummaryId != 0 && childRecordId != 0) {
                                    duplicateAction.setCreatedAt(childRecordId);
                                    duplicateAction.setUpdatedAt(childSummaryId);
                                } else {
                                    duplicateAction.setCreatedAt(0);
                                    duplicateAction.setUpdatedAt(0);
                                }
                                if (duplicateAction.getNotes() != null && !duplicateAction.getNotes().isEmpty()) {
                                    Plan plan = database.getTimeBlockDao().getByName(duplicateAction.getRemarks());
                                    if (plan != null) {
                                        duplicateAction.setNotes(String.valueOf(plan.getId()));
                                    } else {
                                        duplicateAction.setNotes(String.valueOf(database.getTimeBlockDao().getCurrent().getId()));
                                    }
                                }
                                // Only new children get a status, one past getMaxChildStatus();
                                // matched children keep the status carried on the backup row.
                                if (!matchFound) {
                                    duplicateAction.setStatus(database.getGoalDao().getMaxChildStatus() + 1);
                                }
                                long newId = database.getGoalDao().storeAction(matchFound, duplicateAction);
                                DatabaseMerger.mergeActionRecords(helper, duplicateAction, matchFound ? duplicateAction.getId() : newId);
                                DatabaseMerger.remapActionIds(helper, duplicateAction, matchFound ? duplicateAction.getId() : newId);
                            }
                        }
                    }
                    // Pruning runs only when the backup has fewer children than the local map.
                    // Each local child whose key matches no backup child's name is deleted
                    // together with its notes, repeat events, dones and reminders. With equal
                    // counts nothing is removed.
                    if (duplicateActions.size() < actionsMap.size()) {
                        for (Map.Entry<String, FullJourney> entry : actionsMap.entrySet()) {
                            boolean removeAction = true;
                            for (FullJourney duplicateAction : duplicateActions) {
                                if (entry.getKey().equals(duplicateAction.getName())) {
                                    removeAction = false;
                                    break;
                                }
                            }
                            if (removeAction) {
                                database.getGoalDao().deleteAction(entry.getValue().getId());
                                database.getNoteDao().deleteByActionId(entry.getValue().getId());
                                database.getActionDao().deleteActionRepeatEvent(entry.getValue().getId());
                                database.getGoalDao().clearActionDones(entry.getValue().getId());
                                database.getGoalDao().deleteRemindersByAction(entry.getValue().getId());
                            }
                        }
                    }
                } else {
                    // There are no local children to merge with, or no matched parent, so each
                    // backup child is inserted fresh. It is stored with storeAction(false) and
                    // given a status one past getMaxChildStatus(), then merged and remapped under
                    // the returned id.
                    for (FullJourney duplicateAction : duplicateActions) {
                        if (duplicateAction != null) {
                            duplicateAction.setDistance(matchingAction != null && matchingAction.getId() != 0 ? matchingAction.getId() : duplicateOfId);
                            long childSummaryId = 0;
                            long childRecordId = 0;
                            if (duplicateAction.roleName != null && !duplicateAction.roleName.trim().isEmpty()) {
                                List<Summary> roles = database.getRoleAssignmentDao().getByName(duplicateAction.roleName);
                                if (roles != null && !roles.isEmpty()) {
                                    childSummaryId = roles.get(0).getId();
                                }
                                List<Record> users = null;
                                if (childSummaryId != 0 && duplicateAction.subheadline != null) {
                                    users = database.getRoleDao().getByNameSince(duplicateAction.subheadline, childSummaryId);
                                } else {
                                    users = database.getRoleDao().getByName(duplicateAction.subheadline);
                                }
                                if (users != null && !users.isEmpty()) {
                                    childRecordId = users.get(0).getId();
                                }
                            }
                            if (childSummaryId != 0 && childRecordId != 0) {
                                duplicateAction.setCreatedAt(childRecordId);
                                duplicateAction.setUpdatedAt(childSummaryId);
                            } else {
                                duplicateAction.setCreatedAt(0);
                                duplicateAction.setUpdatedAt(0);
                            }
                            if (duplicateAction.getNotes() != null && !duplicateAction.getNotes().isEmpty()) {
                                Plan plan = database.getTimeBlockDao().getByName(duplicateAction.getRemarks());
                                if (plan != null) {
                                    duplicateAction.setNotes(String.valueOf(plan.getId()));
                                } else {
                                    duplicateAction.setNotes(String.valueOf(database.getTimeBlockDao().getCurrent().getId()));
                                }
                            }
                            duplicateAction.setStatus(database.getGoalDao().getMaxChildStatus() + 1);
                            long newId = database.getGoalDao().storeAction(false, duplicateAction);
                            DatabaseMerger.mergeActionRecords(helper, duplicateAction, newId);
                            DatabaseMerger.remapActionIds(helper, duplicateAction, newId);
                        }
                    }
                }
            } else {
                // The backup parent has no children, so the matched parent's local children are
                // deleted along with their notes, repeat events, dones and reminders; without a
                // match there is nothing to clear.
                if (matchingAction != null) {
                    List<Journey> duplicateOfActions = database.getGoalDao().findChildJourneys(
                            matchingAction.getId() != 0 ? matchingAction.getId() : duplicateOfId);
                    if (duplicateOfActions != null) {
                        database.getGoalDao().delete(duplicateOfActions);
                        for (Journey action : duplicateOfActions) {
                            database.getNoteDao().deleteByActionId(action.getId());
                            database.getActionDao().deleteActionRepeatEvent(action.getId());
                            database.getGoalDao().clearActionDones(action.getId());
                            database.getGoalDao().deleteRemindersByAction(action.getId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends this task. It is reported with context keys, the shared failure
            // flag is raised, and mergeCompleted is cleared under the merger's lock before one
            // waiting thread is woken.
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("PROCESS", "DB merge utility failed for actions saving");
            FirebaseCrashlytics.getInstance().setCustomKey("BACK or Restore?", DatabaseMerger.isLocal(helper) ? "RESTORE" : "BACKUP");
            FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", DatabaseMerger.getBackupType(helper));
            failed.set(true);
            // notify may only be called while holding the object's monitor, hence the synchronized
            // block.
            synchronized (DatabaseMerger.getLock(helper)) {
                DatabaseMerger.getMergeCompleted(helper).set(false);
                DatabaseMerger.getLock(helper).notify();
            }
        }
    }
}
