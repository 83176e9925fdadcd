/*
 * Custom view that draws a ring-shaped progress gauge covering 300 degrees. It draws a filled
 * inner circle, a background arc, a progress arc proportional to progress divided by max, centred
 * text and optional bottom text. Attributes are read from the CircularProgressView styleable at
 * construction, with built-in defaults. invalidate() is overridden to rebuild every Paint from the
 * current fields, so each setter only needs to store its value and invalidate. Progress is rounded
 * to two decimals through a US-locale format. The view state round-trips through a Bundle in
 * onSaveInstanceState and onRestoreInstanceState.
 */
package io.torlatia.effectiveone.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;


public class CircularProgressView extends View
{

    /**
     * Reused on every draw rather than allocated inside onDraw.
     */
    public final RectF finishedOuterRect = new RectF();
    public final RectF unfinishedOuterRect = new RectF();
    /**
     * A new Timer is created for each animated progress call; the ProgressTimerTask it runs
     * receives this view.
     */
    public Timer animationTimer;
    /**
     * 100dp converted to pixels and rounded (the +0.5 before the int cast); used when the measure
     * spec isn't EXACTLY.
     */
    public final int defaultSize;
    public TextPaint textPaint;
    public TextPaint innerBottomTextPaint;
    public Paint finishedStrokePaint;
    public Paint unfinishedStrokePaint;
    public Paint innerBackgroundPaint;
    public String text;
    public String prefix;
    public String suffix;
    public String innerBottomText;
    /**
     * Degrees added to the -90 offset in onDraw, so 0 starts the ring at the top.
     */
    public float startAngle;
    public int max;
    public float progress;
    public int finishedStrokeColor;
    public int unfinishedStrokeColor;
    public int textColor;
    public float textSize;
    public float innerBottomTextSize;
    public int innerBottomTextColor;
    public float finishedStrokeWidth;
    public float unfinishedStrokeWidth;
    public int innerBackgroundColor;

    /**
     * US symbols guarantee '.' as the decimal separator, which Float.parseFloat needs; a
     * comma-decimal locale would produce strings like "0,50" that fail to parse.
     */
    public DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
    /**
     * Keeps two decimals and omits a zero integer part; for example, 42.567 formats as "42.57" and
     * 0.5 as ".50", and both parse back correctly.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("#.00", formatSymbols);

    public CircularProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        final int defaultFinishedColor = Color.rgb(66, 145, 241);
        final int defaultUnfinishedColor = Color.rgb(204, 204, 204);
        final int defaultTextColor = Color.rgb(66, 145, 241);
        final int defaultInnerBottomTextColor = Color.rgb(66, 145, 241);
        text = "";
        suffix = "";
        prefix = "";
        startAngle = 0;
        progress = 0;
        // 18sp in pixels, because scaledDensity includes the user's font scale.
        final float defaultTextSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        defaultSize = (int) (100 * getResources().getDisplayMetrics().density + 0.5f);
        final float defaultFinishedStrokeWidth = 10 * getResources().getDisplayMetrics().density + 0.5f;
        final float defaultInnerBottomTextSize = 18 * getResources().getDisplayMetrics().scaledDensity;

        // The numeric indices below are positions in the CircularProgressView styleable array.
        TypedArray attributes= context.getTheme().obtainStyledAttributes(
                attributeSet, io.torlatia.effectiveone.R.styleable.CircularProgressView, 0, 0);

        finishedStrokeColor = attributes.getColor(1, defaultFinishedColor);
        unfinishedStrokeColor = attributes.getColor(14, defaultUnfinishedColor);
        if (attributes.getString(11) != null) {
            text = attributes.getString(11);
        }
        if (attributes.getString(7) != null) {
            prefix = attributes.getString(7);
        }
        if (attributes.getString(10) != null) {
            suffix = attributes.getString(10);
        }
        textColor = attributes.getColor(12, defaultTextColor);
        textSize = attributes.getDimension(13, defaultTextSize);
        // setMax runs before setProgress so the wrap-around check in animateProgress uses the
        // configured max.
        setMax(attributes.getInt(6, 100));

        // setProgress also rewrites text through setText as prefix + progress + suffix; that is
        // why prefix and suffix are read first, and why progress 0 with suffix "%" shows "0.0%".
        setProgress(attributes.getInt(8, 0));
        startAngle = attributes.getFloat(9, 0);
        finishedStrokeWidth = attributes.getDimension(2, defaultFinishedStrokeWidth);
        unfinishedStrokeWidth = attributes.getDimension(15, defaultFinishedStrokeWidth);
        innerBackgroundColor = attributes.getColor(0, 0);
        innerBottomTextSize = attributes.getDimension(5, defaultInnerBottomTextSize);
        innerBottomTextColor = attributes.getColor(4, defaultInnerBottomTextColor);
        // May be null; onDraw's TextUtils.isEmpty check treats null as "no bottom text".
        innerBottomText = attributes.getString(3);

        attributes.recycle();

        // The setters above already invalidated with partly read values (the stroke widths come
        // after setProgress), so paints are rebuilt once more from the final fields.
        initPaints();
    }

    /**
     * Allocates fresh paints on every call, and runs on every invalidate, so changes to colour,
     * size or width fields always reach the next draw.
     */
    public void initPaints() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        innerBottomTextPaint = new TextPaint();
        innerBottomTextPaint.setColor(innerBottomTextColor);
        innerBottomTextPaint.setTextSize(innerBottomTextSize);
        innerBottomTextPaint.setAntiAlias(true);
        innerBottomTextPaint.setFakeBoldText(true);

