/*
 * Stands in for the app's JSON-over-HTTP server (http://qa-service.example/Default.aspx), which
 * cannot be reached: it answers every command HttpData sends from in-memory state seeded from
 * seed.json, and serves the seeded and uploaded images by URL on the same host. The app reaches it
 * through the JVM's proxy setting (http.proxyHost / http.proxyPort).
 */
package com.car.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QaServer {
	static final String HOST = "http://qa-service.example";
	private static final Pattern IMG = Pattern.compile("/img/(\\d+)\\.\\w+");
	private static QaServer shared;

	static class User { String id, idnumber, pass, nickname, headpic; List<String> watch = new ArrayList<>(), coll = new ArrayList<>(); }
	static class Brand { String pm, text; }
	static class Type { String id, itemname, commentname; }
	static class Service { String id, parent, text; }
	static class Phone { String type, name, tel; }
	static class Problem { String id, text, answer, url, brand, service, user; boolean common; }
	static class Problem1 { String type, text, url; }
	static class Comment { String user, text, time; }
	static class Post { String id, user, type, text, time, img = ""; int ding; List<Comment> comments = new ArrayList<>(); }
	static class Seed {
		String hello, image;
		List<User> users; List<Brand> brands; List<Type> types; List<String> labels; List<Service> services;
		List<Phone> phones; List<Problem> problems; List<Problem1> problem1; List<Post> posts;
	}

	private final Gson gson = new Gson();
	/** Lists are kept newest first where the app shows them so. */
	final Seed s;
	final List<byte[]> images = new ArrayList<>();
	final List<String> feedback = new ArrayList<>();
	private int seq = 1000;
	private HttpServer http;

	public QaServer() {
		try (Reader r = new InputStreamReader(QaServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			s = gson.fromJson(r, Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		images.add(Base64.getDecoder().decode(s.image));
		for (User u : s.users)
			u.headpic = url(0);
	}

	/** Starts one shared instance on a free port and points the JVM's HTTP proxy at it. */
	public static synchronized QaServer startOnce() {
		if (shared == null) {
			QaServer q = new QaServer();
			int port;
			try {
				port = q.start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			shared = q;
		}
		return shared;
	}

	/** Listens on 127.0.0.1 at port (0: any free one) and returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		// The dispatcher thread inherits daemon status from its creator, so a daemon starter keeps
		// the server from holding the JVM open.
		Thread t = new Thread(http::start);
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return http.getAddress().getPort();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The reply to a request given as a map, e.g. {cmd: "timepost", page: 1, cartypeid: "0"}. */
	public String reply(Map<String, ?> request) {
		return gson.toJson(handle(gson.toJsonTree(request).getAsJsonObject()));
	}

	private void exchange(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Matcher m = IMG.matcher(path);
		byte[] out = null;
		String type = "application/json; charset=utf-8";
		if ("POST".equals(x.getRequestMethod()) && "/Default.aspx".equals(path)) {
			Map<String, String> r;
			try {
				r = handle(JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
			} catch (RuntimeException e) {
				r = res("0");
			}
			out = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
		} else if (m.matches()) {
			out = image(Integer.parseInt(m.group(1)));
			type = out != null && out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null)
			x.getResponseBody().write(out);
		x.close();
	}

	private synchronized byte[] image(int n) {
		return n < images.size() ? images.get(n) : null;
	}

	synchronized Map<String, String> handle(JsonObject q) {
		String cmd = str(q, "cmd"), text = str(q, "text");
		int page = q.has("page") ? Integer.parseInt(str(q, "page")) : 0;
		User u = find(s.users, x -> x.id.equals(str(q, "userid")));
		Post p = find(s.posts, x -> x.id.equals(str(q, "postid")));
		Problem pr = find(s.problems, x -> x.id.equals(str(q, "proid")));
		List<Object> rows = new ArrayList<>();
		switch (cmd) {
		case "login":
			User v = find(s.users, x -> x.idnumber.equals(str(q, "idnumber")) && x.pass.equals(str(q, "pass")));
			return v == null ? res("0") : map("result", "1", "userid", v.id);
		case "sign":
			if (str(q, "idnumber").isEmpty() || str(q, "pass").isEmpty())
				return res("0");
			if (find(s.users, x -> x.idnumber.equals(str(q, "idnumber"))) != null)
				return res("2");
			User n = new User();
			n.id = id();
			n.idnumber = str(q, "idnumber");
			n.nickname = str(q, "nickname");
			n.pass = str(q, "pass");
			n.headpic = "";
			s.users.add(n);
			return res("1");
		case "aboutuser":
			if (u == null)
				return res("0");
			int a = 0, b = 0;
			for (Problem x : s.problems)
				if (u.id.equals(x.user)) {
					if (x.answer != null) a++;
					else b++;
				}
			rows.add(map("idnumber", u.idnumber, "nickname", u.nickname, "returnno", "" + a, "unreturnno", "" + b, "headpic", u.headpic));
			return list(rows, 0);
		case "changenick":
			if (u == null || str(q, "nickname").isEmpty())
				return res("0");
			u.nickname = str(q, "nickname");
			return res("1");
		case "changehead":
			String url;
			if (u == null || (url = store(str(q, "str"))).isEmpty())
				return res("0");
			u.headpic = url;
			return res("1");
		case "timepost":
		case "hotpost":
			String t = str(q, "cartypeid");
			for (Post x : s.posts)
				if (t.isEmpty() || "0".equals(t) || t.equals(x.type))
					rows.add(x);
			if ("hotpost".equals(cmd))
				rows.sort((x, y) -> ((Post) y).ding - ((Post) x).ding);
			return posts(rows, page);
		case "addpost":
			if (u == null || text.isEmpty())
				return res("0");
			Post np = new Post();
			np.id = id();
			np.user = u.id;
			np.type = str(q, "cararealistid");
			np.text = text;
			np.time = now();
			np.img = store(str(q, "img"));
			s.posts.add(0, np);
			return res("1");
		case "mypost":
		case "mycomment1":
			if (u == null)
				return res("0");
			for (Post x : s.posts)
				if ("mypost".equals(cmd) ? u.id.equals(x.user) : find(x.comments, c -> u.id.equals(c.user)) != null)
					rows.add(x);
			return posts(rows, page);
		case "dingplus":
			if (p == null)
				return res("0");
			p.ding++;
			return res("1");
		case "pllist":
		case "mycomment2":
			if (p == null || "mycomment2".equals(cmd) && u == null)
				return res("0");
			int floor = 0;
			for (Comment c : p.comments) {
				floor++;
				if ("pllist".equals(cmd))
					rows.add(map("nickname", nick(c.user), "time", c.time, "text", c.text, "louno", "" + floor));
				else if (u.id.equals(c.user))
					rows.add(map("nickname", nick(c.user), "time", c.time, "text", c.text));
			}
			return list(rows, page);
		case "addcomment":
			if (u == null || p == null || text.isEmpty())
				return res("0");
			Comment c = new Comment();
			c.user = u.id;
			c.text = text;
			c.time = now();
			p.comments.add(c);
			return res("1");
		case "cloud":
			for (String l : s.labels)
				rows.add(map("label", l));
			return list(rows, 0);
		case "carbrand":
			for (Brand x : s.brands)
				rows.add(map("logo", url(0), "pm", x.pm, "text", x.text));
			return list(rows, 0);
		case "myservicelist":
		case "myservicelistbyid":
			String parent = "myservicelist".equals(cmd) ? null : str(q, "servicetypeid");
			for (Service x : s.services)
				if (parent == null ? x.parent == null : parent.equals(x.parent))
					rows.add(map("servicetypeid", x.id, "text", x.text));
			return list(rows, 0);
		case "searchkeyword":
		case "mycarproblem":
		case "myserverproblem":
		case "anyproblem":
			String key = str(q, "key"), brand = str(q, "carid"), sid = str(q, "servicetypeid");
			for (Problem x : s.problems) {
				Service sv = find(s.services, y -> y.id.equals(x.service));
				if (x.user == null && ("searchkeyword".equals(cmd) ? x.text.contains(key)
						: "mycarproblem".equals(cmd) ? brand.equals(x.brand)
						: "myserverproblem".equals(cmd) ? sv != null && (sid.equals(sv.id) || sid.equals(sv.parent))
						: x.common))
					rows.add(problem(x));
			}
			return list(rows, page);
		case "returnanswerbyid":
		case "myproblembyproid":
			if (pr == null || pr.answer == null)
				return res("0");
			rows.add(map("answer", pr.answer, "urlanswer", pr.url == null ? "" : pr.url));
			return list(rows, 0);
		case "cararealist":
			if (str(q, "userid").isEmpty())
				rows.addAll(s.types);
			else if (u == null)
				return res("0");
			else
				for (String w : u.watch)
					rows.add(find(s.types, x -> x.id.equals(w)));
			rows.replaceAll(x -> map("id", ((Type) x).id, "logo", url(0), "itemname", ((Type) x).itemname, "commentname", ((Type) x).commentname));
			return list(rows, page);
		case "carareaproblem":
			for (Problem1 x : s.problem1)
				if (x.type.equals(str(q, "cararealistid")))
					rows.add(map("text", x.text, "url", x.url));
			return list(rows, page);
		case "addwatch":
		case "addcoll":
			String what = str(q, "addwatch".equals(cmd) ? "cartypeid" : "proid");
			if (u == null || ("addwatch".equals(cmd) ? find(s.types, x -> x.id.equals(what)) == null : pr == null))
				return res("0");
			List<String> mine = "addwatch".equals(cmd) ? u.watch : u.coll;
			if (mine.contains(what))
				return res("2");
			mine.add(what);
			return res("1");
		case "dropwatch":
			return res(u != null && u.watch.remove(str(q, "cartypeid")) ? "1" : "0");
		case "delmycoll":
			return res(u != null && u.coll.remove(str(q, "proid")) ? "1" : "0");
		case "mycolllist":
			if (u == null)
				return res("0");
			for (String id : u.coll) {
				Problem x = find(s.problems, y -> y.id.equals(id));
				if (x != null)
					rows.add(problem(x));
			}
			return list(rows, page);
		case "searchkeyword2":
			for (String l : s.labels)
				if (str(q, "key").contains(l))
					for (Problem x : s.problems)
						if (x.user == null && x.answer != null && x.text.contains(l)) {
							rows.add(map("answer", x.answer));
							return list(rows, 0);
						}
			return res("0");
		case "addmyproblem":
			if (u == null || text.isEmpty())
				return res("0");
			Problem m = new Problem();
			m.id = id();
			m.text = text;
			m.user = u.id;
			s.problems.add(0, m);
			return res("1");
		case "returnmyprolist":
			if (u == null)
				return res("0");
			for (Problem x : s.problems)
				if (u.id.equals(x.user) && (x.answer != null) == "1".equals(str(q, "type")))
					rows.add(problem(x));
			return list(rows, page);
		case "delret":
			Problem d = find(s.problems, x -> x.id.equals(str(q, "myproid")));
			return res(u != null && d != null && u.id.equals(d.user) && s.problems.remove(d) ? "1" : "0");
		case "feedback":
			feedback.add(text);
			return res("1");
		case "sayhello":
			return res(s.hello);
		case "tel":
			for (Phone x : s.phones)
				if (x.type.equals(str(q, "teltype")))
					rows.add(map("name", x.name, "tel", x.tel));
			return list(rows, page);
		default:
			return res("0");
		}
	}

	/** Decodes a Base64 image (line breaks allowed), keeps it and returns its URL; "" if none. */
	private String store(String base64) {
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return "";
		}
		if (b.length == 0)
			return "";
		images.add(b);
		return url(images.size() - 1);
	}

	private static String url(int n) {
		return HOST + "/img/" + n + (n == 0 ? ".png" : ".jpg");
	}

	private Map<String, String> posts(List<Object> rows, int page) {
		rows.replaceAll(o -> {
			Post x = (Post) o;
			String head = find(s.users, y -> y.id.equals(x.user)).headpic;
			return map("postid", x.id, "userhead", head.isEmpty() ? url(0) : head, "usernickname", nick(x.user), "time", x.time,
					"text", x.text, "dingno", "" + x.ding, "pingno", "" + x.comments.size(), "img", x.img);
		});
		return list(rows, page);
	}

	private static Map<String, String> problem(Problem x) {
		return map("proid", x.id, "text", x.text);
	}

	/** Result "1" with the rows as a JSON array string; page 1-based of 10 rows, 0 for all. */
	private Map<String, String> list(List<Object> rows, int page) {
		List<Object> l = page <= 0 ? rows : rows.subList(Math.min(rows.size(), page * 10 - 10), Math.min(rows.size(), page * 10));
		return map("result", "1", "data", gson.toJson(l));
	}

	private String nick(String userid) {
		return find(s.users, x -> x.id.equals(userid)).nickname;
	}

	private String id() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String str(JsonObject q, String key) {
		JsonElement e = q.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static <T> T find(List<T> list, java.util.function.Predicate<T> test) {
		for (T x : list)
			if (test.test(x))
				return x;
		return null;
	}

	private static Map<String, String> res(String result) {
		return map("result", result);
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}
}
