package app.ads;

/**
 * Extra data of a list row. As a list item's details (ListItem.getDetails()) it carries the row's
 * display state; as a row of its own in a BaseActionAdapter list it carries an ad's content.
 */
public class AdItem {

    public String id;
    public String key;
    public String name;
    public String icon;
    public String colorLabel;
    public String region;

    public boolean expanded;
    public boolean checked;
    public boolean selected;
    public boolean visible;
    public boolean empty;
    public boolean flag;
    public boolean topLevel;
    public boolean filtering;
    public boolean showAll;
    public boolean showCompleted;
    /** A time block's row shows its completed switch and its add button (that passes key). */
    public boolean showCompletedSwitch = true;
    public boolean showEmptyCard;

    public String title;
    public String headline;
    public String body;
    public String callToAction;
    public String advertiser;
    public String iconUrl;
    public String imageUrl;
    public String clickUrl;
    public String url;
    public String type;
    public String price;
    public String adUnit;
    public boolean hasCloseButton;

    public AdItem() {
    }
}
