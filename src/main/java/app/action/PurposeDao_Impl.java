/*
 * Reads and writes Period rows in the PURPOSE table through Room, using insert, update and delete
 * helpers that the constructor builds once on the shared database. Every write runs between
 * beginTransaction and endTransaction, and setTransactionSuccessful is reached only after the work
 * returns, so an exception rolls that work back. writeAndReturnId and countIfValid run the
 * inherited PurposeDao logic inside one such transaction, so its separate calls commit or roll
 * back together. findFirst maps one row of a positional SELECT into a Period, and returns null
 * when the table has no rows.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import app.converter.DateConverter;
import app.model2.Period;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PurposeDao_Impl extends PurposeDao {
    /**
     * Every helper below is built on this same database, so each transaction and query in the
     * class runs against it.
     */
    public final RoomDatabase db;
    /**
     * Reused across count() calls. It is acquired on each call and released in finally, so the
     * next call can take it again.
     */
    public final PurposeDeleteStatement deleteStatement;
    /**
     * Serves both the single insert and the list insert, so both write rows the same way.
     */
    public final PurposeInsertAdapter insertAdapter;
    public final PurposeUpdateAdapter updateAdapter;

    public PurposeDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new PurposeInsertAdapter(database);
        new AtomicBoolean(false);
        this.updateAdapter = new PurposeUpdateAdapter(database);
        this.deleteStatement = new PurposeDeleteStatement(database);
    }

    @Override
    public final long insertAndReturnId(Period obj) {
        // The cast throws ClassCastException for anything other than a Period.
        Period purpose = (Period) obj;
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        // m() is in finally, so it runs even when the insert throws; r() is reached only after a
        // successful insert.
        try {
            // The value returned is the row id that the adapter reports for the new row.
            long __insertResult = this.insertAdapter.insertAndReturnId(purpose);
            this.db.setTransactionSuccessful();
            return __insertResult;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public final long writeAndReturnId(boolean z, Period obj) {
        // The base write runs inside this class's own c()/m() span.
        this.db.beginTransaction();
        try {
            // If the inherited method throws, setTransactionSuccessful is skipped and all of its
            // writes are rolled back together.
            long __result = super.writeAndReturnId(z, (Period) obj);
            this.db.setTransactionSuccessful();
            return __result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public final int update(Period obj) {
        Period purpose = (Period) obj;
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // This goes through PurposeUpdateAdapter's UPDATE statement, matched on PURPOSE_ID;
            // the "+ 0" leaves the value unchanged.
            int __total = this.updateAdapter.handle(purpose) + 0;
            this.db.setTransactionSuccessful();
            return __total;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public final int count() {
        // The shared statement runs "DELETE FROM PURPOSE", so calling this empties the table. The
        // returned int is _stmt.executeUpdateDelete()'s result, not a count of remaining rows.
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction opens and released only after it ends,
        // on both the success path and the failure path.
        SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        this.db.beginTransaction();
        try {
            int deletedRows = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return deletedRows;
        } finally {
            this.db.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    @Override
    public final List<Long> insertAndReturnIds(List<Period> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // All elements go in under one transaction, so a failure partway through also rolls
            // back the earlier ones. Ids come back one per element, in list order.
            List<Long> ids = this.insertAdapter.insertAndReturnIdsList(list);
            this.db.setTransactionSuccessful();
            return ids;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public final int countIfValid(List list) {
        // The base method's delete and insert calls are nested inside this outer c()/m() span.
        this.db.beginTransaction();
        try {
            int countIfValid = super.countIfValid(list);
            this.db.setTransactionSuccessful();
            return countIfValid;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public final Period findFirst() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `PURPOSE`.`PURPOSE_ID` AS `PURPOSE_ID`, `PURPOSE`.`PURPOSE` AS `PURPOSE`, `PURPOSE`.`CREATION_TIME_UTC` AS `CREATION_TIME_UTC`, `PURPOSE`.`UPDATE_TIME_UTC` AS `UPDATE_TIME_UTC` FROM PURPOSE", 0);
        this.db.assertNotSuspendingTransaction();
        Cursor _cursorIndices = DBUtil.query(this.db, _statement, false);
        // Stays null when moveToFirst finds no row, which is how an empty table is reported to the
        // caller.
        Period _result = null;
        try {
            // Only the first row is mapped. The query has no ORDER BY, so which row comes first is
            // left to SQLite.
            if (_cursorIndices.moveToFirst()) {
                _result = new Period();
                // Indexes 0 to 3 follow the SELECT column order, so reordering the query means
                // changing these.
                _result.index = _cursorIndices.getInt(0);
                _result.label = _cursorIndices.isNull(1) ? null : _cursorIndices.getString(1);
                // A NULL column still calls DateConverter.toCalendar, passing it null.
                _result.start = DateConverter.toCalendar(_cursorIndices.isNull(2) ? null : _cursorIndices.getString(2));
                _result.end = DateConverter.toCalendar(_cursorIndices.isNull(3) ? null : _cursorIndices.getString(3));
            }
        } finally {
            // The cursor is closed before the pooled query is released, on every path out of the
            // try.
            _cursorIndices.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public final void delete(List<Period> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // This adapter is built on each call rather than held in a field. handleMultiple runs
            // its DELETE once per element, and the row count it returns is discarded.
            new EntityDeletionOrUpdateAdapter<Period>(this.db) {
                @Override
                public String createQuery() {
                    return "DELETE FROM `PURPOSE` WHERE `PURPOSE_ID` = ?";
                }

                @Override
                public void bind(SupportSQLiteStatement statement, Period entity) {
                    // Period.index fills the single placeholder, so each deletion matches on
                    // PURPOSE_ID alone.
                    statement.bindLong(1, entity.index);
                }
            }.handleMultiple(list);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }
}
