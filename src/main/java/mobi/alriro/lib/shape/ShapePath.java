package mobi.alriro.lib.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.graphics.PathParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A crop shape outline read from an asset file holding SVG path data (e.g. "M50,0 L100,100
 * L0,100 Z"). The outline is kept in its own coordinates and scaled into a crop rect on demand.
 */
public class ShapePath {
    private final Context context;
    private final String fileName;
    private Path path;
    private final RectF bounds = new RectF();

    public ShapePath(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /** Reads and parses the file; on failure the shape stays empty (getPath gives null). */
    public void load() {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            path = PathParser.createPathFromPathData(out.toString("UTF-8").trim());
            path.computeBounds(bounds, true);
        } catch (IOException | RuntimeException e) {
            path = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The outline scaled and moved so that its bounds fill dst; null when not loaded. */
    public Path getPath(RectF dst) {
        if (path == null || bounds.width() <= 0 || bounds.height() <= 0) {
            return null;
        }
        Matrix m = new Matrix();
        m.setRectToRect(bounds, dst, Matrix.ScaleToFit.FILL);
        Path scaled = new Path();
        path.transform(m, scaled);
        return scaled;
    }
}
