/*
 * Room deletion adapter that removes the single ROLES row whose ROLE_ID matches a Summary's id.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model2.Summary;

public final class RoleDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    public RoleDeleteAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `ROLES` WHERE `ROLE_ID` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, Object obj) {
        final Summary value = (Summary) obj;
        stmt.bindLong(1, value.id);
    }
}
