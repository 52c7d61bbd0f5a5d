/*
 * Stand-in for the game's pay server, which can't be had here. It takes the order form that
 * MainActivity.Pay posts and, when getSign=1 and the order's fields are all there, answers the
 * JSON that dopay hands to the SDK, signed with the MD5 hex of the fields in name order and a
 * secret key. Settings (system properties): pay.port, pay.notifyUrl and pay.key.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class PayServer {

    /** Starts the server on 127.0.0.1 and returns the address that takes the orders. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("pay.port", 0)), 0);
        server.createContext("/", PayServer::answer);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/hhsy/api/pay_callback.php";
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        System.out.println("pay server: order " + form);
        Map<String, String> order = new TreeMap<>();
        boolean complete = "1".equals(form.get("getSign")) && !form.getOrDefault("r", "").isEmpty();
        for (String name : new String[] {"amount", "callbackInfo", "accountId", "cpOrderId"}) {
            order.put(name, form.getOrDefault(name, ""));
            complete &= !order.get(name).isEmpty();
        }
        order.put("notifyUrl", System.getProperty("pay.notifyUrl", "http://127.0.0.1/pay_notify"));
        StringBuilder signed = new StringBuilder();
        order.forEach((name, value) -> signed.append(name).append('=').append(value));
        signed.append(System.getProperty("pay.key", "stand-in-key"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
            order.put("sign", String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] reply = (complete ? new JSONObject(order).toString() : "error: incomplete order").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(complete ? 200 : 400, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
