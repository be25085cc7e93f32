/*
 * Draws a circle or clockwise arc as a track, a progress arc over it, and a pointer with a halo at
 * the progress end, and turns touches near the track into progress. onSizeChanged fits the oval to
 * the view, and onDraw maps progress to a sweep of totalDegrees. onTouchEvent starts a drag on
 * ACTION_DOWN, follows it through moveTo until up or cancel, and tracks it in the moving flag.
 * Every progress change, from touch, setProgress or setMax, goes through changeProgress. That
 * method repaints and calls the listener only when the value actually differs.
 */
package dravoria.polytron.com.polytronaudioconnect.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dravoria.polytron.com.polytronaudioconnect.R;

/**
 * A seek bar drawn on a circle (or an arc from start_angle to end_angle, clockwise, 0 = 3 o'clock).
 * The now-playing and volume screens use it like a SeekBar: setMax, setProgress, getProgress and
 * an OnCircularSeekBarChangeListener; its look comes from the attributes of R.styleable.CircularSeekBar.
 */
public class CircularSeekBar extends View {

    /**
     * Called on the UI thread from onTouchEvent and from the setters. Start and stop bracket one
     * drag; progress callbacks report fromUser as true only when the change comes from touch.
     */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    /**
     * Default sizes below are given in dp and multiplied by this to get pixels.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bounds of the track, shared by drawing and touch handling; it stays empty until
     * onSizeChanged runs.
     */
    private final RectF oval = new RectF();

