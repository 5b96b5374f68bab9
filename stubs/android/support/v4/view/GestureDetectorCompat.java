// Stand-in for the Support Library's android.support.v4.view.GestureDetectorCompat, which
// compact-calendar-view 3.0.0 calls: the served support-compat 28.0.0 clashes with androidx.core's
// resources under aapt, so this hands on to androidx.core's GestureDetectorCompat.
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Unlike the Support Library class, this has no setOnDoubleTapListener or setIsLongpressEnabled.
 */
public final class GestureDetectorCompat {
    private final androidx.core.view.GestureDetectorCompat detector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        detector = new androidx.core.view.GestureDetectorCompat(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
