package app.view;

/**
 * Shows the calendar's current period (month and year) as its title.
 */
public interface ToolbarTitleView {
    void setTitle(String period);
}
