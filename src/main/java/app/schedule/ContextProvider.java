package app.schedule;

/**
 * What the task builders take to look goals up by id; RoleGoalPresenter is the one the app hands
 * in.
 */
public interface ContextProvider {
}
