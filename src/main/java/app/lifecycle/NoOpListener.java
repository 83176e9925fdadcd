/*
 * Lifecycle listener whose three callbacks do nothing, for places that need a listener but no
 * reaction.
 */
package app.lifecycle;

import com.bumptech.glide.manager.LifecycleListener;

public final class NoOpListener implements LifecycleListener {
    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }
}
