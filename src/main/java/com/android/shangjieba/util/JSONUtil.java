/*
 * Sends HTTP requests and turns the JSON replies into entities. Every request goes through
 * connect, which encodes the URL with toUrl and writes an optional UTF-8 JSON body. It returns the
 * reply text, or null on a non-2xx status or any exception. getList and getOne parse that text
 * with one shared Gson. getList also stores the list's total_count in a per-thread slot that
 * getTotalCount reads, so the count must be read on the same thread that ran the request, after
 * the request has returned.
 */
package com.android.shangjieba.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.android.shangjieba.entity.Area;
import com.android.shangjieba.entity.Brand;
import com.android.shangjieba.entity.Comment;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.entity.Sku;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.entity.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 网络请求与json解析：服务器返回{"result":0,"total_count":N,"shops":[...]}这样的列表，
 * 或{"result":0,"shop":{...}}这样的单个对象，字段名即实体的字段名。
 */
public class JSONUtil {
	/**
	 * One Gson for all calls; Gson instances can be used from several threads at once.
	 */
	private static final Gson gson = new Gson();
	// 每个线程记住自己最后解析的列表的total_count
	private static final ThreadLocal<int[]> totalCount = new ThreadLocal<int[]>() {
		@Override
		protected int[] initialValue() {
			// A one-element array lets getList overwrite the count in place; each thread starts at
			// 0.
			return new int[1];
		}
	};

	/** 像Android的网络栈一样把url里不合法的字符编码 */
	private static URL toUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Control characters, the space and the listed punctuation become %XX: a space becomes
			// %20 and '|' becomes %7C. '%' itself is kept, so an already encoded URL is left as it
			// is. Characters above ASCII pass through here, and toASCIIString then writes them as
			// UTF-8 escapes.
			if (c <= ' ' || "\"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		// If the text is still not a valid URI, this throws; connect catches the exception and
		// returns null.
		return new URL(new URI(sb.toString()).toASCIIString());
	}

	private static String connect(String method, String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) toUrl(url).openConnection();
			// Connecting may take 10 seconds and each read 20 seconds; a timeout ends in the
			// catch, which returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod(method);
			// A body is written only when one is given, so GET and DELETE send neither a body nor
			// a Content-Type.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Integer division keeps only the hundreds digit: 201 / 100 = 2 passes, while 404 /
			// 100 = 4 returns null without reading the error body.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// finally runs after the return value has been built, so the body is fully read before
			// the connection is released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks, then closes it; connect decodes the bytes
	 * as UTF-8.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static String connectionForResult(String url) {
		return connect("GET", url, null);
	}

	public static String connectionForPostResult(String url, String jsonBody) {
		return connect("POST", url, jsonBody);
	}

	public static String connectionForPutResult(String url, String jsonBody) {
		return connect("PUT", url, jsonBody);
	}

	public static String connectionForDeleteResult(String url) {
		return connect("DELETE", url, null);
	}

	/** 新浪微博的https接口 */
	public static String connectionSinaForResult(String url) {
		// Same as connectionForResult; the https scheme in the URL alone makes HttpURLConnection
		// use TLS.
		return connect("GET", url, null);
	}

