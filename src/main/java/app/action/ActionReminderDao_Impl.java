/*
 * Implements the reminder DAO with Room over the ACTIONS_REMINDERS table. Each write asserts there
 * is no suspending transaction, begins a transaction, runs its statement, marks success, and ends
 * the transaction in finally, so an exception leaves the work uncommitted and propagates. The one
 * read joins reminders to ACTIONS and maps each cursor row into a new Leg. Shared statements are
 * acquired per call and released afterwards so their compiled form is reused.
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

import app.model2.Leg;
import app.converter.DateConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionReminderDao_Impl extends ActionReminderDao {
    public final RoomDatabase database;
    /**
     * All four are built once from the same database. UpdateQuery and DeleteQuery each hand out
     * one compiled statement, which callers must release before it can be reused.
     */
    public final InsertAdapter insertAdapter;
    public final UpdateAdapter updateAdapter;
    public final UpdateQuery updateQuery;
    public final DeleteQuery deleteQuery;

    public ActionReminderDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new InsertAdapter(database);
        new AtomicBoolean(false);
        this.updateAdapter = new UpdateAdapter(database);
        this.updateQuery = new UpdateQuery(database);
        this.deleteQuery = new DeleteQuery(database);
    }

    /**
     * Returns the row id produced by InsertAdapter. Because the insert binds nullif(?, 0), a Leg
     * whose id is 0 is written with a NULL key rather than 0.
     */
    @Override
    public final long insertAndReturnId(Leg obj) {
        Leg report = (Leg) obj;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long id = this.insertAdapter.insertAndReturnId(report);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Every Leg is inserted inside one transaction, so a failure part way commits none of them.
     * The ids come back in list order, which insertAndAssignIds relies on.
     */
    @Override
    public final List<Long> insertAndReturnIds(List<Leg> reports) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            List<Long> ids = this.insertAdapter.insertAndReturnIdsList(reports);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns how many rows UpdateAdapter changed, matched on ACTION_REMINDER_ID; the result is 0
     * when no row has the Leg's id.
     */
    @Override
    public final int update(Leg obj) {
        Leg report = (Leg) obj;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int count = 0 + this.updateAdapter.handle(report);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Builds the IN clause at run time with one placeholder per element, because the number of ids
     * varies; three ids give "IN (?,?,?)". Rows are matched on ACTION_ID, so all reminders of each
     * listed action are removed. A null element binds NULL, which matches no row.
     */
    @Override
    public final int deleteActionRepeatEvents(List<Long> list) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ACTIONS_REMINDERS WHERE ACTION_ID IN (");
        StringUtil.appendPlaceholders(builder, list.size());
        builder.append(")");
        SupportSQLiteStatement statement = this.database.compileStatement(builder.toString());
        // SQLite bind positions start at 1, so i tracks the placeholder for each list element in
        // order.
        int i = 1;
        for (Long l : list) {
            if (l == null) {
                statement.bindNull(i);
            } else {
                statement.bindLong(i, l.longValue());
            }
            i++;
        }
        this.database.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
            // This statement is compiled for this call only, so it is closed here rather than
            // released. An IOException from close is swallowed, so the delete count is still
            // returned.
            try {
                statement.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Deletes every reminder whose ACTION_ID equals the argument and returns the number removed,
     * using the shared DeleteQuery statement.
     */
    @Override
    public final int deleteActionRepeatEvent(long actionId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteQuery.acquire();
        statement.bindLong(1, actionId);
        this.database.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
            // Runs after endTransaction even when the delete throws, returning the statement to
            // DeleteQuery for the next caller.
            this.deleteQuery.release(statement);
        }
    }

    /**
     * Returns reminders only for the given action, and only while that action's IS_ACTIVE column
     * is 0. With no match the list is empty, not null.
     */
    @Override
    public final List<Leg> getActionRepeatEventsByAction(long actionId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ACTIONS_REMINDERS reminder JOIN ACTIONS actions on actions.ACTION_ID =  reminder.ACTION_ID AND actions.IS_ACTIVE = 0 WHERE actions.ACTION_ID=?", 1);
        query.bindLong(1, actionId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_ID");
            int typeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_TYPE_ID");
            int actionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID");
            int dataValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_DATA_TYPE_VAL");
            int creationTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_CREATION_TIME_UTC");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_UPDATE_TIME_UTC");
            int orderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_ORDER");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_REMINDER_TIME");
            // Looks up the same column name as actionIdIndex. The join condition makes both
            // tables' ACTION_ID values equal, so either index gives the action id.
            int joinedActionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ACTION_ID");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Leg report = new Leg();
                // Column mapping: type id goes to fromCode, data value to toCode, the creation and
                // update times to departure and arrival through DateConverter, order to seats, and
                // reminder time to carrier. The action id is written to distance.
                report.id = cursor.getLong(idIndex);
                report.fromCode = cursor.isNull(typeIdIndex) ? null : cursor.getString(typeIdIndex);
                report.distance = cursor.getLong(actionIdIndex);
                report.toCode = cursor.isNull(dataValueIndex) ? null : cursor.getString(dataValueIndex);
                report.departure = DateConverter.toCalendar(cursor.isNull(creationTimeIndex) ? null : cursor.getString(creationTimeIndex));
                report.arrival = DateConverter.toCalendar(cursor.isNull(updateTimeIndex) ? null : cursor.getString(updateTimeIndex));
                report.seats = cursor.getInt(orderIndex);
                report.carrier = cursor.isNull(timeIndex) ? null : cursor.getString(timeIndex);
                report.distance = cursor.getLong(joinedActionIdIndex);
                arrayList.add(report);
            }
            return arrayList;
        } finally {
            // Closes the cursor and returns the pooled query even when mapping throws.
            cursor.close();
            query.release();
        }
    }

    // Runs the inherited save logic inside one transaction.
    @Override
    public final long saveActionRepeatEvent(boolean isUpdate, Leg report) {
        // The write methods called through super open their own transactions, which nest inside
        // this one, so nothing is committed until this outer transaction ends successfully.
        this.database.beginTransaction();
        try {
            long saveActionRepeatEvent = super.saveActionRepeatEvent(isUpdate, report);
            this.database.setTransactionSuccessful();
            return saveActionRepeatEvent;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Runs UpdateQuery on the row whose ACTION_REMINDER_ID equals reminderId. It sets type id,
     * data value, reminder time and update time from the other four arguments, and returns the
     * changed-row count, which is 0 if no row has that id.
     */
    @Override
    public final int insertActionRepeatEvent(long reminderId, String eventTypeId, String eventVal, String time, Calendar updateTime) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateQuery.acquire();
        if (eventTypeId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, eventTypeId);
        }
        if (eventVal == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, eventVal);
        }
        if (time == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, time);
        }
        // Converts the Calendar to its stored text form; a null result is bound as NULL.
        String formattedTime = DateConverter.fromCalendar(updateTime);
        if (formattedTime == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, formattedTime);
        }
        // Position 5 is the WHERE key, bound last to match the placeholder order in UpdateQuery.
        statement.bindLong(5, reminderId);
        this.database.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
            this.updateQuery.release(statement);
        }
    }

    /**
     * Deletes each Leg's row by ACTION_REMINDER_ID through an adapter created for this call. All
     * deletes share one transaction, so if one throws, none are committed. A Leg with no matching
     * row simply deletes nothing.
     */
    @Override
    public final void delete(List<Leg> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            new EntityDeletionOrUpdateAdapter<Leg>(this.database) {
                @Override
                public String createQuery() {
                    return "DELETE FROM `ACTIONS_REMINDERS` WHERE `ACTION_REMINDER_ID` = ?";
                }

                @Override
                public void bind(SupportSQLiteStatement statement, Leg entity) {
                    // Only the id is read; every other Leg field is ignored for deletion.
                    statement.bindLong(1, entity.id);
                }
            }.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
