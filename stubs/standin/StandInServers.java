/*
 * Stand-in for the app's servers, which can't be had here: starts, once in the JVM, the bookmark
 * API, the account endpoints and the configuration and file server on 127.0.0.1, ports 80, 443 and
 * 2080. stubs/hosts leads the app's host names here; the https port uses the keystore that the build
 * makes with keytool (system property standin.keystore).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

	static final Gson GSON = new Gson();
	private static final String STOP = "standin.stop";
	private static final char[] PASSWORD = "standin".toCharArray();

	private StandInServers() {
	}

	/**
	 * Starts the servers unless they run already, and serves the files under filesRoot
	 * (filesRoot/host/path) from now on.
	 */
	public static synchronized void start(File filesRoot) throws Exception {
		FileServer.root = filesRoot;
		// A test sandbox may load this class again: the servers of an earlier copy stop first.
		Object earlier = System.getProperties().get(STOP);
		if (earlier instanceof StopHandle) {
			return;
		}
		if (earlier instanceof Runnable) {
			((Runnable) earlier).run();
		}
		final HttpServer http = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String host = host(ex);
				if (host.equals("api.service.example")) {
					AccountApi.handle(ex);
				} else {
					FileServer.handle(ex);
				}
			}
		});
		final HttpServer content = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 2080), 0), FileServer::handle);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		final HttpServer secure = serve(https, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (host(ex).equals("api.bookmark-server.example")) {
					BookmarkApi.handle(ex);
				} else {
					AccountApi.handle(ex);
				}
			}
		});
		System.getProperties().put(STOP, new StopHandle() {
			public void run() {
				http.stop(0);
				content.stop(0);
				secure.stop(0);
			}
		});
	}

	/** Only this copy of the class sees its own handle as a StopHandle; another copy's is a plain Runnable. */
	private abstract static class StopHandle implements Runnable {
	}

	private static HttpServer serve(HttpServer server, HttpHandler handler) {
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-keystore.p12"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? "" : host.replaceFirst(":\\d+$", "");
	}

	static JsonObject body(HttpExchange ex) {
		JsonObject body = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
		return body == null ? new JsonObject() : body;
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return query;
	}

	/** {"Error": {"Message": message}} */
	static String error(String message) {
		JsonObject inner = new JsonObject();
		inner.addProperty("Message", message);
		JsonObject error = new JsonObject();
		error.add("Error", inner);
		return error.toString();
	}

	static void send(HttpExchange ex, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
