/*
 * Stand-in for the servers that the app calls (the material API and its downloads, the legacy
 * media host, the course, app and event hosts): one small HTTP server on this machine, on the
 * ports the URLs name, answering from the data folder stubs/data. The code's host names reach it
 * through the JVM hosts file stubs/hosts.
 *
 * - stubs/data/hosts/<host>/<path>: served as it is; a request for <path>.zip where <path> is a
 *   folder gets that folder's files zipped.
 * - stubs/data/materials/<NN>_<slug>/: a material category (NN orders them; name.txt holds its
 *   name), each folder in it a material. For the hosts resource-server.example and api.example:
 *   /resource/api/herCamera-resource-material-center/get_categories.json lists the categories,
 *   /resource/api/<slug>/get_resources.json a category's materials, /resource/download/<slug>/
 *   <key>.zip a material zipped with its folder, /resource/icon/<slug>/<key>/<file> its files.
 * - A POST gets the file at its path when there is one, else an empty JSON object; a JSON body
 *   that names the device's "model" gets <path>.<model> first when it exists (an ad server's
 *   choice for the device).
 * Every request is recorded (method, host, path with query, body) for the tests to read.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
	private static final int[] PORTS = { 80, 9978, 18080 };
	private static final String MATERIAL_API = "/resource/api/";
	private static final List<HttpServer> sServers = new ArrayList<HttpServer>();
	private static final List<Request> sRequests = new java.util.concurrent.CopyOnWriteArrayList<Request>();

	/** One request the server answered. */
	public static class Request {
		public final String method, host, path;
		public final byte[] body;

		Request(String method, String host, String path, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + host + path;
		}
	}

	public static List<Request> requests() {
		return sRequests;
	}

	public static File dataDir() {
		return new File(System.getProperty("stubs.dir", "stubs"), "data");
	}

	/** Starts the server once; a port already held by a running copy is left to it. */
	public static synchronized void start() throws IOException {
		if (!sServers.isEmpty()) {
			return;
		}
		for (int port : PORTS) {
			try {
				HttpServer server = HttpServer.create(
						new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
				server.createContext("/", StubServer::handle);
				server.start();
				sServers.add(server);
			} catch (BindException e) {
				// another copy of the server holds the port
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String query = ex.getRequestURI().getRawQuery();
			byte[] posted = ex.getRequestBody().readAllBytes();
			sRequests.add(new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath()
					+ (query == null ? "" : "?" + query), posted));
			byte[] body = null;
			if (ex.getRequestMethod().equals("POST") && posted.length > 0 && posted[0] == '{') {
				String model = new JSONObject(new String(posted, StandardCharsets.UTF_8)).optString("model");
				body = model.isEmpty() ? null : answer(host, ex.getRequestURI().getPath() + "." + model);
			}
			if (body == null) {
				body = answer(host, ex.getRequestURI().getPath());
			}
			if (body == null && ex.getRequestMethod().equals("POST")) {
				body = "{}".getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, type(ex.getRequestURI().getPath()), body);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String type(String path) {
		if (path.endsWith(".json")) {
			return "application/json";
		}
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
	}

	private static byte[] answer(String host, String path) throws IOException, JSONException {
		if (host.equals("resource-server.example") || host.equals("api.example")) {
			byte[] material = material(host, path);
			if (material != null) {
				return material;
			}
		}
		File file = new File(new File(dataDir(), "hosts/" + host), path);
		if (file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		File dir = new File(file.getPath().replaceFirst("\\.zip$", ""));
		if (path.endsWith(".zip") && dir.isDirectory()) {
			return zip(dir, "");
		}
		return null;
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private static File category(String slug) {
		for (File c : sorted(new File(dataDir(), "materials"))) {
			if (c.getName().replaceFirst("^\\d+_", "").equals(slug)) {
				return c;
			}
		}
		return null;
	}

	private static String name(File dir, String fallback) throws IOException {
		File f = new File(dir, "name.txt");
		if (!f.isFile()) {
			return fallback;
		}
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		return lines.isEmpty() ? fallback : lines.get(lines.size() - 1);
	}

	private static JSONObject fields(JSONObject fields) throws JSONException {
		return new JSONObject().put("fields", fields);
	}

	private static byte[] material(String host, String path) throws IOException, JSONException {
		String base = "http://" + host + ":9978/resource/";
		if (path.equals(MATERIAL_API + "herCamera-resource-material-center/get_categories.json")) {
			JSONArray list = new JSONArray();
			for (File c : sorted(new File(dataDir(), "materials"))) {
				String slug = c.getName().replaceFirst("^\\d+_", "");
				JSONArray images = new JSONArray().put(fields(new JSONObject().put("image_url",
						base + "icon/" + slug + "/icon.png")));
				list.put(fields(new JSONObject().put("name", name(c, slug)).put("slug", slug)
						.put("desc", slug).put("categoryimage_set", images)));
			}
			return list.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (path.startsWith(MATERIAL_API) && path.endsWith("/get_resources.json")) {
			String slug = path.substring(MATERIAL_API.length(), path.length()
					- "/get_resources.json".length());
			File c = category(slug);
			if (c == null) {
				return null;
			}
			JSONArray list = new JSONArray();
			for (File m : sorted(c)) {
				if (!m.isDirectory()) {
					continue;
				}
				String key = m.getName();
				list.put(fields(new JSONObject().put("name", name(m, key)).put("desc", key))
						.put("extras", new JSONObject()
								.put("get_download_url", base + "download/" + slug + "/" + key + ".zip")
								.put("get_icon_url", base + "icon/" + slug + "/" + key + "/thumb.png")));
			}
			return list.toString().getBytes(StandardCharsets.UTF_8);
		}
		String[] parts = path.split("/", 5);
		if (parts.length == 5 && parts[2].equals("download") && parts[4].endsWith(".zip")) {
			String key = parts[4].substring(0, parts[4].length() - 4);
			File c = category(parts[3]);
			File m = c == null ? null : new File(c, key);
			return m != null && m.isDirectory() ? zip(m, key + "/") : null;
		}
		if (parts.length == 5 && parts[2].equals("icon")) {
			File c = category(parts[3]);
			File f = c == null ? null : new File(c, parts[4]);
			return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		return null;
	}

	/** The folder's files zipped under prefix, each folder's entry before its files. */
	static byte[] zip(File dir, String prefix) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			if (!prefix.isEmpty()) {
				zip.putNextEntry(new ZipEntry(prefix));
				zip.closeEntry();
			}
			add(zip, dir, prefix);
		}
		return bytes.toByteArray();
	}

	private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
		for (File f : sorted(dir)) {
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zip.closeEntry();
				add(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}
}
