// Stand-in for the remote online-music service (api-music.icons8.com) that OnlineMusicFragment,
// OnlineMusicAdapter and xUtils talk to: a small HTTP server over a folder of audio files.
// It is started by the start command and by the tests, never by the app; the app finds it through
// MusicSysConfig.musicServer (system property onlinemusic.server).
package com.fentalix.onlinemusic.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the folder's audio files as the service's catalogue.
 * <ul>
 * <li>{@code GET /api/v1/tracks?page=N&per_page=M}: {"tracks":[{"id","name","duration","preview":{"url","size"}}]},
 * tracks in created_at order (file time, then file name), M per page, empty past the end.</li>
 * <li>{@code GET|HEAD /files/<id><ext>}: the file, with Content-Length, Accept-Ranges and 206 answers to Range.</li>
 * </ul>
 * A file named {@code <24 hex id>_<track name>.<ext>} (or with a space or '-' after the id) gives that id
 * and name; any other audio file gets an id made from its file name. duration is in milliseconds,
 * read from the MP3 frame headers (Xing/Info frame count, else the bit rate) or the WAV header.
 */
public class MusicServer {

    private static final Pattern ID_NAME = Pattern.compile("^([0-9a-fA-F]{24})[ _-](.+)$");
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("aac", "audio/aac");
        TYPES.put("wav", "audio/wav");
        TYPES.put("ogg", "audio/ogg");
    }

    private final File folder;
    private final HttpServer server;
    private boolean stopped;

    private MusicServer(File folder, HttpServer server) {
        this.folder = folder;
        this.server = server;
    }

    /** Starts serving folder on 127.0.0.1:port (0 picks a free port). */
    public static MusicServer start(File folder, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final MusicServer musicServer = new MusicServer(folder, http);
        http.createContext("/api/v1/tracks", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                musicServer.serveTracks(exchange);
            }
        });
        http.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                musicServer.serveFile(exchange);
            }
        });
        http.start();
        return musicServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for MusicSysConfig.musicServer. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            server.stop(0);
        }
    }

    /** java ... MusicServer FOLDER [PORT] */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: MusicServer FOLDER [PORT]");
            System.exit(2);
        }
        MusicServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("music server on " + s.getAddress() + " serving " + new File(args[0]).getAbsolutePath());
    }

    static final class Track {
        String id;
        String name;
        File file;
        String ext;
    }

    /** The catalogue, read from the folder on every request so added files show up. */
    List<Track> scan() {
        List<Track> tracks = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) {
            return tracks;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(a.lastModified(), b.lastModified());
                return c != 0 ? c : a.getName().compareTo(b.getName());
            }
        });
        for (File f : files) {
            String fileName = f.getName();
            int dot = fileName.lastIndexOf('.');
            if (!f.isFile() || dot <= 0) {
                continue;
            }
            String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
            if (!TYPES.containsKey(ext)) {
                continue;
            }
            Track t = new Track();
            t.file = f;
            t.ext = ext;
            String base = fileName.substring(0, dot);
            Matcher m = ID_NAME.matcher(base);
            if (m.matches()) {
                t.id = m.group(1).toLowerCase(Locale.US);
                t.name = m.group(2).trim();
            } else {
                t.id = md5Hex(fileName).substring(0, 24);
                t.name = base;
            }
            tracks.add(t);
        }
        return tracks;
    }

    private void serveTracks(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int page = parseInt(query.get("page"), 1);
        int perPage = parseInt(query.get("per_page"), 100);
        if (page < 1 || perPage < 1) {
            send(exchange, 400, "text/plain", "bad page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Track> tracks = scan();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        StringBuilder json = new StringBuilder("{\"tracks\":[");
        long from = (long) (page - 1) * perPage;
        for (long i = from; i < Math.min(tracks.size(), from + perPage); i++) {
            Track t = tracks.get((int) i);
            if (i > from) {
                json.append(',');
            }
            json.append("{\"id\":").append(quote(t.id))
                    .append(",\"name\":").append(quote(t.name))
                    .append(",\"duration\":").append(durationMillis(t.file))
                    .append(",\"preview\":{\"url\":").append(quote(base + "/files/" + t.id + "." + t.ext))
                    .append(",\"size\":").append(t.file.length()).append("}}");
        }
        json.append("]}");
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        boolean head = "HEAD".equals(method);
        if (!head && !"GET".equals(method)) {
            send(exchange, 405, "text/plain", "GET or HEAD only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String wanted = path.substring("/files/".length());
        Track track = null;
        for (Track t : scan()) {
            if ((t.id + "." + t.ext).equals(wanted)) {
                track = t;
            }
        }
        if (track == null) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = track.file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().startsWith("bytes=") && !range.contains(",")) {
            String spec = range.trim().substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    long suffix = Long.parseLong(spec.substring(1).trim());
                    start = Math.max(0, length - suffix);
                } else {
                    start = Long.parseLong(spec.substring(0, dash).trim());
                    String last = spec.substring(dash + 1).trim();
                    if (!last.isEmpty()) {
                        end = Math.min(end, Long.parseLong(last));
                    }
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                start = -1;
            }
            if (start < 0 || start >= length || end < start) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        exchange.getResponseHeaders().set("Content-Type", TYPES.get(track.ext));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(track.file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[16384];
            long left = count;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            // the client went away mid-file (a player seeking, a cancelled download)
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format(Locale.US, "%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final int[] BITRATE_V1_L3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATE_V2_L3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    private static final int[] RATE_V1 = {44100, 48000, 32000, 0};

    /** Length in ms of an MP3 (layer III) or WAV file; 0 when it cannot be told. */
    public static long durationMillis(File file) {
        byte[] b;
        try (InputStream in = new java.io.FileInputStream(file)) {
            b = new byte[(int) Math.min(file.length(), 1 << 20)];
            int off = 0;
            int n;
            while (off < b.length && (n = in.read(b, off, b.length - off)) > 0) {
                off += n;
            }
        } catch (IOException e) {
            return 0;
        }
        if (b.length >= 12 && new String(b, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                && new String(b, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            return wavMillis(b);
        }
        int pos = 0;
        if (b.length >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            int size = ((b[6] & 0x7f) << 21) | ((b[7] & 0x7f) << 14) | ((b[8] & 0x7f) << 7) | (b[9] & 0x7f);
            pos = 10 + size + ((b[5] & 0x10) != 0 ? 10 : 0);
        }
        for (; pos + 4 <= b.length; pos++) {
            if ((b[pos] & 0xff) != 0xff || (b[pos + 1] & 0xe0) != 0xe0) {
                continue;
            }
            int version = (b[pos + 1] >> 3) & 3;      // 3 = MPEG1, 2 = MPEG2, 0 = MPEG2.5
            int layer = (b[pos + 1] >> 1) & 3;        // 1 = layer III
            int bitrateIndex = (b[pos + 2] >> 4) & 15;
            int rateIndex = (b[pos + 2] >> 2) & 3;
            if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                continue;
            }
            boolean v1 = version == 3;
            int sampleRate = RATE_V1[rateIndex] / (v1 ? 1 : version == 2 ? 2 : 4);
            int kbps = (v1 ? BITRATE_V1_L3 : BITRATE_V2_L3)[bitrateIndex];
            boolean mono = ((b[pos + 3] >> 6) & 3) == 3;
            int samplesPerFrame = v1 ? 1152 : 576;
            int xing = pos + 4 + (v1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            if (xing + 12 <= b.length) {
                String tag = new String(b, xing, 4, StandardCharsets.US_ASCII);
                if ((tag.equals("Xing") || tag.equals("Info")) && (b[xing + 7] & 1) != 0) {
                    long frames = readInt(b, xing + 8) & 0xffffffffL;
                    return frames * samplesPerFrame * 1000L / sampleRate;
                }
            }
            return (file.length() - pos) * 8L / kbps;
        }
        return 0;
    }

    private static long wavMillis(byte[] b) {
        long byteRate = 0;
        int pos = 12;
        while (pos + 8 <= b.length) {
            String id = new String(b, pos, 4, StandardCharsets.US_ASCII);
            long size = Integer.reverseBytes(readInt(b, pos + 4)) & 0xffffffffL;
            if (id.equals("fmt ") && pos + 16 <= b.length) {
                byteRate = Integer.reverseBytes(readInt(b, pos + 16)) & 0xffffffffL;
            } else if (id.equals("data")) {
                return byteRate > 0 ? size * 1000L / byteRate : 0;
            }
            pos += 8 + size + (size & 1);
        }
        return 0;
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }
}
