/*
 * Panel for changing one clip's playback speed. iniView inflates the layout and routes the back
 * button to the listener. When the speed bar moves, it writes the new value to the clip and calls
 * adjustSpeed(0) on the listener. setData hands in the sequence, the clip and the current frame,
 * and sets the bar to the clip's speed. setListener and setData must both run before the user
 * touches the panel, since both handlers use the listener and the clip without a check.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.VariableSpeedBar;

public class SpeedView extends FrameLayout {

    private ClipSequence videoProject;
    private MediaClip videoPart;

    private SpeedViewListener listener;

    private VariableSpeedBar variableSpeedBar;

    /**
     * Starts at 1.0 and is replaced by the clip's speed in setData.
     */
    private float speed = 1.0f;
    private int nowFrameNumber;
    private int nowMove;
    private int state;
    private SimpleDateFormat formatter;
    private Handler handler = new Handler();
    private int nowPosition;

    public interface SpeedViewListener {
        void back();

        void moveFrameNumber(int frameNumber);

        void moveNowTime(String time);

        void adjustSpeed(int duration);

    }

    public SpeedView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_speed, this, true);
        variableSpeedBar = findViewById(R.id.variableSpeedBar);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.back();
            }
        });
        variableSpeedBar.setListenter(new VariableSpeedBar.OnVaribleSpeedListenter() {
            @Override
            public void onVaribleSpeed(float value) {
                videoPart.setSpeed(value);
                listener.adjustSpeed(0);
            }
        });

        formatter = new SimpleDateFormat("mm:ss.SSS", Locale.US);
        // GMT keeps any local time zone offset out, so a count of milliseconds formats as elapsed
        // time. Only minutes, seconds and milliseconds are shown.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }


    /**
     * Rounding mode 0 is ROUND_UP, so 1.234 becomes 1.24.
     */
    private float arChangeNum(float number){
        BigDecimal bigDecimal=new BigDecimal(number);
        float num=bigDecimal.setScale(2, 0).floatValue();
        return num;
    }

    public void setData(ClipSequence videoProject, MediaClip videoPart, int nowFrameNumber) {
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        this.nowFrameNumber = nowFrameNumber;


        int f = this.nowFrameNumber;

        videoPart.getStartFrame();
        videoPart.getTotalFrames();

        speed = videoPart.getSpeed();

        variableSpeedBar.setSpeed(speed);
    }

    public void setListener(SpeedViewListener listener) {
        this.listener = listener;
    }

    public String formatTime(int frameNumber) {
        // Converts a frame to milliseconds by its share of the clip's frames: frame 150 of 300 in
        // an 8000 ms clip gives 4000, shown as "00:04.000".
        double t = frameNumber / ((float) videoPart.getTotalFrames()) * videoPart.getDuration();
        return formatter.format(t);
    }

    /**
     * SimpleDateFormat reads the number as milliseconds.
     */
    public String formatTime(double t) {
        return formatter.format(t);
    }

    public void moveToStart() {
        nowMove = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the work runs after the current size change returns, not inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniTickView();
            }
        });
    }

    private void iniTickView() {
    }

    public void release() {

    }

    public void setProgress(double nowPosition) {
    }
}
