/*
 * Shows a dialog with a caller-supplied bitmap and two text buttons, and forwards the setting and
 * cancel taps to a ConnWifiInterface. The click handlers read the listener field when tapped, so
 * setConnWifiListener may be called before or after the dialog is shown. The bitmap is held until
 * dismissal. It is recycled on dismiss only if setOnDismissListener has been called, and then only
 * after the caller's own listener has run.
 */
package com.fentalix.onlinemusic.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.utils.MusicSysConfig;

public class ConnectWifiDialog  extends Dialog{
    private Bitmap icon;
    private ConnWifiInterface connWifiInterface;

    /**
     * dialog is the theme resource handed to Dialog. The icon may be recycled by this dialog on
     * dismiss, so the caller should not reuse it afterwards.
     */
    public ConnectWifiDialog(Activity activity, int dialog, Bitmap icon){
        super(activity,dialog);
        this.icon = icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /**
     * 初始化视图
     */
    private void initLayout() {
        setContentView(R.layout.dialog_connwifi);
        // With no icon, only the layout is applied: neither button gets a listener, the fonts stay
        // default and the image view stays empty.
        if (icon == null) return;
        //连接网络
        findViewById(R.id.text_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connWifiInterface != null){
                    connWifiInterface.onClickConnWifi();
                }
            }
        });
        //取消
        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connWifiInterface != null){
                    connWifiInterface.onClickCancel();
                }
            }
        });

        // The custom font is applied only when MusicSysConfig.isChina is false.
        if (!MusicSysConfig.isChina){
            ((TextView)findViewById(R.id.text_top)).setTypeface(MusicSysConfig.TextFont);
            ((TextView)findViewById(R.id.text_setting)).setTypeface(MusicSysConfig.TextFont);
            ((TextView)findViewById(R.id.text_cancel)).setTypeface(MusicSysConfig.TextFont);
        }

        ((ImageView)findViewById(R.id.image_wifi)).setImageBitmap(icon);
    }

    public void setConnWifiListener(ConnWifiInterface connWifiInterface){
        this.connWifiInterface = connWifiInterface;
    }

    /**
     * Any listener passed here, including null, is wrapped so the icon is recycled on dismiss.
     */
    @Override
    public void setOnDismissListener(@Nullable final OnDismissListener listener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null){
                    listener.onDismiss(dialogInterface);
                }
                // The caller's listener runs first, so it can still read the bitmap. isRecycled
                // prevents a second recycle, and clearing the field drops the reference.
                if (icon != null && !icon.isRecycled()){
                    icon.recycle();
                }
                icon = null;
            }
        });
    }

    /**
     * The callbacks only report the tap. The dialog does not dismiss itself, so the implementation
     * decides whether to close it.
     */
    public interface ConnWifiInterface{
        void onClickConnWifi();
        void onClickCancel();
    }
}
