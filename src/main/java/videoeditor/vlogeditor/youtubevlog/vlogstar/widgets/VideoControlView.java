/*
 * Wraps the playback controls: it inflates the control layout, holds its VideoProgress bar, and
 * forwards position updates, drag listeners and the move-enabled flag to it. The bar starts at
 * position 0.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.VideoProgress;

public class VideoControlView extends FrameLayout {

    private VideoProgress videoProgress;
    private int allTime = 0;

    public VideoControlView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_control, this, true);
        videoProgress = findViewById(R.id.video_progress);
        videoProgress.setPosition(0);
    }

    public void updateProgress(int time) {
        videoProgress.setPosition(time);
    }

    /**
     * Overridden without calling super, so the listener goes only to the play/back button, and
     * taps elsewhere on this view are not delivered to it.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
       findViewById(R.id.btn_play_back).setOnClickListener(l);
    }


    public void setVideoProgressControListener(VideoProgress.OnControlListener listener) {
        videoProgress.setListener(listener);
    }

    public void setVideoIsCanMove(boolean isCanMove){
        videoProgress.setCanMove(isCanMove);
    }
}
