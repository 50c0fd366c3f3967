package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.MusicTimeControllerTabStrip;

/**
 * RecyclerView whose flings are slowed by a scale, and whose taps, while a music part is being
 * drawn over it (MoveBean), select that part.
 */
public class CustomRecyclerView extends RecyclerView {
    private double flingScale = 1;
    private OnRecyclerViewClickListener listener;
    private MusicTimeControllerTabStrip.MoveBean moveBean;
    private final GestureDetector detector;

    public CustomRecyclerView(Context context) {
        this(context, null);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null && moveBean != null) {
                    listener.onClick(moveBean.getPos());
                }
                return false;
            }
        });
    }

    public void setflingScale(double scale) {
        flingScale = scale;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingScale), (int) (velocityY * flingScale));
    }

    /** Every touch reaches the tap detector, also those a touch listener or a child consumes. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        detector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    public void setListener(OnRecyclerViewClickListener listener) {
        this.listener = listener;
    }

    public void setMoveBean(MusicTimeControllerTabStrip.MoveBean moveBean) {
        this.moveBean = moveBean;
    }

    public interface OnRecyclerViewClickListener {
        void onClick(int position);
    }
}
