/*
 * Stand-in for the broadcaster's intro server (http://api.broadcaster.example/mobile/intro.json).
 * It answers that path with the JSON file named on its command line, read afresh on each request,
 * and 404 elsewhere. Clients reach it as an HTTP proxy: http.proxyHost=127.0.0.1 and
 * http.proxyPort=its port, so the URL in the app stays as written.
 *
 *   java stubs/intro/stub/IntroServer.java stubs/intro/intro.json [port]
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class IntroServer {

	public static final String PATH = "/mobile/intro.json";

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(final Path jsonFile, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			int code = 404;
			byte[] body = new byte[0];
			if (PATH.equals(exchange.getRequestURI().getPath())) {
				code = 200;
				body = Files.readAllBytes(jsonFile);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("intro server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