    private float xRadius, yRadius, pointerRadius, haloWidth, haloBorderWidth, strokeWidth;
    private float startAngle, totalDegrees;
    /**
     * pointerAlpha is the halo's alpha at rest and pointerAlphaOnTouch its alpha during a drag.
     * The two haloColor fields switch in the same way.
     */
    private int haloColor, haloColorOnTouch, pointerAlpha = 135, pointerAlphaOnTouch;
    private int max, progress;
    private boolean customRadii, equalCircle, moveOutside, lockEnabled;
    /**
     * True from an accepted ACTION_DOWN until up or cancel; moves and ups are ignored while it is
     * false.
     */
    private boolean moving;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar, defStyle, 0);
        xRadius = a.getDimension(R.styleable.CircularSeekBar_circle_x_radius, 30 * density);
        yRadius = a.getDimension(R.styleable.CircularSeekBar_circle_y_radius, 30 * density);
        pointerRadius = a.getDimension(R.styleable.CircularSeekBar_pointer_radius, 7 * density);
        haloWidth = a.getDimension(R.styleable.CircularSeekBar_pointer_halo_width, 6 * density);
        haloBorderWidth = a.getDimension(R.styleable.CircularSeekBar_pointer_halo_border_width, 2 * density);
        strokeWidth = a.getDimension(R.styleable.CircularSeekBar_circle_stroke_width, 5 * density);
        pointerPaint.setColor(a.getColor(R.styleable.CircularSeekBar_pointer_color, Color.parseColor("#233C60")));
        haloColor = a.getColor(R.styleable.CircularSeekBar_pointer_halo_color, Color.parseColor("#87233C60"));
        haloColorOnTouch = a.getColor(R.styleable.CircularSeekBar_pointer_halo_color_ontouch, Color.parseColor("#87233C60"));
        circlePaint.setColor(a.getColor(R.styleable.CircularSeekBar_circle_color, Color.DKGRAY));
        progressPaint.setColor(a.getColor(R.styleable.CircularSeekBar_circle_progress_color, Color.parseColor("#2E8BC9")));
        fillPaint.setColor(a.getColor(R.styleable.CircularSeekBar_circle_fill, Color.TRANSPARENT));
        pointerAlphaOnTouch = a.getInt(R.styleable.CircularSeekBar_pointer_alpha_ontouch, 100);
        max = a.getInt(R.styleable.CircularSeekBar_max, 100);
        progress = a.getInt(R.styleable.CircularSeekBar_progress, 40);
        customRadii = a.getBoolean(R.styleable.CircularSeekBar_use_custom_radii, false);
        equalCircle = a.getBoolean(R.styleable.CircularSeekBar_maintain_equal_circle, true);
        moveOutside = a.getBoolean(R.styleable.CircularSeekBar_move_outside_circle, false);
        lockEnabled = a.getBoolean(R.styleable.CircularSeekBar_lock_enabled, true);
        // Brings any angle into 0 to 360, because Java's % keeps the sign. For example, -90 gives
        // -90, then 270, then 270.
        startAngle = ((a.getFloat(R.styleable.CircularSeekBar_start_angle, 270f) % 360f) + 360f) % 360f;
        float endAngle = ((a.getFloat(R.styleable.CircularSeekBar_end_angle, 270f) % 360f) + 360f) % 360f;
        a.recycle();
        // The clockwise span from start to end. Start 135 and end 45 give (360 + 45 − 135) % 360 =
        // 270. Equal angles, such as the default 270 and 270, give 0, which is then taken as a
        // full circle.
        totalDegrees = (360f + endAngle - startAngle) % 360f;
        if (totalDegrees == 0f) totalDegrees = 360f;
        // Round caps on the track, progress and halo strokes; the fill paint keeps the default
        // fill style.
        for (Paint p : new Paint[]{circlePaint, progressPaint, haloPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        circlePaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        haloPaint.setStrokeWidth(haloBorderWidth);
        haloPaint.setColor(haloColor);
        // Alpha is set after the colour because Paint.setColor also replaces the alpha.
        haloPaint.setAlpha(pointerAlpha);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the pointer, its halo and the stroke inside the view. With the defaults, max(7 +
        // 6, 5 / 2) + 2 gives a margin of 15 dp on each side.
        float margin = Math.max(pointerRadius + haloWidth, strokeWidth / 2f) + haloBorderWidth;
        float rx = customRadii ? xRadius : w / 2f - margin;
        float ry = customRadii ? yRadius : h / 2f - margin;
        // Uses the smaller radius for both axes, so a non-square view still gets a circle.
        if (equalCircle) rx = ry = Math.min(rx, ry);
        oval.set(w / 2f - rx, h / 2f - ry, w / 2f + rx, h / 2f + ry);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress is clamped to 0..max only for drawing. With max 100, progress 40 and a full
        // circle, the sweep is 360 × 40 / 100 = 144°.
        float sweep = totalDegrees * Math.max(0, Math.min(progress, max)) / max;
        canvas.drawArc(oval, startAngle, totalDegrees, false, fillPaint);
        canvas.drawArc(oval, startAngle, totalDegrees, false, circlePaint);
        canvas.drawArc(oval, startAngle, sweep, false, progressPaint);
        // The pointer sits at the end of the sweep on the oval. Because the y axis points down,
        // increasing angles run clockwise, just as drawArc draws.
        double rad = Math.toRadians(startAngle + sweep);
        float px = oval.centerX() + (float) (oval.width() / 2 * Math.cos(rad));
        float py = oval.centerY() + (float) (oval.height() / 2 * Math.sin(rad));
        canvas.drawCircle(px, py, pointerRadius + haloWidth, haloPaint);
        canvas.drawCircle(px, py, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // The touch position relative to the oval's centre; every branch below works from these
        // offsets.
        float dx = event.getX() - oval.centerX(), dy = event.getY() - oval.centerY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float touchDistance = (float) Math.hypot(dx, dy);
                float radius = Math.min(oval.width(), oval.height()) / 2f;
                float band = Math.max(pointerRadius + haloWidth, strokeWidth) * 1.5f;
                // Unless moveOutside is set, a down is refused when it is farther from the ring
                // than the band. With the defaults the band is max(13, 5) × 1.5 = 19.5 dp on
                // either side of the track.
                if (!moveOutside && Math.abs(touchDistance - radius) > band) return false;
                moving = true;
                // Stops a scrolling parent from taking over the drag once it has started here.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                haloPaint.setColor(haloColorOnTouch);
                haloPaint.setAlpha(pointerAlphaOnTouch);
                if (listener != null) listener.onStartTrackingTouch(this);
                // The first position is applied without the lock, so a tap can jump the pointer
                // anywhere on the track.
                moveTo(dx, dy, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moving) moveTo(dx, dy, lockEnabled);
                return moving;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel that did not follow an accepted down is not consumed, and the
                // listener hears no stop.
                if (!moving) return false;
                moving = false;
                haloPaint.setColor(haloColor);
                haloPaint.setAlpha(pointerAlpha);
                invalidate();
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    /** Moves the pointer to the touched angle; with the lock it will not jump across the ends. */
    private void moveTo(float dx, float dy, boolean lock) {
        // atan2 returns -180 to 180 degrees in screen coordinates, which is the same
        // clockwise-from-3-o'clock system as startAngle.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Distance clockwise from the start, brought into 0 to 360. With start 135 and a touch at
        // 80°, this gives (80 − 135 + 360) % 360 = 305.
        float fromStart = ((angle - startAngle) % 360f + 360f) % 360f;
        if (fromStart > totalDegrees) {
            // in the gap of an arc: go to the nearer end
            fromStart = (fromStart - totalDegrees) < (360f - fromStart) ? totalDegrees : 0f;
        }
        // Rounds to the nearest step. Max 100 at 144° of 360 gives 40.
        int next = Math.round(max * fromStart / totalDegrees);
        // Blocks wrap-around jumps while dragging. If progress is 95 and the finger crosses to a
        // spot giving 2, the difference of 93 is more than 50, so progress goes to max instead.
        if (lock && Math.abs(next - progress) > max / 2) next = progress > max / 2 ? max : 0;
        changeProgress(next, true);
    }

    private void changeProgress(int next, boolean fromUser) {
        // An unchanged value returns early, with no redraw and no listener call.
        if (next == progress) return;
        progress = next;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener l) {
        listener = l;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range check is made here; values outside 0..max are stored as given and clamped only when
     * drawn.
     */
    public void setProgress(int progress) {
        changeProgress(progress, false);
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, so the division in onDraw and moveTo keeps a positive
        // divisor.
        if (max <= 0) return;
        this.max = max;
        // Lowering max below the current progress pulls progress down to max and reports it with
        // fromUser false.
        if (progress > max) changeProgress(max, false);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    /**
     * Alpha is put back after the colour, since setColor would otherwise take the new colour's own
     * alpha.
     */
    public void setPointerHaloColor(int color) {
        haloColor = color;
        haloPaint.setColor(color);
        haloPaint.setAlpha(pointerAlpha);
        invalidate();
    }

    public void setPointerAlpha(int alpha) {
        pointerAlpha = alpha;
        haloPaint.setAlpha(alpha);
        invalidate();
    }
}
