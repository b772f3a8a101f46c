package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's ad and update servers, which can't be had here: a small HTTP server on
 * 127.0.0.1 that the SDK reaches as its HTTP proxy (start() sets http.proxyHost and http.proxyPort),
 * answering from plain files in a folder.
 * <ul>
 * <li>f.adserver.example/&lt;package&gt;&amp;...&amp;type=1: the file &lt;package&gt;.json, the
 * update and recommendation data;</li>
 * <li>other f.adserver.example paths (icons, promotion images): the file named
 * by the path up to its first '&amp;', 404 when there is none;</li>
 * <li>app.updates.example/pkgs[]=a&amp;pkgs[]=b&amp;: a JSON array of {packagename, version_code}
 * for the requested packages that the file "versions" lists (package and version code a line);</li>
 * <li>s.adserver.example/... (impressions): 200, and the host and decoded path are added to
 * impressions.</li>
 * </ul>
 */
public class AdServer implements HttpHandler {
	public final List<String> impressions = new CopyOnWriteArrayList<String>();
	private final File folder;
	private final HttpServer server;

	private AdServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public static AdServer start(File folder) throws IOException {
		AdServer adServer = new AdServer(folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(adServer.server.getAddress().getPort()));
		return adServer;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath().substring(1);
		byte[] body = null;
		if ("s.adserver.example".equals(uri.getHost())) {
			impressions.add(uri.getHost() + uri.getPath());
			body = new byte[0];
		} else if ("app.updates.example".equals(uri.getHost())) {
			body = versions(path).getBytes(StandardCharsets.UTF_8);
		} else if ("f.adserver.example".equals(uri.getHost())) {
			File file = new File(folder, path.split("&")[0] + (path.endsWith("&type=1") ? ".json" : ""));
			if (file.isFile())
				body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private String versions(String query) throws IOException {
		StringBuilder json = new StringBuilder();
		File file = new File(folder, "versions");
		List<String> lines = file.isFile() ? Files.readAllLines(file.toPath()) : java.util.Collections.<String>emptyList();
		for (String requested : query.split("&")) {
			String pkg = requested.substring(requested.indexOf('=') + 1);
			for (String line : lines) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length == 2 && fields[0].equals(pkg))
					json.append(json.length() == 0 ? "" : ",").append("{\"packagename\":\"").append(pkg)
							.append("\",\"version_code\":").append(fields[1]).append('}');
			}
		}
		return "[" + json + "]";
	}
}
