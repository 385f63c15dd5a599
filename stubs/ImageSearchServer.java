/*
 * Replacement for the image search web service (V1 imageSearch), which cannot be reached from
 * here: a small HTTP server on 127.0.0.1 that searches the image files of one folder.
 * Start: java -cp target/sbedit.jar ImageSearchServer PORT FOLDER
 * A request with query and results gets the V1 XML answer (ResultSet/Result/Url) listing the
 * images whose file name, without extension, occurs in the query, at most results of them;
 * /images/NAME serves those files.
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ImageSearchServer implements HttpHandler {
	private File folder;
	private String base;

	ImageSearchServer(File folder, int port) {
		this.folder = folder;
		this.base = "http://127.0.0.1:" + port;
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ImageSearchServer(folder, server.getAddress().getPort()));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("image search: http://127.0.0.1:" + args[0] + "/ImageSearchService/V1/imageSearch");
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type;
		if (path.startsWith("/images/")) {
			File f = new File(folder, new File(path.substring(8)).getName());
			if (!f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			body = Files.readAllBytes(f.toPath());
			type = "application/octet-stream";
		} else {
			body = search(ex.getRequestURI().getRawQuery()).getBytes("UTF-8");
			type = "text/xml; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	String search(String rawQuery) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String kv : rawQuery.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					params.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		String query = params.containsKey("query") ? params.get("query") : "";
		int max = params.containsKey("results") ? Integer.parseInt(params.get("results")) : 10;
		StringBuilder results = new StringBuilder();
		int count = 0;
		String[] names = folder.list();
		if (names == null)
			names = new String[0];
		Arrays.sort(names);
		for (String name : names) {
			int dot = name.lastIndexOf('.');
			String stem = dot > 0 ? name.substring(0, dot) : name;
			if (count < max && stem.length() > 0 && query.contains(stem) && new File(folder, name).isFile()) {
				String url = base + "/images/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
				results.append("<Result><Title>").append(escape(name)).append("</Title><Url>").append(escape(url))
						.append("</Url><ClickUrl>").append(escape(url)).append("</ClickUrl></Result>");
				count++;
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResultSet xmlns=\"urn:yahoo:srchmi\" totalResultsAvailable=\""
				+ count + "\" totalResultsReturned=\"" + count + "\" firstResultPosition=\"1\">" + results + "</ResultSet>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
