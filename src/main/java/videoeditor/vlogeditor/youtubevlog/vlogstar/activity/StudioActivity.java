/*
 * Shows the user's saved videos in a two-column grid and lets each one be played, shared or
 * deleted. onCreate builds the grid. A worker thread then reads the list from StudioInfoProvider
 * and posts runnable to the main-thread handler. runnable copies the items into objectList, builds
 * the StudioAdapter and wires its play, delete and share callbacks. objectList is the one list
 * that both the adapter and the delete handler change, so each deletion ends with
 * notifyDataSetChanged. onDestroy releases thumbnails and the adapter's playback service only if
 * the adapter was created.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.thumbnail.ThumbnailCache;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.AdStateUtil;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.StudioInfoProvider;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.StudioAdapter;

public class StudioActivity extends FragmentActivityTemplate {

    private RecyclerView recyclerView;
    /**
     * Created with the activity on the main thread, so posted runnables run there and may touch
     * views.
     */
    private Handler handler=new Handler();
    private GridLayoutManager layoutManager;
    private StudioAdapter studioAdapter;
    private TextView noFileText;
    /**
     * Assigned on the loader thread and read by runnable and callShowAd only after handler.post
     * has handed it over.
     */
    private List<VideoItemInfo> infoList;
    private int iconSize;
    private StudioInfoProvider studioInfoProvider;
    /**
     * Backing list shared with StudioAdapter; it holds VideoItemInfo items and may also hold other
     * entries, such as the Integer the delete handler inserts.
     */
    private List<Object> objectList=new ArrayList<>();

    /**
     * Runs on the main thread once infoList is loaded. An empty list only shows the no-file text
     * and returns before any adapter is set, so no ad is requested and onDestroy skips its
     * cleanup.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {

            if(infoList.size()<1){
                noFileText.setVisibility(View.VISIBLE);
                return;
            }else {
                noFileText.setVisibility(View.GONE);
            }


            // Appends to objectList, which starts empty and is filled only here.
            for (int i = 0; i <infoList.size(); i++) {
                objectList.add(infoList.get(i));
            }


            studioAdapter=new StudioAdapter(StudioActivity.this,objectList);
            studioAdapter.setListener(new StudioAdapter.StudioAdapterListener() {
                @Override
                public void onPlayBtnClick(VideoItemInfo videoItemBean) {
                    if(videoItemBean.isAvailable()){
                        Intent in = new Intent(Intent.ACTION_VIEW);
                        if (videoItemBean != null) {


                            File file=new File(videoItemBean.getPath());
                            try {
                                // getUriForFile throws when the file lies outside the paths
                                // configured for this authority; the catch then skips launching
                                // the player.
                                Uri uriForFile = FileProvider.getUriForFile(StudioActivity.this, SysConfig.FILE_PROVIDER, file);
                                Uri uri = Uri.fromFile(file);
                                // Older systems open the plain file uri
                                if (Build.VERSION.SDK_INT<23){
                                    uriForFile=uri;
                                }
                                // Lets the receiving player read the content uri without needing
                                // its own storage permission.
                                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                in.setDataAndType(uriForFile, "video/*");
                                startActivity(in);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                }

                @Override
                public void onDelBtnClick(VideoItemInfo videoItemBean, int position) {
                    // Ignores positions past the end of objectList; the stored copy is deleted
                    // through StudioInfoProvider before the in-memory list is edited.
                    if(objectList.size()>position&&videoItemBean!=null){
                        studioInfoProvider.deleteVideoItemInfo(videoItemBean);
                        // The list mixes video items with non-item entries; keep it consistent after removing the first item
                        if(position==0){
                            if(objectList.size()>1){
                                if(objectList.get(1) instanceof VideoItemInfo){
                                    objectList.remove(position);
                                }else {
                                    // Example: [A, X, B, C] with X not a video item: remove(1)
                                    // gives [A, B, C], remove(0) gives [B, C], add(1, 1) gives [B,
                                    // 1, C], so an Integer entry again follows the new first item.
                                    if(objectList.size()>2){
                                        objectList.remove(1);
                                        objectList.remove(position);
                                        objectList.add(1,1);
                                    }else {
                                        // Only [A, X] was left, so both entries go and the
                                        // empty-state text is shown.
                                        objectList.remove(1);
                                        objectList.remove(position);
                                        noFileText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }else {
                                objectList.remove(position);
                                noFileText.setVisibility(View.VISIBLE);
                            }
                        }else {
                            // Any position after the first is removed on its own, and no other
                            // entries are touched.
                            objectList.remove(position);
                        }
                        studioAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onShareBtnClick(VideoItemInfo videoItemBean) {
                    try {
                        File file=new File(videoItemBean.getPath());
                        // Unlike the play path, sharing uses the content uri on every API level;
                        // any failure, including a path outside the provider roots, is printed and
                        // ignored.
                        Uri uri = FileProvider.getUriForFile(StudioActivity.this, SysConfig.FILE_PROVIDER, file);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM,uri);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            recyclerView.setAdapter(studioAdapter);
            // Reached only when infoList is non-empty.
            callShowAd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystudio);
        if(SysConfig.isArabic){
            // When SysConfig.isArabic is set, the back arrow is replaced by a mirrored copy.
            setScaleBack();
        }
        // Width of one grid cell: screen width minus 30 dp, halved; for example, 1080 px at
        // density 3 gives (1080 - 90) / 2 = 495.
        iconSize=(DensityUtil.getScreenWidth(this)- mobi.alriro.lib.sysutillib.DensityUtil.dip2px(StudioActivity.this,30.0f))/2;

        noFileText=findViewById(R.id.studio_no_file_text);


        findViewById(R.id.studio_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView=findViewById(R.id.recycler_view);
        layoutManager=new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration's column count matches the layout manager's two spans, with 10 dp
        // spacing.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, mobi.alriro.lib.sysutillib.DensityUtil.dip2px(this,10.0f)));
        studioInfoProvider=new StudioInfoProvider(this);
        // Load the saved videos off the main thread, then fill the list on it
        new Thread(){
            @Override
            public void run() {
                infoList=studioInfoProvider.getList();
                handler.post(runnable);
            }
        }.start();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(studioAdapter!=null){
            // Cleanup runs only if runnable built the adapter, that is, when at least one video
            // was loaded.
            ThumbnailCache.getInstance().clearCache();
            studioAdapter.stopMusicPlayService();
        }

    }


    /**
     * Gives each cell equal outer spacing and a shared inner gap in a grid of spanCount columns.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            // Example with spanCount 2 and spacing 30: column 0 gets left 30 and right 15, column
            // 1 gets left 15 and right 30, so each outer edge has 30 and the gap between columns
            // totals 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets top spacing while every row gets bottom spacing, so each gap
            // between rows is counted once.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;

        }
    }


    private void callShowAd() {
        if(infoList!=null&&infoList.size()>0){
            // Ads are requested only when they are enabled for the app and the China flag is set.
            if(AdStateUtil.isAdEnabled(StudioActivity.this)&& SysConfig.isChina){
                loadAdmobNormalAd();

            }
        }

    }
    private void loadAdmobNormalAd() {
    }


    // Mirrors the back icon horizontally
    private void setScaleBack() {
        ImageView back = findViewById(R.id.mystudio_back);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        // Draws into a new bitmap of the same size and config instead of changing the decoded one.
        Bitmap mBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
        Canvas canvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        // Scaling by -1 flips content around x = 0 into negative x, and translating by the width
        // brings it back, so x maps to width - x (0 goes to width, width goes to 0).
        matrix.postTranslate(b.getWidth() , 0);
        canvas.drawBitmap(b, matrix, mPaint);
        back.setImageBitmap(mBitmap);


    }
}
