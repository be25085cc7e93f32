/*
 * Draws the image clipped to a circle centred in the view, then, if the border width is positive,
 * strokes a ring of that width over the edge. The radius is half the smaller side. The ring is
 * stroked along radius minus half the border width, so it spans from radius minus border width out
 * to radius. For a 100×80 view with a 6 px border, the radius is 40 and the ring covers 34 to 40.
 * Without overlay the clip stops at 34, so the image ends at the ring's inner edge. With overlay
 * the image fills out to 40 and the ring is drawn on top of it.
 */
package dravoria.polytron.com.polytronaudioconnect.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import dravoria.polytron.com.polytronaudioconnect.R;

/**
 * An ImageView that shows its image cut to a circle with a ring around it (the DVD screens' album art).
 * border_width and border_color draw the ring; with border_overlay the image goes on under the ring.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Stroke paint for the ring; its colour and width are set once in the constructor from the
     * styled attributes.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw; it is reset before the circle is added, so circles from earlier frames
     * do not pile up.
     */
    private final Path clip = new Path();
    private final int borderWidth;
    private final boolean borderOverlay;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        // Recycling must come after the last read; the width is kept in a field because onDraw
        // needs it again.
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, borderOverlay ? radius : radius - borderWidth, Path.Direction.CW);
        // The clip is saved and restored around the image only, so the ring drawn afterwards is
        // not cut by the circle.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // A zero width skips the ring entirely, which also stops a zero-width stroke from drawing
        // a hairline.
        if (borderWidth > 0) canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
    }
}
