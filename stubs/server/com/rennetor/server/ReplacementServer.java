package com.rennetor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A stand-in for the app's servers (app.example, app-backend.example, weibo-api.example,
 * weibo-bind.example, push.example), which cannot be had here. It listens on port 80 of the
 * address that stubs/hosts gives those hosts (127.0.0.1), answers from its data file stubs/server/data.json and keeps what
 * it is sent (devices, comments, feedback, baby info, microblog bindings, shares, usage times,
 * crash reports) in memory until stop(). Pictures are solid-colour PNGs made here.
 */
public class ReplacementServer {
	private static final String APP = "http://app.example";
	private static final String WB = "http://weibo-api.example";
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private final SimpleDateFormat wbTime = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, JSONObject> articles = new HashMap<>();
	private final Map<String, JSONObject> posts = new HashMap<>();
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, String> uids = new HashMap<>();
	private final Map<String, JSONObject> binds = new HashMap<>();
	private final Map<String, JSONObject> babies = new HashMap<>();
	private final Map<String, List<JSONObject>> postComments = new HashMap<>();
	private final Map<String, Integer> forwards = new HashMap<>();
	private final List<JSONObject> comments = new ArrayList<>();
	private final Map<String, List<JSONObject>> kept = new HashMap<>();
	private int wbids = 5000;

	interface Answer {
		String answer(Map<String, String> p) throws Exception;
	}

	public static ReplacementServer start() throws Exception {
		return new ReplacementServer();
	}

	public void stop() {
		server.stop(0);
	}

