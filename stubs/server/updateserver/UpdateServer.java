package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's update server, which can't be had here. It listens on loopback at the
 * port of the JVM's http.proxyPort, so the app's HTTP reaches it as a proxy. It reads the form
 * body "json=" + JSON that JsonHttpPoster sends, looks the posted package up in a catalogue file
 * (PACKAGE.version_code, PACKAGE.version_url, PACKAGE.version_text) and answers retcode 1 with
 * that version, or retcode 0 for a package the catalogue lacks.
 */
public class UpdateServer {
	public static final String CATALOGUE = "stubs/server/catalogue.properties";
	private static final Pattern PACKAGE = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]*)\"");

	private final HttpServer server;
	private final Properties catalogue = new Properties();
	private int requests = 0;

	public UpdateServer(String cataloguePath) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(cataloguePath), StandardCharsets.UTF_8)) {
			catalogue.load(reader);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18089)), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public synchronized int getRequests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		synchronized (this) {
			requests++;
		}
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher matcher = PACKAGE.matcher(body.startsWith("json=") ? body.substring(5) : body);
		String name = matcher.find() ? matcher.group(1) : "";
		String answer;
		if (catalogue.containsKey(name + ".version_code")) {
			answer = "{\"retcode\":1,\"data\":{\"version_code\":" + Integer.parseInt(catalogue.getProperty(name + ".version_code").trim())
					+ ",\"version_url\":" + quote(catalogue.getProperty(name + ".version_url"))
					+ ",\"version_text\":" + quote(catalogue.getProperty(name + ".version_text")) + "}}";
		} else {
			answer = "{\"retcode\":0}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		new UpdateServer(args.length > 0 ? args[0] : CATALOGUE);
		System.out.println("update server on 127.0.0.1:" + Integer.getInteger("http.proxyPort", 18089));
	}
}
