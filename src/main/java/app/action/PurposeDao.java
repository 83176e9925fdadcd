package app.action;

import android.database.Cursor;

import app.converter.DateConverter;
import app.model2.Period;
import g1.RoomDatabase;
import g1.RoomSQLiteQuery;
import i1.DBUtil;
import j1.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PurposeDao extends PurposeDaoBase {
    public final RoomDatabase db;
    public final PurposeDeleteStatement deleteStatement;
    public final PurposeInsertAdapter insertAdapter;
    public final PurposeUpdateAdapter updateAdapter;

    public PurposeDao(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new PurposeInsertAdapter(database);
        new AtomicBoolean(false);
        this.updateAdapter = new PurposeUpdateAdapter(database);
        this.deleteStatement = new PurposeDeleteStatement(database);
    }

    @Override
    public final long insertAndReturnId(Object obj) {
        // The cast throws ClassCastException for anything other than a Period.
        Period purpose = (Period) obj;
        this.db.b();
        this.db.c();
        // m() is in finally, so it runs even when the insert throws; r() is reached only after a
        // successful insert.
        try {
            long __insertResult = this.insertAdapter.f(purpose);
            this.db.r();
            return __insertResult;
        } finally {
            this.db.m();
        }
    }

    @Override
    public final long writeAndReturnId(boolean z, Object obj) {
        // The base write runs inside this class's own c()/m() span.
        this.db.c();
        try {
            long __result = super.writeAndReturnId(z, (Period) obj);
            this.db.r();
            return __result;
        } finally {
            this.db.m();
        }
    }

    @Override
    public final int deleteOne(Object obj) {
        Period purpose = (Period) obj;
        this.db.b();
        this.db.c();
        try {
            // This goes through PurposeUpdateAdapter's UPDATE statement, matched on PURPOSE_ID;
            // the "+ 0" leaves the value unchanged.
            int __total = this.updateAdapter.e(purpose) + 0;
            this.db.r();
            return __total;
        } finally {
            this.db.m();
        }
    }

    @Override
    public final int count() {
        // The shared statement runs "DELETE FROM PURPOSE", so calling this empties the table. The
        // returned int is _stmt.i()'s result, not a count of remaining rows.
        this.db.b();
        SupportSQLiteStatement _stmt = this.deleteStatement.a();
        this.db.c();
        try {
            int deletedRows = _stmt.i();
            this.db.r();
            return deletedRows;
        } finally {
            this.db.m();
            this.deleteStatement.c(_stmt);
        }
    }

    @Override
    public final List<Long> insertAndReturnIds(List<Period> list) {
        this.db.b();
        this.db.c();
        try {
            List<Long> ids = this.insertAdapter.g(list);
            this.db.r();
            return ids;
        } finally {
            this.db.m();
        }
    }

    @Override
    public final int countIfValid(List list) {
        // The base method's delete and insert calls are nested inside this outer c()/m() span.
        this.db.c();
        try {
            int countIfValid = super.countIfValid(list);
            this.db.r();
            return countIfValid;
        } finally {
            this.db.m();
        }
    }

    @Override
    public final Period findFirst() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.O("SELECT `PURPOSE`.`PURPOSE_ID` AS `PURPOSE_ID`, `PURPOSE`.`PURPOSE` AS `PURPOSE`, `PURPOSE`.`CREATION_TIME_UTC` AS `CREATION_TIME_UTC`, `PURPOSE`.`UPDATE_TIME_UTC` AS `UPDATE_TIME_UTC` FROM PURPOSE", 0);
        this.db.b();
        Cursor _cursorIndices = DBUtil.b(this.db, _statement, false);
        Period _result = null;
        try {
            if (_cursorIndices.moveToFirst()) {
                _result = new Period();
                // Indexes 0 to 3 follow the SELECT column order, so reordering the query means
                // changing these.
                _result.index = _cursorIndices.getInt(0);
                _result.label = _cursorIndices.isNull(1) ? null : _cursorIndices.getString(1);
                _result.start = DateConverter.parse(_cursorIndices.isNull(2) ? null : _cursorIndices.getString(2));
                _result.end = DateConverter.parse(_cursorIndices.isNull(3) ? null : _cursorIndices.getString(3));
            }
        } finally {
            _cursorIndices.close();
            _statement.release();
        }
        return _result;
    }
}
