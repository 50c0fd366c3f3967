/*
 * Builds a two-button confirmation dialog from an inflated layout that has a title, a message
 * view, a second message view and left and right buttons. The constructor inflates and styles the
 * views and hides the title, so setTitle is what makes it appear. Text setters fill the views
 * before or after show. Button taps reach the caller only after setOnClickCancelAndDeleteListener
 * is given a non-null listener. onClick then forwards by view id to onClickLeft or onClickRight,
 * and dismissing is left to that listener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

/**
 * 自定义dialog
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView title;
    private TextView content;
    private TextView noContent;
    private TextView leftBtn;
    private TextView rightBtn;
    /**
     * Receives button taps. It stays null until a non-null listener is passed to
     * setOnClickCancelAndDeleteListener.
     */
    private CustomDialog.OnClickCancelAndDeleteListener listener;

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        // The layout is inflated with a null parent because setContentView attaches it to the
        // dialog window.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        title = view.findViewById(R.id.dialog_custom_title);
        content = view.findViewById(R.id.dialog_custom_content);
        noContent = view.findViewById(R.id.dialog_custom_content_no_title);
        leftBtn = view.findViewById(R.id.dialog_custom_cancel);
        rightBtn = view.findViewById(R.id.dialog_custom_confirm);
        // The shared dialog font from the application class goes on the title, content and both
        // buttons, but not on the no-title content view.
        title.setTypeface(MyMovieApplication.DialogFont);
        content.setTypeface(MyMovieApplication.DialogFont);
        leftBtn.setTypeface(MyMovieApplication.DialogFont);
        rightBtn.setTypeface(MyMovieApplication.DialogFont);
        setContentView(view);
        // The title starts hidden, so a dialog never given a title shows only its content.
        title.setVisibility(View.GONE);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getContent() {
        return content;
    }

    public TextView getNoContent() {
        return noContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置标题
     */
    public void setTitle(String string) {
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(string);

        }
    }

    /**
     * 设置内容
     */
    public void setContent(String string) {
        if (content != null) {
            content.setText(string);
            // Bold and typeface are reset after the text is set, so content always shows in the
            // plain default typeface and not the dialog font the constructor applied.
            content.getPaint().setFakeBoldText(false);
            content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        }
    }

    /**
     * 设置内容
     */
    public void setNoContent(String string) {
        if (noContent != null) {
            noContent.setText(string);
        }
    }

    /**
     * 左边按钮文本
     */
    public void setCancel(String string) {
        // The left button is the one with the cancel id.
        if (leftBtn != null) {
            leftBtn.setText(string);
        }
    }

    /**
     * 右边按钮文本
     */
    public void setDelete(String string) {
        // The right button is the one with the confirm id, and its taps go to onClickRight.
        if (rightBtn != null) {
            rightBtn.setText(string);
        }
    }


    @Override
    public void onClick(View v) {
        // Routing is by the tapped view's id, because one listener object serves both buttons.
        if (v.getId()==R.id.dialog_custom_cancel){
            listener.onClickLeft(v);
        }else if (v.getId()==R.id.dialog_custom_confirm){
            listener.onClickRight(v);
        }
    }

    //button点击事件的监听器
    public void setOnClickCancelAndDeleteListener(CustomDialog.OnClickCancelAndDeleteListener listener) {
        // A null listener is ignored, which keeps any earlier listener and click wiring.
        if (listener != null) {
            rightBtn.setOnClickListener(this);
            leftBtn.setOnClickListener(this);
            this.listener = listener;
        }
    }

    /**
     * Callbacks for the two buttons, each given the view that was tapped.
     */
    public interface OnClickCancelAndDeleteListener {
        void onClickLeft(View v);

        void onClickRight(View v);
    }
}
