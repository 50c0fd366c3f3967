/*
 * Bottom-bar widget that adjusts seven color settings of a clip's ClipParams (brightness,
 * contrast, saturation, exposure, white balance, sharpen and vignette) with one SeekBar, while
 * seven MCircleSeekBar dials show all of them at once. Tapping a setting's button chooses
 * adjustFilterType and loads that setting into the seek bar. Dragging writes the value into the
 * current clip, or into every clip when isAllChange is set. Releasing the seek bar applies the
 * filter and calls onUpdate. iniFilterAdjust must run before the seek bar moves or
 * clearAdjustFilter runs, because both read part; Back resets all seven settings to neutral, and
 * Done is passed to the listener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.clip.ClipParams;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/**
 * 调色bar
 */
public class FilterAdjustBarView extends FrameLayout {
    /**
     * Created on the constructing thread, so its delayed runnables run on that thread's looper,
     * normally the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Project whose clips all receive the settings when isAllChange is true; set only by
     * iniFilterAdjust.
     */
    private ClipSequence videoProject;
    /**
     * Clip whose ClipParams the seek bar edits and whose values fill the seek bar and dials; null
     * until iniFilterAdjust sets it.
     */
    private MediaClip part;
    /**
     * Setting that the single seek bar currently edits. It starts as BRIGHTNESS, matching the
     * button highlighted in initLayout. Only the seven types handled in the switches are valid;
     * any other makes them throw IllegalStateException.
     */
    private GPUFilterType adjustFilterType = GPUFilterType.BRIGHTNESS;
    private SeekBar seekBar;
    /**
     * When true, each change is copied to every clip of videoProject and applied to all of them.
     */
    private boolean isAllChange = false;
    private boolean isVignetting;

    private TextView textBrightness,textContrast,textSaturation,textExposure,textBalance,textSharpen,textVignette;
    private View viewBrightness,viewContrast,viewSaturation,viewExposure,viewBalance,viewSharpen,viewVignette;
    private MCircleSeekBar mcBrightness,mcSharpen,mcContrast,mcBalance,mcSaburation,mcExposure,mcVignette;
    private HorizontalScrollView bottomScroll;
    private View buttonsLayout;
    /**
     * Minimum width in pixels of the button row: seven fifths of the screen width, so the seven
     * buttons overflow the screen and must be scrolled.
     */
    private int buttonWidth;
    /**
     * Static, so the scroll hint in onSizeChanged runs only for the first size change seen by any
     * instance while the class stays loaded, not once per view.
     */
    private static boolean isScroll = true;

    public FilterAdjustBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public FilterAdjustBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Code-created bars use this constructor; the flag is stored before initLayout runs.
     */
    public FilterAdjustBarView(Context context, boolean isVignetting) {
        super(context);
        this.isVignetting = isVignetting;
        initLayout();
    }

