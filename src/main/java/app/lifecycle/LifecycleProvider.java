/*
 * Lets a component subscribe to lifecycle start, stop and destroy events.
 */
package app.lifecycle;

import com.bumptech.glide.manager.LifecycleListener;

public interface LifecycleProvider {
    void addListener(LifecycleListener lifecycleListener);
}
