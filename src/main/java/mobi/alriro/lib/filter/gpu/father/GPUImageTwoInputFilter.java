/*
 * Adds a second sampled texture to the base pass. The vertex shader forwards a second coordinate
 * set. onDrawArraysPre binds the second texture to unit 3 and feeds its coordinates just before
 * the draw. The texture comes either from setBitmap, which queues an upload and marks the id as
 * owned here, or from a subclass writing filterSourceTexture2. A rebuild forgets an owned id, and
 * onInitialized uploads the stored bitmap again.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * A filter with a second input, sampled as inputImageTexture2 at textureCoordinate2. The second
 * texture is uploaded from a bitmap (setBitmap), or handed over as a texture id by a subclass.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    private int filterSecondTextureCoordinateAttribute;
    private int filterInputTextureUniform2;
    /**
     * Bound as texture 0 while it is NO_TEXTURE.
     */
    protected int filterSourceTexture2 = NO_TEXTURE;
    /** True when filterSourceTexture2 was uploaded here and so is deleted here. */
    private boolean ownsTexture2;
    /**
     * Starts as unrotated, unflipped coordinates; setRotation replaces it.
     */
    private FloatBuffer texture2CoordinatesBuffer;
    /**
     * Last bitmap given, kept so a rebuilt program can upload it again.
     */
    private Bitmap bitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        // A rebuild forgets the uploaded id without deleting it, and onInitialized then uploads
        // the bitmap anew. A texture handed over by a subclass is kept.
        if (ownsTexture2) {
            filterSourceTexture2 = NO_TEXTURE;
            ownsTexture2 = false;
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-uploads after every build, so the second input survives a change of EGL context.
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    /**
     * Queues the upload of bitmap as the second input; each call uploads again, so a redrawn
     * overlay bitmap shows its new content.
     */
    public void setBitmap(final Bitmap bitmap) {
        // Null or recycled input is ignored and leaves the earlier bitmap in place.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        runOnDraw(() -> {
            // Checked again on the GL thread, since the bitmap may be recycled between queuing and
            // the next draw.
            if (bitmap.isRecycled()) {
                return;
            }
            // The upload binds on unit 3, the unit the second input is sampled from, leaving unit
            // 0 alone.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            // Reuses an owned id, so repeated calls overwrite one texture. A subclass-supplied id
            // is not written to; a new texture is generated instead.
            filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, ownsTexture2 ? filterSourceTexture2 : NO_TEXTURE);
            ownsTexture2 = true;
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Texture coordinates of the second input; the default suits a bitmap upload.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        texture2CoordinatesBuffer = OpenGlUtils.createFloatBuffer(
                TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an uploaded texture is deleted. A subclass-supplied id is left to its owner, though
        // the field is cleared either way.
        if (ownsTexture2 && filterSourceTexture2 != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
        }
        filterSourceTexture2 = NO_TEXTURE;
        ownsTexture2 = false;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // With no second texture, unit 3 is unbound rather than keeping an earlier binding.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2 == NO_TEXTURE ? 0 : filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        texture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);
        // Makes unit 0 active again, so later binds go there.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
