// Stand-in for the native library's demuxer probe: reads a file's streams with ffprobe (JSON output).
package mobi.alriro.ffplayerlib.ffmpeg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

public class MediaProbe {
    public boolean hasVideo;
    public int width;
    public int height;
    /** Clockwise degrees the frames must be turned for display: 0, 90, 180 or 270. */
    public int rotation;
    public float frameRate;
    public int frameCount;
    public long durationMs;
    /** Width of one pixel over its height. */
    public float pixelAspect = 1f;
    public int audioIndex = -1;
    public int sampleRate;
    public int channels;

    /** Returns null when ffprobe cannot read the file. */
    public static MediaProbe probe(String path) {
        String json = FFmpeg.run(Arrays.asList(FFmpeg.ffprobe(), "-v", "error", "-show_streams", "-show_format",
                "-of", "json", path));
        if (json == null) return null;
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        MediaProbe p = new MediaProbe();
        double formatDuration = root.has("format") ? num(root.getAsJsonObject("format"), "duration") : 0;
        JsonArray streams = root.has("streams") ? root.getAsJsonArray("streams") : new JsonArray();
        for (JsonElement e : streams) {
            JsonObject s = e.getAsJsonObject();
            String type = s.has("codec_type") ? s.get("codec_type").getAsString() : "";
            boolean picture = s.has("disposition") && s.getAsJsonObject("disposition").has("attached_pic")
                    && s.getAsJsonObject("disposition").get("attached_pic").getAsInt() == 1;
            if ("video".equals(type) && !p.hasVideo && !picture) {
                p.hasVideo = true;
                p.width = (int) num(s, "width");
                p.height = (int) num(s, "height");
                p.frameRate = rate(s, "avg_frame_rate");
                if (p.frameRate <= 0) p.frameRate = rate(s, "r_frame_rate");
                if (p.frameRate <= 0) p.frameRate = 25f;
                double d = num(s, "duration");
                p.durationMs = Math.round((d > 0 ? d : formatDuration) * 1000);
                p.frameCount = (int) num(s, "nb_frames");
                if (p.frameCount <= 0) p.frameCount = (int) Math.round(p.durationMs * p.frameRate / 1000.0);
                p.rotation = rotation(s);
                String sar = s.has("sample_aspect_ratio") ? s.get("sample_aspect_ratio").getAsString() : "1:1";
                String[] ab = sar.split(":");
                if (ab.length == 2 && Float.parseFloat(ab[0]) > 0 && Float.parseFloat(ab[1]) > 0) {
                    p.pixelAspect = Float.parseFloat(ab[0]) / Float.parseFloat(ab[1]);
                }
            } else if ("audio".equals(type) && p.audioIndex < 0) {
                p.audioIndex = (int) num(s, "index");
                p.sampleRate = (int) num(s, "sample_rate");
                p.channels = (int) num(s, "channels");
                if (!p.hasVideo) p.durationMs = Math.round((num(s, "duration") > 0 ? num(s, "duration") : formatDuration) * 1000);
            }
        }
        if (!p.hasVideo && p.durationMs == 0) p.durationMs = Math.round(formatDuration * 1000);
        return p;
    }

    /** The "rotate" tag is clockwise; ffprobe's display-matrix "rotation" is counter-clockwise. */
    private static int rotation(JsonObject s) {
        int deg = 0;
        if (s.has("tags") && s.getAsJsonObject("tags").has("rotate")) {
            deg = Integer.parseInt(s.getAsJsonObject("tags").get("rotate").getAsString().trim());
        } else if (s.has("side_data_list")) {
            for (JsonElement sd : s.getAsJsonArray("side_data_list")) {
                if (sd.getAsJsonObject().has("rotation")) {
                    deg = -Math.round(sd.getAsJsonObject().get("rotation").getAsFloat());
                }
            }
        }
        deg = ((deg % 360) + 360) % 360;
        return Math.round(deg / 90f) * 90 % 360;
    }

    private static double num(JsonObject o, String key) {
        try {
            return o.has(key) ? Double.parseDouble(o.get(key).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float rate(JsonObject o, String key) {
        if (!o.has(key)) return 0;
        String[] ab = o.get(key).getAsString().split("/");
        double a = Double.parseDouble(ab[0]);
        double b = ab.length > 1 ? Double.parseDouble(ab[1]) : 1;
        return b == 0 ? 0 : (float) (a / b);
    }
}
