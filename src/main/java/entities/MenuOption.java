package entities;

/**
 * One entry of an options sheet, with the fields of the menu item it stands for.
 */
public class MenuOption {

    public int groupId;
    public int order;
    public int itemId;
    public int iconRes;
    public String title;
    public boolean selected;
    /**
     * The entry shows checked in the options sheet.
     */
    public boolean checked;
    /**
     * Set by the goal view's sort sheet; the sheet makes every group single-choice checkable.
     */
    public boolean checkable;

    public MenuOption() {
    }
}
