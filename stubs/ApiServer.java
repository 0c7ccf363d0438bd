// A stand-in for the SDK's back-end server, which can't be had here. It takes the SDK's form
// POSTs to /ws/<operation> on localhost and prints each call with its reply:
//   java stubs/ApiServer.java 8080 stubs/coupons.json
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ApiServer {
    public static void main(String[] args) throws Exception {
        String coupons = Files.readString(Path.of(args[1])).trim();
        Set<String> sessions = Collections.synchronizedSet(new HashSet<>());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/ws/", exchange -> {
            String operation = exchange.getRequestURI().getPath().substring("/ws/".length());
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2) form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
            String appKey = form.getOrDefault("appKey", "");
            int code = 200;
            String reply = "";
            if (operation.equals("login")) {
                if (!appKey.isEmpty()) sessions.add(appKey);
                reply = appKey.isEmpty() ? "{\"status\":400}" : "{\"status\":200}";
            } else if (operation.equals("getCoupons")) {
                reply = sessions.contains(appKey) ? "{\"status\":200,\"response\":" + coupons + "}" : "{\"status\":401}";
            } else {
                code = 404;
            }
            System.out.println("POST /ws/" + operation + " " + form + " -> " + code + " " + reply);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Stand-in back-end server on http://localhost:" + args[0] + "/ws/");
    }
}
