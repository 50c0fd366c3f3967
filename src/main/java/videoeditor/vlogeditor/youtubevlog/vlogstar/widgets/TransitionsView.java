/*
 * Shows a horizontal list of transitions for one clip and applies the chosen one between that clip
 * and the clip before it in the sequence. Choosing any type other than NONE puts one shared
 * Transition on both clips, and NONE clears both. Each pick records selectTransRes, sets
 * isChangeTrans and notifies the listener. isCanRemove becomes true two seconds after the list is
 * built.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.GpuSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.resource.TransRes;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.TransManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.TransAdapter;

/**
 * 视频前的转场效果
 */

public class TransitionsView extends FrameLayout{
    private RecyclerView recyclerView;
    private TransAdapter transAdapter;
    private ClipSequence videoProject;
    private MediaClip videoPart;
    /**
     * Set when the user picks from the list, and cleared only through setChangeTrans.
     */
    private boolean isChangeTrans;
    private Handler handler = new Handler();
    /**
     * Stays false for the first 2000 ms after iniView, then the posted runnable sets it.
     */
    private boolean isCanRemove = false;
    private TransitionsViewListener listener;
    private TransRes selectTransRes;

    public TransitionsView(@NonNull Context context, MediaClip videoPart, ClipSequence videoProject) {
        super(context);
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        // Copies the clip's current transition into selectTransRes, so getSelectTransRes reflects
        // it before any pick. With no transition it stays null.
        if (videoPart.getTransition() != null) {
            selectTransRes = new TransRes();
            selectTransRes.setSelectedIconPath(videoPart.getTransition().getIconFileName());
            selectTransRes.setIconFileName(videoPart.getTransition().getIconFileName());
            selectTransRes.setVideoTransType(videoPart.getTransition().getVideoTransType());
        }
        iniView();
    }

    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_transitions,this,true);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        transAdapter = new TransAdapter(getContext());
        recyclerView.setAdapter(transAdapter);
        // Runs on each pick from the adapter and receives the chosen resource.
        transAdapter.setListener(selectTransRes -> {
            TransitionsView.this.selectTransRes = selectTransRes;
            int pos = videoProject.indexOf(videoPart);
            // Relies on videoPart having a clip before it in the sequence, because the transition
            // joins the two clips.
            MediaClip last = videoProject.getClip(pos - 1);
            if (selectTransRes.getVideoTransType() != Transition.TransType.NONE) {
                // If both clips hold the same GpuSource object, the previous clip is given that
                // wrapper's inner source, so the two clips no longer share one source.
                if (last.getMediaSource() == videoPart.getMediaSource()) {
                    MediaSource mediaSource = videoPart.getMediaSource();
                    if (mediaSource instanceof GpuSource) {
                        last.setMediaSource(((GpuSource) mediaSource).getSource());
                        // the new source takes the clips' sound level
                        videoProject.setVideoVolume(videoProject.getVideoVolume());
                    }
                }
                // The same Transition instance goes on both clips, and the previous clip also
                // receives the project timeline.
                Transition transition = new Transition(selectTransRes.getVideoTransType());
                transition.setIconFileName(selectTransRes.getIconFileName());
                transition.setSelectedIconPath(selectTransRes.getSelectedIconPath());
                videoPart.setTransition(transition);
                last.setTransition(transition,videoProject.getProjectTimeline());
            } else {
                last.setTransition(null,videoProject.getProjectTimeline());
                videoPart.setTransition(null);
            }
            isChangeTrans = true;
            if (listener != null)
                listener.changeTrans(selectTransRes);
        });
        Transition transition = videoPart.getTransition();

        if (transition != null) {
            Transition.TransType transType = transition.getVideoTransType();
            TransManager transManager = TransManager.getInstance(getContext());
            // The probe TransRes holds only the current type. The first manager entry equal to it
            // gives the adapter position, and position 0 is kept if none matches.
            int selectPos = 0;
            for (int i = 0; i < transManager.getCount(); i++) {
                TransRes item = (TransRes) transManager.getRes(i);
                TransRes transRes = new TransRes();
                transRes.setVideoTransType(transType);
                if (item.equals(transRes)){
                    selectPos = i;
                    break;
                }
            }
            transAdapter.setSelectedPos(selectPos);
        }
        // The Handler was created on the constructing thread, so the flag is set on that thread's
        // looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanRemove = true;
            }
        },2000);
    }

    /**
     * Clears the transition on both clips the same way picking NONE does and selects position 0.
     * It neither sets isChangeTrans nor calls the listener.
     */
    public void cancelTransition(){
        int pos = videoProject.indexOf(videoPart);
        videoProject.getClip(pos - 1).setTransition(null,videoProject.getProjectTimeline());
        videoPart.setTransition(null);
        transAdapter.setSelectedPos(0);
    }

    /**
     * Changes only the adapter's highlighted position; the clips keep their transitions.
     */
    public void cancelSelectTransition(){
        transAdapter.setSelectedPos(-1);
    }

    public boolean isChangeTrans() {
        return isChangeTrans;
    }

    public void setChangeTrans(boolean changeTrans) {
        isChangeTrans = changeTrans;
    }

    public boolean isCanRemove() {
        return isCanRemove;
    }

    public void update(){
        if (transAdapter != null)
            transAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's current position, which is -1 after cancelSelectTransition.
     */
    public int getSelectPos(){
        return transAdapter.getSelectedPos();
    }

    /**
     * Clicks go to the btn_hide button inside the inflated layout rather than to this frame.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.btn_hide).setOnClickListener(l);
    }

    public void setListener(TransitionsViewListener listener){
        this.listener = listener;
    }

    public TransRes getSelectTransRes() {
        return selectTransRes;
    }

    public void setCanClick(boolean canClick){
        transAdapter.setCanClick(canClick);
    }

    public MediaClip getVideoPart() {
        return videoPart;
    }

    public interface TransitionsViewListener{
        void changeTrans(TransRes transRes);
    }
}
