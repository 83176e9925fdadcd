/*
 * Declares the data access for Query entities: lookups by id, type and value, counts filtered by
 * type, value and creation time, and an existence check. upsert passes its flag and item to
 * EntityWriter.writeAndReturnId and returns the id it gives.
 */
package app.action;

import androidx.sqlite.db.SupportSQLiteQuery;
import app.model2.Query;

import java.util.Calendar;
import java.util.List;

public abstract class AppConfigDao extends EntityWriter<Query> {
    public abstract int delete(SupportSQLiteQuery valueId);

    public abstract List<Query> getAllLogs();

    public abstract List<Query> getAllLogsDesc();

    public abstract Query getLogById(String id);

    public abstract Query getLatestByType(String valueId);

    public abstract List<Query> getByValue(String valueId);

    public abstract int countByValue(String valueId);

    public abstract boolean exists(String valueId);

    public long upsert(boolean unique, Query item) {
        return super.writeAndReturnId(unique, item);
    }

    public abstract int countByFilters(String type, String value, String value1, Calendar creationDateTime);

    public abstract int countByTypeSince(String type, String value, Calendar creationDateTime);
}
