/*
 * Draws a sweep-gradient ring and a solid disc, both scaled to the view's smaller side. A touch
 * that starts outside the disc picks for the whole gesture. Each event maps the finger's angle
 * through hueAt to a colour and paints the disc with it through setCenterColor. Only the lift
 * calls the listener, so a drag does not send it every colour it passes.
 */
package com.seltaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue ring around a disc that shows the current colour. Touching the ring picks the
 * hue under the finger; lifting the finger reports it to the listener.
 */
public class ColorPickerView extends View {

    /**
     * The ring's hues, clockwise from three o'clock, as SweepGradient draws them.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPickerDialog.OnColorChangedListener listener;
    private boolean picking;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setColor(Color.WHITE);
    }

    public void setColorChangeListener(ColorPickerDialog.OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setCenterColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the smaller side; the ring sits at r - stroke/2 so its outer edge meets the
        // view's edge, and the disc has radius 0.4r.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        float stroke = r * 0.3f;
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setShader(new SweepGradient(cx, cy, HUES, null));
        canvas.drawCircle(cx, cy, r - stroke / 2, ringPaint);
        canvas.drawCircle(cx, cy, r * 0.4f, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        // The press alone decides; returning false on it means the view gets no further events of
        // that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // only the ring picks; the centre disc just shows the colour
            picking = Math.hypot(dx, dy) >= r * 0.4f;
        }
        if (!picking) {
            return false;
        }
        // atan2 gives -π..π, so unit is -0.5..0.5 and negatives wrap into 0..1; screen y grows
        // downward, so the angle grows clockwise, as the gradient's does.
        double unit = Math.atan2(dy, dx) / (2 * Math.PI);
        int color = hueAt(unit < 0 ? unit + 1 : unit);
        setCenterColor(color);
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.colorChanged(color);
        }
        return true;
    }

    private static int hueAt(double unit) {
        // Seven stops make six segments: unit 0.25 gives p 1.5, i 1 and f 0.5, which mixes FF00FF
        // and 0000FF into rgb(128, 0, 255); the min keeps i+1 in range if unit reaches 1.
        double p = unit * (HUES.length - 1);
        int i = Math.min((int) p, HUES.length - 2);
        float f = (float) (p - i);
        int a = HUES[i], b = HUES[i + 1];
        return Color.rgb(mix(Color.red(a), Color.red(b), f), mix(Color.green(a), Color.green(b), f),
                mix(Color.blue(a), Color.blue(b), f));
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }
}
