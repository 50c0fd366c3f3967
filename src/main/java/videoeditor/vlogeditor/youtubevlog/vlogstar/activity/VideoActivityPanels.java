/*
 * Drives the editor's sticker, text, effect, music and watermark panels on top of a host
 * activity's play view, with at most one panel attached to the content root at a time. The host
 * passes bottom-bar clicks to onClick, play positions to onPlayTime, results to onActivityResult,
 * the back key to onBackPressed and teardown to release. Every panel opens through showPanel,
 * which first calls closePanel, so the previous panel's view fields are released and cleared
 * before the next one is set. Edits that change the project call the host's saveDraft. Effect undo
 * and redo apply mementos from the shared project draft holder and then run the host's restore
 * listener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fentalix.onlinemusic.FindOnlineMusicActivity;

import mobi.alriro.animtext.AnimTextEnhanceSticker;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.PrefUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.EffectItemMananger;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.TouchAnimRes;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.ImageTouchSticker;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.TouchStickerView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.VideoPlayView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.AnimTextStyleView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.CancelWatermarkDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.EditMusicView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.EffectView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.OnItemTouchListener;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.StickerLocationControlView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.StickerLongTouchWarnView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.StickerSelectGridFragment;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.StickerSelectView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.StickerTimeControlView;

/**
 * The editor's second set of panels, hosted by VideoActivity: stickers (asset, DIY via
 * CutoutActivity, GIPHY), animated text, timed effects with undo/redo, music and the watermark.
 * Each panel opens over the bottom of the screen; VideoActivity forwards its bottom-bar clicks,
 * play times, activity results, back key and destroy here.
 */
public class VideoActivityPanels {
    /** Request codes: the two music pickers both answer 1, so the request code tells them apart. */
    public static final int REQUEST_MUSIC = 0x2101;
    public static final int REQUEST_ONLINE_MUSIC = 0x2102;
    /**
     * Gallery pick whose image URI is handed to CutoutActivity; that activity's answer comes back
     * under REQUEST_CUTOUT.
     */
    public static final int REQUEST_PICK_IMAGE = 0x2103;
    public static final int REQUEST_CUTOUT = 0x2104;
    /** A new sticker or text shows this long (ms) from the play position. */
    private static final long DEFAULT_SHOW_TIME = 3000;
    /**
     * Preference keys in the "Tag" group; showHint stores 1 under a key once its hint has been
     * shown, so each hint appears only the first time.
     */
    private static final String HINT_STICKER_KEY = "sticker_long_touch_hint";
    private static final String HINT_TEXT_KEY = "text_long_touch_hint";

    private final VideoActivity activity;
    private final VideoPlayView playView;
    private final ClipSequence project;
    private final FrameLayout root;
    /**
     * Rewarded ad helper built in the constructor. Its cancelWatermark callback removes the
     * watermark from the play view, and release() destroys it.
     */
    private final RewardedHandler rewardedHandler;
    /**
     * Null until setRestoreListener is called; restore() skips it then.
     */
    private Runnable restoreListener;

    /**
     * The view currently added to root as the bottom panel, or null. onBackPressed treats null as
     * nothing open.
     */
    private View panel;
    /**
     * Views of the open panel. closePanel releases and nulls each of them, so a non-null field
     * means its panel is the one shown.
     */
    private StickerSelectView stickerSelectView;
    private EffectView effectView;
    private EditMusicView editMusicView;
    private AnimTextStyleView textStyleView;
    private StickerTimeControlView timeControlView;
    private StickerLocationControlView locationControlView;
    /**
     * Sticker whose border is shown while its time bar or text style panel is open; closePanel
     * hides the border and clears this field.
     */
    private TouchVideoSticker selectedSticker;

    /**
     * Last play position from onPlayTime, in ms. New stickers start here, and effect recording
     * uses it for both start and end times.
     */
    private long nowTime;
    /**
     * True between an effect item's long click and its release, so itemUp ignores releases that
     * did not start a recording.
     */
    private boolean recordingEffect;
    /**
     * Volumes put back when a mute button is pressed again; each stays 1f until a nonzero volume
     * has been muted.
     */
    private float videoVolumeBeforeMute = 1f, musicVolumeBeforeMute = 1f;

