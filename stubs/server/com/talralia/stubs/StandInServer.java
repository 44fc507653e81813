/*
 * STAND-IN, not the real servers: one HTTP server on 127.0.0.1:80 that plays every server the app
 * and its SDK talk to, so that they run on this machine. stubs/hosts maps the servers' host names to
 * 127.0.0.1 (surefire passes it as -Djdk.net.hosts.file), and each request goes to the stand-in of
 * its Host header. It is started once per JVM by the tests and the start command, and never
 * stopped.
 */
package com.talralia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandInServer {

	/**
	 * Set once the server runs. Robolectric loads this class once per sandbox, so the flag lives in
	 * JDK state that every sandbox shares, under a lock on a JDK class.
	 */
	private static final String STARTED = "talralia.standin.started";

	/** Host name to its stand-in. */
	private static final Map<String, HttpHandler> HOSTS = new HashMap<String, HttpHandler>();

	private StandInServer() {
	}

	/** Starts the stand-ins unless this JVM already runs them. */
	public static void ensureStarted() throws IOException {
		synchronized (HttpServer.class) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			HOSTS.put("api.talralia.com", AppServer.INSTANCE);
			HOSTS.put("platform.api.elnera.com", PlatformServer.INSTANCE);
			HOSTS.put("m.elnera.com", ElneraWeb.INSTANCE);
			HOSTS.put("g.elnera.com", ElneraWeb.INSTANCE);
			HOSTS.put("stats.talkingsdk.com", ElneraWeb.INSTANCE);
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
					HttpHandler handler = HOSTS.get(host);
					try {
						if (handler == null) {
							send(exchange, 404, "text/plain", ("no stand-in for " + host).getBytes("UTF-8"));
						} else {
							handler.handle(exchange);
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
						send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
					}
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stand-in");
					t.setDaemon(true);
					return t;
				}
			}));
			server.start();
			System.setProperty(STARTED, "true");
		}
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** The fields of a form body or a query string, decoded. */
	public static Map<String, String> fields(String encoded) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return fields;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return fields;
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
