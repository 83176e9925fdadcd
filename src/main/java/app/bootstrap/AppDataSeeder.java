/*
 * Seeds and repairs the app's database at setup time. It builds default setting rows as Query
 * objects and a default time block list, and makes sure a default template exists, linking every
 * pending time block to it. It creates tasks with their repeat and reminder rows, plus an optional
 * training goal. Raw SQL rewrites the time block config rows to point at role ids and shifts child
 * action drag positions. Most methods fetch the shared database through
 * DatabaseManager.getDatabase with the same arguments. seedTimeblockConfig finishes by calling
 * collectGoalIds, and createTrainingGoal goes through createTask, which calls addReminder.
 */
package app.bootstrap;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.action.TemplateDao;
import app.action.TimeBlockDao;
import app.action.RoleDao;
import app.model2.ActionRepeat;
import app.model2.DetailedJourney;
import app.model2.Journey;
import app.model2.Leg;
import app.model2.Plan;
import app.model2.Query;
import app.model2.Record;
import app.model2.Reservation;
import app.model2.Summary;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class AppDataSeeder {

    /**
     * Holds the three keys that getBackupSettings also uses as the origins of its GDRIVE rows.
     */
    public static ArrayList settingKeys;
    static {
        settingKeys = new ArrayList<String>();
        settingKeys.add("LAST_BACKED_UP_TIME");
        settingKeys.add("LAST_RESTORED_TIME");
        settingKeys.add("GDRIVE_LAST_MODIFIED_TIME");
    }

    /**
     * Starts ensureDefaultTemplate on a background thread. It then deletes, through the time block
     * DAO, every distinct GOAL_ID found on config rows whose image path is the ROLE_DEFAULT_LABEL
     * marker.
     */
    public static void collectGoalIds (SupportSQLiteDatabase db)
    {
        final SupportSQLiteDatabase finalDatabase = db;
        // The template work runs on its own thread, so nothing orders it against the query and
        // deletions below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDataSeeder.ensureDefaultTemplate();
            }
        }).start();

        TimeBlockDao timeBlockDao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getTimeBlockDao();
        // A null handle falls back to the writable database of the shared manager.
        // seedTimeblockConfig passes its own handle instead.
        SupportSQLiteDatabase database = (finalDatabase == null) ? DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getOpenHelper().getWritableDatabase() : finalDatabase;
        Cursor cursor = database.query("SELECT distinct GOAL_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_IMAGE_PATH='ROLE_DEFAULT_LABEL'");
        // moveToPosition(0) returns false on an empty result, so no deletion happens. Otherwise
        // the do-while visits every row.
        if (cursor.moveToPosition(0)) {
            do {
                // String.valueOf turns a NULL column into the text "null", not a null reference.
                String auxId  = String.valueOf(cursor.getString(0));
                timeBlockDao.deleteByName(auxId);
            }while (cursor.moveToNext());
        }
    }

    /**
     * Returns a new, unsaved Summary with id 0 only when the trimmed name is non-empty and the DAO
     * finds no match. It returns null for blank names and for names that already exist, so the
     * caller must insert the result itself.
     */
    public static Summary createTagIfMissing ( RoleDao dao, String tagName )
    {
        if ((tagName != null) && (!tagName.trim().isEmpty()))
        {
            List<Summary> list = dao.getByName(tagName.trim());
            if ((list == null) || (list.isEmpty()))
            {
                Summary tag = new Summary();
                tag.id = 0L;
                tag.name = tagName.trim();
                // Places the new tag after all existing ones. For example, 4 existing rows give a
                // count of 5.
                tag.count = dao.countAll() + 1;
                tag.start = DateTimeUtils.getUtcNow();
                tag.end = DateTimeUtils.getUtcNow();
                return tag;
            }
        }
        return null;
    }

    /**
     * Resolves a string resource by its name in the app package. It returns "" when the name is
     * unknown or the lookup fails, so callers never get null.
     */
    public static String getStringByName(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "string", "io.torlatia.effectiveone");
        // getIdentifier returns 0 when no resource has that name.
        if (resId == 0) {
            return "";
        } else {
            try {
                return context.getString(resId);
            } catch (Resources.NotFoundException e) {
                return "";
            }
        }
    }

    /**
     * Finds the first template through getThemeDao, or inserts one that repeats every day forever
     * and is marked as default. It then calls setTemplate with that template's id for each pending
     * time block.
     */
    public static void ensureDefaultTemplate() {
        TemplateDao templateDao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getThemeDao();
        TimeBlockDao timeBlockDao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getTimeBlockDao();

        // A null DAO skips both the template creation and the linking.
        if (templateDao != null) {
            Reservation first = templateDao.getFirst();
            long id;
            if (first == null) {
                Reservation template = new Reservation();
                template.name = getStringByName(EffectiveOne.instance.getApplicationContext(), "default_template_name");
                template.repeatsStartTime = DateTimeUtils.getUtcNow();
                template.creationTime = DateTimeUtils.getUtcNow();
                template.updateTime = DateTimeUtils.getUtcNow();
                template.order = 0;
                template.repeatTypeId = "REPEATS_EVERYDAY";
                template.repeatUntilTypeId = "REPEATS_FOREVER";
                template.repeatUntilTypeData = EffectiveOne.getAppContext().getString(R.string.REPEATS_FOREVER);
                template.isDefault = 1;
                boolean flag = false;
                // The id returned by the insert is used for linking below, the same way an
                // existing template's id is.
                id = templateDao.insertOrUpdate(flag, template);
            } else {
                id = first.id;
            }
            // A non-positive id skips the linking, so no time block gets that id.
            if (id > 0) {
                List<Plan> timeBlocks = timeBlockDao.getAllPending();
                for (Plan timeBlock : timeBlocks) {
                    timeBlockDao.setTemplate(id, timeBlock.id, DateTimeUtils.getUtcNow());

                }
            }
        }
    }

    /**
     * Builds one Leg row for the given parent id and reminder type, then inserts it through the
     * action DAO. Its time fields come from the calendar after shifting it by reminderValue
     * minutes.
     */
    public static void addReminder(Calendar calendar, long parentId, DatabaseManager database, String reminderType, String reminder, int reminderValue) {
        List<Leg> reminders = new ArrayList<>();
        Leg actionReminder = new Leg();
        actionReminder.distance = parentId;
        actionReminder.fromCode = reminderType;
        actionReminder.toCode = reminder;
        // This mutates the caller's Calendar. For example, 9:50 AM plus 15 becomes 10:05 AM, and
        // carrier is built from that.
        calendar.add(Calendar.MINUTE, reminderValue);
        // Calendar.HOUR is the 12-hour field, 0 to 11. AM_PM equal to 0 means AM.
        actionReminder.carrier = DateTimeUtils.padTwoDigits(calendar.get(Calendar.HOUR)) + ":" + DateTimeUtils.padTwoDigits(calendar.get(Calendar.MINUTE)) + " " + (calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM");

        actionReminder.seats = 1;
        // departure and arrival refer to the same Calendar object, so a later change to it shows
        // through both.
        actionReminder.departure = calendar;
        actionReminder.arrival = calendar;
        reminders.add(actionReminder);

        database.getActionDao().insertAndAssignIds(reminders);
    }

    /**
     * Creates an action and, depending on the arguments, a repeat row and a reminder. The current
     * time block decides which path runs.
     */
    public static void createTask (long timeBlockId, long roleId, String description, String notes, String repeatSpan, String repeatEnd, String repeatFinish, String reminderType, String reminder, int reminderTime, int difficulty, Calendar calendar, Calendar scheduledTime)
    {
        DatabaseManager database = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null);
        List<DetailedJourney> existingActions = database.getGoalDao().getActionViewsByName(description);

        // An existing action with a negative difficulty blocks re-creation.
        if (existingActions != null && !existingActions.isEmpty() && existingActions.get(0).rating < 0)
            return;

        // The new action's status becomes the action count plus one. For example, 12 existing
        // actions give 13.
        int count = database.getGoalDao().countAllActions();
        Plan timeBlock = database.getTimeBlockDao().getCurrent();

        Journey action = new Journey();
        action.createdAt = roleId;
        action.updatedAt = timeBlockId;
        action.code = "TASK_TYPE_SINGLE_TASK";
        action.name = description;
        action.description = notes;
        action.startDate = DateTimeUtils.getUtcNow();
        action.endDate = DateTimeUtils.getUtcNow();
        action.status = count + 1;
        action.distance = -1L;
        action.rating = difficulty;
        action.count = 0;
        Calendar utcNow = DateTimeUtils.getUtcNow();

        // With no current time block, the action is stored without schedule or repeat data. It
        // always gets a REMINDER_TYPE_TODAY reminder, whatever reminderType was passed.
        if (timeBlock != null)
        {
            // A null calendar leaves arrivalDate, modifiedDate and notes unset. Otherwise notes
            // holds the current time block id as text.
            if (calendar != null) {
                action.arrivalDate = calendar;
                if (scheduledTime != null) {
                    action.modifiedDate = scheduledTime;
                }
                action.notes = String.valueOf(timeBlock.id);
            }
            long actionId = database.getGoalDao().storeAction(false, action);

            // The repeat row uses the current time block's id, not the timeBlockId argument.
            if (repeatSpan != null) {

                List<ActionRepeat> actionRepeats = new ArrayList<>();
                ActionRepeat actionRepeat = new ActionRepeat();
                actionRepeat.actionId = actionId;
                actionRepeat.repeatType = repeatSpan;
                actionRepeat.repeatDays = null;
                actionRepeat.untilType = repeatEnd;
                actionRepeat.untilValue = repeatFinish;
                actionRepeat.timeBlockId = String.valueOf(timeBlock.id);
                actionRepeat.actionRepeatOrder = 1;
                actionRepeat.startDate = utcNow;
                actionRepeat.actionRepeatUpdateTimeUtc = utcNow;
                actionRepeats.add(actionRepeat);
                database.getNoteDao().insertAndSetIds(actionRepeats);
            }

            if (reminderType != null) {
                // For the three scheduled-date types, a null reminder defaults to the new action's
                // own id. Any other type gets an empty string.
                if (reminder == null) {
                    if ("REMINDER_TYPE_ON_SCHEDULED_DATE".equals(reminderType) || "REMINDER_TYPE_ON_REPEATS_DATE".equals(reminderType) || "REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE".equals(reminderType))
                        reminder = String.valueOf(actionId);
                    else
                        reminder = "";
                }
                // utcNow is the same object stored as the repeat row's start and update time, and
                // addReminder advances it by reminderTime minutes.
                addReminder(utcNow, actionId, database, reminderType, reminder, reminderTime);
                AppUtils.rescheduleDailyReminder(EffectiveOne.getAppContext());
            }
        } else {
            long actionId = database.getGoalDao().storeAction(false, action);
            addReminder(utcNow, actionId, database, "REMINDER_TYPE_TODAY", "", reminderTime);
            AppUtils.rescheduleDailyReminder(EffectiveOne.getAppContext());
        }
    }

    /**
     * Returns four default rows: a backup interval of NEVER, plus last-backed-up, last-restored
     * and last-modified values in the GDRIVE category. The first two use "-" as their placeholder.
     */
    public static List<Query> getBackupSettings ( )
    {
        List<Query> settings = new ArrayList<>();
        Query autoBackupInterval = new Query();
        autoBackupInterval.origin = "BACK_UP_INTERVAL";
        autoBackupInterval.destination = "NEVER";
        // The keyword shows the localized text, while destination keeps the fixed NEVER value.
        autoBackupInterval.keyword = getStringByName(EffectiveOne.instance.getApplicationContext(),"NEVER");
        autoBackupInterval.includeExpired = true;
        autoBackupInterval.category = "BACK_UP_INTERVAL";
        autoBackupInterval.maxStops = 1;
        autoBackupInterval.directOnly = true;
        autoBackupInterval.fromDate = DateTimeUtils.getUtcNow();
        autoBackupInterval.toDate = DateTimeUtils.getUtcNow();
        settings.add(autoBackupInterval);

        Query lastBackedUp = new Query();
        lastBackedUp.origin = "LAST_BACKED_UP_TIME";
        lastBackedUp.destination = "LAST_BACKED_UP_TIME";
        lastBackedUp.keyword = "-";
        lastBackedUp.includeExpired = false;
        lastBackedUp.category = "GDRIVE";
        lastBackedUp.maxStops = 1;
        lastBackedUp.directOnly = true;
        lastBackedUp.fromDate = DateTimeUtils.getUtcNow();
        lastBackedUp.toDate = DateTimeUtils.getUtcNow();
        settings.add(lastBackedUp);

        Query lastRestored = new Query();
        lastRestored.origin = "LAST_RESTORED_TIME";
        lastRestored.destination = "LAST_RESTORED_TIME";
        lastRestored.keyword = "-";
        lastRestored.includeExpired = false;
        lastRestored.category = "GDRIVE";
        lastRestored.maxStops = 1;
        lastRestored.directOnly = true;
        lastRestored.fromDate = DateTimeUtils.getUtcNow();
        lastRestored.toDate = DateTimeUtils.getUtcNow();
        settings.add(lastRestored);

        Query lastModified = new Query();
        lastModified.origin = "GDRIVE_LAST_MODIFIED_TIME";
        lastModified.destination = "GDRIVE_LAST_MODIFIED_TIME";
        // Starts the last-modified time at a formatted distant-past date instead of "-".
        lastModified.keyword = DateTimeUtils.formatUtcDateTime(DateTimeUtils.getDistantPast());
        lastModified.includeExpired = false;
        lastModified.category = "GDRIVE";
        lastModified.maxStops = 1;
        // Unlike the other three rows, directOnly is not set on this one.
        lastModified.fromDate = DateTimeUtils.getUtcNow();
        lastModified.toDate = DateTimeUtils.getUtcNow();
        settings.add(lastModified);

        return settings;
    }

    /**
     * Returns one setting row whose default keyword, NO, is stored under
     * TIMEBLOCK_HORIZONTAL_VIEW.
     */
    public static Query getTimeblockViewSetting ( )
    {
        Query showGoals = new Query();
        showGoals.origin = "TIMEBLOCK_HORIZONTAL_VIEW";
        showGoals.destination = "TIMEBLOCK_HORIZONTAL_VIEW";
        showGoals.keyword = "NO";
        showGoals.includeExpired = true;
        showGoals.category = "TIMEBLOCK_HORIZONTAL_VIEW";
        showGoals.maxStops = 1;
        showGoals.directOnly = true;
        showGoals.fromDate = DateTimeUtils.getUtcNow();
        showGoals.toDate = DateTimeUtils.getUtcNow();
        return showGoals;
    }
    /**
     * Returns a list with a single locked, active, archived block for 05:00 AM to 8:00 AM. Its
     * code is the localized TIMEBLOCK_5AMT8AM string and its type is HIT_MORNING_DEFAULT.
     */
    public static List<Plan> getDefaultTimeblocks ( )
    {
        List<Plan> defaultTimeBlocks = new ArrayList<>();
        Plan daytimeBlock = new Plan();
        {
            daytimeBlock.code = getStringByName(EffectiveOne.instance.getApplicationContext(),"TIMEBLOCK_5AMT8AM");
            daytimeBlock.name = "05:00 AM";
            daytimeBlock.region = "8:00 AM";
            daytimeBlock.type = "HIT_MORNING_DEFAULT";
            daytimeBlock.archived = true;
            daytimeBlock.count = 1;
            daytimeBlock.startDate = DateTimeUtils.getUtcNow();
            daytimeBlock.endDate = DateTimeUtils.getUtcNow();
            daytimeBlock.active = true;
            daytimeBlock.label = "DEFAULT";
            daytimeBlock.locked = true;
            defaultTimeBlocks.add(daytimeBlock);
        }
        return defaultTimeBlocks;
    }

    /**
     * Returns the LANGUAGE setting row with "en" as its default keyword.
     */
    public static Query getLanguageSetting ( )
    {
        Query language = new Query();
        language.origin = "LANGUAGE";
        language.destination = "LANGUAGE";
        language.keyword = "en";
        language.includeExpired = true;
        language.category = "LANGUAGE";
        language.maxStops = 1;
        language.directOnly = true;
        language.fromDate = DateTimeUtils.getUtcNow();
        language.toDate = DateTimeUtils.getUtcNow();
        return language;
    }

    /**
     * Returns the HIDE_QUOTES setting row with NO as its default keyword.
     */
    public static Query getHideQuotesSetting( ) {
        Query hideQuotes = new Query();
        hideQuotes.origin = "HIDE_QUOTES";
        hideQuotes.destination = "HIDE_QUOTES";
        hideQuotes.keyword = "NO";
        hideQuotes.includeExpired = true;
        hideQuotes.category = "HIDE_QUOTES";
        hideQuotes.maxStops = 1;
        hideQuotes.directOnly = true;
        hideQuotes.fromDate = DateTimeUtils.getUtcNow();
        hideQuotes.toDate = DateTimeUtils.getUtcNow();
        return hideQuotes;
    }

    /**
     * Creates a training goal and its first task inside one transaction. This happens only when a
     * DISABLE_USER_TRAINING row exists and its keyword is not YES.
     */
    public static void createTrainingGoal ( )
    {
        final Context context = EffectiveOne.getAppContext();
        final DatabaseManager database = DatabaseManager.getDatabase(context, false, null, null, null);
        List<Query> disableAutoAddTraining = database.getConfigDao().getByValue("DISABLE_USER_TRAINING");

        // A missing row stops creation just as YES does. getUserTrainingSetting supplies the
        // default NO row.
        if (disableAutoAddTraining == null || disableAutoAddTraining.size() <= 0 || "YES".equals(disableAutoAddTraining.get(0).keyword))
        {
            return;
        }


        Runnable task =  new Runnable()
        {
            @Override
            public void run() {
                // Uses the first role assignment's id. If there are none, it stays 0 and nothing
                // is created.
                List<Summary> roleAssignments = database.getRoleAssignmentDao().getAllRecords();
                long bizPartnerId = 0;
                if (roleAssignments != null && roleAssignments.size() > 0)
                {
                    bizPartnerId = roleAssignments.get(0).id;
                }

                if(bizPartnerId != 0L) {
                    Record role = new Record();
                    int count = database.getRoleDao().countAll();
                    // The name joins two localized strings with a space. The following fields take
                    // the goal's five localized description texts.
                    role.name = context.getResources().getString(R.string.training_text_label) + " " + context.getString(R.string.training_goal_name);
                    role.size = bizPartnerId;
                    role.code = "SHORT_TERM_GOAL";
                    role.type = context.getString(R.string.training_goal_specific_desc);
                    role.owner = context.getString(R.string.training_goal_measurable_desc);
                    role.region = context.getString(R.string.training_goal_achievable_desc);
                    role.status = context.getString(R.string.training_goal_relevant_desc);
                    role.label = context.getString(R.string.training_goal_time_bound_desc);
                    role.weight = 0;
                    role.version = -2;
                    // The goal is ranked after every existing role, so 3 roles give rank 4.
                    role.rank = count + 1;
                    role.endDate = DateTimeUtils.getUtcNow();
                    role.createdAt = DateTimeUtils.getUtcNow();
                    role.updatedAt = DateTimeUtils.getUtcNow();
                    long goalId = database.getRoleDao().upsertEntryWithId(false,role);

                    // The task gets difficulty -1. Because createTask skips a description whose
                    // first existing action has a negative rating, a second run does not duplicate
                    // this task.
                    createTask(bizPartnerId,
                                goalId,
                                context.getResources().getString(R.string.training_text_label) + " " + context.getString(R.string.training_task_add_purpose_name),
                                context.getString(R.string.training_task_add_purpose_notes),
                                "REPEATS_EVERY_DAY_UNTIL",
                                "REPEATS_UNTIL_EVENT",
                                "3",
                                "REMINDER_TYPE_ON_SCHEDULED_DATE",
                                null,
                                15,
                                -1,
                                DateTimeUtils.getUtcNow(),
                                null);
                }
            }
        };
        // Running the whole task in one transaction keeps the goal insert and the task inserts
        // together.
        database.runInTransaction(task);
    }

    /**
     * Returns a list with the default NO row for DISABLE_USER_TRAINING, the key that
     * createTrainingGoal checks.
     */
    public static List<Query> getUserTrainingSetting() {
        List<Query> settings = new ArrayList<>();
        Query userTraining = new Query();

        userTraining.origin = "DISABLE_USER_TRAINING";
        userTraining.destination = "DISABLE_USER_TRAINING";
        userTraining.keyword = "NO";
        userTraining.includeExpired = true;
        userTraining.category = "DISABLE_USER_TRAINING";
        userTraining.maxStops = 1;
        userTraining.directOnly = true;
        userTraining.fromDate = DateTimeUtils.getUtcNow();
        userTraining.toDate = DateTimeUtils.getUtcNow();

        settings.add(userTraining);

        return settings;
    }

    /**
     * Returns two rows: the notification day, stored as Sunday with a localized keyword, and the
     * notification time, 5:00 PM.
     */
    public static List<Query> getWeekplanSettings()
    {
        List<Query> settings = new ArrayList<>();

        Query weekPlanNotificationDay = new Query();
        weekPlanNotificationDay.origin = "WEEKPLAN_NOTIFICATION_DAY";
        weekPlanNotificationDay.destination = "Sunday";
        weekPlanNotificationDay.keyword = getStringByName(EffectiveOne.instance.getApplicationContext(), "sunday_fullname");
        weekPlanNotificationDay.includeExpired = true;
        weekPlanNotificationDay.category = "WEEKPLAN_NOTIFICATION_DAY";
        weekPlanNotificationDay.maxStops = 1;
        weekPlanNotificationDay.directOnly = true;
        weekPlanNotificationDay.fromDate = DateTimeUtils.getUtcNow();
        weekPlanNotificationDay.toDate = DateTimeUtils.getUtcNow();
        settings.add(weekPlanNotificationDay);

        Query weekPlanNotificationTime = new Query();
        weekPlanNotificationTime.origin = "WEEKPLAN_NOTIFICATION_TIME";
        weekPlanNotificationTime.destination = "WEEKPLAN_NOTIFICATION_TIME";
        weekPlanNotificationTime.keyword = "5:00 PM";
        weekPlanNotificationTime.includeExpired = true;
        weekPlanNotificationTime.category = "WEEKPLAN_NOTIFICATION_TIME";
        weekPlanNotificationTime.maxStops = 1;
        weekPlanNotificationTime.directOnly = true;
        weekPlanNotificationTime.fromDate = DateTimeUtils.getUtcNow();
        weekPlanNotificationTime.toDate = DateTimeUtils.getUtcNow();
        settings.add(weekPlanNotificationTime);

        return settings;
    }

    /**
     * Reads role ids by their image path. The DEFAULT role is required, and each of the five
     * specific roles falls back to it. It then updates six TIMEBLOCK_CONFIG_DATA rows, matched by
     * placeholder image paths, giving each a color, a GOAL_ID and, for four of them, a localized
     * name. Because the match value is overwritten by the color, a second run matches none of
     * those rows.
     */
    public static void seedTimeblockConfig (SupportSQLiteDatabase db)
    {
        String roleId;
        String healthID;
        String careerID;
        String familyID;
        String investorID;  //Money
        String studentID;
        Cursor cursor = db.query("SELECT distinct ROLE_ID FROM ROLES WHERE ROLE_IMAGE_PATH='DEFAULT'");
        // On an empty result the move fails, and getCount of 0 returns before any column is read.
        cursor.moveToPosition(0);
        if(cursor.getCount()>0) {
            roleId = String.valueOf(cursor.getLong(0));
        } else
            return;

        cursor = db.query("SELECT distinct ROLE_ID FROM ROLES WHERE ROLE_IMAGE_PATH='ic_healthy'");
        // Each of these lookups uses the first row only. A missing role falls back to the default
        // role id.
        if(cursor.moveToPosition(0))
            healthID = String.valueOf(cursor.getLong(0));
        else
            healthID = roleId;

        cursor = db.query("SELECT distinct ROLE_ID FROM ROLES WHERE ROLE_IMAGE_PATH='ic_career'");
        if(cursor.moveToPosition(0))
            careerID = String.valueOf(cursor.getLong(0));
        else
            careerID = roleId;

        cursor = db.query("SELECT distinct ROLE_ID FROM ROLES WHERE ROLE_IMAGE_PATH='ic_family'");
        if(cursor.moveToPosition(0))
            familyID = String.valueOf(cursor.getLong(0));
        else
            familyID = roleId;

        cursor = db.query("SELECT distinct ROLE_ID FROM ROLES WHERE ROLE_IMAGE_PATH='ic_investor'");
        if(cursor.moveToPosition(0))
            investorID = String.valueOf(cursor.getLong(0));
        else
            investorID = roleId;

        cursor = db.query("SELECT distinct ROLE_ID FROM ROLES WHERE ROLE_IMAGE_PATH='ic_student'");
        if(cursor.moveToPosition(0))
            studentID = String.valueOf(cursor.getLong(0));
        else
            studentID = roleId;

        ContentValues vals = new ContentValues();
        vals.put("TIMEBLOCK_IMAGE_PATH","#4E342E");
        vals.put("GOAL_ID",roleId);
        // The where clause selects by the old marker value, and this same update replaces it.
        db.update("TIMEBLOCK_CONFIG_DATA",SQLiteDatabase.CONFLICT_REPLACE,vals,"TIMEBLOCK_IMAGE_PATH='ALL_DAY_DEFAULT';",null);

        ContentValues vals2 = new ContentValues();
        vals2.put("TIMEBLOCK_IMAGE_PATH","#FF7043");
        vals2.put("GOAL_ID",healthID);
        db.update("TIMEBLOCK_CONFIG_DATA",SQLiteDatabase.CONFLICT_REPLACE,vals2,"TIMEBLOCK_IMAGE_PATH='HIT_MORNING_DEFAULT';",null);

        ContentValues vals3 = new ContentValues();
        vals3.put("TIMEBLOCK_IMAGE_PATH","#A0DCFB");
        vals3.put("GOAL_ID",studentID);
        vals3.put("TIMEBLOCK_NAME",getStringByName(EffectiveOne.instance.getApplicationContext(), "TIMEBLOCK_8AMT11AM"));
        db.update("TIMEBLOCK_CONFIG_DATA",SQLiteDatabase.CONFLICT_REPLACE,vals3,"TIMEBLOCK_IMAGE_PATH='MORNING_DEFAULT';",null);

        ContentValues vals4 = new ContentValues();
        vals4.put("TIMEBLOCK_IMAGE_PATH","#61c9ff");    //Money
        vals4.put("GOAL_ID",investorID);
        vals4.put("TIMEBLOCK_NAME",getStringByName(EffectiveOne.instance.getApplicationContext(), "TIMEBLOCK_11AMT3PM"));
        db.update("TIMEBLOCK_CONFIG_DATA",SQLiteDatabase.CONFLICT_REPLACE,vals4,"TIMEBLOCK_IMAGE_PATH='AFTERNOON_DEFAULT';",null);

        ContentValues vals5 = new ContentValues();
        vals5.put("TIMEBLOCK_IMAGE_PATH","#607D8B");
        vals5.put("GOAL_ID",careerID);
        vals5.put("TIMEBLOCK_NAME",getStringByName(EffectiveOne.instance.getApplicationContext(), "TIMEBLOCK_3PMTO7PM"));
        db.update("TIMEBLOCK_CONFIG_DATA",SQLiteDatabase.CONFLICT_REPLACE,vals5,"TIMEBLOCK_IMAGE_PATH='EVENING_DEFAULT';",null);

        ContentValues vals6 = new ContentValues();
        vals6.put("TIMEBLOCK_IMAGE_PATH","#37474F");
        vals6.put("GOAL_ID",familyID);
        vals6.put("TIMEBLOCK_NAME",getStringByName(EffectiveOne.instance.getApplicationContext(), "TIMEBLOCK_7PMT11PM"));
        db.update("TIMEBLOCK_CONFIG_DATA",SQLiteDatabase.CONFLICT_REPLACE,vals6,"TIMEBLOCK_IMAGE_PATH='NIGHT_DEFAULT';",null);
        // collectGoalIds then handles the config rows still marked ROLE_DEFAULT_LABEL, which none
        // of the updates above change.
        collectGoalIds(db);
    }

    /**
     * Shifts drag positions of child actions, those with a positive parent id, by one billion. It
     * does this only when some child is still below that threshold.
     */
    public static void offsetActionDragPositions (SupportSQLiteDatabase db)
    {
        String SQL_ = "" +
                "SELECT DISTINCT 1 " +
                "FROM ACTIONS " +
                "WHERE ACTION_PARENT_ID IS NOT NULL " +
                "AND ACTION_PARENT_ID > 0 " +
                "AND ACTION_DRAG_POSITION < 1000000000";
        // SELECT DISTINCT 1 yields one row if any match exists and zero otherwise, so updateCount
        // is 0 or 1.
        int updateCount = db.query(SQL_).getCount();

        final String SQL_OFFSET_DRAG_ORDERS = "" +
            "UPDATE ACTIONS " +
            "SET ACTION_DRAG_POSITION = ACTION_DRAG_POSITION + 1000000000 " +
            "WHERE ACTION_PARENT_ID IS NOT NULL " +
            "AND ACTION_PARENT_ID > 0 " +
            "AND ACTION_DRAG_POSITION < 1000000000";
        // Only rows below the offset are shifted, so position 7 becomes 1000000007. A second run
        // finds no match and changes nothing.
        if (updateCount == 1) {
            db.execSQL(SQL_OFFSET_DRAG_ORDERS);
        }
    }
}
