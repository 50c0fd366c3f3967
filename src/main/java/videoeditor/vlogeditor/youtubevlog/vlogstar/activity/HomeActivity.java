/*
 * Home screen: builds a two-column RecyclerView grid backed by HomeAdapter and acts as that
 * adapter's listener for every click. Header buttons start other screens, or pick one video
 * through the gallery and open the speed or MP3 tool once the pick returns OK. Deleting drafts and
 * saved videos goes through a dialog and ends by reloading the adapter's lists. The lists are also
 * reloaded on each resume, so returning from the editor shows current data. Back asks before
 * leaving.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.rate.RateUtil;
import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.dialog.HintDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.StudioInfoProvider;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.DraftBadDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.DraftDelDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.ExitDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.RecommendDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.HomeAdapter;

/**
 * The launcher: a header row with the tools, then a two-column grid of drafts or saved videos.
 */
public class HomeActivity extends FragmentActivityTemplate implements HomeAdapter.HomeAdapterListener {
    /** Folder of the local copies of the bundled music tracks. */
    public static String dir;
    /**
     * Request codes that tell onActivityResult which tool to open once the gallery returns.
     */
    private static final int REQUEST_SPEED = 1;
    private static final int REQUEST_MP3 = 2;
    private HomeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field so the path can be read without a HomeActivity instance; it is
        // set again on every create.
        dir = SysConfig.getMusicPath();
        setContentView(R.layout.activity_home);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Two spans per row; the lookup below lets some rows take both.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // The lookup reads the adapter field when it runs, so the adapter must be assigned before
        // the grid asks for span sizes.
        adapter = new HomeAdapter(this, layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the header (view type 3) and the empty-list placeholder (7) take the whole row
                int viewType = adapter.getItemViewType(position);
                // A header or placeholder row returns 2 and fills the row; each draft or video
                // cell returns 1, so two of them sit side by side.
                return viewType == 3 || viewType == 7 ? 2 : 1;
            }
        });
        adapter.setHomeAdapterListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads drafts and saved videos on every resume, so changes made while this screen was
        // hidden show when the user comes back.
        adapter.updateDraftAndStudios();
    }

    @Override
    public void onClickFromHeader(View v) {
        switch (v.getId()) {
            case R.id.btn_home_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.btn_home_edit:
                startActivity(new Intent(this, VideoManageAty.class));
                break;
            case R.id.btn_home_speed:
                pickOneVideo(REQUEST_SPEED);
                break;
            case R.id.btn_home_rotate:
                pickOneVideo(REQUEST_MP3);
                break;
            case R.id.btn_video_effects:
                // The effects button opens app rating where SysConfig.isChina is set, and a
                // recommendation dialog everywhere else.
                if (SysConfig.isChina) {
                    RateUtil.rateApp(this);
                } else {
                    new RecommendDialog(this).show();
                }
                break;
            case R.id.btn_stay_tuned:
                new HintDialog(this, 2000).show();
                break;
        }
    }

    /** Opens the gallery on its video page alone; the picked video comes back in the "Tag" preferences. */
    private void pickOneVideo(int requestCode) {
        Intent intent = new Intent(this, VideoManageAty.class);
        intent.putExtra("gallery_type_key", 2);
        // The request code comes back unchanged in onActivityResult; nothing from the returned
        // Intent is read there.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, opens no tool.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SPEED) {
            startActivity(new Intent(this, SpeedActivity.class));
        } else if (requestCode == REQUEST_MP3) {
            startActivity(new Intent(this, VideoToMP3Activity.class));
        }
    }

    @Override
    public void onClickInvalidDraft(ProjectDraft draft) {
        // An invalid draft gets the same handling as a damaged one: a dialog offering to delete
        // it.
        onClickDamageDraft(draft);
    }

    @Override
    public void onClickDamageDraft(ProjectDraft draft) {
        final DraftBadDialog dialog = new DraftBadDialog(this);
        dialog.show();
        dialog.setTitleContext(getString(R.string.home_draft_bad));
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.btn_exit_ok) {
                // Deletes straight away; this dialog is itself the confirmation, so confirmDelete
                // is not used.
                deleteDrafts(java.util.Collections.singletonList(draft));
            }
            // Dismissed for either button, so the other button just closes the dialog.
            dialog.dismiss();
        });
    }

    @Override
    public void onClickDraftEdit(ProjectDraft draft) {
        // The editor reads the draft from the static ProjectDraftHolder, not from the intent;
        // project_type_key 4 makes it continue that draft.
        ProjectDraftHolder.SetProjectDraft(draft);
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("project_type_key", 4);
        startActivity(intent);
    }

    @Override
    public void onClickDraftDel(ProjectDraft draft, int position) {
        // A single delete reuses the bulk path with a one-element list; position is not used.
        onAllDraftDel(java.util.Collections.singletonList(draft));
    }

    @Override
    public void onAllDraftDel(List<ProjectDraft> draftList) {
        // Copied so the list that gets deleted is the one shown when the dialog opened, even if
        // the caller's list changes meanwhile.
        final List<ProjectDraft> drafts = new ArrayList<>(draftList);
        confirmDelete(R.string.delete_the_draft, R.string.draft_delete_hint, () -> deleteDrafts(drafts));
    }

    private void deleteDrafts(List<ProjectDraft> drafts) {
        for (ProjectDraft draft : drafts) {
            // Each draft is removed through the shared ProjectDraftManager, and the adapter is
            // reloaded once after the loop rather than once per draft.
            ProjectDraftManager.getInstance().delProjectDraft(draft);
        }
        adapter.updateDraftAndStudios();
    }

    @Override
    public void onUpdateDatas() {
        // Only notifies the grid; no list is reloaded here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickVideoDel(VideoItemInfo videoItemInfo, StudioInfoProvider studioInfoProvider, List<VideoItemInfo> infoList) {
        // Same one-element-list reuse as for drafts.
        onAllVideoDel(java.util.Collections.singletonList(videoItemInfo), studioInfoProvider, infoList);
    }

    @Override
    public void onAllVideoDel(List<VideoItemInfo> videoItemInfoList, StudioInfoProvider studioInfoProvider, List<VideoItemInfo> infoList) {
        // Copied for the same reason as the draft list: the deleted set is fixed when the dialog
        // opens.
        final List<VideoItemInfo> videos = new ArrayList<>(videoItemInfoList);
        confirmDelete(R.string.delete_the_work, R.string.my_work_delete_hint, () -> {
            for (VideoItemInfo info : videos) {
                studioInfoProvider.deleteVideoItemInfo(info);
            }
            adapter.updateDraftAndStudios();
        });
    }

    /**
     * Shared confirm step: delete runs only when the OK button is tapped, and any click dismisses
     * the dialog.
     */
    private void confirmDelete(int title, int reminder, Runnable delete) {
        final DraftDelDialog dialog = new DraftDelDialog(this);
        dialog.show();
        dialog.setTitleContext(getString(title));
        dialog.setReminderContext(getString(reminder));
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.btn_exit_ok) {
                delete.run();
            }
            dialog.dismiss();
        });
    }

    @Override
    public void onClickVideoShare(VideoItemInfo videoItemInfo, int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // Lets the receiving app read the content URI, which it could not open without this grant.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, videoUri(videoItemInfo));
        // A null title leaves the chooser with the system's default title.
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onClickPlayVideo(VideoItemInfo videoItemInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(videoUri(videoItemInfo), "video/*");
        startActivity(intent);
    }

    private Uri videoUri(VideoItemInfo videoItemInfo) {
        // Files are shared as FileProvider content URIs under the authority
        // SysConfig.FILE_PROVIDER. getUriForFile throws IllegalArgumentException for a file
        // outside the paths that provider is configured for.
        return FileProvider.getUriForFile(this, SysConfig.FILE_PROVIDER, new File(videoItemInfo.getPath()));
    }

    @Override
    public void onBackPressed() {
        final ExitDialog dialog = new ExitDialog(this);
        dialog.show();
        dialog.setTitleContext(getString(R.string.home_exit_title));
        dialog.setReminderContext(getString(R.string.home_exit_reminder));
        dialog.setOnClickListener(v -> {
            // Dismissed before finish so no dialog window stays attached to the finishing
            // activity.
            dialog.dismiss();
            if (v.getId() == R.id.btn_exit_ok) {
                finish();
            }
        });
    }
}
