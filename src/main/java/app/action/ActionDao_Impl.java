/*
 * Reads and writes to-do actions in the ACTIONS table, together with their repeats, reminders and
 * reminder and done events, through one Room database. Writes of whole entities go through the
 * Room adapters, each inside a transaction the calling method opens and commits. Column-level
 * writes go through execute, which binds positional arguments and runs one statement in its own
 * transaction. Reads bind arguments to a pooled RoomSQLiteQuery and walk the cursor. Every view
 * row then runs two more queries for its repeats and reminders, and every full row runs two more
 * for its reminder and done events. Every read and write first asserts that the caller is not
 * inside a suspending transaction.
 */
package app.action;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;
import app.model2.ActionRepeat;
import app.model2.DetailedJourney;
import app.model2.Event;
import app.model2.FullJourney;
import app.model2.Journey;
import app.model2.Leg;
import app.model2.TimeSlot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access for ACTIONS and the two event tables written with it (ACTIONS_DONE_EVENTS as
 * TimeSlot, ACTIONS_REMINDERS_EVENTS as Event). Action views (DetailedJourney) carry the goal and
 * role names, the role image, the repeat count and the goal's accomplished flag, and are loaded
 * with their repeats and reminders.
 */
public final class ActionDao_Impl extends ActionDao {
    /** ACTIONS.* plus the view columns; role through the action's goal, as in findActions. */
    private static final String VIEW = "SELECT actions.*, goal.GOAL_NAME AS goalName, role.ROLE_NAME AS roleName, role.ROLE_IMAGE_PATH AS roleImagePath, (SELECT COUNT(*) FROM ACTIONS_REPEATS repeats WHERE repeats.ACTION_ID = actions.ACTION_ID) AS repeatsCount, 0 AS isCheckListItem, goal.GOAL_ACCOMPLISHED AS goalAccomplished FROM ACTIONS actions LEFT JOIN GOALS goal ON goal.GOAL_ID = actions.GOAL_ID LEFT JOIN ROLES role ON role.ROLE_ID = goal.ROLE_ID";

    /**
     * Builds the same columns as VIEW and adds remarks, the name of the action's time block. The
     * block id is cast to text so it can be compared with the text id stored on the action. The
     * LEFT JOIN leaves remarks null when the action has no block or no block matches.
     */
    private static final String FULL = "SELECT actions.*, goal.GOAL_NAME AS goalName, role.ROLE_NAME AS roleName, role.ROLE_IMAGE_PATH AS roleImagePath, (SELECT COUNT(*) FROM ACTIONS_REPEATS repeats WHERE repeats.ACTION_ID = actions.ACTION_ID) AS repeatsCount, 0 AS isCheckListItem, goal.GOAL_ACCOMPLISHED AS goalAccomplished, block.TIMEBLOCK_NAME AS remarks FROM ACTIONS actions LEFT JOIN GOALS goal ON goal.GOAL_ID = actions.GOAL_ID LEFT JOIN ROLES role ON role.ROLE_ID = goal.ROLE_ID LEFT JOIN TIMEBLOCK_CONFIG_DATA block ON CAST(block.TIMEBLOCK_ID AS TEXT) = actions.TIME_BLOCK_ID";

    /**
     * The one database shared by the adapters and by every query and statement in this class.
     */
    public final RoomDatabase db;
    /**
     * These adapters are built over the same database in the constructor. The entity write methods
     * call them only inside a transaction they open themselves.
     */
    public final InsertActionAdapter insertAdapter;
    public final UpdateActionAdapter updateAdapter;
    public final DeleteActionAdapter deleteAdapter;
    public final InsertActionDoneEventAdapter insertDoneAdapter;
    public final InsertActionReminderAdapter insertReminderAdapter;

