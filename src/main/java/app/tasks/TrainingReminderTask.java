/*
 * Seeds step-by-step training tasks into the local database in the background, picking the step by
 * a negative code. A run whose Task2 label is CHECK_TRAINING_TASKS_STATUS only reads the training
 * goal and returns its rating, id and timestamps. onPostExecute then clears that label and starts
 * a second run with the same Task2. That second run gets a step code from the Task2 priority, or
 * from a goal looked up by elapsedMillis when the priority is 0, finds the first training role
 * record, and creates that step's tasks through AppDataSeeder.createTask. Step 0 adds the purpose
 * task, -1 the roles intro, -2 goal and task suggestions per role assignment, and -3 or lower a
 * batch of feature tips, each passing the next lower code to the tasks it creates. Every run first
 * checks the DISABLE_USER_TRAINING config and does nothing when it blocks training.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.bootstrap.AppDataSeeder;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.Task2;
import app.model2.DetailedJourney;
import app.model2.Journey;
import app.model2.Query;
import app.model2.Record;
import app.model2.Summary;
import app.templates.GoalTemplates;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes Task2 inputs and yields a Task2 only for a status-check run that finds a goal; every other
 * run returns null from doInBackground, so onPostExecute does nothing for it.
 */
public final class TrainingReminderTask extends AsyncTask<Task2, Void, Task2> {

    /**
     * A WeakReference does not keep the context from being garbage collected; every resource
     * string lookup in doInBackground goes through get().
     */
    public final WeakReference<Context> contextRef;


    public TrainingReminderTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final void onPreExecute() {

    }

