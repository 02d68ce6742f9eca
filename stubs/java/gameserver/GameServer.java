/*
 * Stand-in for the game's server, which can't be had here: the login check and the order ids that
 * the 360 plugins ask for, on loopback. The port is its one setting (default 8086, the port of the
 * manifest's GameServer address):
 *   java -cp target/classes gameserver.GameServer [port]
 * POST /login   channel, token       -> status ok with a user id made from the token; fail for an empty token
 * POST /order   the order's fields   -> status ok with a new order id when it names a product and a user
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
	private static final AtomicInteger counter = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		start(port);
		System.out.println("game server on port " + port);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String token = params(exchange).get("token");
				if (token == null || token.length() == 0) {
					send(exchange, "{\"status\":\"fail\",\"error_no\":\"1\",\"error\":\"empty token\"}");
				} else {
					send(exchange, "{\"status\":\"ok\",\"data\":{\"id\":\"" + userIdFor(token)
							+ "\"},\"ext\":\"session" + counter.incrementAndGet() + "\"}");
				}
			}
		});
		server.createContext("/order", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> order = params(exchange);
				if (isEmpty(order.get("Product_Id")) || isEmpty(order.get("user_id"))) {
					send(exchange, "{\"status\":\"fail\"}");
				} else {
					send(exchange, "{\"status\":\"ok\",\"data\":{\"order_id\":\"order" + counter.incrementAndGet() + "\"}}");
				}
			}
		});
		server.start();
		return server;
	}

	public static String userIdFor(String token) {
		return "360" + Integer.toHexString(token.hashCode());
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String reply) throws IOException {
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
