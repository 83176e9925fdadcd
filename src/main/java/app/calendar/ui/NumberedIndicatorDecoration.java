/*
 * Draws one indicator line per adapter item in a strip reserved above every child of a paged
 * RecyclerView, with a count label centred under each line. The dark highlight on the first
 * visible item's line is shared with the next line during a swipe. Labels are built from
 * TimeblockAdapter items, using the count and index of TreeNode entries; a "FREE_TIME_COLOR" mode
 * shows "-" instead. Line length, spacing and label size are picked in tiers from the item count
 * and rewritten on every draw, and labels are left empty beyond 30 items.
 */
package app.calendar.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.torlatia.effectiveone.R;

import app.model2.TreeNode;

import app.actions.list.ListItem;
import app.actions.list.TimeblockAdapter;

public final class NumberedIndicatorDecoration extends RecyclerView.ItemDecoration {

    public static final float density = Resources.getSystem().getDisplayMetrics().density;

    public final int topOffset;
    public final float textSize;
    public float spacing;
    public final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    public final Paint paint;
    public float lineLength;
    public TextPaint labelPaint;

    public NumberedIndicatorDecoration() {
        topOffset = (int) (density * 32);
        textSize = 12f * density;
        spacing = 8f * density;
        paint = new Paint();
        lineLength = 14f * density;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2f * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        labelPaint = new TextPaint();
        labelPaint.setTextSize(textSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each child gets topOffset pixels of top space; the indicator lines sit half way down
        // this strip.
        outRect.top = topOffset;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Label colour is set on each draw from the parent's resources.
        labelPaint.setColor(parent.getResources().getColor(R.color.text_color_for_highlights));

        int totalItemCount = parent.getAdapter().getItemCount();
        // Size tiers by item count; for example, 8 items give 22 dp lines, 12 dp gaps and 11 dp
        // text, while 40 items give 8 dp lines, 4 dp gaps and 8 dp text.
        if(totalItemCount < 6){
            lineLength = 30f * density;
            spacing = 20f * density;
            labelPaint.setTextSize(textSize);
        } else if (totalItemCount < 10) {
            lineLength = 22f * density;
            spacing = 12f * density;
            labelPaint.setTextSize(11f * density);
        }else if (totalItemCount < 25) {
            lineLength = 12f * density;
            spacing = 5f * density;
            labelPaint.setTextSize(7f * density);
        }else if (totalItemCount < 30) {
            lineLength = 8f * density;
            spacing = 4f * density;
            labelPaint.setTextSize(6f * density);
        }else if (totalItemCount < 50) {
            lineLength = 8f * density;
            spacing = 4f * density;
            labelPaint.setTextSize(8f * density);
        } else if(totalItemCount >= 50) {
            lineLength = 6f * density;
            spacing = 2f * density;
            labelPaint.setTextSize(7f * density);
        }

        // Adds the parent's top padding and its translationY, so the indicator moves with the
        // RecyclerView when it is shifted vertically.
        float yOffset =  (parent.getPaddingTop() + topOffset * 0.5f) + parent.getTranslationY();
        // center lines horizontally in the parent
        float widthForLines = (totalItemCount * lineLength) + (spacing * Math.max(0, (totalItemCount - 1)));
        // At density 1, four items take 4*30 + 3*20 = 180 px, so a 360 px wide parent starts the
        // row at 90.
        float lineStartOffset = (parent.getWidth() - widthForLines) / 2f;

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        // Unlike the bottom line indicator, nothing at all is drawn when no item is visible,
        // because this return comes before the line loop.
        if (activePosition == RecyclerView.NO_POSITION) return;

        View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        paint.setColor(parent.getResources().getColor(R.color.item_separator_light));
        // draw all lines
        float xPos = lineStartOffset;
        float xInc = lineLength + spacing;
        for (int i = 0; i < totalItemCount; i++) {
            // The adapter must be a TimeblockAdapter, since every item is read through getItem to
            // build its label.
            TimeblockAdapter adapter = (TimeblockAdapter) parent.getAdapter();
            ListItem resource = adapter.getItem(i);
            String numAvailable;
            String numFilled;
            boolean free;
            // A null or non-TreeNode item gets the values "0" and "0", which make the label "0/0".
            if(resource != null && resource instanceof TreeNode) {
                free = "FREE_TIME_COLOR".equals(((TreeNode) resource).mode);
                int numAvailInt = ((TreeNode) resource).count;
                int numFilledInt = ((TreeNode) resource).index;
                // Counts of 100 or more are shortened to their first digit plus "^"; for example,
                // 150 becomes "1^".
                numAvailable = numAvailInt < 100 ? String.valueOf(numAvailInt) : (String.valueOf(numAvailInt).charAt(0) + "^");
                // The second number is count + index; for example, count 3 and index 2 give the
                // label "3/5".
                numFilledInt += numAvailInt;
                if(numFilledInt < 100) {
                    // A total of zero leaves numFilled empty, and the label rule below then shows
                    // "0".
                    numFilled = numFilledInt == 0 ? "" : String.valueOf(numFilledInt);
                } else {
                    numFilled = (String.valueOf(numFilledInt).charAt(0) + "^");
                }
            } else {
                numAvailable = "0";
                numFilled = "0";
                free = false;
            }
            String label = "";
            // Labels appear only for 30 items or fewer; a free item shows "-", otherwise the label
            // reads available/total.
            if(totalItemCount <= 30) label = free ? "-" : numAvailable == "" || numFilled == "" ? "0" : (numAvailable + "/" + numFilled);

            c.drawLine(xPos, yOffset, xPos + lineLength, yOffset, paint);
            // With center alignment, x is the midpoint of the line, so each label sits centred 45
            // px below its line.
            c.drawText(label, xPos + (lineLength / 2f), yOffset + 45f, labelPaint);
            xPos += xInc;
        }


        // draw the currently selected line on top in a different color

        // fraction of the first visible page that has been swiped off to the left
        int horizontalOffset = left * -1;
        // Share of the first visible page pushed off the left edge; left = -200 with width = 400
        // gives 0.5.
        float percentageSwiped = ((float) horizontalOffset) / width;
        float interpolationRatio = interpolator.getInterpolation(percentageSwiped);


        paint.setColor(parent.getResources().getColor(R.color.colorPrimaryDark));
        float lineLengthAndSpacing = lineLength + spacing;
        // The page is aligned, so the full active line is highlighted.
        if (interpolationRatio == 0) {
            float activeLeft = lineStartOffset + (lineLengthAndSpacing * activePosition);
            c.drawLine(activeLeft, yOffset, activeLeft + lineLength, yOffset, paint);
        } else {
            float activeLeft = lineStartOffset + (lineLengthAndSpacing * activePosition);
            // The active line loses its left part in proportion to the ratio; the matching share
            // of the next line is drawn below.
            c.drawLine(activeLeft + (lineLength * interpolationRatio), yOffset, activeLeft + lineLength, yOffset, paint);
            // The final item has no next line to fill.
            if (activePosition < totalItemCount - 1) {
                // draw some of the next line if we're mid-swipe
                float beyondActiveLeft = lineStartOffset + (lineLengthAndSpacing * (activePosition + 1));
                c.drawLine(beyondActiveLeft, yOffset, beyondActiveLeft + (lineLength * interpolationRatio), yOffset, paint);
            }
        }
    }
}
