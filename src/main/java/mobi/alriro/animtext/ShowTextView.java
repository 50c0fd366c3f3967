/*
 * Each time the view is drawn, it draws the public charSequence centred, one line per line break.
 * It draws nothing while the field is null.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Live preview of the text being typed: charSequence is drawn centred, one line per "\n".
 */
public class ShowTextView extends View {
    public CharSequence charSequence;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 30 density-independent pixels, which is 60 px on a screen with density 2.
        paint.setTextSize(30 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (charSequence == null) {
            return;
        }
        // String.split drops trailing empty strings, so a final line break adds no blank line.
        String[] lines = charSequence.toString().split("\n");
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // The block's top is (height - lineHeight * lines) / 2, and subtracting the negative
        // ascent moves down to the first baseline. For a 200 px view with line height 40, 2 lines
        // and ascent -30, this gives 60 + 30 = 90.
        float y = (getHeight() - lineHeight * lines.length) / 2f - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2f, y, paint);
            y += lineHeight;
        }
    }
}
