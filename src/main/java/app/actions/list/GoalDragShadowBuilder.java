/*
 * Draws a floating drag shadow for a card by briefly restyling the live card view (smaller,
 * slightly tilted, raised, green-stroked, drag handle hidden), drawing it into the shadow canvas,
 * then undoing those changes. onProvideShadowMetrics runs first and stores the shadow size in
 * shadowWidth and shadowHeight. onDrawShadow then uses those fields to center the drawing. Only
 * MaterialCardView instances are drawn; any other view gives an empty shadow.
 */
package app.actions.list;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

public final class GoalDragShadowBuilder extends View.DragShadowBuilder {
    /**
     * Set after each draw to the horizontal center of the canvas clip bounds; stays 0 until a
     * shadow has been drawn.
     */
    public int centerX = 0;
    /**
     * Written by onProvideShadowMetrics and read by onDrawShadow, so the metrics must be computed
     * before drawing.
     */
    public int shadowWidth;
    public int shadowHeight;

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        if (view instanceof MaterialCardView) {
            MaterialCardView cardView = (MaterialCardView) view;
            // Elevation, radius, rotation and scale are saved so the card in the list can be put
            // back after drawing.
            float elevation = cardView.getCardElevation();
            float radius = cardView.getRadius();
            cardView.setRadius(20);
            float rotation = view.getRotation();
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            view.setRotation(1.5f);
            cardView.setCardElevation(50.0f);
            cardView.setStrokeColor(EffectiveOne.getAppContext().getResources().getColor(R.color.lighter_green));
            cardView.setStrokeWidth(2);
            view.setScaleX(0.925f);
            view.setScaleY(0.925f);

            MaterialTextView title = view.findViewById(R.id.actionNameView);

            AppCompatImageView draghandle = view.findViewById(R.id.draghandle);
            if (draghandle != null) {
                draghandle.setVisibility(View.GONE);
            }

            // Scale and rotation pivot on the shadow center; the translate then centers the view
            // in the box, e.g. a 300 px shadow and a 320 px view give an offset of -10.
            canvas.scale(view.getScaleX(), view.getScaleY(), shadowWidth / 2, shadowHeight / 2);
            canvas.rotate(view.getRotation(), shadowWidth / 2, shadowHeight / 2);
            canvas.translate((shadowWidth - view.getWidth()) / 2, (shadowHeight - view.getHeight()) / 2);
            view.draw(canvas);

            Rect clipBounds = canvas.getClipBounds();
            centerX = clipBounds.centerX();
            clipBounds.centerY();
            // Stroke is reset to zero width and no color rather than to saved values.
            cardView.setRadius(radius);
            cardView.setCardElevation(elevation);
            cardView.setStrokeWidth(0);
            cardView.setStrokeColor(null);

            if (draghandle != null) {
                draghandle.setVisibility(View.VISIBLE);
            }

            view.setRotation(rotation);
            view.setScaleX(scaleX);
            view.setScaleY(scaleY);
        }
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        // The size is the axis-aligned bounding box of the view at its current scale and rotation:
        // a 200x100 view at 0° gives 200x100, and at 90° gives 100x200.
        double angleRad = Math.toRadians(getView().getRotation());

        float width = getView().getWidth();
        width = (int) (width * getView().getScaleX());
        float height = getView().getHeight();
        height = (int) (height * getView().getScaleY());

        double sinVal = Math.abs(Math.sin(angleRad));
        double cosVal = Math.abs(Math.cos(angleRad));
        shadowWidth = (int) (width * cosVal + height * sinVal);
        shadowHeight = (int) (width * sinVal + height * cosVal);

        outShadowSize.set(shadowWidth, shadowHeight);
        // The touch point is the shadow center, so the shadow sits centered under the finger.
        outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
    }

    public GoalDragShadowBuilder(View view) {
        super(view);
    }
}
