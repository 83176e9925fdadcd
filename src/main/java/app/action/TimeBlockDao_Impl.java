/*
 * Maps Plan objects to and from rows of TIMEBLOCK_CONFIG_DATA through Room. Whole-object writes go
 * through three adapters built in the constructor; insert and update share bindPlan for the
 * fifteen column values. Reads go through queryPlans, which binds positional arguments and turns
 * each cursor row into a Plan with readPlans; queryPlan keeps only the first of them and queryInt
 * reads a single number. Targeted updates and deletes go through execute, which compiles its
 * statement and runs it in a transaction of its own, so each call commits or rolls back on its
 * own.
 */
package app.action;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;
import app.model2.Plan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access for TIMEBLOCK_CONFIG_DATA, one row per Plan: code is the block's name, name and
 * region its 12-hour start and end times, type its image path or marker, count its position,
 * archived whether the user may edit it, startDate and endDate the version times, active and
 * locked the IS_ACTIVE and IS_HIT flags, label the notification, sortOrder the read-aloud flag,
 * description the linked GOAL_ID and lastModified the TEMPLATE_ID.
 */
public final class TimeBlockDao_Impl extends TimeBlockDao {
    /**
     * The column order here is the binding order: bindPlan fills placeholders 1 to 15 in this same
     * sequence, so a column added or moved here must be moved there too.
     */
    private static final String COLUMNS = "`TIMEBLOCK_ID`,`TIMEBLOCK_NAME`,`TIMEBLOCK_START_TIME_12_HOURS`,`TIMEBLOCK_END_TIME_12_HOURS`,`TIMEBLOCK_IMAGE_PATH`,`POSITION`,`IS_USER_CONFIGURABLE`,`VERSION_START_TIME_UTC`,`VERSION_END_TIME_UTC`,`IS_ACTIVE`,`IS_HIT`,`NOTIFICATION`,`READ_ALOUD`,`GOAL_ID`,`TEMPLATE_ID`";

    /**
     * Every statement in the class runs against this database; the adapters below take their SQL
     * from createQuery.
     */
    public final RoomDatabase db;
    public final EntityInsertionAdapter<Plan> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<Plan> updateAdapter;
    public final EntityDeletionOrUpdateAdapter<Plan> deleteAdapter;

