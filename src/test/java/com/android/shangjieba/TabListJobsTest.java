/*
 * Checks the launcher's outfits and brands tabs. It covers the outfit rows and the detail screen a
 * row opens, the hot-brand grid and its brand detail, leaving the brands tab before its load ends,
 * and the A–Z brand list read from the local database. showAllBrands re-enters tab 3 by way of tab
 * 2 so the brand list reloads, then switches to its 全部 view. The A–Z test calls it twice: first
 * with an empty cache, then after the cache holds four brands. The cache is opened through
 * DBHelper under the database name shangjieba.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.android.shangjieba.adapter.MyDapeiListViewAdapter;
import com.android.shangjieba.adapter.MyStaggeredHotAdapter;
import com.android.shangjieba.db.DBHelper;
import com.android.shangjieba.entity.Brand;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.BrandDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.huewu.pla.lib.MultiColumnListView;

/** The lists of the launcher's tabs 2 (outfits) and 3 (hot brands, all brands A–Z). */
public class TabListJobsTest extends BackendTestCase {

	@Test
	public void outfitsTabListsOutfitsAndOpensOne() {
		ActivityController<BaseSlidingFragmentActivity> launcher = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup();
		final BaseSlidingFragmentActivity activity = launcher.get();
		activity.findViewById(R.id.above_btn2).performClick();
		waitFor(() -> listAdapter(activity, MyDapeiListViewAdapter.class).getCount() == 4);
		MyDapeiListViewAdapter outfits = listAdapter(activity, MyDapeiListViewAdapter.class);
		String[] titles = { "通勤简约风", "周末约会装", "秋日暖色系", "西湖漫步" };
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], text(outfits.getView(i, null, null), R.id.list_item_dapei_title));
		View first = outfits.getView(0, null, null);
		assertEquals("2", text(first, R.id.list_item_dapei_like));
		assertEquals("1", text(first, R.id.list_item_dapei_comments));
		// The like icon's background is identified by the resource id it was created from, which
		// must be dapei_list_like_btn.
		assertEquals(R.drawable.dapei_list_like_btn,
				shadowOf(first.findViewById(R.id.list_item_dapei_like_img).getBackground()).getCreatedFromResId());

		// Tapping row 1's image rather than the row opens the outfit for a result, with request
		// code 1 and the row's position.
		outfits.getView(1, null, null).findViewById(R.id.list_item_dapei_img).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DapeiDetailFragmentActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(1, opened.requestCode);
		assertEquals("502", ((Dapei) opened.intent.getSerializableExtra("Dapei")).getDapei_id());
		assertEquals(1, opened.intent.getIntExtra("Position", -1));
	}

	@Test
	public void hotBrandsTabShowsTheBrandsAndOpensOne() {
		final BaseSlidingFragmentActivity activity = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		activity.findViewById(R.id.above_btn3).performClick();
		waitFor(() -> listAdapter(activity, MyStaggeredHotAdapter.class).getCount() == 4);
		assertEquals("Mode Ville", ((Brand) listAdapter(activity, MyStaggeredHotAdapter.class).getItem(1)).getName());
		((MultiColumnListView) activity.findViewById(R.id.pinterest_list)).performItemClick(null, 2, 2);
		assertEquals("3", started(activity, BrandDetailFragmentActivity.class).getStringExtra("BrandId"));
	}

	/** Tab 3, then tab 1 at once: the brands tab's local load ends after it has gone, and the cache still fills. */
	@Test
	public void leavingTheBrandsTabBeforeItsListLoads() {
		BaseSlidingFragmentActivity activity = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		activity.findViewById(R.id.above_btn3).performClick();
		// Switching to tab 1 straight after tab 3 leaves the brands load running. The test passes
		// only if that late load still fills the brand table and tab 1's title stays shown.
		activity.findViewById(R.id.above_btn1).performClick();
		// A separate helper on the same database reads the cache the app writes.
		final SQLiteDatabase cache = new DBHelper(activity, "shangjieba", null, 1).getReadableDatabase();
		waitFor(() -> DatabaseUtils.queryNumEntries(cache, "brand") == 4);
		assertTrue(activity.findViewById(R.id.surround_title).isShown());
	}

	/** Shows tab 3 afresh (as a user does by going to another tab and back), then its "全部" list. */
	private static ListView showAllBrands(BaseSlidingFragmentActivity activity) {
		activity.findViewById(R.id.above_btn2).performClick();
		activity.findViewById(R.id.above_btn3).performClick();
		// Idling the main looper lets the tab's posted work run before the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) activity.findViewById(R.id.brand_listview);
		// The adapter can be set after the tab shows, so the test waits for it.
		waitFor(() -> list.getAdapter() != null);
		activity.findViewById(R.id.brand_radiobtn2).performClick();
		assertTrue(list.isShown());
		return list;
	}

	@Test
	public void allBrandsListFillsFromTheReplacementAndJumpsByLetter() {
		BaseSlidingFragmentActivity activity = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		// A new install: the local cache is empty, so the list is empty and its refresh fills the cache.
		assertEquals(0, showAllBrands(activity).getAdapter().getCount());
		// An empty cache also shows the 暂未更新 toast.
		assertEquals("暂未更新", ShadowToast.getTextOfLatestToast());
		final SQLiteDatabase cache = new DBHelper(activity, "shangjieba", null, 1).getReadableDatabase();
		waitFor(() -> DatabaseUtils.queryNumEntries(cache, "brand") == 4);

		// Next visit: the brands A–Z by url, each under its letter, with the sku count and the "new" badge.
		ListView list = showAllBrands(activity);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is flattened to its letter (blank when hidden), name, sku count, and 新 when
			// the badge shows, for example "B 布衣坊 3 新".
			rows.add((row.findViewById(R.id.listview_brand_alpha).getVisibility() == View.VISIBLE ? text(row, R.id.listview_brand_alpha) : "")
					+ " " + text(row, R.id.listview_brand_name) + " " + text(row, R.id.listview_brand_item_count)
					+ (row.findViewById(R.id.listview_brand_new).getVisibility() == View.VISIBLE ? " 新" : ""));
		}
		assertEquals(List.of("B 布衣坊 3 新", "M Mode Ville 2 新", "Q 青禾 2 新", "U Urban Knit 11 新"), rows);

		// The letter bar ("#", "A".."Z"): touching "Q" shows the letter overlay for 1.5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View bar = activity.findViewById(R.id.brand_letter_listview);
		// The bar has 27 equal cells, # then A to Z, and Q is index 17. So y = height × 17.5 / 27
		// is the middle of Q's cell; for example, a bar 270 px tall gives y = 175.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 17.5f / 27, 0));
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// The overlay is taken as the last view added to the window manager.
		TextView overlay = (TextView) windows.get(windows.size() - 1);
		assertEquals("Q", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// 1600 ms is longer than the 1.5 s the overlay stays, so it must be gone afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.GONE, overlay.getVisibility());

		// Position 3 is the fourth row, Urban Knit, which must open brand 4.
		list.performItemClick(null, 3, 3);
		assertEquals("4", started(activity, BrandDetailFragmentActivity.class).getStringExtra("BrandId"));
	}
}
