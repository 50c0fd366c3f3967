/*
 * Paints a blurred, filled rounded rectangle that acts as a soft colored shadow, inset from the
 * view edges by the blur radius.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class ShadowView extends View {
    private Paint paint;
    private int padding;
    private int radian;

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    private void iniView() {
        padding = DensityUtil.dip2px(getContext(), 3);
        radian = DensityUtil.dip2px(getContext(), 2);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The blur radius equals the 3 dp inset, which leaves room for the blur to fade out inside
        // the view bounds.
        paint.setMaskFilter(new BlurMaskFilter(padding, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.parseColor("#01d4ce"));
        // BlurMaskFilter is not applied under hardware acceleration, so the view draws on a
        // software layer.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The corner radius is 2 dp on both axes.
        canvas.drawRoundRect(new RectF(padding, padding, getWidth() - padding, getHeight() - padding), radian, radian, paint);
    }
}
