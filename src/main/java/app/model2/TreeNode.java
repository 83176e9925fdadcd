/*
 * Serializable tree entry holding text, dates, links, display flags and counters for a list view.
 * It is always expandable and returns its children list and content item directly as its children
 * and details. It has no actions and compares equal to every other item.
 */
package app.model2;

import app.actions.ActionList;
import app.actions.list.ListItem;
import app.ads.AdItem;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public final class TreeNode implements ListItem, Serializable {
    public String code;
    public String title;
    public String kind;
    public String mode;
    public String summary;
    public String startText;
    public String endText;
    public Calendar date;
    public AdItem content;
    public String linkUrl;
    public String imageUrl;
    public boolean selected;
    public boolean expanded;
    public boolean visible;
    /**
     * getChildren returns this list as it is, so a null here makes getChildren return null.
     */
    public List<ListItem> children;
    public int index;
    public int level;
    public int count;
    public String colorLabel;
    public String archiveTitle;
    public String displayMode;
    public int freeTime;

    public TreeNode() {
    }

    public List<?> getChildren() {
        return children;
    }

    public AdItem getDetails() {
        return content;
    }

    public ActionList getActions() {
        return null;
    }

    public boolean isExpandable() {
        return true;
    }

    public int compareTo(ListItem another) {
        return 0;
    }
}
