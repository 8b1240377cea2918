/*
 * Draws a grey 270° track and a coloured arc over it in the same bounds, both as round-capped
 * strokes one twelfth of the view's shorter side wide. setProgress stores the degrees and asks for
 * a redraw.
 */
package com.norvelio.citytag.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norvelio.citytag.R;

/**
 * A 270° ring; setProgress(0..270) fills that many degrees of it, clockwise from its lower left
 * end.
 */
public class MyCirCle2 extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so 135° is the lower left, and a 270° sweep
     * ends at the lower right, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress = 0;

    public MyCirCle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.titile_bg));
    }

    public void setProgress(int progress) {
        // The value is stored as given; onDraw caps the sweep at 270.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        bgPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // The stroke is centred on the arc's path, so the rect is inset by half a stroke. For
        // example, in a 240×120 view, size is 120 and stroke is 10, giving left (240−120+10)/2 =
        // 65 and top 5. The rect is 65..175 by 5..115, so the stroke's outer edge fills 60..180 by
        // 0..120.
        float left = (getWidth() - size + stroke) / 2;
        float top = (getHeight() - size + stroke) / 2;
        rect.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE, false, bgPaint);
        canvas.drawArc(rect, START_ANGLE, Math.min(progress, SWEEP_ANGLE), false, progressPaint);
    }
}
