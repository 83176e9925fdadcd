/*
 * Holder for one day's plan, keyed by year, month and day, with its task lists, goals and roles.
 */
package app.model;

import java.util.List;

public final class Plan {
    public String code;
    public String name;

    public int year;
    public int month;
    public int day;
    public int status;
    public int count;

    public List<Task2> completedTasks;
    public List<Task2> overdueTasks;

    public List<Task2> tasks;

    public List<GoalItem> goals;
    public List<ListItem> roles;
}
