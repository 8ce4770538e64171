/*
 * Stand-in for the app's backend site (MiscNet.getWebsite()) and, through the JVM's
 * http.proxyHost/http.proxyPort settings, for the ad networks' hosts that the SDK packages name.
 * Plain Java on com.sun.net.httpserver, in memory, on 127.0.0.1. Its state is filled only by what
 * the app posts or by a test's own calls. Forms are read as GBK and replies are sent as GBK with an
 * exact Content-Length and always status 200. Each area registers its endpoints
 * with on(path, handler); a path on an ad host is written "host/path".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {
	public static final Charset GBK = Charset.forName("GBK");

	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A reply that redirects, for clients that read the Location header. */
	public static class Redirect {
		final String location;
		public Redirect(String location) { this.location = location; }
	}

	/** One request: host, path, the form (first value of each name wins) and the caller's account. */
	public static class Req {
		public final String host, path;
		public final Map<String, String> p = new LinkedHashMap<String, String>();
		public final byte[] body;
		public Account user;

		Req(String host, String path, byte[] body) {
			this.host = host;
			this.path = path;
			this.body = body;
		}

		public String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}

		public int num(String name) {
			try { return Integer.parseInt(get(name).trim()); } catch (NumberFormatException e) { return 0; }
		}
	}

	public final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	public final List<Account> accounts = new CopyOnWriteArrayList<Account>();
	/** Each area's own state by its class, as the area's of(backend) hands it to tests. */
	final Map<Class<?>, Object> areas = new ConcurrentHashMap<Class<?>, Object>();
	/** Every request seen, as "path" or "host/path", for tests that check what was sent. */
	public final List<String> log = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public Backend() throws java.io.IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		Accounts.register(this);
		Points.register(this);
		Lotteries.register(this);
		Wifi.register(this);
		Office.register(this);
		Boards.register(this);
		Messages.register(this);
		PelnetiaHosts.register(this);
		RenvadexHosts.register(this);
		TalrozoHosts.register(this);
		ValnenoHosts.register(this);
		JfqHosts.register(this);
		Tasks.register(this);
	}

	public static Backend start() throws java.io.IOException {
		Backend b = new Backend();
		b.server.start();
		return b;
	}

	public int port() { return server.getAddress().getPort(); }

	/** The site address to give MiscNet.setWebsite. */
	public String url() { return "http://127.0.0.1:" + port() + "/"; }

	/** Sends the JVM's plain-http traffic for named hosts (the ad networks') here. */
	public void proxyHttp() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public void stop() { server.stop(0); }

	public void on(String path, Handler h) { routes.put(path, h); }

	public Account account(String name) {
		for (Account a : accounts) if (a.name.equals(name)) return a;
		return null;
	}

	/** Finds an account by user name or by its public id (internal id + 10000). */
	public Account find(String nameOrId) {
		Account a = account(nameOrId);
		if (a != null) return a;
		for (Account x : accounts) if (String.valueOf(x.id + 10000).equals(nameOrId)) return x;
		return null;
	}

	private void serve(HttpExchange ex) throws java.io.IOException {
		byte[] out;
		int status = 200;
		try {
			String host = ex.getRequestURI().getHost();
			if (host == null) host = ex.getRequestHeaders().getFirst("Host");
			if (host != null) host = host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
			Req r = new Req(host, path, readAll(ex.getRequestBody()));
			parseForm(ex.getRequestURI().getRawQuery(), r.p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.contains("form-urlencoded")) parseForm(new String(r.body, "ISO-8859-1"), r.p);
			boolean local = host == null || host.equals("127.0.0.1") || host.equals("localhost");
			Handler h = local ? null : routes.get(host + "/" + path);
			if (h == null) h = routes.get(path);
			log.add(h != null && !local && routes.containsKey(host + "/" + path) ? host + "/" + path : path);
			Account u = account(r.get("user"));
			r.user = u != null && u.pwd.equals(r.get("pwd")) ? u : null;
			Object reply = h == null ? null : h.handle(r);
			if (reply instanceof Redirect) {
				ex.getResponseHeaders().set("Location", ((Redirect) reply).location);
				status = 302;
				out = new byte[0];
			} else if (reply instanceof byte[]) {
				out = (byte[]) reply;
			} else if (reply != null) {
				out = reply.toString().getBytes(GBK);
			} else {
				status = 404;
				out = ("no such page: " + path).getBytes(GBK);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = "error".getBytes(GBK);
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) ex.getResponseBody().write(out);
		ex.close();
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void parseForm(String form, Map<String, String> into) throws java.io.UnsupportedEncodingException {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			String name = URLDecoder.decode(pair.substring(0, eq), "GBK");
			if (!into.containsKey(name)) into.put(name, URLDecoder.decode(pair.substring(eq + 1), "GBK"));
		}
	}

	/** A document of <row> records, each field's text in CDATA, as the app's pull parsers read it. */
	public static String rows(List<? extends Map<String, ?>> rows) {
		StringBuilder s = new StringBuilder("<root>");
		for (Map<String, ?> row : rows) s.append("<row>").append(fields(row)).append("</row>");
		return s.append("</root>").toString();
	}

	/** One record with no whitespace between tags and no empty element. */
	public static String record(String root, Map<String, ?> fields) {
		return "<" + root + ">" + fields(fields) + "</" + root + ">";
	}

	private static String fields(Map<String, ?> row) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, ?> f : row.entrySet()) {
			String v = String.valueOf(f.getValue());
			if (v.isEmpty()) v = "0";
			s.append('<').append(f.getKey()).append("><![CDATA[").append(v).append("]]></").append(f.getKey()).append('>');
		}
		return s.toString();
	}

	/** An array of objects, as the app's JSON readers take it. */
	public static String json(List<? extends Map<String, ?>> objects) {
		StringBuilder s = new StringBuilder("[");
		for (Map<String, ?> o : objects) {
			if (s.length() > 1) s.append(',');
			s.append('{');
			boolean first = true;
			for (Map.Entry<String, ?> f : o.entrySet()) {
				if (!first) s.append(',');
				first = false;
				s.append('"').append(f.getKey()).append("\":\"")
						.append(String.valueOf(f.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			s.append('}');
		}
		return s.append(']').toString();
	}

	/** Builds an ordered map from name, value pairs. */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	public static <T> List<T> list() { return new ArrayList<T>(); }
}
