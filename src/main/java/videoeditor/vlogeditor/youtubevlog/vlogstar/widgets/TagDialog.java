/*
 * A full-screen overlay that lets the user edit a block of hashtags. It grows from the centre with
 * a circular clip, then shrinks back. The layout is inflated with defaultTag preset in an
 * EditText. The card is sized from the screen width. About 100 ms after construction a
 * ValueAnimator opens the clip radius. endAnimation runs the reverse and hides the card at the
 * end. One click listener is shared by the root, the copy button and this view. getTag returns the
 * edited text.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.layout.ZoomCircleLayout;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class TagDialog extends FrameLayout {
    private EditText content;
    private FrameLayout btnCopy;
    private ZoomCircleLayout dialogContent;
    /**
     * A public static value, so changing it affects every dialog built afterwards.
     */
    public static String defaultTag = "@sample_studio #samplestudioapps #funimate \n#musically #videooftheday\n#video#love #bestoftheday\n#happiness #cool #family\n#lol #like4like #followme";

    public TagDialog(@NonNull Context context) {
        this(context,null);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_tag_dialog,this,true);
        TextView title = findViewById(R.id.txt_dialog_title);
        content = findViewById(R.id.txt_dialog_content);
        content.setText(defaultTag);
        // Places the cursor after the last character of the preset text.
        content.setSelection(defaultTag.length());
        TextView copy = findViewById(R.id.txt_dialog_copy);
        dialogContent = findViewById(R.id.content);
        btnCopy = findViewById(R.id.btn_dialog_copy);
        // The card is 80.6% of the screen width and 1.1034 times that tall. Example: a 1080 px
        // screen gives 870 by 959.
        LayoutParams lp = (LayoutParams) dialogContent.getLayoutParams();
        lp.width = (int)(DensityUtil.getScreenWidth(getContext()) * 0.806f);
        lp.height = (int)(lp.width * 1.1034f);
        dialogContent.setLayoutParams(lp);
        dialogContent.setClipOutLines(true);
        // setOnClickListener with null still makes the card clickable. Taps inside the card are
        // therefore consumed and never reach the root listener.
        dialogContent.setOnClickListener(null);
        // The clip centre is the card's middle, recomputed from the same ratios. On a 1080 px
        // screen it is (435, 480).
        dialogContent.setClipCenter((int)(DensityUtil.getScreenWidth(getContext()) * 0.806f)/2, (int)(DensityUtil.getScreenWidth(getContext()) * 0.806f * 1.1034f)/2);
        // The Handler binds to the constructing thread's Looper, so the dialog must be built on a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 100);
    }

    /**
     * Callers tell taps apart by view id: the root, the copy button, or this view.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.root_dialog).setOnClickListener(l);
        btnCopy.setOnClickListener(l);
    }

    @Override
    public String getTag(){
        return content.getText().toString();
    }

    private void startAnimation(){
        dialogContent.setVisibility(VISIBLE);
        // The radius goes from 0 to 1.2 times the screen width. On a 1080 px screen that is 1296,
        // beyond the card's half-diagonal of about 648, so the whole card is revealed.
        ValueAnimator animator = ValueAnimator.ofInt(0,(int)(DensityUtil.getScreenWidth(getContext()) * 1.2f));
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int)animation.getAnimatedValue();
                dialogContent.setClipRadius(progress);
            }
        });
        animator.setTarget(dialogContent);
        animator.start();
    }

    /**
     * Reverses the reveal over the same duration. The card is hidden only in onAnimationEnd, so
     * the visibility change waits for the animation to finish.
     */
    public void endAnimation(){
        ValueAnimator animator = ValueAnimator.ofInt((int)(DensityUtil.getScreenWidth(getContext()) * 1.2f),0);
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int)animation.getAnimatedValue();
                dialogContent.setClipRadius(progress);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dialogContent.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        animator.setTarget(dialogContent);
        animator.start();
    }

    /**
     * Shared 500 ms duration for both the opening and closing animations.
     */
    public int getDelay(){
        return 500;
    }
}
