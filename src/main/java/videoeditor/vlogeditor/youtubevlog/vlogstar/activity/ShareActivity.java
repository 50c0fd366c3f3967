/*
 * Encodes the static project handed to this screen into an output file, shows the encoding
 * progress, and then offers playback and sharing of the result. onCreate reads the coding type and
 * project type from the intent, wires the buttons and sends analytics about the project. The first
 * onResume sizes the ad area and, 100 ms later, calls codeing, which picks a recorder and starts
 * it with a callback that drives the progress views. The recorder field is shared state: while it
 * is non-null, the back key and the back view ask for confirmation and onDestroy stops the
 * recorder; the stop callback sets it back to null. A wake lock held from onResume to onPause
 * keeps the device awake while encoding runs.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.goodness.ActivityHook;

import java.io.File;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.ffplayerlib.core.Recorder;
import mobi.alriro.ffplayerlib.core.RecordCallback;
import mobi.alriro.ffplayerlib.core.MediaInfo;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.SoftVideoRecorder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.Mp3Recorder;
import mobi.alriro.ffplayerlib.tools.ReverseRecorder;
import mobi.alriro.ffplayerlib.tools.SoftReverseRecorder;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bannerad.BannerAdLoader;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.nativead.NativeAdLoader;
import mobi.alriro.lib.platform.SharePlatform;
import mobi.alriro.lib.share.ShareUtil;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.SysConfigUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.dialog.CustomDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.SaveProgressWidget;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.TagDialog;

public class ShareActivity extends FragmentActivityTemplate {
    private SaveProgressWidget saveProgress;
	private TextView saveDoneText;
	private TextView processText;
	private TextView saveProText;
	/**
	 * Hidden until the stop callback shows it and gives it a click listener that opens the output
	 * file in a viewer app.
	 */
	private ImageView play;
    private ImageView adPreview;
	private FrameLayout dialogLayout;
	/**
	 * Non-null while the tag dialog is attached to dialogLayout; onKeyDown sends back presses to
	 * removeTag while this is set.
	 */
	private TagDialog tagDialog;
    private FrameLayout adLayout;
    private LinearLayout llAdd;
	/**
	 * Stays true until the first onResume finishes, so the ad sizing and the start of encoding run
	 * only once, even if the activity pauses and resumes.
	 */
	private boolean isCreate = true;
	private Handler handler = new Handler();
	private long start;
    /**
     * Created by codeing only when null, so onError can preset a soft recorder before it calls
     * codeing again. It is set to null by the stop callback, by the cancel dialog and by
     * onDestroy.
     */
    private Recorder recorder;
	/**
	 * Created once in onCreate; each onResume acquires it and each onPause releases it, so the
	 * calls stay paired.
	 */
	private WakeLock wakeLock;
    private ShareType type;
    private DecimalFormat df = new DecimalFormat("#0.0");
    private BannerAdLoader  loadTTNativeBannerAD;
    private FrameLayout ad_View;
	/**
	 * Values of the CODING_TYPE_KEY intent extra. codeing chooses the recorder family from them,
	 * and onDestroy frees project resources only for the reverse and speed types.
	 */
	public static final String CODING_TYPE_KEY = "coding_type_key";
	public static final int CODING_TYPE_EDIT_VIDEO = 1;
	public static final int CODING_TYPE_REVERSE = 2;
	public static final int CODING_TYPE_VIDEO_TO_MP3 = 3;
	public static final int CODING_TYPE_SPEED = 4;
	private int codeType = CODING_TYPE_EDIT_VIDEO;
	private View shareContent;
	/**
	 * Used when the intent carries no project_type_key; it is passed back to VideoActivity
	 * whenever this screen returns to the editor.
	 */
	private int projectType  = 5;
	/**
	 * Static, so the caller sets it before this activity runs instead of passing it as an extra.
	 * Encoding, playback, sharing and release all read it, and release empties its clip, audio and
	 * sticker lists.
	 */
	public static ClipSequence videoProject;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHook.attach(this);
		setContentView(R.layout.activity_share);

		// Under the Arabic configuration the back icon is replaced with a horizontally mirrored
		// copy.
		if (SysConfig.isArabic) {
			setScaleBack();
		}

		Intent intent = getIntent();
		// An intent without the extra is treated as a normal edit export.
		codeType = intent.getIntExtra(CODING_TYPE_KEY, CODING_TYPE_EDIT_VIDEO);
		if (intent!=null){
			projectType = intent.getIntExtra("project_type_key", 5);
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on while encoding. It is only created here; onResume
		// acquires it.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
        saveProgress = findViewById(R.id.save_progress_widget);
        adPreview = findViewById(R.id.ad_preview);
		// Hidden while encoding and shown by the stop callback once the output exists.
		shareContent = findViewById(R.id.share_content_layout);
		processText = findViewById(R.id.process_text);
        if(!SysConfig.isChina){
            processText.setTextColor(0xffffffff);
            processText.setBackgroundResource(R.drawable.shape_share_path_text_bg);
        }
		saveDoneText = findViewById(R.id.txt_save_done);
		saveProText = findViewById(R.id.save_progress_text);
		TextView shareText = findViewById(R.id.text_share);
		play = findViewById(R.id.video_save_done_play);
		dialogLayout = findViewById(R.id.dialog);
        adLayout = findViewById(R.id.ad_layout);
        ad_View = findViewById(R.id.ad_view);
        llAdd = findViewById(R.id.ll_add);

		// Returning true consumes every touch on the path label, so taps never reach the views
		// beneath it.
		processText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// While a recorder exists, leaving needs confirmation through dialogCancel. Otherwise the
		// screen finishes, and only edit exports reopen the editor with the same project type.
		findViewById(R.id.gallery_bark).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder != null) {
					dialogCancel();
				} else {
					finish();
					if (codeType == CODING_TYPE_EDIT_VIDEO) {
					Intent i = new Intent(ShareActivity.this, VideoActivity.class);
						i.putExtra("project_type_key", projectType);
					startActivity(i);
					}
					return;
				}
			}
		});
		// Each share button stores its type in the field and passes it to click, which does
		// nothing while no project is set.
		findViewById(R.id.btn_share_youtube).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					type = ShareType.YOUTUBE;
					click(type);
			}
		});
		findViewById(R.id.btn_share_ins).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = ShareType.INSTAGRAM;
				click(type);
			}
		});
		findViewById(R.id.btn_share_whatsapp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                type=ShareType.WHATSAPP;
                click(type);
			}
		});
		findViewById(R.id.btn_share_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type=ShareType.MORE;
				click(type);
			}
		});

		// The share row is hidden for the China configuration and for MP3 output.
		if(SysConfig.isChina || codeType == CODING_TYPE_VIDEO_TO_MP3){
			findViewById(R.id.abroad_share_layout).setVisibility(View.GONE);
		}
		AndroidBug5497Workaround.assistActivity(this);

        Log.e("TAG","AD广告 开始加载Facebook分享页广告");
		adPreview.setVisibility(View.VISIBLE);
        loadFacebookNativeAd();

		// Analytics run only when a project was handed over, and each attribute goes out as its
		// own "share" event.
		if(videoProject!=null){


            // Logs YES only when the sticker list is non-null and non-empty; a null or empty list
            // logs NO.
            if(videoProject.getStickers()!=null&&(videoProject.getStickers()==null||videoProject.getStickers().size()!=0)){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isSticker","YES"));
            }else{
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isSticker","NO"));
            }
            if(videoProject.getAudioCount()>0){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isMusic","YES"));
            }else{
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isMusic","NO"));
            }
            boolean isFilter=false;
            boolean isCutClip=false;
            // A filter on any clip sets isFilter. A clip counts as cut unless it runs exactly from
            // 0 to its source's full duration; for example, start 0 and end 8000 on a 10000 source
            // counts as cut.
            for(MediaClip mediaClip:videoProject.getVideoClips()){
                if(mediaClip.getFilterInfo().getFilter()!=null){
                    isFilter=true;
                }
                if(!(mediaClip.getStartTime()==0&&mediaClip.getEndTime()==mediaClip.getMediaSource().getDuration())){
                        isCutClip=true;
                }
            }

            if(isFilter){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isFilter","YES"));
            }else{
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isFilter","NO"));
            }
            if(isCutClip){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isCut","YES"));
            }else{
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isCut","NO"));
            }
            boolean isVignetting=videoProject.hasVignette();
            if(isVignetting){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isVignetting","YES"));
            }else{
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("isVignetting","NO"));
            }
            String outputTime="";
            Long duration=videoProject.getDuration();
            // Duration is in milliseconds and is unboxed from Long. For example, 45000 fails the
            // 30000 test and passes the 60000 test, so it logs "30s< time <=1min".
            if(duration<=30*1000){
                outputTime="time <=30s";
            }else if(duration<=60*1000){
                outputTime="30s< time <=1min";
            }else if(duration<=180*1000){
                outputTime="1min< time <=3min";
            }else if(duration<=480*1000){
                outputTime="3min< time <=8min";
            }else{
                outputTime="time >8min";
            }
            Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("output time",outputTime));
            // Compares by identity against the five MediaInfo constants; any other resolution logs
            // no size event.
            MediaInfo currentMediaInfo=videoProject.getVideoDpi();
            if(currentMediaInfo== MediaInfo.DPI_320){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("video size","320"));
            }else if(currentMediaInfo==MediaInfo.DPI_480){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("video size","480"));
            }else if(currentMediaInfo==MediaInfo.DPI_640){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("video size","640"));
            }else if(currentMediaInfo==MediaInfo.DPI_720){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("video size","720"));
            }else if(currentMediaInfo==MediaInfo.DPI_1080){
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("video size","1080"));
            }
        }
        // Logged on every create, whether or not a project was set.
        Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("save operation2", "iniData save"));

    }
	/**
	 * Builds a recorder only when the field is null, then starts it with a callback that updates
	 * the views. Any exception from building or starting the recorder is printed and swallowed.
	 */
	private void codeing() {
        try {
            // Pick the encoder by API level and coding type
            if (recorder == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) {
                        recorder = new VideoRecorder(videoProject);
                        // Only edit exports pass the project to
                        // ProjectDraftHolder.ReplaceLatestMemento; speed exports go straight to
                        // encoding.
                        if (CODING_TYPE_EDIT_VIDEO == codeType){
                            ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                        }
                    } else if (codeType == CODING_TYPE_REVERSE) {
                        // A reverse export uses only the first video clip, plus the first audio
                        // group as music when one exists.
                        MediaClip reverseClip = videoProject.getVideoClip(0);
                        ClipGroup musicClip = null;
                        if (videoProject.getAudioCount() > 0) {
                            musicClip = videoProject.getAudioGroup(0);
                        }
                        // On API 18 and above the reverse path uses ReverseRecorder; only the
                        // pre-18 branch uses SoftReverseRecorder.
                        recorder = new ReverseRecorder(videoProject, reverseClip, musicClip);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) {
                        recorder = new VideoRecorder2(videoProject);
                        if (CODING_TYPE_EDIT_VIDEO == codeType){
                            ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                        }
                    } else if (codeType == CODING_TYPE_REVERSE) {
                        MediaClip reverseClip = videoProject.getVideoClip(0);
                        ClipGroup musicClip = null;
                        if (videoProject.getAudioCount() > 0) {
                            musicClip = videoProject.getAudioGroup(0);
                        }
                        recorder = new ReverseRecorder(videoProject, reverseClip, musicClip);
                    }
                } else {
                    if (codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) {
                        recorder = new SoftVideoRecorder(videoProject);
                        if (CODING_TYPE_EDIT_VIDEO == codeType){
                            ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                        }
                    } else if (codeType == CODING_TYPE_REVERSE) {
                        MediaClip reverseClip = videoProject.getVideoClip(0);
                        ClipGroup musicClip = null;
                        if (videoProject.getAudioCount() > 0) {
                            musicClip = videoProject.getAudioGroup(0);
                        }
                        recorder = new SoftReverseRecorder(videoProject, reverseClip, musicClip);
                    }
                }
                // Runs after the API-level branches, which assign nothing for MP3, so MP3 export
                // uses Mp3Recorder on every API level.
                if (codeType == CODING_TYPE_VIDEO_TO_MP3) {
                    recorder = new Mp3Recorder(videoProject);
                }
            }
            recorder.startRecord(new RecordCallback() {
                private long sTime;

                @Override
                public void start() {
                    // The start field feeds the save-time buckets in stop; sTime only feeds the
                    // duration log line.
                    start = System.currentTimeMillis();
                    saveProgress.start();
                    saveProText.setText("0.0%");
                    sTime = System.currentTimeMillis();
                }

                @Override
                public void stop() {
                    Log.i("MyData", "Recorder Time : " + (System.currentTimeMillis() - sTime));
                    // Uses the application context, so the toast does not depend on this activity.
                    Toast.makeText(MyMovieApplication.context, R.string.save_done, Toast.LENGTH_LONG).show();

                    if (!SysConfig.isChina) {
                        processText.setVisibility(View.GONE);
                    }
                    saveProText.setVisibility(View.GONE);
                    saveProgress.stop();

                    shareContent.setVisibility(View.VISIBLE);
                    play.setVisibility(View.VISIBLE);

                    play.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (videoProject.getOutputPath() != null) {
                                File video = new File(videoProject.getOutputPath());

                                try {
                                    // Builds a FileProvider URI with the SysConfig.FILE_PROVIDER
                                    // authority, then replaces it with a plain file URI below API
                                    // 23. An exception, such as a path outside the provider's
                                    // roots, is printed and nothing opens.
                                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, SysConfig.FILE_PROVIDER, video);

                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        uri = Uri.fromFile(video);
                                    }
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    // The MIME type follows the coding type, so MP3 output opens
                                    // in an audio player.
                                    if (codeType == CODING_TYPE_VIDEO_TO_MP3) {
                                        intent.setDataAndType(uri, "audio/*");
                                    } else {
                                        intent.setDataAndType(uri, "video/*");
                                    }

                                    startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });

                    // Registering the file and timing the save happen only when the output path is
                    // non-empty.
                    if (!videoProject.getOutputPath().isEmpty()) {
                        if (SysConfig.isChina) {
                            saveDoneText.setVisibility(View.GONE);
                        } else {
                            saveDoneText.setText("Save to ：" + videoProject.getOutputPath());
                        }

                        try {
                            ContentValues values = new ContentValues();
                            // Inserts a row into the external media store with the path, the
                            // project duration and a MIME type chosen by coding type, so media
                            // apps can list the file. Insert failures are printed and ignored.
                            values.put(MediaStore.Video.Media.DATA, videoProject.getOutputPath());
                            values.put(MediaStore.Video.Media.DURATION, videoProject.getDuration());

                            if (codeType == CODING_TYPE_VIDEO_TO_MP3) {
                                values.put(MediaStore.Video.Media.MIME_TYPE, "audio/mp3");
                            } else {
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            }

                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String saveTimeStr;
                        // Time since the start callback. For example, 200000 ms passes the 180000
                        // test, fails it, and falls into "3min<save time<=8min" under the 480000
                        // limit.
                        long time = System.currentTimeMillis() - start;
                        if (time <= 60 * 1000) {
                            saveTimeStr = "save time<=1min";
                        } else if (time <= 180 * 1000) {
                            saveTimeStr = "1min<save time <=3min";
                        } else if (time <= 480 * 1000) {
                            saveTimeStr = "3min<save time<=8min";
                        } else {
                            saveTimeStr = "save time>8min";
                        }
                        Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("save_time", saveTimeStr));
                    }
                    // Clearing the field marks encoding as finished, so back presses leave without
                    // the confirmation dialog and onDestroy has nothing to stop.
                    recorder = null;
                    Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("save operation2", "save finish"));
                }

                @Override
                public void onError() {
                    Log.i("MyData", "recorder  onError");

                    // The soft recorder matching the coding type is assigned before codeing(), so
                    // codeing's null check skips selection and restarts with it. A failing soft
                    // recorder, or an MP3 export, is not retried.
                    Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("save operation2", "Switch to soft decoding"));
                    //硬编保存失败，务必换回软编
                    if (codeType == CODING_TYPE_REVERSE && !(recorder instanceof SoftReverseRecorder)) {
                        // Rebuilds the reverse job the same way codeing does: the first video
                        // clip, with the first audio group when present.
                        recorder = new SoftReverseRecorder(videoProject, videoProject.getVideoClip(0),
                                videoProject.getAudioCount() > 0 ? videoProject.getAudioGroup(0) : null);
                    } else if ((codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED)
                            && !(recorder instanceof SoftVideoRecorder)) {
                        recorder = new SoftVideoRecorder(videoProject);
                    } else {
                        recorder = null;
                        return;
                    }
                    codeing();
                }

                @Override
                public void codingProgress(int progress) {
                    saveProgress.setProgress(progress);
                    // Progress is treated as parts per thousand. For example, 537 becomes 0.537f ×
                    // 100, about 53.6999969 once widened to double. ROUND_UP to two places gives
                    // 53.70, so the label shows "53.70%".
                    BigDecimal b = new BigDecimal(progress / 1000.0f * 100f);
                    float fourDecimal = b.setScale(2, BigDecimal.ROUND_UP).floatValue();
                    saveProText.setText(String.format(Locale.US, "%.2f", fourDecimal) + "%");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Asks before abandoning a running export. The left button stops and clears the recorder,
	 * shows the process dialog, and after 3000 ms dismisses it and finishes, reopening the editor
	 * only for edit exports. The right button only closes the dialog.
	 */
	protected void dialogCancel() {
		final CustomDialog customDialog=new CustomDialog(ShareActivity.this);
		customDialog.setNoContent(getResources().getString(R.string.share_exit_is_save));
		customDialog.setDelete(getResources().getString(R.string.cancel));
		customDialog.setCancel(getResources().getString(R.string.yes));
		customDialog.getTitle().setVisibility(View.GONE);
		customDialog.getContent().setVisibility(View.GONE);
		customDialog.getNoContent().setVisibility(View.VISIBLE);
		customDialog.show();
		customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
			@Override
			public void onClickLeft(View view) {
				if (recorder != null) {
					recorder.stopRecord();
				}
				// The recorder is cleared at once rather than after the delay, so the stop
				// callback's work and onDestroy's stopRecord are not repeated for it.
				recorder = null;
				customDialog.dismiss();
                showProcessDialog();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
                        dismissProcessDialog();
						finish();
						if (codeType == CODING_TYPE_EDIT_VIDEO){
							Intent i = new Intent(ShareActivity.this, VideoActivity.class);
							i.putExtra("project_type_key", projectType);
							startActivity(i);
						}
					}
				}, 3000);
				Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("save operation2", "exit save"));
			}
            @Override
            public void onClickRight(View view) {
                customDialog.dismiss();
            }
        });
    }
	@Override
	protected void onResume() {
		super.onResume();
        wakeLock.acquire();

        // Gives the ad area 420/800 of the usable screen height. For example, with a 1920 px
        // screen, density 3 and a navigation bar, 150 px is removed, leaving 1770, so the height
        // is 929 and the bottom margin is 150 + 30 = 180. Without a navigation bar, only the 10 dp
        // is added to the margin the layout already had.
        if (isCreate) {
            RelativeLayout.LayoutParams adParamsInfo = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            int maxAdHeight = DensityUtil.getScreenHeight(this);
            if (DensityUtil.hasNavigationBar(this)) {
                maxAdHeight = maxAdHeight - DensityUtil.dip2px(this, 50.0f);
                adParamsInfo.bottomMargin = DensityUtil.dip2px(this, 50.0f);
            }
            adParamsInfo.bottomMargin += DensityUtil.dip2px(this, 10.0f);
            adParamsInfo.height = (int) (maxAdHeight * 420 / 800f);
            adLayout.setLayoutParams(adParamsInfo);
            // Encoding starts 100 ms after the first resume, and the path label is filled in after
            // codeing returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeing();
                    if (processText != null) {
                        if (videoProject != null) {
                            processText.setText("Save to : " + videoProject.getOutputPath());
                        }
                    }
                }
            }, 100);
        }
		isCreate = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Each pause releases the lock. A running export is not stopped here; it is only logged.
        wakeLock.release();
        if (recorder != null) {
        Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("save error", "saveing onPause activity"));
        }
	}

    private void loadNativeAd() {
        adPreview.setVisibility(View.GONE);
        BitmapUtils.getImageFromAssets(getResources(), "ad/img_share_ad_bj_zh.png");
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adPreview.getLayoutParams();
        layoutParams.width = DensityUtil.dip2px(this, 300.0f);
        layoutParams.height = DensityUtil.dip2px(this, 250.0f);
        layoutParams.gravity = Gravity.CENTER;
        adPreview.setLayoutParams(layoutParams);
    }

    private void loadAdmobNativeAd() {
    }

    private void loadFacebookNativeAd() {
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while encoding opens dialogCancel. Otherwise, non-edit exports simply finish. Edit
		// exports first close an open tag dialog, and only then finish and reopen the editor.
		// Every path returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recorder != null) {
				dialogCancel();
			} else {
				if (codeType != CODING_TYPE_EDIT_VIDEO) {
					finish();
					return false;
				}
				if (tagDialog != null) {
					removeTag();
					return false;
				}
				finish();
				Intent i = new Intent(this, VideoActivity.class);
					i.putExtra("project_type_key", projectType);
				startActivity(i);
				return false;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // A recorder still running when the activity is destroyed is logged and stopped so
        // encoding ends with the screen.
        if (recorder != null) {
            Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("save error", "saveing destroy activity"));
            recorder.stopRecord();
        }
		recorder = null;
		// Only reverse and speed exports free the project's media here.
		if (codeType == CODING_TYPE_REVERSE || codeType == CODING_TYPE_SPEED) {
			release();
		}
        if(null!=loadTTNativeBannerAD){
            loadTTNativeBannerAD.destroy();
        }

    }

	/**
	 * 释放资源
	 */
	private void release() {
		if (videoProject == null) {
			return;
		}
		List<MediaSource> mediaSources = new ArrayList<>();
		for (MediaClip item : videoProject.getVideoClips()) {
			if (mediaSources.indexOf(item.getMediaSource()) < 0) {
				mediaSources.add(item.getMediaSource());
			}
		}
		for (MediaSource item : mediaSources) {
		    item.release();
        }
        videoProject.getVideoClips().clear();

        if (videoProject.getAudioCount() > 0) {
            for (ClipGroup item : videoProject.getAudioGroups()) {
				if (item.getClips() != null && item.getClips().size() > 0) {
                    item.getClips().get(0).getMediaSource().release();
                }
            }
            videoProject.getAudioGroups().clear();
        }

        if (videoProject.getStickers() != null) {
            if (videoProject.getStickers().size() > 0) {
                for (VideoSticker item : videoProject.getStickers()) {
                    item.release();
                }
            }
            videoProject.getStickers().clear();
        }
	}

    /**
     * Does nothing without a project. Each named platform goes through ShareUtil.shareFile with
     * the output path, and only the first case passes hashtag text. Analytics are logged only for
     * the four types the buttons set.
     */
    private void click(ShareType type) {
		if(videoProject==null){
            return;
		}
		switch (type){
			case YOUTUBE:
				ShareUtil.shareFile(this, SharePlatform.YOUTUBE,"","#mymovieapps #videoshop #VivaVideo #Musical.ly #followme",videoProject.getOutputPath());
				Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("share to","youtube"));
				break;
			case INSTAGRAM:
				SysConfigUtil.readString(this, "sysconfig", "hashtag");
				ShareUtil.shareFile(this, SharePlatform.INSTAGRAM,"","",videoProject.getOutputPath());
				Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("share to","instagram"));
				break;
			case WEIBO:
				ShareUtil.shareFile(this,SharePlatform.WEIBO,"","",videoProject.getOutputPath());
				break;
			case WEICHAT:
				ShareUtil.shareFile(this,SharePlatform.WECHAT,"","",videoProject.getOutputPath());
				break;
			case YOUKU:
				ShareUtil.shareFile(this, SharePlatform.YOUKU, "", "", videoProject.getOutputPath());
				break;
            case WHATSAPP:
                ShareUtil.shareFile(this, SharePlatform.WHATSAPP, "", "", videoProject.getOutputPath());
                Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("share to","whatsapp"));
                break;
			case MORE:
				// The generic share sends an ACTION_SEND intent whose stream is a FileProvider URI
				// with a read grant; setFlags replaces any earlier flags. A failure is printed,
				// but the analytics event is still logged.
				try {
					Uri uri = FileProvider.getUriForFile(this, SysConfig.FILE_PROVIDER, new File(videoProject.getOutputPath()));
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("video/*");
					shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(shareIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("share to","more"));
				break;
		}
	}

	private enum ShareType{
		YOUTUBE,INSTAGRAM,WHATSAPP,MORE,WEICHAT,WEIBO, YOUKU
	}

	private void addTag(){
		if(tagDialog == null){
			tagDialog = new TagDialog(this);
			dialogLayout.addView(tagDialog);
			tagDialog.setOnClickListener(view -> {
                int id = view.getId();
				if (id == R.id.btn_dialog_copy) {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					    ClipData clip = ClipData.newPlainText("share_ins",tagDialog.getTag());
						clipboard.setPrimaryClip(clip);
					} else {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(tagDialog.getTag());
					}
					ShareUtil.shareFile(this,SharePlatform.INSTAGRAM,"","",videoProject.getOutputPath());
					removeTag();
				} else if (id == R.id.root_dialog) {
					removeTag();
				}
			});
		}
	}

	/**
	 * Starts the dialog's exit animation and removes the view only after the dialog's own delay.
	 * tagDialog stays non-null until then, so onKeyDown keeps sending back presses here during
	 * that time.
	 */
	private void removeTag(){
		if(tagDialog != null){
			tagDialog.endAnimation();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialogLayout.removeView(tagDialog);
					tagDialog = null;
				}
			},tagDialog.getDelay());
		}
	}

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void loadTenXunNativeAd() {
        llAdd.setVisibility(View.GONE);
        try {
            Class<?> adCls = Class.forName("mobi.alriro.tencentad.advertisement.TencentNativeForAD");
            Constructor<?> con = adCls.getConstructor();
            Object adObj = con.newInstance();
            if (adObj instanceof NativeAdLoader) {
                NativeAdLoader loadTencentNativeForADAD = (NativeAdLoader) adObj;
                loadTencentNativeForADAD.init(this, 330, 340, adPreview, adLayout);
                loadTencentNativeForADAD.loadAd();
                View adView = loadTencentNativeForADAD.getAdView();
                adLayout.addView(adView);
            }else{
                loadFacebookNativeAd();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loadFacebookNativeAd();
            return;
        }
        }
    private void loadTTNativeBannerAd() {
        adPreview.setVisibility(View.GONE);
        ad_View.setVisibility(View.VISIBLE);
        ad_View.removeAllViews();
        try {
            Class<?> adCls = Class.forName("mobi.alriro.toutiaoad.TTNativeBannerAD");
            Constructor<?> con = adCls.getConstructor();
            Object adObj = con.newInstance();
            if (!(adObj instanceof BannerAdLoader)) {
                loadFacebookNativeAd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loadFacebookNativeAd();
        }

    }
    /**
     * Mirrors the back icon horizontally. Scaling x by -1 and then shifting by the width maps x to
     * width − x; for a 48 px icon, column 0 lands at 48 and column 48 at 0. The copy keeps the
     * source's size and bitmap config.
     */
    private void setScaleBack() {
        ImageView shareBack = findViewById(R.id.share_back);
        Bitmap srcBit = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap desBit = Bitmap.createBitmap(srcBit.getWidth(), srcBit.getHeight(), srcBit.getConfig());
        Canvas canvas = new Canvas(desBit);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1f, 1f);
        matrix.postTranslate(srcBit.getWidth(), 0f);
        canvas.drawBitmap(srcBit,matrix,paint);
        shareBack.setImageBitmap(desBit);
    }
}
