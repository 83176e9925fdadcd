package app.core;

/**
 * Base of app.base.BaseTask; it declares no members.
 */
public abstract class BaseComponent {
}
