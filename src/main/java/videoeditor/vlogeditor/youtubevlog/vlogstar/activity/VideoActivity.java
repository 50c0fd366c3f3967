/*
 * Runs the editing screen. onCreate wires the views, builds a ClipSequence from the saved draft
 * and/or the clips the gallery wrote into preferences, prepares it and hands it to the player and
 * the timeline. The play and timeline listeners keep nowFrame, the time labels and the extra
 * panels in step as playback or dragging moves. Tools open one panel at a time in bottomLayout.
 * Each edit ends in changed(), which updates the times and the preview and stores a memento
 * through saveDraft. Undo and redo restore a memento into the same project and rebuild everything
 * through refresh.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.anim.AnimBuilder;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.CpuSource;
import mobi.alriro.ffplayerlib.core.GpuSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.PrefUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.FilterItemMananger;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.VideoPlayView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.VideoSizeDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.BackgroundBar;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.ExitDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.FilterAdjustBarView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.FilterBar;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.PartPreviewView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.PhotoAnimsView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.PhotoEditBottomView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.PopupDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.ReverseDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.SpeedView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.TransitionsView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoBgViiew;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoBottomView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoCanvasView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoEditBottomView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoFrameCropView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoProgressView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoQualityDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.FilterAdapter;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.PartAdapter;

/**
 * The editor. Opens the project (the clips the gallery handed over in preferences "Tag", and/or the
 * draft in ProjectDraftHolder), previews it in a VideoPlayView over the clip timeline
 * (VideoProgressView), and hosts the editing panels in the bottom area in place of the main
 * toolbar (VideoBottomView). Every change is saved as a memento of the draft, so undo/redo walk
 * the draft. The sticker, text, effect and music panels and the watermark live in
 * VideoActivityPanels.
 */
public class VideoActivity extends FragmentActivityTemplate {
    /**
     * Name of the preference file shared with the gallery, both for the handed-over clips and for
     * the add-video flag.
     */
    private static final String TAG = "Tag";
    /** Set while the gallery picks clips to be added to the open draft. */
    private static final String ADD_VIDEO_KEY = "gallery_add_video_key";

