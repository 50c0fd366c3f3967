/*
 * Shows the user's finished videos in a two-column grid and handles playing, sharing, single
 * deletion and multi-select deletion. onCreateView only looks up views; the grid, adapter and
 * listeners are built on the first onResume while the fragment is visible, and the adapter then
 * loads its data. Selection mode is read from the static flag SysConfig.isWorkIsSelest, which
 * onCreateView resets to false. checkboxState and cancelCheckboxState keep the host
 * VideoManageAty's select button and the local delete bar in step with the adapter's checkboxes.
 * Both confirmed-delete paths end in refreshNoData, which shows the empty message and leaves
 * selection mode once the adapter is empty.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.framgent;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.VideoManageAty;
import videoeditor.vlogeditor.youtubevlog.vlogstar.dialog.CustomDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.WorkAdapter;

public class FindMyWorkFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView tvNoData;
    private WorkAdapter draftAdapter;
    private LinearLayout noData;
    /**
     * Guards onResume so initView runs only once; a second run would add another item decoration
     * and build a new adapter.
     */
    boolean isOneRun = true;
    private GridLayoutManager layoutManager;
    /**
     * Bar holding the bulk delete action, visible only while checkboxes are in use.
     */
    private View delLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_work, container, false);
        // Each new view starts outside selection mode; the flag is static and can be read by other
        // code.
        SysConfig.isWorkIsSelest = false;
        recyclerView = view.findViewById(R.id.draft_recycview);
        noData = view.findViewById(R.id.no_video_text_layout);
        tvNoData = view.findViewById(R.id.no_video_text);
        delLayout = view.findViewById(R.id.del_layout);
        return view;

    }


    private void initView(){
        // Returns early if onCreateView has not inflated the views yet.
        if (tvNoData == null || recyclerView == null) return;
        tvNoData.setText(R.string.no_data_work);
        layoutManager = new GridLayoutManager(getContext(), 2);
        draftAdapter = new WorkAdapter(getContext(), layoutManager);

        // A 15 dp gap converted to pixels; the decoration halves it again for the sides.
        int space = DensityUtil.dpToPx(getContext(), 15.0F);
        recyclerView.addItemDecoration(new FindMyWorkFragment.RecyclerItemDecoration(space));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(draftAdapter);

        refreshNoData();


        // Bulk delete: after confirmation the adapter removes every checked work and the empty
        // state is rechecked.
        delLayout.setOnClickListener(v -> {
            CustomDialog customDialog = new CustomDialog(getContext());
            customDialog.setTitle("Delete the work");
            customDialog.setContent("Deleting this work will not cause the draft to be deleted.");
            customDialog.setDelete(getResources().getString(R.string.delete));
            customDialog.setCancel(getResources().getString(R.string.cancel));
            customDialog.show();
            customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                @Override
                public void onClickLeft(View view) {
                    customDialog.dismiss();
                }

                @Override
                public void onClickRight(View view) {
                    customDialog.dismiss();
                    draftAdapter.delselectProjectWorks();
                    refreshNoData();
                }
            });
        });


        draftAdapter.setDraftAdapterListener(new WorkAdapter.DraftAdapterListener() {

            @Override
            public void playVideo(VideoItemInfo info) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // A null path skips the player, but the analytics event below is still logged.
                if(info.getPath()!=null){
                    File file = new File(info.getPath());
                    try {
                        // getUriForFile runs on every API level, so if it throws, the catch skips
                        // startActivity even below API 23, where the file URI would have been
                        // chosen.
                        Uri contentUri = FileProvider.getUriForFile(getActivity(), SysConfig.FILE_PROVIDER, file);
                        Uri uriForFile = Build.VERSION.SDK_INT < 23 ? Uri.fromFile(file) : contentUri;
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uriForFile, "video/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Answers.getInstance().logCustom(new CustomEvent("home")
                        .putCustomAttribute("button", "studio play"));

            }

            @Override
            public void delVideo(VideoItemInfo info, int pos) {
                // The analytics event for this delete is logged when the dialog opens, not when
                // deletion is confirmed.
                CustomDialog customDialog = new CustomDialog(getContext());
                customDialog.setTitle(getResources().getString(R.string.delete_the_work));
                customDialog.setContent(getResources().getString(R.string.my_work_delete_hint));
                customDialog.setDelete(getResources().getString(R.string.delete));
                customDialog.show();

                customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                    @Override
                    public void onClickLeft(View view) {
                        customDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view) {
                        // Removes the item at pos, then rechecks the empty state before closing
                        // the dialog.
                        draftAdapter.delProjectWorks(info, pos);

                        refreshNoData();
                        customDialog.dismiss();
                    }
                });

                Answers.getInstance().logCustom(new CustomEvent("home")
                        .putCustomAttribute("button", "studio del"));
            }

            @Override
            public void shareVideo(VideoItemInfo info) {
                // Any exception while building the URI or starting the send intent is printed and
                // the share is dropped; the event is logged either way.
                try {
                    File file = new File(info.getPath());
                    Uri uri = FileProvider.getUriForFile(getActivity(), SysConfig.FILE_PROVIDER, file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Answers.getInstance().logCustom(new CustomEvent("home")
                        .putCustomAttribute("button", "studio share"));
            }

            @Override
            public void onClickItem(VideoItemInfo info) {
                // Taps only change the selection bar while selection mode is on; otherwise nothing
                // happens here.
                if (SysConfig.isWorkIsSelest){
                    if (draftAdapter.checkCheckbox()){
                        checkboxState();
                    }else {
                        cancelCheckboxState();
                    }
                }
            }

            @Override
            public void onLongClickItem(VideoItemInfo info) {
                // Unlike a tap, a long press updates the selection bar without checking the mode
                // flag.
                if (draftAdapter.checkCheckbox()){
                    checkboxState();
                }else {
                    cancelCheckboxState();
                }

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // isUserVisible comes from BaseFragment; if it is false, isOneRun stays true and setup
        // waits for a later visible onResume.
        if (isUserVisible()) {
            if (isOneRun) {
                isOneRun = false;
                initView();
                if (draftAdapter != null){
                    // Data is loaded only on this first visible resume; later resumes do not
                    // reload it.
                    draftAdapter.getData();
                }
            }
        }
    }




    private void refreshNoData() {
        if (draftAdapter.isNoData()) {
            noData.setVisibility(View.VISIBLE);
            // An empty list also leaves selection mode, hiding the select button and the delete
            // bar.
            cancelCheckboxState();
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public String getSelectState() {
        // Label for the host's select button: empty outside selection mode, cancel when everything
        // is selected, otherwise select all.
        if (SysConfig.isWorkIsSelest){
            if (draftAdapter.isSelectAll()){
                return getResources().getString(R.string.cancel);
            }else {
                return getResources().getString(R.string.select_all);
            }
        }else {
            return "";
        }
    }

    /**
     * Enters or refreshes selection mode; the casts require the host activity to be
     * VideoManageAty.
     */
    private void checkboxState() {
        ((VideoManageAty)getActivity()).setSelectVisibility(View.VISIBLE);
        delLayout.setVisibility(View.VISIBLE);
        if (draftAdapter.isSelectAll()){
            ((VideoManageAty)getActivity()).setSelectText(getResources().getString(R.string.cancel));
        }else {
            ((VideoManageAty)getActivity()).setSelectText(getResources().getString(R.string.select_all));
        }
    }

    private void cancelCheckboxState(){
        ((VideoManageAty)getActivity()).setSelectVisibility(View.GONE);
        delLayout.setVisibility(View.GONE);
        // Besides hiding the controls, this clears the adapter's checkboxes.
        draftAdapter.cancelCheckbox();
    }


    // Spaces the items of a two-column grid so the outer edges get the full gap
    // and the middle gap is split between both columns.
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration{
        private float itemSpace;

        public RecyclerItemDecoration(int space){
            // Integer division: a space of 30 px gives itemSpace 15, and 31 px also gives 15.
            this.itemSpace = space / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = (int) itemSpace;

            // The column comes from the parity of the layout position, which holds while each item
            // spans one of the two columns. With itemSpace 15, left items get left 15 and right 7,
            // right items get left 7 and right 15, so the middle gap is 14 px and every cell has
            // 15 px below it.
            int position = parent.getChildLayoutPosition(view) % 2;
            if (position == 0) {
                outRect.left = (int) itemSpace;
                outRect.right = (int) (itemSpace / 2);
            } else if (position == 1) {
                outRect.left = (int) (itemSpace / 2);
                outRect.right = (int) itemSpace;
            }
        }
    }

    @Override
    public void selectAllCheck() {
        // Toggles: if everything is already selected it leaves selection mode entirely; otherwise
        // it checks every item and relabels the button cancel.
        if (draftAdapter.isSelectAll()){
            ((VideoManageAty)getActivity()).setSelectText(getResources().getString(R.string.select_all));
            cancelCheckboxState();
        }else {
            ((VideoManageAty)getActivity()).setSelectText(getResources().getString(R.string.cancel));
            draftAdapter.selecAll();
        }
    }
}
