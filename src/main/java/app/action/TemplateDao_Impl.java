/*
 * Carries out the template queries for TemplateDao on top of a single RoomDatabase. Each write
 * takes a statement from a helper built in the constructor or compiles one for the call, binds
 * values in column order, and runs it inside beginTransaction/endTransaction. A write commits only
 * if setTransactionSuccessful was reached before the finally block. Reads map each cursor row back
 * into a Reservation, with DateConverter turning stored text into Calendar. Every pooled statement
 * or query is released in a finally block so the next caller can reuse it. Most methods first
 * assert they are off the main thread.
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
import app.model2.Reservation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TemplateDao_Impl extends TemplateDao {
    /**
     * The database every helper below is bound to. It owns the transactions and the compiled
     * statements that all the methods share.
     */
    public final RoomDatabase db;
    /**
     * Binds a whole Reservation for inserts. insertAndReturnId and insertAndReturnIds both use it.
     */
    public final Insertion insertion;

    /**
     * Binds a whole Reservation and matches on its id. update(Reservation) uses it.
     */
    public final Update update;
    /**
     * Pooled partial-row UPDATE used by insert(...). It rewrites a row's fields by id but never
     * adds a row.
     */
    public final UpdateFields updateFields;
    /**
     * Pooled DELETE by id. It must be released after each acquire, or later calls cannot reuse the
     * compiled statement.
     */
    public final DeleteById deleteById;
    /**
     * Pooled DELETE by name, released the same way as deleteById.
     */
    public final DeleteByName deleteByName;

    /**
     * Builds each statement helper against the same database, so all of them join whatever
     * transaction that database currently has open.
     */
    public TemplateDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertion = new Insertion(database);
        new AtomicBoolean(false);
        this.update = new Update(database);
        this.updateFields = new UpdateFields(database);
        this.deleteById = new DeleteById(database);
        this.deleteByName = new DeleteByName(database);
    }

    /**
     * Inserts one template and returns the row id the database assigned. If the insert throws,
     * setTransactionSuccessful is skipped, so endTransaction rolls the insert back and the
     * exception reaches the caller.
     */
    @Override
    public final long insertAndReturnId(Reservation obj) {
        Reservation entity = (Reservation) obj;
        // Room throws here if called on the main thread, before any transaction is opened.
        this.db.assertNotMainThread();
        this.db.beginTransaction();
        try {
            long id = this.insertion.insertAndReturnId(entity);
            // Must come after the work and before the finally block. Any exception thrown earlier
            // leaves the transaction unmarked, so endTransaction undoes it.
            this.db.setTransactionSuccessful();
            return id;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row whose TEMPLATE_ID equals entity.id and returns the number
     * of rows changed. That is 0 when no row has that id, in which case nothing is inserted.
     */
    @Override
    public final int update(Reservation obj) {
        Reservation entity = (Reservation) obj;
        this.db.assertNotMainThread();
        this.db.beginTransaction();
        try {
            int count = this.update.handle(entity) + 0;
            this.db.setTransactionSuccessful();
            return count;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes by primary id and returns how many rows were removed, 0 when the id is absent. The
     * statement is bound before the transaction opens, and the transaction is ended before the
     * statement is released.
     */
    @Override
    public final int deleteById(long id) {
        this.db.assertNotMainThread();
        // acquire hands back the shared compiled statement when it is free. It compiles a fresh
        // one if another call is holding it.
        SupportSQLiteStatement statement = this.deleteById.acquire();
        statement.bindLong(1, id);
        this.db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return count;
        } finally {
            this.db.endTransaction();
            // Runs even when the delete throws. Without it, the shared statement would stay marked
            // as in use.
            this.deleteById.release(statement);
        }
    }

    /**
     * Deletes all rows carrying this name. A null name binds NULL, and in SQL TEMPLATE_NAME=NULL
     * is never true, so a null name deletes nothing. The number of removed rows is discarded.
     */
    @Override
    public final void deleteByName(String templateName) {
        this.db.assertNotMainThread();
        SupportSQLiteStatement statement = this.deleteByName.acquire();
        if (templateName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, templateName);
        }
        this.db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteByName.release(statement);
        }
    }

    /**
     * Returns every template sorted by TEMPLATE_ORDER ascending, or an empty list when the table
     * is empty.
     */
    @Override
    public final List<Reservation> getAll() {
        // The explicit column list fixes the result positions, so the fixed indices 0 to 11 below
        // line up with these columns in this order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `templates`.`TEMPLATE_ID` AS `TEMPLATE_ID`, `templates`.`TEMPLATE_NAME` AS `TEMPLATE_NAME`, `templates`.`TEMPLATE_APPLY_DATE_UTC` AS `TEMPLATE_APPLY_DATE_UTC`, `templates`.`TEMPLATE_REPEAT_TYPE_ID` AS `TEMPLATE_REPEAT_TYPE_ID`, `templates`.`TEMPLATE_REPEAT_TYPE_DATA_VAL` AS `TEMPLATE_REPEAT_TYPE_DATA_VAL`, `templates`.`TEMPLATE_REPEAT_UNTIL_TYPE_ID` AS `TEMPLATE_REPEAT_UNTIL_TYPE_ID`, `templates`.`TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL` AS `TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL`, `templates`.`TEMPLATE_CREATION_TIME_UTC` AS `TEMPLATE_CREATION_TIME_UTC`, `templates`.`TEMPLATE_UPDATE_TIME_UTC` AS `TEMPLATE_UPDATE_TIME_UTC`, `templates`.`TEMPLATE_REPEATS_START_TIME_UTC` AS `TEMPLATE_REPEATS_START_TIME_UTC`, `templates`.`TEMPLATE_ORDER` AS `TEMPLATE_ORDER`, `templates`.`IS_DEFAULT` AS `IS_DEFAULT` FROM TEMPLATES templates order by templates.TEMPLATE_ORDER", 0);
        this.db.assertNotMainThread();
        Cursor cursor = DBUtil.query(this.db, query, false);
        try {
            // Sizing the list from the cursor count avoids regrowing it while rows are copied.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Reservation template = new Reservation();
                template.id = cursor.getLong(0);
                template.name = cursor.isNull(1) ? null : cursor.getString(1);
                template.applyDate = DateConverter.toCalendar(cursor.isNull(2) ? null : cursor.getString(2));
                template.repeatTypeId = cursor.isNull(3) ? null : cursor.getString(3);
                template.repeatTypeData = cursor.isNull(4) ? null : cursor.getString(4);
                template.repeatUntilTypeId = cursor.isNull(5) ? null : cursor.getString(5);
                template.repeatUntilTypeData = cursor.isNull(6) ? null : cursor.getString(6);
                template.creationTime = DateConverter.toCalendar(cursor.isNull(7) ? null : cursor.getString(7));
                template.updateTime = DateConverter.toCalendar(cursor.isNull(8) ? null : cursor.getString(8));
                template.repeatsStartTime = DateConverter.toCalendar(cursor.isNull(9) ? null : cursor.getString(9));
                template.order = cursor.getInt(10);
                template.isDefault = cursor.getInt(11);
                arrayList.add(template);
            }
            return arrayList;
        } finally {
            // The cursor is closed and the pooled query returned on every path, including a throw
            // from DateConverter.
            cursor.close();
            query.release();
        }
    }


    /**
     * Returns the first row with IS_DEFAULT=1, or null when none exists. The query has no ORDER
     * BY, so if several rows are flagged, which one comes back depends on SQLite's scan order.
     */
    @Override
    public final Reservation getFirst() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `templates`.`TEMPLATE_ID` AS `TEMPLATE_ID`, `templates`.`TEMPLATE_NAME` AS `TEMPLATE_NAME`, `templates`.`TEMPLATE_APPLY_DATE_UTC` AS `TEMPLATE_APPLY_DATE_UTC`, `templates`.`TEMPLATE_REPEAT_TYPE_ID` AS `TEMPLATE_REPEAT_TYPE_ID`, `templates`.`TEMPLATE_REPEAT_TYPE_DATA_VAL` AS `TEMPLATE_REPEAT_TYPE_DATA_VAL`, `templates`.`TEMPLATE_REPEAT_UNTIL_TYPE_ID` AS `TEMPLATE_REPEAT_UNTIL_TYPE_ID`, `templates`.`TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL` AS `TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL`, `templates`.`TEMPLATE_CREATION_TIME_UTC` AS `TEMPLATE_CREATION_TIME_UTC`, `templates`.`TEMPLATE_UPDATE_TIME_UTC` AS `TEMPLATE_UPDATE_TIME_UTC`, `templates`.`TEMPLATE_REPEATS_START_TIME_UTC` AS `TEMPLATE_REPEATS_START_TIME_UTC`, `templates`.`TEMPLATE_ORDER` AS `TEMPLATE_ORDER`, `templates`.`IS_DEFAULT` AS `IS_DEFAULT` FROM TEMPLATES templates WHERE templates.IS_DEFAULT=1", 0);
        this.db.assertNotMainThread();
        Reservation reservation = null;
        Cursor cursor = DBUtil.query(this.db, query, false);
        try {
            if (cursor.moveToFirst()) {
                Reservation template = new Reservation();
                template.id = cursor.getLong(0);
                template.name = cursor.isNull(1) ? null : cursor.getString(1);
                template.applyDate = DateConverter.toCalendar(cursor.isNull(2) ? null : cursor.getString(2));
                template.repeatTypeId = cursor.isNull(3) ? null : cursor.getString(3);
                template.repeatTypeData = cursor.isNull(4) ? null : cursor.getString(4);
                template.repeatUntilTypeId = cursor.isNull(5) ? null : cursor.getString(5);
                template.repeatUntilTypeData = cursor.isNull(6) ? null : cursor.getString(6);
                template.creationTime = DateConverter.toCalendar(cursor.isNull(7) ? null : cursor.getString(7));
                template.updateTime = DateConverter.toCalendar(cursor.isNull(8) ? null : cursor.getString(8));
                template.repeatsStartTime = DateConverter.toCalendar(cursor.isNull(9) ? null : cursor.getString(9));
                template.order = cursor.getInt(10);
                template.isDefault = cursor.getInt(11);
                reservation = template;
            }
            return reservation;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final int count() {
        // Yields the largest TEMPLATE_ORDER, or 0 for an empty table because of COALESCE. For
        // example, orders 1, 2 and 7 give 7, not the row count of 3.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COALESCE(MAX(TEMPLATE_ORDER),0) FROM TEMPLATES", 0);
        this.db.assertNotMainThread();
        Cursor cursor = DBUtil.query(this.db, query, false);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }


    /**
     * Selects by TEMPLATE_ID, so the list holds at most the rows with that id, sorted by
     * TEMPLATE_ORDER. It is empty when the id is absent.
     */
    @Override
    public final List<Reservation> getByParentId(long id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM TEMPLATES templates WHERE templates.TEMPLATE_ID=? order by templates.TEMPLATE_ORDER", 1);
        query.bindLong(1, id);
        this.db.assertNotMainThread();
        Cursor cursor = DBUtil.query(this.db, query, false);
        try {
            // SELECT * does not fix the column positions, so each index is looked up by name. Room
            // throws an IllegalArgumentException if a column is missing.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_ID");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_NAME");
            int applyDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_APPLY_DATE_UTC");
            int repeatTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEAT_TYPE_ID");
            int repeatTypeDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEAT_TYPE_DATA_VAL");
            int repeatUntilTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEAT_UNTIL_TYPE_ID");
            int repeatUntilTypeDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL");
            int creationTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_CREATION_TIME_UTC");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_UPDATE_TIME_UTC");
            int repeatsStartTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEATS_START_TIME_UTC");
            int orderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_ORDER");
            int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IS_DEFAULT");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Reservation template = new Reservation();
                template.id = cursor.getLong(idIndex);
                template.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                template.applyDate = DateConverter.toCalendar(cursor.isNull(applyDateIndex) ? null : cursor.getString(applyDateIndex));
                template.repeatTypeId = cursor.isNull(repeatTypeIdIndex) ? null : cursor.getString(repeatTypeIdIndex);
                template.repeatTypeData = cursor.isNull(repeatTypeDataIndex) ? null : cursor.getString(repeatTypeDataIndex);
                template.repeatUntilTypeId = cursor.isNull(repeatUntilTypeIdIndex) ? null : cursor.getString(repeatUntilTypeIdIndex);
                template.repeatUntilTypeData = cursor.isNull(repeatUntilTypeDataIndex) ? null : cursor.getString(repeatUntilTypeDataIndex);
                template.creationTime = DateConverter.toCalendar(cursor.isNull(creationTimeIndex) ? null : cursor.getString(creationTimeIndex));
                template.updateTime = DateConverter.toCalendar(cursor.isNull(updateTimeIndex) ? null : cursor.getString(updateTimeIndex));
                template.repeatsStartTime = DateConverter.toCalendar(cursor.isNull(repeatsStartTimeIndex) ? null : cursor.getString(repeatsStartTimeIndex));
                template.order = cursor.getInt(orderIndex);
                template.isDefault = cursor.getInt(isDefaultIndex);
                arrayList.add(template);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns all rows whose name equals templateName, in no set order. A null name matches
     * nothing and yields an empty list, for the same NULL comparison reason as deleteByName.
     */
    @Override
    public final List<Reservation> getByName(String templateName) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM TEMPLATES templates WHERE templates.TEMPLATE_NAME=?", 1);
        if (templateName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, templateName);
        }
        this.db.assertNotMainThread();
        Cursor cursor = DBUtil.query(this.db, query, false);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_ID");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_NAME");
            int applyDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_APPLY_DATE_UTC");
            int repeatTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEAT_TYPE_ID");
            int repeatTypeDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEAT_TYPE_DATA_VAL");
            int repeatUntilTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEAT_UNTIL_TYPE_ID");
            int repeatUntilTypeDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL");
            int creationTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_CREATION_TIME_UTC");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_UPDATE_TIME_UTC");
            int repeatsStartTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_REPEATS_START_TIME_UTC");
            int orderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_ORDER");
            int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IS_DEFAULT");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Reservation template = new Reservation();
                template.id = cursor.getLong(idIndex);
                template.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                template.applyDate = DateConverter.toCalendar(cursor.isNull(applyDateIndex) ? null : cursor.getString(applyDateIndex));
                template.repeatTypeId = cursor.isNull(repeatTypeIdIndex) ? null : cursor.getString(repeatTypeIdIndex);
                template.repeatTypeData = cursor.isNull(repeatTypeDataIndex) ? null : cursor.getString(repeatTypeDataIndex);
                template.repeatUntilTypeId = cursor.isNull(repeatUntilTypeIdIndex) ? null : cursor.getString(repeatUntilTypeIdIndex);
                template.repeatUntilTypeData = cursor.isNull(repeatUntilTypeDataIndex) ? null : cursor.getString(repeatUntilTypeDataIndex);
                template.creationTime = DateConverter.toCalendar(cursor.isNull(creationTimeIndex) ? null : cursor.getString(creationTimeIndex));
                template.updateTime = DateConverter.toCalendar(cursor.isNull(updateTimeIndex) ? null : cursor.getString(updateTimeIndex));
                template.repeatsStartTime = DateConverter.toCalendar(cursor.isNull(repeatsStartTimeIndex) ? null : cursor.getString(repeatsStartTimeIndex));
                template.order = cursor.getInt(orderIndex);
                template.isDefault = cursor.getInt(isDefaultIndex);
                arrayList.add(template);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Runs the TemplateDao version inside one transaction, so every statement it issues through
     * this object commits together or is rolled back together if any of them throws.
     */
    @Override
    public final long insertOrUpdate(boolean override, Reservation template) {
        this.db.beginTransaction();
        try {
            long insertOrUpdate = super.insertOrUpdate(override, template);
            this.db.setTransactionSuccessful();
            return insertOrUpdate;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Wraps the TemplateDao version in one transaction in the same way as insertOrUpdate,
     * committing only if that call returns normally.
     */
    @Override
    public final long insertOrReplace(boolean override, Reservation template) {
        this.db.beginTransaction();
        try {
            long insertOrReplace = super.insertOrReplace(override, template);
            this.db.setTransactionSuccessful();
            return insertOrReplace;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Despite its name, this only updates. It rewrites the name, dates, repeat fields and default
     * flag of the row with the given id, and returns the number of rows changed, 0 when the id is
     * missing. TEMPLATE_ORDER and the creation time keep their stored values.
     */
    @Override
    public final int insert(long id, String name, Calendar updateTime, Calendar applyDate, String repeatTypeId, String repeatTypeData, String repeatUntilTypeId, String repeatUntilTypeData, int isDefault, Calendar repeatsStartTime) {
        this.db.assertNotMainThread();
        SupportSQLiteStatement statement = this.updateFields.acquire();
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        String applyDateValue = DateConverter.fromCalendar(applyDate);
        if (applyDateValue == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, applyDateValue);
        }
        String updateTimeValue = DateConverter.fromCalendar(updateTime);
        if (updateTimeValue == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, updateTimeValue);
        }
        if (repeatTypeId == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, repeatTypeId);
        }
        if (repeatTypeData == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, repeatTypeData);
        }
        if (repeatUntilTypeId == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, repeatUntilTypeId);
        }
        if (repeatUntilTypeData == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, repeatUntilTypeData);
        }
        // Slot 8 is IS_DEFAULT in the UpdateFields column order, which puts it between the
        // repeat-until data and the repeats start time.
        statement.bindLong(8, (long) isDefault);
        String repeatsStartTimeValue = DateConverter.fromCalendar(repeatsStartTime);
        if (repeatsStartTimeValue == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, repeatsStartTimeValue);
        }
        // The id is bound last because it fills the WHERE clause placeholder, which comes after
        // the nine SET values.
        statement.bindLong(10, id);
        this.db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return count;
        } finally {
            this.db.endTransaction();
            this.updateFields.release(statement);
        }
    }


    // Mirrors TEMPLATE_ORDER within the given ids and stamps their update time
    @Override
    public final void updateTimes(Long[] ids, Calendar updateTime) {
        // For example, ids whose orders are 2, 3 and 5 have MIN+MAX = 7, so their new orders
        // become 5, 4 and 2. Applying the call twice to the same ids restores the original orders.
        // The subquery is evaluated against the table as it was before this UPDATE.
        this.db.assertNotMainThread();
        StringBuilder builder = new StringBuilder();
        // The SQL depends on how many ids there are, so it is built per call instead of taken from
        // a pooled statement.
        builder.append("UPDATE TEMPLATES SET TEMPLATE_ORDER = ( SELECT MIN(TEMPLATE_ORDER) + MAX(TEMPLATE_ORDER)            FROM TEMPLATES             WHERE TEMPLATE_ID IN (");
        int length = ids.length;
        StringUtil.appendPlaceholders(builder, length);
        builder.append(")          ) - TEMPLATE_ORDER  ,TEMPLATE_UPDATE_TIME_UTC=");
        builder.append("?");
        builder.append(" WHERE TEMPLATE_ID IN (");
        StringUtil.appendPlaceholders(builder, ids.length);
        builder.append(")");
        String sql = builder.toString();
        // The statement is compiled fresh here and owned by this call, so it is closed, not
        // released, at the end.
        SupportSQLiteStatement statement = this.db.compileStatement(sql);
        // Parameters 1 to n fill the subquery's IN list. A null id binds NULL, which matches no
        // row.
        int index = 1;
        for (Long id : ids) {
            if (id == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, id.longValue());
            }
            index++;
        }
        // With n ids the update time sits right after the first IN list, at n+1. For 3 ids that is
        // slot 4.
        int timeIndex = length + 1;
        String updateTimeValue = DateConverter.fromCalendar(updateTime);
        if (updateTimeValue == null) {
            statement.bindNull(timeIndex);
        } else {
            statement.bindString(timeIndex, updateTimeValue);
        }
        // The WHERE list repeats the same ids starting at n+2. For 3 ids that is slots 5 to 7.
        int whereIndex = length + 2;
        for (Long id : ids) {
            if (id == null) {
                statement.bindNull(whereIndex);
            } else {
                statement.bindLong(whereIndex, id.longValue());
            }
            whereIndex++;
        }
        this.db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Closing can only report IOException, and the result is already decided by then, so
            // the exception is ignored.
            try {
                statement.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Deletes each listed template by its id, all in one transaction, so a failure on any entry
     * undoes the earlier deletes. Entries whose id matches no row change nothing.
     */
    @Override
    public final void delete(List<Reservation> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The adapter is created on every call. It binds only entity.id, so none of the other
            // fields affect which rows are deleted.
            new EntityDeletionOrUpdateAdapter<Reservation>(this.db) {
                @Override
                public String createQuery() {
                    return "DELETE FROM `TEMPLATES` WHERE `TEMPLATE_ID` = ?";
                }

                @Override
                public void bind(SupportSQLiteStatement statement, Reservation entity) {
                    statement.bindLong(1, entity.id);
                }
            }.handleMultiple(list);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Inserts every entity in one transaction and returns their new ids in list order. If any row
     * aborts, the whole batch is rolled back and nothing is returned.
     */
    @Override
    public final List<Long> insertAndReturnIds(List<Reservation> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            List<Long> ids = this.insertion.insertAndReturnIdsList(list);
            this.db.setTransactionSuccessful();
            return ids;
        } finally {
            this.db.endTransaction();
        }
    }
}
