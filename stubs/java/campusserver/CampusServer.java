// Stand-in for the campus server, served in-process on 127.0.0.1 for the app's tests.
// It serves a folder (by default a fresh copy of stubs/server) under /HEBZYJSXY/: the portal page
// (index.html, with {{SERVER}} filled in as 127.0.0.1:<port>), the update line
// /HEBZYJSXY/app/appUpdate.txt built from update.properties at each request, and any other file
// (apk, attachments). The sign-in API /NEWOA/appLogin is handed to SignInService.
package campusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class CampusServer {

    private static final String PORTAL = "/HEBZYJSXY";
    private static final String API = "/NEWOA/appLogin";
    private static final String UPDATE_LINE = PORTAL + "/app/appUpdate.txt";
    private static final String SETTINGS = "update.properties";
    private static final String HOST_PLACEHOLDER = "{{SERVER}}";

    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        TYPES.put("html", "text/html; charset=UTF-8");
        TYPES.put("txt", "text/plain; charset=UTF-8");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("apk", "application/vnd.android.package-archive");
    }

    private static CampusServer shared;

    private final File root;
    private final HttpServer http;
    private final ExecutorService pool;
    private final SignInService signIn = new SignInService();

    /**
     * The server for this class loader: started on first use, serving a fresh copy of stubs/server
     * (relative to the working directory) in target/campus-server.
     */
    public static synchronized CampusServer shared() {
        if (shared == null) {
            try {
                File source = new File("stubs", "server");
                if (!source.isDirectory()) {
                    throw new FileNotFoundException(source.getAbsolutePath() + " is not a folder");
                }
                File copy = sharedFolder();
                deleteTree(copy);
                copyTree(source, copy);
                shared = start(copy);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return shared;
    }

    /** Serves the given folder on 127.0.0.1 at a free port. */
    public static CampusServer start(File root) throws IOException {
        if (root == null || !root.isDirectory()) {
            throw new FileNotFoundException(root + " is not a folder");
        }
        return new CampusServer(root.getCanonicalFile());
    }

    private CampusServer(File root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        final AtomicInteger count = new AtomicInteger();
        pool = Executors.newFixedThreadPool(6, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "campus-server-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        // Started from a daemon thread so the dispatcher thread it creates is a daemon as well and
        // never keeps the test JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        }, "campus-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
    }

    /** "127.0.0.1:port" */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public File root() {
        return root;
    }

    // ---------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "/";
            }
            if (API.equals(path)) {
                api(ex);
            } else if (PORTAL.equals(path)) {
                ex.getResponseHeaders().set("Location", PORTAL + "/");
                send(ex, 301, "text/plain; charset=UTF-8", bytes("moved to " + PORTAL + "/"));
            } else if (UPDATE_LINE.equals(path)) {
                updateLine(ex);
            } else if (path.startsWith(PORTAL + "/")) {
                file(ex, path.substring(PORTAL.length() + 1));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", bytes("not found: " + path));
            }
        } catch (Throwable t) {
            try {
                if (ex.getResponseCode() == -1) {
                    send(ex, 500, "text/plain; charset=UTF-8", bytes("server error: " + t));
                }
            } catch (Throwable ignored) {
                // the client has gone; nothing more to do
            }
        } finally {
            ex.close();
        }
    }

    /** /NEWOA/appLogin: cyphertext from the form body (POST) or the query string (GET). */
    private void api(HttpExchange ex) throws Exception {
        String cyphertext = null;
        if ("POST".equals(ex.getRequestMethod())) {
            cyphertext = formValue(new String(readBody(ex), StandardCharsets.UTF_8), "cyphertext");
        }
        if (cyphertext == null) {
            cyphertext = formValue(ex.getRequestURI().getRawQuery(), "cyphertext");
        }
        send(ex, 200, "text/plain; charset=UTF-8", bytes(signIn.handle(cyphertext)));
    }

    /** The update line, made from update.properties at each request. */
    private void updateLine(HttpExchange ex) throws IOException {
        File settings = new File(root, SETTINGS);
        if (!settings.isFile()) {
            send(ex, 404, "text/plain; charset=UTF-8", bytes("no " + SETTINGS));
            return;
        }
        Properties p = new Properties();
        Reader in = new InputStreamReader(new FileInputStream(settings), StandardCharsets.UTF_8);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        String code = p.getProperty("versionCode", "").trim();
        String name = field(p.getProperty("versionName", ""));
        String apk = p.getProperty("apk", "").trim();
        try {
            Integer.parseInt(code);
        } catch (NumberFormatException e) {
            send(ex, 500, "text/plain; charset=UTF-8", bytes(SETTINGS + ": versionCode is not a whole number: " + code));
            return;
        }
        if (name.isEmpty() || apk.isEmpty()) {
            send(ex, 500, "text/plain; charset=UTF-8", bytes(SETTINGS + ": versionName and apk are required"));
            return;
        }
        // The app turns each ";" of the description into a line break.
        List<String> lines = new ArrayList<String>();
        for (String line : p.getProperty("description", "").split("[;\\r\\n]+")) {
            if (!line.trim().isEmpty()) {
                lines.add(field(line));
            }
        }
        StringBuilder url = new StringBuilder("http://").append(address()).append(PORTAL).append("/app");
        for (String segment : apk.split("/")) {
            if (!segment.isEmpty()) {
                url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        }
        if (Boolean.parseBoolean(p.getProperty("force", "false").trim())) {
            url.append("?true");
        }
        String line = field(p.getProperty("name", "update")) + "&" + code + "&" + name + "&"
                + join(";", lines) + "&" + url;
        send(ex, 200, "text/plain; charset=UTF-8", bytes(line));
    }

    /** A file under the root; folders give their index.html, whose {{SERVER}} is filled in. */
    private void file(HttpExchange ex, String relative) throws IOException {
        File f = relative.isEmpty() ? root : new File(root, relative);
        if (f.isDirectory()) {
            if (!relative.isEmpty() && !relative.endsWith("/")) {
                ex.getResponseHeaders().set("Location", PORTAL + "/" + relative + "/");
                send(ex, 301, "text/plain; charset=UTF-8", bytes("moved"));
                return;
            }
            f = new File(f, "index.html");
        }
        if (!f.isFile()) {
            send(ex, 404, "text/plain; charset=UTF-8", bytes("not found: " + relative));
            return;
        }
        String type = type(f.getName());
        if (type.startsWith("text/html")) {
            String page = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            send(ex, 200, type, bytes(page.replace(HOST_PLACEHOLDER, address())));
            return;
        }
        long length = f.length();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        Files.copy(f.toPath(), out);
        out.flush();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** The value of name in an x-www-form-urlencoded string, or null. */
    private static String formValue(String form, String name) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (name.equals(k)) {
                String raw = eq < 0 ? "" : pair.substring(eq + 1);
                String v = decode(raw);
                // a malformed escape is passed on raw, so it is answered as undecryptable
                return v == null ? raw : v;
            }
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String type(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        String t = TYPES.get(ext);
        return t == null ? "application/octet-stream" : t;
    }

    /** One "&"-separated field of the update line: no "&", ";" or line breaks inside. */
    private static String field(String s) {
        return s.replace("&", "＆").replace(";", "；").replaceAll("[\\r\\n]+", " ").trim();
    }

    private static String join(String sep, List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String s : parts) {
            if (b.length() > 0) {
                b.append(sep);
            }
            b.append(s);
        }
        return b.toString();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * target/campus-server for the first shared server in this JVM; later class loaders (each has
     * its own shared server) get target/campus-server-2, -3, ... so they never wipe each other.
     */
    private static File sharedFolder() {
        Properties sys = System.getProperties();
        synchronized (sys) {
            String key = "campusserver.sharedFolders";
            int n = Integer.parseInt(sys.getProperty(key, "0")) + 1;
            sys.setProperty(key, String.valueOf(n));
            return new File("target", n == 1 ? "campus-server" : "campus-server-" + n).getAbsoluteFile();
        }
    }

    private static void deleteTree(File f) throws IOException {
        if (!f.exists()) {
            return;
        }
        File[] children = f.isDirectory() && !Files.isSymbolicLink(f.toPath()) ? f.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        Files.delete(f.toPath());
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File c : children) {
                    copyTree(c, new File(to, c.getName()));
                }
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
