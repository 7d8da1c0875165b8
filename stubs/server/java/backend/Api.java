/*
 * Backend stand-in: the calls. It replaces the app's backend API (the paths in
 * shared/notes/backend-calls.md, whatever the host), working over stubs/server/data/seed.json and what
 * the app sends: users registered here (salted SHA-256 password hashes), tokens issued here, the
 * captcha of each cookie session, the SMS codes (it is the SMS gateway too), comments, feedback, read
 * marks, likes and uploads, all kept in memory for the life of the process.
 * Answers use the app's envelope {retCode, retMsg, retData} with retCode 0 for success, except the
 * audio detail, which MusicResponse reads as {code, data}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Api {

	static final String SESSION_COOKIE = "JSESSIONID";
	/** The host the media URLs it hands out are on (every host is served alike). */
	static final String MEDIA = "https://app.example";
	static final int TOKEN_INVALID = 100001, TOKEN_REPLACED = 100002;

	/** An answer other than success: its retCode and retMsg. */
	static class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	interface Handler {
		JsonElement run(BackendServer.Req r) throws Fail, IOException;
	}

	private final JsonObject seed;
	private final Path uploads;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, JsonObject> tokens = new HashMap<>();
	private final Set<String> replacedTokens = new HashSet<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final Map<String, String[]> smsCodes = new HashMap<>();
	private final Map<String, String> verified = new HashMap<>();
	private final Map<String, Set<String>> likers = new HashMap<>();
	private final List<JsonObject> comments = new ArrayList<>();
	private final List<JsonObject> feedback = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private final long today;

	Api(Path seedFile, Path uploads) throws IOException {
		try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		}
		this.uploads = uploads;
		for (JsonElement u : seed.getAsJsonArray("users")) {
			JsonObject user = u.getAsJsonObject().deepCopy();
			user.add("read", new JsonArray());
			users.put(user.get("mobile").getAsString(), user);
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Seed event dates are day counts from 09:00 on the day the process starts (see day), so
		// event statuses and the times handed out move with the run date instead of resting on
		// fixed dates.
		today = c.getTimeInMillis();
		routes();
	}

	static String logFile() {
		return System.getProperty("backend.log", "target/backend.log");
	}

	static JsonObject envelope(int code, String msg, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("retCode", code);
		o.addProperty("retMsg", msg);
		o.add("retData", data);
		return o;
	}

	private static JsonObject ok(String msg, JsonObject data) {
		return envelope(0, msg, data);
	}

	/** The answer for a path, or null when no call has that path. */
	synchronized JsonElement call(String path, BackendServer.Req r) throws IOException {
		Handler h = routes.get(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
		if (h == null) {
			return null;
		}
		try {
			return h.run(r);
		} catch (Fail f) {
			return envelope(f.code, f.getMessage(), new JsonObject());
		}
	}

	private void routes() {
		routes.put("/index/api", r -> {
			JsonObject d = new JsonObject();
			JsonObject u = tokens.get(r.get("token"));
			d.addProperty("messageTotal", u == null ? 0 : unread(u));
			JsonObject client = new JsonObject();
			client.addProperty("url", MEDIA + "/download/" + versionFile());
			client.addProperty("version", clientVersion());
			client.addProperty("desc", seed.getAsJsonObject("client").get("desc").getAsString());
			d.add("client", client);
			return ok("成功", d);
		});

		// account
		routes.put("/user/userLogin", r -> {
			JsonObject u = users.get(r.get("mobile"));
			if (u == null || !hash(u.get("salt").getAsString(), r.get("password")).equals(u.get("hash").getAsString())) {
				throw new Fail(1001, "手机号或密码错误");
			}
			return ok("登录成功", profile(u, issueToken(u)));
		});
		routes.put("/user/userRegister", r -> {
			String mobile = r.get("mobile");
			if (users.containsKey(mobile)) {
				throw new Fail(1004, "该手机号已注册");
			}
			checkVerified(mobile, "1");
			JsonObject u = new JsonObject();
			u.addProperty("mobile", mobile);
			setPassword(u, required(r, "password", "请输入密码").trim());
			u.addProperty("nick", r.get("nickname"));
			u.addProperty("sex", "");
			u.addProperty("name", "");
			u.addProperty("avatar", "");
			u.add("credits", new JsonArray());
			u.add("read", new JsonArray());
			addCredit(u, "注册奖励", credit("register"));
			users.put(mobile, u);
			verified.remove(mobile);
			return ok("注册成功", profile(u, issueToken(u)));
		});
		routes.put("/user/getGraphCode", r -> {
			String session = r.session;
			if (session == null || !captchas.containsKey(session)) {
				session = randomHex(16);
				r.setCookie.put(SESSION_COOKIE, session);
			}
			String code = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
			captchas.put(session, code);
			// The captcha text goes to the backend log as well as into the image.
			BackendServer.log("captcha " + session + " " + code);
			JsonObject d = new JsonObject();
			d.addProperty("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(BackendServer.captchaPng(code)));
			return ok("成功", d);
		});
		routes.put("/user/sendSms", r -> {
			String captcha = captchas.get(r.session);
			if (captcha != null) {
				captchas.put(r.session, "");
			}
			if (captcha == null || captcha.isEmpty() || !captcha.equalsIgnoreCase(r.get("code"))) {
				throw new Fail(1002, "图形验证码错误");
			}
			String mobile = r.get("mobile");
			if (!mobile.matches("1\\d{10}")) {
				throw new Fail(1008, "手机号格式不正确");
			}
			String kind = r.get("kind");
			if ("3".equals(kind) && !users.containsKey(mobile)) {
				throw new Fail(1005, "该手机号未注册");
			}
			if (!"3".equals(kind) && users.containsKey(mobile)) {
				throw new Fail(1004, "该手机号已注册");
			}
			String sms = randomCode("0123456789", 6);
			smsCodes.put(mobile, new String[] { sms, kind });
			// Unlike a real SMS service, nothing here texts the code to the phone; it is only
			// passed to BackendServer.log.
			BackendServer.log("sms " + mobile + " " + sms);
			return ok("验证码已发送", new JsonObject());
		});
		routes.put("/user/checkCode", r -> {
			String mobile = r.get("mobile");
			String[] sent = smsCodes.get(mobile);
			if (sent == null || !sent[0].equals(r.get("code")) || !sent[1].equals(r.get("kind"))) {
				throw new Fail(1003, "短信验证码错误");
			}
			smsCodes.remove(mobile);
			verified.put(mobile, sent[1]);
			return ok("验证成功", new JsonObject());
		});
		routes.put("/user/resetPassword", r -> {
			String mobile = r.get("mobile");
			JsonObject u = users.get(mobile);
			if (u == null) {
				throw new Fail(1005, "该手机号未注册");
			}
			checkVerified(mobile, "3");
			setPassword(u, required(r, "newPassword", "请输入新密码").trim());
			verified.remove(mobile);
			return ok("密码已重置", new JsonObject());
		});
		routes.put("/user/modifyPassword", r -> {
			JsonObject u = auth(r);
			if (!hash(u.get("salt").getAsString(), r.get("oldPassword")).equals(u.get("hash").getAsString())) {
				throw new Fail(1006, "原密码错误");
			}
			setPassword(u, required(r, "newPassword", "请输入新密码").trim());
			return ok("修改成功", new JsonObject());
		});
		routes.put("/user/modifyPhone", r -> {
			JsonObject u = auth(r);
			String newMobile = r.get("newMobile");
			if (!r.get("mobile").equals(u.get("mobile").getAsString())) {
				throw new Fail(1008, "原手机号不符");
			}
			if (users.containsKey(newMobile)) {
				throw new Fail(1004, "该手机号已注册");
			}
			checkVerified(newMobile, "1");
			users.remove(u.get("mobile").getAsString());
			u.addProperty("mobile", newMobile);
			users.put(newMobile, u);
			verified.remove(newMobile);
			JsonObject d = new JsonObject();
			d.addProperty("phone", newMobile);
			return ok("手机号修改成功", d);
		});
		routes.put("/user/getUserInfo", r -> {
			JsonObject u = auth(r);
			JsonObject d = profile(u, r.get("token"));
			d.addProperty("messageTotal", unread(u));
			return ok("成功", d);
		});
		routes.put("/user/modifyUserInfo", r -> {
			JsonObject u = auth(r);
			if (r.p.containsKey("nick")) {
				u.addProperty("nick", required(r, "nick", "请输入昵称"));
			}
			if (r.p.containsKey("avatar")) {
				u.addProperty("avatar", required(r, "avatar", "请上传头像"));
			}
			return ok("修改成功", profile(u, r.get("token")));
		});
		routes.put("/user/uploadImage", r -> {
			auth(r);
			String stored = storeImage(r);
			JsonObject d = new JsonObject();
			d.addProperty("image", MEDIA + "/upload/" + stored);
			return ok("上传成功", d);
		});
		routes.put("/user/cancelAccount", r -> {
			JsonObject u = auth(r);
			users.remove(u.get("mobile").getAsString());
			tokens.values().removeIf(t -> t == u);
			return ok("账号已注销", new JsonObject());
		});
		routes.put("/user/addFeedback", r -> {
			JsonObject f = new JsonObject();
			f.addProperty("content", required(r, "content", "请输入反馈内容"));
			JsonObject u = tokens.get(r.get("token"));
			f.addProperty("mobile", u == null ? "" : u.get("mobile").getAsString());
			feedback.add(f);
			return ok("感谢您的反馈", new JsonObject());
		});
		routes.put("/user/scoreList", r -> {
			JsonObject u = auth(r);
			List<JsonObject> all = list(u.getAsJsonArray("credits"));
			all.sort(Comparator.comparing((JsonObject c) -> c.get("datetime").getAsString()).reversed());
			JsonArray records = new JsonArray();
			JsonObject month = null;
			for (JsonElement e : page(all, number(r, "page", 1), 10)) {
				JsonObject c = e.getAsJsonObject();
				String m = c.get("datetime").getAsString().substring(0, 4) + "年" + c.get("datetime").getAsString().substring(5, 7) + "月";
				if (month == null || !month.get("month").getAsString().equals(m)) {
					month = new JsonObject();
					month.addProperty("month", m);
					month.add("list", new JsonArray());
					records.add(month);
				}
				JsonObject item = new JsonObject();
				item.addProperty("datetime", c.get("datetime").getAsString().substring(0, 16));
				item.addProperty("title", c.get("title").getAsString());
				item.addProperty("score", "+" + c.get("score").getAsInt());
				month.getAsJsonArray("list").add(item);
			}
			JsonObject info = new JsonObject();
			info.addProperty("commentScore", String.valueOf(credit("commentScore")));
			info.addProperty("recommendCommentScore", String.valueOf(credit("recommendCommentScore")));
			JsonObject d = new JsonObject();
			d.add("records", records);
			d.addProperty("totalPage", pages(all.size(), 10));
			d.addProperty("totalScore", String.valueOf(score(u)));
			d.add("info", info);
			return ok("成功", d);
		});

		// messages
		routes.put("/message", r -> {
			JsonObject u = auth(r);
			List<JsonObject> all = list(seed.getAsJsonArray("messages"));
			all.sort(Comparator.comparing((JsonObject m) -> m.get("time").getAsString()).reversed());
			JsonArray items = new JsonArray();
			for (JsonElement e : page(all, number(r, "page", 1), 10)) {
				JsonObject m = e.getAsJsonObject().deepCopy();
				m.addProperty("isRead", u.getAsJsonArray("read").contains(m.get("message_id")) ? 1 : 0);
				items.add(m);
			}
			JsonObject d = new JsonObject();
			d.add("messages", items);
			d.addProperty("totalPage", pages(all.size(), 10));
			return ok("成功", d);
		});
		routes.put("/message/readMessage", r -> {
			JsonObject u = auth(r);
			for (String id : r.get("msgIds").split(",")) {
				for (JsonElement m : seed.getAsJsonArray("messages")) {
					JsonElement mid = m.getAsJsonObject().get("message_id");
					if (mid.getAsString().equals(id.trim()) && !u.getAsJsonArray("read").contains(mid)) {
						u.getAsJsonArray("read").add(mid);
					}
				}
			}
			JsonObject d = new JsonObject();
			d.addProperty("messageTotal", unread(u));
			return ok("成功", d);
		});

		// places
		routes.put("/place/placetype", r -> ok("成功", seed.getAsJsonObject("placeFilters").deepCopy()));
		routes.put("/place/list", r -> {
			double[] at = position(r);
			String keyword = r.get("keyword");
			String stage = r.get("stage");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject p : list(seed.getAsJsonArray("places"))) {
				if (matches(r, "area", p) && matches(r, "subway", p) && matches(r, "type", p)
						&& (isAll(stage) || has(p.getAsJsonArray("stages"), stage))
						&& p.get("placeName").getAsString().contains(keyword)) {
					found.add(p);
				}
			}
			String sort = r.get("sort");
			if ("2".equals(sort) && at != null) {
				found.sort(Comparator.comparingDouble(p -> distance(at, p)));
			} else if ("3".equals(sort)) {
				found.sort(Comparator.comparing((JsonObject p) -> p.get("starAvg").getAsString()).reversed());
			} else if ("4".equals(sort)) {
				found.sort(Comparator.comparingInt((JsonObject p) -> p.get("comments").getAsInt()).reversed());
			}
			int size = number(r, "pageSize", 15);
			JsonArray items = new JsonArray();
			for (JsonElement e : page(found, number(r, "page", 1), size)) {
				JsonObject p = e.getAsJsonObject();
				JsonObject item = new JsonObject();
				item.addProperty("pid", p.get("pid").getAsString());
				item.addProperty("placeName", p.get("placeName").getAsString());
				item.addProperty("listUrl", MEDIA + "/images/place-" + p.get("pid").getAsString() + ".png");
				item.addProperty("starAvg", p.get("starAvg").getAsString());
				item.addProperty("diff", at == null ? "" : String.format(Locale.ROOT, "%.1fkm", distance(at, p)));
				item.addProperty("stage", stageNames(p));
				item.addProperty("activity", hasOpenEvent(p.get("pid").getAsInt()) ? 1 : 0);
				items.add(item);
			}
			JsonObject d = new JsonObject();
			d.add("list", items);
			d.addProperty("totalPage", pages(found.size(), size));
			return ok("成功", d);
		});

		// events
		routes.put("/active/searchCondition", r -> ok("成功", seed.getAsJsonObject("eventFilters").deepCopy()));
		routes.put("/active/list", r -> {
			String keyword = r.get("keyword");
			String stage = r.get("stage");
			String status = r.get("status");
			String place = r.get("placeId");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject e : list(seed.getAsJsonArray("events"))) {
				if (matches(r, "area", e) && matches(r, "type", e)
						&& (isAll(status) || status.equals(String.valueOf(status(e))))
						&& (isAll(stage) || stage.matches("[1-5]") && e.get("fitSection").getAsString().indexOf("龄小初职高".charAt(stage.charAt(0) - '1')) >= 0)
						&& (place.isEmpty() || has(e.getAsJsonArray("places"), place))
						&& (e.get("title").getAsString() + e.get("institution").getAsString() + e.get("address").getAsString()).contains(keyword)) {
					found.add(e);
				}
			}
			String sort = r.get("sort");
			if ("2".equals(sort)) {
				found.sort(Comparator.comparingInt((JsonObject e) -> e.getAsJsonArray("days").get(0).getAsInt()).reversed());
			} else if ("3".equals(sort)) {
				found.sort(Comparator.comparingInt((JsonObject e) -> e.get("totalViews").getAsInt()).reversed());
			}
			int size = number(r, "pageSize", 15);
			JsonArray items = new JsonArray();
			for (JsonElement el : page(found, number(r, "page", 1), size)) {
				items.add(eventItem(el.getAsJsonObject()));
			}
			JsonObject d = new JsonObject();
			d.add("items", items);
			d.addProperty("total", pages(found.size(), size));
			return ok("成功", d);
		});
		routes.put("/comment/add", r -> {
			JsonObject u = auth(r);
			JsonObject c = new JsonObject();
			String type = r.get("type");
			if ("0".equals(type)) {
				JsonObject p = find("places", "pid", r.get("placeId"));
				if (p == null) {
					throw new Fail(1009, "场馆不存在");
				}
				int star = number(r, "star", 0);
				if (star < 1 || star > 5) {
					throw new Fail(1008, "请选择评分");
				}
				int n = p.get("comments").getAsInt();
				p.addProperty("starAvg", String.format(Locale.ROOT, "%.1f", (Double.parseDouble(p.get("starAvg").getAsString()) * n + star) / (n + 1)));
				p.addProperty("comments", n + 1);
				c.addProperty("placeId", r.get("placeId"));
				c.addProperty("star", star);
			} else if ("1".equals(type)) {
				if (find("events", "activeId", r.get("activeId")) == null) {
					throw new Fail(1009, "活动不存在");
				}
				c.addProperty("activeId", r.get("activeId"));
			} else {
				throw new Fail(1008, "评论类型错误");
			}
			c.addProperty("content", required(r, "content", "请输入评论内容"));
			JsonArray images = new JsonArray();
			for (String img : r.get("images").split(",")) {
				if (!img.trim().isEmpty()) {
					images.add(img.trim());
				}
			}
			c.add("images", images);
			c.addProperty("mobile", u.get("mobile").getAsString());
			comments.add(c);
			BackendServer.log("comment " + u.get("mobile").getAsString() + " " + images);
			addCredit(u, "发表评论", credit("commentScore"));
			return ok("评论成功", new JsonObject());
		});

		// resources
		routes.put("/resource/searchCondition", r -> ok("成功", seed.getAsJsonObject("resourceFilters").deepCopy()));
		routes.put("/resource/list", r -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject res : list(seed.getAsJsonArray("resources"))) {
				if (matches(r, "type", res) && matches(r, "scene", res) && matches(r, "level", res)) {
					found.add(res);
				}
			}
			String sort = r.get("sort");
			if ("1".equals(sort)) {
				found.sort(Comparator.comparing((JsonObject res) -> res.get("date").getAsString()).reversed());
			} else if ("2".equals(sort)) {
				found.sort(Comparator.comparingInt((JsonObject res) -> res.get("views").getAsInt()).reversed());
			}
			int size = number(r, "pageSize", 20);
			JsonArray items = new JsonArray();
			for (JsonElement e : page(found, number(r, "page", 1), size)) {
				JsonObject res = e.getAsJsonObject();
				JsonObject item = new JsonObject();
				item.addProperty("id", res.get("id").getAsInt());
				item.addProperty("name", res.get("name").getAsString());
				item.addProperty("type", res.get("type").getAsString());
				item.addProperty("coverUrl", MEDIA + "/images/resource-" + res.get("id").getAsInt() + ".png");
				items.add(item);
			}
			JsonObject d = new JsonObject();
			d.add("list", items);
			d.addProperty("totalPage", pages(found.size(), size));
			return ok("成功", d);
		});

		// music
		routes.put("/audio/detail", r -> {
			JsonObject t = find("tracks", "id", r.get("id"));
			JsonObject o = new JsonObject();
			if (t == null) {
				o.addProperty("code", 1009);
				return o;
			}
			int id = t.get("id").getAsInt();
			JsonObject d = new JsonObject();
			d.addProperty("url", MEDIA + "/music/track-" + id + ".wav");
			d.addProperty("id", id);
			JsonArray images = new JsonArray();
			for (int i = 1; i <= t.get("images").getAsInt(); i++) {
				images.add(MEDIA + "/images/track-" + id + "-" + i + ".png");
			}
			d.add("images", images);
			d.addProperty("title", t.get("title").getAsString());
			d.addProperty("likes", String.valueOf(likes(t)));
			d.addProperty("duration", t.get("duration").getAsString());
			d.addProperty("tags", t.get("tags").getAsString());
			d.addProperty("content", t.get("content").getAsString());
			d.addProperty("isLike", likers(t).contains(liker(r)) ? 1 : 0);
			d.addProperty("musicId", id);
			o.addProperty("code", 0);
			o.add("data", d);
			return o;
		});
		routes.put("/like/add", r -> like(r, true));
		routes.put("/like/cancel", r -> like(r, false));
	}

	private JsonObject like(BackendServer.Req r, boolean like) throws Fail {
		JsonObject t = find("tracks", "id", r.get("id"));
		if (t == null) {
			throw new Fail(1009, "音频不存在");
		}
		if (like) {
			likers(t).add(liker(r));
		} else {
			likers(t).remove(liker(r));
		}
		JsonObject d = new JsonObject();
		d.addProperty("likes", likes(t));
		return ok(like ? "点赞成功" : "已取消点赞", d);
	}

	/** Who likes: the signed-in user when a token comes along, else the calling address. */
	private String liker(BackendServer.Req r) {
		JsonObject u = tokens.get(r.get("token"));
		return u != null ? "user:" + u.get("mobile").getAsString() : "addr:" + r.remote;
	}

	private Set<String> likers(JsonObject t) {
		return likers.computeIfAbsent(t.get("id").getAsString(), k -> new HashSet<>());
	}

	private int likes(JsonObject t) {
		return t.get("likes").getAsInt() + likers(t).size();
	}

	JsonObject trackByFile(String file) {
		return file.matches("track-\\d+\\.wav") ? find("tracks", "id", file.substring(6, file.length() - 4)) : null;
	}

	String clientVersion() {
		return seed.getAsJsonObject("client").get("version").getAsString();
	}

	String versionFile() {
		return seed.getAsJsonObject("client").get("file").getAsString();
	}

	// ---- users and tokens

	private JsonObject auth(BackendServer.Req r) throws Fail {
		String token = r.get("token");
		JsonObject u = tokens.get(token);
		if (u != null) {
			return u;
		}
		if (replacedTokens.contains(token)) {
			throw new Fail(TOKEN_REPLACED, "账号已在其他设备登录，请重新登录");
		}
		throw new Fail(TOKEN_INVALID, "登录已失效，请重新登录");
	}

	/** A new token for the user; the one it had before now answers 100002. */
	private String issueToken(JsonObject u) {
		tokens.entrySet().removeIf(e -> {
			if (e.getValue() == u) {
				replacedTokens.add(e.getKey());
				return true;
			}
			return false;
		});
		String token = randomHex(16);
		tokens.put(token, u);
		return token;
	}

	private JsonObject profile(JsonObject u, String token) {
		JsonObject d = new JsonObject();
		d.addProperty("score", String.valueOf(score(u)));
		d.addProperty("sex", u.get("sex").getAsString());
		d.addProperty("phone", u.get("mobile").getAsString());
		d.addProperty("avatar", u.get("avatar").getAsString());
		d.addProperty("nick", u.get("nick").getAsString());
		d.addProperty("token", token);
		d.addProperty("name", u.get("name").getAsString());
		return d;
	}

	private void checkVerified(String mobile, String kind) throws Fail {
		if (!kind.equals(verified.get(mobile))) {
			throw new Fail(1007, "请先验证手机号");
		}
	}

	private void setPassword(JsonObject u, String password) {
		String salt = randomHex(8);
		u.addProperty("salt", salt);
		u.addProperty("hash", hash(salt, password));
	}

	static String hash(String salt, String password) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private int score(JsonObject u) {
		int s = 0;
		for (JsonElement c : u.getAsJsonArray("credits")) {
			s += c.getAsJsonObject().get("score").getAsInt();
		}
		return s;
	}

	private int credit(String rule) {
		return seed.getAsJsonObject("credit").get(rule).getAsInt();
	}

	private void addCredit(JsonObject u, String title, int score) {
		JsonObject c = new JsonObject();
		c.addProperty("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		c.addProperty("title", title);
		c.addProperty("score", score);
		u.getAsJsonArray("credits").add(c);
	}

	private int unread(JsonObject u) {
		return seed.getAsJsonArray("messages").size() - u.getAsJsonArray("read").size();
	}

	private String storeImage(BackendServer.Req r) throws Fail, IOException {
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int b = r.contentType.indexOf("boundary=");
		int part = body.indexOf("name=\"image\"");
		if (b < 0 || part < 0) {
			throw new Fail(1010, "请选择图片");
		}
		String boundary = r.contentType.substring(b + 9).replace("\"", "");
		int start = body.indexOf("\r\n\r\n", part) + 4;
		int end = body.indexOf("\r\n--" + boundary, start);
		if (start < 4 || end < start) {
			throw new Fail(1010, "请选择图片");
		}
		String header = body.substring(part, start);
		String ext = header.matches("(?s).*filename=\"[^\"]*\\.(png|gif|jpeg|jpg)\".*") ? header.replaceAll("(?s).*filename=\"[^\"]*\\.([a-z]+)\".*", "$1") : "jpg";
		String name = randomHex(8) + "." + ext;
		Files.write(uploads.resolve(name), java.util.Arrays.copyOfRange(r.body, start, end));
		return name;
	}

	// ---- places and events

	private static boolean isAll(String filter) {
		return filter.isEmpty() || filter.equals("0");
	}

	/** The item passes the filter of this name: none set, "0" (all), or the item's own id. */
	private static boolean matches(BackendServer.Req r, String key, JsonObject item) {
		String v = r.get(key);
		return isAll(v) || v.equals(item.get(key).getAsString());
	}

	/** The caller's longitude and latitude, or null when it sent none (the app sends "0" then). */
	private static double[] position(BackendServer.Req r) {
		try {
			double lon = Double.parseDouble(r.get("longitude")), lat = Double.parseDouble(r.get("latitude"));
			return lon == 0 && lat == 0 ? null : new double[] { lon, lat };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in km. */
	private static double distance(double[] at, JsonObject p) {
		double lat1 = Math.toRadians(at[1]), lat2 = Math.toRadians(p.get("latitude").getAsDouble());
		double dLat = lat2 - lat1, dLon = Math.toRadians(p.get("longitude").getAsDouble() - at[0]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private String stageNames(JsonObject p) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement s : p.getAsJsonArray("stages")) {
			JsonObject opt = find(seed.getAsJsonObject("placeFilters").getAsJsonArray("stageList"), "pid", s.getAsString());
			sb.append(sb.length() > 0 ? " " : "").append(opt.get("name").getAsString());
		}
		return sb.toString();
	}

	private boolean hasOpenEvent(int pid) {
		for (JsonObject e : list(seed.getAsJsonArray("events"))) {
			if (status(e) != 4 && has(e.getAsJsonArray("places"), String.valueOf(pid))) {
				return true;
			}
		}
		return false;
	}

	private long day(JsonObject e, String key, int i) {
		return today + e.getAsJsonArray(key).get(i).getAsLong() * 24 * 3600 * 1000;
	}

	/** 1 not started, 2 signing up, 3 running, 4 finished: from the event's dates and now. */
	private int status(JsonObject e) {
		long now = System.currentTimeMillis();
		if (now > day(e, "days", 1)) {
			return 4;
		}
		if (now >= day(e, "days", 0)) {
			return 3;
		}
		return now >= day(e, "signUpDays", 0) && now <= day(e, "signUpDays", 1) ? 2 : 1;
	}

	private JsonObject eventItem(JsonObject e) {
		String id = e.get("activeId").getAsString();
		JsonObject item = new JsonObject();
		StringBuilder placeIds = new StringBuilder();
		JsonArray places = new JsonArray();
		for (JsonElement pid : e.getAsJsonArray("places")) {
			JsonObject p = find("places", "pid", pid.getAsString());
			placeIds.append(placeIds.length() > 0 ? "," : "").append(pid.getAsString());
			JsonObject place = new JsonObject();
			place.addProperty("id", pid.getAsString());
			place.addProperty("placeName", p.get("placeName").getAsString());
			place.addProperty("coverUrl", MEDIA + "/images/place-" + pid.getAsString() + ".png");
			places.add(place);
		}
		item.addProperty("Place_ids", placeIds.toString());
		item.addProperty("needScores", e.get("needScores").getAsString());
		item.addProperty("hadSignUp", e.get("hadSignUp").getAsString());
		item.addProperty("minSignUpStartTime", String.valueOf(day(e, "signUpDays", 0) / 1000));
		item.addProperty("maxSignUpEndTime", String.valueOf(day(e, "signUpDays", 1) / 1000));
		item.addProperty("minStartTime", String.valueOf(day(e, "days", 0) / 1000));
		item.addProperty("maxEndTime", String.valueOf(day(e, "days", 1) / 1000));
		item.addProperty("title", e.get("title").getAsString());
		item.addProperty("address", e.get("address").getAsString());
		item.addProperty("maxSignUp", e.get("maxSignUp").getAsString());
		item.addProperty("totalViews", e.get("totalViews").getAsString());
		item.addProperty("institution", e.get("institution").getAsString());
		item.addProperty("activeFitConfig_id", e.get("fitConfigId").getAsString());
		item.addProperty("activeId", id);
		item.addProperty("fitSection", e.get("fitSection").getAsString());
		JsonArray imgs = new JsonArray();
		imgs.add(MEDIA + "/images/event-" + id + ".png");
		item.add("imgs", imgs);
		item.add("places", places);
		return item;
	}

	// ---- helpers

	private JsonObject find(String seedList, String key, String value) {
		return find(seed.getAsJsonArray(seedList), key, value);
	}

	private static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement e : array) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean has(JsonArray ids, String id) {
		for (JsonElement e : ids) {
			if (e.getAsString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> l = new ArrayList<>();
		array.forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	/** Page n (from 1) of the list; past the end an empty page. */
	private static JsonArray page(List<JsonObject> all, int n, int size) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(0, (n - 1) * size); i < Math.min(all.size(), n * size); i++) {
			a.add(all.get(i));
		}
		return a;
	}

	private static int pages(int count, int size) {
		return (count + size - 1) / size;
	}

	private static int number(BackendServer.Req r, String key, int def) {
		try {
			return Integer.parseInt(r.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String required(BackendServer.Req r, String key, String msg) throws Fail {
		String v = r.p.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail(1008, msg);
		}
		return v;
	}

	private String randomHex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	private String randomCode(String alphabet, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}
}
