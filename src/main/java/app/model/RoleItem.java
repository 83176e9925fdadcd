package app.model;

/**
 * Request and result of SaveRoleTask: action carries the verb ("SAVE_ROLE",
 * "MARK_ROLE_COMPLETED", "UPDATE_DRAG_POSITIONS" ...).
 */
public final class RoleItem {
    public String action;
    public String operation;
    public String requestType;
    public String kind;

    public long id;
    public long fromId;
    public String name;
    public String description;
    public int completed;
    public int position;

    public final void markClearAndSave() {
        this.action = "CLEAR_AND_SAVE_ALL_FOR_REPORT";
    }

    public final void markEmpty() {
        this.requestType = "EMPTY_FRWD";
    }
}
