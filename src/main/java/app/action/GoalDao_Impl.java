/*
 * Implements the goal data access on Room. Each public method builds SQL over GOALS, or over the
 * VIEW query that adds role name and counts, binds its arguments through shared helpers and maps
 * rows with readRecord into Record or ExtendedRecord. Reads go through query, which hands its
 * pooled RoomSQLiteQuery back through a one-slot holder so the caller can release it after closing
 * the cursor. Writes go through execute or the three entity adapters, each in its own transaction;
 * replaceAll wraps the delete and the batch insert in an outer transaction so they commit
 * together. Binding is positional, so COLUMNS, the insert placeholders, the update SET list and
 * bindRecord must keep the same order.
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
import app.model2.ExtendedRecord;
import app.model2.Record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access for GOALS, one row per Record: name and code are the goal's name and type, type,
 * owner, region, status and label its five SMART descriptions (specific, measurable, achievable,
 * relevant, time-bound), startDate and updatedAt its start and end, weight the favourite mark, size
 * the ROLE_ID, rank the drag position, version the accomplished flag (-2 for the training goal),
 * createdAt and endDate the creation and update times (a goal's edit and the sync's merge pass its
 * update time as endDate). The ExtendedRecord view adds the role's name (nickname) and the counts
 * of actions (width), completed actions (height) and time blocks (quality).
 */
public final class GoalDao_Impl extends GoalDao {
    /**
     * The order here fixes bind positions 1 to 16 used by bindRecord; the update statement repeats
     * the same columns in the same order.
     */
    private static final String COLUMNS = "`GOAL_ID`,`GOAL_NAME`,`GOAL_TYPE_ID`,`SPECIFIC_GOAL_DESC`,`MEASURABLE_GOAL_DESC`,`ATTAINABLE_GOAL_DESC`,`RELEVANT_GOAL_DESC`,`TIMEBOUND_GOAL_DESC`,`GOAL_START_TIME`,`GOAL_END_TIME`,`MARK_FAVOURITE`,`ROLE_ID`,`GOAL_DRAG_POSITION`,`GOAL_ACCOMPLISHED`,`CREATION_TIME_UTC`,`UPDATE_TIME_UTC`";

    /**
     * Callers append their own WHERE and ORDER BY, so this text must end without either. The LEFT
     * JOIN keeps goals whose ROLE_ID matches no role, giving a null roleName. Each count is a
     * correlated subquery run per goal row; completedActionsCount counts actions with IS_ACTIVE =
     * 1.
     */
    private static final String VIEW = "SELECT goals.*, roles.ROLE_NAME AS roleName, (SELECT COUNT(*) FROM ACTIONS a WHERE a.GOAL_ID = goals.GOAL_ID) AS actionsCount, (SELECT COUNT(*) FROM ACTIONS a WHERE a.GOAL_ID = goals.GOAL_ID AND a.IS_ACTIVE = 1) AS completedActionsCount, (SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA t WHERE t.GOAL_ID = goals.GOAL_ID) AS timeblockCount FROM GOALS goals LEFT JOIN ROLES roles ON roles.ROLE_ID = goals.ROLE_ID";

    /**
     * Shared by every query and write; the three adapters are built once here and reuse their
     * compiled statements.
     */
    public final RoomDatabase db;
    public final EntityInsertionAdapter<Record> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<Record> updateAdapter;
    public final EntityDeletionOrUpdateAdapter<Record> deleteAdapter;

