// Stands in for the video host's resumable upload (the YouTube GData resumable upload that
// com.norvavo.youtubelibs.YTHelper talks to): POST the metadata to PATH -> 200 with a session url
// in Location; PUT chunks with "Content-Range: bytes first-last/total" -> 308 with the held
// "Range: bytes=0-last" until the file is whole, then 201 with an entry holding <yt:videoid>;
// "Content-Range: bytes */total" asks what the session holds. The bytes are kept in memory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

/**
 * Keeps each upload session under its upload id and, once its bytes reach the total, also under a
 * video id, so video() can return the finished file. This stub lets through any Authorization
 * header longer than the word Bearer, whereas the real service rejects a token it cannot verify.
 */
public class VideoUploadHandler implements HttpHandler {

    /** The path of the upload url the app is given by default, on the stand-in's host. */
    public static final String PATH = "/resumable/feeds/api/users/default/uploads";

    private static class Session {
        final String title;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String videoId;

        Session(String title) {
            this.title = title;
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Session> videos = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    /** The bytes of a finished video, or null. */
    public byte[] video(String videoId) {
        Session s = videos.get(videoId);
        return s == null ? null : s.bytes.toByteArray();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = IOUtils.toByteArray(ex.getRequestBody());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || auth.trim().length() <= "Bearer".length()) {
                reply(ex, 401, "Token required");
                return;
            }
            String method = ex.getRequestMethod();
            String query = ex.getRequestURI().getQuery();
            if ("POST".equals(method) && query == null) {
                String xml = new String(body, StandardCharsets.UTF_8);
                String title = between(xml, "<media:title type=\"plain\">", "</media:title>");
                String id = "s" + counter.incrementAndGet();
                sessions.put(id, new Session(title));
                ex.getResponseHeaders().set("Location",
                        "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath() + "?upload_id=" + id);
                reply(ex, 200, "");
                return;
            }
            Session s = query != null && query.startsWith("upload_id=") ? sessions.get(query.substring(10)) : null;
            String range = ex.getRequestHeaders().getFirst("Content-Range");
            if (!"PUT".equals(method) || s == null || range == null || !range.startsWith("bytes ")) {
                reply(ex, 400, "Bad upload request");
                return;
            }
            synchronized (s) {
                String[] r = range.substring(6).split("/");
                long total = Long.parseLong(r[1]);
                if (!"*".equals(r[0])) {
                    long first = Long.parseLong(r[0].substring(0, r[0].indexOf('-')));
                    if (first == s.bytes.size() && s.videoId == null) {
                        s.bytes.write(body);
                    }
                }
                if (s.bytes.size() >= total) {
                    if (s.videoId == null) {
                        s.videoId = "vid" + counter.incrementAndGet();
                        videos.put(s.videoId, s);
                    }
                    reply(ex, 201, "<?xml version=\"1.0\"?><entry xmlns=\"http://www.w3.org/2005/Atom\""
                            + " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\"><title>" + s.title + "</title>"
                            + "<yt:videoid>" + s.videoId + "</yt:videoid></entry>");
                } else {
                    if (s.bytes.size() > 0) {
                        ex.getResponseHeaders().set("Range", "bytes=0-" + (s.bytes.size() - 1));
                    }
                    reply(ex, 308, "");
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 400, String.valueOf(e));
        }
    }

    private static String between(String s, String open, String close) {
        int a = s.indexOf(open);
        int b = a < 0 ? -1 : s.indexOf(close, a);
        return b < 0 ? null : s.substring(a + open.length(), b);
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
