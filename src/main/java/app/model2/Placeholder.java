/*
 * Serializable list entry with an id, name, title, level and rank. Its ListItem methods return
 * fixed values: no details, children or actions, not expandable, and zero from every comparison.
 */
package app.model2;

import app.actions.ActionList;
import app.actions.list.ListItem;
import app.ads.AdItem;
import java.io.Serializable;
import java.util.List;

public final class Placeholder implements ListItem, Serializable {

    public long id;
    public String name;
    public String title;
    public int level;
    public int rank;

    public Placeholder() {
    }

    public int compareTo(ListItem another) {
        return 0;
    }

    public AdItem getDetails() {
        return null;
    }

    public List<?> getChildren() {
        return null;
    }

    public ActionList getActions() {
        return null;
    }

    public boolean isExpandable() {
        return false;
    }
}
