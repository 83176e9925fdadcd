package app.actions.list;

import app.actions.ActionList;

import app.ads.AdItem;

import java.util.List;

/**
 * Common interface for the entries shown in the lists.
 */
public interface ListItem extends Comparable<ListItem> {

    /**
     * Checks if the item can be expanded.
     */
    boolean isExpandable();

    /**
     * Gets more information about the item.
     */
    AdItem getDetails();

    /**
     * Gets the list of children (items) of this item.
     */
    List getChildren();

    /**
     * Gets the menu for this item.
     */
    ActionList getActions();
}
