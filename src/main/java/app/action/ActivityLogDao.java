/*
 * Declares the lookups for stored Action activity-log records on top of the EntityWriter base;
 * concrete subclasses must implement searching, full listing and lookup by name or key.
 */
package app.action;

import app.model2.Action;

import java.util.List;

public abstract class ActivityLogDao extends EntityWriter<Action> {
    public abstract List<Action> search(String searchString, String ids, String excludedIds, String excludesOp);

    public abstract List<Action> getAll();

    public abstract List<Action> findByName(String name);

    public abstract List<Action> findByKey(String key);
}