    /**
     * Holds the database and creates one adapter per entity write. Nothing is queried here.
     */
    public ActionDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new InsertActionAdapter(database);
        this.updateAdapter = new UpdateActionAdapter(database);
        this.deleteAdapter = new DeleteActionAdapter(database);
        this.insertDoneAdapter = new InsertActionDoneEventAdapter(database);
        this.insertReminderAdapter = new InsertActionReminderAdapter(database);
    }

    // ---- plumbing ----

    private static void bind(SupportSQLiteStatement statement, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                statement.bindNull(i + 1);
            } else if (args[i] instanceof Long || args[i] instanceof Integer) {
                statement.bindLong(i + 1, ((Number) args[i]).longValue());
            } else {
                statement.bindString(i + 1, args[i].toString());
            }
        }
    }

    /**
     * Applies the same binding rule as the statement overload, for pooled RoomSQLiteQuery objects.
     * The array length must equal the placeholder count the query was acquired with.
     */
    private static void bind(RoomSQLiteQuery statement, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                statement.bindNull(i + 1);
            } else if (args[i] instanceof Long || args[i] instanceof Integer) {
                statement.bindLong(i + 1, ((Number) args[i]).longValue());
            } else {
                statement.bindString(i + 1, args[i].toString());
            }
        }
    }

    /**
     * Builds prefix, then count comma-separated "?" marks, then suffix. For example, ("... IN (",
     * 3, ")") gives "... IN (?,?,?)". With count 0, nothing is placed between prefix and suffix.
     */
    private static String inList(String prefix, int count, String suffix) {
        final StringBuilder sql = new StringBuilder(prefix);
        StringUtil.appendPlaceholders(sql, count);
        return sql.append(suffix).toString();
    }

    /**
     * Asserts first, then runs the query without copying the cursor. The caller owns the returned
     * cursor and must close it.
     */
    private Cursor query(SupportSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        return DBUtil.query(db, query, false);
    }

    /**
     * Compiles, binds and runs one UPDATE or DELETE inside its own transaction, and returns the
     * number of rows changed. If executeUpdateDelete throws, setTransactionSuccessful is skipped,
     * so endTransaction rolls the change back.
     */
    private int execute(String sql, Object... args) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = db.compileStatement(sql);
        bind(statement, args);
        db.beginTransaction();
        try {
            final int count = statement.executeUpdateDelete();
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
            // The statement is closed after the transaction ends. An IOException from close is
            // dropped, so it never hides the count or the original exception.
            try {
                statement.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the first column of the first row as an int. It returns 0 when there are no rows or
     * that value is NULL, so a MAX over no rows reads as 0 even without COALESCE.
     */
    private int queryInt(String sql, Object... args) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        bind(statement, args);
        final Cursor cursor = query(statement);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            // The cursor is closed before the query goes back to the pool, because release lets
            // the query object be reused.
            cursor.close();
            statement.release();
        }
    }

    /**
     * An index below zero comes from getColumnIndex when the column is absent. That case, like a
     * SQL NULL, reads as null rather than throwing.
     */
    private static String text(Cursor cursor, int index) {
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Copies one ACTIONS row onto a Journey. Every column is looked up with getColumnIndexOrThrow,
     * so the cursor must carry all of these ACTIONS columns, as "SELECT *" or "actions.*" does. A
     * missing column throws IllegalArgumentException.
     */
    private static void readAction(Cursor cursor, Journey action) {
        action.id = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID"));
        action.name = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_NAME"));
        action.code = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_TYPE"));
        action.description = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_NOTES"));
        // createdAt and updatedAt hold the GOAL_ID and ROLE_ID numbers, not times. getLong reads a
        // NULL id as 0.
        action.createdAt = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "GOAL_ID"));
        action.updatedAt = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ROLE_ID"));
        // The four date fields are parsed from the stored text by DateConverter.toCalendar. A NULL
        // column passes null into it.
        action.startDate = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_CREATION_TIME_UTC")));
        action.endDate = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_UPDATE_TIME_UTC")));
        action.arrivalDate = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "SCHEDULE_START_DATE_UTC")));
        action.modifiedDate = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "SCHEDULE_END_DATE_UTC")));
        // notes holds the time block id, and location holds the time block's data value, both as
        // text.
        action.notes = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "TIME_BLOCK_ID"));
        action.location = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "TIME_BLOCK_DATA_VALUE"));
        // status holds the drag position, rating the priority and distance the parent id. count
        // holds IS_ACTIVE, which this class sets to 0 for open and 1 for completed.
        action.status = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_DRAG_POSITION"));
        action.rating = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_PRIORITY"));
        action.distance = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_PARENT_ID"));
        action.count = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "IS_ACTIVE"));
        action.deadline = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_COMPLETION_TIME")));
    }

    /** The view columns a query may leave out are read only when present. */
    private void readView(Cursor cursor, DetailedJourney view) {
        // The ACTIONS columns are required, because readAction throws without them. The view
        // columns use getColumnIndex, which gives -1 when a query such as a caller's
        // runActionQuery leaves them out.
        readAction(cursor, view);
        view.subheadline = text(cursor, CursorUtil.getColumnIndex(cursor, "goalName"));
        view.roleName = text(cursor, CursorUtil.getColumnIndex(cursor, "roleName"));
        view.extraInfo = text(cursor, CursorUtil.getColumnIndex(cursor, "roleImagePath"));
        final int repeats = CursorUtil.getColumnIndex(cursor, "repeatsCount");
        // A missing repeatsCount column reads as 0 repeats.
        view.repeatCount = repeats < 0 ? 0 : cursor.getInt(repeats);
        final int checkList = CursorUtil.getColumnIndex(cursor, "isCheckListItem");
        // rank takes isCheckListItem, which VIEW and FULL always select as the constant 0.
        view.rank = checkList < 0 ? 0 : cursor.getInt(checkList);
        final int accomplished = CursorUtil.getColumnIndex(cursor, "goalAccomplished");
        // priority holds the goal's accomplished flag. It is 0 when the column is absent, or when
        // the LEFT JOIN finds no goal and yields NULL.
        view.priority = accomplished < 0 || cursor.isNull(accomplished) ? 0 : cursor.getInt(accomplished);
        // Two more queries run per row while the outer cursor is still open. A list of n views
        // therefore costs 2n extra queries.
        view.actionRepeats = loadRepeats(view.id);
        view.detailedSegments = loadReminders(view.id);
    }

    /**
     * Turns every cursor row into a DetailedJourney, with its repeats and reminders loaded. This
     * overload closes the cursor but does not release the query, so callers with a pooled
     * RoomSQLiteQuery must release it themselves.
     */
    private List<DetailedJourney> queryViews(SupportSQLiteQuery statement) {
        final Cursor cursor = query(statement);
        try {
            final List<DetailedJourney> result = new ArrayList<DetailedJourney>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DetailedJourney view = new DetailedJourney();
                readView(cursor, view);
                result.add(view);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Acquires a pooled query sized to the argument count and binds it. It releases the query in
     * finally, after the inner overload has closed its cursor.
     */
    private List<DetailedJourney> queryViews(String sql, Object... args) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        bind(statement, args);
        try {
            return queryViews(statement);
        } finally {
            statement.release();
        }
    }

    /**
     * Loads the whole list and returns its first element, or null when no row matched. Callers
     * keep the list short with an id filter or LIMIT 1.
     */
    private DetailedJourney queryView(String sql, Object... args) {
        final List<DetailedJourney> views = queryViews(sql, args);
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * Reads plain Journey rows, with no view columns and no repeats or reminders. The SQL must
     * still return every ACTIONS column readAction asks for.
     */
    private List<Journey> queryActions(String sql, Object... args) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        bind(statement, args);
        final Cursor cursor = query(statement);
        try {
            final List<Journey> result = new ArrayList<Journey>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Journey action = new Journey();
                readAction(cursor, action);
                result.add(action);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Reads FULL rows. remarks is looked up with OrThrow, so SQL built on VIEW alone would fail
     * here. Each row adds the reminder events and done events to the two view queries, so every
     * action runs four extra queries.
     */
    private List<FullJourney> queryFull(String sql, Object... args) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        bind(statement, args);
        final Cursor cursor = query(statement);
        try {
            final List<FullJourney> result = new ArrayList<FullJourney>(cursor.getCount());
            while (cursor.moveToNext()) {
                final FullJourney action = new FullJourney();
                readView(cursor, action);
                action.remarks = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "remarks"));
                // getRemindersByAction takes the id as text, so the numeric id is converted with
                // String.valueOf first.
                action.eventList = getRemindersByAction(String.valueOf(action.id));
                action.tagList = getActionDoneEventsByAction(action.id);
                result.add(action);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns the action's rows from ACTIONS_REPEATS in ACTION_REPEAT_ORDER. With no repeats, the
     * list is empty.
     */
    private List<ActionRepeat> loadRepeats(long actionId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ACTIONS_REPEATS WHERE ACTION_ID = ? ORDER BY ACTION_REPEAT_ORDER", 1);
        statement.bindLong(1, actionId);
        final Cursor cursor = query(statement);
        try {
            final List<ActionRepeat> result = new ArrayList<ActionRepeat>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ActionRepeat repeat = new ActionRepeat();
                repeat.id = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_ID"));
                repeat.actionId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID"));
                // The repeat type, its data value, the until type and its value, and the time
                // block id and time are all kept as raw text.
                repeat.repeatType = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TYPE_ID"));
                repeat.repeatDays = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TYPE_DATA_VAL"));
                repeat.untilType = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_UNTIL_TYPE_ID"));
                repeat.untilValue = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_UNTIL_TYPE_DATA_VAL"));
                repeat.timeBlockId = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TIME_BLOCK_ID"));
                repeat.timeBlockTime = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TIME_BLOCK_DATA_VAL"));
                repeat.startDate = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_CREATION_TIME_UTC")));
                repeat.actionRepeatUpdateTimeUtc = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_UPDATE_TIME_UTC")));
                repeat.actionRepeatOrder = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_ORDER"));
                result.add(repeat);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Reads ACTIONS_REMINDERS, the reminder definitions, not the ACTIONS_REMINDERS_EVENTS rows.
     * Rows come back in ACTION_REMINDER_ORDER.
     */
    private List<Leg> loadReminders(long actionId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ACTIONS_REMINDERS WHERE ACTION_ID = ? ORDER BY ACTION_REMINDER_ORDER", 1);
        statement.bindLong(1, actionId);
        final Cursor cursor = query(statement);
        try {
            final List<Leg> result = new ArrayList<Leg>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Leg reminder = new Leg();
                reminder.id = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_ID"));
                reminder.fromCode = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_TYPE_ID"));
                // distance holds the owning ACTION_ID, seats the reminder order and carrier the
                // reminder time text.
                reminder.distance = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID"));
                reminder.toCode = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_DATA_TYPE_VAL"));
                reminder.departure = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_CREATION_TIME_UTC")));
                reminder.arrival = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_UPDATE_TIME_UTC")));
                reminder.seats = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_ORDER"));
                reminder.carrier = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_TIME"));
                result.add(reminder);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // ---- EntityWriter ----

    @Override
    public void delete(List<Journey> actions) {
        // All rows are deleted in one transaction, so an exception from the adapter rolls back
        // every delete in the list.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            deleteAdapter.handleMultiple(actions);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public long insertAndReturnId(Journey action) {
        // Returns the id the adapter reports for the inserted row. If the adapter throws, the
        // transaction ends without being marked successful and is rolled back.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            final long id = insertAdapter.insertAndReturnId(action);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<Long> insertAndReturnIds(List<Journey> actions) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            final List<Long> ids = insertAdapter.insertAndReturnIdsList(actions);
            db.setTransactionSuccessful();
            return ids;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Journey action) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            final int count = updateAdapter.handle(action);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    // ---- counts ----

    /** Actions still open (IS_ACTIVE 0). */
    @Override
    public int countActions() {
        // IS_ACTIVE becomes 1 in markActionCompleted and returns to 0 in markActionPending.
        return queryInt("SELECT COUNT(*) FROM ACTIONS WHERE IS_ACTIVE = 0");
    }

    /** The highest drag position of a top-level action, so a new one goes after every other. */
    @Override
    public int countAllActions() {
        // A parent id of 0 or below counts as top-level. An empty set gives 0 through COALESCE.
        return queryInt("SELECT COALESCE(MAX(ACTION_DRAG_POSITION),0) FROM ACTIONS WHERE ACTION_PARENT_ID <= 0");
    }

    /** Open actions with a start date and a time block, or with a repeat. */
    @Override
    public int countScheduledActions() {
        // An empty string counts the same as NULL, so a start date or time block of '' leaves the
        // action unscheduled unless it has a repeat.
        return queryInt("SELECT COUNT(*) FROM ACTIONS WHERE IS_ACTIVE = 0 AND (((SCHEDULE_START_DATE_UTC IS NOT NULL AND SCHEDULE_START_DATE_UTC <> '') AND (TIME_BLOCK_ID IS NOT NULL AND TIME_BLOCK_ID <> '')) OR ACTION_ID IN (SELECT DISTINCT ACTION_ID FROM ACTIONS_REPEATS))");
    }

    @Override
    public int countDoneEvents(List<Long> actionIds) {
        // Binds one placeholder per id. Only ids present in ACTIONS_DONE_EVENTS add to the count.
        return queryInt(inList("SELECT COUNT(*) FROM ACTIONS_DONE_EVENTS WHERE ACTION_ID IN (", actionIds.size(), ")"), actionIds.toArray());
    }

    // ---- done and reminder events ----

    @Override
    public long insertActionDone(TimeSlot actionDone) {
        // Inserts one done event in its own transaction and returns the id the adapter gives.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            final long id = insertDoneAdapter.insertAndReturnId(actionDone);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<Long> insertActionDones(List<TimeSlot> actionDones) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            final List<Long> ids = insertDoneAdapter.insertAndReturnIdsList(actionDones);
            db.setTransactionSuccessful();
            return ids;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<Long> insertActionReminders(List<Event> actionReminders) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            final List<Long> ids = insertReminderAdapter.insertAndReturnIdsList(actionReminders);
            db.setTransactionSuccessful();
            return ids;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insertReminders(List<Event> actionReminders) {
        // Discards the ids that insertActionReminders returns.
        insertActionReminders(actionReminders);
    }

    @Override
    public void deleteRemindersByAction(long actionId) {
        // Clears only the action's reminder events, not its ACTIONS_REMINDERS definitions.
        execute("DELETE FROM ACTIONS_REMINDERS_EVENTS WHERE ACTION_ID=?", actionId);
    }

    @Override
    public void deleteAllReminders() {
        // Removes every reminder event of every action.
        execute("DELETE FROM ACTIONS_REMINDERS_EVENTS");
    }

    @Override
    public int deleteActionDones(List<Long> actionDoneIds) {
        // The list holds done-event ids (ACTION_DONE_ID), not action ids. The return value is the
        // number of events removed.
        return execute(inList("DELETE FROM ACTIONS_DONE_EVENTS WHERE ACTION_DONE_ID IN (", actionDoneIds.size(), ")"), actionDoneIds.toArray());
    }

    @Override
    public int clearActionDones(long actionId) {
        // Removes every done event of the action and returns how many were removed.
        return execute("DELETE FROM ACTIONS_DONE_EVENTS WHERE ACTION_ID=?", actionId);
    }

    @Override
    public List<TimeSlot> getActionDoneEventsByAction(long actionId) {
        // Returns the action's done events, oldest first, ordered by their stored time text.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ACTIONS_DONE_EVENTS WHERE ACTION_ID = ? ORDER BY ACTION_DONE_TIME_UTC", 1);
        statement.bindLong(1, actionId);
        final Cursor cursor = query(statement);
        try {
            final List<TimeSlot> result = new ArrayList<TimeSlot>(cursor.getCount());
            while (cursor.moveToNext()) {
                final TimeSlot done = new TimeSlot();
                // startMillis holds ACTION_DONE_ID, endMillis the ACTION_ID and gapMillis the
                // ACTION_REPEAT_ID. Only day carries a time.
                done.startMillis = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_DONE_ID"));
                done.endMillis = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID"));
                done.gapMillis = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_ID"));
                done.day = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_DONE_TIME_UTC")));
                result.add(done);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<Event> getRemindersByAction(String actionId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ACTIONS_REMINDERS_EVENTS WHERE ACTION_ID = ? ORDER BY ACTION_REMINDER_DATE_TIME", 1);
        if (actionId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, actionId);
        }
        final Cursor cursor = query(statement);
        try {
            final List<Event> result = new ArrayList<Event>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Event event = new Event();
                event.id = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_ID"));
                // timestamp holds the owning ACTION_ID and duration the ACTION_REPEAT_ID. The
                // reminder's time is in date.
                event.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID"));
                event.date = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_DATE_TIME")));
                event.duration = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_ID"));
                result.add(event);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // ---- updates ----

    @Override
    public int updateActionTime(long actionId, Calendar time) {
        // Touches only the update time and returns 1 when the action exists, otherwise 0.
        return execute("UPDATE ACTIONS SET ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?", DateConverter.fromCalendar(time), actionId);
    }

    @Override
    public int updateActionCompletionTime(long actionId, Calendar time) {
        // The same calendar is written as both the completion time and the update time.
        return execute("UPDATE ACTIONS SET ACTION_COMPLETION_TIME=?, ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?",
                DateConverter.fromCalendar(time), DateConverter.fromCalendar(time), actionId);
    }

    @Override
    public int markActionPending(long actionId, Calendar time) {
        // Reopens the action by setting IS_ACTIVE to 0 and clearing the completion time, then
        // stamps the update time.
        return execute("UPDATE ACTIONS SET IS_ACTIVE=0,ACTION_COMPLETION_TIME=null,ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?",
                DateConverter.fromCalendar(time), actionId);
    }

    @Override
    public int markActionCompleted(long actionId, Calendar timeCompleted) {
        // Sets IS_ACTIVE to 1 and writes the completion time into both time columns.
        return execute("UPDATE ACTIONS SET IS_ACTIVE=1,ACTION_COMPLETION_TIME=?,ACTION_UPDATE_TIME_UTC=?  WHERE ACTION_ID=?",
                DateConverter.fromCalendar(timeCompleted), DateConverter.fromCalendar(timeCompleted), actionId);
    }

    @Override
    public int markActionsCompleted(long[] actionIds, Calendar timeCompleted) {
        // Arguments are laid out as the two times, then the ids. Ids {7, 9} give [t, t, 7, 9] for
        // "... IN (?,?)".
        final Object[] args = new Object[actionIds.length + 2];
        args[0] = DateConverter.fromCalendar(timeCompleted);
        args[1] = args[0];
        for (int i = 0; i < actionIds.length; i++) {
            args[i + 2] = actionIds[i];
        }
        return execute(inList("UPDATE ACTIONS SET IS_ACTIVE=1,ACTION_COMPLETION_TIME=?,ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID IN (", actionIds.length, ")"), args);
    }

    @Override
    public void updateScheduleWindows(List<Long> actionIds, Calendar startDate, Calendar updateTime) {
        // The start date comes first, then the update time, then one id per placeholder. Ids {3,
        // 4} give [start, now, 3, 4].
        final Object[] args = new Object[actionIds.size() + 2];
        args[0] = DateConverter.fromCalendar(startDate);
        args[1] = DateConverter.fromCalendar(updateTime);
        for (int i = 0; i < actionIds.size(); i++) {
            args[i + 2] = actionIds.get(i);
        }
        execute(inList("UPDATE ACTIONS SET SCHEDULE_START_DATE_UTC=?, ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID IN (", actionIds.size(), ")"), args);
    }

    @Override
    public void updateScheduleWindow(long actionId, Calendar startDate, Calendar updateTime) {
        // Sets only the start date and update time. The time block is left as it was.
        execute("UPDATE ACTIONS SET SCHEDULE_START_DATE_UTC=?, ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID =?",
                DateConverter.fromCalendar(startDate), DateConverter.fromCalendar(updateTime), actionId);
    }

    @Override
    public void updateScheduleAndTimeBlock(long actionId, Calendar startDate, String timeBlockId, Calendar updateTime) {
        // A null timeBlockId binds NULL and so clears the block.
        execute("UPDATE ACTIONS SET SCHEDULE_START_DATE_UTC=?, TIME_BLOCK_ID=?,ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?",
                DateConverter.fromCalendar(startDate), timeBlockId, DateConverter.fromCalendar(updateTime), actionId);
    }

    /** Detaches every action from the time block (TIME_BLOCK_ID cleared). */
    @Override
    public void unlinkTimeblock(long timeBlockId, Calendar updateTime) {
        // The id is matched as text. For example, 12 becomes "12", the same form the action stores
        // in TIME_BLOCK_ID.
        execute("UPDATE ACTIONS SET TIME_BLOCK_ID=NULL, ACTION_UPDATE_TIME_UTC=? WHERE TIME_BLOCK_ID=?",
                DateConverter.fromCalendar(updateTime), String.valueOf(timeBlockId));
    }

    /** Moves the done events kept under oldRepeatId to repeatId and touches the action. */
    @Override
    public int updateActionRepeat(long actionId, long repeatId, long oldRepeatId, Calendar updateTime) {
        // The two statements run in separate transactions. The action's update time is written on
        // its own, before the done events move. The returned count is the number of done events
        // moved.
        execute("UPDATE ACTIONS SET ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?", DateConverter.fromCalendar(updateTime), actionId);
        return execute("UPDATE ACTIONS_DONE_EVENTS SET ACTION_REPEAT_ID=? WHERE ACTION_ID=? AND ACTION_REPEAT_ID=?",
                repeatId, actionId, oldRepeatId);
    }

    @Override
    public int updateActionRoleAndGoal(long actionId, long roleId, long goalId, Calendar updateTime) {
        // Sets ROLE_ID and GOAL_ID directly on the action. The goal's own role is not checked.
        return execute("UPDATE ACTIONS SET ROLE_ID=?,GOAL_ID=?,ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?",
                roleId, goalId, DateConverter.fromCalendar(updateTime), actionId);
    }

    @Override
    public int updateActionDetails(long actionId, String name, String type, String notes, long goalId, long roleId,
                                   Calendar scheduleStart, Calendar scheduleEnd, Calendar updateTime, long parentId,
                                   String timeBlockId, String timeBlockValue, long priority) {
        // The argument order must follow the placeholders, with priority before parentId.
        // IS_ACTIVE and the completion time are not changed.
        return execute("UPDATE ACTIONS SET ACTION_NAME=?, ACTION_TYPE=?, ACTION_NOTES=?, GOAL_ID=?, ROLE_ID=?, SCHEDULE_START_DATE_UTC=?, SCHEDULE_END_DATE_UTC=?, ACTION_UPDATE_TIME_UTC=?, ACTION_PRIORITY=?,ACTION_PARENT_ID=?, TIME_BLOCK_ID=?, TIME_BLOCK_DATA_VALUE=? WHERE ACTION_ID=?",
                name, type, notes, goalId, roleId, DateConverter.fromCalendar(scheduleStart), DateConverter.fromCalendar(scheduleEnd),
                DateConverter.fromCalendar(updateTime), priority, parentId, timeBlockId, timeBlockValue, actionId);
    }

    /** Makes the listed actions children of the target action. */
    @Override
    public void linkActions(long targetId, List<Long> actionIds) {
        // The target id fills the first placeholder and the listed ids the rest. Target 5 with ids
        // {8, 9} gives [5, 8, 9].
        final Object[] args = new Object[actionIds.size() + 1];
        args[0] = targetId;
        for (int i = 0; i < actionIds.size(); i++) {
            args[i + 1] = actionIds.get(i);
        }
        execute(inList("UPDATE ACTIONS SET ACTION_PARENT_ID=? WHERE ACTION_ID IN (", actionIds.size(), ")"), args);
    }

    // ---- deletes ----

    @Override
    public int deleteAction(long actionId) {
        // Deletes only from ACTIONS and returns 0 when the id is not found.
        return execute("DELETE FROM ACTIONS WHERE ACTION_ID=?", actionId);
    }

    @Override
    public int deleteActions(List<Long> actionIds) {
        // One placeholder per id, and all deletions run in one transaction.
        return execute(inList("DELETE FROM ACTIONS WHERE ACTION_ID IN (", actionIds.size(), ")"), actionIds.toArray());
    }

    // ---- reads ----

    /**
     * Despite its name, every caller (the goal page's task list and the goal's task counts) passes a
     * goal id: the goal's actions.
     */
    @Override
    public List<DetailedJourney> getActionViewsByTimeBlock(String goalId) {
        // The goal id is bound as text.
        return queryViews(VIEW + " WHERE actions.GOAL_ID = ? ORDER BY actions.ACTION_DRAG_POSITION", goalId);
    }

    @Override
    public List<DetailedJourney> getAllActionViews() {
        // Loads every action, and each one adds its repeat and reminder queries.
        return queryViews(VIEW + " ORDER BY actions.ACTION_DRAG_POSITION");
    }

    @Override
    public List<DetailedJourney> getActionViewsByRole(long roleId) {
        // Filters on the action's own ROLE_ID, not on the role reached through its goal.
        return queryViews(VIEW + " WHERE actions.ROLE_ID = ? ORDER BY actions.ACTION_DRAG_POSITION", roleId);
    }

    @Override
    public List<DetailedJourney> getActionViewsByIds(List<Long> actionIds) {
        // Results come back in drag order, not in the order of the id list. Ids with no row are
        // skipped.
        return queryViews(inList(VIEW + " WHERE actions.ACTION_ID IN (", actionIds.size(), ") ORDER BY actions.ACTION_DRAG_POSITION"), actionIds.toArray());
    }

    @Override
    public DetailedJourney getActionViewById(long id) {
        // Returns null when no action has the id.
        return queryView(VIEW + " WHERE actions.ACTION_ID = ?", id);
    }

    @Override
    public DetailedJourney findActionView(long actionId) {
        // Gives the same result as getActionViewById.
        return getActionViewById(actionId);
    }

    /** Every caller (mark done/undone, task view, task item) passes the task's own id. */
    @Override
    public DetailedJourney getActionViewByRepeat(long actionId) {
        return getActionViewById(actionId);
    }

    /** Open top-level actions with neither a start date, a time block nor a repeat. */
    @Override
    public List<DetailedJourney> getLooseActionViews() {
        return queryViews(VIEW + " WHERE actions.IS_ACTIVE = 0 AND actions.ACTION_PARENT_ID <= 0 AND (actions.SCHEDULE_START_DATE_UTC IS NULL OR actions.SCHEDULE_START_DATE_UTC = '') AND (actions.TIME_BLOCK_ID IS NULL OR actions.TIME_BLOCK_ID = '') AND actions.ACTION_ID NOT IN (SELECT DISTINCT ACTION_ID FROM ACTIONS_REPEATS) ORDER BY actions.ACTION_DRAG_POSITION");
    }

    /** Open actions with repeats that started on or before the day. */
    @Override
    public List<DetailedJourney> getRepeatsAllByDate(String selectedDate, String dateOnly) {
        // A NULL start date always matches. Otherwise either the stored text is at or before
        // selectedDate, or its local date, from DATE with 'localtime', is at or before dateOnly.
        return queryViews(VIEW + " WHERE actions.IS_ACTIVE = 0 AND actions.ACTION_ID IN (SELECT DISTINCT ACTION_ID FROM ACTIONS_REPEATS) AND (actions.SCHEDULE_START_DATE_UTC IS NULL OR actions.SCHEDULE_START_DATE_UTC <= ? OR DATE(actions.SCHEDULE_START_DATE_UTC, 'localtime') <= ?) ORDER BY actions.ACTION_DRAG_POSITION",
                selectedDate, dateOnly);
    }

    /** Actions scheduled on the day (local date of the start), without repeats. */
    @Override
    public List<DetailedJourney> getSchedulesAllByDate(String selectedDate, String dateOnly) {
        // There is no IS_ACTIVE filter, so completed actions scheduled on the day are listed too.
        return queryViews(VIEW + " WHERE actions.ACTION_ID NOT IN (SELECT DISTINCT ACTION_ID FROM ACTIONS_REPEATS) AND (actions.SCHEDULE_START_DATE_UTC = ? OR DATE(actions.SCHEDULE_START_DATE_UTC, 'localtime') = ?) ORDER BY actions.ACTION_DRAG_POSITION",
                selectedDate, dateOnly);
    }

    @Override
    public List<DetailedJourney> runActionQuery(SimpleSQLiteQuery query) {
        // The caller's SQL must select every ACTIONS column readAction requires. The view columns
        // are optional, and a SimpleSQLiteQuery has nothing to release.
        return queryViews(query);
    }

    @Override
    public List<DetailedJourney> getActionViewsByGoal(long goalId) {
        return queryViews(VIEW + " WHERE actions.GOAL_ID = ? ORDER BY actions.ACTION_DRAG_POSITION", goalId);
    }

    @Override
    public List<DetailedJourney> getActionViewsByGoalName(String goalName) {
        // Matches any goal with that name, so actions of several goals that share a name come back
        // together.
        return queryViews(VIEW + " WHERE goal.GOAL_NAME = ? ORDER BY actions.ACTION_DRAG_POSITION", goalName);
    }

    @Override
    public List<DetailedJourney> getActionViewsByName(String actionName) {
        return queryViews(VIEW + " WHERE actions.ACTION_NAME = ? ORDER BY actions.ACTION_DRAG_POSITION", actionName);
    }

    /**
     * The day list's tasks (getDayItems passes the local day as yyyy-MM-dd): those with repeats,
     * those starting on the day and the undone ones started before it (overdue), with IS_ACTIVE
     * one of the given values.
     */
    @Override
    public List<DetailedJourney> getActionViewsByNameAndTypes(String actionName, int[] actionTypeFilters) {
        // The filters are bound after the day. The first "?" after ?1 takes number 2, and the rest
        // follow in order. Filters {0, 1} give args [day, 0, 1], where ?1 binds the day in both
        // places it appears and IN (?,?) takes 0 and 1.
        final Object[] args = new Object[actionTypeFilters.length + 1];
        args[0] = actionName;
        for (int i = 0; i < actionTypeFilters.length; i++) {
            args[i + 1] = actionTypeFilters[i];
        }
        return queryViews(inList(VIEW + " WHERE (actions.ACTION_ID IN (SELECT ACTION_ID FROM ACTIONS_REPEATS) OR DATE(actions.SCHEDULE_START_DATE_UTC, 'localtime') = ?1"
                + " OR (actions.IS_ACTIVE = 0 AND DATE(actions.SCHEDULE_START_DATE_UTC, 'localtime') < ?1)) AND actions.IS_ACTIVE IN (", actionTypeFilters.length, ") ORDER BY actions.ACTION_DRAG_POSITION"), args);
    }

    @Override
    public List<DetailedJourney> getActionViewsByNameAndGoal(String actionName, long goalId, String goalName) {
        // The action name must match, and either the goal id or the goal's name may match.
        return queryViews(VIEW + " WHERE actions.ACTION_NAME = ? AND (actions.GOAL_ID = ? OR goal.GOAL_NAME = ?) ORDER BY actions.ACTION_DRAG_POSITION",
                actionName, goalId, goalName);
    }

    /** Actions scheduled between the two dates, optionally of one role and one goal (0 for any). */
    @Override
    public List<DetailedJourney> getActionViewsByFilterRange(String startDate, String endDate, long roleId, long goalId) {
        // Each id is bound twice, and "? = 0" switches its filter off. Both bounds are inclusive
        // text comparisons, so they must use the same text form as the stored dates.
        return queryViews(VIEW + " WHERE actions.SCHEDULE_START_DATE_UTC >= ? AND actions.SCHEDULE_START_DATE_UTC <= ? AND (? = 0 OR actions.ROLE_ID = ?) AND (? = 0 OR actions.GOAL_ID = ?) ORDER BY actions.SCHEDULE_START_DATE_UTC",
                startDate, endDate, roleId, roleId, goalId, goalId);
    }

    @Override
    public List<Journey> getActionsByGoal(long goalId) {
        // Returns plain Journey rows, with no view columns and no repeats or reminders.
        return queryActions("SELECT * FROM ACTIONS WHERE GOAL_ID = ? ORDER BY ACTION_DRAG_POSITION", goalId);
    }

    /** Every action of one type (the spreadsheet import replaces them), in drag order. */
    @Override
    public List<Journey> getActionsByName(String actionName) {
        // The parameter is compared with ACTION_TYPE.
        return queryActions("SELECT * FROM ACTIONS WHERE ACTION_TYPE = ? ORDER BY ACTION_DRAG_POSITION", actionName);
    }

    /**
     * The training task of the latest step (lowest negative priority), once every task of that
     * step is done; null while one is still open or when there is none.
     */
    @Override
    public Journey findTrainingGoal() {
        // MIN runs over the whole table. If the minimum priority is -3 and every -3 action has
        // IS_ACTIVE 1, the -3 action with the highest id is returned. If any -3 action is still 0,
        // or the minimum is 0 or above, the result is null.
        final List<Journey> steps = queryActions("SELECT * FROM ACTIONS WHERE ACTION_PRIORITY < 0 AND ACTION_PRIORITY = (SELECT MIN(ACTION_PRIORITY) FROM ACTIONS)"
                + " AND NOT EXISTS (SELECT 1 FROM ACTIONS WHERE ACTION_PRIORITY = (SELECT MIN(ACTION_PRIORITY) FROM ACTIONS) AND IS_ACTIVE = 0) ORDER BY ACTION_ID DESC LIMIT 1");
        return steps.isEmpty() ? null : steps.get(0);
    }

    @Override
    public List<Journey> getActionsByRole(long roleId) {
        return queryActions("SELECT * FROM ACTIONS WHERE ROLE_ID = ? ORDER BY ACTION_DRAG_POSITION", roleId);
    }

    /** Top-level actions first, so a merge meets a parent before its children. */
    @Override
    public List<FullJourney> getAllFullActions() {
        // "ACTION_PARENT_ID > 0" sorts as 0 for top-level rows and 1 for children, so top-level
        // rows come first, each group in drag order.
        return queryFull(FULL + " ORDER BY actions.ACTION_PARENT_ID > 0, actions.ACTION_DRAG_POSITION");
    }

    @Override
    public List<FullJourney> getFullActionsByGoal(long goalId) {
        // Returns the goal's actions with remarks, reminder events and done events. Each row costs
        // four extra queries.
        return queryFull(FULL + " WHERE actions.GOAL_ID = ? ORDER BY actions.ACTION_DRAG_POSITION", goalId);
    }

    @Override
    public DetailedJourney getLastActionView() {
        // Takes the action with the highest ACTION_ID, or null on an empty table.
        return queryView(VIEW + " ORDER BY actions.ACTION_ID DESC LIMIT 1");
    }

    @Override
    public List<DetailedJourney> getActionViewsByParent(long parentId) {
        // Returns only direct children, in drag order.
        return queryViews(VIEW + " WHERE actions.ACTION_PARENT_ID = ? ORDER BY actions.ACTION_DRAG_POSITION", parentId);
    }

    @Override
    public List<DetailedJourney> findByNameAndCode(String actionName, String type) {
        // Both name and ACTION_TYPE must match exactly.
        return queryViews(VIEW + " WHERE actions.ACTION_NAME = ? AND actions.ACTION_TYPE = ? ORDER BY actions.ACTION_DRAG_POSITION", actionName, type);
    }

    @Override
    public List<DetailedJourney> findByNameRoleAndCode(String actionName, long goalId, String type) {
        // The numeric argument filters on GOAL_ID.
        return queryViews(VIEW + " WHERE actions.ACTION_NAME = ? AND actions.GOAL_ID = ? AND actions.ACTION_TYPE = ? ORDER BY actions.ACTION_DRAG_POSITION", actionName, goalId, type);
    }

    @Override
    public List<FullJourney> findChildren(long parentId) {
        // Full rows of the direct children, each with its reminder and done events.
        return queryFull(FULL + " WHERE actions.ACTION_PARENT_ID = ? ORDER BY actions.ACTION_DRAG_POSITION", parentId);
    }

    @Override
    public List<Journey> findChildJourneys(long parentId) {
        // Plain children, without view columns or loaded lists.
        return queryActions("SELECT * FROM ACTIONS WHERE ACTION_PARENT_ID = ? ORDER BY ACTION_DRAG_POSITION", parentId);
    }

    /** The highest drag position among child actions (checklist items). */
    /** Every action of one type (single task, project, checklist), in drag order. */
    @Override
    public List<DetailedJourney> getByType(String type) {
        // Returns view rows, so each match also loads its repeats and reminders.
        return queryViews(VIEW + " WHERE actions.ACTION_TYPE = ? ORDER BY actions.ACTION_DRAG_POSITION", type);
    }

    /** Reverses the drag positions of the listed actions (swaps them for two), as GoalDao_Impl.deleteIds does for goals. */
    @Override
    public int updateDragPositions(long[] actionIds, Calendar updateTime) {
        // Every row gets (min + max) - its own position. Positions 2, 5 and 9 give a sum of 11 and
        // become 9, 6 and 2, while two rows simply swap.
        final StringBuilder sql = new StringBuilder("UPDATE ACTIONS SET ACTION_DRAG_POSITION = ( SELECT MIN(ACTION_DRAG_POSITION) + MAX(ACTION_DRAG_POSITION) FROM ACTIONS WHERE ACTION_ID IN (");
        StringUtil.appendPlaceholders(sql, actionIds.length);
        sql.append(") ) - ACTION_DRAG_POSITION, ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID IN (");
        StringUtil.appendPlaceholders(sql, actionIds.length);
        sql.append(")");
        // The first n arguments feed the subquery, then comes the time, then the outer IN list.
        // Ids {4, 8} give [4, 8, t, 4, 8].
        final Object[] args = new Object[actionIds.length * 2 + 1];
        for (int i = 0; i < actionIds.length; i++) {
            args[i] = actionIds[i];
            args[actionIds.length + 1 + i] = actionIds[i];
        }
        args[actionIds.length] = DateConverter.fromCalendar(updateTime);
        return execute(sql.toString(), args);
    }

    /**
     * Reminder events of open actions falling on date ("yyyy-MM-dd"), a day of the device's zone: the
     * stored UTC times are moved by the zone's current offset before their day is compared.
     */
    @Override
    public List<Event> loadEventsForDate(String date) {
        // The join keeps only events whose action is still open (IS_ACTIVE 0). DATE applies the
        // offset modifier to the stored time before the day is compared with date.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT events.* FROM ACTIONS_REMINDERS_EVENTS events JOIN ACTIONS actions ON actions.ACTION_ID = events.ACTION_ID WHERE actions.IS_ACTIVE = 0 AND DATE(events.ACTION_REMINDER_DATE_TIME, ?) = ? ORDER BY events.ACTION_REMINDER_DATE_TIME", 2);
        // The offset is turned into whole minutes. A zone two hours ahead gives 7200000 / 60000 =
        // 120, so "120 minutes", and five hours behind gives "-300 minutes". Integer division
        // drops any part of a minute.
        bind(statement, new Object[]{java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000 + " minutes", date});
        final Cursor cursor = query(statement);
        try {
            final List<Event> result = new ArrayList<Event>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Event event = new Event();
                event.id = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_ID"));
                event.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID"));
                event.date = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_DATE_TIME")));
                event.duration = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_ID"));
                result.add(event);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /** The actions countScheduledActions counts: open, with a start date and a time block, or with a repeat. */
    @Override
    public List<DetailedJourney> loadPlannedActions() {
        return queryViews(VIEW + " WHERE actions.IS_ACTIVE = 0 AND (((actions.SCHEDULE_START_DATE_UTC IS NOT NULL AND actions.SCHEDULE_START_DATE_UTC <> '') AND (actions.TIME_BLOCK_ID IS NOT NULL AND actions.TIME_BLOCK_ID <> '')) OR actions.ACTION_ID IN (SELECT DISTINCT ACTION_ID FROM ACTIONS_REPEATS)) ORDER BY actions.ACTION_DRAG_POSITION");
    }

    @Override
    public int getMaxChildStatus() {
        // COALESCE makes an empty child set give 0, as countAllActions does for top-level actions.
        return queryInt("SELECT COALESCE(MAX(ACTION_DRAG_POSITION),0) FROM ACTIONS WHERE ACTION_PARENT_ID > 0");
    }
}
