package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's update server, which can't be had here. It listens on loopback at the
 * port of the JVM's https.proxyPort, so the app's HTTPS reaches it as a proxy: each CONNECT is
 * tunnelled to its HTTPS server, whose key and certificate (for the update host's name) are the
 * JVM's default SSLContext's, from javax.net.ssl.keyStore. It reads the form
 * body "json=" + JSON that JsonHttpPoster sends, looks the posted package up in a catalogue file
 * (PACKAGE.version_code, PACKAGE.version_url, PACKAGE.version_text) and answers retcode 1 with
 * that version, or retcode 0 for a package the catalogue lacks.
 */
public class UpdateServer {
	public static final String CATALOGUE = "stubs/server/catalogue.properties";
	private static final Pattern PACKAGE = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]*)\"");

	private final HttpsServer server;
	private final ServerSocket proxy;
	private final Properties catalogue = new Properties();
	private int requests = 0;

	public UpdateServer(String cataloguePath) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(cataloguePath), StandardCharsets.UTF_8)) {
			catalogue.load(reader);
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		try {
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		server.createContext("/", this::answer);
		server.start();
		proxy = new ServerSocket();
		proxy.bind(new InetSocketAddress("127.0.0.1", Integer.getInteger("https.proxyPort", 18089)));
		daemon(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					daemon(() -> tunnel(client));
				}
			} catch (IOException closed) {
			}
		});
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads the CONNECT request up to its empty line, answers it, then copies bytes both ways. */
	private void tunnel(Socket client) {
		try (Socket socket = client; Socket target = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = socket.getInputStream();
			for (int c, ends = 0; ends < 4 && (c = in.read()) != -1; ) {
				ends = c == '\r' || c == '\n' ? ends + 1 : 0;
			}
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try {
					target.getInputStream().transferTo(socket.getOutputStream());
				} catch (IOException closed) {
				}
			});
			in.transferTo(target.getOutputStream());
		} catch (IOException closed) {
		}
	}

	public synchronized int getRequests() {
		return requests;
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException ignored) {
		}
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
		System.out.println("update server on 127.0.0.1:" + Integer.getInteger("https.proxyPort", 18089));
	}
}
