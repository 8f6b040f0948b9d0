/*
 * Ensures the local backend runs and reloads its seed before each test, then checks JSONUtil's
 * results for requests that bring back no data.
 */
package com.android.shangjieba.util;

import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;

/** What the app's lists and detail screens get from JSONUtil when a request fails. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

	@Before
	public void setUp() {
		Backend.start();
		Backend.reset();
	}

	@Test
	public void aFailedRequestGivesNullAndDetailsAnEmptyObject() {
		// No route matches this path, so the backend answers 404; the backend does not listen on
		// port 9.
		assertNull(JSONUtil.connectionForResult("https://api.example:8080/nothing.json"));
		assertNull(JSONUtil.getStore("https://api.example:9/shop/info/search.json", 1));
		assertNull(JSONUtil.getOneShop("https://api.example:8080/shops/999.json?").getShop_id());
	}
}
