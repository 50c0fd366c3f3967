/*
 * Panel for adjusting one clip's framing: a row of six items either picks a mode or fires a
 * one-shot action, and a single SeekBar drives whichever mode is active. The first four items
 * select rotate-Z, rotate-Y, rotate-X or scale, and switching mode reloads the bar from the
 * MediaClip given to the constructor. The last two items fire the mirror and flip callbacks. Bar
 * movement, done and restore are all reported through OnFrameCropListener; the clip itself is only
 * read here.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class VideoFrameCropView extends FrameLayout {
    private SeekBar seekBar;
    private MediaClip videoPart;
    private LinearLayout linearLayout;
    private List<View> views;
    /**
     * Starts at ROTATE_Z to match the selectButton(views.get(0)) call at the end of iniView.
     */
    private CropOperation cropOperation = CropOperation.ROTATE_Z;
    private Handler handler = new Handler();
    private OnFrameCropListener onFrameCropListener;

    public VideoFrameCropView(@NonNull Context context, MediaClip mediaClip) {
        super(context);
        this.videoPart = mediaClip;
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_video_frame_crop, this, true);
        // An empty click handler makes the whole panel clickable, so taps on it are consumed
        // rather than passed to views behind.
        view.setOnClickListener((l) -> {
        });
        seekBar = findViewById(R.id.seek_bar);
        linearLayout = findViewById(R.id.frame_crop_options_ll);

        // Order matters: selectButton maps list indexes 0–3 to modes, and items are added to the
        // row in this order.
        views = new ArrayList<>();
        views.add(buildItemSelects(R.mipmap.img_rotate_rptary, R.mipmap.img_rotate_rptary_pressed, R.string.rotary));
        views.add(buildItemSelects(R.mipmap.img_rotate_horizontal, R.mipmap.img_rotate_horizontal_pressed, R.string.horizontal));
        views.add(buildItemSelects(R.mipmap.img_rotate_vertical, R.mipmap.img_rotate_vertical_pressed, R.string.vertical));
        views.add(buildItemSelects(R.mipmap.img_rotate_zoom, R.mipmap.img_rotate_zoom_pressed, R.string.zoom));
        views.add(buildItemClicks(R.mipmap.img_rotate_mirror, R.mipmap.img_rotate_mirror_pressed, R.string.mirror));
        views.add(buildItemClicks(R.mipmap.img_rotate_flip, R.mipmap.img_rotate_flip_pressed, R.string.flip));


        findViewById(R.id.fl_adjust_done).setOnClickListener((view1) -> {
            if (onFrameCropListener != null) {
                onFrameCropListener.onBack();
            }
        });
        findViewById(R.id.fl_adjust_restore).setOnClickListener((view1) -> {
            if (onFrameCropListener != null) {
                onFrameCropListener.onClickRestore();
                // Re-reads the clip after the listener has restored it, so the bar matches the
                // reset values.
                syncSeekProgress();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Position of the last handled release, used to ignore a release at the same place.
            int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // This also fires for programmatic setProgress calls, so syncSeekProgress and the
                // snap below send the new value through the active mode's callback as well.
                if (onFrameCropListener != null) {
                    switch (cropOperation) {
                        case SCALE: {
                            onFrameCropListener.scaleProgress(i);
                            break;
                        }
                        case ROTATE_Z: {
                            onFrameCropListener.rotateZProgress(i);
                            break;
                        }
                        case ROTATE_Y: {
                            onFrameCropListener.rotateYProgress(i);
                            break;
                        }
                        case ROTATE_X: {
                            onFrameCropListener.rotateXProgress(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Scale is never snapped; only rotations are.
                if (cropOperation == CropOperation.SCALE) {
                    return;
                }
                int p = seekBar.getProgress();
                if (p == lastProgress) {
                    return;
                }
                lastProgress = p;
                // snap rotations near the middle back to zero
                if (450 < p && p < 550) {
                    // A release at 470 becomes 500, which the syncSeekProgress mapping reads as 0
                    // degrees; releases at exactly 450 or 550 are left as they are.
                    seekBar.setProgress(500);
                    lastProgress = 500;
                }
            }
        });

        selectButton(views.get(0));
    }


    /**
     * Adds a mode item to the row with weight 1, so all six items share the width equally; its
     * icon drawable switches on the selected state set by selectButton.
     */
    private View buildItemSelects(int src, int srcSeleted, int resId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_frame_crop_op, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        linearLayout.addView(view, params);

        ImageView imageView = view.findViewById(R.id.image_view);
        TextView textView = view.findViewById(R.id.text_view);
        textView.setText(resId);
        StateListDrawable stateListDrawable = new StateListDrawable();//点击效果
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(src));
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, getResources().getDrawable(srcSeleted));
        imageView.setImageDrawable(stateListDrawable);
        view.setOnClickListener((v) -> {
            selectButton(view);
        });
        return view;

    }

    /**
     * Adds an action item with the same layout; its icon switches on press, and a tap calls the
     * listener method chosen by comparing src with resource ids, without changing the selected
     * mode.
     */
    private View buildItemClicks(int src, int srcSeleted, int resId) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_frame_crop_op, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        linearLayout.addView(view, params);

        ImageView imageView = view.findViewById(R.id.image_view);
        TextView textView = view.findViewById(R.id.text_view);
        textView.setText(resId);
        StateListDrawable stateListDrawable = new StateListDrawable();//点击效果
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(src));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(srcSeleted));
        imageView.setImageDrawable(stateListDrawable);
        view.setOnClickListener((v) -> {
            if (src == R.mipmap.img_edit_rotate) {
                if (onFrameCropListener != null) {
                    onFrameCropListener.onClickRestore();
                }
            } else if (src == R.mipmap.img_rotate_mirror) {
                if (onFrameCropListener != null) {
                    onFrameCropListener.onClickMirror();
                }
            } else if (src == R.mipmap.img_rotate_flip) {
                if (onFrameCropListener != null) {
                    onFrameCropListener.onClickFilp();
                }
            }
        });

        return view;
    }

    /**
     * Index 1 (horizontal) maps to ROTATE_Y and index 2 (vertical) maps to ROTATE_X; an index
     * outside 0–3 leaves the mode unchanged.
     */
    private void selectButton(View view) {
        int select = views.indexOf(view);
        if (select == 0) {
            cropOperation = CropOperation.ROTATE_Z;
            syncSeekProgress();
        } else if (select == 1) {
            cropOperation = CropOperation.ROTATE_Y;
            syncSeekProgress();
        } else if (select == 2) {
            cropOperation = CropOperation.ROTATE_X;
            syncSeekProgress();
        } else if (select == 3) {
            cropOperation = CropOperation.SCALE;
            syncSeekProgress();
        }
        // The selected item gets the selected drawable state and opaque white text; the rest get
        // translucent white text.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (i == select) {
                v.setSelected(true);
                ((TextView) v.findViewById(R.id.text_view)).setTextColor(Color.parseColor("#ffffff"));
            } else {
                v.setSelected(false);
                ((TextView) v.findViewById(R.id.text_view)).setTextColor(Color.parseColor("#44ffffff"));
            }
        }
    }

    /**
     * Converts the clip's value for the current mode into bar progress, and leaves the bar as it
     * is when there is no clip. Scale maps 1..2 to 0..1000 (1.5 → 500, anything above 2 → 1000).
     * Rotations map −30..30 degrees to 0..1000 by (angle + 30) / 60 × 1000, so 0° → 500 and 15° →
     * 750.
     */
    public void syncSeekProgress() {
        if (videoPart == null) {
            return;
        }
        switch (cropOperation) {
            case SCALE: {
                float s = videoPart.getScale() - 1;
                if (s > 1) s = 1;
                seekBar.setProgress((int) (s * 1000));
                break;
            }
            case ROTATE_Z: {
                float z = videoPart.getRotateZ();
                z += 30;
                seekBar.setProgress(Math.round(z / 60 * 1000));
                break;
            }
            case ROTATE_X: {
                float x = videoPart.getRotateX();
                x += 30;
                seekBar.setProgress(Math.round(x / 60 * 1000));
                break;
            }
            case ROTATE_Y: {
                float y = videoPart.getRotateY();
                y += 30;
                seekBar.setProgress(Math.round(y / 60 * 1000));
                break;
            }
        }
    }

    public enum CropOperation {
        ROTATE_Z,
        ROTATE_X,
        ROTATE_Y,
        SCALE
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Works in dp, so the 210 threshold does not depend on screen density; only shrinking
        // below it is handled, and the margin is never set back.
        int height = DensityUtil.px2dip(getContext(), getHeight());
        if (height < 210) {
            // Applied 100ms later from the handler rather than inside this size callback; the cast
            // requires the seek bar layout's parent to be a RelativeLayout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View ll_progress_layout = findViewById(R.id.seek_bar_layout);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_progress_layout.getLayoutParams();
                    lp.bottomMargin = DensityUtil.dip2px(getContext(), 55f);
                    ll_progress_layout.setLayoutParams(lp);
                }
            }, 100);
        }
    }

    /**
     * The progress callbacks carry raw bar positions, as mapped in syncSeekProgress, not degrees
     * or scale factors.
     */
    public interface OnFrameCropListener {
        void onBack();

        void onClickRestore();

        void onClickMirror();

        void onClickFilp();

        void scaleProgress(int progress);

        void rotateZProgress(int progress);

        void rotateYProgress(int progress);

        void rotateXProgress(int progress);

    }

    public void setOnFrameCropListener(OnFrameCropListener onFrameCropListener) {
        this.onFrameCropListener = onFrameCropListener;
    }
}
