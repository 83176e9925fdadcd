/*
 * Reads and writes ActionRepeat rows in the ACTIONS_REPEATS table on top of a RoomDatabase. The
 * constructor builds the insert, update and statement holders once, and the write methods reuse
 * them against the shared database. Every write runs in its own transaction: it begins, executes,
 * marks success and then ends in a finally block, so a throw before the success mark leaves
 * nothing committed. Reads bind a RoomSQLiteQuery, look up column indexes by name, copy each
 * cursor row into a new ActionRepeat, and close the cursor and release the query in finally.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;

import app.model2.ActionRepeat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionRepeatDao_Impl extends ActionRepeatDao {
    /**
     * Shared by every method; each transaction and cursor in this class goes through it.
     */
    public final RoomDatabase database;
    public final ActionRepeatInsert insertAdapter;
    public final ActionRepeatUpdate updateAdapter;
    /**
     * Holder of the statement that insertRecord binds with nine arguments; its placeholder order
     * fixes the bind order there.
     */
    public final ActionRepeatFieldsUpdate fieldsUpdateStatement;
    public final ActionRepeatDeleteByAction deleteByActionStatement;
    public final ActionRepeatTimeBlockUpdate timeBlockUpdateStatement;
    public final ActionRepeatDeleteByTimeBlock deleteByTimeBlockStatement;

    /**
     * All holders are created against the same database, so their statements run inside the
     * transactions this class opens on it.
     */
    public ActionRepeatDao_Impl(RoomDatabase database) {
        this.database = database;
        insertAdapter = new ActionRepeatInsert(database);
        new AtomicBoolean(false);
        updateAdapter = new ActionRepeatUpdate(database);
        fieldsUpdateStatement = new ActionRepeatFieldsUpdate(database);
        new AtomicBoolean(false);
        deleteByActionStatement = new ActionRepeatDeleteByAction(database);
        timeBlockUpdateStatement = new ActionRepeatTimeBlockUpdate(database);
        deleteByTimeBlockStatement = new ActionRepeatDeleteByTimeBlock(database);
    }

    @Override
    public final long insertAndReturnId(ActionRepeat o) {
        ActionRepeat actionRepeat = (ActionRepeat) o;
        // Room's guard against running this blocking call inside a suspending transaction; it
        // comes before beginTransaction so a misuse fails before any write starts.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        long id;
        try {
            id = insertAdapter.insertAndReturnId(actionRepeat);
            database.setTransactionSuccessful();
        } finally {
            // Ending in finally closes the transaction even when the insert throws; without the
            // earlier setTransactionSuccessful the insert is not kept.
            database.endTransaction();
        }
        return id;
    }

    @Override
    public final List<Long> insertAndReturnIds(List<ActionRepeat> actionRepeats) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        List<Long> ids;
        try {
            // All inserts share one transaction, so either the whole list is kept or none of it
            // is; the ids come back in the order the adapter reports them.
            ids = insertAdapter.insertAndReturnIdsList(actionRepeats);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return ids;
    }

    @Override
    public final int update(ActionRepeat o) {
        ActionRepeat actionRepeat = (ActionRepeat) o;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        int count;
        try {
            // The result is the row count the update adapter reports for this one entity.
            count = updateAdapter.handle(actionRepeat) + 0;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    @Override
    public final int deleteByIds(List<Long> actionIds) {
        database.assertNotSuspendingTransaction();
        StringBuilder builder = new StringBuilder();
        // The statement is built per call because the number of placeholders depends on the list
        // size; for example, three ids give "IN (?,?,?)".
        builder.append("DELETE FROM ACTIONS_REPEATS WHERE ACTION_ID IN (");
        StringUtil.appendPlaceholders(builder, actionIds.size());
        String sql = builder.append(")").toString();
        SupportSQLiteStatement statement = database.compileStatement(sql);
        // SQLite bind indexes start at 1, so the first id goes to index 1 and the last to index
        // actionIds.size().
        int index = 1;
        for (Long id : actionIds) {
            if (id == null) {
                // A null entry binds SQL NULL, and ACTION_ID IN (NULL) is never true, so that
                // entry matches no row.
                statement.bindNull(index);
            } else {
                statement.bindLong(index, id);
            }
            index++;
        }
        database.beginTransaction();
        int count;
        try {
            // executeUpdateDelete returns how many rows the DELETE removed, which becomes the
            // method's result.
            count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            try {
                // The compiled statement belongs to this call only, so it is closed here, after
                // the transaction ends; an IOException on close is dropped and the count is still
                // returned.
                statement.close();
            } catch (IOException ignored) {
            }
        }
        return count;
    }

    @Override
    public final int deleteByActionId(long actionId) {
        database.assertNotSuspendingTransaction();
        // The holder's statement is reused across calls, so every acquire must be paired with the
        // release in the finally block below, even when execution throws.
        SupportSQLiteStatement statement = deleteByActionStatement.acquire();
        statement.bindLong(1, actionId);
        database.beginTransaction();
        int count;
        try {
            count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByActionStatement.release(statement);
        }
        return count;
    }

    @Override
    public final int deleteByActionIds(List<Long> actionIds) {
        database.assertNotSuspendingTransaction();
        StringBuilder builder = new StringBuilder();
        // Builds and binds the same DELETE as deleteByIds: one placeholder per list entry, with
        // null entries bound as NULL.
        builder.append("DELETE FROM ACTIONS_REPEATS WHERE ACTION_ID IN (");
        StringUtil.appendPlaceholders(builder, actionIds.size());
        String sql = builder.append(")").toString();
        SupportSQLiteStatement statement = database.compileStatement(sql);
        int index = 1;
        for (Long id : actionIds) {
            if (id == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, id);
            }
            index++;
        }
        database.beginTransaction();
        int count;
        try {
            count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            try {
                statement.close();
            } catch (IOException ignored) {
            }
        }
        return count;
    }

    @Override
    public final int updateOne(long timeBlockId) {
        database.assertNotSuspendingTransaction();
        // Runs the statement held by deleteByTimeBlockStatement with timeBlockId as its only
        // argument and returns the affected row count.
        SupportSQLiteStatement statement = deleteByTimeBlockStatement.acquire();
        statement.bindLong(1, timeBlockId);
        database.beginTransaction();
        int count;
        try {
            count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByTimeBlockStatement.release(statement);
        }
        return count;
    }

    @Override
    public final List<ActionRepeat> getByIds(List<Long> actionIds) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ACTIONS_REPEATS WHERE ACTION_ID IN (");
        int size = actionIds.size();
        StringUtil.appendPlaceholders(builder, size);
        // The argument count passed to acquire must equal the number of placeholders, which is
        // size, so that indexes 1 to size can be bound below.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append(")").toString(), size + 0);
        int index = 1;
        for (Long id : actionIds) {
            if (id == null) {
                query.bindNull(index);
            } else {
                query.bindLong(index, id);
            }
            index++;
        }
        // The guard sits after binding but before the query runs, so the check happens before any
        // database access.
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false);
        ArrayList<ActionRepeat> result;
        try {
            // Indexes are looked up once by column name, so the row loop does not depend on the
            // column order of SELECT *; a missing column throws here before any row is read.
            int repeatIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_ID");
            int actionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID");
            int typeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TYPE_ID");
            int typeDataValIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TYPE_DATA_VAL");
            int untilTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_UNTIL_TYPE_ID");
            int untilTypeDataValIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_UNTIL_TYPE_DATA_VAL");
            int timeBlockIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TIME_BLOCK_ID");
            int timeBlockDataValIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TIME_BLOCK_DATA_VAL");
            int creationTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_CREATION_TIME_UTC");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_UPDATE_TIME_UTC");
            int orderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_ORDER");
            // Presized to the cursor's row count; the list stays empty when no ACTION_ID matches.
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ActionRepeat actionRepeat = new ActionRepeat();
                actionRepeat.id = cursor.getLong(repeatIdIndex);
                actionRepeat.actionId = cursor.getLong(actionIdIndex);
                boolean typeIdNull = cursor.isNull(typeIdIndex);
                String updateTime = null;
                // Each nullable text column is read as null when the stored value is SQL NULL,
                // instead of calling getString on it.
                actionRepeat.repeatType = typeIdNull ? null : cursor.getString(typeIdIndex);
                actionRepeat.repeatDays = cursor.isNull(typeDataValIndex) ? null : cursor.getString(typeDataValIndex);
                actionRepeat.untilType = cursor.isNull(untilTypeIdIndex) ? null : cursor.getString(untilTypeIdIndex);
                actionRepeat.untilValue = cursor.isNull(untilTypeDataValIndex) ? null : cursor.getString(untilTypeDataValIndex);
                actionRepeat.timeBlockId = cursor.isNull(timeBlockIdIndex) ? null : cursor.getString(timeBlockIdIndex);
                actionRepeat.timeBlockTime = cursor.isNull(timeBlockDataValIndex) ? null : cursor.getString(timeBlockDataValIndex);
                // The creation time is stored as text and turned into a Calendar by DateConverter;
                // a NULL column passes null to the converter.
                actionRepeat.startDate = DateConverter.toCalendar(cursor.isNull(creationTimeIndex) ? null : cursor.getString(creationTimeIndex));
                if (!cursor.isNull(updateTimeIndex)) {
                    updateTime = cursor.getString(updateTimeIndex);
                }
                // updateTime stays null unless the column holds a value, so a NULL update time
                // reaches the converter as null.
                actionRepeat.actionRepeatUpdateTimeUtc = DateConverter.toCalendar(updateTime);
                actionRepeat.actionRepeatOrder = cursor.getInt(orderIndex);
                result.add(actionRepeat);
            }
        } finally {
            // Closing the cursor and releasing the query in finally frees both even when a column
            // lookup throws.
            cursor.close();
            query.release();
        }
        return result;
    }

    @Override
    public final ActionRepeat getById(long id) {
        // The join keeps a repeat only when its action row has IS_ACTIVE=0, so an existing
        // ACTION_REPEAT_ID whose action has any other IS_ACTIVE value yields null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT ar.* FROM ACTIONS_REPEATS ar JOIN ACTIONS a ON a.ACTION_ID=ar.ACTION_ID WHERE ar.ACTION_REPEAT_ID=? AND a.IS_ACTIVE=0",
                1);
        query.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false);
        ActionRepeat actionRepeat;
        try {
            int repeatIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_ID");
            int actionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID");
            int typeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TYPE_ID");
            int typeDataValIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TYPE_DATA_VAL");
            int untilTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_UNTIL_TYPE_ID");
            int untilTypeDataValIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_UNTIL_TYPE_DATA_VAL");
            int timeBlockIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TIME_BLOCK_ID");
            int timeBlockDataValIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_TIME_BLOCK_DATA_VAL");
            int creationTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_CREATION_TIME_UTC");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_UPDATE_TIME_UTC");
            int orderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REPEAT_ORDER");
            // Only the first row is read; when the query matches nothing, actionRepeat stays null
            // and null is returned.
            boolean moveToFirst = cursor.moveToFirst();
            String noUpdateTime = null;
            actionRepeat = null;
            if (moveToFirst) {
                actionRepeat = new ActionRepeat();
                actionRepeat.id = cursor.getLong(repeatIdIndex);
                actionRepeat.actionId = cursor.getLong(actionIdIndex);
                actionRepeat.repeatType = cursor.isNull(typeIdIndex) ? null : cursor.getString(typeIdIndex);
                actionRepeat.repeatDays = cursor.isNull(typeDataValIndex) ? null : cursor.getString(typeDataValIndex);
                actionRepeat.untilType = cursor.isNull(untilTypeIdIndex) ? null : cursor.getString(untilTypeIdIndex);
                actionRepeat.untilValue = cursor.isNull(untilTypeDataValIndex) ? null : cursor.getString(untilTypeDataValIndex);
                actionRepeat.timeBlockId = cursor.isNull(timeBlockIdIndex) ? null : cursor.getString(timeBlockIdIndex);
                actionRepeat.timeBlockTime = cursor.isNull(timeBlockDataValIndex) ? null : cursor.getString(timeBlockDataValIndex);
                actionRepeat.startDate = DateConverter.toCalendar(cursor.isNull(creationTimeIndex) ? null : cursor.getString(creationTimeIndex));
                // Same null handling as getByIds: a NULL update time reaches the converter as
                // noUpdateTime, which is null.
                actionRepeat.actionRepeatUpdateTimeUtc = DateConverter.toCalendar(!cursor.isNull(updateTimeIndex) ? cursor.getString(updateTimeIndex) : noUpdateTime);
                actionRepeat.actionRepeatOrder = cursor.getInt(orderIndex);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return actionRepeat;
    }

    @Override
    public final long upsertReminder(boolean returnId, ActionRepeat actionRepeat) {
        // Wraps the inherited upsert in one transaction, so every write the base method makes is
        // kept together or not at all.
        database.beginTransaction();
        long id;
        try {
            // setTransactionSuccessful is reached only when the base method returns without
            // throwing.
            id = super.upsertReminder(returnId, actionRepeat);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return id;
    }

    @Override
    public final int insertRecord(long id, String actionRepeatTypeId, String actionRepeatTypeDataVal, String actionRepeatUntilTypeId,
            String actionRepeatUntilTypeDataVal, String actionRepeatTimeBlockId, String actionRepeatTimeBlockDataVal, Calendar lastUpdateTimeUtc,
            Calendar creationTimeUtc) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = fieldsUpdateStatement.acquire();
        // Arguments bind in a fixed order: the six text fields take indexes 1 to 6, and a null
        // field binds NULL rather than a string.
        if (actionRepeatTypeId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, actionRepeatTypeId);
        }
        if (actionRepeatTypeDataVal == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, actionRepeatTypeDataVal);
        }
        if (actionRepeatUntilTypeId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, actionRepeatUntilTypeId);
        }
        if (actionRepeatUntilTypeDataVal == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, actionRepeatUntilTypeDataVal);
        }
        if (actionRepeatTimeBlockId == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, actionRepeatTimeBlockId);
        }
        if (actionRepeatTimeBlockDataVal == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, actionRepeatTimeBlockDataVal);
        }
        // lastUpdateTimeUtc goes to index 7 and creationTimeUtc to index 8, in that order even
        // though the parameters are declared the other way round; each is turned into text first,
        // and a null result binds NULL.
        String updateTime = DateConverter.fromCalendar(lastUpdateTimeUtc);
        if (updateTime == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, updateTime);
        }
        String creationTime = DateConverter.fromCalendar(creationTimeUtc);
        if (creationTime == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, creationTime);
        }
        // The row id is bound last, at index 9, so it must match the statement's final
        // placeholder.
        statement.bindLong(9, id);
        database.beginTransaction();
        int count;
        try {
            // The returned count is the number of rows the statement changed, for example zero
            // when no row has this id.
            count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            fieldsUpdateStatement.release(statement);
        }
        return count;
    }

    @Override
    public final void delete(List<ActionRepeat> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // An adapter is built per call and handleMultiple deletes each listed entity by its id
            // inside this one transaction; entities whose id is not in the table change nothing.
            new EntityDeletionOrUpdateAdapter<ActionRepeat>(this.database) {
                @Override
                public String createQuery() {
                    return "DELETE FROM `ACTIONS_REPEATS` WHERE `ACTION_REPEAT_ID` = ?";
                }

                @Override
                public void bind(SupportSQLiteStatement statement, ActionRepeat entity) {
                    statement.bindLong(1, entity.id);
                }
            }.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
