package app.actions.rows;

import app.actions.list.ListItem;

import java.util.List;

/**
 * One top-level row of a BaseActionAdapter list: the list item and whether its children are shown
 * below it.
 */
public class ActionRow {

    public ListItem item;
    public boolean expanded;

    public ActionRow(ListItem item, boolean expanded) {
        this.item = item;
        this.expanded = expanded;
    }

    /**
     * The item's own children list, so changes to it show through the row.
     */
    public List getChildren() {
        return item.getChildren();
    }

    /** The item's children, as the day view reads them; see getChildren. */
    public List getItems() {
        return getChildren();
    }

    /**
     * The goals of a role row: its item's children, as getChildren gives them.
     */
    public List getSegments() {
        return getChildren();
    }
}
