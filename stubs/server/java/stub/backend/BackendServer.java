// Backend replacement (stub), not the company's server: serves the URLs of the app's StringConstant on
// loopback at the setting "wecom.server" (default http://localhost:8765/), with the JDK's HttpServer.
// It reads query, form and multipart parameters, answers with Backend's JSON and HTML, and makes its
// media at run time: solid-colour PNG placeholders, a 2-second WAV tone, and the videos uploaded to it.
package stub.backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final String prefix;
    final Backend backend;

    private BackendServer(String base, String seed) throws IOException {
        URI uri = URI.create(base);
        prefix = uri.getPath().isEmpty() ? "/" : uri.getPath();
        backend = new Backend(base, seed);
        http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
        http.createContext(prefix, this::serve);
        http.setExecutor(pool);
    }

    /** Starts the replacement at the setting wecom.server with the seed data file seed.json. */
    public static BackendServer start() throws IOException {
        String base = System.getProperty("wecom.server", "http://localhost:8765/");
        if (!base.endsWith("/")) base += "/";
        System.setProperty("java.awt.headless", "true");
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        byte[] seed = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/data/seed.json"));
        BackendServer s = new BackendServer(base, new String(seed, StandardCharsets.UTF_8));
        s.http.start();
        return s;
    }

    public String baseUrl() { return backend.base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend replacement listening at " + s.baseUrl() + " (Ctrl-C stops it)");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(prefix.length());
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), p, files);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
            if (path.startsWith("media/")) {
                media(ex, path.substring(6), p);
                return;
            }
            Object r;
            synchronized (backend) {
                r = backend.handle(path, p, files);
            }
            if (r == null) send(ex, 404, "text/html; charset=utf-8", Backend.page("Not found", "<p>" + Backend.esc(path) + "</p>").getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, r instanceof JsonElement ? "application/json; charset=utf-8" : "text/html; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void media(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        byte[] data;
        String type;
        if (name.startsWith("img/")) {
            int w = Math.min(2000, Math.max(1, num(p.get("w"), 320))), h = Math.min(2000, Math.max(1, num(p.get("h"), 180)));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            for (int[] row = new int[w]; h-- > 0; ) {
                Arrays.fill(row, rgb);
                img.setRGB(0, h, w, 1, row, 0, w);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            data = out.toByteArray();
            type = "image/png";
        } else if (name.startsWith("clip/")) {
            data = tone(330 + (name.hashCode() & 0xff), 2);
            type = "audio/wav";
        } else {
            synchronized (backend) {
                data = name.startsWith("upload/") ? backend.uploads.get(num(name.substring(7).replaceFirst("\\..*", ""), -1)) : null;
            }
            type = "video/mp4";
        }
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.find()) {
            int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, Math.min(from, data.length), Math.max(from, to + 1)));
        } else {
            send(ex, 200, type, data);
        }
    }

    /** A mono 16-bit 8 kHz PCM WAV sine tone. */
    static byte[] tone(int hz, int seconds) {
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        for (int k = 0; k < n; k++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * k / rate)));
        return b.array();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean none = data.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, none ? -1 : data.length);
        if (!none) ex.getResponseBody().write(data);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start), head = indexOf(body, sep, start);
            if (next < 0 || head < 0 || head > next) break;
            String h = new String(body, start, head - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?<![\\w])name=\"([^\"]*)\"").matcher(h);
            byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            if (name.find()) {
                if (h.contains("filename=")) files.put(name.group(1), data);
                else p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int k = from; k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++) if (a[k + j] != b[j]) continue outer;
            return k;
        }
        return -1;
    }

    private static int num(String v, int def) {
        try { return Integer.parseInt(v); } catch (RuntimeException e) { return def; }
    }
}