    /**
     * Only models[0] is read and any further arguments are ignored. A null or empty array returns
     * null without opening the database.
     */
    @Override
    public final Task2 doInBackground(Task2... models) {
        Task2 result = null;
        if (models != null && models.length > 0) {
            // The database is opened with the application context from EffectiveOne, while the
            // string lookups below use contextRef.
            DatabaseManager dbm = DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null, null, null);

            // training runs only when the setting exists and is not "YES"
            List<Query> configs = dbm.getConfigDao().getByValue("DISABLE_USER_TRAINING");
            // Only the first matching config row is consulted.
            if (configs == null || configs.size() == 0 || "YES".equals(configs.get(0).keyword)) {
                return result;
            }

            // Status check: the goal's rating goes into priority and its id into elapsedMillis, so
            // the follow-up run started in onPostExecute can resolve the step; sizeBytes and
            // startMillis carry its update and creation times. With no training goal the result
            // stays null and no follow-up run starts.
            if ("CHECK_TRAINING_TASKS_STATUS".equals(models[0].label)) {
                Journey journey = dbm.getGoalDao().findTrainingGoal();
                if (journey != null) {
                    int purposeId = journey.rating;
                    result = new Task2();
                    result.label = models[0].label;
                    result.priority = purposeId;
                    result.elapsedMillis = journey.id;
                    result.sizeBytes = journey.updatedAt;
                    result.startMillis = journey.createdAt;
                }
                return result;
            }

            // A priority of 0 is resolved from the goal whose id is in elapsedMillis; if that
            // lookup finds nothing, purposeId stays 0 and the purpose step at the end runs.
            int purposeId = models[0].priority;
            if (purposeId == 0L) {
                Journey journey = dbm.getGoalDao().getActionViewById(models[0].elapsedMillis);

                if (journey != null) {
                    purposeId = journey.rating;
                }
            }

            // The first role whose name equals the training goal name string, or contains the
            // training label string, supplies the parent (its size field) and the role id for the
            // tasks created below. Both stay 0 if no role matches or the list is null.
            long firstRoleId = 0L, circleId = 0L;
            List<Record> circles = dbm.getRoleDao().getAll();
            if (circles!= null) {
                for (Record circle : circles) {
                    if ( this.contextRef.get().getString(R.string.training_goal_name).equals(circle.name)
                            || circle.name.contains(this.contextRef.get().getString(R.string.training_text_label))) {
                        circleId = circle.size;
                        firstRoleId = circle.id;
                        break;
                    }
                }
            }
            // With purposeId -1 the new tasks get -2, with -2 they get -3, and so on. Positive
            // codes match no branch and create nothing.
            if (purposeId < 0) {
                // priority handed to the tasks created for this training step
                int nextPurposeId = purposeId - 1;
                // Step -1 creates one roles intro task that repeats daily until an event, with the
                // count argument "2" and a reminder on the scheduled date.
                if (purposeId == -1) {
//                    add roles intro
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.training_task_add_roles_text),
                            this.contextRef.get().getString(R.string.training_task_add_roles_notes),
                            "REPEATS_EVERY_DAY_UNTIL", "REPEATS_UNTIL_EVENT", "2",
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 60, nextPurposeId, null, null);
                } else if (purposeId == -2) {
//                    help roles serve purpose
                    List<Summary> roles = dbm.getRoleAssignmentDao().getAllRecords();
                    // Step -2 with existing role assignments: builds keyword lists from the names
                    // of the public fields of GoalTemplates, then picks template names for each
                    // role by substring match.
                    if (roles != null && roles.isEmpty() == false) {
                        HashMap<String, List<String>> coaches = new HashMap<>();
                        HashMap<String, List<String>> synonyms = new HashMap<>();
                        // A field whose name ends with _goal_template becomes a coaches entry. Its
                        // key is the full field name, and its first keyword is that name with the
                        // template suffix removed and lowercased, e.g.
                        // sport_specific_goal_template gives the keyword sport.
                        Field[] fields = GoalTemplates.class.getFields();
                        for (int i = 0; i < fields.length; i++) {
                            if (fields[i].getName().endsWith("_goal_template")) {
                                List<String> keyWords = new ArrayList<>();
                                // The longer suffixes are stripped before the bare _goal_template;
                                // otherwise a_measurable_goal_template would become a_measurable
                                // instead of a.
                                keyWords.add(fields[i].getName().replaceAll("_default_task_goal_template", "").replaceAll("_specific_goal_template", "")
                                        .replaceAll("_measurable_goal_template", "").replaceAll("_attainable_goal_template", "")
                                        .replaceAll("_relevant_goal_template", "").replaceAll("_timebound_goal_template", "")
                                        .replaceAll("_goal_template", "").trim().toLowerCase());
                                coaches.put(fields[i].getName(), keyWords);
                            }
                            // A field ending in _synonyms supplies extra keywords. Its lowercased
                            // name is resolved through AppUtils.getStringByName and split on
                            // commas, so a value "run,jog" adds run and jog. An empty result adds
                            // nothing. Entries are not trimmed here; the match below trims each
                            // one.
                            if (fields[i].getName().endsWith("_synonyms")) {
                                String keyword = fields[i].getName().replace("_synonyms", "").trim().toLowerCase();
                                String synonymsArray = AppUtils.getStringByName(fields[i].getName().toLowerCase().trim(), "");
                                if (!"".equals(synonymsArray)) {
                                    synonyms.put(keyword, Arrays.asList(synonymsArray.split(",")));
                                }
                            }
                        }

                        // Appends the synonym list to every coach entry whose first keyword equals
                        // the synonym key, so all template fields sharing a base keyword get the
                        // same extra words. get(0) always exists because each list was created
                        // with one element.
                        for (Map.Entry<String, List<String>> coachData : coaches.entrySet()) {
                            String key = coachData.getValue().get(0);
                            List<String> values = synonyms.get(key);
                            if (values!= null && !values.isEmpty()) {
                                coachData.getValue().addAll(synonyms.get(key));
                            }
                        }

                        // For each role assignment, a new Record is built as a suggested
                        // medium-term goal under that role, then a suggested task is attached to
                        // it.
                        for (Summary role : roles) {
                            Record circle = new Record();
                            String typeCode = role.name;

                            HashMap<String, String> templates = new HashMap<>();
                            // Each coach entry is checked against the role name by
                            // case-insensitive substring match. The inner break stops after the
                            // first matching keyword of one entry, but the outer loop continues.
                            // When several fields with the same suffix match, the slot keeps
                            // whichever is visited last in HashMap iteration order, and that order
                            // is unspecified.
                            for (Map.Entry<String, List<String>> coach : coaches.entrySet()) {

                                for (String expert : coach.getValue()) {
                                    if (typeCode.toLowerCase().trim().contains(expert.toLowerCase().trim())) {
                                        // The specific suffixes are tested before the bare
                                        // _goal_template because every key ends with it; testing
                                        // that one first would send every match to the generic
                                        // slot.
                                        if (coach.getKey().endsWith("_default_task_goal_template")) {
                                            templates.put("_default_task_goal_template", coach.getKey());
                                        } else if (coach.getKey().endsWith("_specific_goal_template")) {
                                            templates.put("_specific_goal_template", coach.getKey());
                                        } else if (coach.getKey().endsWith("_measurable_goal_template")) {
                                            templates.put("_measurable_goal_template", coach.getKey());
                                        } else if (coach.getKey().endsWith("_attainable_goal_template")) {
                                            templates.put("_attainable_goal_template", coach.getKey());
                                        } else if (coach.getKey().endsWith("_relevant_goal_template")) {
                                            templates.put("_relevant_goal_template", coach.getKey());
                                        } else if (coach.getKey().endsWith("_timebound_goal_template")) {
                                            templates.put("_timebound_goal_template", coach.getKey());
                                        } else if (coach.getKey().endsWith("_goal_template")) {
                                            templates.put("_goal_template", coach.getKey());
                                        }
                                        break;
                                    }
                                }
                            }

                            // Slots that no keyword matched fall back: the goal and default task
                            // slots get default template names, and the other five slots get an
                            // empty name.
                            if (!templates.containsKey("_goal_template")) {
                                templates.put("_goal_template", "default_goal_template");
                            }
                            if (!templates.containsKey("_default_task_goal_template")) {
                                templates.put("_default_task_goal_template", "default_default_task_goal_template");
                            }
                            if (!templates.containsKey("_specific_goal_template")) {
                                templates.put("_specific_goal_template", "");
                            }

                            if (!templates.containsKey("_measurable_goal_template")) {
                                templates.put("_measurable_goal_template", "");
                            }
                            if (!templates.containsKey("_attainable_goal_template")) {
                                templates.put("_attainable_goal_template", "");
                            }
                            if (!templates.containsKey("_relevant_goal_template")) {
                                templates.put("_relevant_goal_template", "");
                            }
                            if (!templates.containsKey("_timebound_goal_template")) {
                                templates.put("_timebound_goal_template", "");
                            }

                            // The goal title is the suggestion label followed by the string named
                            // in the _goal_template slot. The five optional slots fill type,
                            // owner, region, status and label.
                            circle.name = this.contextRef.get().getString(R.string.suggestion_text_label) + " " + AppUtils.getStringByName(templates.get("_goal_template"), "GOAL_TYPE");
                            // size links the new goal to the role assignment's id; the training
                            // role lookup above reads this same field as the parent id.
                            circle.size = role.id;
                            circle.code = "MEDIUM_TERM_GOAL";
                            circle.type = AppUtils.getStringByName(templates.get("_specific_goal_template"), null);
                            circle.owner = AppUtils.getStringByName(templates.get("_measurable_goal_template"), null);
                            circle.region = AppUtils.getStringByName(templates.get("_attainable_goal_template"), null);
                            circle.status = AppUtils.getStringByName(templates.get("_relevant_goal_template"), null);
                            circle.label = AppUtils.getStringByName(templates.get("_timebound_goal_template"), null);
                            circle.weight = 0;
                            // version is -2, the same value as this branch's step code.
                            circle.version = -2;
                            circle.rank = 1;
                            circle.createdAt = DateTimeUtils.getUtcNow();
                            circle.startDate = DateTimeUtils.getUtcNow();
                            circle.endDate = DateTimeUtils.getUtcNow();

                            // The id returned by upsertEntry becomes the role of the task created
                            // next, so each suggested task sits under its new goal, while circleId
                            // still points at the training role's parent.
                            long roleId = dbm.getRoleDao().upsertEntry(false, circle);

                            // Suggested tasks carry no repeat or reminder settings, pass 0 where
                            // the other steps pass 10 to 90, and are tagged -3.
                            AppDataSeeder.createTask(
                                    circleId, roleId,
                                    this.contextRef.get().getString(R.string.suggestion_text_label) + " " + AppUtils.getStringByName(templates.get("_default_task_goal_template"), "TASK_TYPE"),
                                    "",
                                    null, null, null,
                                    null, null, 0, nextPurposeId, null, null);
                        }
                    } else {
//                    add roles suggestion
                        List<?> roleNames = dbm.getRoleAssignmentDao().getAllNames();
                        // With no role assignment records, the overdue roles task is created only
                        // if the names list is also empty. It has a date reminder set to now and
                        // is tagged -3.
                        if (roleNames == null || roleNames.isEmpty()) {
                            AppDataSeeder.createTask(
                                    circleId, firstRoleId,
                                    this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.training_task_add_roles_overdue_text),
                                    this.contextRef.get().getString(R.string.training_task_add_roles_notes),
                                    null, null, null,
                                    "REMINDER_TYPE_ON_DATE", DateTimeUtils.formatUtcDateTime(DateTimeUtils.getUtcNow()), 60, nextPurposeId, DateTimeUtils.getUtcNow(), null);
                        }
                    }

                } else if (purposeId <= -3) {
                    // Step -3 or lower creates eleven feature tip tasks, each tagged purposeId -
                    // 1, so a run with -4 creates the same batch again tagged -5.
                    String title, notes;
                    Calendar reminderDate, reminderEndDate;

//                    assign a task to a day, week, month
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.add_timeblock_label_title);
                    notes = this.contextRef.get().getString(R.string.add_timeblock_label_notes);
                    // The time-block tip is reminded seven days from now, with an end date eight
                    // days from now.
                    reminderDate = DateTimeUtils.getUtcNow();
                    reminderDate.add(Calendar.DATE, 7);
                    reminderEndDate = DateTimeUtils.getUtcNow();
                    reminderEndDate.add(Calendar.DATE, 8);
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, notes,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 60, nextPurposeId, reminderDate, reminderEndDate);

