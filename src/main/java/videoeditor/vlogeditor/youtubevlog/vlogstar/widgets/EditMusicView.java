/*
 * A FrameLayout that inflates a music-editing panel: a horizontal thumbnail strip of the whole
 * sequence, with a tick ruler and a music track laid over it, two volume seek bars, and add and
 * delete buttons. setData supplies the ClipSequence and builds the PreviewAllPartAdapter; most
 * other methods read both, so it has to run first. The pixel scroll offset nowMove keeps the
 * overlays aligned with the strip. During user-driven scrolls that offset is turned into a time
 * and a frame index and reported through OnScrollChangeListener. Music parts are added to both the
 * sequence and MusicTimeControllerTabStrip, and the tab strip's selection callback records the
 * index that delete later removes.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import mobi.alriro.ffplayerlib.clip.Clip;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.AudioEffect;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.CustomRecyclerView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.PreviewAllPartAdapter;

/**
 * 对音频操作的View
 */
public class EditMusicView extends FrameLayout {
    private TextView txtMusicDel;
    private MusicTimeControllerTabStrip musicTimeControllerTabStrip;
    private CustomRecyclerView recyclerView;
    private View musicLayout;
    private SeekBar seekBar, musicSeekBar;
    private ClipSequence videoProject;
    private MediaClip videoPart;
    private PreviewAllPartAdapter adapter;
    /**
     * Created with the view, so posted runnables run on that thread after the current layout pass;
     * onSizeChanged and setData use it to defer work until sizes are known.
     */
    private Handler handler = new Handler();
    private ImageView imgMusicDel, imgSounds, imgMusicSounds;
    private LinearLayout btnDel, btnAdd;
    private TickView3 tickView;
    /**
     * Pixels the thumbnail strip has been scrolled from its start; kept in step by onScrolled,
     * setData, setProgress and moveToStart.
     */
    private int nowMove;
    private OnScrollChangeListener changeListener;
    private SeekBarChangeListener musicChangelistener;
    /**
     * Absolute frame index across all video parts, not the index within videoPart.
     */
    private int nowFrameNumber;

    public EditMusicView(@NonNull Context context) {
        this(context, null);
    }

