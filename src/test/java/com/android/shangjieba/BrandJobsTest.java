/*
 * Drives the brand screen, its discount list and the three places that list a brand's shops,
 * checking each screen once its data has loaded. A screen reached by a tap is checked through the
 * intent it started, and that intent is then fed to the next screen, so the shop tile, the shop
 * screen and the item screen run as one chain. The expected values come from BRAND_ONE_SHOPS and,
 * for pictures, from the brands table of Backend via campaignImg.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.android.shangjieba.adapter.MyBrandDiscountListViewAdapter;
import com.android.shangjieba.adapter.MyStaggeredAdapter;
import com.android.shangjieba.adapter.SearchShopListViewAdapter;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.BrandDetailDiscountFragmentActivity;
import com.android.shangjieba.fragmentactivity.BrandDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.BrandDetailProductFragmentActivity;
import com.android.shangjieba.fragmentactivity.BrandDetailShopsFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.huewu.pla.lib.MultiColumnListView;

import stubserver.Backend;

/** A brand's screen, its discounts, and the other shops of a brand. */
public class BrandJobsTest extends BackendTestCase {

	/**
	 * The order every brand-1 shop list must show; three separate checks compare against this one
	 * list.
	 */
	private static final List<String> BRAND_ONE_SHOPS = List.of("布衣坊(南京西路店)", "布衣坊(南京东路店)", "布衣坊(新天地店)");

