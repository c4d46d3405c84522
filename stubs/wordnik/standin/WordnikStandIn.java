/*
 * Stand-in for the Wordnik web service, which can't be had here: a small HTTP server on this
 * machine that answers the requests the wallpapers make through wordnik-java-client, from the
 * dictionary file beside it (dictionary.tsv). It serves
 *   GET /v4/words.json/randomWord               a random word matching includePartOfSpeech,
 *                                                excludePartOfSpeech, minLength and maxLength
 *   GET /v4/word.json/{word}                     the word
 *   GET /v4/word.json/{word}/definitions         its definitions with their attribution
 *   GET /v4/word.json/{word}/pronunciations      its raw pronunciation, if it has one
 *   GET /v4/word.json/{word}/hyphenation         its syllables
 * and answers 404 for a word or path it does not know. The client's base path is the real
 * service's, so the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT) send
 * its requests here.
 *
 * Start: java stubs/wordnik/standin/WordnikStandIn.java PORT [DICTIONARY]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WordnikStandIn {
    public static final String DICTIONARY = "stubs/wordnik/standin/dictionary.tsv";

    private static class Definition {
        String partOfSpeech;
        String attribution;
        String text;
    }

    private static class Word {
        String word;
        String[] syllables;
        String pronunciation;
        List<Definition> definitions = new ArrayList<>();
    }

    private final List<Word> words = new ArrayList<>();
    private final Map<String, Word> byName = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public WordnikStandIn(Path dictionary) throws IOException {
        Map<String, String> sources = new HashMap<>();
        for (String line : Files.readAllLines(dictionary, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            if (line.startsWith("@")) {
                sources.put(fields[0].substring(1), fields[1]);
                continue;
            }
            Word w = new Word();
            w.word = fields[0];
            w.syllables = fields[1].split("-");
            w.pronunciation = fields[2];
            for (int i = 3; i < fields.length; i++) {
                String[] parts = fields[i].split(" ", 3);
                Definition d = new Definition();
                d.partOfSpeech = parts[0];
                d.attribution = sources.get(parts[1]);
                d.text = parts[2];
                w.definitions.add(d);
            }
            words.add(w);
            byName.put(w.word.toLowerCase(), w);
        }
    }

    /**
     * Listens on the loopback address; port 0 takes a free one. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v4/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Unlike Wordnik, which refuses requests without a valid api_key, this stub never reads
        // that parameter and answers every request.
        String body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        byte[] bytes = (body == null ? "{\"message\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /**
     * The JSON body for a path, or null for a 404.
     */
    private String answer(String path, Map<String, String> query) {
        String[] parts = path.split("/");
        // Only the part-of-speech and length filters are applied here. Other randomWord filters
        // that Wordnik offers, such as hasDictionaryDef or minCorpusCount, are ignored.
        if (parts.length == 4 && parts[2].equals("words.json") && parts[3].equals("randomWord")) {
            return randomWord(query);
        }
        Word w = parts.length >= 4 && parts[2].equals("word.json") ? byName.get(parts[3].toLowerCase()) : null;
        if (w == null || parts.length > 5) {
            return null;
        }
        if (parts.length == 4) {
            return wordObject(w);
        }
        StringBuilder json = new StringBuilder("[");
        switch (parts[4]) {
            case "definitions":
                for (Definition d : w.definitions) {
                    json.append(json.length() > 1 ? "," : "")
                            .append("{\"word\":").append(quote(w.word))
                            .append(",\"text\":").append(quote(d.text))
                            .append(",\"partOfSpeech\":").append(quote(d.partOfSpeech))
                            .append(",\"attributionText\":").append(quote(d.attribution)).append('}');
                }
                break;
            case "pronunciations":
                if (!w.pronunciation.isEmpty()) {
                    // Every pronunciation is reported with the fixed rawType "ahd-5", whereas
                    // Wordnik gives the type of each source.
                    json.append("{\"raw\":").append(quote(w.pronunciation)).append(",\"rawType\":\"ahd-5\",\"seq\":0}");
                }
                break;
            case "hyphenation":
                for (int i = 0; i < w.syllables.length; i++) {
                    json.append(i > 0 ? "," : "").append("{\"text\":").append(quote(w.syllables[i]))
                            .append(",\"seq\":").append(i).append('}');
                }
                break;
            default:
                return null;
        }
        return json.append(']').toString();
    }

    /**
     * A word with a definition of an included part of speech (any, when none is given), none of an
     * excluded one, and a length within the bounds.
     */
    private String randomWord(Map<String, String> query) {
        List<String> include = list(query.get("includePartOfSpeech"));
        List<String> exclude = list(query.get("excludePartOfSpeech"));
        int minLength = Integer.parseInt(query.getOrDefault("minLength", "1"));
        int maxLength = Integer.parseInt(query.getOrDefault("maxLength", "-1"));
        List<Word> matches = new ArrayList<>();
        for (Word w : words) {
            boolean included = include.isEmpty();
            boolean excluded = false;
            for (Definition d : w.definitions) {
                included |= include.contains(d.partOfSpeech);
                excluded |= exclude.contains(d.partOfSpeech);
            }
            int length = w.word.length();
            if (included && !excluded && length >= minLength && (maxLength < 0 || length <= maxLength)) {
                matches.add(w);
            }
        }
        return matches.isEmpty() ? null : wordObject(matches.get(random.nextInt(matches.size())));
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty()
                ? new ArrayList<String>() : Arrays.asList(commaSeparated.split(","));
    }

    private String wordObject(Word w) {
        // The id is the word's position in the file plus one, not a Wordnik word id.
        return "{\"id\":" + (words.indexOf(w) + 1) + ",\"word\":" + quote(w.word) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        WordnikStandIn standIn = new WordnikStandIn(Paths.get(args.length > 1 ? args[1] : DICTIONARY));
        int port = standIn.start(Integer.parseInt(args[0]));
        System.out.println("Wordnik stand-in on 127.0.0.1:" + port
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }
}
