// Stand-in for the LoopView wheel picker library (com.weigan.loopview): a vertical wheel of text
// items. A drag moves it; on release it settles on the nearest item and reports that item.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class LoopView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items;
    private int centerTextColor = Color.BLACK;
    private boolean loop = true;
    private int position;
    private float offset, downY;
    private OnItemSelectedListener listener;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(16);
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    public void setTextSize(float sp) {
        paint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrentPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return paint.getTextSize() * 2;
    }

    /** The item index that lies steps rows from the current one, or -1 past either end. */
    private int indexAt(int steps) {
        int n = items.size(), i = position + steps;
        if (loop) {
            return n == 0 ? -1 : ((i % n) + n) % n;
        }
        return i < 0 || i >= n ? -1 : i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items == null) {
            return;
        }
        float h = itemHeight();
        for (int s = -3; s <= 3; s++) {
            int i = indexAt(s);
            if (i >= 0) {
                paint.setColor(s == 0 ? centerTextColor : Color.GRAY);
                canvas.drawText(items.get(i), getWidth() / 2f, getHeight() / 2f + s * h + offset + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items == null || items.isEmpty()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel jumps straight to the row nearest the drag distance and
                // reports it at once, with no fling or settle animation, unlike the LoopView
                // library, which keeps scrolling with inertia and animates the settle before
                // reporting.
                int steps = Math.round((downY - event.getY()) / itemHeight());
                int i = indexAt(steps);
                position = i >= 0 ? i : (steps < 0 ? 0 : items.size() - 1);
                offset = 0;
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                break;
        }
        invalidate();
        return true;
    }
}
