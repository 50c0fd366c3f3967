/*
 * Replaces a few GLES20 calls with static in-memory bookkeeping, so filter code can run without a
 * GL context and tests can read back what it did. Uniform names get locations 1, 2, 3 in
 * first-lookup order, glUniform1f stores the float by location, and uniform(name) joins the two
 * maps. Texture and framebuffer ids come from one counter. glBindFramebuffer and
 * glFramebufferTexture2D record which texture belongs to which framebuffer. All state is static
 * and nothing here resets it.
 */
package mobi.alriro.lib.filter.gpu;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Test GL: one location per uniform name, remembers the last float given to each, hands out fresh
 * texture and framebuffer ids, and tracks the bound framebuffer and the texture attached to each.
 */
@Implements(GLES20.class)
public class ShadowGLUniforms {
    /**
     * Uniform name to location; the program argument is ignored, so one name has one location
     * across every program.
     */
    private static final Map<String, Integer> locations = new HashMap<>();
    /**
     * Location to the last float given to it.
     */
    private static final Map<Integer, Float> values = new HashMap<>();
    /**
     * Framebuffer id to the texture attached while that framebuffer was bound.
     */
    private static final Map<Integer, Integer> attached = new HashMap<>();
    /**
     * Last id handed out; textures and framebuffers share it, so their ids never coincide.
     */
    private static int lastId;
    private static int boundFramebuffer;

    /**
     * Gives null when the name was never looked up or no float was set at its location.
     */
    public static Float uniform(String name) {
        return values.get(locations.get(name));
    }

    public static int boundFramebuffer() {
        return boundFramebuffer;
    }

    public static Integer textureOf(int framebuffer) {
        return attached.get(framebuffer);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        boundFramebuffer = framebuffer;
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        // The texture is recorded for whichever framebuffer is bound at that moment; target,
        // attachment and level are ignored.
        attached.put(boundFramebuffer, texture);
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        // Every query, whatever pname asks for, is answered with the bound framebuffer.
        params[offset] = boundFramebuffer;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        if (!locations.containsKey(name)) {
            // Locations start at 1: the first new name gets 1, the second 2, so 0 is never handed
            // out.
            locations.put(name, locations.size() + 1);
        }
        return locations.get(name);
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        values.put(location, x);
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            // Pre-increment makes the first id 1.
            textures[offset + i] = ++lastId;
        }
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        // Framebuffers draw from the texture counter, so each framebuffer id differs from every
        // texture id.
        glGenTextures(n, framebuffers, offset);
    }
}
