/*
 * Stand-in for the maker's asset-bundle server (RemoteAssets/getAssetBundle.php), which can't be
 * reached from here. It runs over HTTPS on this machine (com.sun.net.httpserver.HttpsServer with
 * the JVM's default SSL context: the standard javax.net.ssl.keyStore / trustStore settings name
 * the self-signed localhost.p12 next to this file) and answers the way BundleManager and
 * GameSettings read the server:
 *   POST .../getAssetBundle.php bundleName=<name>.zip      -> {"url":..., "checksum": md5, "filesize": n}
 *                                                             (404 for a bundle it doesn't have)
 *   POST ... initialize=true&bundleName=<a>.zip|<b>.zip    -> "md5a,md5b" (in request order, "" if missing)
 *   GET  .../bundles/<name>.zip (with a "Range: bytes=a-b" part) -> the zip (or that part of it)
 * A bundle is a folder named by the bundle's key (e.g. playerSkinAssets, restaurantAssets_thumbnails)
 * in the bundles folder; the zip holds that folder's files under their paths inside it, built the
 * same way on every request (sorted entries, fixed times), so the checksum stays the same.
 */
package bundleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.SSLContext;

public class AssetBundleServer {

    private final File bundles;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private AssetBundleServer(File bundles, int port) throws IOException, NoSuchAlgorithmException {
        this.bundles = bundles;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/RemoteAssets/getAssetBundle.php", this::answer);
        server.createContext("/RemoteAssets/bundles/", this::serveZip);
        server.setExecutor(executor);
    }

    /** Serves the bundle folders in bundles on localhost:port (0 = any free port). */
    public static AssetBundleServer start(int port, File bundles) throws IOException, NoSuchAlgorithmException {
        AssetBundleServer standIn = new AssetBundleServer(bundles, port);
        standIn.server.start();
        System.out.println("Asset-bundle stand-in on https://localhost:" + standIn.getPort() + " serving " + bundles.getAbsolutePath());
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String names = params.get("bundleName");
        if (names == null || names.isEmpty()) {
            send(exchange, 200, "Bundle Name not defined".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        if ("true".equals(params.get("initialize"))) {
            List<String> checksums = new ArrayList<>();
            for (String name : names.split("\\|")) {
                byte[] zip = zip(name);
                checksums.add(zip == null ? "" : md5(zip));
            }
            send(exchange, 200, String.join(",", checksums).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        byte[] zip = zip(names);
        if (zip == null) {
            send(exchange, 404, ("No bundle " + names).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/RemoteAssets/bundles/" + names;
        String json = "{\"url\":\"" + url + "\",\"checksum\":\"" + md5(zip) + "\",\"filesize\":" + zip.length + "}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void serveZip(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] zip = zip(path.substring(path.lastIndexOf('/') + 1));
        if (zip == null) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.toLowerCase().startsWith("bytes=")) {
            send(exchange, 200, zip, "application/zip");
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(bounds[0].trim());
        int to = bounds[1].isBlank() ? zip.length - 1 : Math.min(Integer.parseInt(bounds[1].trim()), zip.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + zip.length);
        byte[] part = new byte[Math.max(0, to - from + 1)];
        System.arraycopy(zip, from, part, 0, part.length);
        send(exchange, 206, part, "application/zip");
    }

    /** The zip of bundle folder name (".zip" dropped), or null when there is no such folder. */
    private byte[] zip(String name) throws IOException {
        String key = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
        File[] folders = bundles.listFiles(File::isDirectory);
        Path root = null;
        for (int i = 0; folders != null && i < folders.length; i++) {
            if (folders[i].getName().equals(key)) root = folders[i].toPath();
        }
        if (root == null) return null;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/'));
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
