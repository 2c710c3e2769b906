/*
 * 服务端替身：代替新闻客户端的服务端（stubs/hosts 里的各主机名都指向它），在 127.0.0.1:80 上回答应用代码
 * 发出的每个请求。账号、收藏、评论与点赞、爆料、报名（连同上传的文件）、崩溃日志都保存在内存里；新闻、栏目、
 * 专题、图集、活动、频道来自种子数据 stubs/server/seed.json。新闻页面为带几张图片的HTML，图片为生成的小PNG。
 * 接口按路径与查询参数 m/c/a（api.php 用 op）区分；请求为表单（x-www-form-urlencoded）或 multipart。
 * 列表按 startRecord、len 分页，应答下一页的 startRecord；空列表应答非0的code与提示。
 * 状态只由JDK类型组成并挂在系统属性上，不同类加载器（Robolectric沙箱）中的调用方看到同一份数据。
 */
package com.neusoft.gydv.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class NewsServer {

	private static final String SERVER_KEY = "gydv.server";
	private static final String STATE_KEY = "gydv.server.state";
	private static final String BASE = "http://news.portal.example";
	private static final String[] HOT = { "3" };
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private NewsServer() {
	}

	/** 启动服务（可重复调用；端口已被别的类加载器中的服务占用时照常返回） */
	public static synchronized void start() {
		if (System.getProperties().get(SERVER_KEY) != null) {
			return;
		}
		state();
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", NewsServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "news-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			System.getProperties().put(SERVER_KEY, server);
		} catch (BindException e) {
			// 端口已有服务在回答
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 停止服务（模拟连不上服务端）；数据保留，start() 后继续 */
	public static synchronized void stop() {
		Object server = System.getProperties().remove(SERVER_KEY);
		if (server instanceof HttpServer) {
			((HttpServer) server).stop(0);
		}
	}

	/** 丢弃内存中的数据，重新读入种子 */
	public static void reset() {
		Map<String, Object> state = state();
		synchronized (state) {
			state.clear();
			load(state);
		}
	}

	/**
	 * 服务端的数据：users（用户名→用户）、comments、favorites（用户名→收藏的id）、reports、enrolments、
	 * logs（崩溃日志：macAddress、name、bytes）、news、columns、activities 等；改动时请锁住它。
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> state() {
		synchronized (System.getProperties()) {
			Object state = System.getProperties().get(STATE_KEY);
			if (state == null) {
				state = new HashMap<String, Object>();
				load((Map<String, Object>) state);
				System.getProperties().put(STATE_KEY, state);
			}
			return (Map<String, Object>) state;
		}
	}

	// ---------------- 种子 ----------------

	@SuppressWarnings("unchecked")
	private static void load(Map<String, Object> state) {
		Map<String, Object> seed;
		try (Reader in = new InputStreamReader(Files.newInputStream(seedFile().toPath()), StandardCharsets.UTF_8)) {
			seed = (Map<String, Object>) plain(GSON.fromJson(in, Object.class));
		} catch (IOException e) {
			throw new IllegalStateException("stubs/server/seed.json", e);
		}
		state.putAll(seed);
		AtomicInteger seq = new AtomicInteger(1000); // 生成的id（评论、用户、爆料"r…"）不与种子的重复
		state.put("seq", seq);
		for (Map<String, Object> n : (List<Map<String, Object>>) seed.get("news")) {
			n.putIfAbsent("newsType", "1");
			n.putIfAbsent("style", 0);
			n.putIfAbsent("contentType", 0);
			n.putIfAbsent("angel", 0);
			n.putIfAbsent("canComment", "1");
			n.putIfAbsent("updateTime", "2015-06-01 08:00");
		}
		for (Map<String, Object> r : (List<Map<String, Object>>) seed.get("reports")) {
			report(r);
		}
		for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("comments")) {
			c.put("commentId", String.valueOf(seq.getAndIncrement()));
			c.put("columnId", str(item(state, (String) c.get("detailId")).get("columnId")));
		}
		state.put("users", new LinkedHashMap<String, Map<String, Object>>());
		state.put("favorites", new HashMap<String, List<String>>());
		state.put("enrolments", new ArrayList<Map<String, Object>>());
		state.put("logs", new ArrayList<Map<String, Object>>());
	}

	private static File seedFile() {
		File file = new File(System.getProperty("user.dir"), "stubs/server/seed.json");
		if (!file.isFile()) {
			try { // target/test-classes → 项目目录
				File classes = new File(NewsServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				file = new File(classes.getParentFile().getParentFile(), "stubs/server/seed.json");
			} catch (Exception e) {
				// 用上面的路径报错
			}
		}
		return file;
	}

	/** Gson 读出的树换成 LinkedHashMap/ArrayList/String/Integer */
	private static Object plain(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				m.put((String) e.getKey(), plain(e.getValue()));
			}
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object v : (List<?>) o) {
				l.add(plain(v));
			}
			return l;
		}
		return o instanceof Double ? Integer.valueOf(((Double) o).intValue()) : o;
	}

	// ---------------- HTTP ----------------

	private static void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, List<Map<String, Object>>> files = new LinkedHashMap<String, List<Map<String, Object>>>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/") && b.find()) {
				multipart(body, b.group(1), p, files);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			String path = ex.getRequestURI().getPath();
			Map<String, Object> state = state();
			synchronized (state) {
				if (path.startsWith("/upload/")) {
					send(ex, upload(state, path), "application/octet-stream");
				} else if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
					send(ex, png(path.hashCode()), "image/png");
				} else if ("GET".equals(ex.getRequestMethod()) && "public_app_ios_join".equals(p.get("a"))) {
					// 活动详细页（Constant.REQ_ACTION_CONTENT 加 activityId）：该活动的页面；报名是同一地址的POST
					send(ex, page(state, "/content/" + p.get("activityId") + ".html", p.get("size")), "text/html; charset=UTF-8");
				} else if (path.startsWith("/content/") || path.equals("/")) {
					send(ex, page(state, path, p.get("size")), "text/html; charset=UTF-8");
				} else {
					String route = path.endsWith("/api.php") ? "op=" + p.get("op")
							: p.get("m") + "/" + p.get("c") + "/" + p.get("a");
					Map<String, Object> reply = api(state, route, p, files);
					send(ex, reply == null ? null : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8),
							"application/json; charset=UTF-8");
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
		if (bytes == null) {
			bytes = GSON.toJson(reply(404, "无此地址")).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(404, bytes.length);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, bytes.length);
		}
		ex.getResponseBody().write(bytes);
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p,
			Map<String, List<Map<String, Object>>> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find()) {
					Map<String, Object> f = new LinkedHashMap<String, Object>();
					f.put("filename", file.group(1));
					f.put("bytes", content);
					files.computeIfAbsent(name.group(1), k -> new ArrayList<Map<String, Object>>()).add(f);
				} else {
					p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------- 接口 ----------------

	@SuppressWarnings("unchecked")
	private static Map<String, Object> api(Map<String, Object> s, String route, Map<String, String> p,
			Map<String, List<Map<String, Object>>> files) {
		Map<String, Map<String, Object>> users = (Map<String, Map<String, Object>>) s.get("users");
		Map<String, List<String>> favorites = (Map<String, List<String>>) s.get("favorites");
		List<Map<String, Object>> comments = (List<Map<String, Object>>) s.get("comments");
		List<Map<String, Object>> reports = (List<Map<String, Object>>) s.get("reports");
		String name = p.get("username");
		Map<String, Object> user = users.get(name);
		boolean loggedIn = user != null && user.get("password").equals(p.get("password"));
		Map<String, Object> item = item(s, p.get("detailId"));
		switch (route) {
		// 注册 {code,msg}：用户名已存在时 code 1
		case "member/index/public_app_android_register":
			if (empty(name) || empty(p.get("password"))) {
				return reply(3, "请输入用户名和密码");
			}
			if (user != null) {
				return reply(1, "用户名已存在");
			}
			user = new LinkedHashMap<String, Object>();
			user.put("userId", String.valueOf(((AtomicInteger) s.get("seq")).getAndIncrement()));
			user.put("userName", name);
			user.put("password", p.get("password"));
			user.put("email", str(p.get("email")));
			users.put(name, user);
			return reply(0, "注册成功");
		// 登录 {code:"0",msg,userId}，各值均为字符串（调用方读成Map<String,String>）
		case "member/index/public_app_android_login":
			return loggedIn ? reply("0", "登录成功", "userId", user.get("userId")) : reply("2", "用户名或密码错误");
		// 用户信息 {code,msg,userId,userName,email}
		case "member/index/public_app_android_getuserinfo":
			return loggedIn ? reply(0, "", "userId", user.get("userId"), "userName", name, "email", user.get("email"))
					: reply(2, "用户名或密码错误");
		// 我的收藏 {code,msg,startRecord,like:[NewsEntity]}，新收藏的在前
		case "member/index/public_app_android_favorite": {
			if (!loggedIn) {
				return reply(2, "请先登录");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String id : favorites.getOrDefault(name, new ArrayList<String>())) {
				list.add(0, view(s, item(s, id)));
			}
			return page(list, p, "like", "暂无收藏");
		}
		// 加入收藏 {code,msg}：已收藏时 code 1
		case "op=add_app_favorite":
			if (!loggedIn) {
				return reply(2, "请先登录");
			}
			if (item == null) {
				return reply(1, "内容不存在");
			}
			List<String> mine = favorites.computeIfAbsent(name, k -> new ArrayList<String>());
			if (mine.contains(p.get("detailId"))) {
				return reply(1, "已收藏");
			}
			mine.add(p.get("detailId"));
			return reply(0, "收藏成功");
		// 是否已收藏 {code,msg}：code 0 未收藏，1 已收藏
		case "op=check_app_favorite":
			if (!loggedIn) {
				return reply(2, "请先登录");
			}
			return favorites.getOrDefault(name, new ArrayList<String>()).contains(p.get("detailId"))
					? reply(1, "已收藏") : reply(0, "未收藏");
		// 取消收藏 {code,msg}
		case "member/index/public_delete_favorite":
			if (!loggedIn) {
				return reply(2, "请先登录");
			}
			return favorites.getOrDefault(name, new ArrayList<String>()).remove(p.get("detailId"))
					? reply(0, "已取消收藏") : reply(1, "未收藏该内容");
		// 评论列表 {code,msg,startRecord,hot:[Comment],last:[Comment]}：hot 为首页上赞数最多的3条（赞数相同时新的在前；
		// 有评论就有热评，客户端按热评条数划分两区），last 新的在前；
		// 没有评论时 code 1、startRecord "0"
		case "comment/index/public_app_android_comment_list": {
			if (item == null) {
				return reply(3, "内容不存在");
			}
			List<Map<String, Object>> last = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : comments) {
				if (c.get("detailId").equals(p.get("detailId"))) {
					last.add(0, comment(c));
				}
			}
			Map<String, Object> reply = page(last, p, "last", "暂无评论");
			List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
			if (start(p) == 0) {
				hot.addAll(last);
				hot.sort((x, y) -> (Integer) y.get("zanNum") - (Integer) x.get("zanNum"));
				hot = new ArrayList<Map<String, Object>>(hot.subList(0, Math.min(3, hot.size())));
			}
			reply.put("hot", hot);
			return reply;
		}
		// 发表评论 {code,msg}：未登录为匿名"网友"；带用户名时核对密码
		case "comment/index/public_app_android_post_comment": {
			if (item == null) {
				return reply(3, "内容不存在");
			}
			if (empty(p.get("commentDescription"))) {
				return reply(3, "评论内容不能为空");
			}
			if (!empty(name) && !loggedIn) {
				return reply(2, "用户名或密码错误");
			}
			if (!"1".equals(item.get("canComment"))) {
				return reply(1, "该内容不允许评论");
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("commentId", String.valueOf(((AtomicInteger) s.get("seq")).getAndIncrement()));
			c.put("detailId", p.get("detailId"));
			c.put("columnId", item.get("columnId"));
			c.put("userName", empty(name) ? "网友" : name);
			c.put("commentDescription", p.get("commentDescription"));
			c.put("zanNum", 0);
			c.put("commentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comments.add(c);
			return reply(0, "评论成功");
		}
		// 评论点赞 {code,msg,zanNum}
		case "comment/index/app_android_support":
			for (Map<String, Object> c : comments) {
				if (c.get("commentId").equals(p.get("commentId"))) {
					c.put("zanNum", (Integer) c.get("zanNum") + 1);
					return reply(0, "点赞成功", "zanNum", c.get("zanNum"));
				}
			}
			return reply(1, "评论不存在");
		// 我的评论 {code,msg,startRecord,comment:[{commentId,detailId,columnId,newsTitle,commentDescription,
		// updateTime,zanNum,picUrl,newsUrl,contentType}]}，值均为字符串
		case "comment/index/public_app_android_user_list": {
			if (!loggedIn) {
				return reply(2, "请先登录");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : comments) {
				if (name.equals(c.get("userName"))) {
					Map<String, Object> n = view(s, item(s, (String) c.get("detailId")));
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("commentId", c.get("commentId"));
					m.put("detailId", c.get("detailId"));
					m.put("columnId", str(c.get("columnId")));
					m.put("newsTitle", n.get("newsTitle"));
					m.put("commentDescription", c.get("commentDescription"));
					m.put("updateTime", c.get("commentTime"));
					m.put("zanNum", str(c.get("zanNum")));
					m.put("picUrl", ((String) n.get("newsPicUrl")).split(",")[0]);
					m.put("newsUrl", n.get("newsUrl"));
					m.put("contentType", str(n.get("contentType")));
					list.add(0, m);
				}
			}
			return page(list, p, "comment", "暂无评论");
		}
		// 栏目 {code,msg,staticNumber,columns:[{columnId,columnName,columnType,orderId,recommend}]}：
		// type "1" 新闻栏目（前 staticNumber 个固定），"5" 发布栏目
		case "content/api/public_app_android_category": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : (List<Map<String, Object>>) s.get("columns")) {
				if (c.get("columnType").equals(p.get("type"))) {
					list.add(c);
				}
			}
			if (list.isEmpty()) {
				return reply(1, "没有该类栏目");
			}
			return reply(0, "", "staticNumber", "1".equals(p.get("type")) ? s.get("staticNumber") : 0, "columns", list);
		}
		// 头条 {code,msg,startRecord,news:[NewsEntity]}：栏目中 newsType "3" 的新闻，取 len 条
		case "content/api/public_app_android_recommend_article_list":
			return page(news(s, p.get("columnId"), HOT, null), p, "news", "暂无头条");
		// 新闻列表 {code,msg,startRecord,news:[NewsEntity]}：栏目中的非头条新闻
		case "content/api/public_app_android_article_list":
			if (empty(p.get("columnId"))) {
				return reply(3, "缺少栏目");
			}
			return page(news(s, p.get("columnId"), new String[] { "1" }, null), p, "news", "暂无新闻");
		// 搜索 {code,msg,startRecord,news}：标题含 keyword 的新闻
		case "search/index/public_app_android_search":
			if (empty(p.get("keyword"))) {
				return reply(3, "请输入关键字");
			}
			return page(news(s, null, null, p.get("keyword")), p, "news", "没有找到相关新闻");
		// 专题 {code,msg,startRecord,topicPicUrl,topicDesc,news}：specialId 为专题新闻的 newsId
		case "content/api/public_app_android_get_special_c_list": {
			Map<String, Object> topic = item(s, p.get("specialId"));
			if (topic == null || !Integer.valueOf(1).equals(topic.get("contentType"))) {
				return reply(1, "专题不存在");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : (List<Map<String, Object>>) s.get("news")) {
				if (p.get("specialId").equals(n.get("specialId"))) {
					list.add(view(s, n));
				}
			}
			Map<String, Object> reply = page(list, p, "news", "专题暂无内容");
			reply.put("topicPicUrl", pic(topic.get("newsId")));
			reply.put("topicDesc", topic.get("topicDesc"));
			return reply;
		}
		// 图集 {code,msg,images:[{imageUrl}]}：detailId 为图集新闻的 newsId
		case "content/api/public_app_android_get_image_set": {
			if (item == null || !Integer.valueOf(2).equals(item.get("contentType"))) {
				return reply(1, "图集不存在");
			}
			List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
			for (int i = 1; i <= (Integer) item.getOrDefault("imageCount", 3); i++) {
				images.add(map("imageUrl", pic(item.get("newsId") + "_" + i)));
			}
			return reply(0, "", "images", images);
		}
		// 闪屏图 {code,msg,picUrl}
		case "content/api/public_app_android_first_screen":
			return reply(0, "", "picUrl", pic("flash"));
		// 资讯网频道 {code,msg,channels:[ChannelDto{url}]}
		case "content/api/public_app_android_url":
			return reply(0, "", "channels", s.get("channels"));
		// 崩溃日志 {code,msg}：multipart 的 macAddress、name、logfile
		case "content/api/public_app_android_upload_logs": {
			List<Map<String, Object>> log = files.get("logfile");
			if (log == null) {
				return reply(3, "缺少日志文件");
			}
			((List<Map<String, Object>>) s.get("logs")).add(
					map("macAddress", p.get("macAddress"), "name", p.get("name"), "bytes", log.get(0).get("bytes")));
			return reply(0, "日志已上传");
		}
		// 爆料列表（发布页同此）{code,msg,startRecord,news:[NewsEntity]}：新提交的在前
		case "content/baoliao/public_app_android_baoliao_list": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : reports) {
				list.add(view(s, r));
			}
			return page(list, p, "news", "暂无爆料");
		}
		// 提交爆料 {code,msg,sessionId}：name、telephone、title、content，附件 uploadFile[i]
		case "content/baoliao/public_app_ios_uploadfile": {
			if (empty(p.get("title")) || empty(p.get("content"))) {
				return reply(3, "请填写标题和内容");
			}
			Map<String, Object> r = map("newsId", "r" + ((AtomicInteger) s.get("seq")).getAndIncrement(),
					"newsTitle", p.get("title"), "newsDescription", p.get("content"),
					"name", str(p.get("name")), "telephone", str(p.get("telephone")),
					"updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			report(r).put("files", all(files));
			reports.add(0, r);
			return reply(0, "爆料提交成功，感谢您的参与", "sessionId", r.get("newsId"));
		}
		// 爆料附件 {code,msg}：sessionId 为提交爆料应答的 sessionId，文件 uploadFile
		case "content/baoliao/public_app_android_uploadfile":
			for (Map<String, Object> r : reports) {
				if (r.get("newsId").equals(p.get("sessionId")) && files.containsKey("uploadFile")) {
					((List<Map<String, Object>>) r.get("files")).addAll(files.get("uploadFile"));
					return reply(0, "附件上传成功");
				}
			}
			return reply(1, "爆料不存在");
		// 活动列表 {code,msg,startRecord,news:[ActionEntity{newsId,newsTitle,newsPicUrl,newsUrl,activityState,
		// startTime,endTime,number}]}：activityState "0" 报名中、"1" 已截止、其它即将开始；number 为报名人数
		case "content/activity/public_app_android_activity_list": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : (List<Map<String, Object>>) s.get("activities")) {
				list.add(activity(s, a));
			}
			return page(list, p, "news", "暂无活动");
		}
		// 报名 {code,msg}：activityId、name、telephone、email、username、password，附件 uploadFile[i]
		case "content/activity/public_app_ios_join": {
			Map<String, Object> a = null;
			for (Map<String, Object> x : (List<Map<String, Object>>) s.get("activities")) {
				a = x.get("newsId").equals(p.get("activityId")) ? x : a;
			}
			if (!loggedIn) {
				return reply(2, "请先登录");
			}
			if (a == null) {
				return reply(1, "活动不存在");
			}
			if (!"0".equals(a.get("activityState"))) {
				return reply(1, "1".equals(a.get("activityState")) ? "报名已截止" : "报名尚未开始");
			}
			if (empty(p.get("name")) || empty(p.get("telephone"))) {
				return reply(3, "请填写姓名和电话");
			}
			List<Map<String, Object>> enrolments = (List<Map<String, Object>>) s.get("enrolments");
			for (Map<String, Object> e : enrolments) {
				if (e.get("activityId").equals(a.get("newsId")) && e.get("userName").equals(name)) {
					return reply(1, "您已报名该活动");
				}
			}
			enrolments.add(map("activityId", a.get("newsId"), "userName", name, "name", p.get("name"),
					"telephone", p.get("telephone"), "email", str(p.get("email")), "files", all(files)));
			return reply(0, "报名成功");
		}
		default:
			return null;
		}
	}

	// ---------------- 数据 ----------------

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(Map<String, Object> s, String id) {
		for (String key : new String[] { "news", "reports", "activities" }) {
			for (Map<String, Object> n : (List<Map<String, Object>>) s.get(key)) {
				if (n.get("newsId").equals(id)) {
					return n;
				}
			}
		}
		return null;
	}

	/** 栏目（为null时不限）中 newsType 属于 types（为null时不限）、标题含 keyword 的新闻；专题成员不在栏目列表中 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> news(Map<String, Object> s, String columnId, String[] types, String keyword) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : (List<Map<String, Object>>) s.get("news")) {
			if ((columnId == null ? keyword != null || n.get("specialId") == null
					: columnId.equals(n.get("columnId")) && n.get("specialId") == null)
					&& (types == null || Arrays.asList(types).contains(n.get("newsType")))
					&& (keyword == null || ((String) n.get("newsTitle")).contains(keyword))) {
				list.add(view(s, n));
			}
		}
		return list;
	}

	/** 应答中的新闻：加上页面地址、图片地址（三图风格为逗号分隔的三张）与评论数 zanNum */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> view(Map<String, Object> s, Map<String, Object> n) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(n);
		v.remove("files");
		v.remove("imageCount");
		v.remove("topicDesc");
		v.remove("name");
		v.remove("telephone");
		Object id = n.get("newsId");
		v.put("newsUrl", BASE + "/content/" + id + ".html");
		List<Map<String, Object>> files = (List<Map<String, Object>>) n.get("files");
		v.put("newsPicUrl", files != null && !files.isEmpty() ? BASE + "/upload/" + id + "/0"
				: Integer.valueOf(2).equals(n.get("style")) ? pic(id + "_1") + "," + pic(id + "_2") + "," + pic(id + "_3")
				: pic(id));
		int count = 0;
		for (Map<String, Object> c : (List<Map<String, Object>>) s.get("comments")) {
			count += c.get("detailId").equals(id) ? 1 : 0;
		}
		v.put("zanNum", count);
		return v;
	}

	private static Map<String, Object> comment(Map<String, Object> c) {
		return map("commentId", c.get("commentId"), "detailId", c.get("detailId"), "columnId", c.get("columnId"),
				"commentDescription", c.get("commentDescription"), "commentTime", c.get("commentTime"),
				"zanNum", c.get("zanNum"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> activity(Map<String, Object> s, Map<String, Object> a) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(a);
		int count = 0;
		for (Map<String, Object> e : (List<Map<String, Object>>) s.get("enrolments")) {
			count += e.get("activityId").equals(a.get("newsId")) ? 1 : 0;
		}
		v.put("number", String.valueOf(count));
		v.put("newsPicUrl", pic(a.get("newsId")));
		v.put("newsUrl", BASE + "/content/" + a.get("newsId") + ".html");
		return v;
	}

	/** 爆料的新闻字段（爆料社区栏目 "29"） */
	private static Map<String, Object> report(Map<String, Object> r) {
		r.put("columnId", "29");
		r.put("newsType", "1");
		r.put("style", 0);
		r.put("contentType", 0);
		r.put("angel", 0);
		r.put("canComment", "0");
		r.putIfAbsent("updateTime", "2015-06-01 08:00");
		r.put("files", new ArrayList<Map<String, Object>>());
		return r;
	}

	/** 分页：从 startRecord（空为0）取 len（默认10）条；应答下一页的 startRecord；空页 code 1 */
	private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p, String key,
			String emptyMsg) {
		int start = Math.min(start(p), all.size());
		int len = parse(p.get("len"), 10);
		List<Map<String, Object>> sub = new ArrayList<Map<String, Object>>(
				all.subList(start, Math.min(all.size(), start + (len > 0 ? len : 10))));
		if (sub.isEmpty()) {
			return reply(1, start == 0 ? emptyMsg : "没有更多了", "startRecord", String.valueOf(start), key, sub);
		}
		return reply(0, "", "startRecord", String.valueOf(start + sub.size()), key, sub);
	}

	private static int start(Map<String, String> p) {
		return Math.max(0, parse(p.get("startRecord"), 0));
	}

	private static int parse(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static List<Map<String, Object>> all(Map<String, List<Map<String, Object>>> files) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		files.values().forEach(list::addAll);
		return list;
	}

	private static Map<String, Object> reply(Object code, String msg, Object... kv) {
		Map<String, Object> m = map("code", code, "msg", msg);
		m.putAll(map(kv));
		return m;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static String pic(Object name) {
		return BASE + "/pic/" + name + ".png";
	}

	// ---------------- 页面与图片 ----------------

	/** 新闻、爆料、活动的页面（size：3大 2中 1小，详情页的 ?size= 与 change_font_size 同此），"/" 为网站首页 */
	@SuppressWarnings("unchecked")
	private static byte[] page(Map<String, Object> s, String path, String size) {
		StringBuilder body = new StringBuilder();
		String title;
		if (path.equals("/")) {
			title = "新闻网";
			for (Map<String, Object> n : news(s, null, HOT, null)) {
				body.append("<p><a href=\"").append(n.get("newsUrl")).append("\">").append(n.get("newsTitle")).append("</a></p>");
			}
		} else {
			Map<String, Object> n = item(s, path.replaceAll("^/content/|\\.html$", ""));
			if (n == null) {
				return null;
			}
			Map<String, Object> v = view(s, n);
			title = (String) n.get("newsTitle");
			List<String> pics = new ArrayList<String>(Arrays.asList(((String) v.get("newsPicUrl")).split(",")));
			List<Map<String, Object>> files = (List<Map<String, Object>>) n.get("files");
			for (int i = 1; files != null && i < files.size(); i++) {
				pics.add(BASE + "/upload/" + n.get("newsId") + "/" + i);
			}
			if (files == null && pics.size() == 1) {
				pics.add(pic(n.get("newsId") + "_1"));
			}
			body.append("<p class=\"time\">").append(str(n.get("updateTime"))).append("</p><p>")
					.append(str(n.get("newsDescription"))).append("</p>");
			// 直播页（内容类型3）的图片交给 setLiveImgSrc：全部图片地址以逗号连接，再加序号
			String call = Integer.valueOf(3).equals(n.get("contentType"))
					? "setLiveImgSrc('" + String.join(",", pics) + "'," : "setImgSrc(this.src,";
			for (int i = 0; i < pics.size(); i++) {
				body.append("<p><img src=\"").append(pics.get(i))
						.append("\" onclick=\"window.JsUseJava&&JsUseJava.").append(call).append(i).append(")\"></p>");
			}
		}
		int px = new int[] { 12, 14, 16 }[Math.min(3, Math.max(1, parse(size, 2))) - 1];
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ "<script>function change_font_size(s){document.body.style.fontSize=[0,12,14,16][s]+'px';}"
				+ "function refresh_comment(){location.reload();}</script></head><body style=\"font-size:" + px + "px\"><h1>"
				+ title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** 上传的文件：/upload/爆料id/序号 */
	@SuppressWarnings("unchecked")
	private static byte[] upload(Map<String, Object> s, String path) {
		String[] part = path.split("/");
		Map<String, Object> r = part.length == 4 ? item(s, part[2]) : null;
		List<Map<String, Object>> files = r == null ? null : (List<Map<String, Object>>) r.get("files");
		int i = part.length == 4 ? parse(part[3], -1) : -1;
		return files != null && i >= 0 && i < files.size() ? (byte[]) files.get(i).get("bytes") : null;
	}

	/** 8×8 的单色PNG，颜色由图片地址决定 */
	private static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < 8; y++) {
					z.write(0);
					for (int x = 0; x < 8; x++) {
						z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
