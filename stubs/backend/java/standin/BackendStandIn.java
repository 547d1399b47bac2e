/*
 * Stand-in for the app's backend servers (api.example, assistant-api.example, store.example, the
 * comment host cyan.example, image and file hosts), answering from backend-data.json.
 * The JVM settings http.proxyHost/http.proxyPort send every http:// request of the app here; the
 * answer is computed from the Host header, the path and the query.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public final class BackendStandIn {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final List<String> REQUESTS = new ArrayList<String>();
	/** "Article:typeid:30485" -> items of that list, in order. */
	private static final Map<String, List<JSONObject>> LISTS = new HashMap<String, List<JSONObject>>();
	/** aid -> item, and aid -> the list description it came from. */
	private static final Map<String, JSONObject> ITEMS = new HashMap<String, JSONObject>();
	private static final Map<String, JSONObject> LIST_OF = new HashMap<String, JSONObject>();
	private static JSONObject data;
	private static HttpServer server;
	private static int port;

	private BackendStandIn() {
	}

	/** Starts the server once (later calls return the same port) and points the HTTP proxy at it. */
	public static synchronized int start() {
		if (server == null) {
			try {
				System.setProperty("java.awt.headless", "true");
				load();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						try {
							answer(exchange);
						} catch (Exception e) {
							send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
						} finally {
							exchange.close();
						}
					}
				});
				ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "backend-stand-in");
						t.setDaemon(true);
						return t;
					}
				});
				server.setExecutor(executor);
				server.start();
				port = server.getAddress().getPort();
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** false: the proxy port points where nothing listens, so every request fails to connect. */
	public static synchronized void setReachable(boolean reachable) {
		int target = start();
		if (!reachable) {
			try {
				ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				target = free.getLocalPort();
				free.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyPort", String.valueOf(target));
	}

	/** The full URLs received so far, "http://host/path?query", oldest first. */
	public static List<String> requests() {
		synchronized (REQUESTS) {
			return new ArrayList<String>(REQUESTS);
		}
	}

	public static void clearRequests() {
		synchronized (REQUESTS) {
			REQUESTS.clear();
		}
	}

	// ---- data ----

	private static void load() throws IOException, JSONException {
		InputStream in = BackendStandIn.class.getResourceAsStream("/backend-data.json");
		if (in == null) {
			throw new IOException("/backend-data.json is not on the class path");
		}
		data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		JSONArray writers = data.getJSONArray("writers");
		JSONArray lists = data.getJSONArray("lists");
		for (int l = 0; l < lists.length(); l++) {
			JSONObject list = lists.getJSONObject(l);
			int id = list.getInt("id");
			JSONArray words = list.has("pattern") ? list.getJSONArray("topics") : list.getJSONArray("titles");
			int count = list.optInt("count", words.length());
			LocalDateTime date = LocalDateTime.parse(list.getString("date"), DATE);
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (int n = 1; n <= count; n++) {
				String word = words.getString((n - 1) % words.length());
				String title = list.has("pattern")
						? list.getString("pattern").replace("{n}", String.valueOf(n)).replace("{t}", word) : word;
				String aid = String.valueOf(id * 100L + n);
				String downios = "";
				if (list.has("downios")) {
					String file = list.getString("file") + (n == list.optInt("missing") ? "_missing_" : "_")
							+ (n < 10 ? "0" : "") + n;
					downios = list.getString("downios").replace("{file}", file);
				}
				JSONObject item = new JSONObject();
				item.put("aid", aid);
				item.put("title", title);
				item.put("shorttitle", word);
				item.put("litpic", "http://img.example/a/" + aid + ".png");
				item.put("writer", writers.getString((id + n) % writers.length()));
				item.put("pubdate", date.minusHours(26L * (n - 1)).format(DATE));
				item.put("downios", downios);
				items.add(item);
				ITEMS.put(aid, item);
				LIST_OF.put(aid, list);
			}
			LISTS.put(list.getString("m") + ":" + list.getString("kind") + ":" + id, items);
		}
	}

	// ---- routes ----

	private static void answer(HttpExchange exchange) throws IOException, JSONException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (REQUESTS) {
			REQUESTS.add("http://" + host + path + (query == null ? "" : "?" + query));
		}
		Map<String, String> q = parseQuery(query);
		boolean index = "/index.php".equals(path);
		if (index && (host.equals("api.example") || host.equals("assistant-api.example"))) {
			api(exchange, q);
		} else if (index && host.equals("store.example")) {
			store(exchange, q);
		} else if (host.equals("cyan.example") && "/api/topic/load".equals(path)) {
			String aid = q.containsKey("topic_source_id") ? q.get("topic_source_id") : "";
			JSONObject topic = new JSONObject();
			topic.put("topic_id", aid.matches("\\d{1,18}") ? Long.parseLong(aid) : Math.abs((long) aid.hashCode()));
			JSONArray comments = data.getJSONObject("comments").optJSONArray(aid);
			topic.put("comments", comments == null ? new JSONArray() : comments);
			json(exchange, topic);
		} else if (host.equals("img.example")) {
			send(exchange, 200, "image/png", png(path));
		} else if (host.equals("files.example") && !path.contains("missing")) {
			send(exchange, 200, "application/octet-stream", fileBytes(path));
		} else {
			notFound(exchange);
		}
	}

	private static void api(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
		String m = q.get("m");
		String a = q.get("a");
		if ("Advertisement".equals(m) && "startpage".equals(a)) {
			json(exchange, data.getJSONObject("ad"));
		} else if (("Article".equals(m) || "Wodeshijie".equals(m)) && "lists".equals(a)) {
			String kind = q.containsKey("typeid") || "Wodeshijie".equals(m) ? "typeid" : "arcenumid";
			List<JSONObject> all = LISTS.get(m + ":" + kind + ":" + q.get(kind));
			String keyword = q.containsKey("keyword") ? q.get("keyword") : "";
			List<JSONObject> found = new ArrayList<JSONObject>();
			if (all != null) {
				for (JSONObject item : all) {
					if (item.getString("title").contains(keyword)) {
						found.add(item);
					}
				}
			}
			int size = number(q.get("pageSize"), 20);
			int from = (number(q.get("page"), 1) - 1) * size;
			JSONArray page = new JSONArray();
			for (int i = from; i < from + size && i < found.size(); i++) {
				page.put(found.get(i));
			}
			JSONObject result = new JSONObject();
			result.put("next", from + size < found.size());
			result.put("data", page);
			json(exchange, result);
		} else if ("Article".equals(m) && "show".equals(a) && ITEMS.containsKey(q.get("aid"))) {
			json(exchange, detail(q.get("aid")));
		} else {
			notFound(exchange);
		}
	}

	private static JSONObject detail(String aid) throws JSONException {
		JSONObject item = ITEMS.get(aid);
		String title = item.getString("title");
		JSONObject bodies = data.getJSONObject("bodies");
		String body = bodies.has(aid) ? bodies.getString(aid)
				: title + "\n本文由" + item.getString("writer") + "整理，介绍「" + item.getString("shorttitle")
						+ "」的获取方法、用途和需要注意的地方。\n发布时间：" + item.getString("pubdate");
		JSONArray videos = new JSONArray();
		int listId = LIST_OF.get(aid).getInt("id");
		JSONArray videoTypeids = data.getJSONArray("videoTypeids");
		for (int i = 0; i < videoTypeids.length(); i++) {
			if (videoTypeids.getInt(i) == listId && "typeid".equals(LIST_OF.get(aid).getString("kind"))) {
				videos.put("http://files.example/video/v" + aid + ".mp4");
			}
		}
		JSONArray extra = data.getJSONObject("extraVideos").optJSONArray(aid);
		for (int i = 0; extra != null && i < extra.length(); i++) {
			videos.put(extra.getString(i));
		}
		JSONObject result = new JSONObject();
		result.put("aid", aid);
		result.put("title", title);
		result.put("body", body);
		result.put("videos", videos);
		return result;
	}

	private static void store(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
		if (!"android".equals(q.get("m"))) {
			notFound(exchange);
			return;
		}
		JSONArray apps = data.getJSONArray("apps");
		if ("lists".equals(q.get("a"))) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				JSONObject row = new JSONObject();
				row.put("id", app.getInt("id"));
				row.put("name", app.getString("name"));
				row.put("remark", app.getString("remark"));
				row.put("imageUrl", "http://img.example/app/" + app.getInt("id") + ".png");
				row.put("token", app.getString("token"));
				list.put(row);
			}
			json(exchange, new JSONObject().put("data", list));
			return;
		}
		if ("download".equals(q.get("a"))) {
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				if (String.valueOf(app.getInt("id")).equals(q.get("aid")) && app.getString("token").equals(q.get("token"))) {
					send(exchange, 200, "application/vnd.android.package-archive",
							fileBytes("/app/" + app.getInt("id") + ".apk"));
					return;
				}
			}
		}
		notFound(exchange);
	}

	// ---- generated content ----

	/** A 64x64 PNG of one colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** 20 to 60 KB of bytes, the same for the same path. */
	private static byte[] fileBytes(String path) {
		Random random = new Random(path.hashCode());
		byte[] bytes = new byte[20 * 1024 + random.nextInt(40 * 1024)];
		random.nextBytes(bytes);
		return bytes;
	}

	// ---- helpers ----

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery == null) {
			return q;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				q.put(key, value);
			}
		}
		return q;
	}

	private static int number(String text, int fallback) {
		try {
			int n = Integer.parseInt(text);
			return n > 0 ? n : fallback;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static void json(HttpExchange exchange, JSONObject body) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
