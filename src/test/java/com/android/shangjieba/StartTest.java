/*
 * Starts the launcher with no location fix and checks that it falls back to city 1. The checks are
 * a 定位失败 toast, city id 1 in the application, and ten shops on the first tab. Each of those shops
 * must be listed under city_id 1 in the backend's shops table. The wait for a non-null, non-empty
 * shop adapter comes first because the list fills after setup returns.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.android.shangjieba.adapter.MyStoringListViewAdapter;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;

import stubserver.Backend;

/** The launcher starts with no location fix and ends on tab 1 showing the shops of city 1. */
public class StartTest extends BackendTestCase {

	@Test
	public void launcherShowsTheShopsOfCityOne() {
		final BaseSlidingFragmentActivity activity = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		// The application must be a SysBaseApplication, since the city id is read from it below.
		assertTrue(activity.getApplication() instanceof SysBaseApplication);
		assertNotNull(activity.findViewById(R.id.menu_icon1));
		assertNotNull(activity.findViewById(R.id.above_btn4));
		waitFor(() -> {
			MyStoringListViewAdapter shops = listAdapter(activity, MyStoringListViewAdapter.class);
			return shops != null && shops.getCount() > 0;
		});
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((SysBaseApplication) activity.getApplication()).getCityId());
		MyStoringListViewAdapter shops = listAdapter(activity, MyStoringListViewAdapter.class);
		assertEquals(10, shops.getCount());
		Set<String> cityOne = new HashSet<>();
		// Builds the set of city 1 shop ids from the backend's raw shops table, so the check does
		// not depend on row order.
		for (JsonElement shop : JsonParser.parseString(Backend.table("shops")).getAsJsonArray())
			if (shop.getAsJsonObject().get("city_id").getAsInt() == 1)
				cityOne.add(shop.getAsJsonObject().get("shop_id").getAsString());
		for (int i = 0; i < shops.getCount(); i++)
			assertTrue(cityOne.contains(((Storing) shops.getItem(i)).getShop_id()));
		assertTrue(((TextView) activity.findViewById(R.id.surround_title)).isShown());
	}
}
