package app.lifecycle;

/**
 * Source of start, stop and destroy callbacks for LifecycleListener instances.
 */
public interface LifecycleProvider {
    void addListener(LifecycleListener lifecycleListener);
}
