/*
 * Stand-in for the vendor's contact-form receiver (FormActivity.formUrl), a server that can't be
 * had here. It serves the form's path on 127.0.0.1, parses the url-encoded POST, keeps every form
 * that arrives, and answers 200 when the form arrived whole (the fixed va=yq pair and each field
 * that FormActivity sends), 400 when it did not.
 *
 * Start it by itself:  java stubs/formreceiver/FormReceiver.java [port]
 */
package formreceiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FormReceiver {

	public static final String PATH = "/appFiles/appFormReceiverQ.php";
	static final String[] FIELDS = { "anrede", "vorname", "name", "firma", "email", "strasse_nr",
			"plz", "ort", "land", "telefon", "fax", "nachricht" };

	final HttpServer server;
	/** Every form that arrived, in order, whole or not. */
	public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

	public FormReceiver(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		int status = 405;
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.ISO_8859_1), charset(exchange.getRequestHeaders().getFirst("Content-Type")));
			received.add(form);
			boolean whole = "yq".equals(form.get("va")) && Arrays.stream(FIELDS).allMatch(form::containsKey);
			status = whole ? 200 : 400;
		}
		byte[] body = (status == 200 ? "OK" : "Error " + status).getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The charset named in the Content-Type; url-encoded forms default to ISO-8859-1. */
	static Charset charset(String contentType) {
		if (contentType != null && contentType.contains("charset=")) {
			return Charset.forName(contentType.substring(contentType.indexOf("charset=") + 8).trim());
		}
		return StandardCharsets.ISO_8859_1;
	}

	static Map<String, String> parse(String body, Charset charset) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		FormReceiver receiver = new FormReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Form receiver at " + receiver.url());
	}
}