    /**
     * Inflates the layout, finds every view, resets the dials, wires the seek bar, sizes the
     * button row and highlights brightness. iniClickListener comes last because its handlers use
     * the label, marker and dial views found above.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_adjust_filter_bar, this, true);

        mcBrightness = findViewById(R.id.mc_brightness);
        mcSharpen = findViewById(R.id.mc_sharpen);
        mcContrast = findViewById(R.id.mc_contrast);
        mcBalance = findViewById(R.id.mc_balance);
        mcSaburation  = findViewById(R.id.mc_saturation);
        mcExposure = findViewById(R.id.mc_exposure);
        mcVignette  = findViewById(R.id.mc_vignette);

        seekBar = findViewById(R.id.seek_bar);

        textBrightness = findViewById(R.id.txt_bottom_brightness);
        textContrast = findViewById(R.id.txt_bottom_contrast);
        textSaturation = findViewById(R.id.txt_bottom_saturation);
        textExposure = findViewById(R.id.txt_bottom_exposure);
        textBalance = findViewById(R.id.txt_bottom_balance);
        textSharpen = findViewById(R.id.txt_bottom_sharpen);
        textVignette = findViewById(R.id.txt_bottom_vignette);


        viewBrightness = findViewById(R.id.view_brightness_select);
        viewContrast = findViewById(R.id.view_contrast_select);
        viewSaturation = findViewById(R.id.view_saturation_select);
        viewExposure = findViewById(R.id.view_exposure_select);
        viewBalance = findViewById(R.id.view_balance_select);
        viewSharpen = findViewById(R.id.view_sharpen_select);
        viewVignette = findViewById(R.id.view_vignette_select);

        // setImageMc draws every dial unselected and initProgress sets them to angle zero. This
        // must happen before initBrightness below marks the brightness dial selected.
        setImageMc();
        initProgress();


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Ignores callbacks whose value equals the last one handled.
            int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // part must already be set by iniFilterAdjust, because setProgress calls from
                    // adjustSeekBar also reach this listener.
                    ClipParams clipParams = part.getClipParams();
                    // snap values close to the middle back to neutral
                    if (450 < progress && progress < 550) {
                        // Any value from 451 to 549 is moved to ClipParams.NEUTRAL on both the bar
                        // and the stored value. For example, 470 becomes NEUTRAL, while 450 and
                        // 550 stay as they are.
                        seekBar.setProgress(ClipParams.NEUTRAL);
                        progress = ClipParams.NEUTRAL;
                    }
                    // Only the setting named by adjustFilterType is written. During a drag, values
                    // are only stored; applyFilter waits until the touch ends.
                    switch (adjustFilterType) {
                        case BRIGHTNESS:
                            clipParams.setBrightness(progress);
                            break;
                        case CONTRAST:
                            clipParams.setContrast(progress);
                            break;
                        case SATURATION:
                            clipParams.setSaturation(progress);
                            break;
                        case EXPOSURE:
                            clipParams.setExposure(progress);
                            break;
                        case WHITE_BALANCE:
                            clipParams.setWhiteBalance(progress);
                            break;
                        case SHARPEN:
                            clipParams.setSharpen(progress);
                            break;
                        case VIGNETTE:
                            clipParams.setVignette(progress);
                            break;
                        default:
                            throw new IllegalStateException("No filter of that type!");
                    }

                    // Copies all seven current values of part to every clip, not only the one just
                    // changed.
                    if (isAllChange) {
                        unifyVideoFilters(clipParams);
                    }

                    // Refreshes all seven dials from the same ClipParams, so each one matches its
                    // stored value.
                    updateCircles(clipParams);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // applyFilter runs here once per drag: on every clip when isAllChange is set, or
                // on part alone otherwise. onUpdate follows, so the listener is told after the
                // values are applied.
                if (isAllChange) {
                    for (MediaClip clip : videoProject.getClips()) {
                        clip.getClipParams().applyFilter();
                    }
                } else {
                    part.getClipParams().applyFilter();
                }

                if (listener != null) {
                    listener.onUpdate();
                }
            }

        });




        buttonWidth = DensityUtil.getScreenWidth(getContext());
        // Integer division comes first: a 1080 px screen gives 1080 / 5 = 216, then 216 * 7 = 1512
        // px.
        buttonWidth = buttonWidth / 5 * 7;
        bottomScroll = findViewById(R.id.hor_scroll_view);
        bottomScroll.setMinimumWidth(buttonWidth);
        buttonsLayout = findViewById(R.id.buttons_layout);
        buttonsLayout.setMinimumWidth(buttonWidth);


        setTextColor();
        textBrightness.setTextColor(Color.parseColor("#FFFFFFFF"));
        viewBrightness.setVisibility(View.VISIBLE);

        mcBrightness.initBrightness();

        iniClickListener();
    }


    /**
     * Runs on each size change. It widens the button row, plays a one-time scroll of the row and,
     * on short bars, raises the seek bar.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Gives the button row the larger of the screen width and buttonWidth. For example, 1080 <
        // 1512 takes the first branch.
        if (DensityUtil.getScreenWidth(getContext()) < buttonWidth) {
            buttonsLayout.getLayoutParams().width = buttonWidth;
            buttonsLayout.requestLayout();
        }else {
            buttonsLayout.getLayoutParams().width = DensityUtil.getScreenWidth(getContext());
            buttonsLayout.requestLayout();
        }

        // Scrolls the row right after one second and back by the same distance half a second
        // later, briefly showing the off-screen buttons. The static flag is cleared first, so
        // later size changes skip this.
        if (isScroll) {
            isScroll = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(DensityUtil.dip2px(getContext(), buttonWidth), 0);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(-DensityUtil.dip2px(getContext(), buttonWidth), 0);
                }
            }, 1500);
        }

        // When the bar is shorter than 210 dp, the seek bar's container gets a 55 dp bottom margin
        // after 100 ms. The container's parent must be a RelativeLayout for the cast to hold.
        if (DensityUtil.px2dip(getContext(),getHeight()) < 210) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View layout = findViewById(R.id.seek_bar_layout);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    layoutParams.bottomMargin = DensityUtil.dip2px(getContext(), 55.0f);
                    layout.setLayoutParams(layoutParams);

                    buttonsLayout.requestLayout();
                }
            }, 100);
        }

    }

    /**
     * Copies all seven settings from the given params onto each clip in videoProject; calling
     * applyFilter is left to the caller.
     */
    private void unifyVideoFilters(ClipParams clipParams) {
        for (MediaClip clip : videoProject.getClips()) {
            ClipParams params = clip.getClipParams();
            params.setBrightness(clipParams.getBrightness());
            params.setSharpen(clipParams.getSharpen());
            params.setContrast(clipParams.getContrast());
            params.setWhiteBalance(clipParams.getWhiteBalance());
            params.setSaturation(clipParams.getSaturation());
            params.setExposure(clipParams.getExposure());
            params.setVignette(clipParams.getVignette());
        }
    }

