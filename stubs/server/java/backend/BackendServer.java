/*
 * Backend stand-in: the HTTP side. It replaces the app's own backend (server.example, app.example,
 * culture.example, api.example, app-server.example, culturemap.example, events.example), which can't
 * be had. One handler serves every path on port 80 (http) and 443 (https, with the keystore that the
 * build makes with keytool); Api does the work over the seed data. Media it hands out (solid PNGs,
 * a WAV tone, the version file, uploaded images) are served here too.
 *
 * Run alone (as root, from the project's root, after `mvn -B test-compile`, which makes the keystore):
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar backend.BackendServer
 * Every captcha and SMS code, and the pictures of each comment stored, go to stdout and to the file
 * named by -Dbackend.log (default target/backend.log) as "captcha <session> <code>", "sms <mobile>
 * <code>" and "comment <mobile> <picture URLs as a JSON array>".
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	private static BackendServer running;

	private final Api api;
	private final Path uploads;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService executor;

	BackendServer() throws IOException {
		System.setProperty("java.awt.headless", "true");
		uploads = Files.createTempDirectory("backend-uploads");
		api = new Api(Paths.get(System.getProperty("backend.data", "stubs/server/data"), "seed.json"), uploads);
	}

	/** Starts the stand-in once for this JVM (the test listener and main both come here). */
	public static synchronized void start() throws Exception {
		if (running != null) {
			return;
		}
		BackendServer s = new BackendServer();
		s.executor = Executors.newCachedThreadPool();
		s.http = HttpServer.create(new InetSocketAddress(80), 0);
		s.https = HttpsServer.create(new InetSocketAddress(443), 0);
		s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		// JSSE's table of named groups is set up once per JVM; set it up now, before Robolectric puts
		// Conscrypt first among the security providers (Conscrypt can't build the binary-field curves).
		Class.forName("sun.security.ssl.NamedGroup", true, null);
		for (HttpServer server : new HttpServer[] { s.http, s.https }) {
			server.createContext("/", s::handle);
			server.setExecutor(s.executor);
			server.start();
		}
		running = s;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.https.stop(0);
			running.executor.shutdownNow();
			running = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend stand-in on :80 and :443; codes in " + Api.logFile());
		Thread.currentThread().join();
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = System.getProperty("backend.keystore.password", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend-keystore.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** One request as the handlers see it: query and form fields merged, the session cookie, the body. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		String method;
		String session;
		String remote;
		byte[] body;
		String contentType;
		Map<String, String> setCookie = new HashMap<>();

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/") || path.startsWith("/upload/") || path.startsWith("/music/")
					|| path.startsWith("/download/")) {
				serveFile(ex, path);
				return;
			}
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
			r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			try (InputStream in = ex.getRequestBody()) {
				r.body = in.readAllBytes();
			}
			parseForm(r.p, ex.getRequestURI().getRawQuery());
			if (!r.contentType.startsWith("multipart/")) {
				parseForm(r.p, new String(r.body, StandardCharsets.UTF_8));
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(Api.SESSION_COOKIE)) {
						r.session = kv[1];
					}
				}
			}
			JsonElement answer = api.call(path, r);
			if (answer == null) {
				send(ex, 404, "application/json;charset=UTF-8",
						Api.envelope(404, "无此接口: " + path, new JsonObject()).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			for (Map.Entry<String, String> c : r.setCookie.entrySet()) {
				ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
			}
			send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** a=1&b=2 into the map; a leading '?' (YibanAsyTask writes its body that way) is dropped. */
	static void parseForm(Map<String, String> into, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		if (s.startsWith("?")) {
			s = s.substring(1);
		}
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].isEmpty()) {
				continue;
			}
			String v = kv.length > 1 ? kv[1] : "";
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				// a raw '%' the app didn't encode: keep the text as sent
			}
			into.put(kv[0], v);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** /images/x.png: a solid PNG made here; /upload/x: a stored upload; /music/x.wav: a tone; /download/x: the version file. */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.indexOf('/', 1) + 1);
		byte[] bytes = null;
		String type = "application/octet-stream";
		if (path.startsWith("/images/") && name.endsWith(".png")) {
			bytes = solidPng(name);
			type = "image/png";
		} else if (path.startsWith("/upload/") && !name.contains("/") && Files.isRegularFile(uploads.resolve(name))) {
			bytes = Files.readAllBytes(uploads.resolve(name));
			type = "image/jpeg";
		} else if (path.startsWith("/music/") && name.endsWith(".wav") && api.trackByFile(name) != null) {
			bytes = wav(Integer.parseInt(api.trackByFile(name).get("duration").getAsString()), name.hashCode());
			type = "audio/wav";
		} else if (path.startsWith("/download/") && name.equals(api.versionFile())) {
			bytes = versionFile(name);
			type = "application/vnd.android.package-archive";
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type, bytes);
		}
	}

	/** A 120x90 PNG of one colour, picked from the name, so that each picture is told apart. */
	static byte[] solidPng(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The graphic captcha: the code drawn in dark letters, each turned a little, over light noise lines. */
	static byte[] captchaPng(String code) throws IOException {
		java.util.Random rnd = new java.util.Random();
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, 100, 40);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(150 + rnd.nextInt(80), 150 + rnd.nextInt(80), 150 + rnd.nextInt(80)));
			g.drawLine(rnd.nextInt(100), rnd.nextInt(40), rnd.nextInt(100), rnd.nextInt(40));
		}
		g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 26));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(rnd.nextInt(90), rnd.nextInt(90), 60 + rnd.nextInt(90)));
			java.awt.geom.AffineTransform saved = g.getTransform();
			g.rotate((rnd.nextDouble() - 0.5) * 0.5, 14 + i * 22, 20);
			g.drawString(String.valueOf(code.charAt(i)), 6 + i * 22, 30);
			g.setTransform(saved);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 8 kHz mono 8-bit WAV: a plain tone as long as the track says. */
	static byte[] wav(int seconds, int seed) {
		int n = 8000 * seconds;
		byte[] b = new byte[44 + n];
		java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(n);
		double hz = 220 + Math.abs(seed % 440);
		for (int i = 0; i < n; i++) {
			b[44 + i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * hz * i / 8000));
		}
		return b;
	}

	/** The version file: an archive (as an APK is) naming the version it stands for. */
	private byte[] versionFile(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("culturemap " + api.clientVersion() + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** Appends one line to the code log and prints it. */
	static synchronized void log(String line) {
		System.out.println(line);
		try {
			Path f = Paths.get(Api.logFile());
			if (f.getParent() != null) {
				Files.createDirectories(f.getParent());
			}
			Files.write(f, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
