/*
 * TapTarget for an arbitrary view. onReady waits until the view has a size, then records its
 * on-screen bounds and, once, snapshots the view into a bitmap icon before running the library's
 * callback. If the view is already laid out with a non-zero size, this happens synchronously.
 * Otherwise a GlobalLayoutRunner defers it to the next global layout pass and removes itself
 * afterwards.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

import com.getkeepsafe.taptargetview.TapTarget;

/**
 * A tutorial target that highlights a view and shows a title and a
 * description for it.
 */
public final class ViewTooltip extends TapTarget {
    public final View target;
    /**
     * TapTarget keeps its bounds and icon package-private, so this copy holds its own and hands
     * them over through bounds() and icon(Drawable).
     */
    public Rect bounds;
    public Drawable icon;

    public ViewTooltip(View target, CharSequence title, CharSequence description) {
        super(title, description);
        if (target == null) {
            throw new IllegalArgumentException("Given null view to target");
        }
        this.target = target;
    }

    @Override
    public final Rect bounds() {
        // This is null until onReady has measured the view.
        return bounds;
    }

    @Override
    public final void onReady(final Runnable action) {
        final ViewTreeObserver viewTreeObserver;
        final View view = this.target;
        Runnable layoutRunnable = new Runnable() {
            @Override
            public final void run() {
                final Resources res;
                final int[] location = new int[2];
                target.getLocationOnScreen(location);
                // Bounds are in screen coordinates: a 200 by 100 view at (40, 300) gives the rect
                // 40, 300, 240, 400.
                bounds = new Rect(location[0], location[1], location[0] + target.getWidth(),
                        location[1] + target.getHeight());
                // The snapshot is taken only on the first ready call that finds a non-zero size,
                // since Bitmap.createBitmap rejects a zero width or height. Later calls keep the
                // old icon even if the view has changed.
                if (icon == null && target.getWidth() > 0 && target.getHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(target.getWidth(),
                            target.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    target.draw(canvas);
                    res = target.getContext().getResources();
                    icon = new BitmapDrawable(res, bitmap);
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    icon(icon);
                }
                // The action runs even when no icon could be made.
                action.run();
            }
        };
        if (ViewCompat.isLaidOut(view) && view.getWidth() > 0 && view.getHeight() > 0) {
            layoutRunnable.run();
        } else {
            viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new GlobalLayoutRunner(
                    viewTreeObserver,
                    view,
                    layoutRunnable));
        }
    }
}
