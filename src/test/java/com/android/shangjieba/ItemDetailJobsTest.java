/*
 * Follows an item from the shop's item grid to its screen and its full-screen pictures, buys
 * through the official-site dialog, and opens an outfit and one of its items. It also checks that
 * item and outfit screens opened by id close on back. Each screen is built by Robolectric from the
 * intent an earlier screen started, so a step checks both what a screen shows and what it hands
 * on. openItem and byId build screens straight from parsed data or bare ids.
 */
package com.android.shangjieba;

import static com.android.shangjieba.ShopDetailJobsTest.openShop;
import static com.android.shangjieba.ShopDetailJobsTest.tapRow;
import static com.android.shangjieba.ShopDetailJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.android.shangjieba.adapter.MyDapeiItemListViewAdapter;
import com.android.shangjieba.adapter.MyStaggeredAdapter;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;

/** The item screen, its pictures full screen, buying, and the outfit screen. */
public class ItemDetailJobsTest extends BackendTestCase {

	/**
	 * Prefix of the picture links the item screen hands to the full-screen view.
	 */
	private static final String IMG = "https://api.example:8080/img/";

	/** An item of the shop's items tab, its picture full screen, back on the page last viewed. */
	@Test
	public void itemFromTheShopAndItsPicturesFullScreen() {
		StoreDetailFragmentActivity shop = openShop("1");
		waitFor(() -> listAdapter(shop, MyStaggeredAdapter.class).getCount() == 3);
		tapRow(shop, listAdapter(shop, MyStaggeredAdapter.class), 0);
		// Taken before the item screen is built, so it covers the screen's whole load, logo
		// included.
		List<String> onUiThread = fetchesOnUiThread();
		ItemDetailFragmentActivity item = Robolectric
				.buildActivity(ItemDetailFragmentActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		assertEquals("亚麻衬衫", text(item, R.id.item_detail_tvname));
		assertEquals("199", text(item, R.id.item_detail_tvprice));
		assertEquals("布衣坊(南京西路店)", text(item, R.id.item_detail_tvshop));
		waitFor(() -> ((ImageView) item.findViewById(R.id.item_detail_logo)).getDrawable() != null);
		assertEquals(List.of(), onUiThread);
		ViewPager pager = (ViewPager) item.findViewById(R.id.item_detail_pager);
		// Two pictures give two pages and two dots in the spot group.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) item.findViewById(R.id.item_detail_spotgroup)).getChildCount());

		// Tapping the shown page starts the full-screen view for a result with that page's
		// position 0 and every picture link.
		shownPage(pager).performClick();
		Intent opened = shadowOf(item).getNextStartedActivityForResult().intent;
		assertEquals(0, opened.getIntExtra("position", -1));
		assertEquals(Arrays.asList(IMG + "items1_img_urls_large_300x400_1.png", IMG + "items1_img_urls_large_300x400_2.png"),
				opened.getStringArrayListExtra("TestUrl"));
		ItemFullScreenActivity full = Robolectric.buildActivity(ItemFullScreenActivity.class, opened).setup().get();
		ViewPager fullPager = (ViewPager) full.findViewById(R.id.item_fullscreen_viewpager);
		assertEquals(2, fullPager.getAdapter().getCount());
		// Moving to the second picture before back is what should carry over to the item pager.
		fullPager.setCurrentItem(1);
		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(full.isFinishing());
		assertEquals(0, shadowOf(full).getResultCode());
		// Back gives result code 0; handing that result to the item screen moves its pager to page
		// 1, the picture last viewed.
		shadowOf(item).receiveResult(opened, 0, shadowOf(full).getResultIntent());
		assertEquals(1, pager.getCurrentItem());
	}

	/** 官网购买 asks to open the item's site and opens the browser; an item without a link gives a toast. */
	@Test
	public void buyOnTheOfficialSite() {
		// In shop 1, item 1 has a buy link and item 2 has none.
		ItemDetailFragmentActivity item = openItem("1", "1");
		item.findViewById(R.id.item_detail_buy).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("官网购买", shadowOf(dialog).getTitle().toString());
		assertEquals("打开 www.mall.example", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's action is run through the main looper before the browser intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.mall.example:8080/buy/1", browser.getDataString());

		ItemDetailFragmentActivity noLink = openItem("1", "2");
		noLink.findViewById(R.id.item_detail_buy).performClick();
		assertEquals("对不起，暂无链接！", ShadowToast.getTextOfLatestToast());
		// Without a link only the toast appears and no activity is started.
		assertNull(shadowOf(noLink).getNextStartedActivity());
	}

	/** An outfit of the outfit list shows its picture, author, title, comments and items; a tap opens an item. */
	@Test
	public void outfitAndOneOfItsItems() {
		// The outfit is the first one JSONUtil parses from page 1 of the outfit list, the same
		// Dapei a list tap would pass.
		Dapei outfit = JSONUtil.getDapei("https://api.example:8080/dapeis/index_all.json?page=1", 1).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DapeiDetailFragmentActivity.class)
				.putExtra("Dapei", outfit).putExtra("Position", 0);
		DapeiDetailFragmentActivity screen = Robolectric.buildActivity(DapeiDetailFragmentActivity.class, intent).setup().get();
		assertEquals("通勤简约风", text(screen, R.id.dapei_detail_title));
		assertEquals("时尚达人Coco", text(screen, R.id.dapei_detail_name));
		assertEquals("1 评论", text(screen, R.id.dapei_detail_comment_count));
		// Three items belong to this outfit; index 2, 小白鞋, is the one tapped below.
		waitFor(() -> listAdapter(screen, MyDapeiItemListViewAdapter.class).getCount() == 3);
		MyDapeiItemListViewAdapter items = listAdapter(screen, MyDapeiItemListViewAdapter.class);
		assertEquals("小白鞋", ((Item) items.getItem(2)).getTitle());
		// The row is drawn without waiting for its logo, which comes in afterwards.
		ImageView logo = items.getView(0, null, null).findViewById(R.id.list_item_dapei_item_logo);
		assertNull(logo.getDrawable());
		waitFor(() -> logo.getDrawable() != null);

		tapRow(screen, items, 2);
		ItemDetailFragmentActivity item = Robolectric
				.buildActivity(ItemDetailFragmentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("小白鞋", text(item, R.id.item_detail_tvname));
		assertEquals("Mode Ville(南京西路店)", text(item, R.id.item_detail_tvshop));
	}

	/** An item or outfit opened by its id closes on back before it has loaded, and when the replacement has no such one. */
	@Test
	public void itemAndOutfitByIdCloseOnBackBeforeLoadingAndWhenGone() {
		// The paused executor holds every AsyncTask, so screens stay in their loading state until
		// runAll.
		PausedExecutorService later = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(later);
		for (Class<? extends Activity> screen : Arrays.asList(ItemDetailFragmentActivity.class, DapeiDetailFragmentActivity.class)) {
			Activity loading = byId(screen, "1");
			// Back before any data has been fetched still finishes the screen.
			back(loading);
			assertTrue(loading.isFinishing());
			Activity gone = byId(screen, "99");
			// Running the held tasks and idling the main looper lets the lookup of id 99 finish,
			// with nothing found, before back.
			later.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			back(gone);
			assertTrue(gone.isFinishing());
		}
	}

	private static Activity byId(Class<? extends Activity> screen, String id) {
		// One intent serves both screens: the id goes under both ItemId and DapeiId, with ShopId 1
		// and Position -1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Position", -1)
				.putExtra("ShopId", "1").putExtra("ItemId", id).putExtra("DapeiId", id);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void back(Activity screen) {
		// A down and an up event together make one full press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The item screen as the shop's items tab opens it: that tab's row from the replacement, with the shop's distance. */
	private static ItemDetailFragmentActivity openItem(String shopId, String itemId) {
		Item item = null;
		// When rows share the id the last one wins; with no match, item stays null and setDistance
		// throws NullPointerException.
		for (Item row : JSONUtil.getLoving("https://api.fashion.example:8080/shops/" + shopId + "/shop_items.json?page=1&token=null", 2))
			if (row.getItem_id().equals(itemId))
				item = row;
		item.setDistance("-1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailFragmentActivity.class).putExtra("Item", item);
		return Robolectric.buildActivity(ItemDetailFragmentActivity.class, intent).setup().get();
	}

	/** The picture the pager shows now. */
	private static View shownPage(ViewPager pager) {
		// The shown page is the child whose left edge equals the horizontal scroll: with pages of
		// width w side by side, the second sits at left w and is shown when scrollX is w.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		// A pager with no child lined up with the scroll fails the test.
		throw new AssertionError("no page shown");
	}
}
