package mobi.alriro.lib.filter.gpu.util;

/**
 * Texture coordinates for the full-screen quad GPUImageRenderer.CUBE (bottom-left, bottom-right,
 * top-left, top-right). TEXTURE_NO_ROTATION puts t=0 at the top, which shows a bitmap uploaded
 * with texImage2D upright; a texture rendered into a framebuffer needs the vertical flip of it.
 */
public class TextureRotationUtil {

    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotatedTex;
        switch (rotation) {
            case ROTATION_90:
                rotatedTex = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotatedTex = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotatedTex = TEXTURE_ROTATED_270;
                break;
            default:
                rotatedTex = TEXTURE_NO_ROTATION;
                break;
        }
        rotatedTex = rotatedTex.clone();
        for (int i = 0; i < rotatedTex.length; i += 2) {
            if (flipHorizontal) {
                rotatedTex[i] = 1.0f - rotatedTex[i];
            }
            if (flipVertical) {
                rotatedTex[i + 1] = 1.0f - rotatedTex[i + 1];
            }
        }
        return rotatedTex;
    }
}
