/*
 * Draws a ring-shaped progress indicator: a faint full-circle track, a grey arc running clockwise
 * from twelve o'clock in proportion to progress, and the percentage centred inside. setProgress
 * clamps the value to 0–100 and redraws only when it changes.
 */
package com.lantatec.msapk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PercentRing extends View {
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();
    public int progress;

    public PercentRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(5f * getResources().getDisplayMetrics().density);
        trackPaint.setColor(0x339AA0A6);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(5f * getResources().getDisplayMetrics().density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF9AA0A6);
        textPaint.setColor(0xFF1C1C1C);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14f * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the whole stroke inside the view bounds.
        float inset = progressPaint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        // 3.6 degrees per percent: 25 sweeps 90 degrees, from twelve o'clock to three.
        canvas.drawArc(arcBounds, -90, progress * 3.6f, false, progressPaint);
        String text = progress + "%";
        Paint p = textPaint;
        // Subtracting the average of ascent and descent centres the text vertically on the view's
        // midline.
        float baseY = getHeight() / 2f - (p.getFontMetrics().ascent + p.getFontMetrics().descent) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseY, p);
    }

    public void setProgress(int value) {
        // 150 becomes 100 and -5 becomes 0, so a repeated or out-of-range value causes no redraw.
        value = Math.max(0, Math.min(100, value));
        if (value == progress) return;
        progress = value;
        invalidate();
    }
}