    /**
     * Switches every dial to its unselected look; callers then mark one dial selected with that
     * dial's own init method.
     */
    private void setImageMc(){
        mcContrast.initUnContrast();
        mcExposure.initUnExposure();
        mcBrightness.initUnBrightness();
        mcBalance.initUnBalance();
        mcSaburation.initUnSaburation();
        mcSharpen.initUnSharpen();
        mcVignette.initUnVignette();
    }

    /**
     * Angle 0 is what setCircleProgress gives for ClipParams.NEUTRAL, so this shows every setting
     * as neutral without reading any clip.
     */
    public void initProgress(){
        mcContrast.setAngle(0);
        mcExposure.setAngle(0);
        mcBrightness.setAngle(0);
        mcBalance.setAngle(0);
        mcSaburation.setAngle(0);
        mcSharpen.setAngle(0);
        mcVignette.setAngle(0);
    }


    private void updateCircles(ClipParams clipParams){
        //设置各个按钮的值
        setCircleProgress(mcSharpen,clipParams.getSharpen());
        setCircleProgress(mcContrast,clipParams.getContrast());
        setCircleProgress(mcBalance,clipParams.getWhiteBalance());
        setCircleProgress(mcSaburation,clipParams.getSaturation());
        setCircleProgress(mcExposure,clipParams.getExposure());
        setCircleProgress(mcVignette,clipParams.getVignette());
        setCircleProgress(mcBrightness,clipParams.getBrightness());
    }

    private void setCircleProgress(MCircleSeekBar mcircleView,int progress){
        // Maps a value to a signed angle: the offset from NEUTRAL divided by 1000 is a fraction of
        // a turn. So NEUTRAL + 250 gives 0.25 and 90 degrees, and NEUTRAL - 100 gives -36. Float
        // division keeps the fraction until Math.round.
        float pressure = (progress - ClipParams.NEUTRAL) / 1000f;
        int angle360 = Math.round(pressure * 360f);
        mcircleView.setAngle(angle360);
    }

