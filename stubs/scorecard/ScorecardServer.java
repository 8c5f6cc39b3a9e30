// Stand-in for the game's online scorecard server, which is not rebuilt here: a small HTTP server
// on this machine. A POST of three lines (name, country, score) keeps a score; a GET answers the
// kept scores, a line each, name, country and score split by tabs, highest first.
package scorecard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ScorecardServer {
	private final List<String[]> scores = new ArrayList<>();
	private final HttpServer server;

	/** Listens on localhost at the port given, or at a free one for 0. */
	public ScorecardServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/scores", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The kept scores, each name, country and score, highest first. */
	public synchronized List<String[]> scores() {
		return new ArrayList<>(scores);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer = "";
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			String[] entry = read(exchange.getRequestBody()).split("\n");
			try {
				Integer.parseInt(entry[2].trim());
				add(new String[] { entry[0], entry[1], entry[2].trim() });
			} catch (RuntimeException e) {
				status = 400;
			}
		} else {
			StringBuilder list = new StringBuilder();
			for (String[] entry : scores())
				list.append(entry[0]).append('\t').append(entry[1]).append('\t').append(entry[2]).append('\n');
			answer = list.toString();
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized void add(String[] entry) {
		int k = 0;
		while (k < scores.size() && Integer.parseInt(scores.get(k)[2]) >= Integer.parseInt(entry[2]))
			k++;
		scores.add(k, entry);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Runs the stand-in at the port given, 8080 by default, until stopped. */
	public static void main(String[] args) throws IOException {
		ScorecardServer server = new ScorecardServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Scorecard stand-in listening on localhost:" + server.port());
	}
}
