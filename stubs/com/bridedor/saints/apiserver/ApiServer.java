// Stand-in for the app maker's API server (the one BridedorAPIService calls), which cannot be had:
// a small HTTP server on a free loopback port, answering the three calls from births.csv beside
// this file (read from the project folder, the working directory of Maven's runs).
package com.bridedor.saints.apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class ApiServer {
    public static final Path DATA = Path.of(System.getProperty("user.dir"), "stubs/com/bridedor/saints/apiserver/births.csv");

    /** name -> country code -> gender ("1" male, "2" female) -> year -> births */
    private final Map<String, Map<String, Map<String, TreeMap<Integer, Integer>>>> data = new HashMap<>();
    private final List<String> suggestions = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private final HttpServer server;

    private ApiServer() throws IOException {
        for (String line : Files.readAllLines(DATA)) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            TreeMap<Integer, Integer> years = data.computeIfAbsent(f[0], k -> new LinkedHashMap<>())
                    .computeIfAbsent(f[1], k -> new LinkedHashMap<>()).computeIfAbsent(f[2], k -> new TreeMap<>());
            for (int i = 4; i < f.length; i++) {
                years.put(Integer.parseInt(f[3]) + i - 4, Integer.parseInt(f[i]));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/get_random-names.php", "POST", this::randomId);
        route("/v3/name-suggests/", "POST", ex -> {
            suggestions.add(ex.getRequestURI().getPath().substring("/v3/name-suggests/".length()));
            return null;
        });
        route("/v2023/births/", "GET", ex -> births(ex.getRequestURI().getPath().substring("/v2023/births/".length())));
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    /** The base URL for Retrofit, e.g. "http://127.0.0.1:41234/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<String> suggestions() {
        return new ArrayList<>(suggestions);
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers the value as JSON (nothing for null); 405 for another method, 400 for a bad request. */
    private void route(String path, String method, Function<HttpExchange, Object> answer) {
        server.createContext(path, ex -> {
            byte[] body = new byte[0];
            int code = 405;
            if (ex.getRequestMethod().equals(method)) {
                try {
                    Object value = answer.apply(ex);
                    body = value == null ? body : gson.toJson(value).getBytes(StandardCharsets.UTF_8);
                    code = 200;
                } catch (RuntimeException e) {
                    code = 400;
                }
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    /** A random id in 1..max, none of the comma-separated sids. */
    private Long randomId(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        long max = Long.parseLong(query.get("max"));
        TreeSet<Long> skip = new TreeSet<>();
        for (String sid : query.getOrDefault("sids", "").split(",")) {
            if (!sid.isBlank()) {
                skip.add(Long.parseLong(sid.trim()));
            }
        }
        skip = new TreeSet<>(skip.subSet(1L, true, max, true));
        // the n-th id that is not skipped, n drawn among those left (throws when none is left)
        long id = 1 + random.nextLong(max - skip.size());
        for (long s : skip) {
            if (s <= id) {
                id++;
            }
        }
        return id;
    }

    private Map<String, Object> births(String name) {
        String key = Normalizer.normalize(name.toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").trim();
        Map<String, Map<String, TreeMap<Integer, Integer>>> countries = data.getOrDefault(key, Map.of());
        int now = Year.now().getValue();
        Map<String, Object> gender = new LinkedHashMap<>(), rules = new LinkedHashMap<>(), age = new LinkedHashMap<>(), raw = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, TreeMap<Integer, Integer>>> country : countries.entrySet()) {
            Map<String, Object> sides = new LinkedHashMap<>(), ages = new LinkedHashMap<>();
            int all = 0, female = 0, first = Integer.MAX_VALUE, last = 0;
            long ageSum = 0;
            for (Map.Entry<String, TreeMap<Integer, Integer>> side : country.getValue().entrySet()) {
                TreeMap<Integer, Integer> years = side.getValue();
                int total = years.values().stream().mapToInt(Integer::intValue).sum();
                // typical age: that of the median birth
                int seen = 0, median = years.firstKey();
                for (Map.Entry<Integer, Integer> year : years.entrySet()) {
                    ageSum += (long) (now - year.getKey()) * year.getValue();
                    if (seen * 2 < total) {
                        median = year.getKey();
                    }
                    seen += year.getValue();
                }
                sides.put(side.getKey(), Map.of("total", total, "years", years));
                ages.put(side.getKey(), Map.of("age", now - median));
                all += total;
                female += side.getKey().equals("2") ? total : 0;
                first = Math.min(first, years.firstKey());
                last = Math.max(last, years.lastKey());
            }
            int femaleShare = Math.round(100f * female / all);
            gender.put(country.getKey(), Map.of("global", female > all - female ? 2 : 1, "1", 100 - femaleShare, "2", femaleShare));
            rules.put(country.getKey(), new long[] {first, last, Math.round((double) ageSum / all)});
            age.put(country.getKey(), ages);
            raw.put(country.getKey(), sides);
        }
        return Map.of("info", Map.of("countries", new ArrayList<>(countries.keySet()), "gender", gender, "rules", rules, "age", age),
                "births", raw);
    }
}
