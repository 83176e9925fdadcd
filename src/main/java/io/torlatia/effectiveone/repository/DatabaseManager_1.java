package io.torlatia.effectiveone.repository;

import androidx.room.RoomDatabase;

/**
 * Schema version 1 of the database. Used only to open a restored backup of that version before it
 * is merged into the current database, so it declares no DAOs.
 */
public abstract class DatabaseManager_1 extends RoomDatabase {
    @Override
    public void clearAllTables() {
        throw new UnsupportedOperationException();
    }
}
