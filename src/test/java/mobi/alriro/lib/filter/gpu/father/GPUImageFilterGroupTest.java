/*
 * Checks that GPUImageFilterGroup flattens nested groups and chains its filters through offscreen
 * framebuffers. Each Step records the texture it is given and the framebuffer bound while it
 * draws, into lists shared by all steps. A group of one step plus an inner group of two gives
 * three merged steps. The first must read the input texture, each later one the texture attached
 * to the previous step's framebuffer, and the last must draw into the framebuffer the caller had
 * bound. setTime on the group must reach a step that listens for time.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.lib.filter.gpu.ShadowGLUniforms;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLUniforms.class)
public class GPUImageFilterGroupTest {
    private final List<Integer> inputs = new ArrayList<>();
    private final List<Integer> targets = new ArrayList<>();
    /**
     * -1 shows that no setTime call has reached a step yet.
     */
    private float time = -1;

    private class Step extends GPUImageFilter implements FilterTimeChangeListener {
        @Override
        public void onDraw(int textureId, FloatBuffer cube, FloatBuffer texture) {
            inputs.add(textureId);
            targets.add(ShadowGLUniforms.boundFramebuffer());
        }

        @Override
        public void setTime(float t) {
            time = t;
        }
    }

    @Test
    public void eachFilterReadsWhatThePreviousOneDrew() {
        GPUImageFilterGroup inner = new GPUImageFilterGroup(Arrays.asList(new Step(), new Step()));
        GPUImageFilterGroup group = new GPUImageFilterGroup(Arrays.asList(new Step(), inner));
        assertEquals(3, group.getMergedFilters().size());
        group.init();
        group.onOutputSizeChanged(64, 32);
        FloatBuffer quad = FloatBuffer.wrap(new float[8]);
        // Binds 77 as the caller's target, so the test can see that the last filter draws into it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 77);
        group.onDraw(1000, quad, quad);

        assertEquals(3, inputs.size());
        assertEquals(1000, (int) inputs.get(0));
        for (int i = 1; i < 3; i++) {
            // Intermediate steps must draw into their own framebuffers, never the caller's 77.
            assertNotEquals(77, (int) targets.get(i - 1));
            assertEquals(ShadowGLUniforms.textureOf(targets.get(i - 1)), inputs.get(i));
        }
        // The two intermediate textures must differ, so the third step does not read the texture
        // the second one wrote through.
        assertNotEquals(inputs.get(1), inputs.get(2));
        assertEquals(77, (int) targets.get(2));

        group.setTime(300);
        assertEquals(300f, time, 0f);
    }
}
