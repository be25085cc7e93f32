package dravoria.polytron.com.polytronaudioconnect.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that turns a fling into one of four swipe directions and hands it to
 * onSwipe (PAS_8B28_8C28_DVDFragment opens its remote sheet on a swipe up and closes it on a
 * swipe down).
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {up, down, left, right}

    /**
     * The gesture is claimed from its first touch, so the view that passes events here also
     * receives the moves and the lift that make up the fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * The larger of the horizontal and vertical distances decides the direction; screen y grows
     * downwards.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The framework can pass a null first event when it did not see the down. Returning false
        // leaves the fling unhandled.
        if (e1 == null) return false;
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // A tie goes to the vertical branch. For example, dx = 30 and dy = -30 reports up.
        if (Math.abs(dx) > Math.abs(dy)) {
            return onSwipe(dx > 0 ? Direction.right : Direction.left);
        }
        return onSwipe(dy > 0 ? Direction.down : Direction.up);
    }

    /**
     * Subclasses override this. Returning true marks the fling as consumed; this default returns
     * false.
     */
    public boolean onSwipe(Direction direction) {
        return false;
    }
}
