package mobi.alriro.lib.filter.gpu;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;

import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageTQTestFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageBarrelBlurFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageRainbowFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSmearFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.resource.manager.WBManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.EffectItemMananger;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.FilterItemMananger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLUniforms.class)
public class GPUFilterFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Eight floats make four x,y pairs; the same buffer is passed as vertex and texture
     * coordinates.
     */
    private final FloatBuffer quad = FloatBuffer.wrap(new float[8]);

    private GPUImageFilter build(GPUFilterType type) {
        return GPUFilterFactory.createFilterForType(context, type);
    }

    private void draw(GPUImageFilter filter) {
        filter.ifNeedInit();
        filter.onDraw(1, quad, quad);
    }

    @Test
    public void everyListedFilterAndEffectGetsItsOwnFilter() {
        WBManager[] lists = {FilterItemMananger.getInstance(context), EffectItemMananger.getInstance(context)};
        for (WBManager list : lists) {
            for (int i = 0; i < list.getCount(); i++) {
                GPUFilterType type = ((FilterRes) list.getRes(i)).getGpuFilterType();
                GPUImageFilter filter = build(type);
                assertNotNull(type.name(), filter);
                // Only NOFILTER may come back as GPUImageNoFilter; any other listed type built as
                // the no-op filter fails here, with the type's name as the message.
                assertEquals(type.name(), type == GPUFilterType.NOFILTER, filter instanceof GPUImageNoFilter);
            }
        }
        assertTrue(build(GPUFilterType.TQ_TEST) instanceof GPUImageTQTestFilter);
        assertTrue(build(GPUFilterType.VIDEO_RAINBOW) instanceof GPUImageRainbowFilter);
        assertTrue(build(GPUFilterType.VIDEO_BLUR) instanceof GPUImageBarrelBlurFilter);
        assertTrue(build(GPUFilterType.PSYCHEDLIC) instanceof GPUImageSmearFilter);
        GPUImageFilter swirl = build(GPUFilterType.VIDEO_SWIRL_BULGE_ANIM);
        // The swirl-bulge animation is built as a group, and its first member must be the
        // swirl-bulge filter.
        assertTrue(((GPUImageFilterGroup) swirl).getFilters().get(0) instanceof GPUImageSwirlBulgeFilter);
    }

    @Test
    public void colourAdjustmentReachesUniforms() {
        // Expected mappings of the adjust values: brightness 750 gives 0.25, saturation 0 gives 0,
        // contrast 500 gives 1.
        draw(GPUFilterFactory.createAdjustFilter(GPUFilterType.BRIGHTNESS, 750));
        assertEquals(0.25f, ShadowGLUniforms.uniform("brightness"), 1e-6f);
        draw(GPUFilterFactory.createAdjustFilter(GPUFilterType.SATURATION, 0));
        assertEquals(0f, ShadowGLUniforms.uniform("saturation"), 1e-6f);
        draw(GPUFilterFactory.createAdjustFilter(GPUFilterType.CONTRAST, 500));
        assertEquals(1f, ShadowGLUniforms.uniform("contrast"), 1e-6f);
    }

    @Test
    public void transitionProgressFollowsTime() {
        GPUImageTransitionFilter fade = GPUFilterFactory.createTransitionFilter(context, "FADE");
        fade.setDuration(800);
        // With save state 1, progress follows time over the 800 ms duration: 0 gives 0, 200 gives
        // 0.25, and 5000 stops at 1.
        fade.setSaveState(1);
        draw(fade);
        assertEquals(0f, ShadowGLUniforms.uniform("progress"), 1e-6f);
        fade.setTime(200);
        draw(fade);
        assertEquals(0.25f, ShadowGLUniforms.uniform("progress"), 1e-6f);
        fade.setTime(5000);
        draw(fade);
        assertEquals(1f, ShadowGLUniforms.uniform("progress"), 1e-6f);
        fade.setTime(400);
        // By the ratio, time 400 would give 0.5, yet after setSaveState(0) progress is expected to
        // read 1.
        fade.setSaveState(0);
        draw(fade);
        assertEquals(1f, ShadowGLUniforms.uniform("progress"), 1e-6f);
        // The name "NONE" yields no transition filter at all.
        assertNull(GPUFilterFactory.createTransitionFilter(context, "NONE"));
    }

    @Test
    public void aTimedEffectDrivesItsFilterFromItsOwnStart() {
        // The effect runs from 1000 to 3000; updateAt(2500) must set time to 1.5, that is 2500 −
        // 1000 = 1500 ms counted from the effect's own start and given in seconds.
        Effect rainbow = new Effect(GPUFilterType.VIDEO_RAINBOW, 1000, 3000);
        draw(rainbow.getFilter());
        rainbow.updateAt(2500);
        draw(rainbow.getFilter());
        assertEquals(1.5f, ShadowGLUniforms.uniform("time"), 1e-6f);
    }
}
