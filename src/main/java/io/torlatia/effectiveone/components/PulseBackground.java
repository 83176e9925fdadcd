/*
 * Draws a pulsing ripple. The constructor reads colour, size, timing and style attributes and adds
 * pulseCount centred circle views. Each circle gets looping animators that grow it from 1 to scale
 * while fading it out, and those animators are staggered by delayStep and collected in one
 * AnimatorSet. start() makes the circles visible and runs the set once.
 */
package io.torlatia.effectiveone.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import io.torlatia.effectiveone.R;

import java.util.ArrayList;

/**
 * A {@link RelativeLayout} with a circular animation on it.
 *
 */

public class PulseBackground extends RelativeLayout {
    /**
     * Read once in the constructor from the PulseBackground attributes.
     */
    public int color, pulseCount, duration, style, delayStep;
    public float strokeWidth, radius, scale;
    public boolean started = false;
    public RelativeLayout.LayoutParams layoutParams;
    public ArrayList<Animator> animators;
    public ArrayList<PulseView> pulseViews = new ArrayList<>();
    public AnimatorSet animatorSet;
    public Paint paint;

    public PulseBackground(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In layout preview nothing is built, so there are no circle views or animators.
        if (isInEditMode()) {
            return;
        }
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PulseBackground);
        color = typedArray.getColor(0, getResources().getColor(R.color.colorPrimary));
        strokeWidth = typedArray.getDimension(5, getResources().getDimension(R.dimen.pulse_stroke_width));
        radius = typedArray.getDimension(2, getResources().getDimension(R.dimen.pulse_radius));
        // Defaults are 3000 ms per pulse, 6 pulses, scale 6.0 and style 0 (filled).
        duration = typedArray.getInt(1, 3000);
        pulseCount = typedArray.getInt(3, 6);
        scale = typedArray.getFloat(4, 6.0f);
        style = typedArray.getInt(6, 0);
        //pulse style: 0 filled, 1 border
        typedArray.recycle();
        // Integer division: 3000 / 6 gives 500 ms, so pulse i starts after 500 * i ms (0 to 2500).
        // A pulseCount of 0 throws ArithmeticException here.
        delayStep = duration/pulseCount;
        paint = new Paint();
        paint.setAntiAlias(true);
        if (style == 0) {
            //pulse style: filled
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        paint.setColor(color);

        // With radius 20 px and stroke 2 px, each circle view is 44 px square.
        int size = (int) ((radius + strokeWidth) * 2);// diameter including the stroke
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        // -1 is RelativeLayout.TRUE, centring every circle on the same point.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animators = new ArrayList<>();

        for (int i = 0; i < pulseCount; i++) {

            PulseView pulseView = new PulseView(getContext());
            this.addView(pulseView, layoutParams);
            pulseViews.add(pulseView);

            // Scale X, scale Y and alpha share duration and delay, so each circle grows and fades
            // as one, restarting from scale 1 and alpha 1 every cycle.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(pulseView, "ScaleX", 1.0f, scale);
            scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
            scaleXAnimator.setStartDelay(delayStep * i);
            scaleXAnimator.setDuration(duration);
            animators.add(scaleXAnimator);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(pulseView, "ScaleY", 1.0f, scale);
            scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
            scaleYAnimator.setStartDelay(delayStep * i);
            scaleYAnimator.setDuration(duration);
            animators.add(scaleYAnimator);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(pulseView, "Alpha", 1.0f, 0.0f);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            alphaAnimator.setStartDelay(delayStep * i);
            alphaAnimator.setDuration(duration);
            animators.add(alphaAnimator);
        }

        // All animators start together. Start delays apply only before the first run, so the
        // stagger set above persists across repeats.
        animatorSet.playTogether(animators);
    }

    public final void start() {
        // The started flag makes later calls no-ops, and nothing here resets it.
        if (!started) {
            for (PulseView pulseView : pulseViews) {
                // Circles are created INVISIBLE so they stay hidden until start().
                pulseView.setVisibility(VISIBLE);
            }
            animatorSet.start();
            started = true;
        }
    }

    public final class PulseView extends View {

        public PulseView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        public final void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // This local radius shadows the field and is half the smaller side. In a 44 px view
            // with stroke 2 the circle is centred at (22, 22) with radius 20, keeping the stroke
            // inside the bounds.
            int radius = Math.min(width, height) / 2;
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }
}
