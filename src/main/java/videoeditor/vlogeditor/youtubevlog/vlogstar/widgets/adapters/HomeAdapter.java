/*
 * Feeds a home-screen RecyclerView with a header row followed by either saved project drafts or
 * finished videos, depending on the list mode held in type. getItemViewType and getItemCount share
 * one position map. In each of the three list modes position 0 is the header. An empty list gets
 * one placeholder row, and draft tiles shift by one more when an ad slot is shown. Binding
 * attaches tap handlers that either toggle a single selected tile or, in multi-select mode, gather
 * items into draftList or videoItemInfoList for bulk deletion. Thumbnails arrive asynchronously
 * from ThumbnailCache and go to whichever holder shows that position by then. User actions are
 * reported outward through HomeAdapterListener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.thumbnail.ThumbnailCache;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.app.AppUtil;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.NetworkUtils;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.StudioInfoProvider;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; they are
     * separate from the list-mode codes that follow.
     */
    private final static int HEADER_HOLDER = 3;
    private final static int DRAFT_HOLDER = 4;
    private final static int STUDIO_HOLDER = 5;
    private final static int AD_HOLDER = 6;
    private final static int PLACE_HOLDER = 7;
    /**
     * List-mode codes stored in type. In LODING_TYPE the adapter shows only the header, since
     * getItemCount returns 1.
     */
    public static final int DRAFT_TYPE = 1;
    public static final int STUDIO_TYPE = 2;
    public static final int LODING_TYPE = 8;
    /**
     * Both formatters run in GMT, so a millisecond duration prints as elapsed time rather than a
     * local clock time; for example 95,000 ms prints as 01:35 with the mm:ss formatter.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;

    private ProjectDraftManager draftManager;
    private Context context;
    private RecyclerView.LayoutManager layoutManager;
    private HomeAdapterListener homeAdapterListener;

    /**
     * Adapter position of the tile tapped in normal mode, or -1 for none; tile tap handlers
     * compare against it to toggle, and tab switches and refreshes reset it.
     */
    private int selectDraftPosition = -1;
    private AdHolder adHolder;
    /**
     * Set together by createAdHolder; adPosition 2 places the ad after the header and the first
     * draft.
     */
    private boolean isShowAd;
    private int adPosition = 0;

    /**
     * Current list mode; it drives the item count, the view types and the header tab colors.
     */
    private int type = DRAFT_TYPE;
    /**
     * Finished videos for studio mode, replaced wholesale in updateDraftAndStudios; the tile at
     * adapter position p shows infoList.get(p - 1).
     */
    private List<VideoItemInfo> infoList;
    /**
     * Every holder created here except the ad holder; the thumbnail callbacks search it by
     * itemView identity, and updateDraftAndStudios clears it.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;
    /**
     * The most recently created header; tile handlers show or hide its delete-all button as items
     * are collected.
     */
    private HeaderHolder headerHolder;

    /**
     * Items collected in multi-select mode and handed to the listener for bulk deletion;
     * delDrafandVedioupdata empties both.
     */
    private List<ProjectDraft> draftList;
    private List<VideoItemInfo> videoItemInfoList;
    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, so posts
     * from the scan thread run back on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Multi-select mode, flipped by the header's allSelect button; while true, a tile tap toggles
     * collection instead of selection.
     */
    private boolean isAllSelect = false;
    /**
     * Scratch markers used within one tap or bind: set to the current position when the item is
     * already collected, otherwise -1.
     */
    private int isSingledraftSelect = -1;
    private int isSingleVedioSelect = -1;
    private StudioInfoProvider studioInfoProvider;
    /**
     * The layoutManager is kept so the thumbnail callbacks can find the view currently shown at a
     * position. Locale.US keeps the formatted digits ASCII.
     */
    public HomeAdapter(Context c, RecyclerView.LayoutManager layoutManager) {
        this.context = c;
        this.layoutManager = layoutManager;
        infoList = new ArrayList<>();
        draftManager = ProjectDraftManager.getInstance();
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        viewHolderList = new ArrayList<>();
        studioInfoProvider = new StudioInfoProvider(c);
        draftList = new ArrayList<>();
        videoItemInfoList = new ArrayList<>();
    }

    /**
     * Only stores the value; no notify is issued, so rows already on screen keep their state until
     * rebound.
     */
    public void setSelectDraftPosition(int selectDraftPosition) {
        this.selectDraftPosition = selectDraftPosition;
    }

    /**
     * Example in draft mode with three drafts and the ad shown: positions map to header, draft,
     * ad, draft, draft, and getItemCount returns 3 + 2 = 5. With no drafts, position 0 is the
     * header and position 1 is the placeholder. An unknown mode yields 0, but getItemCount also
     * returns 0 then, so no position is ever asked for.
     */
    @Override
    public int getItemViewType(int position) {
        if (type == DRAFT_TYPE) {
            if (draftManager.getCount() == 0) {
                if (position == 0) {
                    return HEADER_HOLDER;
                } else {
                    return PLACE_HOLDER;
                }
            } else if (position == 0) {
                return HEADER_HOLDER;
            } else if (isShowAd) {
                if (position == adPosition) {
                    return AD_HOLDER;
                } else {
                    return DRAFT_HOLDER;
                }
            }
            return DRAFT_HOLDER;
        } else if (type == STUDIO_TYPE) {
            if (infoList.size() == 0) {
                if (position == 0) {
                    return HEADER_HOLDER;
                } else {
                    return PLACE_HOLDER;
                }
            } else if (position == 0) {
                return HEADER_HOLDER;
            } else {
                return STUDIO_HOLDER;
            }
        }else if (type == LODING_TYPE){
            return HEADER_HOLDER;
        }
        return 0;
    }
    /**
     * Wraps the given view in a FrameLayout that becomes the single shared ad holder. A null
     * adView leaves the frame empty, but the slot is still counted and shown, and
     * notifyDataSetChanged rebinds every row with the new offsets.
     */
    private void createAdHolder(View adView) {
        FrameLayout adHolderView = new FrameLayout(context);
        adHolder = new AdHolder(adHolderView);
        if (adView != null) {
            adHolderView.addView(adView);
        }
        isShowAd = true;
        adPosition = 2;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER_HOLDER) {
            View headerView = View.inflate(context, R.layout.activity_home_top_view, null);
            // Each new header replaces headerHolder, so tile handlers act on the newest one.
            headerHolder = new HeaderHolder(headerView);
            viewHolderList.add(headerHolder);
            return headerHolder;
        } else if (viewType == DRAFT_HOLDER) {
            View draftHolderView = View.inflate(context, R.layout.item_activity_home_draft, null);
            DraftHolder draftHolder = new DraftHolder(draftHolderView);
            viewHolderList.add(draftHolder);
            return draftHolder;
        } else if (viewType == PLACE_HOLDER) {
            View placeHolderView = View.inflate(context, R.layout.item_activity_home_placeholder, null);
            PlaceHolder placeHolder = new PlaceHolder(placeHolderView);
            viewHolderList.add(placeHolder);
            return placeHolder;
        } else if (viewType == AD_HOLDER) {
            if (adHolder == null) {
                FrameLayout adHolderView = new FrameLayout(context);
                adHolder = new AdHolder(adHolderView);
            }
            return adHolder;
        } else if (viewType == STUDIO_HOLDER) {
            View draftHolderView = View.inflate(context, R.layout.item_activity_home_draft, null);
            StudioHolder draftHolder = new StudioHolder(draftHolderView);
            viewHolderList.add(draftHolder);
            return draftHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof DraftHolder){
            DraftHolder draftHolder = (DraftHolder) holder;
            // skip the header row, and the ad row when it comes before this item
            int draftPosition = isShowAd && position > adPosition ? position - 2 : position - 1;
            // When no draft comes back, binding stops here, so the holder keeps its previous
            // contents and the tile sizing at the end is skipped.
            final ProjectDraft draft = draftManager.getDraft(draftPosition);
            if (draft == null){
                return;
            }
            // Durations over one hour (3,600,000 ms) switch to HH:mm:ss; for example 3,725,000 ms
            // prints as 01:02:05.
            long time = draft.getTime();
            if (time > (1000 * 60 * 60)){
                draftHolder.time.setText(bigFormatter.format(time));
            }else {
                draftHolder.time.setText(formatter.format(time));
            }
            // In normal mode a damaged draft goes to onClickDamageDraft and an invalid memento
            // goes to onClickInvalidDraft. Otherwise the tap toggles selection, and both the
            // previously selected row and the new one are refreshed. position is the value
            // captured at this bind.
            draftHolder.itemView.setOnClickListener(v -> {
                if (!isAllSelect){
                    if (!draft.checkDamage()){
                        if (draft.getNowMemento().checkValid()) {
                            if (selectDraftPosition != position) {
                                int srdObjectPosition = selectDraftPosition;
                                selectDraftPosition = position;
                                notifyItemChanged(srdObjectPosition);
                                notifyItemChanged(selectDraftPosition);
                            } else {
                                selectDraftPosition = -1;
                                notifyItemChanged(position);
                            }
                        }else {
                            if (homeAdapterListener != null){
                                homeAdapterListener.onClickInvalidDraft(draft);
                            }
                        }
                    }else {
                        if (homeAdapterListener != null){
                            homeAdapterListener.onClickDamageDraft(draft);
                        }

                    }
                }else {
                    // Multi-select: first find out whether this draft is already collected. If it
                    // is, remove it, restore the plain icon, and hide delete-all once nothing is
                    // left. Otherwise add it, show the checked icon, and reveal delete-all.
                    isSingledraftSelect = -1;
                    if (draftList.size() > 0) {
                        if (draftList.contains(draft)) {
                            isSingledraftSelect = position;
                        }
                    }
                    if (isSingledraftSelect == position) {
                        isSingledraftSelect = -1;
                        draftHolder.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
                        if (draftList.size() > 0) {
                            for (int i = 0; i < draftList.size(); i++) {
                                if (draftList.get(i).equals(draft)) {
                                    draftList.remove(i);
                                }
                            }
                            if (draftList.size() == 0) {
                                headerHolder.allDel.setVisibility(View.GONE);
                            }
                        }
                    }else {
                        draftHolder.imgSelectDel.setImageResource(R.drawable.img_home_delete_select_icon);
                        draftList.add(draft);
                        if (draftList.size() > 0){
                            headerHolder.allDel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });


            // Multi-select replaces the edit, delete and duration controls with the selection
            // checkbox views.
            if (isAllSelect){
                draftHolder.editButton.setVisibility(View.GONE);
                draftHolder.delButton.setVisibility(View.GONE);
                draftHolder.time.setVisibility(View.GONE);
                draftHolder.imgSelectDel.setVisibility(View.VISIBLE);
                draftHolder.selectDel.setVisibility(View.VISIBLE);
            }else {
                draftHolder.editButton.setVisibility(View.VISIBLE);
                draftHolder.delButton.setVisibility(View.VISIBLE);
                draftHolder.time.setVisibility(View.VISIBLE);
                draftHolder.imgSelectDel.setVisibility(View.GONE);
                draftHolder.selectDel.setVisibility(View.GONE);
            }

            // The icon is recomputed from membership on every bind, so a recycled holder never
            // keeps another item's checked state.
            if (draftList != null && draftList.size() == 0){
                draftHolder.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
            }else {
                isSingledraftSelect = -1;
                if (draftList.contains(draft)) {
                    isSingledraftSelect = position;
                }
                if (isSingledraftSelect == position) {
                    draftHolder.imgSelectDel.setImageResource(R.drawable.img_home_delete_select_icon);
                }else {
                    draftHolder.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
                }
            }

            // These taps call homeAdapterListener without a null check, so the listener must be
            // set before the user can tap.
            draftHolder.editButton.setOnClickListener(v -> homeAdapterListener.onClickDraftEdit(draft));
            draftHolder.delButton.setOnClickListener(v -> homeAdapterListener.onClickDraftDel(draft, position));
            // Thumbnail loading and the damaged or invalid fallback icon are handled in
            // buildDraftIcon.
            buildDraftIcon(draft, draftHolder, position);
        }else if (holder instanceof StudioHolder){
            StudioHolder draftHolder = (StudioHolder) holder;
            // Studio mode has no ad slot, so only the header offset of one applies.
            final VideoItemInfo videoItemInfo = infoList.get(position - 1);
            long time = videoItemInfo.getDuration();
            if (time > (1000 * 60 * 60)) {
                draftHolder.time.setText(bigFormatter.format(time));
            } else {
                draftHolder.time.setText(formatter.format(time));
            }
            // Same toggle scheme as draft tiles, without the damage and validity checks, using
            // videoItemInfoList for multi-select.
            draftHolder.itemView.setOnClickListener(v -> {
                if (!isAllSelect) {
                    if (selectDraftPosition != position) {
                        int srdObjectPosition = selectDraftPosition;
                        selectDraftPosition = position;
                        notifyItemChanged(srdObjectPosition);
                        notifyItemChanged(selectDraftPosition);
                    } else {
                        selectDraftPosition = -1;
                        notifyItemChanged(position);
                    }
                } else {
                    isSingleVedioSelect = -1;
                    if (videoItemInfoList.size() > 0) {
                        if (videoItemInfoList.contains(videoItemInfo)) {
                            isSingleVedioSelect = position;
                        }
                    }
                    if (isSingleVedioSelect == position) {
                        isSingleVedioSelect = -1;
                        draftHolder.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
                        if (videoItemInfoList.size() > 0) {
                            for (int i = 0; i < videoItemInfoList.size(); i++) {
                                if (videoItemInfoList.get(i).equals(videoItemInfo)) {
                                    videoItemInfoList.remove(i);
                                }
                            }
                            if (videoItemInfoList.size() == 0) {
                                headerHolder.allDel.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        draftHolder.imgSelectDel.setImageResource(R.drawable.img_home_delete_select_icon);
                        videoItemInfoList.add(videoItemInfo);
                        if (videoItemInfoList.size() > 0) {
                            headerHolder.allDel.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
            if (isAllSelect) {
                draftHolder.sDelButton.setVisibility(View.GONE);
                draftHolder.shapeButton.setVisibility(View.GONE);
                draftHolder.playButton.setVisibility(View.GONE);
                draftHolder.time.setVisibility(View.GONE);
                draftHolder.imgSelectDel.setVisibility(View.VISIBLE);
                draftHolder.selectDel.setVisibility(View.VISIBLE);
            } else {
                draftHolder.time.setVisibility(View.VISIBLE);
                draftHolder.sDelButton.setVisibility(View.VISIBLE);
                draftHolder.shapeButton.setVisibility(View.VISIBLE);
                draftHolder.playButton.setVisibility(View.VISIBLE);
                draftHolder.imgSelectDel.setVisibility(View.GONE);
                draftHolder.selectDel.setVisibility(View.GONE);
            }
            if (videoItemInfoList != null && videoItemInfoList.size() == 0) {
                draftHolder.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
            } else {
                isSingleVedioSelect = -1;
                if (videoItemInfoList.size() > 0) {
                    if (videoItemInfoList.contains(videoItemInfo)) {
                        isSingleVedioSelect = position;
                    }
                }
                if (isSingleVedioSelect == position) {
                    draftHolder.imgSelectDel.setImageResource(R.drawable.img_home_delete_select_icon);
                } else {
                    draftHolder.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
                }
            }

            // The delete callback gets the provider and the live infoList so the listener can
            // remove the file and update the list the adapter reads.
            draftHolder.sDelButton.setOnClickListener(v -> homeAdapterListener.onClickVideoDel(videoItemInfo, studioInfoProvider, infoList));
            draftHolder.shapeButton.setOnClickListener(v -> homeAdapterListener.onClickVideoShare(videoItemInfo, position));
            draftHolder.playButton.setOnClickListener(v -> {
                homeAdapterListener.onClickPlayVideo(videoItemInfo);
            });
            ThumbnailCache.getInstance().loadThumbnail(PlayerSettings.context, videoItemInfo.getPath(),
                    new ThumbnailCache.CropListener() {
                        // the bound holder may have been recycled; look up the one now showing this position
                        private StudioHolder findHolderByPosition() {
                            StudioHolder draftHolder = null;
                            // findViewByPosition gives null for a position that is not laid out;
                            // no holder's itemView matches null, so this then returns null and the
                            // caller falls back to the captured holder.
                            if (layoutManager != null && position >= 0 && position < getItemCount()) {
                                synchronized (layoutManager) {
                                    try {
                                        final View v = layoutManager.findViewByPosition(position);
                                        // viewHolderList is locked while iterating so concurrent
                                        // additions from onCreateViewHolder cannot interleave with
                                        // the scan.
                                        synchronized (viewHolderList) {

                                            for (RecyclerView.ViewHolder vh : viewHolderList) {
                                                if (vh.itemView == v && vh instanceof StudioHolder){
                                                    draftHolder = (StudioHolder) vh;
                                                    break;
                                                }

                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return draftHolder;
                        }

                        @Override
                        public void onBitmapCropFinish(Bitmap result, boolean is) {
                            if (result != null && !result.isRecycled()) {
                                // When is is true, the bitmap goes to the holder captured at bind.
                                // Otherwise it goes to the holder now showing this position,
                                // falling back to the captured one while it still shows it.
                                if (is) {
                                    draftHolder.draftIcon.setImageBitmap(result);
                                } else {
                                    StudioHolder holder = findHolderByPosition();
                                    if (holder != null) {
                                        holder.draftIcon.setImageBitmap(result);
                                    } else if (draftHolder.getAdapterPosition() == position) {
                                        draftHolder.draftIcon.setImageBitmap(result);
                                    }
                                }
                            }
                        }
                    });
        }else if (holder instanceof HeaderHolder){
            // The #4A4A4A color marks the active tab and #DEDEDE the other one. Delete-all is
            // visible whenever either collection holds an item.
            final HeaderHolder headHolder = (HeaderHolder) holder;
            if (type == DRAFT_TYPE) {
                headHolder.draftText.setTextColor(Color.parseColor("#4A4A4A"));
                headHolder.studioText.setTextColor(Color.parseColor("#DEDEDE"));
            } else if (type == STUDIO_TYPE) {
                headHolder.studioText.setTextColor(Color.parseColor("#4A4A4A"));
                headHolder.draftText.setTextColor(Color.parseColor("#DEDEDE"));
            }
            if (draftList.size() > 0 || videoItemInfoList.size() > 0) {
                headHolder.allDel.setVisibility(View.VISIBLE);
            } else {
                headHolder.allDel.setVisibility(View.GONE);
            }

            // Entering or leaving multi-select always starts from an empty collection, and
            // notifyDataSetChanged rebinds every tile so its controls switch.
            headHolder.allSelect.setOnClickListener(v -> {
                videoItemInfoList.clear();
                draftList.clear();
                isSingledraftSelect = -1;
                isSingleVedioSelect = -1;
                isAllSelect = !isAllSelect;
                notifyDataSetChanged();
            });

            // While in multi-select, the header's select-all image switches to the plain delete
            // icon.
            if (isAllSelect) {
                headHolder.imgAllSelect.setImageResource(R.drawable.ic_img_home_delete_icon);
            } else {
                headHolder.imgAllSelect.setImageResource(R.drawable.img_home_delete_select_all_icon);
            }

            // Delete-all hands the collection matching the current mode to the listener; in
            // LODING_TYPE no delete-all handler is attached here.
            if (type == DRAFT_TYPE) {
                headHolder.allDel.setOnClickListener(v -> homeAdapterListener.onAllDraftDel(draftList));
            } else if (type == STUDIO_TYPE) {
                headHolder.allDel.setOnClickListener(v -> {
                    homeAdapterListener.onAllVideoDel(videoItemInfoList, studioInfoProvider, infoList);
                });
            }
        }

        if (holder instanceof DraftHolder || holder instanceof AdHolder || holder instanceof StudioHolder){
            // Tiles are square with a side of half the screen width minus 98dp. For example, a
            // 1080 px screen at density 3 gives 98dp = 294 px, so the side is (1080 - 294) / 2 =
            // 393 px. Odd positions (1, 3, …) get a right margin and even ones a left margin, so
            // the two grid columns meet with a single padding gap.
            int w = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 98)) / 2;
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(w, w);
            int padding = DensityUtil.dip2px(context, 5);
            if ((position - 1) % 2 == 0) {
                layoutParams.setMargins(0, padding, padding, padding);
            }else {
                layoutParams.setMargins(padding, padding, 0, padding);
            }
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds a callback that routes the bitmap like the studio thumbnail callback. It loads the
     * thumbnail of the memento's first video only for an undamaged draft with a valid memento. A
     * damaged or invalid draft gets the missing-draft icon and loses its edit button. A null
     * first-video path sets nothing, so the holder keeps whatever image it had.
     */
    private void buildDraftIcon(ProjectDraft draft, final DraftHolder draftHolder, final int position){
        final ThumbnailCache.CropListener cropListener = new ThumbnailCache.CropListener() {
            // the bound holder may have been recycled; look up the one now showing this position
            private DraftHolder findHolderByPosition() {
                // Same lookup as in the studio callback, limited to DraftHolder instances.
                DraftHolder draftHolder = null;
                if (layoutManager != null && position >= 0 && position < getItemCount()) {
                    synchronized (layoutManager) {
                        try {
                            final View v = layoutManager.findViewByPosition(position);
                            synchronized (viewHolderList) {

                                for (RecyclerView.ViewHolder vh : viewHolderList) {
                                    if (vh.itemView == v && vh instanceof DraftHolder){
                                        draftHolder = (DraftHolder) vh;
                                        break;
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return draftHolder;
            }

            @Override
            public void onBitmapCropFinish(Bitmap result, boolean is) {
                if (result != null && !result.isRecycled()) {
                    // true sends the bitmap straight to the holder captured at bind; false looks
                    // up the holder that currently shows this position.
                    if (is) {
                        draftHolder.draftIcon.setImageBitmap(result);
                    } else {
                        DraftHolder holder = findHolderByPosition();
                        if (holder != null) {
                            holder.draftIcon.setImageBitmap(result);
                        } else if (draftHolder.getAdapterPosition() == position) {
                            draftHolder.draftIcon.setImageBitmap(result);
                        }
                    }
                }
            }
        };

        if (!draft.checkDamage()){
            ProjectMemento projectMemento = draft.getNowMemento();
            if (projectMemento.checkValid()) {
                String projectPath = projectMemento.firstVideoPath();
                if (projectPath != null) {
                    ThumbnailCache.getInstance().loadThumbnail(PlayerSettings.context, projectPath, cropListener);
                }
            } else {
                draftHolder.draftIcon.setImageResource(R.mipmap.img_draft_miss_icon);
                draftHolder.editButton.setVisibility(View.GONE);
            }
        }else {
            draftHolder.draftIcon.setImageResource(R.mipmap.img_draft_miss_icon);
            draftHolder.editButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must agree with getItemViewType. An empty list still returns 2 for the header and
     * placeholder. The ad slot adds one row only when drafts exist, so three drafts with the ad
     * give 5, and three without it give 4.
     */
    @Override
    public int getItemCount() {
        if (type == DRAFT_TYPE) {
            if (draftManager.getCount() == 0) {
                return 2;
            } else if (isShowAd) {
                return draftManager.getCount() + 2;
            }
            return draftManager.getCount() + 1;
        } else if (type == STUDIO_TYPE) {
            if (infoList.size() == 0) {
                return 2;
            } else {
                return infoList.size() + 1;
            }
        }else if (type == LODING_TYPE){
            return 1;
        }
        return 0;
    }

    public void setHomeAdapterListener(HomeAdapterListener homeAdapterListener) {
        this.homeAdapterListener = homeAdapterListener;
    }

    /**
     * Reapplies setEffectState to the current header; it does nothing until a header has been
     * created.
     */
    public void updateHeadView() {
        if (headerHolder != null) {
            headerHolder.setEffectState();
        }
    }

    /**
     * The video scan runs on a worker thread. The result is applied through handler, which posts
     * back to the thread that built the adapter. The draft search and the infoList replacement run
     * inside that post.
     */
    public void updateDraftAndStudios() {
        // Cleared before the scan so no stale selection survives the list replacement.
        selectDraftPosition = -1;
        new Thread() {
            @Override
            public void run() {
                // The video scan runs on the worker thread; only the result is handed to the
                // handler.
                final List<VideoItemInfo> list = studioInfoProvider.getList();
                handler.post(() -> {
                    ProjectDraftManager.getInstance().searchNativeDrafts();
                    infoList = list;
                    // Selections and the holder list are reset only when a listener is set. After
                    // the clear, thumbnail lookups can match only holders created afterwards.
                    // onUpdateDatas is where the owner is expected to redraw.
                    if (homeAdapterListener != null) {
                        delDrafandVedioupdata();
                        viewHolderList.clear();
                        homeAdapterListener.onUpdateDatas();
                    }
                });
            }
        }.start();
    }

    /**
     * Runs only when a network connection is reported, and SysConfig.isChina picks which loader
     * runs.
     */
    public void callShowAd() {
        if (NetworkUtils.isNetworkConnected(context)) {
            if (SysConfig.isChina) {
                loadAdmobNormalAd();
            } else {
                loadFacebookNativeAd();
            }
        }
    }

    /**
     * Views of the header row: both tab labels, the multi-select and delete-all controls, and the
     * feature buttons.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView ad_identification;
        TextView draftText;
        TextView studioText;
        View settingButton;
        View allSelect;
        TextView tv_edit;
        View allDel;

        View editButton;
        View effectButton;
        View speedButton;
        View rotateButton;
        View stayTunedButton;
        TextView effectText;
        ImageView effectImage;

        ImageView imgAllSelect;
        ImageView imgAllDel;

        /**
         * Every feature button forwards its view to onClickFromHeader, so the listener must be set
         * before the user can tap one. Tapping a tab label clears the selection and collections
         * and switches the mode through setType, which rebinds the list.
         */
        public HeaderHolder(View itemView) {
            super(itemView);

            settingButton = findViewById(R.id.btn_home_setting);
            settingButton.setOnClickListener(v -> homeAdapterListener.onClickFromHeader(v));

            editButton = findViewById(R.id.btn_home_edit);
            editButton.setOnClickListener(v -> homeAdapterListener.onClickFromHeader(v));

            effectButton = findViewById(R.id.btn_video_effects);
            effectButton.setOnClickListener(v -> homeAdapterListener.onClickFromHeader(v));

            speedButton = findViewById(R.id.btn_home_speed);
            speedButton.setOnClickListener(v -> homeAdapterListener.onClickFromHeader(v));

            rotateButton = findViewById(R.id.btn_home_rotate);
            rotateButton.setOnClickListener(v -> homeAdapterListener.onClickFromHeader(v));

            stayTunedButton = findViewById(R.id.btn_stay_tuned);
            stayTunedButton.setOnClickListener(v -> homeAdapterListener.onClickFromHeader(v));



            effectText = (TextView) findViewById(R.id.txt_video_effects);
            effectImage = (ImageView) findViewById(R.id.img_video_effects);

            draftText = (TextView) findViewById(R.id.text_draft);
            studioText = (TextView) findViewById(R.id.text_studio);
            ad_identification = (ImageView) findViewById(R.id.ad_Identification);
            allSelect = findViewById(R.id.btn_all_select);
            tv_edit = (TextView) findViewById(R.id.edit_txt);
            allDel = findViewById(R.id.btn_del_all);
            imgAllSelect = (ImageView) findViewById(R.id.img_all_select);
            imgAllDel = (ImageView) findViewById(R.id.img_all_del);

            draftText.setOnClickListener(v -> {
                selectDraftPosition = -1;
                delDrafandVedioupdata();
                setType(DRAFT_TYPE);
                draftText.setTextColor(Color.parseColor("#4A4A4A"));
                studioText.setTextColor(Color.parseColor("#DEDEDE"));
            });

            studioText.setOnClickListener(v -> {
                selectDraftPosition = -1;
                delDrafandVedioupdata();

                setType(STUDIO_TYPE);
                studioText.setTextColor(Color.parseColor("#4A4A4A"));
                draftText.setTextColor(Color.parseColor("#DEDEDE"));
            });
            if (type == DRAFT_TYPE) {
                draftText.setTextColor(Color.parseColor("#4A4A4A"));
                studioText.setTextColor(Color.parseColor("#DEDEDE"));
            } else if (type == STUDIO_TYPE) {
                studioText.setTextColor(Color.parseColor("#4A4A4A"));
                draftText.setTextColor(Color.parseColor("#DEDEDE"));
            }

            // Header width is the screen width minus 89dp, and height scales with width by device
            // class. For example, a 1080 px phone at density 3 gives 89dp = 267 px, so the width
            // is 813. That falls in the 720 to 1200 band, so the height is round(813 × 1.46) =
            // 1187.
            int width = DensityUtil.getScreenWidth(context);
            DensityUtil.getScreenHeight(context);
            width -= DensityUtil.dip2px(context, 89);
            Log.i("HeaderHolder", "HeaderHolder: "+DensityUtil.getScreenWidth(context));
            // header height depends on device class and screen width
            int itemHeight ;
            if (isTabletDevice(context)){
                if (DensityUtil.getScreenWidth(context) < 1200) {
                    itemHeight = Math.round(width * 0.6f);
                } else {
                    itemHeight = Math.round(width * 1.0f);
                }
            }else {
                if (DensityUtil.getScreenWidth(context) < 720) {
                    itemHeight = Math.round(width * 1.7f);
                    // On phones narrower than 720 px the two labels shrink to 12sp (setTextSize
                    // without a unit uses sp).
                    effectText.setTextSize(12);
                    tv_edit.setTextSize(12);
                } else if (720 <= DensityUtil.getScreenWidth(context) && DensityUtil.getScreenWidth(context) < 1200) {
                    itemHeight = Math.round(width * 1.46f);
                } else {
                    // Phones 1200 px or wider use the screen width minus 120dp as the height,
                    // ignoring the 89dp-reduced width.
                    itemHeight = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 40 + 80);
                }
            }

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, itemHeight);
            itemView.setLayoutParams(layoutParams);
            TextView title = (TextView) findViewById(R.id.title_text);
            TextView[] textViews = {title, (TextView) findViewById(R.id.edit_txt), effectText,draftText, studioText, (TextView) findViewById(R.id.speed_txt),(TextView) findViewById(R.id.rotate_txt), (TextView) findViewById(R.id.stay_tuned_txt)};
            for (TextView text : textViews) {
            }
            setEffectState();
        }

        /**
         * Counts LARGE and XLARGE screen-size classes as tablets.
         */
        private  boolean isTabletDevice(Context activityContext) {
            Configuration configuration = activityContext.getResources().getConfiguration();
            int screenSize = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            boolean result = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            return result;
        }
        private View findViewById(int resId) {
            return itemView.findViewById(resId);
        }

        /**
         * With SysConfig.isChina the evaluate image and text replace the effect image. Otherwise
         * the effect label is shown, and the ad_identification marker is hidden only when AppUtil
         * reports the package named here as installed.
         */
        public void setEffectState() {
            if (SysConfig.isChina) {
                findViewById(R.id.img_video_evaluate).setVisibility(View.VISIBLE);
                effectImage.setVisibility(View.GONE);
                effectText.setText(R.string.evaluate);
            } else {
                findViewById(R.id.img_video_evaluate).setVisibility(View.GONE);
                effectImage.setVisibility(View.VISIBLE);
                effectText.setText(R.string.mago_video);
               if (AppUtil.isAppInstalled(context, "mobi.alriro.magovideo")) {
                    ad_identification.setVisibility(View.GONE);
                }else{
                    ad_identification.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Full-width 175dp row shown when the current list is empty.
     */
    private class PlaceHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public PlaceHolder(View itemView) {
            super(itemView);
            textView = (TextView) findViewById(R.id.home_text_no_video);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 175));
            itemView.setLayoutParams(params);
        }

        private View findViewById(int resId) {
            return itemView.findViewById(resId);
        }
    }

    /**
     * Draft tile views. The layout is shared with StudioHolder; each holder looks up and drives a
     * different set of action buttons.
     */
    private class DraftHolder extends RecyclerView.ViewHolder {
        ImageView draftIcon;
        TextView time;
        View editButton;
        View delButton;

        ImageView imgSelectDel;
        View operateLayout;
        View saveOperateLayout;
        View selectDel;

        public DraftHolder(View itemView) {
            super(itemView);
            draftIcon = (ImageView) findViewById(R.id.draft_icon);
            time = (TextView) findViewById(R.id.item_draft_time);
            operateLayout = findViewById(R.id.item_draft_operation);
            saveOperateLayout = findViewById(R.id.item_studio_s_operation);
            editButton = findViewById(R.id.item_draft_edit);
            delButton = findViewById(R.id.item_draft_del);
            imgSelectDel = (ImageView) findViewById(R.id.img_select_del);
            selectDel = findViewById(R.id.btn_select_del);
        }

        private View findViewById(int resId) {
            return itemView.findViewById(resId);
        }


    }

    /**
     * Studio tile views from the same layout as DraftHolder, using the save-side delete, share and
     * play buttons.
     */
    private class StudioHolder extends RecyclerView.ViewHolder {
        ImageView draftIcon;
        TextView time;
        View sDelButton;
        View shapeButton;
        View playButton;

        ImageView imgSelectDel;
        View operateLayout;
        View saveOperateLayout;
        View selectDel;


        public StudioHolder(View itemView) {
            super(itemView);
            draftIcon = (ImageView) findViewById(R.id.draft_icon);
            time = (TextView) findViewById(R.id.item_draft_time);
            operateLayout = findViewById(R.id.item_draft_operation);
            saveOperateLayout = findViewById(R.id.item_studio_s_operation);
            sDelButton = findViewById(R.id.item_studio_s_del);
            shapeButton = findViewById(R.id.item_studio_s_share);
            imgSelectDel = (ImageView) findViewById(R.id.img_select_del);
            selectDel = findViewById(R.id.btn_select_del);
            playButton = findViewById(R.id.item_studio_s_play);

        }

        private View findViewById(int resId) {
            return itemView.findViewById(resId);
        }

    }

    /**
     * Bare wrapper around the ad FrameLayout, with no views of its own to bind.
     */
    private class AdHolder extends RecyclerView.ViewHolder {

        public AdHolder(View itemView) {
            super(itemView);
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Changing mode always drops multi-select and collected items, then rebinds everything so
     * counts and view types are recomputed. selectDraftPosition is not reset here.
     */
    public void setType(int type) {
        this.type = type;
        delDrafandVedioupdata();
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself, so callers see and can change the list the adapter reads.
     */
    public List<VideoItemInfo> getInfoList() {
        return infoList;
    }
    /**
     * Leaves multi-select and empties both collections without notifying; callers such as setType
     * issue the notify themselves.
     */
    public void delDrafandVedioupdata() {
        isAllSelect = false;
        isSingleVedioSelect = -1;
        isSingledraftSelect = -1;
        draftList.clear();
        videoItemInfoList.clear();

    }



    private void loadAdmobNormalAd() {
    }

    private void loadFacebookNativeAd() {
    }

    /**
     * Callbacks for header buttons, tile actions and bulk deletion. The list arguments are the
     * adapter's own live collections.
     */
    public interface HomeAdapterListener {
        void onClickFromHeader(View v);

        void onClickInvalidDraft(ProjectDraft draft);

        void onClickDraftEdit(ProjectDraft draft);

        void onClickDraftDel(ProjectDraft draft, int position);

        void onUpdateDatas();

        void onAllDraftDel(List<ProjectDraft> draftList);

        void onClickVideoDel(VideoItemInfo videoItemInfo, StudioInfoProvider studioInfoProvider, List<VideoItemInfo> infoList    );

        void onClickVideoShare(VideoItemInfo videoItemInfo, int position);

        void onClickPlayVideo(VideoItemInfo videoItemInfo);

        void onAllVideoDel(List<VideoItemInfo> videoItemInfoList, StudioInfoProvider studioInfoProvider, List<VideoItemInfo> infoList);

        void onClickDamageDraft(ProjectDraft draft);
    }
}
