package app.model;


import java.util.ArrayList;

/**
 * Request and result of RoleLoadTask and DeleteRoleTask, and the role rows of the search.
 */
public final class ListItem {
    public String action;
    public String operationType;
    public String args;

    public long id;
    public long roleId;
    public String name;
    public String code;
    public String region;
    public int level;
    public int count;
    public boolean isDefault;

    public ArrayList<app.actions.list.ListItem> items;
}