    private ClipSequence project;
    private VideoPlayView playView;
    private VideoProgressView progressView;
    private VideoBottomView bottomView;
    private FrameLayout bottomLayout;
    private TextView playButton, undoButton, redoButton;
    private VideoActivityPanels panels;
    /** The panel shown in place of the main toolbar, or null. */
    private View panel;
    /** The toolbar of the selected clip (VideoEditBottomView / PhotoEditBottomView), or null. */
    private View clipBar;
    private MediaClip selectClip;
    private PartAdapter.PartHolder selectHolder;
    /** Frame of the whole project the preview shows. */
    private int nowFrame;
    private boolean playing;
    private final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.US);
    private final SimpleDateFormat hourFormatter = new SimpleDateFormat("H:mm:ss", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Durations are formatted as if they were times of day, so the zone must be UTC. In a
        // +01:00 zone, 90 000 ms would come out an hour too long in the H:mm:ss form.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        hourFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        playView = findViewById(R.id.video_play_view);
        progressView = findViewById(R.id.video_progress_view);
        progressView.setActivity(this);
        progressView.setListener(progressListener);
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomView = findViewById(R.id.video_bottom_view);
        bottomView.setOnClickListener(this::onBottomClick);
        playButton = findViewById(R.id.btn_video_play);
        // Reads the playing flag that the play listener keeps up to date; the button label follows
        // through setPlaying.
        playButton.setOnClickListener(v -> {
            if (playing) playView.pause(); else playView.play();
        });
        undoButton = findViewById(R.id.btn_video_undo);
        // restore does nothing when the draft returns null.
        undoButton.setOnClickListener(v -> restore(ProjectDraftHolder.GetProjectDraft().undo()));
        redoButton = findViewById(R.id.btn_video_redo);
        redoButton.setOnClickListener(v -> restore(ProjectDraftHolder.GetProjectDraft().redo()));
        findViewById(R.id.btn_video_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_video_export).setOnClickListener(v -> export());
        findViewById(R.id.btn_video_background).setOnClickListener(v -> showBackgrounds());

        // Must run before anything reads the draft, because loadProject may clear
        // ProjectDraftHolder or add a memento to it.
        project = loadProject();
        // With no usable clips there is nothing to edit, so the screen closes at once; onDestroy
        // checks the clip count before releasing the player for the same case.
        if (project.getClipCount() == 0) {
            finish();
            return;
        }
        // A new project has no draft yet; saveDraft stores the first memento, and the code below
        // reads the held draft right after.
        if (ProjectDraftHolder.GetProjectDraft() == null) {
            saveDraft();
        }
        // Prepared before the player and the timeline receive it.
        project.prepare();
        playView.setVideoProject(project);
        playView.setVideoPlayListener(playListener);
        progressView.initialize(project);
        progressView.setTotalTime(formatTime(project.getDuration()));
        updateUndoRedo();
        // The user is asked for an output ratio only on a fresh draft (one memento) whose clips
        // differ in aspect ratio; a continued draft keeps its ratio.
        if (ProjectDraftHolder.GetProjectDraft().getDraftCount() == 1 && hasSeveralRatios()) {
            showSizeDialog();
        }
        // The second set of panels (stickers, text, effects, music, watermark).
        panels = new VideoActivityPanels(this, playView, project);
        // After an undo or redo inside the extra panels, the same refresh rebuilds the timeline
        // and player.
        panels.setRestoreListener(this::refresh);
    }

    // ---------------------------------------------------------------- load

    /**
     * project_type_key 4 (draft edit, and ShareActivity's back), 5 (ShareActivity's default) and
     * video_time 5 (the gallery's back) continue the draft in ProjectDraftHolder; clips the
     * gallery handed over are added to it when the editor asked for them (ADD_VIDEO_KEY), and
     * otherwise make a new project.
     */
    private ClipSequence loadProject() {
        ClipSequence sequence = new ClipSequence();
        Intent intent = getIntent();
        int type = intent.getIntExtra("project_type_key", 0);
        // The flag is read and removed at once, so it affects only this one load.
        boolean add = PrefUtil.getInt(this, TAG, ADD_VIDEO_KEY) == 1;
        PrefUtil.remove(this, TAG, ADD_VIDEO_KEY);
        // Example: the gallery's back (video_time 5) without the add flag continues the draft and
        // ignores any handed-over clips, while a plain start with type 0 builds a new project from
        // them.
        boolean continueDraft = add || type == 4 || type == 5 || intent.getIntExtra("video_time", 0) == 5;
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        // Continuing needs a held draft with a current memento. A reflection error during restore
        // is only logged, leaving whatever restoreTo had already set.
        if (continueDraft && draft != null && draft.getNowMemento() != null) {
            try {
                draft.getNowMemento().restoreTo(sequence, this);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise any leftover draft is dropped, so the first saveDraft in onCreate starts a
            // new one.
            ProjectDraftHolder.SetProjectDraft(null);
        }
        if (!continueDraft || add) {
            // The gallery stores a count plus one JSON VideoItemInfo per index. Each key is
            // removed after it is read, so a later load cannot add the same clips again.
            int count = PrefUtil.getInt(this, TAG, "gallery_video_info_number_key");
            for (int i = 0; i < count; i++) {
                String json = PrefUtil.getString(this, TAG, "gallery_select_video_info_key" + i);
                // Missing entries and files that createClip rejects are skipped, so the project
                // can end up with fewer clips than the count, or none.
                MediaClip clip = json == null ? null : createClip(new Gson().fromJson(json, VideoItemInfo.class));
                if (clip != null) {
                    sequence.addClip(clip);
                }
                PrefUtil.remove(this, TAG, "gallery_select_video_info_key" + i);
            }
            PrefUtil.remove(this, TAG, "gallery_video_info_number_key");
            // When adding to an open draft, the combined sequence is saved as a new memento of
            // that draft.
            if (add && draft != null && sequence.getClipCount() > 0) {
                ProjectDraftHolder.SaveMementosToDraft(sequence, draft);
            }
        }
        // A project without a background gets plain black on phones flagged as low-end and a
        // blurred background elsewhere.
        if (sequence.getBackgroundRes() == null) {
            BackgroundRes background;
            if (MyMovieApplication.isLowPhone) {
                background = new ColorBackgroundRes();
                ((ColorBackgroundRes) background).setColor(Color.BLACK);
            } else {
                background = new BlurBackgroundRes();
            }
            sequence.setBackgroundRes(background);
        }
        return sequence;
    }

    /**
     * A clip of the picked file with its trim (source frames, as CuttingVideoActivity writes them;
     * both 0 = whole file); photos are still pictures. Null when unreadable.
     */
    private MediaClip createClip(VideoItemInfo info) {
        String mime = URLConnection.guessContentTypeFromName(info.getPath());
        // The type is guessed from the file name alone; a name the platform can't map gives null
        // and is treated as a video.
        boolean photo = mime != null && mime.startsWith("image/");
        MediaSource source = photo ? new CpuSource() : new GpuSource();
        // High quality when the screen height is at least 1080 px.
        source.setHighQuality(DensityUtil.getScreenHeight(this) >= 1080);
        source.setPath(info.getPath());
        int start = 0;
        int end = source.getFrameCount();
        // The trim is used only when its end is after its start, so 0/0 or an inverted pair keeps
        // the whole file; the end is capped at the file's frame count.
        if (!photo && info.getEndTime() > info.getStartTime()) {
            start = info.getStartTime();
            end = Math.min(end, info.getEndTime());
        }
        // Example: a 300-frame file trimmed 50..400 gives frames 50..300; a trim of 0..0 gives
        // 0..300; a source reporting 0 frames gives null.
        return end > start ? new MediaClip(source, start, end) : null;
    }

    public VideoPlayView getPlayView() {
        return playView;
    }

    // ---------------------------------------------------------------- preview

    private final VideoPlayListener playListener = new VideoPlayListener() {
        @Override
        public void start() {
            setPlaying(true);
        }

        @Override
        public void resumePlay() {
            setPlaying(true);
        }

        @Override
        public void pause() {
            setPlaying(false);
        }

        @Override
        public void stop() {
            setPlaying(false);
            // At the end of playback the player goes back to the start and the timeline scrolls
            // there too.
            playView.playBack();
            progressView.moveToStart();
        }

        @Override
        public void playTime(long ms, String text) {
            // nowFrame follows playback, so edits and panels opened later start from where play
            // stopped.
            nowFrame = project.timeToFrame(ms);
            progressView.setNowTime(formatTime(ms));
            panels.onPlayTime(ms);
        }

        @Override
        public void playTimeInPart(int part, double ms) {
            progressView.setProgress(ms, part);
        }
    };

    private void setPlaying(boolean playing) {
        this.playing = playing;
        // The button shows the action a tap will do next.
        playButton.setText(playing ? R.string.pause : R.string.play);
    }

    /** A length as mm:ss, with the hours in front from an hour on. */
    private String formatTime(long ms) {
        // Example: 75 000 ms gives 01:15; 3 725 000 ms, over an hour, gives 1:02:05.
        return (ms >= 3600000L ? hourFormatter : formatter).format(ms);
    }

    /** Shows frame (counted over the whole project) and its time. */
    private void seekFrame(int frame) {
        nowFrame = frame;
        // The player shows the frame, while the time label and panels get a time computed here by
        // frameToTime, not one reported by the player.
        playView.setPreviewFrameNumber(frame);
        long ms = frameToTime(frame);
        progressView.setNowTime(formatTime(ms));
        panels.onPlayTime(ms);
    }

    private long frameToTime(int frame) {
        double time = 0;
        // Subtracts each clip's frame count until the frame falls inside a clip, then adds that
        // clip's start time. Example: clips of 100 and 50 frames, frame 120: 20 frames into the
        // second clip, so the result is the first clip's duration plus 20 of the second clip's
        // frame durations.
        for (MediaClip clip : project.getClips()) {
            if (frame < clip.getFrameCount()) {
                return Math.round(time + frame * clip.getFrameDuration());
            }
            frame -= clip.getFrameCount();
            time += clip.getDuration();
        }
        // A frame past the end gives the total duration.
        return Math.round(time);
    }

    /** The preview frame as a frame of clip (0 when the preview is elsewhere). */
    private int frameInClip(MediaClip clip) {
        // start becomes the project frame where clip begins; clips are matched by identity, not
        // equals.
        int start = 0;
        for (MediaClip c : project.getClips()) {
            if (c == clip) break;
            start += c.getFrameCount();
        }
        int frame = nowFrame - start;
        // Example: clips of 100 and 50 frames, nowFrame 120 and the second clip: 120 - 100 = 20.
        // With nowFrame 30 the result would be -70, so 0 is used instead.
        return frame >= 0 && frame < clip.getFrameCount() ? frame : 0;
    }

    // ---------------------------------------------------------------- timeline

    private final VideoProgressView.VideoProgressListener progressListener = new VideoProgressView.VideoProgressListener() {
        @Override
        public void moveFrameNumber(int frame) {
            seekFrame(frame);
            // also after a drag, which saved the reordered clips itself
            updateUndoRedo();
        }

        @Override
        public void isCanOperate(boolean canCutLineVisible, boolean canTrimLineVisible) {
        }

        @Override
        public void onItemClick(PartAdapter.PartHolder holder, MediaClip clip, int index, boolean isSelect) {
            // Any tap on a clip closes an open tool panel first.
            closePanel();
            if (isSelect) {
                selectClip = clip;
                selectHolder = holder;
                // The stored clip and holder are what the popup and the clip toolbar act on.
                showPopup(holder);
            } else {
                closeClipBar();
            }
        }

        @Override
        public void onItemLongClick(PartAdapter.PartHolder holder, MediaClip clip, int index) {
            progressView.movePart(holder);
            SysConfig.DRAFT_IS_REF = true;
        }

        @Override
        public void onAddVideoClick() {
            playView.pause();
            // The editor closes here; when it is next created, loadProject sees this flag and adds
            // the picked clips to the current draft.
            PrefUtil.putInt(VideoActivity.this, TAG, ADD_VIDEO_KEY, 1);
            startActivity(new Intent(VideoActivity.this, VideoManageAty.class));
            finish();
        }

        /** The first clip's slot: the clips' own sound off / on. */
        @Override
        public void onClickAudio(View itemView) {
            // Example: sound on sets volume 0, sound off sets volume 1; the timeline's icon then
            // follows isAudioOpen.
            project.setVideoVolume(project.isAudioOpen() ? 0 : 1);
            progressView.setIsAudioOpen(project.isAudioOpen());
            saveDraft();
        }

        @Override
        public void onClickTransition(View itemView, MediaClip clip) {
            showTransitions(clip);
        }

        @Override
        public void onClick() {
        }
    };

    /** Edit / move / copy / delete for the tapped clip, just above the timeline. */
    private void showPopup(PartAdapter.PartHolder holder) {
        PopupDialog popup = new PopupDialog(this, project.getClipCount() == 1, R.style.dialog);
        int[] location = new int[2];
        holder.itemView.getLocationOnScreen(location);
        // The popup is aimed at the tapped cell's horizontal center.
        int center = location[0] + holder.itemView.getWidth() / 2;
        WindowManager.LayoutParams lp = popup.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The left edge goes 40 dp left of that center but never past the screen's left side, and
        // the triangle takes the remaining distance. Example at density 3 (40 dp = 120 px): center
        // 300 gives x 180 and triangle 120; center 60 gives x 0 and triangle 60.
        lp.x = Math.max(0, center - DensityUtil.dip2px(this, 40));
        // With BOTTOM gravity y counts up from the screen's bottom, so this places the popup just
        // above the timeline and bottom area.
        lp.y = progressView.getHeight() + bottomLayout.getHeight();
        popup.getWindow().setAttributes(lp);
        popup.show();
        popup.setTriangleMaginLeft(center - lp.x);
        popup.setOnClickListener(v -> {
            popup.dismiss();
            int id = v.getId();
            if (id == R.id.btn_edit) {
                showClipBar();
            } else if (id == R.id.btn_move) {
                progressView.movePart(selectHolder);
            } else if (id == R.id.btn_copy) {
                copyClip();
            } else if (id == R.id.btn_del) {
                deleteClip();
            }
        });
    }

    // ---------------------------------------------------------------- bottom area

    /**
     * Shows view in the bottom area in place of the main toolbar (and of the clip toolbar), as its
     * first child, so id lookups find the panel's views before the hidden toolbars'.
     */
    private void showPanel(View view) {
        closePanel();
        // Playback pauses whenever a panel opens.
        playView.pause();
        panel = view;
        bottomView.setVisibility(View.GONE);
        if (clipBar != null) clipBar.setVisibility(View.GONE);
        bottomLayout.addView(view, 0);
    }

    /** Back to the clip toolbar when a clip is selected, else to the main toolbar. */
    private void closePanel() {
        if (panel == null) return;
        bottomLayout.removeView(panel);
        panel = null;
        if (clipBar != null) clipBar.setVisibility(View.VISIBLE); else bottomView.setVisibility(View.VISIBLE);
    }

    private void closeClipBar() {
        closePanel();
        // Also ends the selection in the timeline, so the next tap starts fresh.
        if (clipBar != null) bottomLayout.removeView(clipBar);
        clipBar = null;
        selectClip = null;
        bottomView.setVisibility(View.VISIBLE);
        progressView.cancelSelectPart();
    }

    private void showClipBar() {
        if (clipBar != null) bottomLayout.removeView(clipBar);
        // Photo clips (CpuSource) get the photo toolbar, which is told whether the project has one
        // clip; video clips get the video toolbar.
        if (selectClip.getSource() instanceof CpuSource) {
            clipBar = new PhotoEditBottomView(this, project.getClipCount() == 1);
        } else {
            clipBar = new VideoEditBottomView(this, false);
        }
        clipBar.setOnClickListener(this::onClipToolClick);
        bottomView.setVisibility(View.GONE);
        bottomLayout.addView(clipBar, 0);
    }

    private void onBottomClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_background) {
            showCanvas();
        } else if (id == R.id.btn_filter) {
            showFilters(null);
        } else {
            // stickers, music, text, effects
            panels.onClick(v);
        }
    }

    // ---------------------------------------------------------------- clip tools

    private void onClipToolClick(View v) {
        // Held locally because closeClipBar clears selectClip.
        MediaClip clip = selectClip;
        int id = v.getId();
        if (id == R.id.btn_hide) {
            closeClipBar();
        } else if (id == R.id.btn_copy) {
            copyClip();
        } else if (id == R.id.btn_delete) {
            deleteClip();
        } else if (id == R.id.btn_move) {
            progressView.movePart(selectHolder);
        } else if (id == R.id.btn_trim) {
            showSplit(clip);
        } else if (id == R.id.btn_speed) {
            showSpeed(clip);
        } else if (id == R.id.btn_rotate && clipBar instanceof VideoEditBottomView) {
            // Example: 270 + 90 = 360, which becomes 0, so four taps bring the clip back upright.
            clip.setRotate((clip.getRotate() + 90) % 360);
            ((VideoEditBottomView) clipBar).setImgRotate(clip.getRotate() != 0);
            changed();
        } else if (id == R.id.btn_rotate) {
            showCrop(clip);
        } else if (id == R.id.btn_mirror) {
            clip.setMirror(!clip.isMirror());
            ((VideoEditBottomView) clipBar).setImgMirror(clip.isMirror());
            changed();
        } else if (id == R.id.btn_flip) {
            clip.setFlip(!clip.isFlip());
            ((VideoEditBottomView) clipBar).setImgFlip(clip.isFlip());
            changed();
        } else if (id == R.id.btn_reversed) {
            reverse(clip);
        } else if (id == R.id.btn_anim) {
            showPhotoAnims(clip);
        } else if (id == R.id.btn_time) {
            showPhotoTime(clip);
        } else if (id == R.id.btn_filter) {
            showFilters(clip);
        } else if (id == R.id.btn_adjust) {
            showAdjust(clip);
        }
    }

    private void copyClip() {
        // The copy is inserted through the timeline right after the original.
        progressView.addVideoPart(project.indexOf(selectClip) + 1, selectClip.copy());
        changed();
    }

    private void deleteClip() {
        // The last clip cannot be deleted; the tap is ignored.
        if (project.getClipCount() < 2) return;
        MediaClip clip = selectClip;
        // The selection is cleared before the clip is removed, which is why the clip was kept in a
        // local variable.
        closeClipBar();
        progressView.delVideoPart(clip);
        changed();
    }

    private void showSplit(MediaClip clip) {
        PartPreviewView view = new PartPreviewView(this);
        view.setListener(new PartPreviewView.PartPreviewListener() {
            @Override
            public void tram() {
                // The part after the cut goes in right after the original, whose timeline cell is
                // redrawn; a null result leaves the project unchanged.
                MediaClip second = view.split();
                if (second != null) {
                    int index = project.indexOf(clip);
                    progressView.addSplitVideoPart(index + 1, second);
                    progressView.updatePartShowHandler(index);
                    changed();
                }
                // The preview is released on both exits before the panel is removed.
                view.release();
                closePanel();
            }

            @Override
            public void close() {
                view.release();
                closePanel();
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                seekFrame(frameNumber);
            }

            @Override
            public void moveNowTime(String time) {
            }

            @Override
            public void adjustDialSeek() {
            }
        });
        showPanel(view);
        // The preview starts at the current position within this clip.
        view.setData(project, clip, frameInClip(clip));
    }

    private void showSpeed(MediaClip clip) {
        SpeedView view = new SpeedView(this);
        view.setData(project, clip, frameInClip(clip));
        view.setListener(new SpeedView.SpeedViewListener() {
            @Override
            public void back() {
                closePanel();
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                seekFrame(frameNumber);
            }

            @Override
            public void moveNowTime(String time) {
            }

            @Override
            public void adjustSpeed(int duration) {
                // The duration passed in is not used; lengthChanged works from the clip itself.
                lengthChanged(clip);
            }
        });
        showPanel(view);
    }

    /** After clip's speed, and so its length, changed: the clip times, its timeline cell and a memento. */
    private void lengthChanged(MediaClip clip) {
        // Clip times are recomputed first, so the redrawn timeline cell shows the new length.
        project.updateVideoParts();
        progressView.updatePartShowHandler(project.indexOf(clip));
        changed();
    }

    /** Rotation about the three axes (-30..30 degrees) and zoom (1..2), mirror and flip of a clip. */
    private void showCrop(MediaClip clip) {
        VideoFrameCropView view = new VideoFrameCropView(this, clip);
        view.setOnFrameCropListener(new VideoFrameCropView.OnFrameCropListener() {
            @Override
            public void onBack() {
                closePanel();
                // Only leaving the panel stores a memento; slider moves just update the preview,
                // so a whole crop session is one undo step.
                changed();
            }

            @Override
            public void onClickRestore() {
                clip.setRotateX(0);
                clip.setRotateY(0);
                clip.setRotateZ(0);
                clip.setScale(1);
                clip.setMirror(false);
                clip.setFlip(false);
                playView.updateVideoShowScale();
            }

            @Override
            public void onClickMirror() {
                clip.setMirror(!clip.isMirror());
                playView.updateVideoShowScale();
            }

            @Override
            public void onClickFilp() {
                clip.setFlip(!clip.isFlip());
                playView.updateVideoShowScale();
            }

            @Override
            public void scaleProgress(int progress) {
                // Slider 0..1000 maps to zoom 1..2; 500 gives 1.5.
                clip.setScale(1 + progress / 1000f);
                playView.updateVideoShowScale();
            }

            @Override
            public void rotateZProgress(int progress) {
                // Slider 0..1000 maps to -30..30 degrees: 0 gives -30, 500 gives 0, 1000 gives 30.
                // The Y and X sliders below use the same mapping.
                clip.setRotateZ(progress * 60 / 1000f - 30);
                playView.updateVideoShowScale();
            }

            @Override
            public void rotateYProgress(int progress) {
                clip.setRotateY(progress * 60 / 1000f - 30);
                playView.updateVideoShowScale();
            }

            @Override
            public void rotateXProgress(int progress) {
                clip.setRotateX(progress * 60 / 1000f - 30);
                playView.updateVideoShowScale();
            }
        });
        showPanel(view);
    }

    /** Reverses the clip into a new file and puts a clip of that file in its place. */
    private void reverse(MediaClip clip) {
        playView.pause();
        ReverseDialog dialog = new ReverseDialog(this, R.style.dialog);
        dialog.prepare(project, clip, new ReverseDialog.ReverseDialogListener() {
            @Override
            public void finish(String path) {
                MediaSource source = new GpuSource();
                source.setPath(path);
                // The reversed file is used from its first frame to its last.
                MediaClip reversed = new MediaClip(source, 0, source.getFrameCount());
                // Rotation, mirror, flip and filter are carried over; no other clip setting is
                // copied here.
                reversed.setRotate(clip.getRotate());
                reversed.setMirror(clip.isMirror());
                reversed.setFlip(clip.isFlip());
                reversed.getClipParams().setFilterType(clip.getClipParams().getFilterType());
                // Replaced at the same index, so the clip order is unchanged.
                project.getClips().set(project.indexOf(clip), reversed);
                // the new source takes the clips' sound level
                project.setVideoVolume(project.getVideoVolume());
                // Times are recomputed, then the selection is closed and the timeline and player
                // are rebuilt from frame 0 before the memento is saved.
                project.updateVideoParts();
                closeClipBar();
                refresh();
                changed();
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show();
    }

    private void showTransitions(MediaClip clip) {
        // An open clip selection and its toolbar are closed first.
        closeClipBar();
        TransitionsView view = new TransitionsView(this, clip, project);
        view.setOnClickListener(v -> {
            progressView.cancelSelctTrans();
            closePanel();
        });
        view.setListener(res -> {
            int index = project.indexOf(clip);
            // The cell at index - 1, the one before clip, is redrawn.
            progressView.updatePartShowHandler(index - 1);
            progressView.notifyDataChanged();
            playView.checkAndChangeFromTexture();
            changed();
        });
        showPanel(view);
    }

    private void showPhotoAnims(MediaClip clip) {
        PhotoAnimsView view = new PhotoAnimsView(this, clip, project);
        view.setOnClickListener(v -> closePanel());
        view.setListener((VideoAnimRes res) -> {
            for (MediaClip c : project.getClips()) {
                // With the all-clips option on, every photo clip gets the animation; otherwise
                // only this clip does.
                if (c == clip || view.isAllPartChange() && c.getSource() instanceof CpuSource) {
                    // Each clip gets its own builder of the chosen animation class, applied to it
                    // and then stored on it.
                    AnimBuilder builder = AnimBuilder.createBuilder(AnimBuilder.typeOf(res.getAnimClass().asSubclass(AnimBuilder.class)));
                    builder.apply(c);
                    c.setAnimBuilder(builder);
                }
            }
            changed();
        });
        showPanel(view);
    }

    /** A photo clip's length, 1 to 10 s on one SeekBar: its still picture is shown at the speed that lasts so long. */
    private void showPhotoTime(MediaClip clip) {
        SeekBar bar = new SeekBar(this);
        bar.setId(R.id.seek_bar);
        // Progress 0..9 stands for 1..10 s.
        bar.setMax(9);
        // Example: a 4000 ms clip shows progress 3.
        bar.setProgress((int) Math.round(clip.getDuration() / 1000) - 1);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // New speed = current length × current speed / wanted length. Example: 4000 ms at
                // speed 1 with the slider on 1 (2 s): 4000 × 1 / 2000 = 2, halving the length.
                clip.setSpeed((float) (clip.getDuration() * clip.getSpeed() / ((seekBar.getProgress() + 1) * 1000)));
                // Applied only when the finger lifts, so dragging stores no mementos.
                lengthChanged(clip);
            }
        });
        showPanel(bar);
    }

    // ---------------------------------------------------------------- look

    /** Colour filters for clip, or (clip null, from the main toolbar) for all clips. */
    private void showFilters(MediaClip clip) {
        // From the main toolbar, the first clip's filter is shown as selected.
        MediaClip current = clip != null ? clip : project.getClip(0);
        FilterBar bar = new FilterBar(this, false, clip == null, project.getClipCount() == 1,
                current.getClipParams().getFilterType());
        bar.setBackOnClickListener(v -> closePanel());
        bar.setFilterOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int pos) {
                // With the bar's all-clips option on, the filter goes to every clip; otherwise
                // only to current, which from the main toolbar is the first clip.
                setFilter(bar.isSelectAllVideo() ? null : current, pos);
            }

            @Override
            public void onClickVignette(View view) {
            }
        });
        // Switching "all clips" on gives every clip the chosen filter.
        bar.setListener((select, position) -> {
            if (select) setFilter(null, position);
        });
        showPanel(bar);
    }

    /** The filter at pos of FilterItemMananger for clip, or for every clip when clip is null. */
    private void setFilter(MediaClip clip, int pos) {
        FilterRes res = (FilterRes) FilterItemMananger.getInstance(this).getRes(pos);
        for (MediaClip c : project.getClips()) {
            if (clip == null || c == clip) c.getClipParams().setFilterType(res.getGpuFilterType());
        }
        filterChanged();
    }

    /** Brightness, contrast, saturation, exposure, white balance, sharpen and vignette of clip. */
    private void showAdjust(MediaClip clip) {
        FilterAdjustBarView bar = new FilterAdjustBarView(this, false);
        bar.iniFilterAdjust(project, clip, false);
        bar.setListener(new FilterAdjustBarView.FilterAdjustBarListener() {
            @Override
            public void onUpdate() {
                filterChanged();
            }

            @Override
            public void onBack() {
                closePanel();
            }

            @Override
            public void onDone() {
                closePanel();
            }
        });
        showPanel(bar);
    }

    private void filterChanged() {
        // The preview may have no current clip; then only the timeline and the draft are updated.
        if (playView.getNowPart() != null) {
            playView.setVideoFilter(playView.getNowPart().getClipParams().getFilter());
        }
        progressView.notifyDataChanged();
        changed();
    }

    // ---------------------------------------------------------------- canvas

    /** Output ratio (VideoCanvasView); its background tab opens the colour grid (VideoBgViiew). */
    private void showCanvas() {
        VideoCanvasView view = new VideoCanvasView(this, project);
        view.setListener(new VideoCanvasView.OnCanvasScaleListener() {
            @Override
            public void onBack() {
                closePanel();
            }

            @Override
            public void onBgColor() {
                showBackgroundColors();
            }

            @Override
            public void onScale() {
            }

            @Override
            public void onItemClick(VideoCanvasView.CanvasScale scale, int position) {
                // The chosen preset's ratio is applied as it is.
                setAspectRatio(scale.scale);
            }
        });
        view.setBgListener(this::changeBackground);
        showPanel(view);
    }

    private void showBackgroundColors() {
        VideoBgViiew view = new VideoBgViiew(this);
        view.setBgListener(this::changeBackground);
        view.setBackOnClickListener(v -> closePanel());
        showPanel(view);
    }

    /** Background styles and colours (BackgroundBar). */
    private void showBackgrounds() {
        BackgroundBar bar = new BackgroundBar(this);
        bar.setResListener(this::changeBackground);
        bar.setOnClik(v -> closePanel());
        showPanel(bar);
    }

    /** Output ratio as a dialog (VideoSizeDialog); "0" is the first clip's own ratio. */
    private void showSizeDialog() {
        VideoSizeDialog dialog = new VideoSizeDialog(this, R.style.dialog, false);
        dialog.show();
        dialog.setOnConfirmClikListener(v -> {
            dialog.dismiss();
            String select = dialog.getSelect();
            // Any other selection is ratio text, parsed as a float.
            setAspectRatio("0".equals(select) ? project.getClip(0).getSource().getVideoAspectRatio() : Float.parseFloat(select));
        });
    }

    private boolean hasSeveralRatios() {
        for (MediaClip clip : project.getClips()) {
            // Exact float comparison against the first clip's ratio; a single difference is
            // enough.
            if (clip.getSource().getVideoAspectRatio() != project.getClip(0).getSource().getVideoAspectRatio()) return true;
        }
        return false;
    }

    private void setAspectRatio(float ratio) {
        project.setAspectRatio(ratio);
        playView.updateVideoShowScale();
        changed();
    }

    private void changeBackground(WBRes res) {
        playView.changeBackground((BackgroundRes) res);
        changed();
    }

    // ---------------------------------------------------------------- draft

    /** After a change of the project: new times on the timeline, and a memento in the draft. */
    private void changed() {
        progressView.setTotalTime(formatTime(project.getDuration()));
        playView.updateVideoShowScale();
        // Keeps the preview frame inside the new length. Example: nowFrame 500 after the project
        // shrank to 300 frames gives 299; a total of 0 frames gives 0.
        seekFrame(Math.min(nowFrame, Math.max(0, project.getTotalFrames() - 1)));
        saveDraft();
    }

    /**
     * Package-private, so other classes in this package can store a memento too.
     */
    void saveDraft() {
        ProjectDraftHolder.SaveMementosToDraft(project, null);
        SysConfig.DRAFT_IS_REF = true;
        updateUndoRedo();
    }

    private void restore(ProjectMemento memento) {
        if (memento == null) return;
        // Playback stops before the clips change under the player.
        playView.pause();
        try {
            memento.restoreTo(project, this);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        SysConfig.DRAFT_IS_REF = true;
        // The restored clips replace the ones the selection points to, so the selection and its
        // toolbar are closed before the rebuild.
        closeClipBar();
        refresh();
    }

    /** Rebuilds the timeline and the player after the clips were replaced. */
    private void refresh() {
        // The timeline and player are rebuilt from scratch, and the preview goes back to frame 0.
        progressView.moveToStart();
        progressView.initialize(project);
        playView.reInitialize();
        nowFrame = 0;
        progressView.setNowTime(formatTime(0));
        panels.onPlayTime(0);
        progressView.setTotalTime(formatTime(project.getDuration()));
        updateUndoRedo();
    }

    private void updateUndoRedo() {
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        // Index 1 is the first memento, so undo needs an index of at least 2, and redo needs
        // mementos after the current one. Example: 3 mementos at index 3 gives undo on and redo
        // off; after one undo, index 2 turns both on.
        boolean undo = draft != null && draft.getNowDraftIndex() > 1;
        boolean redo = draft != null && draft.getNowDraftIndex() < draft.getDraftCount();
        undoButton.setEnabled(undo);
        undoButton.setTextColor(undo ? Color.WHITE : 0xff666666);
        redoButton.setEnabled(redo);
        redoButton.setTextColor(redo ? Color.WHITE : 0xff666666);
    }

    // ---------------------------------------------------------------- export and leave

    private void export() {
        playView.pause();
        VideoQualityDialog dialog = new VideoQualityDialog(this, project, R.style.dialog);
        dialog.show();
        dialog.setOnClickListener(v -> {
            dialog.dismiss();
            // The project reaches ShareActivity through a static field rather than the intent.
            ShareActivity.videoProject = project;
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra(ShareActivity.CODING_TYPE_KEY, ShareActivity.CODING_TYPE_EDIT_VIDEO);
            intent.putExtra("project_type_key", 4);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order: the extra panels, then an open tool panel, then the clip
        // toolbar. The exit dialog appears only when none of them is open.
        if (panels != null && panels.onBackPressed()) return;
        if (panel != null) {
            closePanel();
            return;
        }
        if (clipBar != null) {
            closeClipBar();
            return;
        }
        ExitDialog dialog = new ExitDialog(this);
        dialog.show();
        dialog.setTitleContext(getString(R.string.exit_title));
        dialog.setReminderContext(getString(R.string.exit_reminder));
        dialog.setOnClickListener(v -> {
            dialog.dismiss();
            if (v.getId() == R.id.btn_exit_ok) {
                // Leaving clears the held draft, so the next editor start does not continue it.
                ProjectDraftHolder.SetProjectDraft(null);
                SysConfig.DRAFT_IS_REF = true;
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        panels.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground.
        if (playView != null) playView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (panels != null) panels.release();
        // The player and timeline are released only when the project has clips, matching the early
        // finish in onCreate that skips setting them up.
        if (project != null && project.getClipCount() > 0) {
            playView.stop();
            playView.release();
            progressView.release();
        }
    }
}