//                    i'll do it later task label
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.add_label_title);
                    notes = this.contextRef.get().getString(R.string.add_label_notes);
                    // The remaining tips use fixed day offsets from now: 1 for labels, 3 for bulk
                    // add, 5 for sub items, 10 for start and end dates and for Drive sync, 15 for
                    // the Excel backup, 30 for the privacy policy and 60 for the community.
                    reminderDate = DateTimeUtils.getUtcNow();
                    reminderDate.add(Calendar.DATE, 1);
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, notes,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 60, nextPurposeId, reminderDate, null);

//                  bulk add save and add new
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.bulk_add_save_and_new_title);

                    reminderDate = DateTimeUtils.getUtcNow();
                    reminderDate.add(Calendar.DATE, 3);
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, null,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 20, nextPurposeId, reminderDate, null);

//                  undo_done_task
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.do_undo_title);
                    notes = this.contextRef.get().getString(R.string.do_undo_notes);
                    // The undo tip, like the overdue roles task, uses a date reminder set to the
                    // current time instead of a scheduled offset.
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, notes,
                            null, null, null,
                            "REMINDER_TYPE_ON_DATE", DateTimeUtils.formatUtcDateTime(DateTimeUtils.getUtcNow()), 90, nextPurposeId, DateTimeUtils.getUtcNow(), null);

