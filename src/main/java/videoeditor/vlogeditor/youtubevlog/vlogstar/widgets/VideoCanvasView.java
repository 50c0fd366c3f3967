/*
 * Builds the canvas panel: a single RecyclerView that switches between a row of aspect-ratio
 * choices and an eight-column grid of background colours. The ratio list comes from the clip
 * sequence passed to the constructor. It has one entry per distinct source aspect ratio, followed
 * by four fixed presets. Clicks on the background and scale tabs swap the layout manager and
 * adapter and report to an OnCanvasScaleListener, and without that listener the tabs do nothing.
 * Colour picks go to a separate OnClickResListener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.BgColorAdapter;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.CanvasAdapter;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.OnClickResListener;

public class VideoCanvasView extends FrameLayout {
    private ClipSequence videoProject;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private CanvasAdapter canvasAdapter;
    private BgColorAdapter bgAdapter;
    /**
     * Receives tab events and is handed to each new CanvasAdapter; it is null until setListener,
     * so the ratio adapter built during construction starts without it.
     */
    private OnCanvasScaleListener listener;
    /**
     * Kept so that a colour adapter created later by buildBgView still receives it.
     */
    private OnClickResListener resListener;

    public VideoCanvasView(@NonNull Context context, ClipSequence videoProject) {
        super(context);
        this.videoProject = videoProject;
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_canvas, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        // Orientation 0 is horizontal; this manager is replaced as soon as buildSacleView runs
        // below.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);

        recyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });

        findViewById(R.id.ll_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each switch to this tab builds a new BgColorAdapter, so state held by the
                // previous adapter is dropped; the whole tab swap is skipped when no listener is
                // set.
                if (listener != null) {
                    listener.onBgColor();
                    buildBgView();
                    findViewById(R.id.img_scale).setVisibility(INVISIBLE);
                    findViewById(R.id.img_bg).setVisibility(VISIBLE);
                }
            }
        });

        findViewById(R.id.ll_scale).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onScale();
                    buildSacleView();
                    findViewById(R.id.img_scale).setVisibility(VISIBLE);
                    findViewById(R.id.img_bg).setVisibility(INVISIBLE);
                }
            }
        });

        // The ratio tab is the initial state, built before any listener can have been set.
        buildSacleView();
        findViewById(R.id.img_scale).setVisibility(VISIBLE);
        findViewById(R.id.img_bg).setVisibility(INVISIBLE);

        setTextFace(R.id.tv_bg);
        setTextFace(R.id.tv_scale);
    }

    /**
     * Can be called before or after the colour grid exists: the listener is stored, and if a
     * colour adapter is already present it is applied to it at once.
     */
    public void setBgListener(OnClickResListener listener) {
        this.resListener = listener;
        if (resListener != null && bgAdapter != null) {
            bgAdapter.setBgListener(resListener);
        }
    }

    public void setTextFace(int id) {
        TextView textView = findViewById(id);
    }

    private void buildBgView() {
        // Eight colours per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8);

        recyclerView.setLayoutManager(gridLayoutManager);
        bgAdapter = new BgColorAdapter(getContext());
        if (resListener != null) {
            bgAdapter.setBgListener(resListener);
        }
        recyclerView.setAdapter(bgAdapter);

    }

    private void buildSacleView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);

        recyclerView.setLayoutManager(layoutManager);
        canvasAdapter = new CanvasAdapter(getContext(), buildCanvasScale());
        if (listener != null) {
            canvasAdapter.setListener(listener);
        }
        recyclerView.setAdapter(canvasAdapter);
    }

    /**
     * Returns entries in display order: ratios taken from the clip sources first, then the 1:1,
     * 4:5, 16:9 and 9:16 presets. A missing or empty sequence returns an empty list, without the
     * presets.
     */
    private List<CanvasScale> buildCanvasScale() {
        List<CanvasScale> canvasScales = new ArrayList<>();

        if (videoProject == null || videoProject.getVideoPartCount() == 0) {
            return canvasScales;
        }

        List<MediaClip> clips = videoProject.getVideoParts();
        List<MediaSource> medias = new ArrayList<>();
        for (MediaClip media : clips) {
            if (medias.indexOf(media) == -1) {
                medias.add(media.getMediaSource());
            }
        }
        // keep one source per distinct aspect ratio
        List<MediaSource> medias2 = new ArrayList<>();
        // Ratios are compared with exact float equality, so only identical values collapse into
        // one entry.
        for (MediaSource mediaSource : medias) {
            boolean dang = true;
            for (MediaSource mediaSource2 : medias2) {
                if (mediaSource.getAspectRatio() == mediaSource2.getAspectRatio()) {
                    dang = false;
                    break;
                }
            }
            if (dang) {
                medias2.add(mediaSource);
            }
        }
        for (MediaSource mediaSource : medias2) {
            CanvasScale canvasScale = new CanvasScale();
            canvasScale.scale = mediaSource.getAspectRatio();
            calculateSize(canvasScale);
            // Video entries get a generated rounded icon sized to the ratio instead of a drawable;
            // the plain bitmap is only input to roundCorners and is recycled straight after, and
            // only the returned bitmap is kept.
            Bitmap bitmap = Bitmap.createBitmap(canvasScale.width, canvasScale.height, Bitmap.Config.RGB_565);
            Bitmap bitmap2 = mobi.alriro.lib.bitmap.BitmapUtils.roundCorners(bitmap, DensityUtil.dip2px(getContext(), 2f));
            bitmap.recycle();
            canvasScale.videoIcon = bitmap2;
            canvasScale.isVideoScale = true;
            // The label is the pixel size reduced by its greatest common divisor; if 48dp is 96px,
            // ratio 0.75 gives 96x128, divisor 32, label "3:4".
            int gcf = maxCommonDivisor2(canvasScale.width, canvasScale.height);
            canvasScale.showText = canvasScale.width / gcf + ":" + canvasScale.height / gcf;
            canvasScales.add(canvasScale);
        }

        // Preset entries use drawable selectors and leave isVideoScale false and showText null.
        CanvasScale canvasScale = new CanvasScale();
        canvasScale.iconSrc = R.drawable.btn_canvas_scale_11_selector;
        canvasScale.scale = 1.0f;
        calculateSize(canvasScale);
        canvasScales.add(canvasScale);

        CanvasScale canvasScale2 = new CanvasScale();
        canvasScale2.iconSrc = R.drawable.btn_canvas_scale_45_selector;
        canvasScale2.scale = 0.8f;
        calculateSize(canvasScale2);
        canvasScales.add(canvasScale2);

        CanvasScale canvasScale3 = new CanvasScale();
        canvasScale3.iconSrc = R.drawable.btn_canvas_scale_169_selector;
        canvasScale3.scale = 16f / 9;
        calculateSize(canvasScale3);
        canvasScales.add(canvasScale3);

        CanvasScale canvasScale4 = new CanvasScale();
        canvasScale4.iconSrc = R.drawable.btn_canvas_scale_916_selector;
        canvasScale4.scale = 9f / 16;
        calculateSize(canvasScale4);
        canvasScales.add(canvasScale4);
        return canvasScales;
    }

    /**
     * canvasAdapter already exists once the constructor returns, so this updates the ratio adapter
     * built there; adapters built later pick the listener up in buildSacleView.
     */
    public void setListener(OnCanvasScaleListener listener) {
        this.listener = listener;
        canvasAdapter.setListener(listener);
    }

    /**
     * One selectable ratio: the pixel size of its icon, the ratio as width over height, and either
     * a drawable resource (presets) or a generated bitmap with a text label (video ratios).
     */
    public static class CanvasScale {
        public int width;
        public int height;
        public float scale;
        public int iconSrc;
        public boolean isVideoScale;
        public String showText;
        public Bitmap videoIcon;
    }

    /**
     * Starts from a 48dp square and stretches one side so width/height matches the ratio: above 1
     * widens, below 1 lengthens, exactly 1 stays square. If 48dp is 96px, 0.8 gives 96x120 and
     * 16/9 gives 171x96.
     */
    private void calculateSize(CanvasScale scale) {
        int width = DensityUtil.dip2px(getContext(), 48f);
        int height = width;
        if (scale.scale > 1) {
            width = Math.round(width * scale.scale);
        } else if (scale.scale < 1) {
            height = Math.round(height / scale.scale);
        }
        scale.width = width;
        scale.height = height;
    }

    /**
     * Combines the adapter's item-click callback with the tab callbacks, so one object handles
     * ratio picks and panel navigation.
     */
    public interface OnCanvasScaleListener extends CanvasAdapter.OnItemClickListener {
        void onBack();

        void onBgColor();

        void onScale();
    }

    /**
     * Euclid's algorithm on the larger and the smaller value; for 96 and 128 the remainders run 32
     * then 0, returning 32. A zero argument makes the first modulo divide by zero.
     */
    public int maxCommonDivisor2(int x, int y) {
        int a = Math.max(x, y);
        int b = Math.min(x, y);
        for (int r = a % b; r != 0; r = a % b) {
            a = b;
            b = r;
        }
        return b;
    }
}
