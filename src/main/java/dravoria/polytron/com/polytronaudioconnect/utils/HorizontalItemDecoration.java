/*
 * Spaces RecyclerView items horizontally: the constructor converts padding and space from dp to
 * pixels once, and getItemOffsets applies them to each item as it is laid out.
 */
package dravoria.polytron.com.polytronaudioconnect.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private float mPadding;
    private float mSpace;
    private Context mContext;
    public HorizontalItemDecoration(Context context, int padding, int space) {
        mContext = context;
        mPadding = convertDpToPixel(padding, context);
        mSpace = convertDpToPixel(space, context);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = (int) mPadding;
        }
        // Every item except the last gets space on its right; a one-item list gets padding on both
        // sides, since position 0 is also the last position.
        if (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) {
            // not the last one
            outRect.right = (int) mSpace;
        }else{
            outRect.right = (int)mPadding;
        }
    }
    /**
     * Scales by densityDpi over 160; at 480 dpi, 8 dp becomes 8 * 3 = 24 px, which getItemOffsets
     * later truncates to int.
     */
    private static float convertDpToPixel(float dp, Context context){
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return px;
    }
}
