/*
 * A panel that lists photo animations in a six-column grid for one clip. It preselects the
 * animation the clip already has and keeps a toggle for applying the choice to every photo. The
 * caller supplies the listener that reacts to adapter selections and reads isAllPartChange to
 * decide the scope.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.PhotoAnimManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.PhotoAnimsAdapter;

public class PhotoAnimsView extends FrameLayout {
    private RecyclerView recyclerView;
    private PhotoAnimsAdapter adapter;
    private MediaClip videoPart;
    private ClipSequence videoProject;
    /**
     * Flipped by each tap on btn_all_trans and starts false; it is not shown anywhere in this
     * view.
     */
    private boolean isAllPartChange = false;

    private Handler handler=new Handler();

    public PhotoAnimsView(@NonNull Context context, MediaClip videoPart, ClipSequence videoProject) {
        super(context);
        this.videoProject=videoProject;
        this.videoPart=videoPart;
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_anims,this,true);
        recyclerView=findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager=new GridLayoutManager(getContext(),6);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new PhotoAnimsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Looks up the current animation by its class in PhotoAnimManager, so the grid highlights
        // the matching entry.
        if (videoPart.hasPhotoAnim()) {
            PhotoAnimManager photoAnimManager = PhotoAnimManager.getInstance(getContext());
            int index = photoAnimManager.getIndexOf(videoPart.getPhotoAnim().getClass());
            adapter.setSelectedPos(index);
        }

        findViewById(R.id.btn_all_trans).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllPartChange = !isAllPartChange;
            }
        });

        ((TextView) findViewById(R.id.trans_all_text)).setTypeface(MyMovieApplication.TextFont);
        ((TextView) findViewById(R.id.text_base)).setTypeface(MyMovieApplication.TextFont);
    }

    public void update(){
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    public MediaClip getVideoPart() {
        return videoPart;
    }

    /** The chosen motion is for every photo of the project (btn_all_trans). */
    public boolean isAllPartChange() {
        return isAllPartChange;
    }

    /**
     * Routes the listener only to the back button rather than to the panel itself.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        View backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(l);
    }

    /**
     * Must follow construction, because iniView creates the adapter.
     */
    public void setListener(PhotoAnimsAdapter.PhotoAnimsAdapterListener listener) {
        adapter.setListener(listener);
    }

}
