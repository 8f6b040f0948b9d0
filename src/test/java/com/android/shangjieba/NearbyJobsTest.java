/*
 * Exercises the launcher's first tab, whose list shows nearby shops, items or discounts depending
 * on the radio button chosen. launch seeds a GPS fix, or none, before the activity is built. list,
 * rowsNow and row find the ListView under surround_frame and its rows. rows waits until rows of
 * the wanted type have replaced the previous tab's. drag and scrollToEnd feed touch streams that
 * page the list, and the tests then click rows and read the extras of the screen that was started.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.android.shangjieba.adapter.MyDiscountListViewAdapter;
import com.android.shangjieba.adapter.MyStoringListViewAdapter;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.entity.Image;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;

/** Tab 1 of the launcher finds the user's city and lists its shops, items and discounts. */
public class NearbyJobsTest extends BackendTestCase {

	/** Starts the launcher as the user does, the device holding a GPS fix at lng/lat (none when 0). */
	static BaseSlidingFragmentActivity launch(double lng, double lat) {
		// A longitude of 0 means no fix is set, so a fix exactly on that meridian cannot be
		// requested this way.
		if (lng != 0)
			fix(lng, lat);
		return Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
	}

	static void fix(double lng, double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		// The fix is stamped with the current wall-clock time and stored as the GPS provider's
		// last known location in the shadow LocationManager.
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The list tab 1 shows now. */
	static ListView list(BaseSlidingFragmentActivity activity) {
		View view = activity.findViewById(R.id.surround_frame);
		// Follows first children down from surround_frame until it reaches a ListView. A non-group
		// child met on the way fails with a ClassCastException.
		while (!(view instanceof ListView))
			view = ((ViewGroup) view).getChildAt(0);
		return (ListView) view;
	}

	/** The rows of the list tab 1 shows, once it shows at least min of them of this type. */
	static List<Object> rows(BaseSlidingFragmentActivity activity, Class<?> type, int min) {
		// Checking the type at min - 1 stops stale rows from satisfying the wait, such as the ten
		// shops still shown just after switching to items.
		waitFor(() -> rowsNow(activity).size() >= min && type.isInstance(rowsNow(activity).get(min - 1)));
		return rowsNow(activity);
	}

	/** Whether the list's footer shows that more rows are loading. */
	static boolean loading(BaseSlidingFragmentActivity activity) {
		return activity.findViewById(R.id.xlistview_footer_progressbar).isShown();
	}

	private static List<Object> rowsNow(BaseSlidingFragmentActivity activity) {
		// Unwrapping the HeaderViewListAdapter leaves out header and footer views. Index 11 here
		// is therefore the shop the list shows at position 12.
		Adapter adapter = ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i));
		return rows;
	}

	static List<String> shopIds(List<Object> rows) {
		List<String> ids = new ArrayList<>();
		for (Object row : rows)
			ids.add(((Storing) row).getShop_id());
		return ids;
	}

	/** Waits until the list tab 1 shows exactly these shops. */
	static void assertShops(BaseSlidingFragmentActivity activity, String... ids) {
		try {
			waitFor(() -> shopIds(rowsNow(activity)).equals(List.of(ids)));
		} catch (AssertionError e) {
			assertEquals(List.of(ids), shopIds(rowsNow(activity)));
		}
	}

	/** A finger drag from (x1, y1) to (x2, y2) that stops before it lifts. */
	static void drag(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Ten moves 20 ms apart cover the distance evenly. Going from 640 to 240 on an 800-pixel
		// list, each step is 40 pixels.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		// A last move at the end point comes about 800 ms later and the lift 10 ms after that, so
		// the finger is at rest on release and the list does not fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x2, y2, 0));
		// Runs the main looper's queued work so the scrolling and loading the drag set off take
		// effect before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the list up until its end shows. */
	static void scrollToEnd(BaseSlidingFragmentActivity activity) {
		ListView list = list(activity);
		// Drags from 80% to 30% of the height until the last visible position is the list's last
		// one, footer included, up to a limit of 100 drags.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			drag(list, list.getWidth() / 2f, list.getHeight() * 0.8f, list.getWidth() / 2f, list.getHeight() * 0.3f);
	}

	/** The on-screen row of the list at this position (headers count). */
	static View row(BaseSlidingFragmentActivity activity, int position) {
		ListView list = list(activity);
		// The child index is the position minus the first visible position; for example, position
		// 12 with 9 first on screen is child 3. An off-screen position gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void locatedUserSeesTheCityOfTheFixAndItsShops() {
		BaseSlidingFragmentActivity activity = launch(120.1551, 30.2741);
		assertEquals(List.of("14", "13", "15"), shopIds(rows(activity, Storing.class, 3)));
		assertEquals("杭州", text(activity, R.id.surround_title));
		assertEquals(2, ((SysBaseApplication) activity.getApplication()).getCityId());
		// Position 1 is the first shop row, after the header at position 0.
		assertEquals("2.2km", ((TextView) row(activity, 1).findViewById(R.id.list_item_store_tv4)).getText().toString());

		// A shop with four pictures shows three; its row reused for a shop with one shows no other.
		MyStoringListViewAdapter shops = listAdapter(activity, MyStoringListViewAdapter.class);
		ArrayList<Image> four = ((Storing) shops.getItem(0)).getShowing_img_urls(), one = ((Storing) shops.getItem(1)).getShowing_img_urls();
		// Adds a copy of shop 0's first picture and removes entries 1 and 2 from shop 1's
		// pictures. The test then draws shop 0 and reuses that view for shop 1, so its third image
		// view must be cleared rather than keep shop 0's picture.
		four.add(four.get(0));
		one.subList(1, 3).clear();
		View shop = shops.getView(0, null, null);
		ImageView third = shop.findViewById(R.id.list_item_store_iv3);
		waitFor(() -> third.getDrawable() != null);
		shops.getView(1, shop, null);
		assertNull(third.getDrawable());
	}

	@Test
	public void nearbyShopsPageOnAndOpenAShop() {
		BaseSlidingFragmentActivity activity = launch(0, 0);
		// The first page holds ten shops. Scrolling to the end brings the total to twelve and
		// leaves the footer's loader hidden.
		rows(activity, Storing.class, 10);
		scrollToEnd(activity);
		List<Object> shops = rows(activity, Storing.class, 12);
		assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), shopIds(shops));
		assertFalse(loading(activity));
		assertFalse(activity.findViewById(R.id.surround_radiogroup).isShown());

		// Position 12 is shop 12. The shop screen receives Come 1, that position, and CId -1.
		list(activity).performItemClick(row(activity, 12), 12, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreDetailFragmentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("Come", 0));
		assertEquals("12", ((Storing) started.getSerializableExtra("Store")).getShop_id());
		assertEquals(12, started.getIntExtra("Position", 0));
		assertEquals(-1, started.getIntExtra("CId", 0));
		ListView list = list(activity);
		// The radio group hidden by scrolling up shows again after this downward drag.
		drag(list, list.getWidth() / 2f, list.getHeight() * 0.3f, list.getWidth() / 2f, list.getHeight() * 0.8f);
		assertTrue(activity.findViewById(R.id.surround_radiogroup).isShown());
	}

	@Test
	public void nearbyItemsPageOnAndOpenAnItem() {
		BaseSlidingFragmentActivity activity = launch(0, 0);
		rows(activity, Storing.class, 10);
		activity.findViewById(R.id.surround_radiobtn2).performClick();
		// Row 10 must be an Item, so shops left over from the first tab no longer satisfy the
		// wait.
		assertEquals(10, rows(activity, Item.class, 10).size());
		scrollToEnd(activity);
		List<Object> items = rows(activity, Item.class, 20);
		assertEquals(20, items.size());
		assertFalse(loading(activity));

		row(activity, 20).findViewById(R.id.pinterest_staggered_pic).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemDetailFragmentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("高领毛衣", ((Item) started.getSerializableExtra("Item")).getTitle());
		// List position 20 holds the twentieth item, but the item screen is given 19.
		assertEquals(19, started.getIntExtra("Position", 0));
	}

	@Test
	public void nearbyDiscountsOpenTheirShop() {
		BaseSlidingFragmentActivity activity = launch(0, 0);
		rows(activity, Storing.class, 10);
		activity.findViewById(R.id.surround_radiobtn3).performClick();
		assertEquals(5, rows(activity, Discount.class, 5).size());
		assertFalse(loading(activity));
		assertEquals("新品满500减100", ((TextView) row(activity, 2).findViewById(R.id.list_item_discount_tv1)).getText().toString());
		// The row is drawn without waiting for the brand's logo, which comes in afterwards.
		ImageView logo = listAdapter(activity, MyDiscountListViewAdapter.class).getView(0, null, null).findViewById(R.id.list_item_discount_store_img);
		assertNull(logo.getDrawable());
		waitFor(() -> logo.getDrawable() != null);

		row(activity, 2).findViewById(R.id.list_item_discount_poster).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreDetailFragmentActivity.class.getName(), started.getComponent().getClassName());
		// A discount's poster opens its shop by ShopId with Come 2 and Position -1.
		assertEquals(2, started.getIntExtra("Come", 0));
		assertEquals("2", started.getStringExtra("ShopId"));
		assertEquals(-1, started.getIntExtra("Position", 0));
	}
}
