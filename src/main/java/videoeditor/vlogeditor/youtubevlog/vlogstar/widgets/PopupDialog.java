/*
 * A popup dialog of clip actions with a small pointer triangle that can be placed under the item
 * it refers to. A one-part project hides the delete and move actions. Both public methods look up
 * views inflated in onCreate, so they need the dialog created first.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.LinearLayout;

import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class PopupDialog extends Dialog {
    private View triangle;
    private boolean onePart;

    public PopupDialog(@NonNull Context context, boolean onePart,@StyleRes int themeResId) {
        super(context,themeResId);
        this.onePart=onePart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup);
        triangle=findViewById(R.id.popup_triangle);
        if (onePart) {
            findViewById(R.id.btn_del).setVisibility(View.GONE);
            findViewById(R.id.btn_move).setVisibility(View.GONE);
        }
    }

    /**
     * The 6 dp offset is half the 12 dp triangle, which centres it on the given x; the result is
     * clamped to 6–160 dp. Example at density 3: 300 becomes 282, inside 18–480.
     */
    public void setTriangleMaginLeft(int magin){
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DensityUtil.dpToPx(getContext(),12),DensityUtil.dpToPx(getContext(),6));
        magin-=DensityUtil.dpToPx(getContext(),6);
        if (magin>DensityUtil.dpToPx(getContext(),160)){
            magin=DensityUtil.dpToPx(getContext(),160);
        }else if (magin<DensityUtil.dpToPx(getContext(),6)){
            magin=DensityUtil.dpToPx(getContext(),6);
        }
        layoutParams.leftMargin=magin;
        triangle.setLayoutParams(layoutParams);
    }

    /**
     * Same listener for every action, so callers tell them apart by view id.
     */
    public void setOnClickListener(View.OnClickListener l) {
        findViewById(R.id.btn_edit).setOnClickListener(l);
        findViewById(R.id.btn_move).setOnClickListener(l);
        findViewById(R.id.btn_copy).setOnClickListener(l);
        findViewById(R.id.btn_del).setOnClickListener(l);
    }
}
