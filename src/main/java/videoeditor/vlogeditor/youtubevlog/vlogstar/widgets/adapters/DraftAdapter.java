/*
 * Lists the saved project drafts in a RecyclerView, each cell showing a thumbnail and duration,
 * with an optional ad cell inserted at index 1. getData fills draftManagers from the
 * ProjectDraftManager singleton with type 0 wrappers, and setAdView adds a type 1 wrapper that has
 * no draft. Single selection is tracked by selectPos and lastPos. Multi-select mode is driven by
 * the static SysConfig.isDraftIsSelest flag, which a long press turns on and cancelCheckbox turns
 * off, with checked drafts kept in selectProjectDraft. Taps are reported through
 * DraftAdapterListener, and the delete methods remove drafts through the manager and then reload
 * the list.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.thumbnail.ThumbnailCache;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;

public class DraftAdapter extends RecyclerView.Adapter {

    /**
     * Entries in display order. A type 0 entry wraps a draft and a type 1 entry is the ad slot
     * with a null draft. Positions given to the listener index this list, so once the ad is
     * inserted every draft after the first sits one index later than in the manager.
     */
    private List<ProjectDraftDraft> draftManagers;

    private Context context;
    private DraftAdapterListener draftAdapterListener;
    /**
     * Every holder created is appended here. The thumbnail callback uses it to map an item view
     * back to its holder.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;
    private boolean isAllSelect = false;
    /**
     * Previously highlighted position, so that it can be redrawn when the highlight moves; -1
     * means none.
     */
    private int lastPos = -1;
    /**
     * Currently highlighted draft position; -1 means none.
     */
    private int selectPos = -1;
    private int px35dp;
    private int px40dp;
    private View nativeAdView;
    /**
     * Drafts checked in multi-select mode. isExistence matches entries by reference, not by
     * equals.
     */
    private List<ProjectDraft> selectProjectDraft;
    private LinearLayoutManager layoutManager;
    /**
     * Both formatters use GMT so that a duration in milliseconds formats as elapsed time; with a
     * local zone offset the hour and minute fields would shift.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;

    public DraftAdapter(Context context, LinearLayoutManager layoutManager) {
        this.context = context;
        px35dp = DensityUtil.dpToPx(context, 35);
        px40dp = DensityUtil.dpToPx(context, 40);
        draftManagers = new ArrayList<>();
        // getData only touches draftManagers, which must already exist at this point; the other
        // lists are created afterwards.
        getData();
        viewHolderList = new ArrayList<>();
        selectProjectDraft = new ArrayList<>();
        this.layoutManager = layoutManager;
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated without a parent, so the XML root layout params are not applied;
        // the holder constructor sets the heights itself.
        View view = View.inflate(context, R.layout.item_activity_home_draft, null);
        DraftHolder draftHolder = new DraftHolder(view);
        // Registered here so that findHolderByPosition can find the holder from an item view
        // later.
        viewHolderList.add(draftHolder);
        return draftHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int i) {
        ProjectDraftDraft projectDraftDraft = draftManagers.get(i);
        if (projectDraftDraft.getType() == 0) {
            ((DraftHolder) holder).showMedia();
            ((DraftHolder) holder).editButton.setVisibility(View.VISIBLE);
            // In single-select mode the highlighted cell gets a 35dp delete button with the "yes"
            // icon; every other cell hides it.
            if (selectPos == i) {
                ((DraftHolder) holder).delButton.getLayoutParams().height = px35dp;
                ((DraftHolder) holder).delButton.getLayoutParams().width = px35dp;
                ((DraftHolder) holder).delButton.setVisibility(View.VISIBLE);
                ((DraftHolder) holder).delButton.setImageResource(R.mipmap.img_edit_del_yes);
                ((DraftHolder) holder).viewSelect.setVisibility(View.VISIBLE);
            } else {
                ((DraftHolder) holder).delButton.setVisibility(View.GONE);
                ((DraftHolder) holder).viewSelect.setVisibility(View.GONE);
            }
            ((DraftHolder) holder).layout.setTag(R.id.tag_first_id, i);
            ((DraftHolder) holder).delButton.setTag(R.id.tag_first_id, i);
            ((DraftHolder) holder).editButton.setTag(R.id.tag_first_id, i);

            ProjectDraft projectDraft = draftManagers.get(i).getProjectDraft();

            // A draft entry without a draft keeps whatever time and icon the recycled holder last
            // showed.
            if (projectDraft == null) {
                return;
            }
            long draftTime = projectDraft.getTime();
            // drafts longer than an hour also show the hours
            if (draftTime > 60 * 1000 * 60) {
                ((DraftHolder) holder).time.setText(bigFormatter.format(draftTime));
            } else {
                ((DraftHolder) holder).time.setText(formatter.format(draftTime));
            }

            ((DraftHolder) holder).draftIcon.setImageResource(R.color.transparent);
            // May hide the edit button again for a damaged or invalid draft.
            buildDraftIcon(projectDraft, (DraftHolder) holder, i);

            // Multi-select mode overrides the single-select look: the edit button is hidden, and
            // every draft shows a 40dp check button, set to "yes" only when the draft is in
            // selectProjectDraft.
            if (SysConfig.isDraftIsSelest) {
                ((DraftHolder) holder).editButton.setVisibility(View.GONE);
                ((DraftHolder) holder).delButton.getLayoutParams().height = px40dp;
                ((DraftHolder) holder).delButton.getLayoutParams().width = px40dp;
                ((DraftHolder) holder).delButton.setVisibility(View.VISIBLE);
                ((DraftHolder) holder).delButton.setImageResource(R.mipmap.ic_all_del_no);
                ((DraftHolder) holder).viewSelect.setVisibility(View.VISIBLE);
                if (isExistence(draftManagers.get(i).getProjectDraft())) {
                    ((DraftHolder) holder).delButton.setImageResource(R.mipmap.ic_all_del_yes);
                }
            }
        } else {
            ((DraftHolder) holder).showAD();
            // One ad view is shared by the list, and a View can have only one parent, so it is
            // detached from its previous container before being added here. removeAllViews clears
            // every child of that old container.
            if (nativeAdView != null) {
                ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }

                ((DraftHolder) holder).adView.addView(nativeAdView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return draftManagers.size();
    }

    public void setDraftAdapterListener(DraftAdapterListener draftAdapterListener) {
        this.draftAdapterListener = draftAdapterListener;
    }

    /**
     * Rescans the stored drafts and rebuilds the list from scratch. Only type 0 entries are added,
     * so an ad entry inserted earlier is dropped; selectPos, lastPos and selectProjectDraft are
     * left as they were.
     */
    public void getData() {
        draftManagers.clear();
        ProjectDraftManager.getInstance().searchNativeDrafts();
        for (int i = 0; i < ProjectDraftManager.getInstance().getCount(); i++) {
            ProjectDraftDraft projectDraftDraft = new ProjectDraftDraft(ProjectDraftManager.getInstance().getDraft(i), 0);
            draftManagers.add(projectDraftDraft);
        }
    }

    /**
     * Does nothing when there are no drafts. Otherwise it stores the view and inserts a type 1
     * entry at index 1, moving the drafts from the second onward down by one.
     */
    public void setAdView(View adView) {
        Log.e("tag", " setAdView=adview12311 size=" + draftManagers.size());
        int size = draftManagers.size();
        if (size <= 0) {
            return;
        }
        this.nativeAdView = adView;

        // the ad takes the second slot of the list
        ProjectDraftDraft projectDraftDraft = new ProjectDraftDraft(null, 1);
        draftManagers.add(1, projectDraftDraft);
        notifyDataSetChanged();
    }

    /**
     * Holds one cell. The click listeners are attached once here and read the bound position from
     * the view tags.
     */
    private class DraftHolder extends RecyclerView.ViewHolder {
        ImageView draftIcon;
        ImageView delButton;
        ImageView editButton;
        TextView time;
        View itemView;
        View layout;
        View viewSelect;
        FrameLayout adView;

        public DraftHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            layout = itemView.findViewById(R.id.layout);
            adView = itemView.findViewById(R.id.studio_ad_view);
            draftIcon = (ImageView) findViewById(R.id.draft_icon);
            viewSelect = findViewById(R.id.view_select);
            editButton = (ImageView) findViewById(R.id.btn_draft_edit);
            delButton = (ImageView) findViewById(R.id.img_del);
            time = (TextView) findViewById(R.id.draft_time_txt);
            editButton.setOnClickListener(view -> {
                if (draftAdapterListener == null) {
                    return;
                }
                int pos = (int) view.getTag(R.id.tag_first_id);
                draftAdapterListener.onClickDraftEdit(draftManagers.get(pos).getProjectDraft());
            });
            // Tapping a draft cell toggles its highlight in single-select mode or its checked
            // state in multi-select mode, then reports the result; ad cells are ignored.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag(R.id.tag_first_id);
                    int type = draftManagers.get(pos).getType();
                    if (type != 0) {
                        return;
                    }
                    selectPos = pos;
                    if (SysConfig.isDraftIsSelest) {
                        if (isExistence(draftManagers.get(selectPos).getProjectDraft())) {
                            selectProjectDraft.remove(draftManagers.get(selectPos).getProjectDraft());
                        } else {
                            selectProjectDraft.add(draftManagers.get(selectPos).getProjectDraft());
                        }
                        // lastPos moves to the tapped cell, and both the old and new cells are
                        // redrawn so that only the new one shows its selection look.
                        int temp = lastPos;
                        lastPos = selectPos;
                        notifyItemChanged(selectPos);
                        notifyItemChanged(temp);
                    } else {
                        // Tapping the highlighted cell again clears the highlight. Example: tap 2
                        // with lastPos -1, so both become 2; tap 2 again, so both go back to -1
                        // and the listener receives null.
                        if (selectPos == lastPos) {
                            int tempSelect = selectPos;
                            int tempLast = lastPos;
                            selectPos = -1;
                            lastPos = -1;
                            notifyItemChanged(tempSelect);
                            notifyItemChanged(tempLast);
                        } else {
                            int tmpLastPos = lastPos;
                            lastPos = selectPos;
                            notifyItemChanged(selectPos);
                            notifyItemChanged(tmpLastPos);
                        }

                    }
                    // draftAdapterListener is called without a null check here, so it must be set
                    // before cells can be tapped.
                    draftAdapterListener.onClickItem(selectPos == -1 ? null : draftManagers.get(selectPos).getProjectDraft());
                }
            });
            // A long press toggles this draft's checked state and switches on multi-select mode if
            // it was off. That switch needs a full refresh because every cell changes its buttons.
            layout.setOnLongClickListener(view -> {
                int pos = (int) view.getTag(R.id.tag_first_id);
                int type = draftManagers.get(pos).getType();
                if (type != 0) {
                    return true;
                }
                selectPos = pos;
                if (isExistence(draftManagers.get(selectPos).getProjectDraft())) {
                    selectProjectDraft.remove(draftManagers.get(selectPos).getProjectDraft());
                } else {
                    selectProjectDraft.add(draftManagers.get(selectPos).getProjectDraft());
                }

                if (!SysConfig.isDraftIsSelest) {
                    SysConfig.isDraftIsSelest = true;
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(selectPos);
                    notifyItemChanged(lastPos);
                }
                lastPos = selectPos;
                draftAdapterListener.onLongClickItem(draftManagers.get(selectPos).getProjectDraft());
                return true;
            });
            // In multi-select mode the button acts as a check box, just like a tap on the cell.
            // Otherwise the highlight is cleared and deletion is requested through the listener
            // with the list position; the adapter deletes nothing itself here.
            delButton.setOnClickListener(view -> {
                int pos = (int) view.getTag(R.id.tag_first_id);
                int type = draftManagers.get(pos).getType();
                if (type != 0) {
                    return;
                }
                selectPos = pos;
                if (SysConfig.isDraftIsSelest) {
                    if (isExistence(draftManagers.get(selectPos).getProjectDraft())) {
                        selectProjectDraft.remove(draftManagers.get(selectPos).getProjectDraft());
                    } else {
                        selectProjectDraft.add(draftManagers.get(selectPos).getProjectDraft());
                    }
                    int temp = lastPos;
                    lastPos = selectPos;
                    notifyItemChanged(selectPos);
                    notifyItemChanged(temp);
                    draftAdapterListener.onClickItem(selectPos == -1 ? null : draftManagers.get(selectPos).getProjectDraft());
                } else {
                    selectPos = -1;
                    lastPos = -1;
                    Log.e("tag", " pos=" + pos);
                    draftAdapterListener.onClickDraftDel(draftManagers.get(pos).getProjectDraft(), pos);
                }
            });
            editButton.setImageResource(R.drawable.btn_home_draft_edit_selector);
            // Cell height is half of the screen width left after three 15dp gaps. Example: a
            // 1080px screen at density 3 has 45px gaps, giving (1080 - 135) / 2 = 472px. The ad
            // container gets the same height.
            layout.getLayoutParams().height = (int) ((DensityUtil.getScreenWidth(context) - (DensityUtil.dpToPx(context, 15) * 3.0F)) / 2.0F);
            adView.getLayoutParams().height = (int) ((DensityUtil.getScreenWidth(context) - (DensityUtil.dpToPx(context, 15) * 3.0F)) / 2.0F);
        }

        private View findViewById(int id) {
            return itemView.findViewById(id);
        }

        /**
         * The unused part is made INVISIBLE rather than GONE, so it keeps its space and both kinds
         * of cell stay the same height.
         */
        public void showMedia() {
            layout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.INVISIBLE);
        }

        public void showAD() {
            layout.setVisibility(View.INVISIBLE);
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A damaged draft or an invalid current memento gets the missing icon and no edit button.
     * Otherwise the edit button is shown and the thumbnail of the first video is loaded through
     * ThumbnailCache, if that video has a path.
     */
    private void buildDraftIcon(ProjectDraft draft, final DraftHolder draftHolder, final int position) {
        if (draft.checkDamage()) {

            draftHolder.draftIcon.setImageResource(R.mipmap.img_draft_miss_icon);
            draftHolder.editButton.setVisibility(View.GONE);
            return;
        }

        ProjectMemento memento = draft.getNowMemento();
        if (!memento.checkValid()) {
            draftHolder.draftIcon.setImageResource(R.mipmap.img_draft_miss_icon);
            draftHolder.editButton.setVisibility(View.GONE);
            return;
        }

        String filePath = memento.firstVideoPath();

        draftHolder.editButton.setVisibility(View.VISIBLE);
        if (filePath != null) {
            ThumbnailCache.getInstance()
                    .loadThumbnail(PlayerSettings.context, filePath, new ThumbnailCache.CropListener() {
                        // the holder may have been recycled, so look up the one now showing this position
                        private DraftHolder findHolderByPosition() {
                            if (layoutManager == null) {
                                return null;
                            }

                            // The position was captured at bind time and the list may have shrunk
                            // since then, so a stale index yields null instead of a lookup.
                            if (position < 0 || position >= getItemCount()) {
                                return null;
                            }

                            DraftHolder draftHolderForItem = null;

                            synchronized (layoutManager) {
                                try {
                                    // Returns null when the layout manager has no view laid out at
                                    // that position, and then no holder in the list matches.
                                    View itemview = layoutManager.findViewByPosition(position);
                                    synchronized (viewHolderList) {
                                        for (RecyclerView.ViewHolder holder : viewHolderList) {
                                            if (holder.itemView == itemview) {
                                                if (holder instanceof DraftAdapter.DraftHolder) {
                                                    draftHolderForItem = (DraftHolder) holder;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            return draftHolderForItem;
                        }

                        @Override
                        public void onBitmapCropFinish(Bitmap bitmap, boolean isFirst) {
                            // A missing or recycled bitmap is dropped, so the cell keeps its
                            // transparent placeholder.
                            if (bitmap == null || bitmap.isRecycled()) {
                                return;
                            }

                            // With isFirst the holder captured at request time is used directly.
                            // Otherwise the holder now showing the position is preferred, falling
                            // back to the captured one only while it still shows this position.
                            if (isFirst) {
                                draftHolder.draftIcon.setImageBitmap(bitmap);
                            } else {
                                DraftHolder draftHolderForItem = findHolderByPosition();
                                if (draftHolderForItem != null) {
                                    draftHolderForItem.draftIcon.setImageBitmap(bitmap);
                                } else if (draftHolder.getAdapterPosition() == position) {
                                    draftHolder.draftIcon.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
        }
    }

    // 判断数据是否存在
    public boolean isExistence(ProjectDraft projectDraft) {
        // Scans every entry and compares by reference, so another ProjectDraft object for the same
        // draft does not count as selected. Null yields false.
        boolean Existencd = false;
        if (projectDraft != null && selectProjectDraft != null) {
            for (int i = 0; i < selectProjectDraft.size(); i++) {
                if (selectProjectDraft.get(i) == projectDraft) {
                    Existencd = true;
                }
            }
        }
        return Existencd;
    }

    /**
     * True when at least one draft is checked.
     */
    public boolean checkCheckbox() {
        return selectProjectDraft.size() >= 1;
    }

    public void cancelCheckbox() {
        SysConfig.isDraftIsSelest = false;
        selectPos = -1;
        lastPos = -1;
        selectProjectDraft.clear();
        notifyDataSetChanged();
    }

    /**
     * Compares against every list entry, the ad entry included. selecAll also adds the ad entry's
     * null, so the counts match right after it.
     */
    public boolean isSelectAll() {
        return selectProjectDraft.size() == draftManagers.size();
    }

    /**
     * Adds the draft of every entry, which includes null for an ad entry; delSelectProjectDrafts
     * skips that null.
     */
    public void selecAll() {
        selectProjectDraft.clear();
        for (int i = 0; i < draftManagers.size(); i++) {
            selectProjectDraft.add(draftManagers.get(i).getProjectDraft());
        }
        notifyDataSetChanged();
    }

    /**
     * Deletes the draft through ProjectDraft.delProjectDraft and removes it from the manager, then
     * reloads. A null draft only triggers the reload. The reload also drops any ad entry.
     */
    public void delProjectDraft(ProjectDraft projectDraft, int position) {
        if (projectDraft != null) {
            projectDraft.delProjectDraft();
            ProjectDraftManager.getInstance().delProjectDraft(projectDraft);
        }
        getData();
        notifyDataSetChanged();
    }

    /**
     * Deletes every checked draft, empties the selection and reloads; SysConfig.isDraftIsSelest
     * stays as it was.
     */
    public void delSelectProjectDrafts() {
        for (int i = 0; i < selectProjectDraft.size(); i++) {
            ProjectDraft projectDraft = selectProjectDraft.get(i);
            // the ad entry has no draft
            if (projectDraft == null) {
                continue;
            }
            projectDraft.delProjectDraft();
            ProjectDraftManager.getInstance().delProjectDraft(projectDraft);
        }
        selectProjectDraft.clear();
        getData();
        notifyDataSetChanged();
    }

    /**
     * Pairs a draft with its cell type, so that the ad slot can sit in the same list as the
     * drafts.
     */
    public class ProjectDraftDraft {
        // 0 for a draft, 1 for the ad
        int type;
        ProjectDraft projectDraft;

        public ProjectDraftDraft(ProjectDraft projectDraft, int type) {
            this.projectDraft = projectDraft;
            this.type = type;
        }

        public ProjectDraft getProjectDraft() {
            return projectDraft;
        }

        public void setProjectDraft(ProjectDraft projectDraft) {
            this.projectDraft = projectDraft;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Callbacks for cell actions. The pos given to onClickDraftDel indexes the adapter's list,
     * which counts the ad entry.
     */
    public interface DraftAdapterListener {
        void onClickDraftEdit(ProjectDraft draft);

        void onClickDraftDel(ProjectDraft draft, int pos);

        void onClickItem(ProjectDraft draft);

        void onLongClickItem(ProjectDraft draft);
    }

}