//                  add sub items
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.add_sub_items_title);
                    reminderDate = DateTimeUtils.getUtcNow();
                    reminderDate.add(Calendar.DATE, 5);
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, null,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 30, nextPurposeId, reminderDate, null);

//                  start and end date
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.add_start_end_date_schedule);
                    reminderDate = DateTimeUtils.getUtcNow();
                    reminderDate.add(Calendar.DATE, 10);
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, null,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 40, nextPurposeId, reminderDate, null);

//                  backup to excel
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.take_back_up_to_excel);
                    reminderDate = DateTimeUtils.getUtcNow();
                    reminderDate.add(Calendar.DATE, 15);
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, null,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 90, nextPurposeId, reminderDate, null);

//                  sync to gdrive
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.sync_gdrive_title);
                    notes = this.contextRef.get().getString(R.string.sync_gdrive_notes);
                    reminderDate = DateTimeUtils.getUtcNow();
                    reminderDate.add(Calendar.DATE, 10);
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, notes,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 10, nextPurposeId, reminderDate, null);

//                  Privacy_policy_title
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.privacy_polciy_title);
                    reminderDate = DateTimeUtils.getUtcNow();
                    reminderDate.add(Calendar.DATE, 30);
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, null,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 10, nextPurposeId, reminderDate, null);

