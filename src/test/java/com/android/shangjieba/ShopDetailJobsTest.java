/*
 * Checks the shop detail screen: the four tabs of a shop opened from the launcher list, filtering
 * its items by category, calling its phone, and reading its introduction. openShop builds the
 * screen from a Storing row found in city 1's first page of shops. tapRow uses listShowing to find
 * the shown ListView backed by a given adapter, even when header views wrap it, and clicks a row
 * as a user would. latestPopup returns the last popup Robolectric recorded, so it must be read
 * after the click that opens it.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.shangjieba.adapter.MyBrandDiscountListViewAdapter;
import com.android.shangjieba.adapter.MyStaggeredAdapter;
import com.android.shangjieba.adapter.MyStoringListViewAdapter;
import com.android.shangjieba.adapter.SearchShopListViewAdapter;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;

/** The shop screen, its tabs, its item filter, its phone and its introduction. */
public class ShopDetailJobsTest extends BackendTestCase {

	/** A tap on the launcher's shop list opens the shop; each tab lists its rows; back hands the like back. */
	@Test
	public void shopFromTheListShowsItsFourTabs() {
		BaseSlidingFragmentActivity launcher = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		waitFor(() -> listAdapter(launcher, MyStoringListViewAdapter.class).getCount() > 0);
		MyStoringListViewAdapter list = listAdapter(launcher, MyStoringListViewAdapter.class);
		// Row 1 is the second shop in the launcher list; its name fixes which shop the rest of the
		// test checks.
		assertEquals("Mode Ville(南京西路店)", ((Storing) list.getItem(1)).getName());
		tapRow(launcher, list, 1);
		StoreDetailFragmentActivity shop = Robolectric
				.buildActivity(StoreDetailFragmentActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();

		// The expected text keeps the leading bar that precedes the district.
		assertEquals("|南京西路", text(shop, R.id.store_detail_tv1));
		assertEquals("地址：南京西路1038号", text(shop, R.id.store_detail_tv6));
		// The items tab shows first and holds this shop's two items.
		waitFor(() -> listAdapter(shop, MyStaggeredAdapter.class).getCount() == 2);
		assertEquals("碎花连衣裙", ((Item) listAdapter(shop, MyStaggeredAdapter.class).getItem(0)).getTitle());

		shop.findViewById(R.id.store_detail_radiobtn2).performClick();
		waitFor(() -> listAdapter(shop, MyBrandDiscountListViewAdapter.class).getCount() == 1);
		assertEquals("新品满500减100", ((Discount) listAdapter(shop, MyBrandDiscountListViewAdapter.class).getItem(0)).getTitle());

		shop.findViewById(R.id.store_detail_radiobtn3).performClick();
		// The third tab lists the shop's three branches, each named after the brand, and the
		// no-result view stays hidden.
		waitFor(() -> listAdapter(shop, SearchShopListViewAdapter.class).getCount() == 3);
		SearchShopListViewAdapter branches = listAdapter(shop, SearchShopListViewAdapter.class);
		for (int i = 0; i < 3; i++)
			assertTrue(((Storing) branches.getItem(i)).getName().startsWith("Mode Ville"));
		assertFalse(shop.findViewById(R.id.store_detail_no_result).isShown());

		shop.findViewById(R.id.store_detail_back_btn).performClick();
		assertTrue(shop.isFinishing());
		assertEquals(1, shadowOf(shop).getResultCode());
		// The expected 2 differs from the getter's default 0, so LikePosition must really be in
		// the result intent.
		assertEquals(2, shadowOf(shop).getResultIntent().getIntExtra("LikePosition", 0));
		assertEquals("0", shadowOf(shop).getResultIntent().getStringExtra("LikeId"));
	}

	/** The filter's 裤装 keeps the shop's trousers only; the bar's X drops the filter. */
	@Test
	public void filterShopItemsByCategory() {
		StoreDetailFragmentActivity shop = openShop("1");
		// Shop 1 has three items before any filter.
		waitFor(() -> listAdapter(shop, MyStaggeredAdapter.class).getCount() == 3);
		shop.findViewById(R.id.store_detail_filter_btn).performClick();
		View filter = latestPopup().getContentView();
		filter.findViewById(R.id.popupwindow_shop_filter_btn3).performClick();
		// Picking 裤装 only marks the choice; the done button applies the filter and closes the
		// popup.
		filter.findViewById(R.id.popupwindow_shop_filter_done).performClick();
		assertFalse(latestPopup().isShowing());
		assertEquals("您选择了“裤装”", text(shop, R.id.store_detail_selected_text));
		assertTrue(shop.findViewById(R.id.store_detail_selected).isShown());
		// After filtering, only one of the three items remains.
		waitFor(() -> listAdapter(shop, MyStaggeredAdapter.class).getCount() == 1);
		assertEquals("直筒牛仔裤", ((Item) listAdapter(shop, MyStaggeredAdapter.class).getItem(0)).getTitle());

		shop.findViewById(R.id.store_detail_selected_cancel).performClick();
		// Cancelling shows a toast, hides the selected bar and restores all three items.
		assertEquals("您已取消筛选条件限制", ShadowToast.getTextOfLatestToast());
		assertFalse(shop.findViewById(R.id.store_detail_selected).isShown());
		waitFor(() -> listAdapter(shop, MyStaggeredAdapter.class).getCount() == 3);
	}

	/** The phone button asks to call the shop's number and dials it; a blank number gives a toast. */
	@Test
	public void callTheShop() {
		StoreDetailFragmentActivity shop = openShop("1");
		shop.findViewById(R.id.store_detail_callphone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打电话", shadowOf(dialog).getTitle().toString());
		assertEquals("021-62881001", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is idled so that work posted by the dialog click finishes before the call
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-62881001", call.getDataString());

		// Shop 5 has no phone number, so the button shows a toast and starts nothing.
		StoreDetailFragmentActivity noPhone = openShop("5");
		noPhone.findViewById(R.id.store_detail_callphone).performClick();
		assertEquals("对不起，暂无电话！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(noPhone).getNextStartedActivity());
	}

	/** The info bar opens the introduction full screen; its back button closes it. */
	@Test
	public void readTheShopIntroduction() {
		StoreDetailFragmentActivity shop = openShop("1");
		shop.findViewById(R.id.store_detail_info_bar).performClick();
		PopupWindow intro = latestPopup();
		assertTrue(intro.isShowing());
		assertEquals("两层的棉麻生活馆", ((TextView) intro.getContentView().findViewById(R.id.popupwindow_info_tv2)).getText().toString());
		intro.getContentView().findViewById(R.id.popupwindow_info_back).performClick();
		assertFalse(intro.isShowing());
	}

	/** The shop screen as the launcher's shop list opens it (Come=1), with that list's row from the replacement. */
	static StoreDetailFragmentActivity openShop(String shopId) {
		Storing store = null;
		// Scans city 1's first page of shops and keeps the last row whose id matches, since the
		// loop never breaks. If no row matches, the intent carries a null Store.
		for (Storing row : JSONUtil.getStore("https://api.example:8080/shop/info/search.json?city_id=1&page=1", 1))
			if (row.getShop_id().equals(shopId))
				store = row;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailFragmentActivity.class)
				.putExtra("Store", store).putExtra("Come", 1).putExtra("Position", 1).putExtra("CId", -1);
		return Robolectric.buildActivity(StoreDetailFragmentActivity.class, intent).setup().get();
	}

	/** Taps a row of the list on the screen that shows this adapter, as a user taps it. */
	static void tapRow(Activity activity, Object adapter, int row) {
		ListView list = listShowing(activity.getWindow().getDecorView(), adapter);
		// Shifts the row index past the header views so that row 0 is the first data row. For
		// example, with one header, row 1 becomes position 2.
		int position = row + list.getHeaderViewsCount();
		// The row view is built from the list's own adapter and passed with its position and id,
		// the same arguments a real tap produces.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private static ListView listShowing(View view, Object adapter) {
		// Only shown lists count, so a list on a hidden tab that holds the same adapter is
		// skipped.
		if (view instanceof ListView && view.isShown()) {
			ListAdapter shown = ((ListView) view).getAdapter();
			// A list with headers wraps its adapter in HeaderViewListAdapter, so the wrapped
			// adapter is also compared by identity.
			if (shown == adapter || shown instanceof HeaderViewListAdapter
					&& ((HeaderViewListAdapter) shown).getWrappedAdapter() == adapter)
				return (ListView) view;
		}
		// Searches the view tree depth-first. The first match in child order wins, and null means
		// no shown list holds the adapter.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listShowing(((ViewGroup) view).getChildAt(i), adapter);
				if (found != null)
					return found;
			}
		return null;
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