    public EditMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMusicView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Left edge of the strip's content on screen: the adapter's left padding minus the
                // scroll so far, e.g. 540 - 200 = 340 px.
                int m = adapter.getLeftFillWidth() - nowMove;
                if (SysConfig.isArabic) {
                    LayoutParams param = (LayoutParams) tickView.getLayoutParams();
                    param.width = adapter.getShowPartWidth();
                    param.setMarginStart(m);
                    tickView.setLayoutParams(param);
                    LayoutParams p = (LayoutParams) musicLayout.getLayoutParams();
                    p.leftMargin = m;
                    // The music layout is wider than the strip by the tab strip's drawable width.
                    p.width = (int) (adapter.getShowPartWidth() + musicTimeControllerTabStrip.getDrawableWidth());
                    musicLayout.setLayoutParams(p);
                }else {
                    LayoutParams param = (LayoutParams) tickView.getLayoutParams();
                    param.width = adapter.getShowPartWidth();
                    param.leftMargin = m;
                    tickView.setLayoutParams(param);
                    LayoutParams p = (LayoutParams) musicLayout.getLayoutParams();
                    p.leftMargin = m;
                    p.width = (int) (adapter.getShowPartWidth() + musicTimeControllerTabStrip.getDrawableWidth());
                    musicLayout.setLayoutParams(p);
                }
            }
        });
    }


    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the children found below belong to this view.
        inflater.inflate(R.layout.layout_add_music, this, true);
        musicSeekBar = findViewById(R.id.music_sounds_seek_bar);
        btnDel = findViewById(R.id.btn_music_del);
        // Stays disabled until the tab strip reports a selected music part.
        btnDel.setEnabled(false);
        btnAdd = findViewById(R.id.btn_add);
        musicTimeControllerTabStrip = findViewById(R.id.music_controller_tab_strip);
        imgSounds = findViewById(R.id.img_sounds);
        imgMusicSounds = findViewById(R.id.img_music_sounds);
        imgMusicDel = findViewById(R.id.img_music_del);
        txtMusicDel = findViewById(R.id.txt_music_delect);
        recyclerView = findViewById(R.id.recycler_view);

        tickView = findViewById(R.id.tick_view);
        seekBar = findViewById(R.id.sounds_seek_bar);
        musicLayout = findViewById(R.id.music_layout);

        // Runs the override below, which builds the tap detector and wires the children with a
        // null listener. The base View call also makes this layout clickable, so taps are not
        // passed on to views beneath it.
        setOnClickListener(null);


        musicLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hands the tab strip's move state to the recycler view; returning false lets the
                // touch continue to normal handling.
                recyclerView.setMoveBean(musicTimeControllerTabStrip.getMoveBean());
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setListener(new CustomRecyclerView.OnRecyclerViewClickListener() {
            @Override
            public void onClick(int position) {
                musicTimeControllerTabStrip.onTouch(position);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // State 0 is RecyclerView's idle state, so only drag or fling scrolls are turned
                // into time; programmatic scrollBy calls while idle only move the overlays.
                // Example: strip width 2000, nowMove 500 and duration 60000 give time 15000.
                if (state != 0 && videoPart != null && videoProject != null) {
                    int oldMove = nowMove;
                    nowMove += dx;
                    long time = Math.round(nowMove / (float) adapter.getShowPartWidth() * videoProject.getDuration());
                    int frameNumber = videoProject.getFrameIndex(time);
                    nowFrameNumber = frameNumber;
                    if (changeListener != null) {
                        changeListener.moveFrameNumber(frameNumber);
                        String time2 = videoProject.formatTime((double) time);
                        changeListener.moveNowTime(time2);
                    }
                }

                // Every scroll, programmatic ones included, shifts the tick view and music layout
                // by -dx so they stay over the same thumbnails.
                LayoutParams lp = (LayoutParams) tickView.getLayoutParams();
                lp.leftMargin -= dx;
                tickView.setLayoutParams(lp);

                LayoutParams lp2 = (LayoutParams) musicLayout.getLayoutParams();
                lp2.leftMargin -= dx;
                musicLayout.setLayoutParams(lp2);
            }
        });
        musicTimeControllerTabStrip.setAddChangeListener(new MusicTimeControllerTabStrip.AddChangeListener() {
            @Override
            public void touch(int num) {

            }

            @Override
            public void right(float m) {
                // When m is 0 the button is hidden here, but the next check shows it again
                // whenever the strip width is positive.
                if (m == 0) {
                    setAddMusicVisible(View.VISIBLE);
                    setBtnAddVisible(View.INVISIBLE);
                }
                if (m >= adapter.getShowPartWidth()) {
                    setBtnAddVisible(View.INVISIBLE);
                } else {
                    setBtnAddVisible(View.VISIBLE);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnAdd.getLayoutParams();
                // -1 is MATCH_PARENT; the button starts at the music's right edge m and fills the
                // rest.
                layoutParams.width = -1;
                layoutParams.leftMargin = (int) m;
                btnAdd.setLayoutParams(layoutParams);
            }

            @Override
            public void selectMusic(boolean select, int flag) {

                if (select) {
                    btnDel.setEnabled(true);
                    imgMusicDel.setImageResource(R.mipmap.img_edit_del_yes);
                    txtMusicDel.setTextColor(0xFFFFFFFF);
                } else {
                    btnDel.setEnabled(false);
                    imgMusicDel.setImageResource(R.mipmap.img_edit_del_no);
                    txtMusicDel.setTextColor(0xFF666666);
                }
                // The tab strip's flag is kept as the index that delete() removes.
                currentPos = flag;
            }

            @Override
            public void clear() {
                btnDel.setEnabled(false);
                imgMusicDel.setImageResource(R.mipmap.img_edit_del_no);
                txtMusicDel.setTextColor(0xFF666666);
                setAddMusicVisible(View.VISIBLE);
                setBtnAddVisible(View.INVISIBLE);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Ignore small changes unless the bar is near either end
                if (bar.getProgress() > 5 && bar.getProgress() < 95) {
                    // seekBarProgress starts at -1, so the first release (progress above 5) always
                    // differs by more than 4 and is reported. Example: last 50, new 53 is dropped;
                    // new 55 is reported.
                    if (seekBarProgress == bar.getProgress() || Math.abs(bar.getProgress() - seekBarProgress) <= 4) {
                        return;
                    }
                }
                seekBarProgress = bar.getProgress();
                imgSounds.setImageResource(bar.getProgress() > 0 ? R.mipmap.img_music_sound : R.mipmap.img_music_sound_no);
                if (musicChangelistener != null) {
                    // The video bar is passed first and the music argument is null, so the
                    // listener can tell which bar changed.
                    musicChangelistener.onSeelChange(bar, null);
                }
            }
        });

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Same filter as the video bar, applied against musicSeekBarProgress.
                if (bar.getProgress() > 5 && bar.getProgress() < 95) {
                    if (musicSeekBarProgress == bar.getProgress() || Math.abs(bar.getProgress() - musicSeekBarProgress) <= 4) {
                        return;
                    }
                }
                musicSeekBarProgress = bar.getProgress();
                imgMusicSounds.setImageResource(bar.getProgress() > 0 ? R.mipmap.img_adjust_music : R.mipmap.img_adjust_music_no);
                if (musicChangelistener != null) {
                    // Only the second argument is set, marking a music volume change.
                    musicChangelistener.onSeelChange(null, bar);
                }
            }
        });
    }

    public void addOnSeekBarChangeListener(SeekBarChangeListener listener) {
        musicChangelistener = listener;
    }

    /**
     * The last reported progress of each bar, -1 until one is reported; setShowVolumeProgress does
     * not update them.
     */
    int musicSeekBarProgress = -1, seekBarProgress = -1;
    private int currentPos = -1;

    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        super.setOnClickListener(listener);
        // A single tap on the strip counts as a press of btnAdd when its raw screen X falls inside
        // btnAdd's horizontal span; Y is not compared.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                videoProject.getAudioPartCount();
                int[] addLocal = new int[2];
                btnAdd.getLocationOnScreen(addLocal);

                if (addLocal[0] < e.getRawX() && addLocal[0] + btnAdd.getMeasuredWidth() > e.getRawX()) {
                    listener.onClick(btnAdd);
                }
                return true;
            }
        });

        // One listener serves every button, so the caller tells them apart by view.
        findViewById(R.id.btn_sounds).setOnClickListener(listener);
        findViewById(R.id.img_back).setOnClickListener(listener);
        findViewById(R.id.btn_music_sounds).setOnClickListener(listener);
        btnDel.setOnClickListener(listener);
        // The recycler's touch handling is replaced by the gesture detector, so taps are judged by
        // position rather than by item.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private int state;

    /**
     * The frame position is found by summing the frame counts of the parts before clip (matched by
     * identity) and then adding localFrame. Example: parts of 100 and 150 frames with clip second
     * and localFrame 20 give 120. If clip is not in the list, every part is summed.
     */
    public void setData(ClipSequence mediaProject, MediaClip clip, int localFrame, int thumbHeight) {
        videoProject = mediaProject;
        videoPart = clip;
        nowFrameNumber = 0;
        for (MediaClip mediaPart : mediaProject.getVideoParts()
                ) {
            if (mediaPart == clip) {
                break;
            }
            nowFrameNumber += mediaPart.getFrameCount();
        }
        nowFrameNumber += localFrame;
        adapter = new PreviewAllPartAdapter(getContext(), mediaProject);
        adapter.setThumbCount(thumbHeight * 8);
        recyclerView.setAdapter(adapter);

        // The frame fraction is mapped to pixels, e.g. 120 of 600 frames on a 2000 px strip gives
        // nowMove 400.
        float f = (float) nowFrameNumber / videoProject.getFrameCount();
        nowMove = Math.round(adapter.getShowPartWidth() * f);
        // Posted so the scroll happens after the new adapter has laid out; the scroll state is
        // idle then, so no time is reported and only the overlays move.
        handler.post(new Runnable() {
            @Override
            public void run() {

                recyclerView.scrollBy(nowMove, 0);
            }
        });
        tickView.setTotalTime(mediaProject.getDuration());
        musicTimeControllerTabStrip.setVideoTime(mediaProject.getDuration());
        musicTimeControllerTabStrip.setTotalWidth(adapter.getShowPartWidth());
        setShowVolumeProgress();
        addMusicViewHint();
    }

    /**
     * progress is in the sequence's duration units. The strip only moves forward, and only once it
     * lags by at least 1 px; earlier progress leaves it in place. Example: width 2000, duration
     * 60000, progress 30000 gives f = 1000, so with nowMove 990 it scrolls 10.
     */
    public void setProgress(double progress) {
        float i = (float) (progress / videoProject.getDuration());
        float f = adapter.getShowPartWidth() * i;
        nowFrameNumber = (int) (videoProject.getFrameCount() * i);
        if (f - nowMove >= 1) {
            int m = Math.round(f - nowMove);
            recyclerView.scrollBy(m, 0);
            nowMove += m;
        }
    }

    /**
     * Scrolls back by the whole offset, returning the strip and overlays to the start.
     */
    public void moveToStart() {
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }

    /**
     * Removes the part last selected through selectMusic, from the tab strip first and then from
     * the sequence, and resets the delete button to its disabled look.
     */
    public void delete() {
        btnDel.setEnabled(false);
        imgMusicDel.setImageResource(R.mipmap.img_edit_del_no);
        txtMusicDel.setTextColor(0xFF666666);
        musicTimeControllerTabStrip.delete(currentPos);
        videoProject.removeAudioPart(currentPos);
        addMusicViewHint();
        // With no music left the button gets the add-music drawable; otherwise it gets a
        // translucent grey.
        if (videoProject.getAudioPartCount() == 0) {
            btnAdd.setBackgroundResource(R.drawable.shape_bg_add_music);
        } else {
            btnAdd.setBackgroundColor(0xAA666666);
        }
    }

    public void addAudio(MusicRes musicRes) {
        setAddMusicVisible(View.INVISIBLE);
        // Read before adding, so the volume bars are refreshed only when the first music part goes
        // in.
        boolean showVolume = videoProject.getAudioPartCount() == 0;
        long tempStartime = 0;
        long endTime = 0;

        AudioEffect audioEffect = new AudioEffect();
        audioEffect.setPath(musicRes.getMusicNativePath());
        Clip effectSource = new Clip(audioEffect,musicRes.getStartTime(),musicRes.getEndTime());
        endTime = tempStartime + (long) effectSource.getDuration();
        // Each new part starts at 0 on the timeline and ends after the clipped source's duration.
        final ClipGroup musicPart = new ClipGroup(effectSource, tempStartime, endTime);
        musicPart.setMusicRes(musicRes);

        videoProject.addAudioPart(musicPart);
        long totalTime = videoProject.getDuration();
        // The music length is capped at the video length, so the width scale stays at or below 1.
        // Example: 90000 against 60000 gives 1.0, and 30000 gives 0.5.
        long musicTime = musicRes.getMusicTime() > totalTime ? totalTime : musicRes.getMusicTime();
        float widthScale = (float) musicTime / totalTime;

        musicRes.setMusicWidth(widthScale);
        musicRes.setmValidWidthScale(widthScale);
        musicTimeControllerTabStrip.addMusicPart(musicRes, musicPart);
        if (showVolume) {
            setShowVolumeProgress();
        }
        addMusicViewHint();
        if (videoProject.getAudioPartCount() == 0) {
            btnAdd.setBackgroundResource(R.drawable.shape_bg_add_music);
        } else {
            btnAdd.setBackgroundColor(0xAA666666);
        }
    }

    /**
     * Only adds a tab to the strip; the part is not added to the sequence here.
     */
    public void addMusicPart(MusicRes musicRes, ClipGroup musicPart) {
        Log.e("TAG", " musicPart=" + musicPart.getStartTime() + " musicPart=" + musicPart.getEndTime());
        musicTimeControllerTabStrip.addTab(musicRes, musicPart);
    }

    /**
     * Fills btnAdd with one hint item per 160 dp of strip width, at least one. Example: 1000 px at
     * a density of 3 (480 px per hint) gives 2.
     */
    private void addMusicViewHint() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int width = adapter.getShowPartWidth();

        int clipCount2pic = DensityUtil.dip2px(getContext(), 160.0f);
        int clipCount = width / clipCount2pic;
        if (clipCount <= 0) {
            clipCount = 1;
        }
        btnAdd.removeAllViews();
        for (int i = 0; i < clipCount; i++) {
            View node = inflater.inflate(R.layout.item_add_music_hint, btnAdd, false);
            btnAdd.addView(node);
        }
        if (videoProject.getAudioPartCount() == 0) {
            btnAdd.setBackgroundResource(R.drawable.shape_bg_add_music);
        } else {
            btnAdd.setBackgroundColor(0xAA666666);
        }
    }

    public void setAddMusicVisible(int visibility) {
    }

    /**
     * Volumes of 0.89 or above snap to full. Both bars are scaled by the video bar's max; for
     * example, a max of 100 and a volume of 0.5 give 50.
     */
    public void setShowVolumeProgress() {
        float videoVolume = videoProject.getVideoVolume();
        float musicVolume = videoProject.getMusicVolume();

        if (videoVolume >= 0.89f) {
            videoVolume = 1;
        }

        if (musicVolume >= 0.89f) {
            musicVolume = 1;

        }
        seekBar.setProgress((int) (videoVolume * seekBar.getMax()));
        musicSeekBar.setProgress((int) (musicVolume * seekBar.getMax()));
        imgSounds.setImageResource(seekBar.getProgress() > 0 ? R.mipmap.img_music_sound : R.mipmap.img_music_sound_no);
        imgMusicSounds.setImageResource(musicSeekBar.getProgress() > 0 ? R.mipmap.img_adjust_music : R.mipmap.img_adjust_music_no);
    }

    public void setBtnAddVisible(int i) {
        btnAdd.setVisibility(i);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setVideoSoundsIcon(int resId) {
        imgSounds.setImageResource(resId);
    }

    public void setMusicSoundsIcon(int resId){

    }
    public void setDelMusicIcon(int resId){
        imgMusicDel.setImageResource(resId);

    }

    /**
     * Pixel width of the full thumbnail strip, as reported by the adapter.
     */
    public float getTotalWidth() {
        return adapter.getShowPartWidth();
    }

    /**
     * Called only during drag or fling scrolls, with the absolute frame index and the time
     * formatted by the sequence.
     */
    public interface OnScrollChangeListener {
        void moveFrameNumber(int frameNumber);

        void moveNowTime(String time);
    }

    /**
     * For each call made in this view, exactly one argument is non-null and names the bar that
     * changed.
     */
    public interface SeekBarChangeListener {
        void onSeelChange(final SeekBar videoSeekBar, final SeekBar musicSeekBar);
    }

    /**
     * The null check lets this run even if setData was never called.
     */
    public void release() {
        if (adapter != null) {
            adapter.release();
        }
    }
}
