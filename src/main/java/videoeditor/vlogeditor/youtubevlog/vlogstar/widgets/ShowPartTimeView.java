/*
 * Draws recorded parts as colored bars on a timeline. Each part spans from its start time to its
 * end time, scaled by totalTime onto viewWidth pixels, and a part with no end yet reaches to the
 * current play time. Callers set totalTime and viewWidth, add or remove parts, and push the play
 * time through setPlayTime, which is the method here that triggers a redraw.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.RecordPart;

public class ShowPartTimeView extends View {
    private Paint paint;
    private RectF rect;
    private long totalTime;
    private int viewWidth;
    private long playTime;
    private List<RecordPart> partList = new ArrayList<>();

    /**
     * Five fill colors, handed out in turn by list position.
     */
    private int[] acolors = {Color.parseColor("#E2FFFC00"), Color.parseColor("#E200FFC6"),
            Color.parseColor("#E2D400FF"), Color.parseColor("#E2FF75BA"), Color.parseColor("#E200EDFF")};
    /**
     * Remembers each part's color by its hash code, so a part keeps its first color even after
     * earlier parts are removed and positions shift. Parts with equal hash codes share one entry.
     */
    private HashMap<Integer, Integer> colorMap;

    public ShowPartTimeView(Context context) {
        super(context);
        iniView();
    }

    public ShowPartTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        colorMap = new HashMap<>();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (partList == null) return;
        int index = 0;
        for (RecordPart part : partList) {
            // Wraps to the first color after the fifth part, so the sixth part gets color 0.
            if (index >= acolors.length) {
                index = 0;
            }

            Integer integer = colorMap.get(part.hashCode());
            if (integer == null) {
                colorMap.put(part.hashCode(), acolors[index]);
                paint.setColor(acolors[index]);
            } else {
                paint.setColor(integer);
            }

            // With totalTime 10000 and viewWidth 500, a part from 2000 to 4000 covers x = 100 to
            // 200.
            float left = (float) (part.getStartTime() / (double) totalTime) * viewWidth;
            float right;
            // a part still being recorded has no end yet and reaches up to the play position
            if (part.getEndTime() == Long.MAX_VALUE) {
                right = (float) (playTime / (double) totalTime) * viewWidth;
            } else {
                right = (float) (part.getEndTime() / (double) totalTime) * viewWidth;
            }

            rect.set(left, 0, right, getHeight());
            canvas.drawRect(rect, paint);
            index++;
        }
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        if (partList == null) return;
        invalidate();
    }

    /**
     * Returns the most recently added part, or null when the list is empty.
     */
    public RecordPart getSelectPart() {
        if (partList != null) {
            if (partList.size() > 0) {
                return partList.get(partList.size() - 1);
            }
        }
        return null;
    }

    /**
     * addPart and delPart do not redraw; the change shows at the next setPlayTime or other
     * invalidate.
     */
    public void addPart(RecordPart part) {
        partList.add(part);
    }

    public void delPart(RecordPart part) {
        partList.remove(part);
    }

    public int getPartListSize() {
        return partList.size();
    }

    public void ClearPartList() {
        partList.clear();
    }
}
