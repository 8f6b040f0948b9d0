package com.android.shangjieba.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.shangjieba.entity.Storing;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;

/** S: what the app's lists, detail screens and writes rest on in JSONUtil, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {
	private static final String SHOPS = "http://api.example:8080/shop/info/search.json?city_id=1&token=null&page=";

	@Before
	public void setUp() {
		Backend.start();
		Backend.reset();
	}

	@Test
	public void pagesOfAListAddUpToItsTotal() {
		ArrayList<Storing> first = JSONUtil.getStore(SHOPS + 1, 1);
		assertEquals(12, JSONUtil.getTotalCount());
		assertEquals(10, first.size());
		assertEquals(2, JSONUtil.getStore(SHOPS + 2, 1).size());
		assertEquals("0", first.get(0).getLike_id());
	}

	@Test
	public void rawChineseTextAndSpacesReachTheServer() {
		ArrayList<Storing> shops = JSONUtil.getStore(SHOPS + "1&street=新天地 北里", 1);
		assertEquals(2, shops.size());
		assertEquals("新天地 北里", shops.get(0).getStreet());
	}

	@Test
	public void aFailedRequestGivesNullAndDetailsAnEmptyObject() {
		assertNull(JSONUtil.connectionForResult("http://api.example:8080/nothing.json"));
		assertNull(JSONUtil.getStore("http://api.example:9/shop/info/search.json", 1));
		assertNull(JSONUtil.getOneShop("http://api.example:8080/shops/999.json?").getShop_id());
	}

	@Test
	public void aLikeIsPostedAndAnswered() throws Exception {
		String url = "http://www.mall.example:8080/social/likes.json?token=" + Backend.login("3");
		String answer = JSONUtil.connectionForPostResult(url, "{\"like\":{\"target_type\":\"Shop\",\"target_id\":\"2\"}}");
		assertEquals(0, new JSONObject(answer).getInt("result"));
		assertTrue(Backend.likes("3").contains("Shop:2"));
	}

	@Test
	public void weiboIsReadOverHttps() throws Exception {
		String user = JSONUtil.connectionSinaForResult(
				"https://api.weibo.com/2/users/show.json?uid=1000001&access_token=weibo-test-token");
		assertEquals("微博测试用户", new JSONObject(user).getString("screen_name"));
	}
}
