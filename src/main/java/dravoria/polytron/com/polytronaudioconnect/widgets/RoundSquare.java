package dravoria.polytron.com.polytronaudioconnect.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Square image view for album art; SongsListAdapter draws the art into it with rounded corners.
 */
public class RoundSquare extends AppCompatImageView {

    public RoundSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With an exact width the view comes out square, whatever height the layout asks for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
