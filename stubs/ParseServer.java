/*
 * Stand-in for the Parse server that the app's Parse SDK talks to; the real one can't be had here.
 * It keeps the installations in memory and runs the app's cloud function sendPushToAdmin, which
 * records the message for each admin device instead of pushing it to phones (Google's service).
 * Run on loopback: java stubs/ParseServer.java [port]   (port 1337 by default, as res/values/strings.xml's parse_server)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParseServer {

	/** the stored installations by objectId */
	public static final Map<String, Map<String, Object>> installations = new ConcurrentHashMap<>();
	/** what sendPushToAdmin sent: "installationId: message", one per admin device */
	public static final List<String> sent = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 1337);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// No application id or key header is checked here, unlike Parse Server, which rejects
		// requests lacking the app's id.
		server.createContext("/parse/", ParseServer::handle);
		server.start();
		return server;
	}

	@SuppressWarnings("unchecked")
	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/parse/".length());
		String method = exchange.getRequestMethod();
		Object parsed = new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value();
		Map<String, Object> body = parsed instanceof Map ? (Map<String, Object>) parsed : new LinkedHashMap<>();
		int status = 200;
		String answer = "{}";
		Map<String, Object> stored = installations.get(path.replace("classes/_Installation/", ""));
		// A POST always makes a new installation here, even for an installationId already stored,
		// whereas Parse Server updates the matching installation.
		if (path.equals("classes/_Installation") && method.equals("POST")) {
			String objectId = UUID.randomUUID().toString().substring(0, 10);
			Map<String, Object> installation = new ConcurrentHashMap<>();
			apply(installation, body);
			installation.put("objectId", objectId);
			installations.put(objectId, installation);
			status = 201;
			// Only objectId comes back here; Parse Server also answers with createdAt.
			answer = "{\"objectId\":\"" + objectId + "\"}";
		} else if (method.equals("PUT") && stored != null) {
			apply(stored, body);
		} else if (path.equals("functions/sendPushToAdmin") && body.get("message") instanceof String) {
			int count = 0;
			for (Map<String, Object> installation : installations.values()) {
				Object channels = installation.get("channels");
				if (Objects.equals(installation.get("appIdentifier"), body.get("packageName"))
						&& channels instanceof List && ((List<Object>) channels).contains("admin")) {
					sent.add(installation.get("installationId") + ": " + body.get("message"));
					count++;
				}
			}
			answer = "{\"result\":\"" + count + "\"}";
		} else if (path.equals("functions/sendPushToAdmin")) {
			status = 400;
			answer = "{\"code\":141,\"error\":\"message is required\"}";
		} else {
			status = 404;
			answer = "{\"code\":101,\"error\":\"not found: " + method + " " + path + "\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Sets each field, or applies its list operation: AddUnique or Remove. */
	@SuppressWarnings("unchecked")
	static void apply(Map<String, Object> object, Map<String, Object> body) {
		for (Map.Entry<String, Object> field : body.entrySet()) {
			if (!(field.getValue() instanceof Map) || !((Map<String, Object>) field.getValue()).containsKey("__op")) {
				object.put(field.getKey(), field.getValue());
				continue;
			}
			Map<String, Object> operation = (Map<String, Object>) field.getValue();
			List<Object> list = new ArrayList<>((List<Object>) object.getOrDefault(field.getKey(), new ArrayList<>()));
			List<Object> objects = (List<Object>) operation.getOrDefault("objects", new ArrayList<>());
			// Only AddUnique and Remove are applied. Parse Server also handles operations such as
			// Add, Increment and Delete, which here leave the field as the existing or empty list.
			switch ((String) operation.get("__op")) {
			case "AddUnique":
				objects.stream().filter(o -> !list.contains(o)).forEach(list::add);
				break;
			case "Remove":
				list.removeAll(objects);
				break;
			}
			object.put(field.getKey(), list);
		}
	}

	/** Reads one JSON value: objects become maps, arrays lists, null JSON null. */
	static class Json {
		private final String text;
		private int at;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skipSpace();
			if (at >= text.length()) {
				return null;
			}
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				at++;
				while (next() != '}') {
					String key = (String) value();
					next();
					Object value = value();
					if (value != null) {
						map.put(key, value);
					}
					if (next() == ',') {
						at++;
					}
				}
				at++;
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				at++;
				while (next() != ']') {
					list.add(value());
					if (next() == ',') {
						at++;
					}
				}
				at++;
				return list;
			}
			if (c == '"') {
				StringBuilder string = new StringBuilder();
				for (at++; text.charAt(at) != '"'; at++) {
					char ch = text.charAt(at);
					if (ch == '\\') {
						ch = text.charAt(++at);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
							at += 4;
						} else {
							ch = "\"\\/bfnrt".indexOf(ch) < 0 ? ch : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
						}
					}
					string.append(ch);
				}
				at++;
				return string.toString();
			}
			int start = at;
			while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			String word = text.substring(start, at);
			return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : Double.valueOf(word);
		}

		/** the next character that isn't space; ':' is passed over */
		private char next() {
			skipSpace();
			if (text.charAt(at) == ':') {
				at++;
				skipSpace();
			}
			return text.charAt(at);
		}

		private void skipSpace() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}
	}
}