	/** What the server was sent of one kind: feedback, baby_info, appdata, crash_report, share, transmit, sug2weibo. */
	public List<JSONObject> kept(String kind) {
		return kept.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private ReplacementServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
		for (JSONObject a : all("articles"))
			articles.put(a.getString("id"), a);
		for (JSONObject u : all("weibo_users"))
			users.put(u.getString("id"), u.getString("name"));
		for (JSONObject c : all("comments"))
			comments.add(c);
		for (JSONObject post : all("weibo_posts")) {
			posts.put(post.getString("mid"), post);
			List<JSONObject> list = new ArrayList<>();
			JSONArray seed = post.optJSONArray("comments");
			for (int i = 0; seed != null && i < seed.length(); i++) {
				JSONObject c = seed.getJSONObject(i);
				list.add(postComment(c.getString("user"), users.get(c.getString("user")), c.getString("content"), time.parse(c.getString("date"))));
			}
			postComments.put(post.getString("mid"), list);
		}
		server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("app.example"), 80), 0);
		on("/api/dbms2.php", this::register);
		on("/api_v2.php", this::api);
		on("/weibo_list.php", this::timeline);
		on("/wb/api_v2.php", this::weibo);
		on("/wb/bind_v2.php", this::bind);
		on("/wb/unbind_v2.php", this::unbind);
		on("/wb/sug2weibo_v2.php", p -> keep("sug2weibo", p));
		on("/api/getdevid_new.php", this::push);
		server.createContext("/", this::file);
		server.start();
	}

	private void on(String path, Answer a) {
		server.createContext(path, ex -> {
			int code = 200;
			String s;
			try {
				s = a.answer(params(ex));
			} catch (Exception e) {
				code = 500;
				s = e.toString();
			}
			String type = s.startsWith("<?xml") ? "text/xml" : s.startsWith("<") ? "text/html" : "application/json";
			send(ex, code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		});
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Query and form fields together; a later non-empty value wins (urls carry uid twice). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int i = pair.indexOf('=');
			if (i < 0)
				continue;
			String k = URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8);
			String v = URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			if (!v.isEmpty() || !p.containsKey(k))
				p.put(k, v);
		}
		return p;
	}

	private List<JSONObject> all(String section) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = data.getJSONArray(section);
		for (int i = 0; i < a.length(); i++)
			list.add(a.getJSONObject(i));
		return list;
	}

	/** One page of rows by offset and count (or by page from 1 and count). */
	private static <T> List<T> page(List<T> rows, Map<String, String> p, int size) {
		int count = Integer.parseInt(p.getOrDefault("count", "" + size));
		int from = p.containsKey("offset") ? Integer.parseInt(p.get("offset")) : (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count;
		return rows.subList(Math.min(Math.max(from, 0), rows.size()), Math.min(Math.max(from + count, 0), rows.size()));
	}

	private static JSONObject json(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private String keep(String kind, Map<String, String> p) throws Exception {
		kept(kind).add(new JSONObject(p));
		return json("code", 1, "msg", "ok").toString();
	}

	private String register(Map<String, String> p) throws Exception {
		String device = p.getOrDefault("device_id", "");
		if (device.isEmpty())
			return json("code", "0", "msg", "缺少设备号").toString();
		String uid = uids.computeIfAbsent(device, d -> String.valueOf(10001 + uids.size()));
		return json("code", "1", "uid", uid).toString();
	}

	private String api(Map<String, String> p) throws Exception {
		String id = p.getOrDefault("id", "");
		switch (p.getOrDefault("action", "")) {
		case "cat_list":
			return json("list", data.getJSONArray("sections")).toString();
		case "subject_list":
			return data.getJSONArray("subjects").toString();
		case "list":
			return articleList(p, "cid", id).toString();
		case "list_by_sub":
			return articleList(p, "topic", id).toString();
		case "focus_list": {
			JSONArray head = new JSONArray();
			for (JSONObject a : all("articles"))
				if (a.optBoolean("head"))
					head.put(json("id", a.getString("id"), "title", a.getString("title"), "icon", icon(a, "/upload/article/top_")));
			return articleList(p, "focus", true).put("head", head).toString();
		}
		case "topic_list": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject t : all("topics"))
				if (t.getString("subject").equals(id))
					rows.add(json("id", t.getString("id"), "title", t.getString("title"), "icon", "/upload/topic/" + t.getString("id") + ".png",
							"thumb", "/upload/topic/top_" + t.getString("id") + ".png"));
			return json("list", new JSONArray(page(rows, p, 16))).toString();
		}
		case "hot_word": {
			List<JSONObject> rows = new ArrayList<>();
			JSONArray words = data.getJSONArray("hot_words");
			for (int i = 0; i < words.length(); i++)
				rows.add(json("word", words.getString(i)));
			return json("list", new JSONArray(page(rows, p, 15))).toString();
		}
		case "search": {
			String word = p.getOrDefault("keyword", "").trim();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : all("articles"))
				if (!word.isEmpty() && (a.getString("title").contains(word) || a.getString("des").contains(word)))
					rows.add(json("id", a.getString("id"), "title", a.getString("title"), "icon", icon(a, "/upload/article/"), "des", a.getString("des")));
			return json("list", new JSONArray(page(rows, p, 15))).toString();
		}
		case "article": {
			JSONObject a = articles.get(id);
			if (a == null)
				return html("文章不存在", "", "<p>找不到这篇文章。</p>", p);
			String big = "/upload/article/big_" + id + ".png";
			return html(a.getString("title"), a.getString("adddate"), a.optString("body", "<p>" + a.getString("des") + "</p>")
					+ "<p><a href=\"" + big + "\"><img src=\"" + big + "\"></a></p>", p);
		}
		case "baby_info":
			return babyInfo(p);
		case "baby_article":
			return babyArticle(p);
		case "draw_content": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject set : all("picture_sets"))
				if (set.getString("id").equals(id)) {
					JSONArray pics = set.getJSONArray("pics");
					for (int i = 0; i < pics.length(); i++)
						rows.add(json("title", pics.getJSONObject(i).getString("title"), "des", pics.getJSONObject(i).getString("des"),
								"icon", "/upload/pic/" + id + "_" + (i + 1) + ".png", "author", set.getString("author")));
				}
			return new JSONArray(page(rows, p, 100)).toString();
		}
		case "home": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject h : all("home")) {
				JSONObject o = json("id", h.getString("id"), "sugfrom", h.getInt("sugfrom"));
				if (h.getInt("sugfrom") == 0) {
					JSONObject a = articles.get(h.getString("id"));
					rows.add(o.put("title", a.getString("title")).put("des", a.getString("des")).put("icon", icon(a, "/upload/article/"))
							.put("adddate", a.getString("adddate")).put("author", a.optString("author", "编辑部")));
				} else
					for (JSONObject set : all("picture_sets"))
						if (set.getString("id").equals(h.getString("id")))
							rows.add(o.put("title", set.getString("title")).put("des", set.getString("des")).put("icon", "/upload/pic/" + set.getString("id") + "_1.png")
									.put("adddate", set.getString("adddate")).put("author", set.getString("author")));
			}
			return new JSONArray(page(rows, p, 15)).toString();
		}
		case "commentlist": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : comments)
				if (c.getString("id").equals(id))
					rows.add(0, json("name", c.getString("name"), "content", c.getString("content"), "adddate", c.getString("adddate")));
			return json("list", new JSONArray(page(rows, p, 15)), "totals", rows.size()).toString();
		}
		case "wzpl": {
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty() || !articles.containsKey(id))
				return json("code", "0", "msg", content.isEmpty() ? "评论内容不能为空" : "文章不存在").toString();
			String name = p.getOrDefault("name", "");
			comments.add(json("id", id, "name", name.isEmpty() ? "网友" : name, "content", content, "adddate", time.format(new Date())));
			return json("code", "1", "msg", "评论成功").toString();
		}
		case "suggest":
			if (p.getOrDefault("suggest", "").trim().isEmpty())
				return json("code", "0", "msg", "反馈内容不能为空").toString();
			keep("feedback", p);
			return json("code", "1", "msg", "感谢您的反馈").toString();
		case "more_app": {
			StringBuilder b = new StringBuilder();
			for (JSONObject app : all("apps"))
				b.append("<p><a href=\"").append(app.getString("url")).append("\">").append(app.getString("name")).append("</a><br>")
						.append(app.getString("des")).append("</p>");
			return html("应用推荐", "", b.toString(), p);
		}
		case "appdata_collection": {
			JSONArray records = new JSONArray(p.getOrDefault("data", "[]"));
			for (int i = 0; i < records.length(); i++)
				kept("appdata").add(json("uid", p.getOrDefault("uid", ""), "record", records.get(i)));
			return json("code", 1, "count", records.length()).toString();
		}
		case "crash_report":
			if (p.getOrDefault("data", "").isEmpty())
				return json("code", 0, "msg", "报告为空").toString();
			return keep("crash_report", p);
		default:
			return json("code", "0", "msg", "未知的请求").toString();
		}
	}

	private static String icon(JSONObject a, String prefix) throws Exception {
		return a.optString("icon", prefix + a.getString("id") + ".png");
	}

	private JSONObject articleList(Map<String, String> p, String field, Object value) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : all("articles"))
			if (value.equals(a.opt(field)))
				rows.add(json("id", a.getString("id"), "title", a.getString("title"), "des", a.getString("des"),
						"adddate", a.getString("adddate"), "icon", icon(a, "/upload/article/")));
		return json("list", new JSONArray(page(rows, p, 15)));
	}

	/** A page with the functions the app calls: dayMode(), nightMode(), fontSize(s|m|b|bb). */
	private static String html(String title, String date, String body, Map<String, String> p) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ "<style>body{margin:12px;color:#222;background:#fff}img{max-width:100%}</style><script>"
				+ "var sizes={s:'14px',m:'16px',b:'19px',bb:'22px'};"
				+ "function fontSize(x){document.body.style.fontSize=sizes[x]||sizes.m;}"
				+ "function dayMode(){document.body.style.color='#222';document.body.style.background='#fff';}"
				+ "function nightMode(){document.body.style.color='#ccc';document.body.style.background='#000';}"
				+ "</script></head><body style=\"font-size:" + sizes(p.getOrDefault("fontsize", "m")) + "\"><h2>" + title + "</h2><p>"
				+ date + "</p>" + body + "</body></html>";
	}

	private static String sizes(String x) {
		switch (x) {
		case "s":
			return "14px";
		case "b":
			return "19px";
		case "bb":
			return "22px";
		default:
			return "16px";
		}
	}

	/** status 2: birthday is the due date; 1: the baby's birthday; 0: no baby. */
	private String babyInfo(Map<String, String> p) throws Exception {
		String status = p.getOrDefault("status", "");
		String birthday = p.getOrDefault("birthday", "");
		if (!status.matches("[012]") || p.getOrDefault("hometown", "").isEmpty() || (!"0".equals(status) && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")))
			return json("code", 0, "msg", "宝宝信息不完整").toString();
		babies.put(p.getOrDefault("uid", ""), new JSONObject(p));
		kept("baby_info").add(new JSONObject(p));
		return json("code", 1).toString();
	}

	/** The page for the day `days` before today (pageflag 1) or today (0), by the uid's baby info. */
	private String babyArticle(Map<String, String> p) throws Exception {
		long dayMs = 24L * 3600 * 1000;
		Date date = day.parse(day.format(new Date()));
		if ("1".equals(p.get("pageflag")))
			date = new Date(date.getTime() - Integer.parseInt(p.getOrDefault("days", "0")) * dayMs);
		JSONObject baby = babies.get(p.getOrDefault("uid", ""));
		String status = baby == null ? "0" : baby.getString("status");
		long age = 0;
		if ("1".equals(status))
			age = (date.getTime() - day.parse(baby.getString("birthday")).getTime()) / dayMs;
		else if ("2".equals(status))
			age = 280 - (day.parse(baby.getString("birthday")).getTime() - date.getTime()) / dayMs;
		JSONObject page = null;
		for (JSONObject b : all("baby_pages"))
			if (b.getString("status").equals(status) && (page == null || b.getInt("day") <= age))
				page = b;
		String when = day.format(date) + ("1".equals(status) ? "　宝宝第" + (age + 1) + "天" : "2".equals(status) ? "　怀孕第" + (age + 1) + "天" : "");
		return html(page.getString("title"), when, page.getString("body"), p);
	}

	private String timeline(Map<String, String> p) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject post : all("weibo_posts"))
			rows.add(status(post, "mid"));
		int count = Integer.parseInt(p.getOrDefault("count", "15"));
		int from = Integer.parseInt(p.getOrDefault("page", "0")) * count;
		return json("statuses", new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size())))).toString();
	}

	private JSONObject status(JSONObject post, String idKey) throws Exception {
		String mid = post.getString("mid");
		String user = post.getString("user");
		JSONObject s = json("created_at", wbTime.format(time.parse(post.getString("date"))), idKey, mid, "text", post.getString("text"),
				"source", post.optString("source", "新浪微博"), "comments_count", postComments.get(mid).size(),
				"reposts_count", post.optInt("reposts") + forwards.getOrDefault(mid, 0),
				"user", json("id", user, "name", users.get(user), "profile_image_url", WB + "/upload/head/" + user + ".png"));
		if (post.optBoolean("pic"))
			s.put("thumbnail_pic", WB + "/upload/wb/" + mid + "_s.png").put("bmiddle_pic", WB + "/upload/wb/" + mid + "_m.png")
					.put("original_pic", WB + "/upload/wb/big_" + mid + ".png");
		if (post.has("retweet"))
			s.put("retweeted_status", status(posts.get(post.getString("retweet")), "id"));
		return s;
	}

	private JSONObject postComment(String wbid, String name, String content, Date date) throws Exception {
		return json("wbid", wbid, "username", name, "content", content, "adddate", wbTime.format(date),
				"head_url", WB + "/upload/head/" + wbid + ".png");
	}

	private String weibo(Map<String, String> p) throws Exception {
		String action = p.getOrDefault("action", "");
		String sid = p.getOrDefault("sid", "");
		String comment = p.getOrDefault("comment", "").trim();
		if (action.isEmpty()) {
			JSONObject a = articles.get(p.getOrDefault("aid", ""));
			if (a == null)
				return json("code", "0", "msg", "文章不存在").toString();
			return json("code", "1", "shorturl", APP + "/s/" + a.getString("id")).toString();
		}
		JSONObject bound = binds.get(p.getOrDefault("uid", "") + "/" + p.getOrDefault("sname", ""));
		if (bound == null)
			return json("code", 2, "msg", "微博未绑定").toString();
		if (("transmit".equals(action) || "comment".equals(action) || "comments".equals(action)) && !posts.containsKey(sid))
			return json("code", 0, "msg", "微博不存在").toString();
		switch (action) {
		case "transmit":
			forwards.merge(sid, 1, Integer::sum);
			return keep("transmit", p);
		case "comment":
			if (comment.isEmpty())
				return json("code", 0, "msg", "评论内容不能为空").toString();
			postComments.get(sid).add(postComment(bound.getString("wbid"), bound.getString("name"), comment, new Date()));
			return json("code", 1, "msg", "ok").toString();
		case "comments": {
			List<JSONObject> rows = new ArrayList<>(postComments.get(sid));
			Collections.reverse(rows);
			return new JSONArray(page(rows, p, 15)).toString();
		}
		case "share":
			if (comment.isEmpty() && !p.containsKey("picurl"))
				return json("code", 0, "msg", "分享内容不能为空").toString();
			for (JSONObject s : kept("share"))
				if (s.getString("uid").equals(p.get("uid")) && s.getString("sname").equals(p.get("sname"))
						&& s.optString("comment").equals(p.get("comment")) && s.optString("picurl").equals(p.getOrDefault("picurl", "")))
					return json("code", 3, "msg", "文章已分享").toString();
			return keep("share", p);
		case "userinfo":
			return json("code", 1, "name", bound.getString("name"), "profile_image_url", WB + "/upload/head/" + bound.getString("wbid") + ".png").toString();
		default:
			return json("code", 0, "msg", "未知的请求").toString();
		}
	}

	/** The authorisation page: it grants at once and leads the app to http://weibo_binded/?wbid=. */
	private String bind(Map<String, String> p) throws Exception {
		String uid = p.getOrDefault("uid", "");
		String sname = p.getOrDefault("sname", "");
		if (uid.isEmpty() || sname.isEmpty())
			return "<html><head><meta charset=\"utf-8\"></head><body><p>授权失败：缺少用户或微博服务。</p>"
					+ "<a href=\"http://weibo_bind_canceled\">返回</a></body></html>";
		JSONObject b = binds.get(uid + "/" + sname);
		if (b == null) {
			String wbid = String.valueOf(++wbids);
			b = json("wbid", wbid, "name", "微博用户" + wbid);
			binds.put(uid + "/" + sname, b);
		}
		String to = "http://weibo_binded/?wbid=" + b.getString("wbid");
		return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head><body>"
				+ "<p>已授权 " + b.getString("name") + "</p><a href=\"" + to + "\">返回应用</a></body></html>";
	}

	private String unbind(Map<String, String> p) throws Exception {
		if (binds.remove(p.getOrDefault("uid", "") + "/" + p.getOrDefault("sname", "")) == null)
			return json("code", 2, "msg", "微博未绑定").toString();
		return json("code", 1).toString();
	}

	/** The XML that PushReceiver.XmlHandler reads: each item after `id`, preceded by its lastupdate. */
	private String push(Map<String, String> p) throws Exception {
		String last = p.getOrDefault("id", "");
		int after = last.matches("\\d+") ? Integer.parseInt(last) : 0;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<push>\n");
		for (JSONObject item : all("push"))
			if (item.getInt("id") > after)
				b.append("<lastupdate id=\"").append(item.getInt("id")).append("\" aid=\"").append(item.getString("aid"))
						.append("\" datetime=\"").append(item.getString("datetime")).append("\"/>\n<item><msg>")
						.append(item.getString("msg")).append("</msg></item>\n");
		return b.append("</push>\n").toString();
	}

	/** Pictures (any .png/.jpg path) and short links (/s/<aid>). */
	private void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/s/")) {
			ex.getResponseHeaders().set("Location", APP + "/api_v2.php?action=article&id=" + path.substring(3));
			send(ex, 302, "text/plain", new byte[0]);
		} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
			int[] colours = { 0x5B9BD5, 0x70AD47, 0xED7D31, 0x8E6BB8, 0xD9534F, 0x3AA6B9 };
			int w = path.contains("/head/") ? 64 : path.contains("big_") || path.contains("top_") ? 480 : 160;
			send(ex, 200, "image/png", png(w, w * 3 / 4, colours[Math.floorMod(path.hashCode(), colours.length)]));
		} else
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** A solid-colour RGB PNG of w x h. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < h; y++)
				z.write(row);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		out.write(ByteBuffer.allocate(4).putInt(body.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
