/*
 * Stand-in for the maker's leaderboard score server, which can't be reached from here. It runs
 * over HTTPS on this machine (com.sun.net.httpserver.HttpsServer with the JVM's default SSL
 * context, as the asset-bundle stand-in does) and answers the form POSTs of the leaderboard
 * screens (LevelLeaderboardScreen.postScores, LeaderboardScreen.submitScores):
 *   UUID=<id>&fname=<name>&submitScore=<level>|<score>;...   keeps each player's best score per level
 *   responseEntriesCount=<n>                                  entries per board in the answer
 *   currentLevelEntries=<level>  or  levelEntriesCount=<m>    the one board asked for, or boards 1..m
 * The answer is "uuid|name|level|score|..." (each board's best n, highest first), "-", then the
 * asking player's rank on each of those boards ("0" where the player has no score), "|"-separated.
 * Scores are kept in a text file (one "level|uuid|name|score" line each), so they outlast a session
 * and every player who plays on this machine meets the others.
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.SSLContext;

public class ScoreServer {

    private final File store;
    private final HttpsServer server;

    private ScoreServer(File store, int port, String path) throws IOException, NoSuchAlgorithmException {
        this.store = store;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext(path, this::answer);
    }

    /** Answers on localhost:port at path, keeping the scores in store. */
    public static ScoreServer start(int port, String path, File store) throws IOException, NoSuchAlgorithmException {
        ScoreServer standIn = new ScoreServer(store, port, path);
        standIn.server.start();
        System.out.println("Score-server stand-in on https://localhost:" + standIn.getPort() + path + " keeping " + store.getAbsolutePath());
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String uuid = params.getOrDefault("UUID", "");
        List<String[]> scores = load();
        for (String entry : params.getOrDefault("submitScore", "").split(";")) {
            String[] levelScore = entry.split("\\|");
            if (levelScore.length == 2 && !uuid.isEmpty()) keepBest(scores, levelScore[0], uuid, params.getOrDefault("fname", uuid), Integer.parseInt(levelScore[1]));
        }
        for (String[] score : scores) {
            // A player who renamed shows the new name on every board.
            if (score[1].equals(uuid) && params.containsKey("fname")) score[2] = params.get("fname");
        }
        save(scores);
        scores.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));

        int count = Integer.parseInt(params.getOrDefault("responseEntriesCount", "3"));
        List<Integer> levels = new ArrayList<>();
        if (params.containsKey("currentLevelEntries")) levels.add(Integer.parseInt(params.get("currentLevelEntries")));
        else for (int level = 1; level <= Integer.parseInt(params.getOrDefault("levelEntriesCount", "0")); level++) levels.add(level);

        List<String> entries = new ArrayList<>();
        List<String> ranks = new ArrayList<>();
        for (int level : levels) {
            int shown = 0;
            int rank = 0;
            int place = 0;
            for (String[] score : scores) {
                if (Integer.parseInt(score[0]) != level) continue;
                place++;
                if (score[1].equals(uuid)) rank = place;
                if (shown++ < count) entries.add(score[1] + "|" + score[2] + "|" + score[0] + "|" + score[3]);
            }
            ranks.add("" + rank);
        }
        byte[] body = (String.join("|", entries) + "-" + String.join("|", ranks)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void keepBest(List<String[]> scores, String level, String uuid, String name, int score) {
        for (String[] kept : scores) {
            if (kept[0].equals(level) && kept[1].equals(uuid)) {
                if (score > Integer.parseInt(kept[3])) kept[3] = "" + score;
                return;
            }
        }
        scores.add(new String[]{level, uuid, name, "" + score});
    }

    private List<String[]> load() throws IOException {
        List<String[]> scores = new ArrayList<>();
        if (!store.exists()) return scores;
        for (String line : Files.readAllLines(store.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (fields.length == 4) scores.add(fields);
        }
        return scores;
    }

    private void save(List<String[]> scores) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String[] score : scores) lines.add(String.join("|", score));
        Files.write(store.toPath(), lines, StandardCharsets.UTF_8);
    }
}
