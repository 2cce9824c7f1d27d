/*
 * Stand-in for the maker's reader-sync and book-tops servers (their /aldb/index2.php), which
 * can't be reached: a small HTTP server on 127.0.0.1 that keeps reading positions per user and
 * book and counts opened books, in memory. The reader is pointed at it with the system property
 * aldb.url=http://127.0.0.1:PORT (BaseSyncAll.serverUrl).
 * Run: java -cp CLASSES example.aldb.Index2Server [port]   (port 8089 if none is given)
 *
 * Requests, as SyncAlReaderCom and TCustomDevice send them (query parameters, empty POST body):
 *   o=setUser&u=USER              registers USER
 *   o=get&u=USER&n=BOOK           "!<sync id>!<position>" last put for USER and BOOK, "!!" if none,
 *                                 "login incorrect" for an unknown USER
 *   o=put&u=USER&n=BOOK&v=RECORD  keeps RECORD for USER and BOOK ("login incorrect" as above)
 *   o=inc&a=LIST&n=NAME           counts one opening of NAME in LIST
 *   o=tops&a=LIST                 the 100 most counted names of LIST, one a line, most counted first
 */
package example.aldb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Index2Server {
    private final Set<String> users = new HashSet<>();
    private final Map<String, String> positions = new HashMap<>();
    private final Map<String, Map<String, Integer>> counts = new HashMap<>();
    private final HttpServer server;

    public Index2Server(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/aldb/index2.php", this::handle);
        server.start();
    }

    /** The base URL to give as aldb.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Index2Server s = new Index2Server(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("aldb stand-in: -Daldb.url=" + s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        ex.getRequestBody().close();

        String answer = answer(q);
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 400 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(Map<String, String> q) {
        String o = String.valueOf(q.get("o"));
        String user = q.get("u");
        String key = user + "\n" + q.get("n");
        switch (o) {
            case "setUser":
                if (user == null || user.isEmpty())
                    return null;
                users.add(user);
                return "ok";
            case "get":
                if (!users.contains(user))
                    return "login incorrect";
                return positions.containsKey(key) ? positions.get(key) : "!!";
            case "put":
                if (!users.contains(user))
                    return "login incorrect";
                if (q.get("v") == null)
                    return null;
                positions.put(key, q.get("v"));
                return "ok";
            case "inc": {
                String name = q.get("n");
                if (name == null || q.get("a") == null)
                    return null;
                counts.computeIfAbsent(q.get("a"), a -> new HashMap<>()).merge(name, 1, Integer::sum);
                return "ok";
            }
            case "tops": {
                List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.getOrDefault(q.get("a"), new HashMap<>()).entrySet());
                list.sort((x, y) -> y.getValue() - x.getValue());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < list.size() && i < 100; i++)
                    sb.append(list.get(i).getKey()).append('\n');
                return sb.toString();
            }
            default:
                return null;
        }
    }
}
