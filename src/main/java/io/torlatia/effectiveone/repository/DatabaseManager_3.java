package io.torlatia.effectiveone.repository;

import androidx.room.RoomDatabase;

/**
 * Schema version 3 of the database. Used only to open a restored backup of that version before it
 * is merged into the current database, so it declares no DAOs.
 */
public abstract class DatabaseManager_3 extends RoomDatabase {
    @Override
    public void clearAllTables() {
        throw new UnsupportedOperationException();
    }
}
