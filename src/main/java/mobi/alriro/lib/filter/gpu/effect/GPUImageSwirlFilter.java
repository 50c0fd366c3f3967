package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.PointF;
import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Twists the picture around center: inside radius the sample point turns by up to angle * 8
 * radians, most at the center and not at all at the edge. center is in 0..1 picture coordinates
 * with y down, as a touch gives it; with flip 1 the picture is upside down, so y is mirrored.
 */
public class GPUImageSwirlFilter extends GPUImageFilter {
    public static final String SWIRL_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 center;\n" +
            "uniform highp float radius;\n" +
            "uniform highp float angle;\n" +
            "uniform highp float bulge;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 coord = textureCoordinate;\n" +
            "    highp float dist = distance(center, coord);\n" +
            "    if (dist < radius) {\n" +
            "        coord -= center;\n" +
            "        highp float percent = (radius - dist) / radius;\n" +
            "        highp float theta = percent * percent * angle * 8.0;\n" +
            "        highp float s = sin(theta);\n" +
            "        highp float c = cos(theta);\n" +
            "        coord = vec2(dot(coord, vec2(c, -s)), dot(coord, vec2(s, c)));\n" +
            "        coord *= 1.0 - bulge * percent * percent;\n" +
            "        coord += center;\n" +
            "    }\n" +
            "    gl_FragColor = texture2D(inputImageTexture, coord);\n" +
            "}";

    private final float radius;
    private final float angle;
    private final float bulge;
    private PointF center = new PointF(0.5f, 0.5f);
    private int flip;
    private int radiusLocation;
    private int angleLocation;
    private int bulgeLocation;
    private int centerLocation;

    public GPUImageSwirlFilter() {
        this(0.5f, 1.0f, 0f);
    }

    protected GPUImageSwirlFilter(float radius, float angle, float bulge) {
        super(NO_FILTER_VERTEX_SHADER, SWIRL_FRAGMENT_SHADER);
        this.radius = radius;
        this.angle = angle;
        this.bulge = bulge;
    }

    @Override
    public void onInit() {
        super.onInit();
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        bulgeLocation = GLES20.glGetUniformLocation(getProgram(), "bulge");
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(radiusLocation, radius);
        setFloat(angleLocation, angle);
        setFloat(bulgeLocation, bulge);
        applyCenter();
    }

    public void setCenter(PointF center) {
        this.center = center;
        applyCenter();
    }

    public void setFlip(int flip) {
        this.flip = flip;
        applyCenter();
    }

    private void applyCenter() {
        // Textures are upright in GL terms (y up), so a y-down point is mirrored unless the
        // picture is flipped.
        float y = flip == 1 ? center.y : 1f - center.y;
        setPoint(centerLocation, new PointF(center.x, y));
    }
}
