package app.model;

/**
 * Every string field starts as the empty string, so a new filter returns "" from each getter, not
 * null. Only the seven search, filter and sort fields have accessors; the other eight are read and
 * written directly.
 */
public final class ReportFilter {
    public String title = "";
    public String subtitle = "";
    public String author = "";
    public String owner = "";
    public String projectName = "";
    public String sourceUrl = "";
    public String note = "";
    public String query = "";
    public String searchText = "";
    public String dateFilter = "";
    public String roleFilter = "";
    public String goalFilter = "";
    public String tagFilter = "";
    public String statusFilter = "";
    public String sortOrder = "";

    public final String getSearchText() {
        return this.searchText;
    }

    public final String getStatusFilter() {
        return this.statusFilter;
    }

    public final String getDateFilter() {
        return this.dateFilter;
    }

    public final String getRoleFilter() {
        return this.roleFilter;
    }

    public final String getGoalFilter() {
        return this.goalFilter;
    }

    public final String getTagFilter() {
        return this.tagFilter;
    }

    public final String getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Setters store their argument unchanged. Passing null replaces the empty default, and the
     * matching getter then returns null, so callers that expect "" must not pass null.
     */
    public final void setSearchText(final String searchText) {
        this.searchText = searchText;
    }

    public final void setStatusFilter(final String statusFilter) {
        this.statusFilter = statusFilter;
    }

    public final void setDateFilter(final String dateFilter) {
        this.dateFilter = dateFilter;
    }

    public final void setRoleFilter(final String roleFilter) {
        this.roleFilter = roleFilter;
    }

    public final void setGoalFilter(final String goalFilter) {
        this.goalFilter = goalFilter;
    }

    public final void setTagFilter(final String tagFilter) {
        this.tagFilter = tagFilter;
    }

    public final void setSortOrder(final String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
