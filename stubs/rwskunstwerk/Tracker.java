// Stand-in for the app's own web server, which can't be had here: it serves
// /rwskunstwerk/tracker.php on this machine, records each hit with its parameters (s, rw, rh, p,
// v), prints a line for it and answers with the number of hits recorded so far for that action.
// Run it with: java -cp target/classes rwskunstwerk.Tracker [port, 8089 by default]
package rwskunstwerk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private final HttpServer server;

	public Tracker(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/rwskunstwerk/tracker.php", exchange -> {
			Map<String, String> hit = new LinkedHashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				hit.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
			int count = 0;
			synchronized (hits) {
				hits.add(hit);
				for (Map<String, String> h : hits)
					if (String.valueOf(h.get("s")).equals(String.valueOf(hit.get("s"))))
						count++;
			}
			System.out.println("tracker.php " + hit + " -> " + count);
			byte[] body = Integer.toString(count).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new Tracker(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
	}
}
