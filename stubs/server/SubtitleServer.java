package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the online subtitle search service, which can't be had: a small HTTP server on this
 * machine (JDK's com.sun.net.httpserver) over a folder of subtitle files.
 * GET /oracle/subtitle?name=TITLE answers {"code":0,"data":[{cid,name,ext,url,duration,languages}]}
 * with the files whose names contain the title (letters and digits compared, case ignored): cid is
 * the content's SHA-1, duration the latest cue time in the file (ms), languages the name's
 * lower-case ISO 639 parts (Movie.2019.zh.en.srt: zh, en). GET /files/NAME serves a file.
 * Start: java -cp ... server.SubtitleServer DIR [PORT]; the app searches it when the system
 * property montage.subtitle.server is its URL (http://127.0.0.1:PORT).
 */
public class SubtitleServer {
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");
    private static final List<String> LANGUAGES = Arrays.asList(Locale.getISOLanguages());

    private final File dir;
    private final HttpServer server;

    public SubtitleServer(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oracle/subtitle", this::search);
        server.createContext("/files/", this::file);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SubtitleServer server = new SubtitleServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Subtitle search at " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        String name = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("name=")) {
                name = URLDecoder.decode(param.substring(5), "UTF-8");
            }
        }
        String key = normalize(name);
        List<Map<String, Object>> data = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null && !key.isEmpty()) {
            Arrays.sort(files);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
            for (File file : files) {
                if (file.isFile() && normalize(file.getName()).contains(key)) {
                    data.add(item(file, base));
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("data", data);
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> item(File file, String base) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        String fileName = file.getName();
        String[] parts = fileName.split("\\.");
        long duration = 0;
        Matcher m = TIME.matcher(new String(content, StandardCharsets.ISO_8859_1));
        while (m.find()) {
            long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                    + Long.parseLong((m.group(4) + "00").substring(0, 3));
            duration = Math.max(duration, ms);
        }
        List<String> languages = new ArrayList<>();
        for (int i = 1; i < parts.length - 1; i++) {
            if (LANGUAGES.contains(parts[i])) {
                languages.add(parts[i]);
            }
        }
        Map<String, Object> item = new HashMap<>();
        try {
            item.put("cid", String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(content))));
        } catch (Exception e) {
            throw new IOException(e);
        }
        item.put("name", fileName);
        item.put("ext", parts.length > 1 ? parts[parts.length - 1] : "");
        item.put("url", base + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        item.put("duration", duration);
        item.put("languages", languages);
        return item;
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(dir, name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", "");
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