        finishedStrokePaint = new Paint();
        finishedStrokePaint.setColor(finishedStrokeColor);
        finishedStrokePaint.setStyle(Paint.Style.STROKE);
        finishedStrokePaint.setAntiAlias(true);
        // Round caps give both arc ends rounded tips.
        finishedStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        finishedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        finishedStrokePaint.setStrokeWidth(finishedStrokeWidth);


        unfinishedStrokePaint = new Paint();
        unfinishedStrokePaint.setColor(unfinishedStrokeColor);
        unfinishedStrokePaint.setStyle(Paint.Style.STROKE);
        unfinishedStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        unfinishedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        unfinishedStrokePaint.setAntiAlias(true);
        unfinishedStrokePaint.setStrokeWidth(unfinishedStrokeWidth);

        innerBackgroundPaint = new Paint();
        innerBackgroundPaint.setColor(innerBackgroundColor);
        innerBackgroundPaint.setAntiAlias(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width and height are resolved independently, so a square ring depends on the specs the
        // parent passes.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));

        getHeight();
        if((3*getHeight())/5 > getHeight())
        {

        }

    }

    /**
     * For example, with defaultSize 263px, AT_MOST 80px gives 80, EXACTLY 400px gives 400, and
     * UNSPECIFIED gives 263.
     */
    public int measureSize(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, size);
        }
        else {
            result = defaultSize;
        }
        return result;
    }

    /**
     * Rounds the target, shows the unrounded value as text (42.567 becomes text "42.567" and
     * progress 42.57), and wraps values above max with a modulo (250 with max 100 becomes 50;
     * exactly 100 stays). With a positive duration, a ProgressTimerTask runs immediately and then
     * repeats every duration milliseconds, because duration is the Timer period rather than the
     * total length. timerVal starts at the fractional part, so 42.57 gives 0.57 and 50.0 gives
     * 0.0. With zero or a negative duration the view just redraws.
     */
    public void animateProgress(float toProgress, final int duration) {
        progress = Float.parseFloat(decimalFormat.format(toProgress));
        setText(toProgress + "");
        if (progress > getMax()) {
            progress %= getMax();
        }
        if(duration > 0) {
            final float finalProgressVal = getProgress();
            float[] timerVal = {0};
            if(String.valueOf(finalProgressVal).contains(".")) {
                String progressStringVal = String.valueOf(finalProgressVal);
                timerVal[0] = Float.parseFloat(progressStringVal.substring(progressStringVal.indexOf(".")));
            }
            animationTimer = new Timer();
            animationTimer.schedule(new ProgressTimerTask(this, timerVal, finalProgressVal), 0, duration);
        }
        else
            invalidate();
    }

    @Override
    public void invalidate() {
        // Rebuilding paints here is what lets plain setters take effect; super.invalidate then
        // schedules onDraw.
        initPaints();
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the wider stroke keeps both arcs inside the view; with width 300 and
        // strokes 10 and 6, the rect spans 10 to 290.
        float delta = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        finishedOuterRect.set(delta, delta, getWidth() - delta, getHeight() - delta);
        unfinishedOuterRect.set(delta, delta, getWidth() - delta,getHeight() - delta);

        // Equals (width + larger stroke - 2 x smaller stroke) / 2; width 300 with strokes 10 and 6
        // gives 149.
        float innerCircleRadius = (getWidth() - Math.min(finishedStrokeWidth, unfinishedStrokeWidth) + Math.abs(finishedStrokeWidth - unfinishedStrokeWidth)) / 2f;

        canvas.drawCircle((getWidth()) / 2.0f, (getHeight()) / 2.0f, innerCircleRadius, innerBackgroundPaint);

        // Angles run clockwise from 3 o'clock, so -90 moves the start to the top. Progress 25 of
        // 100 gives a 75-degree arc from -90, and this background arc then starts at -15 and
        // sweeps 225, leaving a 60-degree gap out of 360.
        canvas.drawArc(unfinishedOuterRect, getProgressAngle() + startAngle - 90, 300 - getProgressAngle(), false, unfinishedStrokePaint);
        // Drawn after the background arc so its rounded cap overlaps the join.
        canvas.drawArc(finishedOuterRect, startAngle - 90, getProgressAngle(), false, finishedStrokePaint);

        if (!TextUtils.isEmpty(text)) {
            // ascent is negative, so this sum is usually negative; ascent -20 and descent 5 give
            // -15, and with width 300 the baseline is 315 / 2.6 ≈ 121.2.
            float textHeight = textPaint.descent() + textPaint.ascent();
            float textBaseLine = (getWidth() - textHeight) / 2.6f;
            canvas.drawText(text, (getWidth()- textPaint.measureText(text)) / 1.8f , textBaseLine, textPaint);
        }

        if (!TextUtils.isEmpty(getInnerBottomText())){
            // Re-applied on each draw so the paint matches the current size field.
            innerBottomTextPaint.setTextSize(innerBottomTextSize);

            // The bottom text's baseline is computed from the main text paint's metrics, not from
            // innerBottomTextPaint.
            float bottomTextBaseLineHeight = (getWidth() - textPaint.descent() - textPaint.ascent()) / 1.7f ;
            canvas.drawText(getInnerBottomText(), (getWidth() - innerBottomTextPaint.measureText(getInnerBottomText())) / 2.0f, bottomTextBaseLineHeight, innerBottomTextPaint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only Bundles, as built by onSaveInstanceState, are unpacked; any other state goes
        // straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            text = bundle.getString("text");
            prefix = bundle.getString("prefix");
            suffix = bundle.getString("suffix");
            textColor = bundle.getInt("text_color");
            textSize = bundle.getFloat("text_size");

            innerBottomTextSize = bundle.getFloat("inner_bottom_text_size");
            innerBottomText = bundle.getString("inner_bottom_text");
            innerBottomTextColor = bundle.getInt("inner_bottom_text_color");
            finishedStrokeColor = bundle.getInt("finished_stroke_color");

            unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            finishedStrokeWidth = bundle.getFloat("finished_stroke_width");

            unfinishedStrokeWidth = bundle.getFloat("unfinished_stroke_width");
            innerBackgroundColor = bundle.getInt("inner_background_color");

            // Paints are rebuilt from the restored colours and widths before the setters below
            // trigger a redraw.
            initPaints();

            setMax(bundle.getInt("max"));
            // Restored after prefix and suffix because setProgress rebuilds text from them,
            // replacing the text read above.
            setProgress(bundle.getFloat("progress"));
            setStartAngle(bundle.getFloat("start_angle"));

            // The superclass gets back its own state, nested under "saved_instance".
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putString("text", getText());
        bundle.putString("prefix", getPrefix());
        bundle.putString("suffix", getSuffix());
        bundle.putInt("text_color", getTextColor());
        bundle.putFloat("text_size", getTextSize());
        bundle.putFloat("inner_bottom_text_size", getInnerBottomTextSize());
        bundle.putFloat("inner_bottom_text_color", getInnerBottomTextColor());
        bundle.putString("inner_bottom_text",getInnerBottomText());
        // Same key as the float put above; this later put replaces it, so getInt in
        // onRestoreInstanceState finds an int.
        bundle.putInt("inner_bottom_text_color", getInnerBottomTextColor());

        bundle.putInt("finished_stroke_color", getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", getUnfinishedStrokeColor());
        bundle.putInt("max", getMax());
        bundle.putFloat("progress", getProgress());
        bundle.putFloat("start_angle", getStartAngle());
        bundle.putFloat("finished_stroke_width", getFinishedStrokeWidth());
        bundle.putFloat("unfinished_stroke_width", getUnfinishedStrokeWidth());
        bundle.putInt("inner_background_color", getInnerBackgroundColor());

        return bundle;
    }

    /**
     * Maps progress onto the 300-degree ring; for example, 50 of 100 gives 150 degrees.
     */
    private float getProgressAngle() {
        return getProgress() / (float) getMax() * 300;
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public float getFinishedStrokeWidth() {
        return finishedStrokeWidth;
    }

    public int getInnerBackgroundColor() {
        return innerBackgroundColor;
    }

    public String getInnerBottomText() {
        return innerBottomText;
    }

    public int getInnerBottomTextColor() {
        return innerBottomTextColor;
    }

    public float getInnerBottomTextSize() {
        return innerBottomTextSize;
    }

    public int getMax() {
        return max;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Re-rounded through the same format on each read, so callers always see at most two decimals.
     */
    public float getProgress() {
        return Float.parseFloat(decimalFormat.format(progress));
    }

    public float getStartAngle() {
        return startAngle;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public float getUnfinishedStrokeWidth() {
        return unfinishedStrokeWidth;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        this.invalidate();
    }

    public void setFinishedStrokeWidth(float finishedStrokeWidth) {
        this.finishedStrokeWidth = finishedStrokeWidth;
        this.invalidate();
    }

    public void setInnerBackgroundColor(int innerBackgroundColor) {
        this.innerBackgroundColor = innerBackgroundColor;
        this.invalidate();
    }

    public void setInnerBottomText(String innerBottomText) {
        this.innerBottomText = innerBottomText;
        this.invalidate();
    }

    public void setInnerBottomTextColor(int innerBottomTextColor) {
        this.innerBottomTextColor = innerBottomTextColor;
        this.invalidate();
    }

    public void setInnerBottomTextSize(float innerBottomTextSize) {
        this.innerBottomTextSize = innerBottomTextSize;
        this.invalidate();
    }

    /**
     * Non-positive values are ignored and the previous max is kept, so this setter never makes
     * getProgressAngle divide by zero.
     */
    public void setMax(int max) {
        if(max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Doesn't invalidate or rebuild text; the new prefix shows up only at the next setText or
     * progress change.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setProgress(float progress) {
        // A zero duration means no timer is created, but the text is still rewritten from the
        // progress value.
        animateProgress(progress, 0);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        this.invalidate();
    }

    /**
     * Like setPrefix, this takes effect only at the next setText.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setText(String text) {
        // Wraps the raw text; for example, prefix "" and suffix "%" turn "42.5" into "42.5%".
        this.text = prefix + text + suffix;
        this.invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.invalidate();
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        this.invalidate();
    }

    public void setUnfinishedStrokeWidth(float unfinishedStrokeWidth) {
        this.unfinishedStrokeWidth = unfinishedStrokeWidth;
        this.invalidate();
    }

}
