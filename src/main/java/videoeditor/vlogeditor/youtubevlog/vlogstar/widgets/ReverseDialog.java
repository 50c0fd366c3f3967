/*
 * Reverses one clip into a separate output file behind a modal dialog with a round progress
 * indicator. Callers run prepare with the clip sequence, the clip and a listener before the dialog
 * is shown. The confirm button then builds a recorder and attaches a callback whose start,
 * progress, stop and error events update the views and report to the listener. Output paths go
 * into a static list shared by all instances, so delReverseVideo can remove those files later.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.core.RecordCallback;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.tools.CompatVideoRecorder;
import mobi.alriro.ffplayerlib.tools.CodecVideoRecorder;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.RoundProgress;

public class ReverseDialog extends Dialog {
    private ClipSequence videoProject;
    private MediaClip videoPart;
    private ReverseDialogListener dialogListener;
    private VideoRecorder recorder;
    private RoundProgress roundProgress;
    private TextView dialogContent;
    private TextView btnCancel;
    private TextView start;
    private TextView btnCancelRunning;
    private LinearLayout cancelLayout;
    private DecimalFormat df = new DecimalFormat("#0.0");
    private TextView progressTxt;
    private Context context;
    /**
     * Filled by the start callback of each run in any instance, and read by delReverseVideo.
     */
    private static List<String> VideoPathList = new ArrayList<>();

    public ReverseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // The context is kept to read string resources in onCreate and in the recorder callbacks.
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reverse);
        roundProgress = findViewById(R.id.progress);
        dialogContent = findViewById(R.id.dialog_custom_content);
        btnCancel = findViewById(R.id.dialog_custom_cancel);
        start = findViewById(R.id.dialog_custom_confirm);
        btnCancelRunning = findViewById(R.id.cancel);
        cancelLayout = findViewById(R.id.cancel_layout);
        progressTxt = findViewById(R.id.progress_text);

        // startReverse reads videoProject and videoPart, so prepare must have run before confirm
        // is pressed.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReverse();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before a run starts only resets the status; the listener is not told.
                dismiss();
                videoProject.setReverseStatus(VideoReverse.ReverseStatus.NONE);
            }
        });
        btnCancelRunning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                videoProject.setReverseStatus(VideoReverse.ReverseStatus.NONE);
                // recorder is null before confirm and after stop or error, hence the check. The
                // listener's cancel is called either way.
                if (recorder != null) {
                    recorder.stopRecord();
                }
                if (dialogListener != null) {
                    dialogListener.cancel();
                }
            }
        });

        dialogContent.setText(context.getResources().getString(R.string.is_transcoding));
        // Back presses and outside taps are ignored. The dialog closes only through its buttons or
        // the recorder's stop and error callbacks.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Sets the status to REVERSE right away. Either cancel button or the stop or error callback
     * sets it back to NONE.
     */
    public void prepare(ClipSequence videoProject, MediaClip videoPart, ReverseDialogListener dialogListener) {
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        videoProject.setReverseStatus(VideoReverse.ReverseStatus.REVERSE);
        videoProject.setReverseMode(VideoReverse.ReverseMode.REVERSE);
        this.dialogListener = dialogListener;
    }

    /**
     * Picks the recorder by API level: 18 and up gets CodecVideoRecorder, older devices get
     * CompatVideoRecorder. Both are built from the prepared sequence and clip with a null third
     * argument. The parent folder of the reverse output path is created, if missing, before the
     * callback is attached.
     */
    private void startReverse() {
        if (Build.VERSION.SDK_INT >= 18) {
            recorder = new CodecVideoRecorder(videoProject, videoPart, null);
        } else {
            recorder = new CompatVideoRecorder(videoProject, videoPart, null);
        }
        File file = new File(videoProject.getReverseVideoPath()).getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }

        recorder.setRecordCallback(new RecordCallback() {
            @Override
            public void start() {
                dialogContent.setText(context.getResources().getString(R.string.transcoding));
                String path = videoProject.getReverseVideoPath();
                // The path is listed as soon as recording starts, so output from runs that are
                // later cancelled or fail is also listed for deletion.
                VideoPathList.add(path);
                // Swaps the confirm and cancel row for the single running-cancel button.
                cancelLayout.setVisibility(View.GONE);
                btnCancelRunning.setVisibility(View.VISIBLE);
            }

            @Override
            public void stop() {
                if (dialogListener != null) {
                    // The listener gets the output path before the dialog closes and the status
                    // returns to NONE.
                    dialogListener.finish(videoProject.getReverseVideoPath());
                }
                dismiss();
                videoProject.setReverseStatus(VideoReverse.ReverseStatus.NONE);
                recorder = null;
            }

            @Override
            public void codingProgress(int progress) {
                // The percentage treats 1000 as 100%: progress 250 gives 0.25 * 100 = 25.0,
                // rounded up at two decimals and shown as "25.00%". The text takes one color once
                // progress is above zero and the other color at zero.
                roundProgress.setProgress(progress);
                BigDecimal decimal = new BigDecimal((float) progress / 1000.0f * 100);
                float result = decimal.setScale(2, BigDecimal.ROUND_UP).floatValue();

                progressTxt.setText(String.format(Locale.US, "%.2f", result)+"%");
                if (progress > 0) {
                    progressTxt.setTextColor(0xff3290ff);
                } else {
                    progressTxt.setTextColor(0xffd5d5d5);
                }
            }

            @Override
            public void onError() {
                // The output could not be written: closed as a cancel is.
                dismiss();
                videoProject.setReverseStatus(VideoReverse.ReverseStatus.NONE);
                recorder = null;
                if (dialogListener != null) {
                    dialogListener.cancel();
                }
            }
        });
    }

    /**
     * Deletes every listed file that still exists and skips null entries. The list itself is not
     * emptied, and the result of delete is not checked.
     */
    public static void delReverseVideo(){
        if (VideoPathList!=null){
            for (String videoPath : VideoPathList) {
                if (videoPath!=null){
                    File videoFile = new File(videoPath);
                    if (videoFile.exists()){
                        videoFile.delete();
                    }
                }
            }
        }
    }


    /**
     * finish receives the output path when recording stops. cancel comes from the running-cancel
     * button and from onError, never from the cancel shown before a run.
     */
    public interface ReverseDialogListener {
        void finish(String path);

        void cancel();
    }
}
