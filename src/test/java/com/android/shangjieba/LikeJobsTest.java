/*
 * Collects and uncollects shops, items, discounts, outfits and brands as user 2, checking for each
 * tap the toast, the heart drawable and the like Backend records. One launcher controller is
 * shared by the helpers. opened takes the intent the launcher started for a result and pauses the
 * launcher; back finishes the screen, delivers its result and resumes the launcher. Screens must
 * therefore be opened and closed in that order. The outfit test also checks that the outfit list
 * shows the state the outfit screen hands back, and both tests end by clearing the access token
 * and tapping every kept control.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.android.shangjieba.adapter.MyDapeiListViewAdapter;
import com.android.shangjieba.adapter.MyDiscountListViewAdapter;
import com.android.shangjieba.adapter.MyStaggeredAdapter;
import com.android.shangjieba.adapter.MyStoringListViewAdapter;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.BrandDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;

import stubserver.Backend;

/** Collect and uncollect on the six screens, and the like state handed back to the tab 1 and tab 2 lists. */
public class LikeJobsTest extends BackendTestCase {

	/**
	 * Set by start; row, opened, back and tapShop all reach the launcher through it.
	 */
	private ActivityController<BaseSlidingFragmentActivity> launcher;

	private static int heart(View button) {
		// Identifies the heart by the drawable resource its background was created from, such as
		// like_selected_btn on a collected detail screen.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	/** Taps the control and returns the toast the user then reads. */
	private static String tap(View control) {
		// Clearing first makes the wait end only on a toast raised by this tap.
		ShadowToast.reset();
		control.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Row i of the launcher's list with rows of the given adapter, as the list binds it. */
	private <T extends android.widget.BaseAdapter> View row(Class<T> type, int i) {
		// A fresh view is bound from the adapter on each call, so it shows the adapter's current
		// data.
		return listAdapter(launcher.get(), type).getView(i, null, null);
	}

	/** The launcher starts the screen for result (request code 1) and pauses while it is up. */
	private Activity opened(Class<? extends Activity> screen) {
		Intent intent = shadowOf(launcher.get()).getNextStartedActivityForResult().intent;
		// Pausing mirrors the launcher going to the background while the screen is up, so the
		// resume in back is a real return.
		launcher.pause();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen's back button: its result goes to the launcher, which resumes. */
	private void back(Activity screen, int button) {
		screen.findViewById(button).performClick();
		assertTrue(screen.isFinishing());
		// The screen's own intent is the one the launcher started, so the result is matched to the
		// request the launcher made.
		shadowOf(launcher.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		launcher.resume();
	}

	/** Taps a shop row of tab 1 (the list counts its header). */
	private void tapShop(int position) {
		((ListView) launcher.get().findViewById(android.R.id.list)).performItemClick(null, position, position);
	}

	private void start() {
		// Signing in comes before the launcher is built, so its setup already runs as user 2.
		logIn("2");
		launcher = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup();
	}

	@Test
	public void collectsOnTheShopItemAndDiscountScreensOfTab1() {
		start();
		waitFor(() -> listAdapter(launcher.get(), MyStoringListViewAdapter.class).getCount() == 10);
		// Position 2, header included, opens the shop recorded as Shop:2.
		tapShop(2);
		Activity shop = opened(StoreDetailFragmentActivity.class);
		View like = shop.findViewById(R.id.store_detail_like_btn);
		assertEquals("已加入收藏", tap(like));
		assertEquals(R.drawable.like_selected_btn, heart(like));
		assertTrue(Backend.likes("2").contains("Shop:2"));
		back(shop, R.id.store_detail_back_btn);
		// Reopening shows the heart still selected, so the collected state survives the trip
		// through back.
		tapShop(2);
		shop = opened(StoreDetailFragmentActivity.class);
		View shopLike = shop.findViewById(R.id.store_detail_like_btn);
		assertEquals(R.drawable.like_selected_btn, heart(shopLike));
		assertEquals("收藏已取消", tap(shopLike));
		assertEquals(R.drawable.like_unselected_btn, heart(shopLike));
		assertFalse(Backend.likes("2").contains("Shop:2"));
		back(shop, R.id.store_detail_back_btn);

		launcher.get().findViewById(R.id.surround_radiobtn2).performClick();
		waitFor(() -> listAdapter(launcher.get(), MyStaggeredAdapter.class).getCount() == 10);
		// Row 1's picture in the item grid opens item 2.
		row(MyStaggeredAdapter.class, 1).findViewById(R.id.pinterest_staggered_pic).performClick();
		Activity item = opened(ItemDetailFragmentActivity.class);
		like = item.findViewById(R.id.item_detail_like_btn);
		assertEquals("已加入收藏", tap(like));
		assertEquals(R.drawable.like_selected_btn, heart(like));
		assertTrue(Backend.likes("2").contains("Item:2"));
		back(item, R.id.item_detail_back);
		row(MyStaggeredAdapter.class, 1).findViewById(R.id.pinterest_staggered_pic).performClick();
		item = opened(ItemDetailFragmentActivity.class);
		View itemLike = item.findViewById(R.id.item_detail_like_btn);
		assertEquals(R.drawable.like_selected_btn, heart(itemLike));
		assertEquals("收藏已取消", tap(itemLike));
		assertFalse(Backend.likes("2").contains("Item:2"));

		launcher.get().findViewById(R.id.surround_radiobtn3).performClick();
		waitFor(() -> listAdapter(launcher.get(), MyDiscountListViewAdapter.class).getCount() == 5);
		// Discounts are collected on the row itself with no screen opened; one like brings that
		// discount's count to 3.
		View discountLike = row(MyDiscountListViewAdapter.class, 0).findViewById(R.id.list_item_discount_like_btn);
		assertEquals("已加入收藏", tap(discountLike));
		assertEquals(R.drawable.sales_like_selected_btn, heart(discountLike));
		assertEquals("3", ((Discount) listAdapter(launcher.get(), MyDiscountListViewAdapter.class).getItem(0)).getLikes_count());
		assertTrue(Backend.likes("2").contains("Discount:1"));
		assertEquals("收藏已取消", tap(discountLike));
		assertEquals(R.drawable.sales_like_unselected_btn, heart(discountLike));
		assertFalse(Backend.likes("2").contains("Discount:1"));

		((SysBaseApplication) RuntimeEnvironment.getApplication()).myShangJieBa.clearAccessToken();
		// These views belong to closed screens and to the list, yet still answer taps, each now
		// with 尚未登录.
		for (View control : new View[] { shopLike, itemLike, discountLike })
			assertEquals("尚未登录", tap(control));
	}

	@Test
	public void collectsOnTheOutfitAndBrandScreensAndHandsTheOutfitStateBackToTab2() {
		start();
		launcher.get().findViewById(R.id.above_btn2).performClick();
		waitFor(() -> listAdapter(launcher.get(), MyDapeiListViewAdapter.class).getCount() == 4);
		View rowLike = row(MyDapeiListViewAdapter.class, 1).findViewById(R.id.list_item_dapei_like_img);
		// On this list the unlike drawable marks a collected outfit and the like drawable an
		// uncollected one.
		assertEquals(R.drawable.dapei_list_like_btn, heart(rowLike));
		assertEquals("已加入收藏", tap(rowLike));
		assertEquals(R.drawable.dapei_list_unlike_btn, heart(rowLike));
		assertTrue(Backend.likes("2").contains("Item:502"));

		row(MyDapeiListViewAdapter.class, 1).findViewById(R.id.list_item_dapei_img).performClick();
		Activity outfit = opened(DapeiDetailFragmentActivity.class);
		View outfitLike = outfit.findViewById(R.id.dapei_detail_like_btn);
		// The outfit screen opens showing the collection just made on the row.
		assertEquals(R.drawable.like_selected_btn, heart(outfitLike));
		assertEquals("收藏已取消", tap(outfitLike));
		assertEquals(R.drawable.like_unselected_btn, heart(outfitLike));
		assertFalse(Backend.likes("2").contains("Item:502"));
		back(outfit, R.id.dapei_detail_back);
		// Bound again after back, row 1 shows uncollected, the state the outfit screen handed
		// back.
		rowLike = row(MyDapeiListViewAdapter.class, 1).findViewById(R.id.list_item_dapei_like_img);
		assertEquals(R.drawable.dapei_list_like_btn, heart(rowLike));

		// Liked again on the list; a later resume must not put back the state the outfit screen handed back.
		assertEquals("已加入收藏", tap(rowLike));
		launcher.pause().resume();
		assertEquals(R.drawable.dapei_list_unlike_btn,
				heart(row(MyDapeiListViewAdapter.class, 1).findViewById(R.id.list_item_dapei_like_img)));

		// The brand screen is built directly, not from the launcher, so it needs no opened/back
		// pair.
		final Activity brand = Robolectric.buildActivity(BrandDetailFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrandDetailFragmentActivity.class).putExtra("BrandId", "3"))
				.setup().get();
		// Waiting for brand 3's name ensures its data has loaded before the heart is tapped.
		waitFor(() -> "青禾".equals(((TextView) brand.findViewById(R.id.brand_detail_name)).getText().toString()));
		View brandLike = brand.findViewById(R.id.brand_detail_like);
		assertEquals("已加入收藏", tap(brandLike));
		assertEquals(R.drawable.like_selected_btn, heart(brandLike));
		assertTrue(Backend.likes("2").contains("Brand:3"));
		assertEquals("收藏已取消", tap(brandLike));
		assertEquals(R.drawable.like_unselected_btn, heart(brandLike));
		assertFalse(Backend.likes("2").contains("Brand:3"));

		((SysBaseApplication) RuntimeEnvironment.getApplication()).myShangJieBa.clearAccessToken();
		for (View control : new View[] { rowLike, outfitLike, brandLike })
			assertEquals("尚未登录", tap(control));
	}
}
