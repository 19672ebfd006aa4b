/*
 * Stand-in for the broadcaster's intro server (https://api.broadcaster.example/mobile/intro.json).
 * It answers that path with the JSON file named on its command line, read afresh on each request,
 * and 404 elsewhere, over TLS with a self-signed certificate for api.broadcaster.example that the
 * JDK's keytool makes once per run. Clients reach it as an HTTPS proxy: https.proxyHost=127.0.0.1
 * and https.proxyPort=its port, trusting sslContext(), so the URL in the app stays as written.
 *
 *   java stubs/intro/stub/IntroServer.java stubs/intro/intro.json [port]
 */
package stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class IntroServer {

	public static final String HOST = "api.broadcaster.example";
	public static final String PATH = "/mobile/intro.json";

	private static SSLContext ssl;

	private final HttpsServer server;
	private final ServerSocket proxy;

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static IntroServer start(final Path jsonFile, int port) throws Exception {
		return new IntroServer(jsonFile, port);
	}

	private IntroServer(final Path jsonFile, int port) throws Exception {
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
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

		proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = proxy.accept();
					new Thread(() -> tunnel(client)).start();
				} catch (IOException e) {
					return; // closed by stop()
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Answers a CONNECT with 200 and then passes the bytes both ways to the TLS server. */
	private void tunnel(Socket client) {
		try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			// The CONNECT request ends with an empty line.
			int matched = 0;
			for (int b; matched < 4 && (b = in.read()) != -1;) {
				matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(s.getOutputStream());
					s.shutdownOutput();
				} catch (IOException e) {
					// the other side has closed
				}
			});
			up.start();
			s.getInputStream().transferTo(c.getOutputStream());
			up.join();
		} catch (IOException | InterruptedException e) {
			// the client has gone
		}
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		server.stop(0);
	}

	/** The server's key and certificate, made once; clients trust the same context. */
	public static synchronized SSLContext sslContext() throws Exception {
		if (ssl == null) {
			char[] password = "intro-stub".toCharArray();
			Path store = Files.createTempDirectory("intro").resolve("intro.p12");
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "intro", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=" + HOST,
					"-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", store.toString(),
					"-storepass", new String(password), "-keypass", new String(password))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				keys.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			ssl = context;
		}
		return ssl;
	}

	public static void main(String[] args) throws Exception {
		IntroServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("intro server on 127.0.0.1:" + server.port());
	}
}
