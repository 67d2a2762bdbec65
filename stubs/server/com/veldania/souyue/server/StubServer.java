/*
 * Stand-in for the app's servers (the main API host of net.UrlConfig, cms.example, ent.example,
 * m.ent.example, img.ent.example, img.example): a small HTTP server on 127.0.0.1 that the app reaches
 * through the JVM's http.proxyHost/http.proxyPort. Answers are computed from the seed data (data.json)
 * and from what was posted before.
 */
package com.veldania.souyue.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StubServer {
	/** Answers one request: a JsonElement (sent as JSON), a String (HTML) or a byte[]. */
	public interface Route {
		Object handle(Request r) throws Exception;
	}

	public static class Request {
		public String method, host, path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public byte[] body;

		public String param(String name) {
			return params.get(name);
		}

		public String param(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(param(name, "" + def));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** Thrown by a route to answer with an HTTP error status. */
	public static class HttpError extends RuntimeException {
		final int status;

		public HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Thrown by a route to answer the main envelope with this head status (600 token expired, 700 business error). */
	public static class Fail extends HttpError {
		public Fail(int status, String message) {
			super(status, message);
		}
	}

	private static StubServer running;

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<>();
	/** Seed data, then what was posted: routes read and write it. */
	public JsonObject data;
	/** While set (until reset), every request gets 503, as when the servers are down. */
	public volatile boolean down;

	private StubServer(int port) throws Exception {
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::serve);
		MainApi.register(this);
		SubscribeApi.register(this);
		EntApi.register(this);
		SearchApi.register(this);
		PlazaApi.register(this);
		ReaderApi.register(this);
		ShareApi.register(this);
		server.start();
	}

	/** Starts the server once in this JVM and points HttpURLConnection at it. */
	public static synchronized StubServer start() throws Exception {
		if (running == null) {
			running = new StubServer(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.port()));
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		int port = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).port();
		System.out.println("stand-in server: run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Back to the seed data; a table {"cols", "rows", "each"} becomes an array of objects. */
	public synchronized void reset() throws Exception {
		down = false;
		try (InputStream in = StubServer.class.getResourceAsStream("/data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		for (String k : new ArrayList<>(data.keySet()))
			if (data.get(k).isJsonObject() && data.getAsJsonObject(k).has("cols"))
				data.add(k, table(data.getAsJsonObject(k)));
	}

	/** One object per row: its cells by column (null or missing ones left out), then "each" with {column} filled in. */
	private static JsonArray table(JsonObject t) {
		JsonArray cols = t.getAsJsonArray("cols"), out = new JsonArray();
		for (JsonElement row : t.getAsJsonArray("rows")) {
			JsonObject o = new JsonObject();
			for (int i = 0; i < row.getAsJsonArray().size(); i++)
				if (!row.getAsJsonArray().get(i).isJsonNull())
					o.add(cols.get(i).getAsString(), row.getAsJsonArray().get(i));
			if (t.has("each"))
				for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("each").entrySet()) {
					String v = e.getValue().getAsString();
					for (String k : o.keySet())
						v = v.replace("{" + k + "}", o.get(k).getAsString());
					o.addProperty(e.getKey(), v);
				}
			out.add(o);
		}
		return out;
	}

	/** Registers a route for host + path, e.g. "cms.example/api/list.ashx"; "host/dir/*" takes the paths below. */
	public void route(String hostAndPath, Route route) {
		routes.put(hostAndPath, route);
	}

	public JsonArray array(String name) {
		if (!data.has(name))
			data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	/** The main app's envelope. */
	public static JsonObject ok(JsonElement body) {
		JsonObject head = new JsonObject(), o = new JsonObject();
		head.addProperty("status", 200);
		o.add("head", head);
		o.add("body", body);
		return o;
	}

	public static JsonObject fail(int status, String msg) {
		JsonObject o = ok(null), head = o.getAsJsonObject("head");
		head.addProperty("status", status);
		head.addProperty("msg", msg);
		return o;
	}

	/** Items start .. start+size-1 of the list. */
	public static JsonArray page(JsonArray all, int start, int size) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(start, 0); i < all.size() && i < start + size; i++)
			out.add(all.get(i));
		return out;
	}

	/** Copies of the items that keep says yes to, in order. */
	static JsonArray filter(JsonArray all, Predicate<JsonObject> keep) {
		JsonArray out = new JsonArray();
		for (JsonElement e : all)
			if (keep.test(e.getAsJsonObject()))
				out.add(e.deepCopy());
		return out;
	}

	/** The first item that match says yes to, or null. */
	static JsonObject first(JsonArray all, Predicate<JsonObject> match) {
		for (JsonElement e : all)
			if (match.test(e.getAsJsonObject()))
				return e.getAsJsonObject();
		return null;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Text for HTML. */
	static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** One more than the highest key (at least first). */
	static long nextId(JsonArray all, String key, long first) {
		long max = first - 1;
		for (JsonElement e : all)
			max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
		return max + 1;
	}

	/** A 16x16 PNG of one colour taken from the path. */
	static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++)
			img.setRGB(i % 16, i / 16, path.hashCode() & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The user of the request's token; none: a 600 answer. */
	JsonObject user(Request r) {
		String token = r.param("token", "");
		JsonObject u = first(array("users"), o -> token.equals(str(o, "token")));
		if (u == null)
			throw new Fail(600, "token过期");
		return u;
	}

	private void serve(HttpExchange ex) {
		try {
			Request r = new Request();
			URI uri = ex.getRequestURI();
			r.method = ex.getRequestMethod();
			r.host = uri.getHost() != null ? uri.getHost()
					: ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
			r.path = uri.getPath();
			parse(uri.getRawQuery(), r.params);
			r.body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(r.body, StandardCharsets.UTF_8), r.params);
			if (down)
				throw new HttpError(503, "down");
			String key = r.host + r.path;
			Route route = routes.get(key);
			for (int i = key.lastIndexOf('/'); route == null && i > 0; i = key.lastIndexOf('/', i - 1))
				route = routes.get(key.substring(0, i) + "/*");
			if (route == null)
				throw new HttpError(404, "no such page: " + key);
			Object out;
			synchronized (this) {
				out = route.handle(r);
			}
			if (out instanceof byte[])
				send(ex, 200, "application/octet-stream", (byte[]) out);
			else
				send(ex, 200, out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
						out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Fail e) {
			send(ex, 200, "application/json; charset=utf-8",
					fail(e.status, e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
		} catch (HttpError e) {
			send(ex, e.status, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (Exception ignored) {
		} finally {
			ex.close();
		}
	}
}
