/*
 * Stand-in for the user service that HttpRequestCommand's main asks at
 * http://127.0.0.1:8080/hystrix/user?userId=N. Not part of the library.
 * Answers GET /hystrix/user?userId=N with {"userId":N,"name":"..."} from a small in-memory
 * table, and 404 for an id it does not hold.
 * Start: java stubs/UserServer.java [port]   (port 8080 when none is given)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserServer {
    private static final Map<Integer, String> USERS = Map.of(1, "alice", 2, "bob", 3, "carol");
    private static final Pattern USER_ID = Pattern.compile("(?:^|&)userId=(\\d{1,9})(?:&|$)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hystrix/user", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Matcher matcher = USER_ID.matcher(query == null ? "" : query);
            Integer userId = matcher.find() ? Integer.valueOf(matcher.group(1)) : null;
            String name = userId == null ? null : USERS.get(userId);
            if (!"GET".equals(exchange.getRequestMethod()) || name == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = ("{\"userId\":" + userId + ",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("UserServer on http://127.0.0.1:" + port + "/hystrix/user?userId=1");
    }
}
