/*
 * Serializable list entry that is always expandable. Its children are its TreeNode items list,
 * returned directly. It has no details or actions, and every comparison with another item returns
 * zero.
 */
package app.model2;

import app.actions.ActionList;
import app.actions.list.ListItem;
import app.ads.AdItem;
import java.io.Serializable;
import java.util.List;

public final class Group implements ListItem, Serializable {

    public long id;
    public String title;
    public String summary;
    public List<TreeNode> items;
    public String icon;

    public Group() {
    }

    public int compareTo(ListItem another) {
        return 0;
    }

    public AdItem getDetails() {
        return null;
    }

    public List<?> getChildren() {
        return items;
    }

    public ActionList getActions() {
        return null;
    }

    public boolean isExpandable() {
        return true;
    }
}
