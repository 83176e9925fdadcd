package app.actions;

/**
 * The menu of actions a list item offers.
 */
public class ActionList {
}
