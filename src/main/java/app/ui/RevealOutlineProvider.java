/*
 * Outline provider that gives a view an oval outline matching a TapTargetView's circle, including
 * its alpha and vertical offset.
 */
package app.ui;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * A ViewOutlineProvider which clips the view to an oval around the
 * circle center and radius held by the given helper.
 */
public final class RevealOutlineProvider extends ViewOutlineProvider {

    public final TapTargetView revealState;

    public RevealOutlineProvider(TapTargetView revealState) {
        this.revealState = revealState;
    }

    @Override
    @TargetApi(21)
    public final void getOutline(View view, Outline outline) {
        int[] center = revealState.circleCenter;
        // Before the circle has a center there is nothing to outline, and the outline is left as
        // given.
        if (center == null) {
            return;
        }
        // Bounds are the center plus or minus the radius, truncated to int. For example, center
        // (100, 200) with radius 50.5 gives the oval 49, 149, 150, 250.
        int backTarget = (int) (center[0] - revealState.circleRadius);
        int backgroundRadius = (int) (center[1] - revealState.circleRadius);
        int backDescription = (int) (center[0] + revealState.circleRadius);
        int contentRadius = (int) (center[1] + revealState.circleRadius);
        outline.setOval(backTarget, backgroundRadius, backDescription, contentRadius);
        // circleAlpha in the range 0 to 255 maps to 0 to 1, so 255 gives full opacity.
        outline.setAlpha(revealState.circleAlpha / 255f);
        // Outline.offset exists only from API 22, so older devices skip the vertical offset.
        if (Build.VERSION.SDK_INT >= 22) {
            outline.offset(0, revealState.verticalOffset);
        }
    }
}
