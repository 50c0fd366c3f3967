/*
 * Shows a list of online music tracks, each with a cover image, a name, an in-row preview player
 * and a download button. Only one row at a time is selected (selectPos), and that row plays
 * through one shared MediaPlayer. A Timer task pushes the play position back to the UI through a
 * Handler and loops playback between a start and an end point that the row's controller view
 * reports. Downloads go through the xUtils HTTP client into an onlineMusic folder under external
 * storage. A file there with the track's name is what marks a row as downloaded. Pressing the
 * row's use or copy control hands the track, and for use the chosen range, to an
 * onlineMusicListener.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.resources.OnlineJsonManage;
import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.utils.Network;
import com.fentalix.onlinemusic.utils.OnlineMusicSwap;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;
import com.fentalix.onlinemusic.widgets.ConnectWifiDialog;
import com.fentalix.onlinemusic.widgets.FlowTipsDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.NetworkUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OnlineMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Adapter position of the row that is expanded and owns playback, or -1 when no row is
     * selected. It is public, so outside code can read or change it.
     */
    public int selectPos = -1;
    /**
     * A single player is shared by all rows. It is null after rcycMusic releases it, and
     * startMusic creates a new one when it is next needed.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created on the thread that builds the adapter, so that thread must have a Looper. The timer
     * task posts its UI updates through this handler so they run on that thread, not on the Timer
     * thread.
     */
    private Handler handler = new Handler();
    private Handler handlerIcon = new Handler();
    /**
     * End of the loop range in milliseconds. It is set to the track duration when the track is
     * prepared and is later replaced by the controller view's end point.
     */
    private long endTime;
    /**
     * Start of the loop range in milliseconds. It is reset to 0 on prepare, and both the loop and
     * onScrollPlayAfter seek back to it.
     */
    private long startTime;
    /**
     * Runs the 500 ms position task. It is cancelled and nulled by rcycMusic and recreated in
     * startMusic.
     */
    private Timer timer;
    /**
     * Last play position in milliseconds, kept so that a rebind of the selected row can restore
     * the controller's progress.
     */
    private long nowTime;
    private onlineMusicListener listener;
    private File file;
    private String dir;
    private OnlineJsonManage manager;
    /**
     * Becomes true once the selected track has been prepared. Until then a bind of the selected
     * row shows the preparing spinner instead of the times.
     */
    private boolean isFirstPlay = false;
    /**
     * True while the player should be running. It gates the timer updates and chooses which of the
     * two play-state icons a rebind shows.
     */
    private boolean isPlay = false;
    private String nowTimeStr = "0:00";
    private String fileName;
    private SimpleDateFormat formatter;
    /**
     * Every holder this adapter creates is appended here and never removed. Progress and time
     * updates are broadcast to all of them, not only to the selected row.
     */
    private List<MyHolder> myHolderList;
    private ConnectWifiDialog connectWifiDialog;

    /**
     * The context is later cast to Activity in showConnWifiDialog, so it must be an Activity
     * whenever that dialog can be shown.
     */
    public OnlineMusicAdapter(Context mContext, RecyclerView.LayoutManager layoutManager, OnlineJsonManage manager) {
        this.mContext = mContext;
        this.manager = manager;
        Log.i("OnlineMusicAdapter", manager.getCount() + "");
        this.layoutManager = layoutManager;
        // The formatter treats a millisecond count as an elapsed time: the GMT zone stops a local
        // offset being added. For example, 83000 ms formats as "01:23". Only minutes and seconds
        // are printed, so times of one hour or more show only the minutes past the hour.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        myHolderList = new ArrayList<>();
        timer = new Timer();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.online_muisc_item, parent, false);
        MyHolder holder = new MyHolder(view);
        // The holder is recorded so that setNowPlayTime and the buffering callback can update it,
        // and so findHolderByPosition can find it by its item view.
        myHolderList.add(holder);
        return holder;
    }

    /**
     * Rebinds the whole row state from scratch, because holders are recycled between positions.
     * The state comes from selectPos, isFirstPlay, isPlay, whether the local mp3 exists, and the
     * track's downloading flag. It also installs fresh click listeners that capture this position
     * and this track.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        final MyHolder holder = (MyHolder) viewHolder;
        final MusicRes musicRes = (MusicRes) manager.getRes(position);


        ImageOptions imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dpToPx(mContext, 40.0F),
                DensityUtil.dpToPx(mContext, 40.0F))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)  //缩放样式
                .setLoadingDrawableId(R.mipmap.img_music_placechart)//加载中默认显示图片
                .setFailureDrawableId(R.mipmap.img_music_placechart)//加载失败后默认显示图片
                .setRadius(DensityUtil.dpToPx(mContext, 2.0F))
                .build();


        Log.i("imgUrl", "onBindViewHolder:     " + musicRes.getImgURL());

        x.image().bind(holder.musicIcon, musicRes.getImgURL(), imageOptions);


        holder.musicName.setText(musicRes.getMusicName().trim());
        holder.musicNameInfo.setText(musicRes.getMusicName());
        holder.fl_download_progress.setTag(position);
        // These resets matter because a recycled holder may still show the progress and times of
        // the row it displayed before.
        holder.progress.setProgress(0);
        holder.progress.setSecondaryProgress(0);
        holder.rightTime.setText("0:00");
        holder.leftTime.setText("0:00");
        holder.playIcon.setVisibility(View.GONE);
        holder.stopIcon.setVisibility(View.GONE);
        holder.download_done.setVisibility(View.GONE);
        String folder = PlayerSettings.appDirName;
        // Path of the expected local copy: <external storage>/<appDirName>/onlineMusic/<track
        // name>.mp3. The download code saves to this same path, so after a successful download the
        // next bind shows the done mark.
        String dirname = Environment.getExternalStorageDirectory().getPath() + "/" + folder + "/onlineMusic";
        fileName = dirname + "/" + musicRes.getMusicName() + ".mp3";
        File file = new File(fileName);
        if (file.exists()) {
            holder.download_done.setVisibility(View.VISIBLE);
        }
        // The selected row shows the use panel if the file is already downloaded. Otherwise it
        // shows the preview player, together with either the download button or the download
        // progress.
        if (selectPos == position) {
            if (file.exists()) {
                holder.fl_music_download.setVisibility(View.GONE);
                holder.fl_music_use.setVisibility(View.VISIBLE);
                holder.secondInfo.setVisibility(View.VISIBLE);
                holder.playLayout.setVisibility(View.GONE);
            } else {

                if (musicRes.isDownloadIng()) {
                    holder.fl_music_download.setVisibility(View.GONE);
                    holder.fl_download_progress.setVisibility(View.VISIBLE);
                } else {
                    holder.fl_music_download.setVisibility(View.VISIBLE);
                    holder.fl_download_progress.setVisibility(View.GONE);
                }

                holder.fl_music_use.setVisibility(View.GONE);
                holder.secondInfo.setVisibility(View.GONE);
                holder.playLayout.setVisibility(View.VISIBLE);
            }


            // After prepare, the times and the controller view are filled from the player's
            // duration and the last reported position. Before prepare, only the spinner is shown.
            if (isFirstPlay && mediaPlayer!=null) {
                holder.useLeftTime.setText(nowTimeStr);
                holder.useRightTime.setText(formatter.format(mediaPlayer.getDuration()));
                holder.rightTime.setText(formatter.format(mediaPlayer.getDuration()));
                holder.leftTime.setText(nowTimeStr);
                holder.musicControllerView.setTime(mediaPlayer.getDuration());
                holder.musicControllerView.setPlayProgress((int) nowTime);
                holder.prepare_progress.setVisibility(View.GONE);
                // While playing, playIcon is visible; tapping it pauses. While paused, stopIcon is
                // visible; tapping it resumes.
                if (isPlay) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.stopIcon.setVisibility(View.GONE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.stopIcon.setVisibility(View.VISIBLE);
                }

            } else {

                holder.prepare_progress.setVisibility(View.VISIBLE);
            }

        } else {

            // Unselected rows hide the download button and show only the download progress, and
            // only while a download is running.
            if (musicRes.isDownloadIng()) {
                holder.fl_music_download.setVisibility(View.GONE);
                holder.fl_download_progress.setVisibility(View.VISIBLE);
            } else {
                holder.fl_music_download.setVisibility(View.GONE);
                holder.fl_download_progress.setVisibility(View.GONE);
            }


            holder.prepare_progress.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.secondInfo.setVisibility(View.GONE);
            holder.fl_music_use.setVisibility(View.GONE);
            holder.musicName.setSelected(false);
        }


        holder.musicPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Playback is blocked only when the track has no local copy. With no network, the
                // Wi-Fi dialog is shown. With mobile data only and the isMobileEnableFlow flag
                // set, a data-usage prompt is shown.
                if (!NetworkUtils.isNetConnected(mContext) && !file.exists()) {
                    //未联网
                    showConnWifiDialog();
                } else if (Network.isMobileEnableFlow && !Network.isWiFiEnable(mContext)&& !file.exists()) {
                    // The prompt does not start playback. The ok button clears the global flag, so
                    // the next tap on a mobile connection goes straight to playback. The cancel
                    // button leaves it set, so the prompt appears again.
                    final FlowTipsDialog exitDialog = new FlowTipsDialog(mContext);
                    exitDialog.show();
                    exitDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int clickId = v.getId();
                            if (clickId == R.id.btn_exit_cancel) {
                                Network.isMobileEnableFlow = true;
                                exitDialog.dismiss();
                            } else if (clickId == R.id.btn_exit_ok) {
                                Network.isMobileEnableFlow = false;
                                exitDialog.dismiss();
                            }
                        }
                    });

                } else {
                    holder.musicName.setSelected(true);
                    // Tapping the already selected row collapses it and stops the player.
                    // selectPos is set to -1, so a pending onPrepared for this row will not start
                    // playback.
                    if (selectPos == position) {
                        selectPos = -1;
                        isPlay = false;
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                        notifyItemChanged(position);
                        return;
                    }
                    // The old source's listeners are removed before stopping, so its late prepare
                    // or buffering callbacks cannot act on the newly selected row.
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(null);
                        mediaPlayer.setOnBufferingUpdateListener(null);
                        mediaPlayer.stop();
                    }
                    // The old row is rebound collapsed, then the new row is rebound in its
                    // preparing state. If no row was selected, the first call receives -1.
                    notifyItemChanged(selectPos);
                    selectPos = position;
                    isPlay = false;
                    isFirstPlay = false;
                    notifyItemChanged(position);

                    holder.prepare_progress.setVisibility(View.VISIBLE);
                    // The done mark was made visible during bind only if the local file exists. In
                    // that case the local path is played instead of streaming the URL.
                    if (holder.download_done.getVisibility() == View.VISIBLE) {

                        startMusic(file.getAbsolutePath(), holder, position);
                    } else {
                        startMusic(musicRes.getUrLPath(), holder, position);
                    }
                }

            }
        });

        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the player change here; the timer keeps running but skips its
                // updates while isPlay is false.
                pauseMusic();
                holder.playIcon.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
            }
        });

        holder.stopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls start on whatever state the player is in; the icons are switched without
                // checking that a track has been prepared.
                rePlayMusic();
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.GONE);
            }
        });
        holder.fl_music_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless a listener is set. The preview is paused before the track
                // and its current loop range are handed over.
                if (listener != null) {
                    if (mediaPlayer != null) {
                        pauseMusic();
                    }
                    listener.useMusic(musicRes, startTime, endTime);
                }
            }
        });

        holder.progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback, so the timer does not move the bar under the finger
                // while the user drags it.
                pauseMusic();
                holder.playIcon.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // The bar's max is set to the track duration, so its progress is a position in
                    // milliseconds and can be passed to seekTo directly.
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
                rePlayMusic();
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.GONE);
            }

        });
        holder.musicControllerView.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
            @Override
            public void onScrollPlayBefore() {
                pauseMusic();
                holder.playIcon.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTime(long startTime) {
                // The controller view reports the chosen range in milliseconds. The range is
                // stored on the adapter, so it applies to whichever row is currently playing.
                OnlineMusicAdapter.this.startTime = startTime;
            }

            @Override
            public void onEndTime(long endTime) {
                OnlineMusicAdapter.this.endTime = endTime;
            }

            @Override
            public void onScrollChangePlayTime(long nowPlayTimeLong) {

            }

            @Override
            public void onScrollPlayAfter() {
                if (mediaPlayer != null) {
                    // After the range handles are moved, playback restarts from the new start
                    // point so the user hears the trimmed section.
                    mediaPlayer.seekTo((int) startTime);
                }
                rePlayMusic();
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.GONE);
            }
        });
        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.copy(musicRes);
                }
            }
        });

        // The download button's listener is attached on every bind, so it always captures the
        // holder and track of the current binding.
        btnDownloadClick(position, holder, musicRes);

    }

    /**
     * Shows the no-network dialog. Connect opens the system Wi-Fi settings; cancel only closes the
     * dialog. The field is nulled once the dialog is gone, so a later call builds a new one.
     */
    public void showConnWifiDialog() {
        connectWifiDialog = new ConnectWifiDialog((Activity) mContext, R.style.dialog, BitmapUtils.loadAssetBitmap(mContext.getResources(), "ad/img_no_internet_mymovie.png"));
        connectWifiDialog.show();
        connectWifiDialog.setConnWifiListener(new ConnectWifiDialog.ConnWifiInterface() {
            @Override
            public void onClickConnWifi() {
                // The dismiss listener is removed before dismissing, because the field is nulled
                // right here in any case.
                connectWifiDialog.setOnDismissListener(null);
                connectWifiDialog.dismiss();
                connectWifiDialog = null;
                mContext.startActivity(new Intent().setAction(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onClickCancel() {
                if (connectWifiDialog != null) {
                    connectWifiDialog.dismiss();
                }
            }
        });
        // Any way of closing the dialog, including cancel, clears the field through this listener.
        connectWifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                connectWifiDialog = null;
            }
        });
    }


    /**
     * Loads a file path or URL into the shared player and prepares it asynchronously. Playback
     * starts in onPrepared only if pos is still the selected row. Each call also schedules another
     * repeating 500 ms position task on the shared timer.
     */
    private void startMusic(String url, final MyHolder holder, final int pos) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            if (timer == null) {
                timer = new Timer();
            }
            // Resetting returns the player to its idle state, which setDataSource needs when the
            // player has already been used for an earlier track.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // The buffered fraction is converted into milliseconds on the secondary
                    // progress bar. For example, 40 percent of a 200000 ms track gives 0.40 ×
                    // 200000 = 80000.
                    for (MyHolder holder : myHolderList) {
                        holder.progress.setMax(mp.getDuration());
                        holder.progress.setSecondaryProgress((int) (percent * 1f / 100 * mediaPlayer.getDuration()));
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Guards against late preparation: if the user has since tapped the same row
                    // again, selectPos no longer matches and the track is not started.
                    if (selectPos == pos) {
                        mp.start();
                        startTime = 0;
                        isPlay = true;
                        isFirstPlay = true;
                        notifyItemChanged(pos);
                        // Until the controller view reports its own points, the loop range is the
                        // whole track, from 0 to the full duration.
                        endTime = mp.getDuration();
                    }
                }

            });

            // Updates the play time and loops back to the start point near the end point
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isPlay) {
                        // TimerTask runs on the Timer's own thread, so the view updates are posted
                        // to the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaPlayer != null) {
                                    setNowPlayTime(mediaPlayer.getCurrentPosition());
                                    // Loops the chosen range. With endTime 30000, any tick at a
                                    // position of 29450 ms or later seeks back to startTime. The
                                    // 550 ms window is wider than the 500 ms period, so during
                                    // normal playback a tick lands inside it before playback
                                    // reaches endTime.
                                    if (mediaPlayer.getCurrentPosition() >= endTime - 550) {
                                        mediaPlayer.seekTo((int) startTime);
                                    }
                                }

                            }
                        });

                    }

                }
            }, 500, 500);
        } catch (Exception e) {
            // A failure in setDataSource or prepareAsync is only logged. The row stays in the
            // preparing state it was put in before this call.
            e.printStackTrace();
        }
    }

    /**
     * Used by the pause icon, by seek-bar and controller dragging, and before handing a track to
     * the listener. It is safe to call after the player has been released.
     */
    private void pauseMusic() {
        isPlay = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Sets the flag before starting, so the next timer tick resumes position updates.
     */
    private void rePlayMusic() {
        isPlay = true;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Releases all playback resources: it cancels the timer, releases the player, and nulls both
     * so startMusic can recreate them. It then collapses the selected row.
     */
    public void rcycMusic() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isPlay = false;

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The old position is kept because selectPos must already be -1 when the row rebinds.
        // Otherwise the row would rebind in its expanded state.
        int temp = selectPos;
        selectPos = -1;
        notifyItemChanged(temp);
    }

    /**
     * Pushes one position, in milliseconds, to the seek bar, the time labels and the controller
     * view of every created holder. It reads mediaPlayer directly, so callers must make sure the
     * player is not null.
     */
    public void setNowPlayTime(long nowPlayTimeLong) {
        nowTime = nowPlayTimeLong;
        nowTimeStr = formatter.format(nowPlayTimeLong);
        for (MyHolder holder : myHolderList) {
            holder.progress.setMax(mediaPlayer.getDuration());
            holder.leftTime.setText(nowTimeStr);
            holder.progress.setProgress((int) nowPlayTimeLong);
            holder.musicControllerView.setPlayProgress((int) nowPlayTimeLong);
            holder.useLeftTime.setText(nowTimeStr);
        }
    }

    /**
     * Wires the download button for one row. The row switches to its progress view at once. The
     * target path must resolve inside the onlineMusic folder, and the file is then fetched with
     * xUtils to the same path that bind checks.
     */
    private void btnDownloadClick(final int position, final MyHolder holder, final MusicRes musicRes) {

        holder.fl_music_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                holder.fl_music_download.setVisibility(View.GONE);
                holder.fl_download_progress.setVisibility(View.VISIBLE);
                musicRes.setDownloadIng(true);


                String folder = PlayerSettings.appDirName;
                dir = Environment.getExternalStorageDirectory().getPath() + "/" + folder + "/onlineMusic";
                file = new File(dir);
                // Only the last folder level is created, so the folder named by appDirName must
                // already exist for this to succeed.
                if (!file.exists()) {
                    file.mkdir();
                }
                // A track name that would resolve outside the folder, for example one containing
                // "../", stops the download. The row's downloading flag is cleared and the row is
                // rebound.
                if (!isInsideFolder(file, new File(dir + "/" + musicRes.getMusicName() + ".mp3"))) {
                    musicRes.setDownloadIng(false);
                    notifyItemChanged(position);
                    return;
                }
                RequestParams params = new RequestParams(musicRes.getUrLPath());
                params.setSaveFilePath(dir + "/" + musicRes.getMusicName() + ".mp3");
                params.setAutoRename(true);
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    // The holder captured at bind time may have been recycled onto another
                    // position during the download. This looks up the view now shown at this
                    // position through the layout manager and matches it to a holder. It returns
                    // null when the row is off screen.
                    private MyHolder findHolderByPosition() {
                        if (layoutManager != null) {
                            View itemView = layoutManager.findViewByPosition(position);
                            synchronized (myHolderList) {
                                for (MyHolder holder : myHolderList) {
                                    if (holder.itemView == itemView) {
                                        return holder;
                                    }
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                        MyHolder myHolder = findHolderByPosition();
                        musicRes.setDownloadIng(true);
                        if (myHolder != null) {
                            // The progress is a whole percentage. For example, 3000000 of 6000000
                            // bytes gives 3000000 × 100 / 6000000 = 50, shown as "50%".
                            final int cj_progress = (int) (current * 100 / total);
                            myHolder.fl_music_download.setVisibility(View.GONE);
                            myHolder.fl_download_progress.setVisibility(View.VISIBLE);
                            // Progress is a percentage
                            myHolder.downProgressWidget.setMax(100);
                            myHolder.downProgressWidget.setProgress(cj_progress);
                            myHolder.downloadProgress.setText(cj_progress + "%");
                        }

                    }

                    @Override
                    public void onSuccess(File result) {

                        // The shared swap list is emptied and then receives only this download's
                        // entry. The manager's addListdata is called once the entry is added.
                        if (OnlineMusicSwap.resList != null) {
                            OnlineMusicSwap.resList.clear();
                        }

                        musicRes.setMusicNativePath(dir + "/" + musicRes.getMusicName() + ".mp3");
                        musicRes.setDownloadIng(false);
                        MyHolder myHolder = findHolderByPosition();
                        if (myHolder != null) {
                            notifyItemChanged(position);
                        }


                        // The entry handed on is a separate MusicRes carrying only the name, the
                        // local path, the total time and a fixed "unknown" author.
                        MusicRes copyMusicRes = new MusicRes();
                        copyMusicRes.setMusicName(musicRes.getMusicName());
                        copyMusicRes.setMusicAuthor("unknown");
                        copyMusicRes.setMusicNativePath(dir + "/" + musicRes.getMusicName() + ".mp3");
                        copyMusicRes.setMusicTotalTime(musicRes.getMusicTotalTime());

                        OnlineMusicSwap.resList.add(copyMusicRes);
                        OnlineMusicManager.getInstance().addListdata();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A visible row is rebound to reflect the failure. The downloading flag is
                        // cleared separately in onFinished.
                        MyHolder myHolder = findHolderByPosition();
                        if (myHolder != null) {
                            notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // The flag is cleared here as well as in onSuccess, so it does not stay
                        // set after a failed request. The row is not rebound here, however.
                        musicRes.setDownloadIng(false);
                        Log.i("music", "Finished: ");
                    }
                });
            }
        });
    }

    /**
     * Compares canonical paths so that "." and ".." segments are resolved first. The separator is
     * added to the base so that a sibling folder such as "onlineMusic2" does not count as inside
     * "onlineMusic". If either path cannot be resolved, the target is rejected.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the manager, which also supplies each row's MusicRes
        // in onBindViewHolder.
        return manager.getCount();
    }

    public void setListener(onlineMusicListener listener) {
        this.listener = listener;
    }


    /**
     * Callbacks from the row's use and copy controls. useMusic also receives the current loop
     * range in milliseconds.
     */
    public interface onlineMusicListener {
        void useMusic(MusicRes musicRes, long startTime, long endTime);

        void copy(MusicRes musicRes);
    }

    /**
     * Holds each row's views, looked up once by id, and applies the shared text typeface to the
     * labels.
     */
    public class MyHolder extends RecyclerView.ViewHolder {

        private ImageView musicIcon;
        private TextView musicName;
        private TextView musicTime;
        private View musicPlay;
        private View playLayout;
        private ImageView download;
        private LinearLayout secondInfo;
        private TextView musicNameInfo;
        private TextView downloadProgress;
        private TextView use;
        private ImageView playIcon;
        private ImageView stopIcon;
        private TextView leftTime;
        private SeekBar progress;
        private TextView rightTime;
        private FrameLayout prepare_progress;
        private TextView useLeftTime;
        private TextView useRightTime;
        private PlayMusicControllerNewView musicControllerView;
        private TextView copy;
        private FrameLayout fl_music_use;
        private final FrameLayout fl_music_download;
        private FrameLayout fl_download_progress;
        private ProgressBar downProgressWidget;
        private final ImageView download_done;

        public MyHolder(View itemView) {
            super(itemView);

            musicIcon = itemView.findViewById(R.id.img_music_icon);
            musicName = itemView.findViewById(R.id.tv_music_name);
            musicName.setTypeface(MusicSysConfig.TextFont);
            musicTime = itemView.findViewById(R.id.tv_music_time);
            musicTime.setTypeface(MusicSysConfig.TextFont);
            musicPlay = itemView.findViewById(R.id.btn_item_download);
            playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);
            download = itemView.findViewById(R.id.music_download);
            secondInfo = itemView.findViewById(R.id.second_info);
            musicNameInfo = itemView.findViewById(R.id.tv_music_name_mark);
            musicNameInfo.setTypeface(MusicSysConfig.TextFont);
            copy = itemView.findViewById(R.id.use_music_copy);
            copy.setTypeface(MusicSysConfig.TextFont);
            downloadProgress = itemView.findViewById(R.id.download_progress);
            use = itemView.findViewById(R.id.music_use);
            use.setTypeface(MusicSysConfig.TextFont);
            playIcon = itemView.findViewById(R.id.btn_play);
            stopIcon = itemView.findViewById(R.id.btn_stop);
            leftTime = itemView.findViewById(R.id.txt_play_left);
            leftTime.setTypeface(MusicSysConfig.TextFont);
            progress = itemView.findViewById(R.id.view_play_music_controller);
            rightTime = itemView.findViewById(R.id.txt_play_right);
            rightTime.setTypeface(MusicSysConfig.TextFont);
            prepare_progress = itemView.findViewById(R.id.prepare_progress);
            useLeftTime = itemView.findViewById(R.id.use_play_left);
            useLeftTime.setTypeface(MusicSysConfig.TextFont);
            useRightTime = itemView.findViewById(R.id.use_play_right);
            useRightTime.setTypeface(MusicSysConfig.TextFont);
            musicControllerView = itemView.findViewById(R.id.view_use_play_music_controller);

            fl_music_use = itemView.findViewById(R.id.fl_music_use);
            fl_music_download = itemView.findViewById(R.id.fl_music_download);
            fl_download_progress = itemView.findViewById(R.id.fl_download_progress);
            downProgressWidget = itemView.findViewById(R.id.download_progress_widget);
            download_done = itemView.findViewById(R.id.img_download_done);
            // In German locales the copy and use labels get smaller fixed text sizes.
            if ("de".equals(Locale.getDefault().getLanguage())){
                copy.setTextSize(10);
                use.setTextSize(14);
            }
        }
    }
}
