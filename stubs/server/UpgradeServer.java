package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's upgrade server and its data SDK's servers, which can't be had: a small
 * HTTP server on this machine (JDK's com.sun.net.httpserver). It answers the app's upgrade check
 * from the APKs in a folder (package and version read with Debian's aapt) and serves those APKs,
 * with range requests; it answers the host check (testConnection), the HTTP-DNS query (the asked
 * host resolved on this machine) and keeps the reports it receives.
 * Start: java -cp target/classes:... server.UpgradeServer DIR [PORT]; the app uses it when the
 * system property montage.server is its URL (http://127.0.0.1:PORT).
 */
public class UpgradeServer {
    private static final Pattern BADGING = Pattern.compile("package: name='([^']*)' versionCode='(\\d+)' versionName='([^']*)'");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File apkDir;
    private final HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public UpgradeServer(File apkDir, int port) throws IOException {
        this.apkDir = apkDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/appstore/api/checkupgrade", this::checkUpgrade);
        http.createContext("/apk/", this::serveApk);
        http.createContext("/appupgrade/publicInterface/testConnection", this::testConnection);
        http.createContext("/httpdns/publicInterface/getIp", this::resolve);
        http.createContext("/bigdata/publicInterface/report", this::report);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws IOException {
        UpgradeServer server = new UpgradeServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("-Dmontage.server=" + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** What it received, one line a request: "METHOD /path?query [Range]". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The report bodies received, in order. */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        http.stop(0);
    }

    /** The newest APK of the asked package above the asked versionCode, as {status, data}; no data when none. */
    private void checkUpgrade(HttpExchange exchange) throws IOException {
        log(exchange);
        Map<String, String> query = query(exchange);
        Map<String, Object> reply = new HashMap<>();
        Map<String, Object> newest = null;
        try {
            int asked = Integer.parseInt(query.get("versionCode"));
            File[] apks = apkDir.listFiles((dir, name) -> name.endsWith(".apk"));
            for (File apk : apks == null ? new File[0] : apks) {
                Matcher m = BADGING.matcher(badging(apk));
                if (!m.find() || !m.group(1).equals(query.get("packageName"))) {
                    continue;
                }
                int versionCode = Integer.parseInt(m.group(2));
                if (versionCode > asked && (newest == null || versionCode > (int) newest.get("versionCode"))) {
                    newest = new HashMap<>();
                    newest.put("packageName", m.group(1));
                    newest.put("versionCode", versionCode);
                    newest.put("versionName", m.group(3));
                    newest.put("apkUrl", url() + "/apk/" + apk.getName());
                    newest.put("apkMd5", md5(apk));
                    newest.put("apkSize", apk.length());
                }
            }
            reply.put("status", 0);
            reply.put("data", newest);
        } catch (NumberFormatException e) {
            reply.put("status", 1);
            reply.put("msg", "bad versionCode");
        }
        send(exchange, 200, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void serveApk(HttpExchange exchange) throws IOException {
        log(exchange);
        String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        File apk = new File(apkDir, name);
        if (name.contains("/") || !apk.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = apk.length();
        long first = 0;
        long last = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            first = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                last = Math.min(last, Long.parseLong(m.group(2)));
            }
            if (first > last) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
        }
        byte[] body = new byte[(int) (last - first + 1)];
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            file.seek(first);
            file.readFully(body);
        }
        send(exchange, m != null && m.matches() ? 206 : 200, "application/vnd.android.package-archive", body);
    }

    private void testConnection(HttpExchange exchange) throws IOException {
        log(exchange);
        send(exchange, 200, "application/json", "{\"status\":0}".getBytes(StandardCharsets.UTF_8));
    }

    /** HTTP-DNS: the IPv4 addresses of host dn as this machine resolves it; code 1 when it can't. */
    private void resolve(HttpExchange exchange) throws IOException {
        log(exchange);
        Map<String, Object> reply = new HashMap<>();
        List<String> ips = new ArrayList<>();
        String host = query(exchange).get("dn");
        try {
            for (InetAddress address : host == null ? new InetAddress[0] : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            // none
        }
        reply.put("code", ips.isEmpty() ? 1 : 0);
        reply.put("ipList", ips);
        send(exchange, 200, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void report(HttpExchange exchange) throws IOException {
        log(exchange);
        try (InputStream in = exchange.getRequestBody()) {
            reports.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        send(exchange, 200, "application/json", "{\"status\":0}".getBytes(StandardCharsets.UTF_8));
    }

    private void log(HttpExchange exchange) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range == null ? "" : " " + range));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** aapt's summary of an APK ("" when aapt can't read it). */
    private static String badging(File apk) throws IOException {
        Process aapt = new ProcessBuilder("aapt", "dump", "badging", apk.getPath()).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(aapt.getInputStream(), StandardCharsets.UTF_8))) {
            String first = out.readLine();
            while (out.readLine() != null) {
                // drained, so aapt can finish
            }
            return first == null ? "" : first;
        }
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
