/*
 * Lets the user pick an export resolution and a low, medium or high quality level for a
 * ClipSequence, writing each choice straight into that sequence and showing an estimated output
 * size. Resolution buttons set the top bitrate (maxMbps). Quality buttons set what fraction of the
 * range between minMbps and that top is used. Both paths end in setRightMbpsText, which updates
 * the size text and the sequence's bitrate. On creation dipFiltration makes visible the
 * resolutions the clips can fill, presses medium, then presses a default resolution chosen by
 * screen width.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.MediaInfo;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class VideoQualityDialog extends Dialog {
    private View btn320p;
    private View btn480p;
    private View btn640p;
    private View btn720p;
    private View btn1080p;

    private TextView txt320p;
    private TextView txt480p;
    private TextView txt640p;
    private TextView txt720p;
    private TextView txt1080p;
    private TextView sizeText;
    private ClipSequence videoProject;
    /**
     * Floor of the bitrate range; every computed bitrate is this plus a fraction of (maxMbps -
     * minMbps).
     */
    private int minMbps = 100000; //最小的码率
    /**
     * Top bitrate of the last resolution applied, taken from MediaInfo.bitrate in showMbps; zero
     * until a resolution is applied.
     */
    private int maxMbps;  //设置的
    /**
     * Sequence duration, read once in onCreate and used only for the size estimate.
     */
    private long time;
    /**
     * Bitrate currently in effect; setRightMbpsText also sends it, rounded, to the sequence.
     */
    private float nowMbps;

    private View lowButton,mediumButton,highButton;
    /**
     * Fraction of the bitrate range set by the quality buttons: 0.3, 0.63 or 1.
     */
    private float bitQualityScale = 1f;

    public VideoQualityDialog(Context context, ClipSequence videoProject, int theme) {
        super(context, theme);
        this.videoProject = videoProject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_quality);

        // Each resolution button highlights its label and applies its MediaInfo; the labels are
        // looked up below, before dipFiltration triggers the first click.
        btn320p = findViewById(R.id.btn_320p);
        btn320p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDPI(txt320p);
                showMbps(MediaInfo.DPI_320);
            }
        });

        btn480p = findViewById(R.id.btn_480p);
        btn480p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDPI(txt480p);
                showMbps(MediaInfo.DPI_480);
            }
        });

        btn640p = findViewById(R.id.btn_640p);
        btn640p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDPI(txt640p);
                showMbps(MediaInfo.DPI_640);
            }
        });

        btn720p = findViewById(R.id.btn_720p);
        btn720p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDPI(txt720p);
                showMbps(MediaInfo.DPI_720);
            }
        });


        btn1080p = findViewById(R.id.btn_1080p);
        btn1080p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDPI(txt1080p);
                showMbps(MediaInfo.DPI_1080);
            }
        });


        txt320p = findViewById(R.id.btn_320p_txt);
        txt480p = findViewById(R.id.btn_480p_txt);
        txt640p = findViewById(R.id.btn_640p_txt);
        txt720p = findViewById(R.id.btn_720p_txt);
        txt1080p = findViewById(R.id.btn_1080p_txt);
        sizeText = findViewById(R.id.out_size_text);

        time=videoProject.getDuration();

        txt320p.setTypeface(MyMovieApplication.DialogFont);
        txt480p.setTypeface(MyMovieApplication.DialogFont);
        txt640p.setTypeface(MyMovieApplication.DialogFont);
        txt720p.setTypeface(MyMovieApplication.DialogFont);
        txt1080p.setTypeface(MyMovieApplication.DialogFont);
        sizeText.setTypeface(MyMovieApplication.DialogFont);
        // Fixes the root layout at 310 by 270 dp, converted to pixels for this screen.
        FrameLayout.LayoutParams	layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(getContext(), 310),
                DensityUtil.dip2px(getContext(), 270));
        findViewById(R.id.root_layout).setLayoutParams(layoutParams);

        lowButton = findViewById(R.id.btn_low_quality);
        mediumButton = findViewById(R.id.btn_medium_quality);
        highButton = findViewById(R.id.btn_high_quality);
        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with maxMbps 2,100,000 the low level gives 100,000 + 2,000,000 × 0.3 =
                // 700,000.
                bitQualityScale = 0.3f;
                nowMbps = (maxMbps-minMbps)*bitQualityScale;
                nowMbps = nowMbps + minMbps;
                setRightMbpsText();
                setSelectQuality(lowButton);
                videoProject.setVideoQuality(4);
            }
        });
        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with maxMbps 2,100,000 the medium level gives 100,000 + 2,000,000 ×
                // 0.63 = 1,360,000.
                bitQualityScale = 0.63f;
                nowMbps = (maxMbps-minMbps)*bitQualityScale;
                nowMbps = nowMbps + minMbps;
                setRightMbpsText();
                setSelectQuality(mediumButton);
                videoProject.setVideoQuality(6);
            }
        });
        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A scale of 1 makes the bitrate exactly maxMbps.
                bitQualityScale = 1f;
                nowMbps = (maxMbps-minMbps)*bitQualityScale;
                nowMbps = nowMbps + minMbps;
                setRightMbpsText();
                setSelectQuality(highButton);
                videoProject.setVideoQuality(10);
            }
        });
        // Must run after every button and label is found, because it clicks them from code.
        dipFiltration();

    }

    /**
     * Attaches the listener to the export button only; findViewById needs the layout set in
     * onCreate, so call this once the dialog has been created.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {

        findViewById(R.id.btn_export).setOnClickListener(onClickListener);
    }


    /**
     * 进行对原视频的DPI过滤
     */
    private void dipFiltration() {
        // Largest short side across all clips, so a 1920x1080 and a 1280x720 clip give 1080; it
        // stays 0 with no clips.
        int maxDpi = 0;
        for (MediaClip mediaClip : videoProject.getMediaClips()) {
            int smallW = Math.min(mediaClip.getWidth(), mediaClip.getHeight());
            if (smallW > maxDpi) {
                maxDpi = smallW;
            }
        }
        // Buttons match the first five MediaInfo values by index. The loop makes each reached
        // resolution visible and stops at the first one above maxDpi, leaving index at the last
        // one reached.
        View[] dpiBtns = new View[]{btn320p,btn480p, btn640p, btn720p, btn1080p};
        View lastChooseDPI = null;
        int index = 0;
        for(int i = 0; i < dpiBtns.length; i++){
            if(maxDpi >= MediaInfo.values()[i].resolution){
                lastChooseDPI = dpiBtns[i];
                lastChooseDPI.setVisibility(View.VISIBLE);
                index = i;
            } else {
                break;
            }
        }
        // Presses medium before any resolution, so the later resolution click computes its bitrate
        // with the 0.63 scale; maxMbps may still be 0 here, and that interim result is
        // overwritten.
        mediumButton.callOnClick();
        // Narrow screens cap the default: up to 480 px wide picks 480p whenever 480p was reached,
        // up to 640 px picks 480p once 640p was reached, and wider screens drop 1080p to 720p.
        // Example: 1080p clips on a 1080 px screen give index 4 and preselect 720p.
        if(DensityUtil.getScreenWidth(getContext()) <= 480){

            if(index >= 1){
                lastChooseDPI = btn480p;
            }
        } else if(DensityUtil.getScreenWidth(getContext()) <= 640){
            if(index >= 2){
                lastChooseDPI = btn480p;
            }
        } else {
            if(index == 4){
                lastChooseDPI = btn720p;
            }
        }
        // Null when no clip reaches the first resolution; then the smallest resolution is offered
        // and preselected.
        if(lastChooseDPI == null){
            lastChooseDPI = btn320p;
            lastChooseDPI.setVisibility(View.VISIBLE);
        }
        // Runs that button's listener, which highlights its label and applies its MediaInfo to the
        // sequence.
        lastChooseDPI.callOnClick();
    }


    	/**
    	 * Resets all five labels to the unselected color before coloring the chosen one, so
    	 * exactly one stays highlighted.
    	 */
    	private void clickDPI(TextView txtid) {
		txt320p.setTextColor(Color.parseColor("#bebebe"));
		txt480p.setTextColor(Color.parseColor("#bebebe"));
		txt640p.setTextColor(Color.parseColor("#bebebe"));
		txt720p.setTextColor(Color.parseColor("#bebebe"));
		txt1080p.setTextColor(Color.parseColor("#bebebe"));
		txtid.setTextColor(Color.parseColor("#ffcd00"));
	}

    /**
     * Clears all three quality buttons before selecting one, so only one shows as selected.
     */
    private void setSelectQuality(View selectView) {
        lowButton.setSelected(false);
        mediumButton.setSelected(false);
        highButton.setSelected(false);
        selectView.setSelected(true);
    }

    /**
     * Recomputes the bitrate for the new top value with the current scale, then applies the
     * resolution; e.g. bitrate 2,100,000 at scale 0.63 gives 1,360,000.
     */
    private void showMbps(MediaInfo dpi){
        maxMbps = dpi.bitrate;
        nowMbps = (maxMbps-minMbps)*bitQualityScale;
        nowMbps = nowMbps + minMbps;
        setRightMbpsText();
        videoProject.setVideoResolution(dpi);
    }

    /**
     * The size is bitrate in millions × time / 1000, rounded to a whole number before the "0.00"
     * format, so the text ends in .00. Example: 1,360,000 and time 60,000 give 81.6, shown as
     * 82.00M.
     */
    private void setRightMbpsText() {
        DecimalFormat myformat = new DecimalFormat("0.00");
        myformat.format(nowMbps/1000000);
        sizeText.setText(   myformat.format(  Math.round( nowMbps/1000000 * time / 1000f )   )+"M");
        // Every path that changes nowMbps passes through here, so the sequence's bitrate always
        // follows the displayed value.
        videoProject.setVideoBitrate(Math.round(nowMbps));
    }



}
