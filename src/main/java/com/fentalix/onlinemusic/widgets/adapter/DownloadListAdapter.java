/*
 * Lists downloaded music and expands the single selected row to show its play button, progress
 * slider, times, and use and delete buttons. Row taps, button clicks and slider events are
 * forwarded to a DownloadAdapterListener and an OnMusicPlayControllerListener, which do the actual
 * playback. The caller then feeds state back through setPlayImg, setPauseImg, setTotalTimeStr and
 * setNowPlayTime. Every holder ever created stays in musicHolderList, so time updates reach all
 * rows, collapsed ones included.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MusicRes> musicResList;
    /**
     * Adapter position of the expanded row; -1 means no row is selected.
     */
    private int playPos = -1;
    /**
     * Holder last bound at playPos. setPlayImg and setPauseImg change its icon without a rebind.
     * It is not cleared when playPos returns to -1.
     */
    private MusicHolder seletedHolder;
    private SimpleDateFormat formatter;
    private String nowTimeStr;
    private String totalTimeStr;
    private DownloadAdapterListener listener;
    /**
     * Filled by onCreateViewHolder and never trimmed.
     */
    private List<MusicHolder> musicHolderList;
    /**
     * Last times pushed by the caller, in milliseconds, reapplied to each row on bind.
     */
    private long nowTime, totalTime;

    private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;

    public DownloadListAdapter(Context context, List<MusicRes> musicResList) {
        this.context = context;
        this.musicResList = musicResList;
        // mm:ss in a zero-offset zone formats a millisecond duration rather than a clock time. For
        // example, 125000 gives 02:05. Hours are not shown, so 3725000 also gives 02:05.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        musicHolderList = new ArrayList<>();
    }

    /**
     * Both methods reload the whole list from OnlineMusicManager and rebind every row. playPos is
     * left unchanged, so afterwards it may point at a different item.
     */
    public void addMusicResList(){
        musicResList = OnlineMusicManager.getInstance().getResList();
        notifyDataSetChanged();
    }

    public void deletMusicResList(){
        musicResList = OnlineMusicManager.getInstance().getResList();
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout params in the XML are not applied.
        View view = View.inflate(context, R.layout.item_download_music_list, null);
        MusicHolder holder = new MusicHolder(view);
        musicHolderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final MusicHolder holder = (MusicHolder) viewHolder;
        final MusicRes musicRes = musicResList.get(position);
        holder.nameText.setText(musicRes.getMusicName());
        holder.nameText.setSelected(false);
        // Only the playPos row is expanded and marked selected. Every other row collapses and
        // shows the play icon.
        if (playPos == position) {
            holder.nameText.setSelected(true);
            this.seletedHolder = holder;
            holder.second_info.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.del.setVisibility(View.VISIBLE);
            holder.use.setVisibility(View.VISIBLE);
            if (listener != null) {
                // With no listener, the expanded row keeps whichever play icon the reused holder
                // last showed.
                if (listener.isPlay()) {
                    holder.playImage.setImageResource(R.mipmap.img_top_stop);
                } else {
                    holder.playImage.setImageResource(R.mipmap.img_top_play);
                }
            }
        }else{
            holder.nameText.setSelected(false);
            holder.second_info.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.del.setVisibility(View.GONE);
            holder.use.setVisibility(View.GONE);
            holder.playImage.setImageResource(R.mipmap.img_top_play);
        }
        // Every row gets the shared total time and slider progress. The left label is set to 0:00
        // here and is only updated by setNowPlayTime.
        holder.timeRightText.setText(totalTimeStr);
        holder.timeLeftText.setText("0:00");
        holder.playMusicControllerView.setTime(totalTime);
        holder.playMusicControllerView.setPlayProgress((int)nowTime);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Tapping the expanded row stops it and collapses it. Tapping another row
                    // refreshes the old row before playPos changes, so that row redraws collapsed.
                    // For example, with playPos 2, a tap on row 5 refreshes row 2, starts item 5,
                    // sets playPos to 5 and rebinds row 5 expanded.
                    if (playPos == position) {
                        listener.stopPlayMusicRes(musicRes);
                        playPos = -1;
                        notifyItemChanged(position);
                    } else {
                        notifyItemChanged(playPos);
                        listener.startPlayMusicRes(musicRes);
                        // Reset so the newly expanded row binds with its slider at zero.
                        nowTime = 0;
                        playPos = position;
                        notifyItemChanged(playPos);
                    }
                }
            }
        });

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // delete and copy pass the index captured at bind time, while use passes the
                    // item itself.
                    listener.delete(position);
                }
            }
        });

        holder.use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.use(musicRes);
                }
            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.clickPlayButton(view);
                }
            }
        });

        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.copy(position);
                }
            }
        });
    }

    /**
     * Shows the play icon on the selected row only. It does nothing until some row has been bound
     * expanded.
     */
    public void setPlayImg() {
        if (seletedHolder != null) {
            seletedHolder.playImage.setImageResource(R.mipmap.img_top_play);
        }
    }

    /**
     * Shows the stop icon on the selected row, with the same conditions as setPlayImg.
     */
    public void setPauseImg() {
        if (seletedHolder != null) {
            seletedHolder.playImage.setImageResource(R.mipmap.img_top_stop);
        }
    }

    /**
     * Stores the duration for later binds and pushes it at once to every created holder, so rows
     * already on screen update without a rebind.
     */
    public void setTotalTimeStr(long time) {
        totalTime = time;
        totalTimeStr = formatter.format(time);
        for (MusicHolder musicHolder : musicHolderList) {
            musicHolder.playMusicControllerView.setTime(time);
            musicHolder.timeRightText.setText(totalTimeStr);
        }
    }

    /**
     * The time is cast to int for the slider, so values above about 24.8 days of milliseconds
     * would overflow.
     */
    public void setNowPlayTime(long time) {
        nowTime = time;
        nowTimeStr = formatter.format(time);
        for (MusicHolder musicHolder : musicHolderList) {
            musicHolder.playMusicControllerView.setPlayProgress((int) time);
            musicHolder.timeLeftText.setText(nowTimeStr);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (musicResList != null) return musicResList.size();
        return 0;
    }

    public void setListener(DownloadAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by all rows: each holder's slider forwards its events here, and the field is read
     * when an event fires, so it may be set after the holders exist.
     */
    public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    /**
     * Collapses the expanded row without calling the listener. With nothing expanded it does
     * nothing.
     */
    public void cancelPlay() {
        int pp = playPos;
        playPos = -1;
        if (pp != -1) {
            notifyItemChanged(pp);
        }
    }

    public interface DownloadAdapterListener {
        boolean isPlay();

        void clickPlayButton(View view);

        void startPlayMusicRes(MusicRes res);

        void stopPlayMusicRes(MusicRes res);

        void delete(int index);

        void use(MusicRes res);

        void copy(int index);
    }

    /**
     * Looks up the row's views once and applies the font. It is an inner class because its slider
     * callbacks read the adapter's controllerListener.
     */
    public class MusicHolder extends RecyclerView.ViewHolder {
        private View second_info;
        View itemLayout;
        ImageView iconImage;
        TextView nameText;
        View playLayout;
        PlayMusicControllerNewView playMusicControllerView;
        TextView timeLeftText;
        TextView timeRightText;
        View playButton;
        ImageView playImage;
        private TextView use;
        private final TextView copy;
        private FrameLayout del;

        public MusicHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_layout);
            iconImage = itemView.findViewById(R.id.img_music_icon);
            nameText = itemView.findViewById(R.id.txt_music_name);
            nameText.setTypeface(MusicSysConfig.TextFont);
            ((TextView) itemView.findViewById(R.id.tv_name)).setTypeface(MusicSysConfig.TextFont);
            ((TextView) itemView.findViewById(R.id.tv_url)).setTypeface(MusicSysConfig.TextFont);

            playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);
            playMusicControllerView = itemView.findViewById(R.id.view_play_music_controller);
            timeLeftText = itemView.findViewById(R.id.txt_play_left);
            timeLeftText.setTypeface(MusicSysConfig.TextFont);
            timeRightText = itemView.findViewById(R.id.txt_play_right);
            timeRightText.setTypeface(MusicSysConfig.TextFont);
            playButton = itemView.findViewById(R.id.btn_music_play);
            playImage = itemView.findViewById(R.id.img_music_play);

            use = itemView.findViewById(R.id.music_use);
            use.setTypeface(MusicSysConfig.TextFont);

            copy = itemView.findViewById(R.id.use_music_copy);
            copy.setTypeface(MusicSysConfig.TextFont);

            del = itemView.findViewById(R.id.download_music_del);
            second_info = itemView.findViewById(R.id.second_info);

            // For German, the copy and use labels get fixed smaller sizes of 10sp and 14sp.
            String language = Locale.getDefault().getLanguage();
            if ("de".equals(language)) {
                copy.setTextSize(10);
                use.setTextSize(14);
            }

            // Each slider callback is dropped while no controllerListener is set.
            playMusicControllerView.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
                @Override
                public void onScrollPlayBefore() {
                    if (controllerListener != null) {
                        controllerListener.onScrollPlayBefore();
                    }
                }

                @Override
                public void onScrollChangePlayTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onScrollChangePlayTime(time);
                    }
                }

                @Override
                public void onStartTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onStartTime(time);
                    }
                }

                @Override
                public void onEndTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onEndTime(time);
                    }
                }

                @Override
                public void onScrollPlayAfter() {
                    if (controllerListener != null) {
                        controllerListener.onScrollPlayAfter();
                    }
                }


            });
        }
    }
}
