package mobi.alriro.lib.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation detector. On every move of two fingers it reports through the callback the
 * rotation since the previous reported move, in degrees, counter-clockwise on screen positive
 * (so a view follows the fingers with Matrix.postRotate(-getRotationDegrees())).
 */
public class RotateDetector {

    public static abstract class RotateCallback {
        /** Return true to take this step as handled; otherwise the next step counts from the same start. */
        public boolean onRotate(RotateDetector detector) {
            return false;
        }
    }

    private final RotateCallback callback;
    private boolean inProgress;
    private float prevAngle;
    private float rotationDegrees;

    public RotateDetector(Context context, RotateCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    prevAngle = angleOf(event);
                    rotationDegrees = 0;
                    inProgress = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float angle = angleOf(event);
                    float delta = prevAngle - angle;
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta <= -180) {
                        delta += 360;
                    }
                    rotationDegrees = delta;
                    if (callback.onRotate(this)) {
                        prevAngle = angle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() <= 2) {
                    inProgress = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
        }
        return inProgress;
    }

    public float getRotationDegrees() {
        return rotationDegrees;
    }

    private static float angleOf(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
