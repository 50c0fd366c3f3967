package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Records and shows touch animations over the video. With a part class selected, a touch that
 * starts playback creates a part at the play time and feeds it the finger position at every play
 * time until the finger lifts; a frame part started by startFrameAnim is fed until stopFrameAnim.
 * Every part whose span holds the play time is drawn.
 */
public class TouchAnimView extends View {

    public interface TouchAnimListener {
        /** Touch down; true when playback was started by it. */
        boolean onStart();

        void onStop();

        void onTouchUp();
    }

    private List<AbsTouchAnimPart> animParts = new ArrayList<>();
    private Class selectAnimClass;
    private AbsTouchAnimPart nowPart;
    private long playNowTime;
    private float touchX, touchY;
    private TouchAnimListener listener;

    public TouchAnimView(Context context) {
        super(context);
    }

    public TouchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AbsTouchAnimPart.viewWidth = w;
        AbsTouchAnimPart.viewHeight = h;
    }

    public void setAnimParts(List<AbsTouchAnimPart> animParts) {
        this.animParts = animParts;
        invalidate();
    }

    public void setListener(TouchAnimListener listener) {
        this.listener = listener;
    }

    public void setSelectAnimClass(Class selectAnimClass) {
        this.selectAnimClass = selectAnimClass;
    }

    /**
     * Moves to a play time; a part being recorded gets the finger position at that time and is
     * lengthened to it. May be called from the player's thread.
     */
    public void setPlayNowTime(long playNowTime) {
        this.playNowTime = playNowTime;
        AbsTouchAnimPart part = nowPart;
        if (part != null) {
            feed(part, playNowTime);
        }
        postInvalidate();
    }

    public AbsTouchAnimPart startFrameAnim(Class cls) {
        AbsTouchAnimPart part = createPart(cls);
        if (part != null) {
            touchX = getWidth() / 2f;
            touchY = getHeight() / 2f;
            nowPart = part;
            feed(part, playNowTime);
            invalidate();
        }
        return part;
    }

    public void stopFrameAnim() {
        nowPart = null;
    }

    private AbsTouchAnimPart createPart(Class cls) {
        try {
            AbsTouchAnimPart part = (AbsTouchAnimPart) cls.getConstructor(Context.class, long.class)
                    .newInstance(getContext(), playNowTime);
            animParts.add(part);
            return part;
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void feed(AbsTouchAnimPart part, long time) {
        synchronized (part) {
            part.onTouch(touchX, touchY, time);
            if (part.endTime < time) {
                part.endTime = time;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectAnimClass == null) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null && listener.onStart()) {
                    nowPart = createPart(selectAnimClass);
                    if (nowPart != null) {
                        feed(nowPart, playNowTime);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (nowPart != null) {
                    feed(nowPart, playNowTime);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (nowPart != null) {
                    nowPart = null;
                    if (listener != null) listener.onStop();
                }
                if (listener != null) listener.onTouchUp();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (AbsTouchAnimPart part : animParts) {
            if (playNowTime >= part.startTime && playNowTime <= part.endTime) {
                synchronized (part) {
                    part.onDraw(canvas, playNowTime);
                }
            }
        }
    }
}