	/**
	 * Setting the class on the intent itself keeps its extras and lets the same intent be opened
	 * again; setup runs the whole create-to-resume sequence before get returns the screen.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * Reads names from the adapter rather than from laid-out rows; every item is cast to Storing.
	 */
	private static List<String> shopNames(Activity activity) {
		SearchShopListViewAdapter shops = listAdapter(activity, SearchShopListViewAdapter.class);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < shops.getCount(); i++)
			names.add(((Storing) shops.getItem(i)).getName());
		return names;
	}

	/** Brand 1's campaign picture n, as the brand screen passes it on. */
	private static String campaignImg(int n) {
		// Takes the table's first row as brand 1; n indexes wide_campaign_imgs, and an index past
		// its end throws.
		return JsonParser.parseString(Backend.table("brands")).getAsJsonArray().get(0).getAsJsonObject()
				.getAsJsonArray("wide_campaign_imgs").get(n).getAsString();
	}

	@Test
	public void brandScreenShowsTheBrandAndReachesItsProductsDiscountsAndShops() {
		final BrandDetailFragmentActivity brand = open(BrandDetailFragmentActivity.class, new Intent().putExtra("BrandId", "1"));
		waitFor(() -> "布衣坊".equals(text(brand.getWindow().getDecorView(), R.id.brand_detail_name)));
		brand.findViewById(R.id.brand_detail_new).performClick();
		// The tap's effect is read from the started intent: the products screen gets campaign
		// picture 1 and the discounts screen picture 2.
		Intent products = started(brand, BrandDetailProductFragmentActivity.class);
		assertEquals("1", products.getStringExtra("BrandId"));
		assertEquals(campaignImg(1), products.getStringExtra("ProductImgUrl"));
		brand.findViewById(R.id.brand_detail_discount_btn).performClick();
		Intent discounts = started(brand, BrandDetailDiscountFragmentActivity.class);
		assertEquals("1", discounts.getStringExtra("BrandId"));
		assertEquals(campaignImg(2), discounts.getStringExtra("DiscountImgUrl"));
		brand.findViewById(R.id.brand_detail_map).performClick();
		assertEquals("1", started(brand, BrandDetailShopsFragmentActivity.class).getStringExtra("BrandId"));
	}

	@Test
	public void brandDiscountsListTheBrandsDiscountsOrNoResult() {
		final Intent intent = new Intent().putExtra("BrandId", "1").putExtra("DiscountImgUrl", campaignImg(2));
		final BrandDetailDiscountFragmentActivity screen = open(BrandDetailDiscountFragmentActivity.class, intent);
		// Three is brand 1's discount count; the adapter is fetched again after the wait so that
		// it holds them.
		waitFor(() -> listAdapter(screen, MyBrandDiscountListViewAdapter.class).getCount() == 3);
		MyBrandDiscountListViewAdapter discounts = listAdapter(screen, MyBrandDiscountListViewAdapter.class);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			titles.add(text(discounts.getView(i, null, null), R.id.list_item_brand_discount_title));
		assertEquals(List.of("夏装全场8折", "会员日双倍积分", "湖滨店开业特惠"), titles);
		assertEquals("0", text(discounts.getView(1, null, null), R.id.list_item_brand_discount_days)); // ended
		assertEquals(View.GONE, screen.findViewById(R.id.brand_detail_discount_no_result).getVisibility());

		// Urban Knit has no discounts.
		final BrandDetailDiscountFragmentActivity none = open(BrandDetailDiscountFragmentActivity.class, intent.putExtra("BrandId", "4"));
		// putExtra overwrites BrandId on the same intent, so the second screen asks for brand 4
		// with the same picture.
		waitFor(() -> none.findViewById(R.id.brand_detail_discount_no_result).getVisibility() == View.VISIBLE);
	}

	@Test
	public void otherShopsOfTheBrandFromTheMapTileTheBranchTabAndTheItemScreen() {
		// The city the launcher settles on, which the brand's shops are filtered by.
		((SysBaseApplication) RuntimeEnvironment.getApplication()).setCityId(1);
		((SysBaseApplication) RuntimeEnvironment.getApplication()).setCity("上海");
		// (c) The brand's map tile: the city, "有N家店铺" and the brand's shops there; a tap opens a shop.
		final BrandDetailShopsFragmentActivity brandShops = open(BrandDetailShopsFragmentActivity.class, new Intent().putExtra("BrandId", "1"));
		// Brand 1 has three shops in city 1, which the count text below states as 有3家店铺.
		waitFor(() -> listAdapter(brandShops, SearchShopListViewAdapter.class).getCount() == 3);
		assertEquals("上海", text(brandShops.getWindow().getDecorView(), R.id.brand_detail_shops_city));
		assertEquals("有3家店铺", text(brandShops.getWindow().getDecorView(), R.id.brand_detail_shops_number));
		assertEquals(BRAND_ONE_SHOPS, shopNames(brandShops));
		// The list sits somewhere inside the frame; each first child is followed down until a
		// ListView is reached, so every level on the way must be a ViewGroup.
		View list = brandShops.findViewById(R.id.brand_detail_shops_frame);
		while (!(list instanceof ListView))
			list = ((ViewGroup) list).getChildAt(0);
		((ListView) list).performItemClick(null, 1, 1);
		Intent shop = started(brandShops, StoreDetailFragmentActivity.class);
		assertEquals(1, shop.getIntExtra("Come", 0));
		assertEquals(1, shop.getIntExtra("Position", -1));
		assertEquals("5", ((Storing) shop.getSerializableExtra("Store")).getShop_id());

		// (b) The shop screen's third tab lists the branches of its brand.
		final StoreDetailFragmentActivity store = open(StoreDetailFragmentActivity.class, shop);
		// The shop screen opens from the exact intent the tile started; its first item's intent is
		// kept for the item screen below.
		waitFor(() -> listAdapter(store, MyStaggeredAdapter.class).getCount() > 0);
		((MultiColumnListView) store.findViewById(R.id.pinterest_list3)).performItemClick(null, 0, 0);
		Intent itemOfTheShop = started(store, ItemDetailFragmentActivity.class);
		store.findViewById(R.id.store_detail_radiobtn3).performClick();
		waitFor(() -> listAdapter(store, SearchShopListViewAdapter.class).getCount() == 3);
		assertEquals(BRAND_ONE_SHOPS, shopNames(store));

		// (a) An item of that shop: "更多店铺" unfolds the brand's shops.
		final ItemDetailFragmentActivity item = open(ItemDetailFragmentActivity.class, itemOfTheShop);
		// The shops frame starts hidden and only the 更多店铺 button shows it.
		assertEquals(View.GONE, item.findViewById(R.id.item_detail_shops_frame).getVisibility());
		item.findViewById(R.id.item_detail_more_shop_btn).performClick();
		assertEquals(View.VISIBLE, item.findViewById(R.id.item_detail_shops_frame).getVisibility());
		waitFor(() -> listAdapter(item, SearchShopListViewAdapter.class).getCount() == 3);
		assertEquals(BRAND_ONE_SHOPS, shopNames(item));
	}
}