    public TimeBlockDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertionAdapter<Plan>(database) {
            @Override
            public String createQuery() {
                // nullif binds an id of 0 as NULL rather than 0, while any other id is written as
                // given; OR ABORT makes a constraint clash fail the statement, and the enclosing
                // transaction then rolls back.
                return "INSERT OR ABORT INTO `TIMEBLOCK_CONFIG_DATA` (" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Plan plan) {
                bindPlan(statement, plan);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Plan>(database) {
            @Override
            public String createQuery() {
                // Sixteen placeholders: the fifteen SET values in COLUMNS order, then the key in
                // the WHERE clause, so TIMEBLOCK_ID is rewritten too.
                return "UPDATE OR ABORT `TIMEBLOCK_CONFIG_DATA` SET `TIMEBLOCK_ID` = ?,`TIMEBLOCK_NAME` = ?,`TIMEBLOCK_START_TIME_12_HOURS` = ?,`TIMEBLOCK_END_TIME_12_HOURS` = ?,`TIMEBLOCK_IMAGE_PATH` = ?,`POSITION` = ?,`IS_USER_CONFIGURABLE` = ?,`VERSION_START_TIME_UTC` = ?,`VERSION_END_TIME_UTC` = ?,`IS_ACTIVE` = ?,`IS_HIT` = ?,`NOTIFICATION` = ?,`READ_ALOUD` = ?,`GOAL_ID` = ?,`TEMPLATE_ID` = ? WHERE `TIMEBLOCK_ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Plan plan) {
                bindPlan(statement, plan);
                // The WHERE key goes last; because bindPlan already put the same id at index 1,
                // the row keeps its key.
                statement.bindLong(16, plan.id);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Plan>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `TIMEBLOCK_CONFIG_DATA` WHERE `TIMEBLOCK_ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Plan plan) {
                // Only the id matters for a delete; every other field of the Plan is ignored.
                statement.bindLong(1, plan.id);
            }
        };
    }

    /**
     * Null text has to go through bindNull, because the statement's bindString does not take null.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Booleans become 1 or 0, Calendars become text through DateConverter, and whatever
     * DateConverter returns, null included, passes through bindString.
     */
    private static void bindPlan(SupportSQLiteStatement statement, Plan plan) {
        statement.bindLong(1, plan.id);
        bindString(statement, 2, plan.code);
        bindString(statement, 3, plan.name);
        bindString(statement, 4, plan.region);
        bindString(statement, 5, plan.type);
        statement.bindLong(6, plan.count);
        statement.bindLong(7, plan.archived ? 1 : 0);
        bindString(statement, 8, DateConverter.fromCalendar(plan.startDate));
        bindString(statement, 9, DateConverter.fromCalendar(plan.endDate));
        statement.bindLong(10, plan.active ? 1 : 0);
        statement.bindLong(11, plan.locked ? 1 : 0);
        bindString(statement, 12, plan.label);
        statement.bindLong(13, plan.sortOrder);
        bindString(statement, 14, plan.description);
        statement.bindLong(15, plan.lastModified);
    }

    /**
     * All column indexes are looked up once before the loop; getColumnIndexOrThrow throws if the
     * query did not return one of the fifteen columns, so every caller selects with SELECT *. The
     * field mapping mirrors bindPlan exactly.
     */
    private static List<Plan> readPlans(Cursor cursor) {
        final int id = CursorUtil.getColumnIndexOrThrow(cursor, "TIMEBLOCK_ID");
        final int name = CursorUtil.getColumnIndexOrThrow(cursor, "TIMEBLOCK_NAME");
        final int start = CursorUtil.getColumnIndexOrThrow(cursor, "TIMEBLOCK_START_TIME_12_HOURS");
        final int end = CursorUtil.getColumnIndexOrThrow(cursor, "TIMEBLOCK_END_TIME_12_HOURS");
        final int image = CursorUtil.getColumnIndexOrThrow(cursor, "TIMEBLOCK_IMAGE_PATH");
        final int position = CursorUtil.getColumnIndexOrThrow(cursor, "POSITION");
        final int configurable = CursorUtil.getColumnIndexOrThrow(cursor, "IS_USER_CONFIGURABLE");
        final int versionStart = CursorUtil.getColumnIndexOrThrow(cursor, "VERSION_START_TIME_UTC");
        final int versionEnd = CursorUtil.getColumnIndexOrThrow(cursor, "VERSION_END_TIME_UTC");
        final int active = CursorUtil.getColumnIndexOrThrow(cursor, "IS_ACTIVE");
        final int hit = CursorUtil.getColumnIndexOrThrow(cursor, "IS_HIT");
        final int notification = CursorUtil.getColumnIndexOrThrow(cursor, "NOTIFICATION");
        final int readAloud = CursorUtil.getColumnIndexOrThrow(cursor, "READ_ALOUD");
        final int goalId = CursorUtil.getColumnIndexOrThrow(cursor, "GOAL_ID");
        final int templateId = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_ID");
        // The cursor's row count sizes the list up front.
        final List<Plan> result = new ArrayList<Plan>(cursor.getCount());
        // A fresh cursor sits before its first row, so the loop visits each row once; an empty
        // result gives an empty list, never null.
        while (cursor.moveToNext()) {
            final Plan plan = new Plan();
            plan.id = cursor.getLong(id);
            plan.code = cursor.isNull(name) ? null : cursor.getString(name);
            plan.name = cursor.isNull(start) ? null : cursor.getString(start);
            plan.region = cursor.isNull(end) ? null : cursor.getString(end);
            plan.type = cursor.isNull(image) ? null : cursor.getString(image);
            plan.count = cursor.getInt(position);
            // Any non-zero integer reads back as true, matching the 1 or 0 that bindPlan writes.
            plan.archived = cursor.getInt(configurable) != 0;
            plan.startDate = DateConverter.toCalendar(cursor.isNull(versionStart) ? null : cursor.getString(versionStart));
            plan.endDate = DateConverter.toCalendar(cursor.isNull(versionEnd) ? null : cursor.getString(versionEnd));
            plan.active = cursor.getInt(active) != 0;
            plan.locked = cursor.getInt(hit) != 0;
            plan.label = cursor.isNull(notification) ? null : cursor.getString(notification);
            plan.sortOrder = cursor.getInt(readAloud);
            plan.description = cursor.isNull(goalId) ? null : cursor.getString(goalId);
            plan.lastModified = cursor.getLong(templateId);
            result.add(plan);
        }
        return result;
    }

    /**
     * Arguments bind by runtime type: null as NULL, Long as an integer, anything else as text
     * through toString. SQL parameters count from 1, hence i + 1. An Integer would therefore bind
     * as text, which is why callers widen int values to long.
     */
    private List<Plan> queryPlans(String sql, Object... args) {
        // The query is sized to the argument count and handed back with release once the cursor is
        // done.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                statement.bindNull(i + 1);
            } else if (args[i] instanceof Long) {
                statement.bindLong(i + 1, (Long) args[i]);
            } else {
                statement.bindString(i + 1, args[i].toString());
            }
        }
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, statement, false);
        // The cursor is closed and the query released even when readPlans throws.
        try {
            return readPlans(cursor);
        } finally {
            cursor.close();
            statement.release();
        }
    }

    private Plan queryPlan(String sql, Object... args) {
        final List<Plan> plans = queryPlans(sql, args);
        // Returns null when no row matches; otherwise the first row in the query's own order.
        return plans.isEmpty() ? null : plans.get(0);
    }

    /**
     * Binds like queryPlans and reads the first column of the first row.
     */
    private int queryInt(String sql, Object... args) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Long) {
                statement.bindLong(i + 1, (Long) args[i]);
            } else if (args[i] == null) {
                statement.bindNull(i + 1);
            } else {
                statement.bindString(i + 1, args[i].toString());
            }
        }
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, statement, false);
        try {
            // No row, or a NULL in the first column, both give 0; for example MAX over an empty
            // table is NULL, although the COALESCE in count already turns it into 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns the number of rows the statement changed; a fresh statement is compiled on each
     * call.
     */
    private int execute(String sql, Object... args) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                statement.bindNull(i + 1);
            } else if (args[i] instanceof Long) {
                statement.bindLong(i + 1, (Long) args[i]);
            } else {
                statement.bindString(i + 1, args[i].toString());
            }
        }
        // The transaction opens only after binding, and setTransactionSuccessful runs only once
        // executeUpdateDelete returns, so an exception leaves it unmarked and endTransaction rolls
        // it back.
        db.beginTransaction();
        try {
            final int count = statement.executeUpdateDelete();
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
            // The statement is closed after the transaction ends; an IOException from close is
            // swallowed so the count still reaches the caller.
            try {
                statement.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void delete(List<Plan> plans) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // All deletes share one transaction: a failure on any Plan rolls back the whole list.
            // The count that handleMultiple returns is dropped.
            deleteAdapter.handleMultiple(plans);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public long insertAndReturnId(Plan plan) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Returns the row id the insert produced.
            final long id = insertAdapter.insertAndReturnId(plan);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<Long> insertAndReturnIds(List<Plan> plans) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Ids come back in the input order; one aborted row rolls back every insert in the
            // list.
            final List<Long> ids = insertAdapter.insertAndReturnIdsList(plans);
            db.setTransactionSuccessful();
            return ids;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Plan plan) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Returns the rows changed, 0 when no row has the Plan's id.
            final int count = updateAdapter.handle(plan);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** The all-day block: the one the user may not edit, first by position. */
    @Override
    public Plan getCurrent() {
        // Gives null when no row has IS_USER_CONFIGURABLE 0.
        return queryPlan("SELECT * FROM TIMEBLOCK_CONFIG_DATA WHERE IS_USER_CONFIGURABLE = 0 ORDER BY POSITION ASC LIMIT 1");
    }

    @Override
    public List<Plan> getAll() {
        // Ties in POSITION come back in no guaranteed order.
        return queryPlans("SELECT * FROM TIMEBLOCK_CONFIG_DATA ORDER BY POSITION ASC");
    }

    @Override
    public List<Plan> getAllActive() {
        return queryPlans("SELECT * FROM TIMEBLOCK_CONFIG_DATA WHERE IS_ACTIVE = 1 ORDER BY POSITION ASC");
    }

    /** Blocks no template owns yet (TEMPLATE_ID 0). */
    @Override
    public List<Plan> getAllPending() {
        return queryPlans("SELECT * FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID = 0 ORDER BY POSITION ASC");
    }

    @Override
    public List<Plan> getAllCompleted() {
        return queryPlans("SELECT * FROM TIMEBLOCK_CONFIG_DATA WHERE IS_HIT = 1 ORDER BY POSITION ASC");
    }

    /** The highest position, 0 for an empty table. */
    @Override
    public int count() {
        // With positions 1, 2 and 5 this gives 5 even though there are three rows.
        return queryInt("SELECT COALESCE(MAX(POSITION),0) FROM TIMEBLOCK_CONFIG_DATA");
    }

    @Override
    public int countActive() {
        return queryInt("SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA WHERE IS_ACTIVE = 1");
    }

    @Override
    public Plan getById(String id) {
        // The id is a String, so it binds as text; a null id binds NULL, and = NULL matches no
        // row, so the result is null.
        return queryPlan("SELECT * FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID = ?", id);
    }

    /** Rewrites every column but the position and the version start time. */
    @Override
    public int insert(long id, String name, String code, String region, String type, Calendar endDate,
                      boolean isAutoGenerated, boolean isActive, boolean isCheckedOut, String employee, int sortOrder,
                      String description, long actionTs) {
        // The arguments fill the SET list in order, so name goes to TIMEBLOCK_NAME, code to the
        // start time, region to the end time, type to the image path, and so on. Flags become 1L
        // or 0L, and sortOrder is widened to long so that it binds as an integer.
        return execute("UPDATE TIMEBLOCK_CONFIG_DATA SET TIMEBLOCK_NAME = ?, TIMEBLOCK_START_TIME_12_HOURS = ?, TIMEBLOCK_END_TIME_12_HOURS = ?, TIMEBLOCK_IMAGE_PATH = ?, VERSION_END_TIME_UTC = ?, IS_USER_CONFIGURABLE = ?, IS_ACTIVE = ?, IS_HIT = ?, NOTIFICATION = ?, READ_ALOUD = ?, GOAL_ID = ?, TEMPLATE_ID = ? WHERE TIMEBLOCK_ID = ?",
                name, code, region, type, DateConverter.fromCalendar(endDate), isAutoGenerated ? 1L : 0L, isActive ? 1L : 0L,
                isCheckedOut ? 1L : 0L, employee, (long) sortOrder, description, actionTs, id);
    }

    @Override
    public Plan getByName(String name) {
        // With no ORDER BY, which of several rows of the same name comes back is not specified.
        return queryPlan("SELECT * FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = ? LIMIT 1", name);
    }

    @Override
    public List<Plan> getAllByName(String name) {
        return queryPlans("SELECT * FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = ? ORDER BY POSITION ASC", name);
    }

    @Override
    public void deleteByName(String name) {
        // Removes every row with that name; a null name matches none.
        execute("DELETE FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = ?", name);
    }

    @Override
    public int deleteTimeBlock(String id) {
        // Returns the number of rows removed.
        return execute("DELETE FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID = ?", id);
    }

    @Override
    public void deleteAll() {
        // No WHERE clause, so every row goes; the count is discarded.
        execute("DELETE FROM TIMEBLOCK_CONFIG_DATA");
    }

    /** Removes a role's own time blocks: ROLE_DEFAULT_LABEL blocks whose GOAL_ID holds the role id. */
    @Override
    public void deleteByRoleId(String roleId) {
        execute("DELETE FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_IMAGE_PATH = 'ROLE_DEFAULT_LABEL' AND GOAL_ID = ?", roleId);
    }

    @Override
    public int setTemplate(long id, long from, Calendar to) {
        // id becomes the TEMPLATE_ID, from picks the row and to stamps the version end time; for
        // example, setTemplate(4, 9, t) moves block 9 to template 4.
        return execute("UPDATE TIMEBLOCK_CONFIG_DATA SET TEMPLATE_ID = ?, VERSION_END_TIME_UTC = ? WHERE TIMEBLOCK_ID = ?",
                id, DateConverter.fromCalendar(to), from);
    }

    @Override
    public int countById(long id) {
        // Returns 0 when no row has the id.
        return queryInt("SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID = ?", id);
    }

    @Override
    public int countByName(String name) {
        return queryInt("SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = ?", name);
    }

    /**
     * Mirrors the positions of the listed blocks within their min..max range, so a dragged pair
     * swaps places, and stamps their version end time.
     */
    @Override
    public void updateDragPositions(String[] ids, Calendar updateTime) {
        // For example, ids A at position 2 and B at position 5 give a sum of 7, so A becomes 7 - 2
        // = 5 and B becomes 7 - 5 = 2; with positions 1, 3 and 4 the sum is 5 and they become 4, 2
        // and 1.
        final StringBuilder sql = new StringBuilder("UPDATE TIMEBLOCK_CONFIG_DATA SET POSITION = (SELECT MIN(POSITION) + MAX(POSITION) FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID IN (");
        StringUtil.appendPlaceholders(sql, ids.length);
        sql.append(")) - POSITION, VERSION_END_TIME_UTC = ? WHERE TIMEBLOCK_ID IN (");
        StringUtil.appendPlaceholders(sql, ids.length);
        sql.append(")");
        // The ids fill both IN lists, so they appear twice with the time between them, in
        // placeholder order: for two ids, [a, b, time, a, b].
        final Object[] args = new Object[ids.length * 2 + 1];
        System.arraycopy(ids, 0, args, 0, ids.length);
        args[ids.length] = DateConverter.fromCalendar(updateTime);
        System.arraycopy(ids, 0, args, ids.length + 1, ids.length);
        execute(sql.toString(), args);
    }

    /** Sets the block's hit flag (1 marked, 0 not). */
    @Override
    public void updateStatus(String id, int status, Calendar userCreated) {
        // status is widened to long so it binds as an integer rather than as text.
        execute("UPDATE TIMEBLOCK_CONFIG_DATA SET IS_HIT = ?, VERSION_END_TIME_UTC = ? WHERE TIMEBLOCK_ID = ?",
                (long) status, DateConverter.fromCalendar(userCreated), id);
    }

    /** Moves the listed blocks to the template id. */
    @Override
    public int updateRange(long id, List<Long> end, Calendar to) {
        // Here id is the target template and end holds the block ids; args is laid out as
        // [template, time, id1, id2, ...] to match the placeholders.
        final StringBuilder sql = new StringBuilder("UPDATE TIMEBLOCK_CONFIG_DATA SET TEMPLATE_ID = ?, VERSION_END_TIME_UTC = ? WHERE TIMEBLOCK_ID IN (");
        StringUtil.appendPlaceholders(sql, end.size());
        sql.append(")");
        final Object[] args = new Object[end.size() + 2];
        args[0] = id;
        args[1] = DateConverter.fromCalendar(to);
        for (int i = 0; i < end.size(); i++) {
            args[i + 2] = end.get(i);
        }
        // Returns the number of blocks moved; each Long in end binds as an integer, and a null
        // element binds NULL, which matches nothing.
        return execute(sql.toString(), args);
    }

    /** Marks the blocks linked to the goal as hit. */
    @Override
    public void deleteBefore(long activeId, Calendar fromDate) {
        // activeId is turned into text, so GOAL_ID is compared as a string; for example, goal 12
        // matches "12".
        execute("UPDATE TIMEBLOCK_CONFIG_DATA SET IS_HIT = 1, VERSION_END_TIME_UTC = ? WHERE GOAL_ID = ?",
                DateConverter.fromCalendar(fromDate), String.valueOf(activeId));
    }

    /** Clears the hit mark of the blocks linked to the goal. */
    @Override
    public void deleteAfter(long activeId, Calendar untilDate) {
        // Same match as deleteBefore, but it sets IS_HIT back to 0 and stamps untilDate.
        execute("UPDATE TIMEBLOCK_CONFIG_DATA SET IS_HIT = 0, VERSION_END_TIME_UTC = ? WHERE GOAL_ID = ?",
                DateConverter.fromCalendar(untilDate), String.valueOf(activeId));
    }
}
