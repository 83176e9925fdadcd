/*
 * A SwitchMaterial whose track is a pill that shows textOff in its left half and textOn in its
 * right half. Colours and text sizes are computed once in the companion object from the
 * application context and the system display metrics, and all instances share them. TrackDrawable
 * recalculates the two halves whenever its bounds change, and onSizeChanged sizes the drawable to
 * the view so that the halves follow the switch's size.
 */
package io.torlatia.effectiveone.components

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue

import com.google.android.material.switchmaterial.SwitchMaterial

import io.torlatia.effectiveone.EffectiveOne
import io.torlatia.effectiveone.R

class SwitchCompactWithText(context: Context, attrs: AttributeSet?): SwitchMaterial(context, attrs) {
    private class LabelPainter {
        /**
         * A null label draws nothing.
         */
        fun drawLabel(canvas: Canvas, bounds: Rect, paint: Paint, text: CharSequence?) {
            text ?: return

            val labelBounds = RectF()
            val textWidth = paint.measureText(text, 0, text.length)

            // The 10 extra pixels widen the box that gets centred, so the text starts 5 pixels
            // left of true centring.
            val leftOffset = 10
            labelBounds.right = textWidth + leftOffset
            labelBounds.bottom = paint.descent() - paint.ascent()
            // Example: a half centred at x 50 with text 20 wide gives a box 30 wide, so the text
            // is drawn from x 35.
            labelBounds.left += bounds.centerX() - labelBounds.centerX()
            // Returns the baseline that centres the text vertically. Example: ascent -10, descent
            // 3 and centre 20 give 20 - 6.5 + 10 = 23.5.
            labelBounds.top += bounds.centerY() - labelBounds.centerY() - paint.ascent()
            canvas.drawText(text.toString(), labelBounds.left, labelBounds.top, paint)
        }
    }

    private inner class TrackDrawable: GradientDrawable() {
        private val offBounds = Rect()
        private val onBounds = Rect()

        init {
            // Fills with the track colour and outlines the track in the thumb colour.
            setColor(trackColor)
            setStroke(strokeWidth, thumbColor)
        }

        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            labelPainter.drawLabel(canvas, offBounds, textPaint, textOff)
            labelPainter.drawLabel(canvas, onBounds, textPaint, textOn)
        }

        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)
            // A radius of half the height rounds both ends into a pill.
            setCornerRadius(bounds.height() / 2f)

            offBounds.set(bounds)
            // Example: bounds 0 to 100 give the off label 0 to 50 and the on label 50 to 100.
            offBounds.right = offBounds.right / 2
            onBounds.set(offBounds)
            onBounds.offset(offBounds.right, 0)
        }
    }

    private val textPaint: Paint

    init {
        textPaint = Paint().apply {
            isAntiAlias = true
            // The companion's value is named explicitly because Paint's own textSize property
            // shadows it inside apply.
            textSize = SwitchCompactWithText.textSize
            color = iconColor
        }

        val thumbTextPaint = Paint().apply {
            isAntiAlias = true
            textSize = thumbTextSize
            color = textColor
        }

        // Removing the background leaves only the custom track under the thumb.
        background = null
        trackDrawable = TrackDrawable()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        (trackDrawable as GradientDrawable).setSize(w, h)
    }

    private val thumbLabel: CharSequence? get() = if (isChecked) textOn else textOff

    companion object {
        private val labelPainter = LabelPainter()
        /**
         * Colours are read once from the application context, the first time the companion is
         * used.
         */
        private val trackColor = EffectiveOne.getContext().resources.getColor(R.color.lightest_green_transparent)
        /**
         * 0.2 dp is converted with the system density and truncated to whole pixels.
         */
        private val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.2F, Resources.getSystem().displayMetrics).toInt()
        private val thumbColor = EffectiveOne.getContext().resources.getColor(R.color.switch_thumb_color)
        private val iconColor = EffectiveOne.getContext().resources.getColor(R.color.icon_color)
        /**
         * Scaled with the system metrics, not those of the view's context.
         */
        private val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10F, Resources.getSystem().displayMetrics)
        private val textColor = Color.WHITE
        private val thumbTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10F, Resources.getSystem().displayMetrics)
        private val switchThumbColor = EffectiveOne.getContext().resources.getColor(R.color.switch_thumb_color)
    }
}
