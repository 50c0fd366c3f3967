package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.view.MotionEvent;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.resource.WBRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class E2ScratchTest {
    @Test
    public void t() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        ClipSequence seq = new ClipSequence();
        seq.setDuration(4000);
        TouchStickerView v = new TouchStickerView(c);
        v.setVideoProject(seq);
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(828, android.view.View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 828);
        ImgStickerRes res = new ImgStickerRes();
        res.setContext(c);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setImageFileName("stickers/emoji/01.png");
        res.setShowWidth(240);
        ImageTouchSticker s = new ImageTouchSticker(c);
        s.setStickerRes(res);
        s.setCanvasWidth(720); s.setCanvasHeight(828);
        s.setStartTime(1000); s.setEndTime(4000);
        s.setShowBorder(true);
        v.addVideoSticker(s);
        v.playTime(3000);
        System.out.println("w=" + s.getWidth() + " h=" + s.getHeight() + " contains=" + s.contains(360, 414, 3000) + " dur=" + seq.getDuration());
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 414, 0);
        System.out.println("down=" + v.dispatchTouchEvent(e));
    }
}
