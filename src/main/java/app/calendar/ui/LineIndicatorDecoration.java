/*
 * Draws a row of short horizontal lines, one per adapter item, centred in a strip reserved below
 * every child of a horizontally paged RecyclerView. Each draw pass first works out a line length
 * from the item count, then paints every line in a light colour. It then repaints the line of the
 * first visible item in a dark colour. While a page is being swiped, the dark highlight is split
 * between that line and the next one, in proportion to the interpolated swipe fraction. lineLength
 * is shared state that is rewritten on every pass.
 */
package app.calendar.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

public final class LineIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * System display density, used to turn dp values into pixels; with density 2, for example,
     * bottomOffset becomes 64 px.
     */
    public static final float density = Resources.getSystem().getDisplayMetrics().density;

    public final int bottomOffset;
    public final float spacing;
    public final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    public final Paint paint;
    public float lineLength;

    public LineIndicatorDecoration() {
        bottomOffset = (int) (density * 32);
        spacing = 1f * density;
        paint = new Paint();
        lineLength = 16f * density;
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(2f * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each child gets bottomOffset pixels of bottom space; the indicator is drawn in the
        // middle of this strip (see yPos below).
        outRect.bottom = bottomOffset;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int totalItemCount = parent.getAdapter().getItemCount();
        // Lines get shorter as the item count grows so that the row still fits; for example, 15
        // items give 12 dp lines and 45 items give 4 dp lines.
        if(totalItemCount < 10){
            lineLength = 16f * density;
        } else if (totalItemCount < 20) {
            lineLength = 12f * density;
        }else if (totalItemCount < 30) {
            lineLength = 8f * density;
        }else if (totalItemCount < 50) {
            lineLength = 4f * density;
        } else if(totalItemCount >= 50) {
            lineLength = 2f * density;
        }


        // center lines horizontally in the parent
        float widthForLines = (totalItemCount * lineLength) + (spacing * Math.max(0, (totalItemCount - 1)));
        // Starting x that centres the row; at density 1, five items take 5*16 + 4*1 = 84 px, so a
        // 300 px wide parent starts at 108.
        float lineStartOffset = (parent.getWidth() - widthForLines) / 2;
        // Vertical centre of the bottomOffset strip reserved by getItemOffsets.
        float yPos =  parent.getHeight() - (bottomOffset / 2f);

        paint.setColor(EffectiveOne.getContext().getResources().getColor(R.color.lightest_green_transparent));
        // draw all lines
        float xPos = lineStartOffset;
        float xInc = lineLength + spacing;
        // Each line runs from xPos to xPos + lineLength, and the next one starts lineLength +
        // spacing further right.
        for (int i = 0; i < totalItemCount; i++) {
            c.drawLine(xPos, yPos, xPos + lineLength, yPos, paint);
            xPos += xInc;
        }

        // draw the currently selected line on top in a different color

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The first visible item counts as the active page; with no children this is NO_POSITION,
        // and only the light lines are drawn.
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) return;


        View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // fraction of the first visible page that has been swiped off to the left
        float percentageSwiped = ((float) (left * -1)) / width;
        // percentageSwiped is how far the page has moved left; left = -150 with width = 300 gives
        // 0.5, and the accelerate-decelerate curve also maps 0.5 to 0.5.
        float interpolationRatio = interpolator.getInterpolation(percentageSwiped);


        paint.setColor(EffectiveOne.getContext().getResources().getColor(R.color.colorPrimaryDark));
        float lineLengthAndSpacing = lineLength + spacing;
        // A ratio of exactly 0 means the page is aligned, so the whole active line is highlighted.
        if (interpolationRatio == 0) {
            float activeLeft = lineStartOffset + (lineLengthAndSpacing * activePosition);
            c.drawLine(activeLeft, yPos, activeLeft + lineLength, yPos, paint);
        } else {
            float activeLeft = lineStartOffset + (lineLengthAndSpacing * activePosition);
            // The active line is trimmed from the left by the swiped share; with ratio 0.5 and a
            // 16 px line, its right 8 px are drawn.
            c.drawLine(activeLeft + (lineLength * interpolationRatio), yPos, activeLeft + lineLength, yPos, paint);
            // The last item has no following line, so only its trimmed line is drawn.
            if (activePosition < totalItemCount - 1) {
                // draw some of the next line if we're mid-swipe
                float beyondActiveLeft = lineStartOffset + (lineLengthAndSpacing * (activePosition + 1));
                c.drawLine(beyondActiveLeft, yPos, beyondActiveLeft + (lineLength * interpolationRatio), yPos, paint);
            }
        }
    }
}
