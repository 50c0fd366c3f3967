/*
 * Plays an animated image from assets as a frame overlay, and lets every part that uses the same
 * path share one decoded FrameSequenceHolder. The static sharedSequences map stores a
 * FrameSequenceEntry for each path. The constructor creates or joins that entry, and release
 * leaves it, releasing the holder when the last user goes. draw maps playback time to a frame
 * index, decodes that frame into the part's own bitmap only when the index changes, and scales the
 * bitmap into a centered square. Each constructed part must be released exactly once so the
 * entry's user count stays correct.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class GifFramePart extends BaseFramePart {

    /**
     * Keyed by asset path and shared by every instance, so an entry outlives any single part until
     * its user list empties.
     */
    protected static HashMap<String, FrameSequenceEntry> sharedSequences = new HashMap<>();
    protected String path;
    protected Context context;

    protected FrameSequenceHolder holder;
    protected double frameDuration;
    protected int frameCount;
    protected long totalDuration;

    public GifFramePart(int frameIndex, Context context, String path, long startTime, long endTime, float width, float height) {
        super(frameIndex, startTime, endTime, width, height);

        FrameSequenceEntry frameSequenceEntry = sharedSequences.get(path);
        this.context = context;
        this.path = path;

        // There are three cases: with no entry yet, a new holder and entry are created; an entry
        // with no users gets a new holder installed; otherwise the existing holder is shared.
        if (frameSequenceEntry == null) {
            this.holder = new FrameSequenceHolder(context, path);
            this.holder.createFrameSequence();
            FrameSequenceEntry entry = new FrameSequenceEntry(this.holder);
            entry.addUser(this);
            sharedSequences.put(path, entry);
        } else if (frameSequenceEntry.userCount() == 0) {

            //需要重新创建
            this.holder = new FrameSequenceHolder(PlayerSettings.context, path);
            this.holder.createFrameSequence();

            frameSequenceEntry.setHolder(holder);
            frameSequenceEntry.addUser(this);
        } else {
            frameSequenceEntry.addUser(this);
            this.holder = frameSequenceEntry.getHolder();
        }

        if (holder != null) {
            frameDuration = holder.getWaitGifFrameTime();
            frameCount = holder.getFrameCount();
            // Rounds the whole loop length, then derives a whole-millisecond frame time from it by
            // long division. For example, a 33.3 ms frame time over 10 frames gives a total of 333
            // and a frameDuration of 33.
            totalDuration = Math.round((frameCount) * (frameDuration));
            frameDuration = totalDuration / frameCount;
            // Each part owns its own bitmap sized to the sequence, even when the holder is shared.
            bitmap = Bitmap.createBitmap((int) holder.getWidth(), (int) holder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    public GifFramePart(Context context) {
        this(0, context, "frame/gif/15.webp", 0, 0, 0, 0);
    }

    protected int lastFrame = -1;

    @Override
    public void draw(Canvas c, long time) {
        if (startTime > time || time > endTime) {
            return;
        }

        // Example: with 40 ms frames and 25 frames, 1030 ms after start gives 1030/40 = 25, and 25
        // % 25 = 0, so playback loops back to the first frame.
        int cur = (int) ((time - startTime) / Math.round(frameDuration)) % frameCount;
        FrameSequenceHolder holder = this.holder;
        if (holder == null) {
            return;
        }

        //用Canvas清空位图后读取新帧
        if (cur != lastFrame) {
            // Decoding happens only when the index changes; repeated draws within the same frame
            // reuse the bitmap as it is.
            lastFrame = cur;

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.getFrame(bitmap, lastFrame, lastFrame - 3);
        }

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        float ww;
        float hh;
        // Fits the image into the largest centered square the canvas holds; on 1920x1080 the
        // square is 1080 wide and placed at x = 420, y = 0.
        if(c.getWidth()<c.getHeight()){
            ww = c.getWidth();
            hh = c.getWidth();
        }else{
            ww = c.getHeight();
            hh = c.getHeight();
        }
        float x =(c.getWidth() - ww)/2;
        float y = (c.getHeight()-hh)/2;

        Rect len = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF res = new RectF(x, y, x+ww, y+hh);

        c.drawBitmap(bitmap, len, res, paint);
    }

    @Override
    public void release() {
        super.release();
        FrameSequenceEntry entry = sharedSequences.get(path);
        // removeUser returns the remaining count. At zero the entry leaves the map before its
        // holder is released, so a later constructor for this path starts fresh.
        if (entry != null && entry.removeUser(this) == 0) {
            sharedSequences.remove(path);
            entry.releaseHolder();
        }
        // Clearing the field makes draw return before it touches the released holder.
        holder = null;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /**
     * Tracks which parts use one holder; the list size is the reference count read by the
     * constructor and release.
     */
    public class FrameSequenceEntry {
        private FrameSequenceHolder holder;
        private List<GifFramePart> users = new ArrayList<>();

        public FrameSequenceEntry(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public FrameSequenceHolder getHolder() {
            return holder;
        }

        public void setHolder(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public void addUser(GifFramePart inst) {
            users.add(inst);
        }

        public int removeUser(GifFramePart inst) {
            users.remove(inst);
            return users.size();
        }

        public int userCount() {
            return users.size();
        }

        public void releaseHolder() {
            if (holder != null) {
                holder.release();
            }
            holder = null;
        }
    }

}
