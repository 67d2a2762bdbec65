/*
 * Stand-in for the app's servers (the main API host of net.UrlConfig, cms.example, ent.example,
 * m.ent.example, img.ent.example): a small HTTP server on 127.0.0.1 that the app reaches through
 * the JVM's http.proxyHost/http.proxyPort. Answers are computed from the seed data (data.json)
 * and from what was posted before.
 */
package com.veldania.souyue.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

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
			String v = params.get(name);
			try {
				return v == null || v.isEmpty() ? def : Integer.parseInt(v);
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

	private static StubServer running;

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<>();
	/** Seed data, then what was posted: routes read and write it. */
	public JsonObject data;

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
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server on 127.0.0.1:" + s.port()
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Back to the seed data. */
	public synchronized void reset() throws Exception {
		try (InputStream in = StubServer.class.getResourceAsStream("/data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers a route for host + path, e.g. "cms.example/api/list.ashx". */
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
		JsonObject head = new JsonObject();
		head.addProperty("status", 200);
		JsonObject o = new JsonObject();
		o.add("head", head);
		o.add("body", body);
		return o;
	}

	public static JsonObject fail(int status, String msg) {
		JsonObject o = ok(null);
		o.getAsJsonObject("head").addProperty("status", status);
		o.getAsJsonObject("head").addProperty("msg", msg);
		return o;
	}

	/** Items start .. start+size-1 of the list. */
	public static JsonArray page(JsonArray all, int start, int size) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(start, 0); i < all.size() && i < start + size; i++)
			out.add(all.get(i));
		return out;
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
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(bos);
			r.body = bos.toByteArray();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(r.body, StandardCharsets.UTF_8), r.params);
			Route route = routes.get(r.host + r.path);
			if (route == null) // "host/*": any path of that host
				route = routes.get(r.host + "/*");
			Object out;
			if (route == null)
				throw new HttpError(404, "no such page: " + r.host + r.path);
			synchronized (this) {
				out = route.handle(r);
			}
			byte[] bytes;
			String contentType;
			if (out instanceof byte[]) {
				bytes = (byte[]) out;
				contentType = "application/octet-stream";
			} else if (out instanceof String) {
				bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
				contentType = "text/html; charset=utf-8";
			} else {
				bytes = out.toString().getBytes(StandardCharsets.UTF_8);
				contentType = "application/json; charset=utf-8";
			}
			send(ex, 200, contentType, bytes);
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
