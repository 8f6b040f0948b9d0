/*
 * Exercises the search screen opened from the menu's first icon. One test walks all four result
 * kinds: shops, items, discounts and outfits. For each it types a keyword, presses the search
 * button or a tab, and taps a row to check the detail intent that row builds. The search helper
 * remembers the adapter shown before the click and waits for a different, non-empty adapter of the
 * requested type, or for the no-result panel. tap reuses the shared tapRow on the search frame.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.android.shangjieba.adapter.SearchDapeiPinterestViewAdapter;
import com.android.shangjieba.adapter.SearchDiscountListViewAdapter;
import com.android.shangjieba.adapter.SearchItemPinterestViewAdapter;
import com.android.shangjieba.adapter.SearchShopListViewAdapter;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreSearchFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;

/** Search shops, items, discounts and outfits by keyword from the menu's search screen, and open a result. */
public class SearchJobsTest extends MenuJobsTestCase {

	/**
	 * Assigned at the start of the test. search and tap both read it, so neither may run before it
	 * is set.
	 */
	private MoreSearchFragmentActivity search;

	/** Types the keyword, presses the search button (tab 0) or a tab, and waits for the new list. */
	private <T extends Adapter> T search(String keyword, int tab, final Class<T> adapterType) {
		// Recording the adapter shown before the click lets the wait tell a fresh result from the
		// list that was already there.
		final Adapter before = listAdapter(search, Adapter.class);
		((EditText) search.findViewById(R.id.more_search_text)).setText(keyword);
		// A tab of 0 selects the search button; any other value is taken as the view id of the tab
		// to click.
		search.findViewById(tab == 0 ? R.id.more_search_btn : tab).performClick();
		waitFor(() -> {
			T adapter = listAdapter(search, adapterType);
			// Either a new non-empty list or the shown no-result panel ends the wait. When the
			// panel ends it, the adapter returned below is whatever matching adapter is on screen,
			// and the caller ignores it.
			return adapter != null && adapter != before && adapter.getCount() > 0
					|| search.findViewById(R.id.more_search_no_result).isShown();
		});
		return listAdapter(search, adapterType);
	}

	private Intent tap(int n) {
		return tapRow(search, search.findViewById(R.id.more_search_frame), n);
	}

	@Test
	public void searchesEachKindByKeywordAndOpensAResult() throws Exception {
		search = open(fromMenu(R.id.menu_icon1));
		// Opening runs a shop search with an empty keyword: the first page of city 1's shops.
		waitFor(() -> listAdapter(search, SearchShopListViewAdapter.class).getCount() == 10);
		// The more_search_sayhello view must be hidden once the first page has loaded.
		assertFalse(search.findViewById(R.id.more_search_sayhello).isShown());

		SearchShopListViewAdapter shops = search("布衣坊", 0, SearchShopListViewAdapter.class);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < shops.getCount(); i++)
			names.add(((Storing) shops.getItem(i)).getName());
		assertEquals(List.of("布衣坊(南京西路店)", "布衣坊(南京东路店)", "布衣坊(新天地店)"), names);
		// A row that showed a shop with no distance, reused for a shop with one, shows it.
		((Storing) shops.getItem(1)).setDistance("350m");
		// Row 0 is a shop with no distance, so its row hides tv3. Passing that row as the
		// convertView for item 1, now set to 350m, checks that the adapter sets visibility again
		// on reuse.
		View row = shops.getView(1, shops.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_search_shop_tv3).getVisibility());
		Intent shop = tap(0);
		assertEquals(StoreDetailFragmentActivity.class.getName(), shop.getComponent().getClassName());
		// A shop opened from search carries Come 1 and a Storing object. The discount path below
		// sends Come 2 with a shop id instead.
		assertEquals(1, shop.getIntExtra("Come", 0));
		assertEquals("1", ((Storing) shop.getSerializableExtra("Store")).getShop_id());

		SearchItemPinterestViewAdapter items = search("衬衫", R.id.more_search_radioBtn2, SearchItemPinterestViewAdapter.class);
		assertEquals(2, items.getCount());
		assertEquals("亚麻衬衫", ((Item) items.getItem(0)).getTitle());
		assertEquals("男士牛津衬衫", ((Item) items.getItem(1)).getTitle());
		Intent item = tap(1);
		assertEquals(ItemDetailFragmentActivity.class.getName(), item.getComponent().getClassName());
		// Index 1 is the second item, 男士牛津衬衫, whose id is 17.
		assertEquals("17", ((Item) item.getSerializableExtra("Item")).getItem_id());

		SearchDiscountListViewAdapter discounts = search("折", R.id.more_search_radioBtn3, SearchDiscountListViewAdapter.class);
		assertEquals(2, discounts.getCount());
		assertEquals("换季清仓5折起", ((Discount) discounts.getItem(1)).getTitle());
		Intent discount = tap(1);
		assertEquals(StoreDetailFragmentActivity.class.getName(), discount.getComponent().getClassName());
		assertEquals(2, discount.getIntExtra("Come", 0));
		assertEquals("10", discount.getStringExtra("ShopId"));
		// The expected -1 differs from the default 0 given to getIntExtra, so this passes only if
		// the extra was actually sent.
		assertEquals(-1, discount.getIntExtra("Position", 0));

		SearchDapeiPinterestViewAdapter outfits = search("约会", R.id.more_search_radioBtn4, SearchDapeiPinterestViewAdapter.class);
		assertEquals(1, outfits.getCount());
		Intent outfit = tap(0);
		assertEquals(DapeiDetailFragmentActivity.class.getName(), outfit.getComponent().getClassName());
		assertEquals("502", ((Dapei) outfit.getSerializableExtra("Dapei")).getDapei_id());

		// A keyword nothing matches shows the no-result panel.
		search("不存在的东西", 0, SearchDapeiPinterestViewAdapter.class);
		// Only the panel matters here; the adapter type passed to search is irrelevant when
		// nothing matches.
		assertTrue(search.findViewById(R.id.more_search_no_result).isShown());
	}
}