    /**
     * Registers the listener on the bar itself and also attaches it to Back, Done and the seven
     * setting buttons. Each setting button first passes the click on; that listener sets
     * adjustFilterType and reloads the seek bar. The button then dims all labels, resets the dials
     * and highlights its own label, marker and dial. listener must not be null, since the lambdas
     * call it directly.
     */
    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        super.setOnClickListener(listener);
        findViewById(R.id.fl_adjust_back).setOnClickListener(v -> {
            listener.onClick(v);
        });
        findViewById(R.id.fl_adjust_done).setOnClickListener(listener);
        findViewById(R.id.btn_brightness).setOnClickListener(v -> {
            listener.onClick(v);
            setTextColor();
            setImageMc();
            textBrightness.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewBrightness.setVisibility(View.VISIBLE);
            mcBrightness.initBrightness();
        });
        findViewById(R.id.btn_contrast).setOnClickListener(v -> {
            listener.onClick(v);
            setTextColor();
            setImageMc();
            textContrast.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewContrast.setVisibility(View.VISIBLE);
            mcContrast.initContrast();
        });
        findViewById(R.id.btn_saturation).setOnClickListener(v -> {
            listener.onClick(v);
            setTextColor();
            setImageMc();
            textSaturation.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewSaturation.setVisibility(View.VISIBLE);
            mcSaburation.initSaburation();
        });
        findViewById(R.id.btn_exposure).setOnClickListener(v -> {
            listener.onClick(v);
            setTextColor();
            setImageMc();
            textExposure.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewExposure.setVisibility(View.VISIBLE);
            mcExposure.initExposure();
        });
        findViewById(R.id.btn_balance).setOnClickListener(v -> {
            listener.onClick(v);
            setTextColor();
            setImageMc();
            textBalance.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewBalance.setVisibility(View.VISIBLE);
            mcBalance.initBalance();
        });
        findViewById(R.id.btn_sharpen).setOnClickListener(v -> {
            listener.onClick(v);
            setTextColor();
            setImageMc();
            textSharpen.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewSharpen.setVisibility(View.VISIBLE);
            mcSharpen.initSharpen();
        });
        findViewById(R.id.btn_vignette).setOnClickListener(v -> {
            listener.onClick(v);
            // setImageMc and setTextColor run in the opposite order from the other buttons; the
            // result is the same, since they touch different views.
            setImageMc();
            setTextColor();
            textVignette.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewVignette.setVisibility(View.VISIBLE);
            mcVignette.initVignette();
        });
        setTextFace(R.id.txt_bottom_brightness);
        setTextFace(R.id.txt_bottom_contrast);
        setTextFace(R.id.txt_bottom_saturation);
        setTextFace(R.id.txt_bottom_exposure);
        setTextFace(R.id.txt_bottom_balance);
        setTextFace(R.id.txt_bottom_sharpen);
    }



    public void setTextFace(int tag){
        TextView textView = findViewById(tag);
    }


    /**
     * Returns every label to translucent white (#33FFFFFF) and hides every selection marker, so a
     * caller can then highlight one setting in opaque white.
     */
    private void setTextColor(){
        textBalance.setTextColor(Color.parseColor("#33FFFFFF"));
        textBrightness.setTextColor(Color.parseColor("#33FFFFFF"));
        textContrast.setTextColor(Color.parseColor("#33FFFFFF"));
        textExposure.setTextColor(Color.parseColor("#33FFFFFF"));
        textSaturation.setTextColor(Color.parseColor("#33FFFFFF"));
        textSharpen.setTextColor(Color.parseColor("#33FFFFFF"));
        textVignette.setTextColor(Color.parseColor("#33FFFFFF"));

        viewBrightness.setVisibility(View.INVISIBLE);
        viewBalance.setVisibility(View.INVISIBLE);
        viewContrast.setVisibility(View.INVISIBLE);
        viewExposure.setVisibility(View.INVISIBLE);
        viewSaturation.setVisibility(View.INVISIBLE);
        viewSharpen.setVisibility(View.INVISIBLE);
        viewVignette.setVisibility(View.INVISIBLE);
    }




    /**
     * 初始化进度条
     *
     * @param videoProject
     * @param part
     */
    public void iniFilterAdjust(ClipSequence videoProject, MediaClip part, boolean isAllChange) {
        // Fields are stored before adjustSeekBar, because its setProgress can fire the seek bar
        // listener, which reads part, videoProject and isAllChange.
        this.videoProject = videoProject;
        this.part = part;
        this.isAllChange = isAllChange;
        adjustSeekBar();
        // The dials are refreshed from part even when isAllChange is set; other clips are not read
        // here.
        updateCircles(part.getClipParams());
    }

    /**
     * Moves the seek bar to part's stored value for adjustFilterType. If this changes the
     * progress, the seek bar listener runs as if the bar were dragged: it writes the value back
     * and refreshes the dials. applyFilter is not called, because no touch ends.
     */
    private void adjustSeekBar() {
        ClipParams clipParams = part.getClipParams();
        switch (adjustFilterType) {
            case BRIGHTNESS:
                setSeekBar(clipParams.getBrightness());
                break;
            case CONTRAST:
                setSeekBar(clipParams.getContrast());
                break;
            case SATURATION:
                setSeekBar(clipParams.getSaturation());
                break;
            case EXPOSURE:
                setSeekBar(clipParams.getExposure());
                break;
            case WHITE_BALANCE:
                setSeekBar(clipParams.getWhiteBalance());
                break;
            case SHARPEN:
                setSeekBar(clipParams.getSharpen());
                break;
            case VIGNETTE:
                setSeekBar(clipParams.getVignette());
                break;
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * 恢复原样
     */
    public void clearAdjustFilter() {
        // Resets part's seven settings to NEUTRAL and the dials to angle zero, then applies at
        // once without waiting for a seek bar touch. The seek bar itself is not moved here.
        initProgress();
        ClipParams clipParams = part.getClipParams();
        clipParams.setSharpen(ClipParams.NEUTRAL);
        clipParams.setContrast(ClipParams.NEUTRAL);
        clipParams.setBrightness(ClipParams.NEUTRAL);
        clipParams.setSaturation(ClipParams.NEUTRAL);
        clipParams.setVignette(ClipParams.NEUTRAL);
        clipParams.setWhiteBalance(ClipParams.NEUTRAL);
        clipParams.setExposure(ClipParams.NEUTRAL);
        // With isAllChange, the neutral values are copied to every clip before each clip applies
        // them.
        if (isAllChange) {
            unifyVideoFilters(clipParams);
            for (MediaClip clip : videoProject.getClips()) {
                clip.getClipParams().applyFilter();
            }
        } else {
            clipParams.applyFilter();
        }
        if (listener!=null){
            listener.onUpdate();
        }
    }

    /**
     * 设置初始化进度
     *
     * @param seekBarProgress
     */
    public void setSeekBar(int seekBarProgress) {
        // Goes through the seek bar listener when the value changes, so part must already be set.
        seekBar.setProgress(seekBarProgress);
    }

    /**
     * onUpdate follows every applyFilter pass; onBack and onDone report the Back and Done buttons.
     */
    public interface FilterAdjustBarListener {
        void onUpdate();

        void onBack();

        void onDone();
    }

    /**
     * Optional: every call site checks it for null before use.
     */
    private FilterAdjustBarListener listener;

    public void setListener(FilterAdjustBarListener listener) {
        this.listener = listener;
    }





    /**
     * Routes clicks by view id, and each setting branch logs an Answers custom event naming the
     * chosen setting. After any click, including Back and Done, adjustSeekBar reloads the seek
     * bar, so after Back it shows the neutral value of the current setting.
     */
    private void iniClickListener() {
        this.setOnClickListener(v -> {
            if (v.getId() == R.id.fl_adjust_back) {
                // Back resets the settings only when a listener is set, after notifying it with
                // onBack; the analytics event below is logged either way.
                if (listener != null) {
                    listener.onBack();
                    clearAdjustFilter();
                }
                Answers.getInstance().logCustom(new CustomEvent("main 2").putCustomAttribute("adjust", "resetting"));
            } else if (v.getId() == R.id.fl_adjust_done) {
                if (listener != null) {
                    listener.onDone();
                }
            } else if (v.getId() == R.id.btn_brightness) {
                adjustFilterType = GPUFilterType.BRIGHTNESS;
                Answers.getInstance().logCustom(new CustomEvent("main 2").putCustomAttribute("adjust", "brightness"));
            } else if (v.getId() == R.id.btn_contrast) {
                adjustFilterType = GPUFilterType.CONTRAST;
                Answers.getInstance().logCustom(new CustomEvent("main 2").putCustomAttribute("adjust", "contrast"));
            } else if (v.getId() == R.id.btn_saturation) {
                adjustFilterType = GPUFilterType.SATURATION;
                Answers.getInstance().logCustom(new CustomEvent("main 2").putCustomAttribute("adjust", "saturation"));
            } else if (v.getId() == R.id.btn_exposure) {
                adjustFilterType = GPUFilterType.EXPOSURE;
                Answers.getInstance().logCustom(new CustomEvent("main 2").putCustomAttribute("adjust", "exposure"));
            } else if (v.getId() == R.id.btn_balance) {
                adjustFilterType = GPUFilterType.WHITE_BALANCE;
                Answers.getInstance().logCustom(new CustomEvent("main 2").putCustomAttribute("adjust", "balance"));
            } else if (v.getId() == R.id.btn_sharpen) {
                adjustFilterType = GPUFilterType.SHARPEN;
                Answers.getInstance().logCustom(new CustomEvent("main 2").putCustomAttribute("adjust", "sharpen"));
            } else if (v.getId() == R.id.btn_vignette) {
                adjustFilterType = GPUFilterType.VIGNETTE;
                Answers.getInstance().logCustom(new CustomEvent("main 2").putCustomAttribute("adjust", "vignette"));
            }
            adjustSeekBar();
        });

    }

}
