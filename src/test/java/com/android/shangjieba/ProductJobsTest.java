/*
 * Follows brand 4 from its detail screen to its new-products grid, pages the grid by dragging,
 * then opens the first product and checks its detail screen and pictures. The second test opens a
 * product's pictures full screen and checks that the detail pager moves to the page last seen
 * there. Each screen is built from the intent the previous screen started. shownPage, dotOn and
 * dragUp read the pager's current page, test a page dot, and feed a slow upward drag.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.android.shangjieba.adapter.MyStaggeredBrandAdapter;
import com.android.shangjieba.entity.Sku;
import com.android.shangjieba.fragmentactivity.BrandDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.BrandDetailProductFragmentActivity;
import com.android.shangjieba.fragmentactivity.SkuDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;

import uk.co.senab.photoview.PhotoView;

/** A brand's new products and one of them, and its pictures full screen. */
public class ProductJobsTest extends BackendTestCase {

	/** The page the pager shows. */
	private static ImageView shownPage(ViewPager pager) {
		// The pager scrolls by whole pages, so the shown page is the child whose left edge equals
		// the scroll offset. The result is null while no child is placed there.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return (ImageView) pager.getChildAt(i);
		return null;
	}

	private static boolean dotOn(Activity a, int group, int i) {
		View dot = ((ViewGroup) a.findViewById(group)).getChildAt(i);
		// A dot counts as on when its background was built from page_now.
		return shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.page_now;
	}

	/** A finger pushes the list up by half its height, slowly, and lets go. */
	private static void dragUp(View list) {
		long t = SystemClock.uptimeMillis();
		// On an 800-pixel list the finger starts at 600 and moves 40 pixels per step, ending at
		// 200 after ten steps, which is half the height.
		float x = list.getWidth() / 2f, y = list.getHeight() * 3 / 4f, step = list.getHeight() / 20f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3600, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
	}

	@Test
	public void brandNewProductsPageAndOpenOne() {
		final Activity brand = Robolectric.buildActivity(BrandDetailFragmentActivity.class,
				new Intent().putExtra("BrandId", "4")).setup().get();
		waitFor(() -> "Urban Knit".equals(text(brand, R.id.brand_detail_name)));
		brand.findViewById(R.id.brand_detail_new_btn).performClick();
		final Activity products = Robolectric.buildActivity(BrandDetailProductFragmentActivity.class,
				shadowOf(brand).getNextStartedActivity()).setup().get();
		waitFor(() -> listAdapter(products, MyStaggeredBrandAdapter.class).getCount() == 10);
		final MyStaggeredBrandAdapter grid = listAdapter(products, MyStaggeredBrandAdapter.class);
		assertEquals(View.GONE, products.findViewById(R.id.brand_detail_product_no_result).getVisibility());
		final ListView list = (ListView) products.findViewById(R.id.pinterest_list3);
		// Drags again on every try until the grid holds eleven products.
		waitFor(() -> {
			dragUp(list);
			return grid.getCount() == 11;
		});
		assertEquals("针织披肩", ((Sku) grid.getItem(10)).getTitle());
		assertFalse(products.findViewById(R.id.xlistview_footer_progressbar).isShown());

		// Returns to the top so that child 0 is the first product, which is checked by title and
		// price before it is clicked.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("羊绒围巾", ((TextView) row.findViewById(R.id.pinterest_staggered2_title)).getText().toString());
		assertEquals("899", ((TextView) row.findViewById(R.id.pinterest_staggered2_price)).getText().toString());
		list.performItemClick(row, 0, 0);
		// The list this helper returns is checked at the end and must be empty once the product
		// screen has loaded its logo and its shown page.
		List<String> onUiThread = fetchesOnUiThread();
		final Activity sku = Robolectric.buildActivity(SkuDetailFragmentActivity.class,
				shadowOf(products).getNextStartedActivity()).setup().get();
		assertEquals("羊绒围巾", text(sku, R.id.sku_detail_tvname));
		assertEquals("899", text(sku, R.id.sku_detail_tvprice));
		assertEquals("新款", text(sku, R.id.desc_tv));
		// Two pictures give two pager pages and two dots.
		assertEquals(2, ((ViewPager) sku.findViewById(R.id.sku_detail_pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) sku.findViewById(R.id.sku_detail_spotgroup)).getChildCount());
		waitFor(() -> ((BitmapDrawable) ((ImageView) sku.findViewById(R.id.sku_detail_logo)).getDrawable()).getBitmap() != null);
		waitFor(() -> shownPage((ViewPager) sku.findViewById(R.id.sku_detail_pager)).getDrawable() != null);
		assertEquals(List.of(), onUiThread);
	}

	@Test
	public void skuPicturesFullScreenAndBackToTheLastSeen() {
		ArrayList<Sku> skus = JSONUtil.getSku("https://www.shangjieba.com:8080/brand_admin/brands/1/brand_skus.json?page=1&token=null");
		final Activity sku = Robolectric.buildActivity(SkuDetailFragmentActivity.class,
				new Intent().putExtra("Sku", skus.get(0))).setup().get();
		final ViewPager pager = (ViewPager) sku.findViewById(R.id.sku_detail_pager);
		// Switching without animation lets the pager settle on page 1 at once, so shownPage can
		// find it.
		pager.setCurrentItem(1, false);
		waitFor(() -> shownPage(pager) != null);
		shownPage(pager).performClick();
		ShadowActivity.IntentForResult open = shadowOf(sku).getNextStartedActivityForResult();
		assertEquals(ItemFullScreenActivity.class.getName(), open.intent.getComponent().getClassName());
		// The full-screen activity is started for a result, with all three picture URLs under
		// TestUrl.
		assertEquals(3, open.intent.getStringArrayListExtra("TestUrl").size());

		final Activity full = Robolectric.buildActivity(ItemFullScreenActivity.class, open.intent).setup().get();
		final ViewPager fullPager = (ViewPager) full.findViewById(R.id.item_fullscreen_viewpager);
		assertEquals(1, fullPager.getCurrentItem());
		assertTrue(dotOn(full, R.id.item_fullscreen_spotgroup, 1));
		waitFor(() -> shownPage(fullPager) instanceof PhotoView && shownPage(fullPager).getDrawable() != null);
		fullPager.setCurrentItem(2, false);
		assertTrue(dotOn(full, R.id.item_fullscreen_spotgroup, 2));
		// Back finishes the full-screen activity with result code 0, the value of RESULT_CANCELED.
		// Feeding its result back still moves the detail pager and its dot to page 2.
		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(full.isFinishing());
		assertEquals(0, shadowOf(full).getResultCode());

		shadowOf(sku).receiveResult(open.intent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
		assertEquals(2, pager.getCurrentItem());
		assertTrue(dotOn(sku, R.id.sku_detail_spotgroup, 2));
	}
}