//                  join_community
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.join_our_community_title);
                    reminderDate = DateTimeUtils.getUtcNow();
                    reminderDate.add(Calendar.DATE, 60);
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, null,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 30, nextPurposeId, reminderDate, null);

//                  week_planning
                    title = this.contextRef.get().getString(R.string.training_text_label) + " " + this.contextRef.get().getString(R.string.week_planning_title);
                    // Week planning is scheduled for the next Saturday from DateTimeUtils instead
                    // of a day offset.
                    reminderDate = DateTimeUtils.getNextSaturday();
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            title, null,
                            null, null, null,
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 30, nextPurposeId, reminderDate, null);
                }
            } else if (purposeId == 0) {
//                    add training purpose
                String purposeName = this.contextRef.get().getString(R.string.training_text_label).concat(" ").concat(this.contextRef.get().getString(R.string.training_task_add_purpose_name));
                // The purpose task is created only if no goal already has this exact name, so
                // repeated runs at step 0 do not add it twice. It repeats daily until an event
                // with the count argument "3" and is tagged -1, the code of the roles intro step.
                List<DetailedJourney> goal = dbm.getGoalDao().getActionViewsByName(purposeName);
                if (goal == null || goal.isEmpty()) {
                    AppDataSeeder.createTask(
                            circleId, firstRoleId,
                            purposeName, this.contextRef.get().getString(R.string.training_task_add_purpose_notes),
                            "REPEATS_EVERY_DAY_UNTIL", "REPEATS_UNTIL_EVENT", "3",
                            "REMINDER_TYPE_ON_SCHEDULED_DATE", null, 15, -1, null, null);
                }
            }
        }

        // Every path other than the status check ends here with null, so onPostExecute starts no
        // follow-up for it.
        return null;
    }

    @Override
    public final void onPostExecute(Task2 result) {
        // Runs on the main thread after a status check that found a goal. Clearing the label sends
        // the follow-up run past the check branch to step handling, with the goal's rating as its
        // priority, instead of checking again.
        if (result != null && "CHECK_TRAINING_TASKS_STATUS".equals(result.label)) {
            result.label = null;

            // The follow-up uses the application context from EffectiveOne, not this task's weak
            // reference. THREAD_POOL_EXECUTOR lets it run in parallel with other AsyncTasks.
            new TrainingReminderTask(EffectiveOne.getContext()).executeOnExecutor(
                    AsyncTask .THREAD_POOL_EXECUTOR,
                    new Task2[]{ result
                    });
        }
    }
}
