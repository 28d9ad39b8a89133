/*
 * Wraps the JDK's HttpServer on the loopback address: the constructor binds and starts it, serve()
 * registers a fixed status, type and body per path and returns this for chaining, url() builds an
 * address with the port actually bound, and close() stops it at once.
 */
package application.khassida.touba.com;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * A small HTTP server on 127.0.0.1 for the tests: each path answers with its status, type and body.
 */
public final class HttpTestServer implements AutoCloseable {

	private final HttpServer server;

	/** Port 0 takes any free port; a fixed port busy with another test run is waited for. */
	public HttpTestServer(int port) throws IOException {
		HttpServer created = null;
		// On BindException it sleeps 200 ms and retries, rethrowing after 600 retries, about two
		// minutes; an interrupt is rethrown as IOException. Backlog 0 takes the system default.
		for (int tries = 0; created == null; tries++) {
			try {
				created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (java.net.BindException e) {
				if (tries == 600) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException interrupted) {
					throw new IOException(interrupted);
				}
			}
		}
		server = created;
		server.start();
	}

	public HttpTestServer serve(String path, int status, String type, byte[] body) {
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().add("Content-Type", type);
			// A length of -1 tells HttpExchange there is no body, so the write below is then a
			// no-op; otherwise the fixed length is sent.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		return this;
	}

	public String url(String path) {
		// getPort() gives the bound port, so with port 0 this is the one the system chose.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		// A delay of 0 stops without waiting for open exchanges.
		server.stop(0);
	}
}
