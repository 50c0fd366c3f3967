/*
 * Wraps the GLES 2.0 calls the filters repeat. It compiles and links shader programs, uploads
 * bitmaps into textures, creates and frees render-to-texture framebuffers, and packs vertex data
 * into buffers GL can read. Textures made here get linear filtering and edge clamping. Program
 * failures show up as a 0 id and a log line, not an exception.
 */
package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shader, texture and framebuffer helpers. All but createFloatBuffer need the GL thread.
 */
public class OpenGlUtils {
    /**
     * Marks a missing texture id; it is kept apart from 0, which GL reserves for the default
     * texture.
     */
    public static final int NO_TEXTURE = -1;

    private OpenGlUtils() {
    }

    /**
     * Uploads the bitmap into texture usedTexId, or into a new texture when it is NO_TEXTURE.
     * Returns the texture id.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        // An array so glGenTextures can write the new id into it.
        int[] textures = new int[]{usedTexId};
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Parameters are set on every upload, so a reused id also gets linear filtering and
        // clamping.
        setLinearClamp(GLES20.GL_TEXTURE_2D);
        // Mip level 0, border 0; GLUtils takes the format and type from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    /**
     * Linear filtering with no mipmaps, plus clamp-to-edge: under GLES 2.0 a non-power-of-two
     * texture is only complete with both.
     */
    public static void setLinearClamp(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Creates count framebuffers, each with an RGBA texture of width x height attached; the ids
     * go into frameBuffers and textures. Leaves framebuffer 0 bound.
     */
    public static void createFrameBuffers(int count, int width, int height, int[] frameBuffers, int[] textures) {
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        GLES20.glGenTextures(count, textures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // A null data pointer allocates storage with undefined contents.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            setLinearClamp(GLES20.GL_TEXTURE_2D);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            // The texture is the only attachment, with no depth or stencil buffer.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public static void deleteFrameBuffers(int[] frameBuffers, int[] textures) {
        // Deletes every id in both arrays; empty arrays delete nothing.
        GLES20.glDeleteTextures(textures.length, textures, 0);
        GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
    }

    /**
     * Compiles and links the two shaders. Returns 0 when either fails (the log says why).
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            // Frees the already compiled vertex shader before giving up.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] link = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        // Shaders can be deleted once linked. The program keeps working, and GL frees them when it
        // is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // Anything other than GL_TRUE (1) counts as a failed link.
        if (link[0] <= 0) {
            Log.e("OpenGlUtils", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means the compile failed; the shader is deleted and 0 returned.
        if (compiled[0] == 0) {
            Log.e("OpenGlUtils", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * A direct float buffer in native order holding values, positioned at 0.
     */
    public static FloatBuffer createFloatBuffer(float[] values) {
        // 4 bytes per float, for example 8 values take 32 bytes. Direct memory in native order is
        // what glVertexAttribPointer reads from.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewound so readers start at the first value; the filters still reset the position before
        // each use.
        buffer.put(values).position(0);
        return buffer;
    }
}
