/*
 * Abstract base type for tasks that adds nothing to BaseComponent.
 */
package app.base;

import app.core.BaseComponent;

public abstract class BaseTask extends BaseComponent {
}