    /**
     * Connects the play view's touch callbacks to the panels, creates the rewarded ad helper and
     * starts loading its ad so the watermark offer can show it later.
     */
    public VideoActivityPanels(VideoActivity activity, VideoPlayView playView, ClipSequence project) {
        this.activity = activity;
        this.playView = playView;
        this.project = project;
        // The activity's content frame; panels and hints are added to it, panels with
        // bottom-aligned params and hints filling it.
        this.root = activity.findViewById(android.R.id.content);
        playView.setStickerListener(new TouchStickerView.TouchStickerListener() {
            @Override
            public void onPlay() {
                playView.play();
            }

            @Override
            public void onPause() {
                playView.pause();
                // After a pause the open time bar is refreshed, so it shows the sticker's current
                // times and recorded positions.
                updateTimeBar();
            }

            @Override
            public void selectSticker(VideoSticker sticker) {
                // A touched sticker opens its time bar only when no panel is open or the time bar
                // is already showing, so the text, effect, music and picker panels are not
                // replaced. Touching the sticker that is already selected does not rebuild its
                // bar.
                if ((panel == null || timeControlView != null) && sticker != selectedSticker) {
                    showStickerTime((TouchVideoSticker) sticker);
                }
            }

            @Override
            public void onClickEidt(AnimTextEnhanceSticker sticker) {
                showTextStyle(sticker);
            }

            @Override
            public void updateStickerTime() {
                updateTimeBar();
            }

            @Override
            public void onCloseEidt(VideoSticker sticker) {
                // The close button on a sticker deletes it, closing its panel first if it was the
                // selected one.
                deleteSticker(sticker);
            }
        });
        rewardedHandler = new RewardedHandler(activity, new RewardedHandler.RewardedHandlerListener() {
            @Override
            public void cancelWatermark() {
                Toast.makeText(activity, R.string.watermarks_have_been_removed, Toast.LENGTH_SHORT).show();
                playView.cancelWatermark();
            }

            @Override
            public void buy(BuyMaterial buyMaterial) {
            }

            @Override
            public void cancelBuy(BuyMaterial buyMaterial) {
            }
        }, "YOUR_ADMOB_REWARDED_AD_UNIT_ID", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        // Loading starts here so the ad may be ready by the time the user agrees in
        // showCancelWatermark.
        rewardedHandler.loadRewardedAD();
        // Tapping the watermark in the play view offers to remove it with a rewarded ad.
        playView.setWatermarkClickListener(v -> showCancelWatermark());
    }

    /** Called after undo/redo put a saved state back into the project (the host refreshes its views). */
    public void setRestoreListener(Runnable restoreListener) {
        this.restoreListener = restoreListener;
    }

    /** The bottom bar's buttons this class serves; true when v was one of them. */
    public boolean onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sticker) {
            showStickers();
        } else if (id == R.id.btn_text) {
            // A null sticker means text entry for a new text. Any id not listed here returns false
            // and is left to the host.
            showTextInput(null);
        } else if (id == R.id.btn_effects) {
            showEffects();
        } else if (id == R.id.btn_music) {
            showMusic();
        } else {
            return false;
        }
        return true;
    }

    /** The play position (ms), during playback and after seeks. */
    public void onPlayTime(long ms) {
        // Stored even with no panel open, so a later sticker, text or effect starts at the current
        // position.
        nowTime = ms;
        // Only the effect and music panels have a timeline cursor that follows playback.
        if (effectView != null) {
            effectView.setProgress(ms);
        }
        if (editMusicView != null) {
            editMusicView.setProgress(ms);
        }
    }

    /**
     * Handles the four request codes of this class and returns false for any other, so the host
     * can handle that result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MUSIC || requestCode == REQUEST_ONLINE_MUSIC) {
            // Both pickers report a chosen track with FindMusicActivity.AUDIO and leave it in a
            // static field of their own class. The request code decides which field is read.
            if (resultCode == FindMusicActivity.AUDIO) {
                MusicRes res = requestCode == REQUEST_MUSIC ? FindMusicActivity.musicRes : FindOnlineMusicActivity.musicRes;
                // A result that arrives with no music panel open is ignored, and nothing is saved.
                if (res != null && editMusicView != null) {
                    editMusicView.addAudio(res);
                    saveDraft();
                }
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == android.app.Activity.RESULT_OK && data != null && data.getData() != null) {
                Intent intent = new Intent(activity, CutoutActivity.class);
                // The cutout screen receives the picked image as a URI string in the extra named
                // uri.
                intent.putExtra("uri", data.getData().toString());
                activity.startActivityForResult(intent, REQUEST_CUTOUT);
            }
        } else if (requestCode == REQUEST_CUTOUT) {
            // A finished cutout adds the new DIY sticker to the open sticker picker. With the
            // picker closed, nothing is refreshed here.
            if (resultCode == CutoutActivity.DIY_STICKER_RESULT && stickerSelectView != null) {
                stickerSelectView.addDataDiySticker();
            }
        } else {
            return false;
        }
        return true;
    }

    /** Closes the open panel; false when none was open. */
    public boolean onBackPressed() {
        if (panel == null) {
            return false;
        }
        // The text style panel goes back to the sticker's time bar through closeTextStyle, which
        // also saves, instead of just closing.
        if (textStyleView != null) {
            closeTextStyle();
        } else {
            closePanel();
        }
        return true;
    }

    /**
     * Called on destroy. It removes any open panel and releases the rewarded ad helper.
     */
    public void release() {
        closePanel();
        rewardedHandler.onDestroy();
    }

    // ---------------------------------------------------------------- panels

    private void showPanel(View view, int heightDp) {
        // Closing first keeps a single panel and releases the previous panel's views. Because of
        // this, callers must set their own view field after this call; closePanel would null it
        // otherwise.
        closePanel();
        playView.pause();
        panel = view;
        // A clickable panel consumes touches, so they do not fall through to the play view beneath
        // it.
        view.setClickable(true);
        // Height is given in dp and converted to pixels, for example 300 dp for the sticker
        // picker, and the panel sits at the bottom of the content frame.
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(activity, heightDp), Gravity.BOTTOM));
    }

    /**
     * Does nothing when no panel is open. Otherwise it removes the panel and tears down whichever
     * panel views are set.
     */
    private void closePanel() {
        if (panel == null) {
            return;
        }
        root.removeView(panel);
        panel = null;
        if (stickerSelectView != null) {
            stickerSelectView.dispose();
            stickerSelectView = null;
        }
        if (effectView != null) {
            effectView.release();
            effectView = null;
        }
        if (editMusicView != null) {
            editMusicView.release();
            editMusicView = null;
        }
        if (textStyleView != null) {
            textStyleView.release();
            textStyleView = null;
            // Clears any animation preview that the text style panel started.
            playView.setPreviewAnimText(null);
        }
        // Hides the selection border so the sticker draws normally after its panel closes.
        if (selectedSticker != null) {
            selectedSticker.setShowBorder(false);
            selectedSticker = null;
        }
        // The time bar views belong to the removed layout and need no release call.
        timeControlView = null;
        locationControlView = null;
        // Redraws so that border and preview changes show at once.
        playView.invalidate();
    }

    /**
     * Every project save in this class goes through the host's saveDraft.
     */
    private void saveDraft() {
        activity.saveDraft();
    }

    // ---------------------------------------------------------------- stickers

    private void showStickers() {
        // Picker of asset and DIY stickers; choosing an image sticker places it at the play
        // position.
        StickerSelectView selectView = new StickerSelectView(activity);
        showPanel(selectView, 300);
        stickerSelectView = selectView;
        selectView.setHideClickListener(v -> closePanel());
        selectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(WBRes res) {
                // Only image sticker resources are placed; other resource types are ignored.
                if (res instanceof ImgStickerRes) {
                    ImageTouchSticker sticker = new ImageTouchSticker(activity);
                    sticker.setStickerRes((ImgStickerRes) res);
                    placeSticker(sticker);
                    // false selects the sticker wording of the one-time hint.
                    showHint(HINT_STICKER_KEY, false);
                }
            }

            @Override
            public void onItemDelBtnClick(int location) {
                selectView.removeDataDiySticker(location);
            }

            @Override
            public void onItemAddClick() {
                // A DIY sticker starts from a gallery image, and the result returns to
                // onActivityResult as REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }

            @Override
            public void onGiphySearchClick() {
                Toast.makeText(activity, R.string.giphy_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Puts a new sticker on the video from the play position and opens its time bar. */
    private void placeSticker(TouchVideoSticker sticker) {
        // The sticker's canvas is given the size of the play view's sticker layer.
        View stickerView = playView.findViewById(R.id.draw_sticker_view);
        sticker.setCanvasWidth(stickerView.getWidth());
        sticker.setCanvasHeight(stickerView.getHeight());
        long duration = project.getDuration();
        // Start is clamped so that a full 3 s fits before the end. With duration 10000 and nowTime
        // 8500, start is 7000 and end is 10000. With duration 2000, duration minus 3000 is
        // negative, so start is 0 and end is capped at 2000.
        long start = Math.max(0, Math.min(nowTime, duration - DEFAULT_SHOW_TIME));
        sticker.setStartTime(start);
        sticker.setEndTime(Math.min(duration, start + DEFAULT_SHOW_TIME));
        // After the sticker is added and saved, its time bar opens so it can be trimmed.
        playView.addVideoSticker(sticker);
        saveDraft();
        showStickerTime(sticker);
    }

    private void deleteSticker(VideoSticker sticker) {
        // If the deleted sticker is the selected one, selectedSticker is nulled before closePanel
        // runs. This way closePanel does not reset the border of a sticker that is being removed.
        if (sticker == selectedSticker) {
            selectedSticker = null;
            closePanel();
        }
        playView.delVideoSticker(sticker);
        saveDraft();
    }

    /** The time bar of one sticker: its start and end handles, key-frame dots, delete and done. */
    private void showStickerTime(TouchVideoSticker sticker) {
        // Inflated against root only for its layout params; showPanel adds it with its own 150 dp
        // bottom params.
        View bar = LayoutInflater.from(activity).inflate(R.layout.view_sticker_time_bar, root, false);
        showPanel(bar, 150);
        // Set after showPanel, whose closePanel clears the previous selection and its border.
        selectedSticker = sticker;
        sticker.setShowBorder(true);
        timeControlView = bar.findViewById(R.id.sticker_time_control);
        locationControlView = bar.findViewById(R.id.sticker_location_control);
        // Done closes the bar and saves, which keeps the time changes made on it.
        bar.findViewById(R.id.sticker_done).setOnClickListener(v -> {
            closePanel();
            saveDraft();
        });
        bar.findViewById(R.id.sticker_delete).setOnClickListener(v -> deleteSticker(sticker));
        View edit = bar.findViewById(R.id.sticker_edit);
        // Edit is shown only for text stickers, which are the only stickers its listener can cast.
        edit.setVisibility(sticker instanceof AnimTextEnhanceSticker ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(v -> showTextStyle((AnimTextEnhanceSticker) sticker));
        // Each handle drag sets the sticker's times at once and shows a still frame at the moved
        // edge. Nothing is saved until done.
        timeControlView.setListener(new StickerTimeControlView.StickerControlListener() {
            @Override
            public void onChangeStart(long time) {
                sticker.setStartTime(time);
                seekTo(time);
            }

            @Override
            public void onChangeEnd(long time) {
                sticker.setEndTime(time);
                seekTo(time);
            }

            @Override
            public void onMoveTime(long stime, long etime) {
                sticker.setStartTime(stime);
                sticker.setEndTime(etime);
                seekTo(stime);
            }
        });
        // Posted because the bar has no width until it is laid out, and updateTimeBar reads
        // getWidth.
        timeControlView.post(this::updateTimeBar);
        playView.invalidate();
    }

    private void updateTimeBar() {
        // Returns without doing anything unless the time bar is open with a selected sticker.
        // Otherwise it pushes the project length and that sticker's times into both bars.
        if (timeControlView == null || selectedSticker == null) {
            return;
        }
        long total = project.getDuration();
        timeControlView.setViewWidth(timeControlView.getWidth());
        timeControlView.setTotalTime(total);
        timeControlView.setStartTime(selectedSticker.getStartTime());
        timeControlView.setEndTime(selectedSticker.getEndTime());
        timeControlView.invalidate();
        // The location bar's drawing width leaves out one thumb size. For example, a bar 600 px
        // wide with a 40 px thumb maps times over 560 px.
        locationControlView.setViewWidth(locationControlView.getWidth() - locationControlView.getThumbSize());
        locationControlView.setTotalTime(total);
        locationControlView.setStartTime(selectedSticker.getStartTime());
        locationControlView.setEndTime(selectedSticker.getEndTime());
        locationControlView.setLocationList(selectedSticker.getLocationList());
        locationControlView.invalidate();
    }

    private void seekTo(long time) {
        // Shows a still frame by converting time to the project's frame number, without starting
        // playback.
        playView.setPreviewFrameNumber(project.getFrameNumber(time));
    }

    /** First sticker or text placed: a one-time hint on holding it to record its motion. */
    private void showHint(String key, boolean text) {
        // The flag is written before the hint is shown, so each hint appears at most once, even if
        // it is never dismissed.
        if (PrefUtil.getIntPref(activity, "Tag", key) == 1) {
            return;
        }
        PrefUtil.putIntPref(activity, "Tag", key, 1);
        StickerLongTouchWarnView hint = new StickerLongTouchWarnView(activity);
        hint.setId(R.id.long_touch_hint);
        if (text) {
            hint.setTextHint();
        }
        // Tapping anywhere removes the full-screen hint and releases it.
        hint.setOnClickListener(v -> {
            root.removeView(hint);
            hint.release();
        });
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // ---------------------------------------------------------------- text

    /** Text entry for a new text (sticker null) or for changing the text of sticker. */
    private void showTextInput(AnimTextEnhanceSticker sticker) {
        // Pausing keeps the play position fixed while typing, so a new text starts where the video
        // was stopped.
        playView.pause();
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_text_input);
        EditText editText = dialog.findViewById(R.id.edit_text);
        if (sticker != null) {
            editText.setText(sticker.getCharSequence());
        }
        dialog.findViewById(R.id.text_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.text_ok).setOnClickListener(v -> {
            String text = editText.getText().toString();
            dialog.dismiss();
            // Blank or whitespace-only text is dropped. An edited text keeps its old content, and
            // no new sticker is made.
            if (text.trim().isEmpty()) {
                return;
            }
            // Editing changes the text in place and saves. The style panel that opened this dialog
            // stays open.
            if (sticker != null) {
                sticker.changeTextContext(text);
                playView.invalidate();
                saveDraft();
                return;
            }
            // A new text is placed like a sticker, which already saves it, and then the style
            // panel replaces its time bar.
            AnimTextEnhanceSticker newSticker = new AnimTextEnhanceSticker(activity);
            newSticker.setTextContext(text, null);
            placeSticker(newSticker);
            showTextStyle(newSticker);
            // The hint is added after the style panel, so it is drawn on top of it.
            showHint(HINT_TEXT_KEY, true);
        });
        dialog.show();
    }

    /** Font, colour, shadow, border, alignment and animation of a text. */
    private void showTextStyle(AnimTextEnhanceSticker sticker) {
        // Opens the style panel for the sticker and selects it with a border. Leaving the panel
        // goes through closeTextStyle.
        AnimTextStyleView styleView = new AnimTextStyleView(activity, sticker, project);
        showPanel(styleView, 260);
        textStyleView = styleView;
        selectedSticker = sticker;
        sticker.setShowBorder(true);
        styleView.setListener(new AnimTextStyleView.AnimTextStyleListener() {
            @Override
            public void onBack() {
                closeTextStyle();
            }

            @Override
            public void onUpdateTextStyle() {
                playView.invalidate();
            }

            @Override
            public void onClickNum(String name) {
            }

            @Override
            public void onClickKey() {
                showTextInput(sticker);
            }

            @Override
            public void onStartPreviewAnim(AnimTextEnhanceSticker animTextSticker, boolean isChange, AnimTextRes defaultRes) {
                // The preview plays the text's animation over its own time range. The pause
                // callback then clears the preview and redraws.
                playView.setPreviewAnimText(animTextSticker);
                playView.playLaterPause(animTextSticker.getStartTime(), animTextSticker.getEndTime(), new VideoPlayView.PlayLaterPauseListener() {
                    @Override
                    public void onPlay() {
                    }

                    @Override
                    public void onPause() {
                        playView.setPreviewAnimText(null);
                        playView.invalidate();
                    }
                });
            }

            @Override
            public void onClickAnimt(String name) {
            }
        });
    }

    private void closeTextStyle() {
        // Kept in a local before closePanel, which clears selectedSticker.
        TouchVideoSticker sticker = selectedSticker;
        closePanel();
        saveDraft();
        // Returns to the time bar only if the sticker is still in the project, so a text that was
        // deleted meanwhile does not reopen.
        if (sticker != null && project.getStickers().contains(sticker)) {
            showStickerTime(sticker);
        }
    }

    // ---------------------------------------------------------------- effects

    private void showEffects() {
        // A draft is saved first when the holder has none, since undo and redo read the draft from
        // the holder.
        if (ProjectDraftHolder.GetProjectDraft() == null) {
            saveDraft();
        }
        EffectView view = new EffectView(activity);
        showPanel(view, 250);
        effectView = view;
        // The clip count passed is at least 1, so an empty project still gives a positive count.
        view.setData(project, nowTime, Math.max(1, project.getClipCount()));
        view.setListener(new EffectView.EffectViewListener() {
            @Override
            public void back() {
                closePanel();
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                playView.setPreviewFrameNumber(frameNumber);
            }

            @Override
            public void moveNowTime(String str) {
            }

            @Override
            public void undo() {
                ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
                if (draft != null) {
                    // undo or redo returns the memento to apply. A null result means nothing to
                    // restore, and restore ignores it.
                    restore(draft.undo());
                }
            }

            @Override
            public void reundo() {
                ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
                if (draft != null) {
                    restore(draft.redo());
                }
            }
        });
        view.setFilterOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public void itemUp(WBRes res) {
                // Ignores a release that did not start a recording, such as a tap on a locked
                // effect.
                if (!recordingEffect) {
                    return;
                }
                recordingEffect = false;
                playView.pause();
                // A touch animation has its frame animation stopped. A filter effect gets its end
                // set to the current position but never before its start; for example, start 4000
                // and nowTime 3900 give end 4000.
                if (res instanceof TouchAnimRes) {
                    playView.stopFrameAnim();
                } else {
                    Effect part = playView.getNowEffectPart();
                    part.setEndTime(Math.max(part.getStartTime(), nowTime));
                    playView.changeEffectPart(part);
                }
                // Scrolling, which was blocked while recording, is allowed again. After the save,
                // the timeline and the undo/redo state are refreshed.
                view.setScrollEnabled(true);
                saveDraft();
                view.updataView();
                view.updataUR();
            }

            @Override
            public void itemLongClick(int position) {
                WBRes res = EffectItemMananger.getInstance(activity).getRes(position);
                // Effects whose buy material reports isLook are refused with a toast, and no
                // recording starts.
                if (res.getBuyMaterial() != null && res.getBuyMaterial().isLook()) {
                    Toast.makeText(activity, R.string.effect_locked, Toast.LENGTH_SHORT).show();
                    return;
                }
                recordingEffect = true;
                view.setScrollEnabled(false);
                if (res instanceof TouchAnimRes) {
                    playView.startFrameAnim(((TouchAnimRes) res).getAnimClass());
                } else {
                    // A filter effect starts at the play position with an open end,
                    // Long.MAX_VALUE, which itemUp replaces on release.
                    playView.createEffectPart(((FilterRes) res).getGpuFilterType(), nowTime, Long.MAX_VALUE);
                }
                // Playback runs while the item is held, so the recorded effect covers the time
                // played.
                playView.play();
                view.updataView();
            }
        });
    }

    /** Puts a saved state of the draft back (undo / redo). */
    private void restore(ProjectMemento memento) {
        if (memento == null) {
            return;
        }
        // Playback is paused before the project is rewritten from the memento.
        playView.pause();
        // A reflection failure is printed, and the refresh below still runs.
        try {
            memento.restoreTo(project, activity);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        // The host's views are refreshed first, then the effect panel's timeline and undo/redo
        // state.
        if (restoreListener != null) {
            restoreListener.run();
        }
        if (effectView != null) {
            effectView.updataView();
            effectView.updataUR();
        }
    }

    // ---------------------------------------------------------------- music

    private void showMusic() {
        EditMusicView view = new EditMusicView(activity);
        showPanel(view, 280);
        editMusicView = view;
        // The music timeline starts at the play view's current clip and frame, or at the first
        // clip when there is no current one.
        view.setData(project, playView.getNowPart() != null ? playView.getNowPart() : project.getClip(0),
                playView.getNowPartFrameNumber(), Math.max(1, project.getClipCount()));
        // Each audio group that carries music is drawn as a part on the music timeline.
        for (ClipGroup group : project.getAudioGroups()) {
            if (group.getMusicRes() != null) {
                view.addMusicPart(group.getMusicRes(), group);
            }
        }
        view.setOnScrollChangeListener(new EditMusicView.OnScrollChangeListener() {
            @Override
            public void moveFrameNumber(int frameNumber) {
                playView.setPreviewFrameNumber(frameNumber);
            }

            @Override
            public void moveNowTime(String time) {
            }
        });
        view.addOnSeekBarChangeListener((videoBar, musicBar) -> {
            if (videoBar != null) {
                // The listener gets one non-null bar, and its progress becomes a volume from 0 to
                // 1; for example, 40 of 100 gives 0.4.
                project.setVideoVolume(videoBar.getProgress() / (float) videoBar.getMax());
            } else {
                project.setMusicVolume(musicBar.getProgress() / (float) musicBar.getMax());
            }
        });
        view.setOnClickListener(v -> {
            int id = v.getId();
            if (id == R.id.img_back) {
                closePanel();
            } else if (id == R.id.btn_add) {
                showMusicSource();
            } else if (id == R.id.btn_music_del) {
                // Deleting in the view is followed by a draft save.
                view.delete();
                saveDraft();
            } else if (id == R.id.btn_sounds) {
                // Mute toggle. A nonzero volume is stored and set to 0, and pressing again puts
                // the stored value back; for example, 0.6 goes to 0 and back to 0.6.
                if (project.getVideoVolume() > 0) {
                    videoVolumeBeforeMute = project.getVideoVolume();
                    project.setVideoVolume(0);
                } else {
                    project.setVideoVolume(videoVolumeBeforeMute);
                }
                view.setShowVolumeProgress();
            } else if (id == R.id.btn_music_sounds) {
                if (project.getMusicVolume() > 0) {
                    musicVolumeBeforeMute = project.getMusicVolume();
                    project.setMusicVolume(0);
                } else {
                    project.setMusicVolume(musicVolumeBeforeMute);
                }
                view.setShowVolumeProgress();
            }
        });
    }

    /** Bundled and device music (FindMusicActivity) or online music (FindOnlineMusicActivity). */
    private void showMusicSource() {
        // Each choice dismisses the dialog and starts its picker with its own request code, so
        // onActivityResult knows which static result to read.
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_music_source);
        dialog.findViewById(R.id.music_local).setOnClickListener(v -> {
            dialog.dismiss();
            activity.startActivityForResult(new Intent(activity, FindMusicActivity.class), REQUEST_MUSIC);
        });
        dialog.findViewById(R.id.music_online).setOnClickListener(v -> {
            dialog.dismiss();
            activity.startActivityForResult(new Intent(activity, FindOnlineMusicActivity.class), REQUEST_ONLINE_MUSIC);
        });
        dialog.show();
    }

    // ---------------------------------------------------------------- watermark

    private void showCancelWatermark() {
        CancelWatermarkDialog dialog = new CancelWatermarkDialog(activity, R.style.dialog);
        // Only the agree button shows the rewarded ad, and any click dismisses the dialog. The
        // watermark is then removed in the cancelWatermark callback set up in the constructor.
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.txt_cancel_agree) {
                rewardedHandler.showCancelWatermarkRewardedAd();
            }
            dialog.dismiss();
        });
        dialog.show();
    }
}
