/*
 * Backs a RecyclerView that lists music resources and lets the user select one row to expand and
 * play it. In NATIVE mode, adapter position 0 is a header row that starts a search, and each later
 * position maps to list index position minus one; in other modes, positions and list indexes
 * match. The playPos field holds the list index of the selected row, or -1 for none. Row clicks
 * start or stop playback through the MusicAdapterListener, then rebind the affected rows. Times
 * pushed in through setNowPlayTime and setTotalTimeStr are formatted and written into every
 * created row, and each row's controller view relays its scroll callbacks to the controller
 * listener.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.onlinemusic.MusicListFragment;
import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class MusicListNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MusicRes> musicResList;
    /**
     * Every MusicHolder created in onCreateViewHolder, added and never removed, so time updates
     * reach recycled rows as well as visible ones.
     */
    private List<MusicHolder> musicHolderList;
    private MusicAdapterListener listener;
    private MusicListFragment.MusicType musicType;
    private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;
    private String nowTimeStr, totalTimeStr;
    private long nowTime, totalTime;
    /**
     * Holder last bound at playPos; setPlayImg and setPauseImg change its icon directly without a
     * rebind.
     */
    private MusicHolder seletedHolder;
    private SimpleDateFormat formatter;
    /**
     * A list index, not an adapter position; notify calls add one to it in NATIVE mode to skip the
     * header.
     */
    private int playPos = -1;

    public MusicListNewAdapter(Context context, List<MusicRes> musicResList, MusicListFragment.MusicType musicType) {
        super();
        this.context = context;
        this.musicResList = musicResList;
        this.musicType = musicType;

        // Formatting in GMT means a millisecond count prints as plain minutes and seconds with no
        // local offset, e.g. 125000 gives "02:05"; hours are not shown, so 3725000 also gives
        // "02:05".
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        musicHolderList = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a music row and 1 is the header; any type other than ASSETS gives
        // position 0 the header type.
        if (musicType == MusicListFragment.MusicType.ASSETS) {
            return 0;
        } else {
            if (position == 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = View.inflate(context, R.layout.item_download_music_list, null);
            MusicHolder holder = new MusicHolder(view);
            // Recorded so setTotalTimeStr and setNowPlayTime can update this holder later.
            musicHolderList.add(holder);
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_scan, null, true);
            // The header height is fixed at 74dp, converted to pixels for this screen.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 74.0F)));
            return new HeadHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof MusicHolder) {
            // Shifts past the header so that, e.g., adapter position 3 reads list index 2.
            if (musicType == MusicListFragment.MusicType.NATIVE) {
                pos = pos - 1;
            }
            final MusicHolder musicHolder = (MusicHolder) holder;
            final int position = pos;
            final MusicRes musicRes = musicResList.get(position);

            // These views are hidden on every bind, so a recycled holder never carries them over.
            musicHolder.use_info.setVisibility(View.GONE);
            musicHolder.rl_copy.setVisibility(View.GONE);

            // Selection state is reset before deciding it again, because the holder may last have
            // shown the selected row.
            musicHolder.nameText.setSelected(false);
            musicHolder.nameText.setText(musicRes.getMusicName());
            musicHolder.del.setVisibility(View.GONE);

            // Only the selected row shows its use button, second_info and play button; its icon is
            // the stop image while listener.isPlay() reports playback and the play image
            // otherwise.
            if (playPos == position) {
                musicHolder.nameText.setSelected(true);
                seletedHolder = musicHolder;
                musicHolder.use.setVisibility(View.VISIBLE);
                musicHolder.second_info.setVisibility(View.VISIBLE);
                musicHolder.playButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    if (listener.isPlay()) {
                        musicHolder.playImage.setImageResource(R.mipmap.img_top_stop);
                    } else {
                        musicHolder.playImage.setImageResource(R.mipmap.img_top_play);
                    }
                }
            } else {
                musicHolder.use.setVisibility(View.GONE);
                musicHolder.second_info.setVisibility(View.GONE);
                musicHolder.playButton.setVisibility(View.GONE);
                musicHolder.playImage.setImageResource(R.mipmap.img_top_play);
            }
            // The shared current and total times are written into every row, including collapsed
            // rows where second_info is hidden.
            musicHolder.timeRightText.setText(totalTimeStr);
            musicHolder.timeLeftText.setText(nowTimeStr);

            musicHolder.playMusicControllerView.setTime(totalTime);
            musicHolder.playMusicControllerView.setPlayProgress((int) nowTime);

            // The click toggles selection: clicking the selected row stops it and clears playPos,
            // and clicking another row starts it and moves the selection there.
            musicHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // position is captured at bind time, so this compares list indexes, as
                        // playPos does.
                        if (playPos == position) {
                            listener.stopPlayMusicRes(musicRes);
                            playPos = -1;
                            if (musicType == MusicListFragment.MusicType.NATIVE) {
                                notifyItemChanged(position + 1);
                            } else {
                                notifyItemChanged(position);
                            }
                        } else {
                            listener.startPlayMusicRes(musicRes);
                            // The old row is refreshed before playPos changes, so its rebind,
                            // which reads playPos, collapses it.
                            if (playPos != -1) {
                                if (musicType == MusicListFragment.MusicType.NATIVE) {
                                    notifyItemChanged(playPos + 1);
                                } else {
                                    notifyItemChanged(playPos);
                                }
                            }
                            playPos = position;
                            if (musicType == MusicListFragment.MusicType.NATIVE) {
                                notifyItemChanged(position + 1);
                            } else {
                                notifyItemChanged(position);
                            }
                        }
                    }
                }
            });

            musicHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.clickPlayButton(view);
                    }
                }
            });
            musicHolder.use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.use(musicRes);
                }
            });
        } else if (holder instanceof HeadHolder) {
            // The header row carries no data; it only forwards a click to onSearchMusic.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSearchMusic();
                    }
                }
            });
        }
    }

    /**
     * Shows the same icon onBindViewHolder picks when isPlay() is false.
     */
    public void setPlayImg() {
        if (seletedHolder != null) {
            seletedHolder.playImage.setImageResource(R.mipmap.img_top_play);
        }
    }

    /**
     * Shows the same icon onBindViewHolder picks when isPlay() is true.
     */
    public void setPauseImg() {
        if (seletedHolder != null) {
            seletedHolder.playImage.setImageResource(R.mipmap.img_top_stop);
        }
    }

    /**
     * The value is stored so rows bound later pick it up, and it is pushed into every existing
     * holder at once.
     */
    public void setTotalTimeStr(long totalTime) {
        this.totalTime = totalTime;
        this.totalTimeStr = formatter.format(totalTime);
        for (MusicHolder holder : musicHolderList) {
            holder.playMusicControllerView.setTime(totalTime);
            holder.timeRightText.setText(totalTimeStr);
        }
    }

    /**
     * Like setTotalTimeStr, it stores the time for later binds and updates all holders; the
     * progress is cast to int for the controller view.
     */
    public void setNowPlayTime(long nowTime) {
        this.nowTime = nowTime;
        this.nowTimeStr = formatter.format(nowTime);
        for (MusicHolder holder : musicHolderList) {
            holder.playMusicControllerView.setPlayProgress((int) nowTime);
            holder.timeLeftText.setText(nowTimeStr);
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows; in NATIVE mode one extra row is counted for the header.
        if (musicResList != null) {
            if (musicType == MusicListFragment.MusicType.NATIVE) {
                return musicResList.size() + 1;
            } else {
                return musicResList.size();
            }
        }
        return 0;
    }

    public void setListener(MusicAdapterListener listener) {
        this.listener = listener;
    }

    public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    /**
     * Clears the selection, and refreshes the formerly selected row only if one existed; playPos
     * is reset before the notify so the rebind collapses that row.
     */
    public void cancelPlay() {
        int oldPos = playPos;
        playPos = -1;
        if (oldPos != -1) {
            if (musicType == MusicListFragment.MusicType.NATIVE) {
                notifyItemChanged(oldPos + 1);
            } else {
                notifyItemChanged(oldPos);
            }
        }
    }

    /**
     * Takes a list index; only the row at the new index is refreshed, so a row selected earlier is
     * not rebound here.
     */
    public void setPlayPos(int playPos) {
        this.playPos = playPos;
        if (musicType == MusicListFragment.MusicType.NATIVE) {
            notifyItemChanged(playPos + 1);
        } else {
            notifyItemChanged(playPos);
        }
    }

    /**
     * Callbacks for the hosting screen; isPlay is also queried during binding to pick the selected
     * row's icon.
     */
    public interface MusicAdapterListener {
        void startPlayMusicRes(MusicRes res);

        void stopPlayMusicRes(MusicRes res);

        void clickPlayButton(View view);

        boolean isPlay();

        void use(MusicRes musicRes);

        void onSearchMusic();
    }

    /**
     * Holds the views of one music row; the adapter reads and writes its fields directly.
     */
    public class MusicHolder extends RecyclerView.ViewHolder {
        View itemLayout, playButton, playLayout;
        ImageView playImage, iconImage;
        TextView nameText, timeLeftText, timeRightText;
        PlayMusicControllerNewView playMusicControllerView;
        private TextView use_info;
        private TextView use;
        private RelativeLayout rl_copy;
        private FrameLayout del;
        private View second_info;

        public MusicHolder(View itemView) {
            super(itemView);
            use_info = itemView.findViewById(R.id.use_info);
            rl_copy = itemView.findViewById(R.id.rl_copy);
            itemLayout = itemView.findViewById(R.id.item_layout);
            iconImage = itemView.findViewById(R.id.img_music_icon);
            nameText = itemView.findViewById(R.id.txt_music_name);
            playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);
            playMusicControllerView = itemView.findViewById(R.id.view_play_music_controller);
            timeLeftText = itemView.findViewById(R.id.txt_play_left);
            timeRightText = itemView.findViewById(R.id.txt_play_right);
            playButton = itemView.findViewById(R.id.btn_music_play);
            playImage = itemView.findViewById(R.id.img_music_play);
            use = itemView.findViewById(R.id.music_use);
            del = itemView.findViewById(R.id.download_music_del);
            nameText.setTypeface(MusicSysConfig.TextFont);
            timeLeftText.setTypeface(MusicSysConfig.TextFont);
            timeRightText.setTypeface(MusicSysConfig.TextFont);
            second_info = itemView.findViewById(R.id.second_info);
            // With a German default language, the use button text is set to 14 (scaled pixels, the
            // default unit of setTextSize).
            if ("de".equals(Locale.getDefault().getLanguage())) {
                use.setTextSize(14F);
            }
            // controllerListener is read when each callback fires, so a listener set after holders
            // are created still receives their events, and a null one drops them.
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
                public void onStartTime(long h) {
                    if (controllerListener != null) {
                        controllerListener.onStartTime(h);
                    }
                }

                @Override
                public void onEndTime(long h) {
                    if (controllerListener != null) {
                        controllerListener.onEndTime(h);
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
