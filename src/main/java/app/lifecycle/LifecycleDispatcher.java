/*
 * Fans lifecycle events out to listeners held in a weakly keyed set, so a listener with no other
 * strong reference drops out on its own. start, stop and destroy set their flag before notifying,
 * so a listener added from inside a callback is replayed with the new state. They iterate the list
 * from BitmapUtil.copyToList rather than the live set. addListener replays the current state at
 * once: destroyed takes precedence over started, and otherwise a new listener gets onStart or
 * onStop.
 */
package app.lifecycle;

import com.bumptech.glide.manager.LifecycleListener;

import app.imagecache.BitmapUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements LifecycleProvider {
    public final Set<LifecycleListener> lifecycleListeners = Collections.newSetFromMap(new WeakHashMap<>());
    public boolean isDestroyed;
    public boolean isStarted;

    @Override
    public final void addListener(LifecycleListener lifecycleListener) {
        this.lifecycleListeners.add(lifecycleListener);
        if (this.isDestroyed) {
            lifecycleListener.onDestroy();
        } else if (this.isStarted) {
            lifecycleListener.onStart();
        } else {
            lifecycleListener.onStop();
        }
    }

    public final void destroy() {
        this.isDestroyed = true;
        for (LifecycleListener listener : BitmapUtil.copyToList(this.lifecycleListeners)) {
            listener.onDestroy();
        }
    }

    public final void start() {
        this.isStarted = true;
        for (LifecycleListener listener : BitmapUtil.copyToList(this.lifecycleListeners)) {
            listener.onStart();
        }
    }

    public final void stop() {
        this.isStarted = false;
        for (LifecycleListener listener : BitmapUtil.copyToList(this.lifecycleListeners)) {
            listener.onStop();
        }
    }
}
