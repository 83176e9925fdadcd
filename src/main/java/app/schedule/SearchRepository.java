/*
 * Runs keyword searches against the reminder DAO and converts the stored rows into app models:
 * DetailedJourney rows become Task2, ExtendedRecord rows become GoalItem, and Summary rows become
 * ListItem. search picks a DAO query by the type string and puts the converted tasks into one list
 * of a Plan, while searchEvents and searchNotes return their lists directly. Each search wraps the
 * keyword in asterisks and passes limit, page and cleaned through unchanged. The converters return
 * empty lists for null input.
 */
package app.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import app.action.ItemDao;
import app.model.Attachment;
import app.model.EventSchedule;
import app.model.GoalItem;
import app.model.ListItem;
import app.model.Plan;
import app.model.Task2;
import app.model2.DetailedJourney;
import app.model2.ExtendedRecord;
import app.model2.ActionRepeat;
import app.model2.Leg;

import app.model2.Summary;

final public class SearchRepository {

    /**
     * The single DAO behind every query and behind the parent lookups in toTasks.
     */
    @NonNull
    public final ItemDao dao;

    @NonNull
    public List<Task2> toTasks(@Nullable List<DetailedJourney> records) {
        final List<Task2> items = new ArrayList<>();
        if (records != null) {
            for (DetailedJourney record : records) {
                Task2 task2 = new Task2();
                task2.id = record.id;
                // The record id fills both id and elapsedMillis.
                task2.elapsedMillis = record.id;
                task2.key = record.code;
                // The count is stored as text, so 3 becomes "3".
                task2.summary = String.valueOf(record.count);
                task2.description = record.name;
                task2.reminderDate = record.arrivalDate;
                task2.modifiedDate = record.modifiedDate;
                task2.createdDate = record.startDate;
                task2.goalId = record.createdAt;
                task2.roleId = record.updatedAt;

                // a non-checklist parent supplies the key and dates
                if (record.distance > 0) {
                    // This is one extra query for each record with a positive distance. A missing
                    // parent or a checklist parent leaves the record's own dates in place and
                    // parentKey unset.
                    final DetailedJourney parent = dao.getById(record.distance);
                    if (parent != null && !"TASK_TYPE_CHECKLIST".equalsIgnoreCase(parent.code)) {
                        task2.parentKey = parent.code;
                        task2.reminderDate = parent.arrivalDate;
                        task2.modifiedDate = parent.modifiedDate;
                        task2.createdDate = parent.startDate;
                    }
                }

                // sections and schedules are assigned only for non-empty lists, so an empty or
                // null source leaves those task fields as Task2 initialises them.
                if (record.detailedSegments != null && record.detailedSegments.size() > 0) {
                    List<Attachment> list = new ArrayList<>();
                    for (Leg segment : record.detailedSegments) {
                        Attachment attachment = new Attachment();
                        attachment.id = segment.id;
                        attachment.actionId = segment.distance;
                        attachment.type = segment.fromCode;
                        attachment.value = segment.toCode;
                        attachment.time = segment.carrier;
                        list.add(attachment);
                    }
                    task2.sections = list;
                }

                if (record.actionRepeats != null && record.actionRepeats.size() > 0) {
                    List<EventSchedule> list = new ArrayList<>();
                    for (ActionRepeat section : record.actionRepeats) {
                        EventSchedule eventSchedule = new EventSchedule();
                        eventSchedule.id = section.id;
                        eventSchedule.actionId = section.actionId;
                        eventSchedule.repeatType = section.repeatType;
                        eventSchedule.repeatDays = section.repeatDays;
                        eventSchedule.untilType = section.untilType;
                        eventSchedule.untilValue = section.untilValue;
                        eventSchedule.timeBlockId = section.timeBlockId;
                        eventSchedule.startDate = section.startDate;
                        list.add(eventSchedule);
                    }
                    task2.schedules = list;
                }
                items.add(task2);
            }
        }
        return items;
    }

    @NonNull
    public List<GoalItem> toEvents(@Nullable List<ExtendedRecord> records) {
        final List<GoalItem> items = new ArrayList<>();
        if (records != null) {
            for (ExtendedRecord record : records) {
                GoalItem eventSchedule = new GoalItem();
                eventSchedule.id = record.id;
                eventSchedule.name = record.name;
                eventSchedule.roleId = record.size;
                eventSchedule.address = record.nickname;
                items.add(eventSchedule);
            }
        }

        return items;
    }

    @NonNull
    public List<ListItem> toNotes(@Nullable List<Summary> records) {
        List<ListItem> items = new ArrayList<>();
        if (records != null) {
            for (Summary record : records) {
                ListItem task = new ListItem();
                task.id = record.id;
                task.name = record.name;
                task.code = record.code;
                task.region = record.region;
                task.level = record.level;
                items.add(task);
            }
        }

        return items;
    }

    @NonNull
    public Plan search(@NonNull String keyword, int limit, int page, int cleaned, @NonNull String authToken) {
        // The keyword is placed between asterisks, so gym becomes *gym*.
        final String query = String.format("*%s*", keyword);
        Plan plan = new Plan();
        if ("SEARCH_ALL".equals(authToken)) {
            plan.tasks = toTasks(dao.searchByName(query, limit, page, cleaned));
        } else if ("SEARCH_TYPE_PLANNED".equals(authToken)) {
            plan.tasks = toTasks(dao.searchByOwner(query, limit, page, cleaned));
        } else if ("SEARCH_TYPE_NOT_PLANNED".equals(authToken)) {
            plan.tasks = toTasks(dao.searchByTag(query, limit, page, cleaned));
        } else if ("SEARCH_TYPE_REPEATING".equals(authToken)) {
            plan.tasks = toTasks(dao.searchByCode(query, limit, page, cleaned));
        } else if ("SEARCH_TYPE_REMINDERS".equals(authToken)) {
            // Reminder results go to completedTasks and without-goal results go to overdueTasks;
            // the other four types fill tasks.
            plan.completedTasks = toTasks(dao.searchByKeyword(query, limit, page, cleaned));
        } else if ("SEARCH_TYPE_WITHOUT_GOAL".equals(authToken)) {
            plan.overdueTasks = toTasks(dao.searchByPath(query, limit, page, cleaned));
        }

        return plan;
    }

    @NonNull
    public List<GoalItem> searchEvents(@NonNull String keyword, int limit, int page, int cleaned) {
        final String query = String.format("*%s*", keyword);
        return toEvents(dao.searchByTitle(query, limit, page, cleaned));
    }

    @NonNull
    public List<ListItem> searchNotes(@NonNull String keyword, int limit, int page, int cleaned) {
        final String query = String.format("*%s*", keyword);
        return toNotes(dao.searchByLabel(query, limit, page, cleaned));
    }

    /**
     * Takes the reminder DAO from DatabaseManager using the application context.
     */
    public SearchRepository() {
        this.dao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getReminderDao();
    }

}
