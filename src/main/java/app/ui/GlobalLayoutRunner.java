/*
 * One-shot layout listener: on the first global layout it unregisters itself and then runs the
 * given Runnable, so the work runs once the view is measured.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

public final class GlobalLayoutRunner implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ViewTreeObserver observer;

    public final View view;

    public final Runnable runnable;

    @Override
    public final void onGlobalLayout() {
        final ViewTreeObserver target;
        // Calling remove on a dead ViewTreeObserver throws, so the view's current observer is used
        // instead.
        target = observer.isAlive() ? observer : this.view.getViewTreeObserver();
        target.removeOnGlobalLayoutListener(this);
        runnable.run();
    }

    public GlobalLayoutRunner(ViewTreeObserver observer, View view, Runnable runnable) {
        this.observer = observer;
        this.view = view;
        this.runnable = runnable;
    }
}