	private static JsonObject getObject(String url) {
		String result = connectionForResult(url);
		try {
			// Malformed text makes Gson throw a RuntimeException; both that and a failed request
			// give null.
			return result == null ? null : gson.fromJson(result, JsonObject.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 解析列表，记下total_count；失败返回null */
	private static <T> ArrayList<T> getList(String url, String key, Class<T> type) {
		JsonObject json = getObject(url);
		try {
			ArrayList<T> list = new ArrayList<T>();
			// A null json, a missing key or a missing total_count throws into the catch and
			// returns null. The per-thread count then keeps its previous value.
			JsonArray array = json.getAsJsonArray(key);
			for (int i = 0; i < array.size(); i++) {
				list.add(gson.fromJson(array.get(i), type));
			}
			// The count is set only after every element has parsed. For example, a page of 20
			// shops with total_count 57 leaves 57 for getTotalCount.
			totalCount.get()[0] = json.get("total_count").getAsInt();
			return list;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 解析单个对象；失败返回null */
	private static <T> T getOne(String url, String key, Class<T> type) {
		JsonObject json = getObject(url);
		try {
			// A missing key gives null from getAsJsonObject, and Gson turns a null element into
			// null. A key that is not an object throws into the catch.
			return gson.fromJson(json.getAsJsonObject(key), type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static int getTotalCount() {
		return totalCount.get()[0];
	}

	public static ArrayList<Storing> getStore(String url, int come) {
		return getList(url, "shops", Storing.class);
	}

	public static ArrayList<Item> getLoving(String url, int come) {
		return getList(url, "items", Item.class);
	}

	public static ArrayList<Discount> getDiscount(String url, int come) {
		return getList(url, "discounts", Discount.class);
	}

	public static ArrayList<Dapei> getDapei(String url, int come) {
		return getList(url, "dapeis", Dapei.class);
	}

	/** 全部品牌的缓存直接用返回的size()，所以失败时返回空列表 */
	public static ArrayList<Brand> getBrands(String url, int come) {
		ArrayList<Brand> brands = getList(url, "brands", Brand.class);
		// On failure the count is reset to 0 together with the empty list, so size() and
		// getTotalCount() both give 0.
		if (brands == null) {
			totalCount.get()[0] = 0;
			brands = new ArrayList<Brand>();
		}
		return brands;
	}

	/**
	 * Reads only total_count, not a list; any failure gives 0, the same as an empty result.
	 */
	public static int getBrandCount(String url) {
		JsonObject json = getObject(url);
		try {
			return json.get("total_count").getAsInt();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static ArrayList<Sku> getSku(String url) {
		return getList(url, "skus", Sku.class);
	}

	public static ArrayList<Comment> getComment(String url) {
		return getList(url, "comments", Comment.class);
	}

	public static ArrayList<User> getUser(String url) {
		return getList(url, "users", User.class);
	}

	public static ArrayList<Area> getArea(String url) {
		return getList(url, "areas", Area.class);
	}

	/** 推荐街道的名字 */
	public static ArrayList<String> getRecommend(String url) {
		// Every element of "recommends" must be an object with a string "name"; one element
		// without it makes the whole result null.
		JsonObject json = getObject(url);
		try {
			ArrayList<String> names = new ArrayList<String>();
			JsonArray recommends = json.getAsJsonArray("recommends");
			for (int i = 0; i < recommends.size(); i++) {
				names.add(recommends.get(i).getAsJsonObject().get("name").getAsString());
			}
			return names;
		} catch (RuntimeException e) {
			return null;
		}
	}

	// 详情页不检查null，失败时返回空对象
	public static Storing getOneShop(String url) {
		// A failed request gives a Storing with every field null instead of null; the three
		// getters below follow the same rule.
		Storing shop = getOne(url, "shop", Storing.class);
		return shop == null ? new Storing() : shop;
	}

	public static Item getOneItem(String url) {
		Item item = getOne(url, "item", Item.class);
		return item == null ? new Item() : item;
	}

	public static Dapei getOneDapei(String url) {
		Dapei dapei = getOne(url, "dapei", Dapei.class);
		return dapei == null ? new Dapei() : dapei;
	}

	public static Brand getBrand(String url) {
		Brand brand = getOne(url, "brand", Brand.class);
		return brand == null ? new Brand() : brand;
	}

	public static User getMyUser(String url) {
		// Unlike the detail getters above, a failure here returns null.
		return getOne(url, "user", User.class);
	}

	public static Bitmap getBitmapFromNetwork(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) toUrl(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// decodeStream reads the whole image before finally disconnects, and it gives null
			// when the data cannot be decoded.
			return BitmapFactory.decodeStream(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect. The bitmap is recycled only after
		// compress, because a recycled bitmap cannot be compressed.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** 状态栏的高度(px) */
	public static int getStatusHeight(Activity activity) {
		// Looks up the platform's own status_bar_height dimension first; an identifier of 0 means
		// it was not found. The fallback, the top of the window's visible frame, depends on the
		// window already being laid out.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return activity.getResources().getDimensionPixelSize(id);
		}
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
}
