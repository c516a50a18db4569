// Stand-in for the app's backend (the Yii server behind yii/gtps/index.php) and for Google's Places
// web service, written for this project. One HTTPS server answers both; state lives in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static final String PASS = "backend-stand-in";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Failure replies: the JSON a route answers with (plus "error") when a check fails; null means an HTTP 400. */
    static final String HTTP_ERROR = null, PLAIN = "{}", INT = "{\"success\":0}", BOOL = "{\"success\":false}";

    interface Handler {
        Object handle(Req r);
    }

    /** A route's failure: the route answers its failure shape with this code as "error". */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String code) {
            super(code, null, false, false);
        }
    }

    /** Raw bytes to send instead of JSON (image downloads). */
    record Blob(byte[] bytes, String type) {
    }

    private record Route(String failShape, Handler handler) {
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final Places places;

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    /** Starts a server on the port (0 = any free port) with empty state. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    private BackendServer(int port) throws IOException, java.security.GeneralSecurityException {
        Path tls = tlsDir();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(tls.resolve("server.p12"))) {
            keys.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // Binds to the loopback address only, so just this machine can reach it, unlike Google's
        // public Places web service it also answers for.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(pool);
        places = new Places(placesFile());
        store = new Store("https://localhost:" + server.getAddress().getPort() + "/", places);
        new UserRoutes(store).register(this);
        new TripRoutes(store).register(this);
        new SocialRoutes(store).register(this);
        new FileRoutes(store).register(this);
        new PlaceRoutes(store).register(this);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return store.baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The PKCS12 truststore that holds only this server's certificate (made on first use). */
    public static String trustStorePath() {
        return tlsDir().resolve("truststore.p12").toString();
    }

    /** Makes HTTPS clients created afterwards in this JVM trust (only) the stand-in's certificate. */
    public static void trustItInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    void on(String route, String failShape, Handler handler) {
        routes.put(route, new Route(failShape, handler));
    }

    private void serve(HttpExchange ex) {
        try (ex) {
            int status = 200;
            Object result;
            try {
                Req r = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
                String path = ex.getRequestURI().getPath();
                Route route = routes.get(r.route);
                if (path.startsWith("/maps/api/")) {
                    result = places.web(path.substring("/maps/api/".length()), r);
                } else if (!path.equals("/yii/gtps/index.php") || route == null) {
                    status = 404;
                    result = error(PLAIN, "Unknown_Route");
                } else {
                    try {
                        synchronized (store) {
                            result = route.handler.handle(r);
                            if (result instanceof JsonElement) {
                                result = GSON.toJson((JsonElement) result);
                            }
                        }
                    } catch (Fail f) {
                        status = route.failShape == null ? 400 : 200;
                        result = error(route.failShape == null ? PLAIN : route.failShape, f.getMessage());
                    }
                }
                if (result == null) {
                    status = 404;
                    result = error(PLAIN, "Not_Found");
                }
            } catch (RuntimeException e) {
                status = 400;
                result = error(PLAIN, "Bad_Request: " + e);
            }
            byte[] out;
            String type;
            if (result instanceof Blob b) {
                out = b.bytes();
                type = b.type();
            } else {
                out = (result instanceof String s ? s : GSON.toJson((JsonElement) result)).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    private static JsonObject error(String shape, String code) {
        JsonObject o = JsonParser.parseString(shape).getAsJsonObject();
        o.addProperty("error", code);
        return o;
    }

    private static Path placesFile() {
        String p = System.getProperty("backend.places");
        return Paths.get(p != null ? p : "stubs/backend/places.json");
    }

    /** Folder with server.p12 (key and self-signed certificate) and truststore.p12, made with keytool if missing. */
    private static synchronized Path tlsDir() {
        Path tls = Paths.get(System.getProperty("backend.dir", "target/backend")).toAbsolutePath().resolve("tls");
        if (Files.exists(tls.resolve("truststore.p12"))) {
            return tls;
        }
        try {
            Files.createDirectories(tls.getParent());
            Path tmp = Files.createTempDirectory(tls.getParent(), "tls");
            String keys = tmp.resolve("server.p12").toString(), cert = tmp.resolve("server.cer").toString();
            keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-keystore", keys, "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-alias", "backend", "-keystore", keys, "-storepass", PASS, "-file", cert);
            keytool("-importcert", "-noprompt", "-alias", "backend", "-file", cert,
                    "-keystore", tmp.resolve("truststore.p12").toString(), "-storetype", "PKCS12", "-storepass", PASS);
            try {
                Files.move(tmp, tls, StandardCopyOption.ATOMIC_MOVE);
            } catch (FileAlreadyExistsException | java.nio.file.DirectoryNotEmptyException e) {
                try (Stream<Path> files = Files.walk(tmp)) { // another process made the pair first; keep theirs
                    for (Path f : files.sorted(Comparator.reverseOrder()).toList()) {
                        Files.delete(f);
                    }
                }
            }
            return tls;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("could not make the stand-in's certificate", e);
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }
}
