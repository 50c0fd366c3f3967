/*
 * Shows saved project drafts in a two-column grid and handles editing a draft, deleting one draft,
 * and deleting several checked drafts. onCreateView only finds the views. The grid and adapter are
 * built on the first onResume in which the host has marked the fragment visible, and then the
 * drafts are rescanned and reloaded. Later resumes rescan only while the shared DRAFT_IS_REF flag
 * is set. Selection mode is shared with the host activity, which must be a VideoManageAty.
 * checkboxState and cancelCheckboxState switch its select button and this fragment's delete bar on
 * and off. selectAllCheck is the host's entry point for toggling select-all.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.framgent;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.NetUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.VideoActivity;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.VideoManageAty;
import videoeditor.vlogeditor.youtubevlog.vlogstar.dialog.CustomDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.DraftAdapter;

public class FindDraftFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private DraftAdapter draftAdapter;
    private GridLayoutManager layoutManager;
    private LinearLayout noData;
    private TextView tvNoData;
    private int iconSize;
    private View delLayout;
    /**
     * Lets the ad check run at most once per fragment instance, on the first visible resume.
     */
    private boolean isShowDa = true;
    /**
     * Keeps initView to one run. It adds an item decoration, so a second run would stack the
     * spacing.
     */
    private boolean isOneRun = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_draft, container, false);
        recyclerView = rootView.findViewById(R.id.draft_recycview);
        delLayout = rootView.findViewById(R.id.del_layout);
        noData = rootView.findViewById(R.id.no_video_text_layout);
        tvNoData = rootView.findViewById(R.id.no_video_text);

        // Both shared flags are cleared whenever the view is recreated, so a new view starts
        // outside selection mode with no rescan pending.
        SysConfig.DRAFT_IS_REF = false;
        SysConfig.isDraftIsSelest = false;
        // Example: on a 1080 px screen at density 3, dip2px gives 90 px for the two 15dp margins,
        // so (1080 - 90) / 2 = 495 px.
        iconSize = (DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 15 * 2)) / 2;
        return rootView;
    }


    private void initView() {
        // The method returns when onCreateView has not run, because every view used below comes
        // from it.
        if(recyclerView == null) {
            return;
        }

        tvNoData.setText(R.string.no_data_draft);

        layoutManager = new GridLayoutManager(getContext(), 2);
        draftAdapter = new DraftAdapter(getContext(), layoutManager);
        // The 15dp gutter matches the margins used for iconSize.
        recyclerView.addItemDecoration(new RecyclerItemDecoration(DensityUtil.dip2px(getContext(), 15)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(draftAdapter);
        refreshNoData();

        /**
         * 删除当前选中的草稿
         */
        delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirms before deleting every checked draft. The right button deletes, and the
                // left button only closes the dialog.
                CustomDialog customDialog = new CustomDialog(getContext());
                customDialog.setTitle("Delete the work");
                customDialog.setContent("Deleting this work will not cause the draft to be deleted.");
                customDialog.setDelete(getResources().getString(R.string.delete));
                customDialog.setCancel(getResources().getString(R.string.cancel));
                customDialog.show();
                customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                    @Override
                    public void onClickLeft(View v) {
                        customDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View v) {
                        customDialog.dismiss();
                        // After the deletion, refreshNoData shows the empty view and leaves
                        // selection mode if no drafts remain.
                        draftAdapter.delSelectProjectDrafts();
                        refreshNoData();
                    }
                });
            }
        });

        draftAdapter.setDraftAdapterListener(new DraftAdapter.DraftAdapterListener() {

            /**
             * 点击草稿编辑按钮
             */
            @Override
            public void onClickDraftEdit(ProjectDraft draft) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                // Only the project type goes in the extras. The draft itself goes through the
                // static ProjectDraftHolder, which is set before startActivity.
                intent.putExtra("project_type_key", 4);
                ProjectDraftHolder.SetProjectDraft(draft);
                startActivity(intent);

                Answers.getInstance().logCustom(new CustomEvent("home")
                        .putCustomAttribute("button", "Draft edit"));
            }

            @Override
            public void onClickDraftDel(ProjectDraft draft, int position) {
                CustomDialog customDialog = new CustomDialog(getContext());
                customDialog.setTitle(getResources().getString(R.string.delete_the_draft));
                customDialog.setContent(getResources().getString(R.string.draft_delete_hint));
                customDialog.setDelete(getResources().getString(R.string.delete));
                // No cancel text is set here, so the left button keeps the text from the layout.
                customDialog.show();
                customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                    @Override
                    public void onClickLeft(View v) {
                        customDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View v) {
                        customDialog.dismiss();
                        // Removes the one draft at its adapter position, then refreshes the empty
                        // state.
                        draftAdapter.delProjectDraft(draft, position);
                        refreshNoData();

                        Answers.getInstance().logCustom(new CustomEvent("home")
                                .putCustomAttribute("button", "Invalid Draft"));
                    }
                });
            }

            /**
             * 点击item
             */
            @Override
            public void onClickItem(ProjectDraft draft) {
                // A tap changes the controls only in selection mode. The adapter's checkCheckbox
                // result decides between showing the selection controls and leaving selection
                // mode.
                if (SysConfig.isDraftIsSelest) {
                    if (draftAdapter.checkCheckbox()) {
                        checkboxState();
                    } else {
                        cancelCheckboxState();
                    }
                }
            }

            /**
             * 长按item
             */
            @Override
            public void onLongClickItem(ProjectDraft draft) {
                // Unlike a tap, a long press updates the controls even when selection mode is off.
                if (draftAdapter.checkCheckbox()) {
                    checkboxState();
                } else {
                    cancelCheckboxState();
                }
            }
        });
    }

    /**
     * 刷新没有数据页面
     */
    private void refreshNoData() {
        Log.e("tag", " sdfadsfsaf=" + 1238745123);
        // With no drafts, the empty view is shown and selection mode is closed. Otherwise the
        // empty view is hidden.
        if (ProjectDraftManager.getInstance().getCount() <= 0) {
            noData.setVisibility(View.VISIBLE);
            cancelCheckboxState();
        } else {
            noData.setVisibility(View.GONE);
        }

    }

    /**
     * @Description 显示多选按钮时，刷新主界面“取消”、“删除”按钮的显示
     */
    private void checkboxState() {
        ((VideoManageAty) getActivity()).setSelectVisibility(View.VISIBLE);
        delLayout.setVisibility(View.VISIBLE);
        // The host's button reads Cancel when every draft is checked and Select all otherwise, so
        // one button toggles both ways.
        if (draftAdapter.isSelectAll()) {
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.cancel));
        } else {
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.select_all));
        }
    }

    /**
     * @Description 隐藏多选按钮时，刷新主界面“取消”、“删除”按钮的显示
     */
    private void cancelCheckboxState() {
        Log.e("tag", " sdfadsfsaf=" + 12312);
        ((VideoManageAty) getActivity()).setSelectVisibility(View.GONE);
        delLayout.setVisibility(View.GONE);
        draftAdapter.cancelCheckbox();
    }

    @Override
    public void selectAllCheck() {
        // When every draft is checked, the label goes back to Select all and selection mode
        // closes. Otherwise every draft is checked and the label offers Cancel.
        if (draftAdapter.isSelectAll()) {
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.select_all));
            cancelCheckboxState();
        } else {
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.cancel));
            draftAdapter.selecAll();
        }
    }

    /**
     * 获取选中的状态
     */
    @Override
    public String getSelectState()
    {
        // Outside selection mode the method returns an empty string. Inside it, the label matches
        // the one checkboxState sets.
        if (SysConfig.isDraftIsSelest){
            if (draftAdapter.isSelectAll()) {
                return getResources().getString(R.string.cancel);
            } else {
               return getResources().getString(R.string.select_all);
            }
        }else{
            return "";
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On the first visible resume, this builds the grid, rescans the drafts and reloads the
        // adapter.
        if (isUserVisible()&&isOneRun){
            isOneRun =false;
            initView();
            ProjectDraftManager.getInstance().searchNativeDrafts();
            // draftAdapter stays null if initView returned early.
            if(draftAdapter != null) {
                draftAdapter.getData();
                draftAdapter.notifyDataSetChanged();
            }
        }
        // onResume does not clear this flag, so every resume rescans while it stays set.
        if(SysConfig.DRAFT_IS_REF) {
            ProjectDraftManager.getInstance().searchNativeDrafts();
            if(draftAdapter != null) {
                draftAdapter.getData();
                draftAdapter.notifyDataSetChanged();
            }
        }
        // Runs once per instance, and only after the fragment is marked visible.
        if(isShowDa&&isUserVisible()) {
            isShowDa = false;
            callShowAd();
        }
    }

    private void callShowAd() {
        // The ad step is skipped when there is no network or no draft.
        if(!NetUtil.isNetworkAvailable(getActivity())) {
            return;
        }
        Log.e("TAG", "AD广告 开始加载草稿广告");
        if (ProjectDraftManager.getInstance().getCount() <= 0) {
            return;
        }
        loadFacebookNativeAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Spaces a two-column grid. Every cell gets the full gap below it, the full gap on its outer
     * side and half the gap on its inner side.
     */
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Stored as a float so the half gap is divided before it is truncated.
         */
        private float itemSpace;

        public RecyclerItemDecoration(int itemSpace) {
            this.itemSpace = itemSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.bottom = (int) itemSpace;
            // The column comes from position parity, which assumes two columns with one span per
            // item. Example with a 40 px gap: position 4 gives 4 % 2 = 0, so left is 40 and right
            // is 20. Position 5 gets left 20 and right 40, so the gap between them is 40 px.
            int position = parent.getChildLayoutPosition(view);
            int span = position % 2;
            if (span == 0) {
                outRect.left = (int) itemSpace;
                outRect.right = (int) (itemSpace / 2);
            } else if (span == 1) {
                outRect.left = (int) (itemSpace / 2);
                outRect.right = (int) itemSpace;
            }
        }
    }

    private void loadAdmobNormalAd(){
    }

    private void loadFacebookNativeAd(){
    }
}
