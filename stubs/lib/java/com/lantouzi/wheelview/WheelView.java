package com.lantouzi.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lantouzi WheelView library, which no registry serves: a plain horizontal wheel
 * of text items written from the radio fragments' calls (setItems, getItems, selectIndex,
 * setOnWheelItemSelectedListener). Dragging moves the selection one item per item width and
 * reports onWheelItemChanged; lifting the finger (or tapping an item) reports onWheelItemSelected.
 * selectIndex moves the selection without reporting a selection, only a change.
 */
public class WheelView extends View {

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelView wheelView, int position);

        void onWheelItemSelected(WheelView wheelView, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemWidth;
    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    private int downIndex;
    private float downX;
    private boolean moved;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        selectedIndex = Math.min(selectedIndex, Math.max(0, this.items.size() - 1));
        invalidate();
    }

    public List<String> getItems() {
        return items;
    }

    public void selectIndex(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        moveTo(index);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    private void moveTo(int index) {
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onWheelItemChanged(this, index);
            }
        }
        invalidate();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    /**
     * Dragging here moves the selection in whole steps of one item per 48 dp and stops when the
     * finger lifts, with no fling or animated settling, unlike the library WheelView, which
     * scrolls smoothly with a scroller and keeps gliding after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downIndex = selectedIndex;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = Math.round((downX - event.getX()) / itemWidth);
                if (steps != 0) {
                    moved = true;
                }
                moveTo(clamp(downIndex + steps));
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    moveTo(clamp(selectedIndex + Math.round((event.getX() - getWidth() / 2f) / itemWidth)));
                }
                if (listener != null) {
                    listener.onWheelItemSelected(this, selectedIndex);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        int half = (int) (centerX / itemWidth) + 1;
        for (int i = selectedIndex - half; i <= selectedIndex + half; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            paint.setColor(i == selectedIndex ? Color.WHITE : Color.GRAY);
            canvas.drawText(items.get(i), centerX + (i - selectedIndex) * itemWidth, baseline, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawLine(centerX, 0, centerX, getHeight() / 4f, paint);
    }
}
