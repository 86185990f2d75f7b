// A stand-in for the firmware download server that FirmwareDownload reaches, for tests: it holds firmware files per model behind one password and serves the list and the files over HTTP on 127.0.0.1.
package firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code GET /<model>/?password=<password>} answers the model's file names, one a line;
 * {@code GET /<model>/<file>?password=<password>} answers the file. A wrong password gets 401, an
 * unknown model or file 404 (FirmwareDownload.kt).
 * Nothing in the tree fixes the format of a firmware file, so the stand-ins use their own, which
 * printer.StandInPrinter takes when it is written to it: "FIRMWARE &lt;version&gt; &lt;length&gt;" LF, then
 * &lt;length&gt; bytes ({@link #image}).
 * In tests: {@code FirmwareServer s = FirmwareServer.start("password"); s.put(model, file, bytes); ... s.address() ... s.stop();}
 */
public final class FirmwareServer {
    private final HttpServer server;
    private final String password;
    private final Map<String, Map<String, byte[]>> files = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();

    private FirmwareServer(String password) throws IOException {
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 at a free port; see {@link #address()}. */
    public static FirmwareServer start(String password) throws IOException {
        return new FirmwareServer(password);
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address to give the app, ending in '/'. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void put(String model, String fileName, byte[] data) {
        files.computeIfAbsent(model, m -> new LinkedHashMap<>()).put(fileName, data.clone());
    }

    /** The paths asked for, in order, e.g. "/mC-Print3/" or "/mC-Print3/file.bin". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** A firmware file in the stand-ins' format: the header, then length bytes. */
    public static byte[] image(String version, int length) {
        byte[] header = ("FIRMWARE " + version + " " + length + "\n").getBytes(StandardCharsets.ISO_8859_1);
        byte[] image = Arrays.copyOf(header, header.length + length);
        for (int i = 0; i < length; i++) {
            image[header.length + i] = (byte) i;
        }
        return image;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String given = query != null && query.startsWith("password=")
                ? URLDecoder.decode(query.substring(9), StandardCharsets.UTF_8) : null;
        int slash = path.indexOf('/', 1);
        byte[] body = null;
        int code;
        synchronized (this) {
            requests.add(path);
            Map<String, byte[]> modelFiles = slash > 0 ? files.get(path.substring(1, slash)) : null;
            String fileName = slash > 0 ? path.substring(slash + 1) : "";
            if (!password.equals(given)) {
                code = 401;
            } else if (modelFiles == null) {
                code = 404;
            } else if (fileName.isEmpty()) {
                code = 200;
                body = String.join("\n", modelFiles.keySet()).getBytes(StandardCharsets.UTF_8);
            } else {
                body = modelFiles.get(fileName);
                code = body != null ? 200 : 404;
            }
        }
        exchange.sendResponseHeaders(code, body != null ? body.length : -1);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
