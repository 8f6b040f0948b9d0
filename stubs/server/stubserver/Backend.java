/*
 * Stands in for the app's backend (every endpoint of the hosts in stubs/hosts, https on port 8080)
 * and for Weibo's user API (https://api.weibo.com/2/users/show.json on 127.0.0.1:443), with one
 * certificate for all these hosts (stubs/backend.jks): a small working replacement over in-memory
 * data loaded from seed.json beside this file. Tests call start() (once per JVM, shared by every
 * class loader) and reset().
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.net.ssl.*;

public final class Backend {
	static final String DIR = "stubs/server/stubserver/", KEY = "stubserver.Backend", IMG = "https://api.example:8080/img/";
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
	static final Map<String, String> ID = Map.of("shops", "shop_id", "items", "item_id", "discounts", "discount_id",
			"dapeis", "dapei_id", "brands", "brand_id", "skus", "sku_id", "users", "user_id");
	// pictures each row gets: key:WxH (a URL), key*N:WxH (N Images), key#N:WxH (N URLs); @ = the row's size
	static final Map<String, String> PICS = Map.of(
			"shops", "avatar_url:100x100 wide_avatar_url:200x100 white_avatar_url:100x100 img_wide_medium:640x320 showing_img_urls*3:300x300",
			"items", "img_normal_medium:@ img_sqr_medium:200x200 img_scaled_large:600x800 img_urls_large*2:@",
			"discounts", "wide_half_campaign_img:320x160",
			"dapeis", "img_urls_large*2:@",
			"brands", "avatar_url:100x100 wide_avatar_url:200x100 white_avatar_url:100x100 black_avatar_url:100x100 banner_url:640x200"
					+ " shop_photo_url:320x160 wide_half_campaign_img:320x160 wide_medium_campaign_img:640x320 wide_campaign_imgs#3:320x160",
			"skus", "img_normal_small:150x200 img_normal_medium:300x400 img_sqr_small:100x100 img_sqr_medium:200x200"
					+ " img_scaled_large:600x800 white_avatar_url:100x100 black_avatar_url:100x100",
			"users", "avatar_img_small:60x60 avatar_img_medium:120x120");
	static final Map<Pattern, Function<Req, Object>> ROUTES = new LinkedHashMap<>();
	static final Map<String, String> tokens = new HashMap<>();
	static JsonObject db;

	static final class Req {
		String[] g;
		final Map<String, String> q = new HashMap<>();
		JsonObject body = new JsonObject(), me;
		double[] pt;

		String q(String k) {
			return q.getOrDefault(k, "").trim();
		}

		String b(String o, String k) {
			JsonObject x = body.has(o) && body.get(o).isJsonObject() ? body.getAsJsonObject(o) : new JsonObject();
			return s(x, k).trim();
		}
	}

	static void on(String route, Function<Req, Object> f) {
		ROUTES.put(Pattern.compile(route.replace(".", "\\.").replace("#", "(\\d+)")), f);
	}

	static {
		// searches and lists
		on("GET /shop/info/search.json", r -> list(r, "shops", search(r, "shops", rows("shops"))));
		on("GET /item/info/search.json", r -> list(r, "items", search(r, "items", rows("items"))));
		on("GET /discount/info/search.json", r -> list(r, "discounts", search(r, "discounts", rows("discounts"))));
		on("GET /dapei/info/search.json", r -> list(r, "dapeis", search(r, "dapeis", rows("dapeis"))));
		on("GET /dapeis/index_all.json", r -> list(r, "dapeis", search(r, "dapeis", rows("dapeis"))));
		on("GET /shops/#.json", r -> one(r, "shops", r.g[1]));
		on("GET /shops/#/shop_items.json", r -> list(r, "items", search(r, "items", where("items", "shop_id", r.g[1]))));
		on("GET /shops/#/shop_discounts.json", r -> list(r, "discounts", search(r, "discounts", where("discounts", "shop_id", r.g[1]))));
		on("GET /shops/#/items/#.json", r -> {
			JsonObject i = find("items", r.g[2]);
			return one(r, "items", i != null && s(i, "shop_id").equals(r.g[1]) ? r.g[2] : "");
		});
		on("GET /dapeis/view/#.json", r -> one(r, "dapeis", r.g[1]));
		on("GET /dapeis/get_dp_items/#.json", r -> {
			JsonObject d = find("dapeis", r.g[1]);
			List<JsonObject> items = new ArrayList<>();
			if (d != null) d.getAsJsonArray("items").forEach(e -> items.add(find("items", e.getAsString())));
			return list(r, "items", items);
		});
		// brands
		on("GET /brand_admin/brands/info/index.json", r -> {
			List<JsonObject> b = rows("brands");
			if (r.q("sort").equals("hot")) b.sort(Comparator.comparingLong(x -> -likeCount("Brand", s(x, "brand_id"))));
			return list(r, "brands", b);
		});
		on("GET /brand_admin/brands/#.json", r -> one(r, "brands", r.g[1]));
		on("GET /brand_admin/brands/#/brand_shops.json", r -> list(r, "shops", search(r, "shops", where("shops", "brand_id", r.g[1]))));
		on("GET /brand_admin/brands/#/brand_discounts.json", r -> list(r, "discounts", search(r, "discounts",
				rows("discounts").stream().filter(d -> s(shop(d), "brand_id").equals(r.g[1])).collect(Collectors.toList()))));
		on("GET /brand_admin/brands/#/brand_skus.json", r -> list(r, "skus", where("skus", "brand_id", r.g[1])));
		// users
		on("GET /users/info/recommended.json", r -> list(r, "users", rows("users").stream()
				.filter(u -> has(u, "kol") && u != r.me).collect(Collectors.toList())));
		on("GET /users/#.json", r -> one(r, "users", r.g[1]));
		on("GET /users/#/followings.json", r -> list(r, "users", where("follows", "follower_id", r.g[1]).stream()
				.map(f -> find("users", s(f, "user_id"))).collect(Collectors.toList())));
		on("GET /users/#/followers.json", r -> list(r, "users", where("follows", "user_id", r.g[1]).stream()
				.map(f -> find("users", s(f, "follower_id"))).collect(Collectors.toList())));
		on("POST /users/#/follows.json", r -> {
			if (r.me == null) return error("请先登录");
			String me = s(r.me, "user_id");
			if (find("users", r.g[1]) == null || me.equals(r.g[1]) || follows(me, r.g[1])) return error("无法关注");
			add("follows", obj("follower_id", me, "user_id", r.g[1]));
			add("notifications", obj("id", nextId("notifications"), "user_id", r.g[1], "notified_object_type", "Follow",
					"object_id", me, "created_at", now(), "read", false));
			return ok();
		});
		on("DELETE /users/#/info/follow.json", r -> r.me != null
				&& remove("follows", f -> s(f, "follower_id").equals(s(r.me, "user_id")) && s(f, "user_id").equals(r.g[1])) ? ok() : error("没有关注"));
		on("GET /users/#/favorite_shops.json", r -> list(r, "shops", favorites(r.g[1], "Shop", "shops")));
		on("GET /users/#/favorite_items.json", r -> list(r, "items", favorites(r.g[1], "Item", "items")));
		on("GET /users/#/favorite_discounts.json", r -> list(r, "discounts", favorites(r.g[1], "Discount", "discounts")));
		on("GET /users/#/favorite_dapeis.json", r -> list(r, "dapeis", favorites(r.g[1], "Item", "dapeis")));
		on("GET /users/#/favorite_brands.json", r -> list(r, "brands", favorites(r.g[1], "Brand", "brands")));
		on("GET /users/#/unread_count.json", r -> r.me == null || !s(r.me, "user_id").equals(r.g[1]) ? error("请先登录")
				: ok("unread_count", notes(r.g[1]).stream().filter(n -> !n.get("read").getAsBoolean()).count()));
		on("GET /notifications/index.json", r -> {
			if (r.me == null) return error("请先登录");
			JsonObject page = list(r, "notifications", notes(s(r.me, "user_id")));
			for (JsonElement n : page.getAsJsonArray("notifications")) find("notifications", s(n.getAsJsonObject(), "id")).addProperty("read", true);
			return page;
		});
		// likes and comments
		on("POST /social/likes.json", r -> {
			String type = r.b("like", "target_type"), id = r.b("like", "target_id");
			if (r.me == null) return error("请先登录");
			if (target(type, id) == null) return error("对象不存在");
			String like = likeId(r, type, id);
			if (like.equals("0")) add("likes", obj("id", like = nextId("likes"), "user_id", s(r.me, "user_id"), "target_type", type, "target_id", id));
			return ok("like", obj("id", like));
		});
		on("DELETE /social/likes/#.json", r -> r.me != null
				&& remove("likes", l -> s(l, "id").equals(r.g[1]) && s(l, "user_id").equals(s(r.me, "user_id"))) ? ok() : error("没有喜欢"));
		on("GET /shops/#/comments.json", r -> list(r, "comments", comments("Shop", r.g[1])));
		on("GET /items/#/comments.json", r -> list(r, "comments", comments("Item", r.g[1])));
		on("POST /comments.json", r -> {
			String type = r.b("comment", "target_type"), id = r.b("comment", "target_id"), text = r.b("comment", "comment");
			if (r.me == null) return error("请先登录");
			if (target(type, id) == null || text.isEmpty()) return error("评论失败");
			add("comments", obj("id", nextId("comments"), "user_id", s(r.me, "user_id"), "commentable_type", type,
					"commentable_id", id, "comment", text, "created_time", now()));
			return ok();
		});
		// accounts
		on("POST /accounts/info/sign_in.json", r -> {
			JsonObject u = first("users", x -> s(x, "email").equals(r.b("user", "email")) && has(x, "password")
					&& s(x, "password").equals(r.b("user", "password")));
			return u == null ? "{\"error\":\"邮箱或密码错误\"}" : session(u);
		});
		on("POST /accounts/info.json", r -> {
			String email = r.b("user", "email"), pass = r.b("user", "password");
			if (!email.contains("@") || first("users", x -> s(x, "email").equalsIgnoreCase(email)) != null) return error("邮箱不可用");
			if (pass.isEmpty() || !pass.equals(r.b("user", "password_confirmation"))) return error("两次密码不一致");
			JsonObject u = newUser(obj("email", email, "password", pass, "display_name", email.substring(0, email.indexOf('@'))));
			return ok("user", view("users", u, r));
		});
		on("PUT /accounts/info.json", r -> {
			if (r.me == null) return error("请先登录");
			for (String k : new String[] {"name", "is_girl", "desc"})
				if (r.body.has("user") && r.body.getAsJsonObject("user").has(k)) r.me.addProperty(k, r.b("user", k));
			r.me.addProperty("display_name", s(r.me, "name"));
			return ok("user", view("users", r.me, r));
		});
		on("POST /accounts/info/sign_out.json", r -> {
			tokens.remove(r.q("token"));
			return ok();
		});
		on("POST /auth/info/auth_login.json", r -> {
			String provider = r.b("auth", "provider"), uid = r.b("auth", "uid");
			if (provider.isEmpty() || uid.isEmpty()) return error("登录失败");
			JsonObject u = first("users", x -> s(x, "provider").equals(provider) && s(x, "uid").equals(uid));
			if (u == null) {
				String pic = r.b("auth", "image_url");
				u = newUser(obj("provider", provider, "uid", uid, "display_name", r.b("auth", "name"), "desc", r.b("auth", "description")));
				if (!pic.isEmpty()) merge(u, obj("avatar_img_small", pic, "avatar_img_medium", pic));
			}
			return session(u);
		});
		// areas, about
		on("GET /info/area_city.json", r -> {
			JsonObject c = r.pt == null ? null : rows("cities").stream().min(Comparator.comparingDouble(x -> dist(x, r.pt))).get();
			return c == null || dist(c, r.pt) > 100000 ? error("不在服务的城市") : ok("area", obj("id", s(c, "city_id"), "name", s(c, "name")));
		});
		on("GET /areas/info/get_cities.json", r -> areas(r, rows("cities"), "city_id", "name", "pinyin"));
		on("GET /areas/info/get_dist.json", r -> areas(r, where("districts", "city_id", r.q("city_id")), "city_id", "dp_id", "name"));
		on("GET /areas/info/get_subdist.json", r -> areas(r, where("streets", "dp_id", r.q("dp_id")), "dp_id", "name"));
		on("GET /recommends/info/recommended_streets.json", r -> list(r, "recommends", where("recommends", "city_id", r.q("city_id"))));
		on("GET /about/version.json", r -> merge(ok(), db.getAsJsonObject("version")));
		on("POST /about/send_feedback.json", r -> {
			if (r.b("feedback", "content").isEmpty()) return error("内容为空");
			add("feedbacks", obj("user_id", r.me == null ? "" : s(r.me, "user_id"), "qq", r.b("feedback", "qq"), "content", r.b("feedback", "content")));
			return ok();
		});
		on("GET /img/\\S+", r -> r);
		on("GET /download/[^/]+.apk", r -> apk());
		// Weibo (HTTPS)
		on("GET /2/users/show.json", r -> {
			// Only a seeded row whose id equals uid and whose access_token matches is found, so a
			// screen_name query finds nothing here, whereas Weibo's users/show also looks a user
			// up by screen_name; a miss gives null, which handle turns into a 404 with a
			// result/error body rather than Weibo's error object with an error_code.
			JsonObject w = first("weibo", x -> s(x, "id").equals(r.q("uid")) && s(x, "access_token").equals(r.q("access_token")));
			if (w == null) return null;
			JsonObject out = w.deepCopy();
			out.remove("access_token");
			out.addProperty("idstr", s(w, "id"));
			out.addProperty("name", s(w, "screen_name"));
			return out;
		});
	}

	// ---- data helpers

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean has(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() && !o.get(k).toString().equals("false");
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
		return o;
	}

	static JsonObject merge(JsonObject a, JsonObject b) {
		b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue().deepCopy()));
		return a;
	}

	static List<JsonObject> rows(String t) {
		List<JsonObject> l = new ArrayList<>();
		db.getAsJsonArray(t).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	static List<JsonObject> where(String t, String k, String v) {
		return rows(t).stream().filter(o -> s(o, k).equals(v)).collect(Collectors.toList());
	}

	static JsonObject first(String t, Predicate<JsonObject> p) {
		return rows(t).stream().filter(p).findFirst().orElse(null);
	}

	static JsonObject find(String t, String id) {
		return first(t, o -> s(o, ID.getOrDefault(t, "id")).equals(id));
	}

	static JsonObject shop(JsonObject o) {
		return find("shops", s(o, "shop_id"));
	}

	static void add(String t, JsonObject o) {
		db.getAsJsonArray(t).add(o);
	}

	static boolean remove(String t, Predicate<JsonObject> p) {
		JsonObject o = first(t, p);
		return o != null && db.getAsJsonArray(t).remove(o);
	}

	static String nextId(String t) {
		return String.valueOf(rows(t).stream().mapToLong(o -> Long.parseLong(s(o, ID.getOrDefault(t, "id")))).max().orElse(0) + 1);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static JsonObject ok(Object... kv) {
		JsonObject o = obj(kv);
		o.addProperty("result", 0);
		return o;
	}

	static JsonObject error(String e) {
		return obj("result", 1, "error", e);
	}

	static JsonObject target(String type, String id) {
		switch (type) {
		case "Shop": return find("shops", id);
		case "Discount": return find("discounts", id);
		case "Brand": return find("brands", id);
		case "Item": return find("items", id) != null ? find("items", id) : find("dapeis", id);
		default: return null;
		}
	}

	static long likeCount(String type, String id) {
		return rows("likes").stream().filter(l -> s(l, "target_type").equals(type) && s(l, "target_id").equals(id)).count();
	}

	static String likeId(Req r, String type, String id) {
		JsonObject l = r.me == null ? null : first("likes", x -> s(x, "user_id").equals(s(r.me, "user_id"))
				&& s(x, "target_type").equals(type) && s(x, "target_id").equals(id));
		return l == null ? "0" : s(l, "id");
	}

	static boolean follows(String a, String b) {
		return first("follows", f -> s(f, "follower_id").equals(a) && s(f, "user_id").equals(b)) != null;
	}

	static List<JsonObject> favorites(String user, String type, String table) {
		List<JsonObject> l = where("likes", "user_id", user);
		Collections.reverse(l);
		return l.stream().filter(x -> s(x, "target_type").equals(type)).map(x -> find(table, s(x, "target_id")))
				.filter(Objects::nonNull).collect(Collectors.toList());
	}

	static List<JsonObject> comments(String type, String id) {
		List<JsonObject> l = rows("comments").stream().filter(c -> s(c, "commentable_type").equals(type)
				&& s(c, "commentable_id").equals(id)).collect(Collectors.toList());
		Collections.reverse(l);
		return l;
	}

	static List<JsonObject> notes(String user) {
		List<JsonObject> l = where("notifications", "user_id", user);
		Collections.reverse(l);
		return l;
	}

	static JsonObject newUser(JsonObject u) {
		u.addProperty("user_id", nextId("users"));
		u.addProperty("name", s(u, "display_name"));
		pictures("users", u);
		add("users", u);
		return u;
	}

	static JsonObject session(JsonObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, s(u, "user_id"));
		return obj("result", 0, "session", obj("avatar_img_medium", s(u, "avatar_img_medium"), "display_name", s(u, "display_name"),
				"token", token, "user_id", s(u, "user_id")));
	}

	static JsonObject areas(Req r, List<JsonObject> rows, String... keys) {
		return list(r, "areas", rows.stream().map(o -> {
			JsonObject a = new JsonObject();
			for (String k : keys) a.addProperty(k, s(o, k));
			return a;
		}).collect(Collectors.toList()));
	}

	// ---- search, distance, paging

	static List<JsonObject> itemsOf(String kind, JsonObject o) {
		if (kind.equals("items")) return List.of(o);
		if (!kind.equals("dapeis")) return where("items", "shop_id", s(o, "shop_id"));
		List<JsonObject> l = new ArrayList<>();
		o.getAsJsonArray("items").forEach(e -> l.add(find("items", e.getAsString())));
		return l;
	}

	static List<JsonObject> shopsOf(String kind, JsonObject o) {
		return kind.equals("shops") ? List.of(o) : kind.equals("dapeis")
				? itemsOf(kind, o).stream().map(Backend::shop).collect(Collectors.toList()) : List.of(shop(o));
	}

	static boolean is(Req r, String k, String v) {
		return r.q(k).isEmpty() || r.q(k).equals(v);
	}

	static double num(String v) {
		return Double.parseDouble(v);
	}

	/** The rows matching the query's place, goods and text filters, nearest first when a point is given. */
	static List<JsonObject> search(Req r, String kind, List<JsonObject> base) {
		String q = r.q("q").toLowerCase();
		boolean goods = !(r.q("cid") + r.q("low_price") + r.q("high_price")).isEmpty();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : base) {
			List<JsonObject> shops = shopsOf(kind, o);
			boolean place = shops.stream().anyMatch(sh -> is(r, "city_id", s(sh, "city_id")) && is(r, "dp_id", s(sh, "dp_id"))
					&& is(r, "street", s(sh, "street")) && (r.q("radius").isEmpty() || r.pt == null || dist(sh, r.pt) <= num(r.q("radius"))));
			boolean good = !goods || itemsOf(kind, o).stream().anyMatch(i -> is(r, "cid", s(i, "cid"))
					&& (r.q("low_price").isEmpty() || num(s(i, "price")) >= num(r.q("low_price")))
					&& (r.q("high_price").isEmpty() || num(s(i, "price")) <= num(r.q("high_price"))));
			String text = Stream.of("name", "title", "desc", "description", "intro", "street", "address").map(k -> s(o, k))
					.collect(Collectors.joining(" ")) + shops.stream().map(sh -> s(sh, "name")).collect(Collectors.joining(" "));
			if (place && good && text.toLowerCase().contains(q)) out.add(o);
		}
		if (r.pt != null && !kind.equals("dapeis")) out.sort(Comparator.comparingDouble(o -> dist(shopsOf(kind, o).get(0), r.pt)));
		return out;
	}

	static double dist(JsonObject o, double[] pt) {
		double la1 = Math.toRadians(o.get("lat").getAsDouble()), la2 = Math.toRadians(pt[1]);
		double dla = la2 - la1, dlo = Math.toRadians(pt[0] - o.get("lng").getAsDouble());
		double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	static String distance(JsonObject shop, Req r) {
		if (r.pt == null || shop == null) return "-1";
		double m = dist(shop, r.pt);
		return m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000);
	}

	static JsonObject list(Req r, String key, List<JsonObject> all) {
		int size = r.q("limit").isEmpty() ? 10 : Integer.parseInt(r.q("limit"));
		int page = r.q("page").isEmpty() ? 1 : Integer.parseInt(r.q("page"));
		JsonArray a = new JsonArray();
		all.stream().skip((long) (page - 1) * size).limit(size).forEach(o -> a.add(view(key, o, r)));
		return ok("total_count", all.size(), key, a);
	}

	static JsonObject one(Req r, String table, String id) {
		JsonObject o = find(table, id);
		return o == null ? error("不存在") : ok(table.substring(0, table.length() - 1), view(table, o, r));
	}

	// ---- what the app sees of each row

	static JsonObject view(String kind, JsonObject o, Req r) {
		JsonObject v = o.deepCopy(), shop = shop(o), brand = find("brands", s(shop, "brand_id"));
		String id = s(o, ID.getOrDefault(kind, "id"));
		switch (kind) {
		case "shops":
			return merge(v, obj("distance", distance(o, r), "like_id", likeId(r, "Shop", id), "likes_count", likeCount("Shop", id)));
		case "items":
			return merge(v, obj("shop_name", s(shop, "name"), "shop_display_name", s(shop, "name"), "shop_address", s(shop, "address"),
					"street", s(shop, "street"), "brand_id", s(shop, "brand_id"), "distance", distance(shop, r),
					"shop_avatar_url", s(shop, "avatar_url"), "wide_avatar_url", s(brand, "wide_avatar_url"),
					"like_id", likeId(r, "Item", id), "likes_count", likeCount("Item", id)));
		case "discounts":
			long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s(o, "end_date")));
			return merge(v, obj("shop_name", s(shop, "name"), "street", s(shop, "street"), "brand_avatar_url", s(brand, "avatar_url"),
					"wide_avatar_url", s(brand, "wide_avatar_url"), "remain_days", days < 0 ? -1 : days,
					"display_date", s(o, "start_date").replace('-', '.') + "-" + s(o, "end_date").replace('-', '.'),
					"like_id", likeId(r, "Discount", id), "likes_count", likeCount("Discount", id)));
		case "dapeis":
			v.remove("items");
			return merge(v, obj("like_id", likeId(r, "Item", id), "likes_count", likeCount("Item", id), "comments_count",
					comments("Item", id).size(), "dapei_items_count", o.getAsJsonArray("items").size(),
					"user", view("users", find("users", s(o, "user_id")), r)));
		case "brands":
			List<JsonObject> skus = where("skus", "brand_id", id);
			JsonObject d = first("discounts", x -> s(shop(x), "brand_id").equals(id));
			return merge(v, obj("likes_count", likeCount("Brand", id), "like_id", likeId(r, "Brand", id), "skus_count", skus.size(),
					"new_skus_count", skus.stream().filter(x -> has(x, "is_new")).count(), "discount_title", s(d, "title")));
		case "skus":
			brand = find("brands", s(o, "brand_id"));
			return merge(v, obj("brand_name", s(brand, "name"), "wide_avatar_url", s(brand, "wide_avatar_url")));
		case "users":
			String me = s(r.me, "user_id");
			JsonObject u = new JsonObject();
			for (String k : new String[] {"user_id", "name", "display_name", "avatar_img_small", "desc"}) u.addProperty(k, s(o, k));
			return merge(u, obj("following_count", where("follows", "follower_id", id).size(), "followers_count",
					where("follows", "user_id", id).size(), "is_following", me.equals(id) ? JsonNull.INSTANCE : follows(me, id) ? "1" : "0"));
		case "comments":
			JsonObject by = find("users", s(o, "user_id"));
			return merge(v, obj("user_name", s(by, "display_name"), "user_img_small", s(by, "avatar_img_small")));
		case "notifications":
			String type = s(o, "notified_object_type");
			JsonObject about = type.equals("Follow") ? obj("follower", view("users", find("users", s(o, "object_id")), r))
					: view(type.toLowerCase() + "s", find(type.toLowerCase() + "s", s(o, "object_id")), r);
			return obj("id", id, "notified_object_type", type, "created_at", s(o, "created_at"), "notified_object", about);
		default:
			return v;
		}
	}

	static void pictures(String table, JsonObject o) {
		for (String spec : PICS.getOrDefault(table, "").split(" ")) {
			Matcher m = Pattern.compile("(\\w+)(?:([*#])(\\d))?:(?:(\\d+)x(\\d+)|@)").matcher(spec);
			if (!m.matches() || o.has(m.group(1))) continue;
			String w = m.group(4) == null ? s(o, "width") : m.group(4), h = m.group(4) == null ? s(o, "height") : m.group(5);
			String url = IMG + table + s(o, ID.get(table)) + "_" + m.group(1) + "_" + w + "x" + h;
			if (m.group(2) == null) {
				o.addProperty(m.group(1), url + ".png");
				continue;
			}
			JsonArray a = new JsonArray();
			for (int i = 1; i <= Integer.parseInt(m.group(3)); i++)
				a.add(m.group(2).equals("#") ? new JsonPrimitive(url + "_" + i + ".png") : obj("img_url", url + "_" + i + ".png", "width", w, "height", h));
			o.add(m.group(1), a);
		}
	}

	// ---- loading, serving

	static void load() {
		try {
			db = G.fromJson(Files.readString(Path.of(DIR + "seed.json")), JsonObject.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		tokens.clear();
		for (String t : PICS.keySet()) rows(t).forEach(o -> pictures(t, o));
		rows("users").forEach(u -> u.addProperty("name", s(u, "display_name")));
		rows("items").forEach(i -> {
			if (!i.has("buy_url")) merge(i, obj("buy_url", "", "buy_domain", ""));
		});
		rows("skus").forEach(k -> {
			JsonArray a = new JsonArray();
			for (int i = 1; i <= k.get("images").getAsInt(); i++) a.add(obj("img_url", IMG + "skus" + s(k, "sku_id") + "_large_" + i + "_600x800.png", "width", "600", "height", "800"));
			k.add("img_urls_large", a);
		});
		for (String t : new String[] {"shops", "items", "dapeis"})
			rows(t).forEach(o -> o.addProperty("share_url", "https://www.shangjieba.com:8080/" + t + "/" + s(o, ID.get(t))));
	}

	static synchronized Object answer(HttpExchange x) throws IOException {
		Req r = new Req();
		String raw = x.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) r.q.putIfAbsent(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (!body.isBlank()) r.body = G.fromJson(body, JsonObject.class);
		} catch (RuntimeException e) {
			// not JSON: treated as an empty body
		}
		String user = tokens.get(r.q("token"));
		r.me = user == null ? null : find("users", user);
		try {
			double lng = num(r.q("lng")), lat = num(r.q("lat"));
			if (lng != lat) r.pt = new double[] {lng, lat};
		} catch (NumberFormatException e) {
			// no point given
		}
		String path = x.getRequestMethod() + " " + x.getRequestURI().getPath();
		for (Map.Entry<Pattern, Function<Req, Object>> e : ROUTES.entrySet()) {
			Matcher m = e.getKey().matcher(path);
			if (!m.matches()) continue;
			r.g = new String[m.groupCount() + 1];
			for (int i = 0; i <= m.groupCount(); i++) r.g[i] = m.group(i);
			Object out = e.getValue().apply(r);
			return out == r ? png(x.getRequestURI().getPath()) : out;
		}
		return null;
	}

	/** The update at version.json's download_url: an apk-shaped zip, unsigned, its manifest plain text (no device installs it). */
	static byte[] apk() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"com.android.shangjieba\" versionCode=\"" + s(db.getAsJsonObject("version"), "code") + "\"/>")
					.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static byte[] png(String path) throws IOException {
		Matcher m = Pattern.compile(".*?(\\d+)x(\\d+)(_\\d+)?\\.png").matcher(path);
		int w = m.matches() ? Math.min(Integer.parseInt(m.group(1)), 1000) : 64, h = m.matches() ? Math.min(Integer.parseInt(m.group(2)), 1000) : 64;
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void handle(HttpExchange x) throws IOException {
		byte[] bytes;
		int code = 200;
		try {
			Object out = answer(x);
			if (out == null) {
				code = 404;
				out = error("not found");
			}
			bytes = out instanceof byte[] ? (byte[]) out : (out instanceof String ? (String) out : G.toJson(out)).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			bytes = G.toJson(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		x.sendResponseHeaders(code, bytes.length);
		x.getResponseBody().write(bytes);
		x.close();
	}

	// ---- life cycle and test hooks (shared across class loaders through a JDK Function kept in the system properties)

	/** Starts the replacement once per JVM: https on 127.0.0.1:8080 and, for Weibo, on 127.0.0.1:443. */
	public static synchronized void start() {
		if (System.getProperties().get(KEY) != null) return;
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream("stubs/backend.jks")) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			ssl.createSSLEngine(); // sets the JDK's TLS up now: once Robolectric puts Conscrypt first it can't
			HttpsServer backend = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
			backend.setHttpsConfigurator(new HttpsConfigurator(ssl));
			backend.createContext("/", Backend::handle);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/2/", Backend::handle);
			load();
			backend.start();
			https.start();
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
		System.getProperties().put(KEY, (Function<Object[], Object>) Backend::hook);
	}

	@SuppressWarnings("unchecked")
	static Object call(Object... a) {
		start();
		return ((Function<Object[], Object>) System.getProperties().get(KEY)).apply(a);
	}

	static synchronized Object hook(Object[] a) {
		String op = (String) a[0], x = a.length > 1 ? (String) a[1] : null;
		switch (op) {
		case "reset": load(); return null;
		case "login": return s(session(find("users", x)).getAsJsonObject("session"), "token");
		case "live": return tokens.containsKey(x);
		case "likes": return where("likes", "user_id", x).stream().map(l -> s(l, "target_type") + ":" + s(l, "target_id")).collect(Collectors.toList());
		case "comments": return comments((String) a[1], (String) a[2]).stream().map(c -> s(c, "comment")).collect(Collectors.toList());
		case "follows": return follows(x, (String) a[2]);
		case "rows": return G.toJson(db.get(x));
		default: throw new IllegalArgumentException(op);
		}
	}

	/** Reloads the seed: every change since is gone and no token is live. */
	public static void reset() {
		call("reset");
	}

	/** A live token of the user, as signing in gives one. */
	public static String login(String userId) {
		return (String) call("login", userId);
	}

	public static boolean tokenLive(String token) {
		return (Boolean) call("live", token);
	}

	/** The user's likes as "Type:id", oldest first (outfits are "Item:<dapei_id>"). */
	@SuppressWarnings("unchecked")
	public static List<String> likes(String userId) {
		return (List<String>) call("likes", userId);
	}

	/** The texts of the comments on a "Shop" or "Item" (outfits: "Item" with the dapei id), newest first. */
	@SuppressWarnings("unchecked")
	public static List<String> commentTexts(String type, String id) {
		return (List<String>) call("comments", type, id);
	}

	public static boolean following(String followerId, String userId) {
		return (Boolean) call("follows", followerId, userId);
	}

	/** A table of the data as JSON text, e.g. table("feedbacks"), table("users"), table("notifications"). */
	public static String table(String name) {
		return (String) call("rows", name);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on https://127.0.0.1:8080 and https://127.0.0.1:443");
		Thread.currentThread().join();
	}
}