    public GoalDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertionAdapter<Record>(database) {
            @Override
            public String createQuery() {
                // nullif binds an id of 0 as NULL instead of 0. OR ABORT makes a constraint
                // conflict fail the statement with an exception.
                return "INSERT OR ABORT INTO `GOALS` (" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Record record) {
                bindRecord(statement, record);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Record>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `GOALS` SET `GOAL_ID` = ?,`GOAL_NAME` = ?,`GOAL_TYPE_ID` = ?,`SPECIFIC_GOAL_DESC` = ?,`MEASURABLE_GOAL_DESC` = ?,`ATTAINABLE_GOAL_DESC` = ?,`RELEVANT_GOAL_DESC` = ?,`TIMEBOUND_GOAL_DESC` = ?,`GOAL_START_TIME` = ?,`GOAL_END_TIME` = ?,`MARK_FAVOURITE` = ?,`ROLE_ID` = ?,`GOAL_DRAG_POSITION` = ?,`GOAL_ACCOMPLISHED` = ?,`CREATION_TIME_UTC` = ?,`UPDATE_TIME_UTC` = ? WHERE `GOAL_ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Record record) {
                bindRecord(statement, record);
                // Position 17 is the WHERE placeholder. The same id is also bound at position 1,
                // so an update writes GOAL_ID back unchanged and never moves a row to another id.
                statement.bindLong(17, record.id);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Record>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `GOALS` WHERE `GOAL_ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Record record) {
                // Only the id is bound, so any other field of the record has no effect on which
                // row is deleted.
                statement.bindLong(1, record.id);
            }
        };
    }

    /**
     * Routes null to bindNull so a null field is stored as SQL NULL rather than passed to
     * bindString.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Shared by the insert and update adapters. Calendars become strings through
     * DateConverter.fromCalendar before binding, and readRecord turns them back with toCalendar,
     * so the two must stay inverse.
     */
    private static void bindRecord(SupportSQLiteStatement statement, Record record) {
        statement.bindLong(1, record.id);
        bindString(statement, 2, record.name);
        bindString(statement, 3, record.code);
        bindString(statement, 4, record.type);
        bindString(statement, 5, record.owner);
        bindString(statement, 6, record.region);
        bindString(statement, 7, record.status);
        bindString(statement, 8, record.label);
        bindString(statement, 9, DateConverter.fromCalendar(record.startDate));
        bindString(statement, 10, DateConverter.fromCalendar(record.updatedAt));
        statement.bindLong(11, record.weight);
        statement.bindLong(12, record.size);
        statement.bindLong(13, record.rank);
        statement.bindLong(14, record.version);
        bindString(statement, 15, DateConverter.fromCalendar(record.createdAt));
        bindString(statement, 16, DateConverter.fromCalendar(record.endDate));
    }

    /**
     * Gives null for an absent column (negative index) or an SQL NULL, which
     * DateConverter.toCalendar then receives for empty dates.
     */
    private static String text(Cursor cursor, int index) {
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Reads by column name, so it works both for SELECT * and for VIEW, whose goals.* keeps the
     * same names. A missing column makes getColumnIndexOrThrow throw.
     */
    private static void readRecord(Cursor cursor, Record record) {
        record.id = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "GOAL_ID"));
        record.name = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "GOAL_NAME"));
        record.code = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "GOAL_TYPE_ID"));
        record.type = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "SPECIFIC_GOAL_DESC"));
        record.owner = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "MEASURABLE_GOAL_DESC"));
        record.region = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "ATTAINABLE_GOAL_DESC"));
        record.status = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "RELEVANT_GOAL_DESC"));
        record.label = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "TIMEBOUND_GOAL_DESC"));
        record.startDate = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "GOAL_START_TIME")));
        record.updatedAt = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "GOAL_END_TIME")));
        record.weight = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "MARK_FAVOURITE"));
        record.size = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ROLE_ID"));
        record.rank = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "GOAL_DRAG_POSITION"));
        record.version = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "GOAL_ACCOMPLISHED"));
        record.createdAt = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "CREATION_TIME_UTC")));
        record.endDate = DateConverter.toCalendar(text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "UPDATE_TIME_UTC")));
    }

    /**
     * Arguments bind by runtime type: null as NULL, Long with bindLong, anything else as its
     * toString text. An Integer would therefore bind as text, so callers pass longs or strings.
     */
    private Cursor query(String sql, Object[] args, RoomSQLiteQuery[] holder) {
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
        // Stored before the query runs so the caller's finally block can release this pooled
        // statement once the cursor is closed.
        holder[0] = statement;
        db.assertNotSuspendingTransaction();
        return DBUtil.query(db, statement, false);
    }

    private List<Record> queryRecords(String sql, Object... args) {
        final RoomSQLiteQuery[] holder = new RoomSQLiteQuery[1];
        final Cursor cursor = query(sql, args, holder);
        try {
            // Presized from the row count; an empty result gives an empty list, never null.
            final List<Record> result = new ArrayList<Record>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Record record = new Record();
                readRecord(cursor, record);
                result.add(record);
            }
            return result;
        } finally {
            cursor.close();
            // Release comes after close, returning the statement to Room's pool for reuse.
            holder[0].release();
        }
    }

    private List<ExtendedRecord> queryViews(String sql, Object... args) {
        final RoomSQLiteQuery[] holder = new RoomSQLiteQuery[1];
        final Cursor cursor = query(sql, args, holder);
        try {
            final List<ExtendedRecord> result = new ArrayList<ExtendedRecord>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ExtendedRecord record = new ExtendedRecord();
                readRecord(cursor, record);
                // The four extra fields come from the aliases in VIEW, so only queries built on
                // VIEW may use this method.
                record.nickname = text(cursor, CursorUtil.getColumnIndexOrThrow(cursor, "roleName"));
                record.width = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "actionsCount"));
                record.height = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "completedActionsCount"));
                record.quality = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "timeblockCount"));
                result.add(record);
            }
            return result;
        } finally {
            cursor.close();
            holder[0].release();
        }
    }

    /**
     * Reads every matching row and keeps the first; with no match it returns null, as
     * getRecordById does for an unknown id.
     */
    private ExtendedRecord queryView(String sql, Object... args) {
        final List<ExtendedRecord> views = queryViews(sql, args);
        return views.isEmpty() ? null : views.get(0);
    }

    private int queryInt(String sql, Object... args) {
        final RoomSQLiteQuery[] holder = new RoomSQLiteQuery[1];
        final Cursor cursor = query(sql, args, holder);
        try {
            // An empty result or a NULL first column both give 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            holder[0].release();
        }
    }

    /**
     * Returns the number of rows changed. Called inside replaceAll's transaction, its own begin
     * and end nest, and the work commits only when the outer transaction is marked successful.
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
        // The transaction starts only after every argument is bound, so a binding failure leaves
        // no transaction open.
        db.beginTransaction();
        try {
            final int count = statement.executeUpdateDelete();
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
            try {
                statement.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void delete(List<Record> records) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // handleMultiple deletes each record by id inside this one transaction, so a failure
            // part way rolls back every earlier delete in the list.
            deleteAdapter.handleMultiple(records);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public long insertAndReturnId(Record record) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Returns the row id the insert produced; the single-record upsert path passes it on
            // to its caller.
            final long id = insertAdapter.insertAndReturnId(record);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<Long> insertAndReturnIds(List<Record> records) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Ids come back in the same order as the input records; insertBatch scans them for
            // negative values.
            final List<Long> ids = insertAdapter.insertAndReturnIdsList(records);
            db.setTransactionSuccessful();
            return ids;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Record record) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Gives the number of rows changed, 0 when no goal has record.id.
            final int count = updateAdapter.handle(record);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<Record> getAll() {
        // Plain rows without role name or counts, in drag order.
        return queryRecords("SELECT * FROM GOALS ORDER BY GOAL_DRAG_POSITION ASC");
    }

    /** The goals of one role. */
    @Override
    public List<ExtendedRecord> getByParent(long point) {
        return queryViews(VIEW + " WHERE goals.ROLE_ID = ? ORDER BY goals.GOAL_DRAG_POSITION ASC", point);
    }

    /** Goals not yet accomplished. */
    @Override
    public List<ExtendedRecord> getActive() {
        return queryViews(VIEW + " WHERE goals.GOAL_ACCOMPLISHED = 0 ORDER BY goals.GOAL_DRAG_POSITION ASC");
    }

    /** Goals not yet accomplished, favourites first. */
    @Override
    public List<ExtendedRecord> getPending() {
        return queryViews(VIEW + " WHERE goals.GOAL_ACCOMPLISHED = 0 ORDER BY goals.MARK_FAVOURITE DESC, goals.GOAL_DRAG_POSITION ASC");
    }

    @Override
    public List<ExtendedRecord> getCompleted() {
        // Accomplished goals only; the training goal, marked -2, matches neither this nor the
        // GOAL_ACCOMPLISHED = 0 queries.
        return queryViews(VIEW + " WHERE goals.GOAL_ACCOMPLISHED = 1 ORDER BY goals.GOAL_DRAG_POSITION ASC");
    }

    /** Most recently updated first. */
    @Override
    public List<ExtendedRecord> getRecent() {
        // Orders by the stored text of UPDATE_TIME_UTC, as written by DateConverter.fromCalendar.
        return queryViews(VIEW + " ORDER BY goals.UPDATE_TIME_UTC DESC");
    }

    /** The role's goals not yet accomplished. */
    @Override
    public List<ExtendedRecord> getSince(long id) {
        return queryViews(VIEW + " WHERE goals.ROLE_ID = ? AND goals.GOAL_ACCOMPLISHED = 0 ORDER BY goals.GOAL_DRAG_POSITION ASC", id);
    }

    @Override
    public List<ExtendedRecord> getCompletedGoals(long roleId) {
        return queryViews(VIEW + " WHERE goals.ROLE_ID = ? AND goals.GOAL_ACCOMPLISHED = 1 ORDER BY goals.GOAL_DRAG_POSITION ASC", roleId);
    }

    @Override
    public List<ExtendedRecord> getAllRecords() {
        // Every goal with its role name and counts, in drag order.
        return queryViews(VIEW + " ORDER BY goals.GOAL_DRAG_POSITION ASC");
    }

    @Override
    public ExtendedRecord getRecordById(long id) {
        return queryView(VIEW + " WHERE goals.GOAL_ID = ?", id);
    }

    @Override
    public List<Record> getByName(String id) {
        // Exact, case-sensitive match on GOAL_NAME under SQLite's default comparison; several
        // goals may share a name.
        return queryRecords("SELECT * FROM GOALS WHERE GOAL_NAME = ? ORDER BY GOAL_DRAG_POSITION ASC", id);
    }

    /** Goals of the name within one role. */
    @Override
    public List<Record> getByNameSince(String name, long foodId) {
        return queryRecords("SELECT * FROM GOALS WHERE GOAL_NAME = ? AND ROLE_ID = ? ORDER BY GOAL_DRAG_POSITION ASC", name, foodId);
    }

    /** The goal of the action with this id. */
    @Override
    public ExtendedRecord getFirstById(long id) {
        // If no action has that id, the subquery yields NULL, GOAL_ID = NULL matches nothing, and
        // the result is null.
        return queryView(VIEW + " WHERE goals.GOAL_ID = (SELECT GOAL_ID FROM ACTIONS WHERE ACTION_ID = ?)", id);
    }

    @Override
    public int count() {
        // Counts rows; unlike countAll, this is the number of goals, not a position.
        return queryInt("SELECT COUNT(*) FROM GOALS");
    }

    /** The highest drag position, 0 for no goals. */
    @Override
    public int countAll() {
        // Example: drag positions 3, 7 and 12 give 12; an empty table gives 0 through COALESCE.
        return queryInt("SELECT COALESCE(MAX(GOAL_DRAG_POSITION),0) FROM GOALS");
    }

    @Override
    public List<Record> getAllNamed() {
        // Plain rows sorted by name rather than by drag position.
        return queryRecords("SELECT * FROM GOALS ORDER BY GOAL_NAME ASC");
    }

    /** Marks the goal accomplished. */
    @Override
    public int countSince(long id, Calendar from) {
        // Returns the rows changed: 1 for an existing goal, 0 for an unknown id. The time is bound
        // as text before the id, matching placeholder order.
        return execute("UPDATE GOALS SET GOAL_ACCOMPLISHED=1, UPDATE_TIME_UTC=? WHERE GOAL_ID=?", DateConverter.fromCalendar(from), id);
    }

    /** Marks the goal not accomplished. */
    @Override
    public int countBefore(long id, Calendar from) {
        return execute("UPDATE GOALS SET GOAL_ACCOMPLISHED=0, UPDATE_TIME_UTC=? WHERE GOAL_ID=?", DateConverter.fromCalendar(from), id);
    }

    @Override
    public void deleteByName(String name) {
        // Removes every goal with this name across all roles.
        execute("DELETE FROM GOALS WHERE GOAL_NAME=?", name);
    }

    @Override
    public void deleteRoleByNameAndAssignment(String name, long pos) {
        // Same as deleteByName but limited to one ROLE_ID.
        execute("DELETE FROM GOALS WHERE GOAL_NAME=? AND ROLE_ID=?", name, pos);
    }

    @Override
    public int deleteById(long processingId) {
        // Returns 1 when the goal existed, otherwise 0.
        return execute("DELETE FROM GOALS WHERE GOAL_ID=?", processingId);
    }

    @Override
    public int countById(long id) {
        // Yields 1 or 0, since it counts rows with one GOAL_ID.
        return queryInt("SELECT COUNT(*) FROM GOALS WHERE GOAL_ID = ?", id);
    }

    /** Rewrites the name, type, role, update time and accomplished flag. */
    @Override
    public int insertRow(long id, String name, String from, long to, Calendar entity, int fromvalue) {
        // fromvalue is cast to long so query binds it with bindLong; left as an int it would bind
        // as text.
        return execute("UPDATE GOALS SET GOAL_NAME=?, GOAL_TYPE_ID=?, ROLE_ID=?, UPDATE_TIME_UTC=?, GOAL_ACCOMPLISHED=? WHERE GOAL_ID=?",
                name, from, to, DateConverter.fromCalendar(entity), (long) fromvalue, id);
    }

    /** Deletes every goal and inserts the given ones in one transaction. */
    @Override
    public int replaceAll(List<Record> goals) {
        // Inside this transaction insertBatch reads countAll after the delete, so its fallback is
        // 0. Example: an empty list returns 0, and goals whose ids all come back non-negative
        // return 1.
        db.beginTransaction();
        try {
            execute("DELETE FROM GOALS");
            final int result = insertBatch(goals);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Rewrites the five SMART descriptions and the update time. */
    @Override
    public int insertDetailed(long searchId, String sdtId, String processRoot, String searchName, String searchCode, String searchTypes, Calendar stamp) {
        return execute("UPDATE GOALS SET SPECIFIC_GOAL_DESC=?, MEASURABLE_GOAL_DESC=?, ATTAINABLE_GOAL_DESC=?, RELEVANT_GOAL_DESC=?, TIMEBOUND_GOAL_DESC=?, UPDATE_TIME_UTC=? WHERE GOAL_ID=?",
                sdtId, processRoot, searchName, searchCode, searchTypes, DateConverter.fromCalendar(stamp), searchId);
    }

    /** Reverses the drag positions of the listed goals, as RoleDao_Impl.updateTimes does for roles. */
    @Override
    public int deleteIds(long[] ids, Calendar serverId) {
        // Each listed goal gets MIN plus MAX of the listed positions minus its own. Example:
        // positions 2, 5 and 9 give a sum of 11 and become 9, 6 and 2.
        final StringBuilder sql = new StringBuilder("UPDATE GOALS SET GOAL_DRAG_POSITION = ( SELECT MIN(GOAL_DRAG_POSITION) + MAX(GOAL_DRAG_POSITION) FROM GOALS WHERE GOAL_ID IN (");
        StringUtil.appendPlaceholders(sql, ids.length);
        sql.append(") ) - GOAL_DRAG_POSITION, UPDATE_TIME_UTC=? WHERE GOAL_ID IN (");
        StringUtil.appendPlaceholders(sql, ids.length);
        sql.append(")");
        // Arguments follow the placeholder order: the first IN list, then the update time, then
        // the second IN list. Example: three ids fill slots 0 to 2, the time slot 3, and the ids
        // again slots 4 to 6.
        final Object[] args = new Object[ids.length * 2 + 1];
        for (int i = 0; i < ids.length; i++) {
            args[i] = ids[i];
            // Each long autoboxes to Long, so query binds it with bindLong.
            args[ids.length + 1 + i] = ids[i];
        }
        args[ids.length] = DateConverter.fromCalendar(serverId);
        return execute(sql.toString(), args);
    }

    /** Moves the goal to a role and stores its type. */
    @Override
    public void updateRange(long from, long to, String id, Calendar name) {
        // The WHERE uses from as the goal id while to goes into ROLE_ID, and id becomes
        // GOAL_TYPE_ID.
        execute("UPDATE GOALS SET ROLE_ID=?, GOAL_TYPE_ID=?, UPDATE_TIME_UTC=? WHERE GOAL_ID=?", to, id, DateConverter.fromCalendar(name), from);
    }
}
