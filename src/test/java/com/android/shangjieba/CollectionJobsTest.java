/*
 * Checks the collection screen for the signed-in user, reached from the menu, and for user 2,
 * reached from that user's popup on the profile screen. tab opens one of the five tabs and waits
 * until its list has finished loading. id then turns each row into a kind and id such as "shop 3",
 * so a whole tab compares against one list. tap opens a row and returns the intent it started.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.android.shangjieba.adapter.ProfileFriendListViewAdapter;
import com.android.shangjieba.entity.Brand;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.BrandDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreCollectionFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;

/** My collection from the menu, and another user's collection from a user row (user 1 signed in). */
public class CollectionJobsTest extends MenuJobsTestCase {

	/**
	 * Kinds are tested in order and anything else is cast to Brand, so a row of another class
	 * throws ClassCastException.
	 */
	private static String id(Object row) {
		if (row instanceof Storing)
			return "shop " + ((Storing) row).getShop_id();
		if (row instanceof Item)
			return "item " + ((Item) row).getItem_id();
		if (row instanceof Discount)
			return "discount " + ((Discount) row).getDiscount_id();
		if (row instanceof Dapei)
			return "dapei " + ((Dapei) row).getDapei_id();
		return "brand " + ((Brand) row).getBrand_id();
	}

	/** Taps the tab (0: the one shown on open) and returns the rows of its list once it has loaded. */
	private static List<String> tab(final Activity collection, int radio) {
		// The previous adapter is remembered so the wait can tell the new tab's list from the old
		// one; for the tab shown on open there is no tap, and null accepts any adapter.
		final Adapter before = radio == 0 ? null : listAdapter(collection, Adapter.class);
		if (radio != 0)
			collection.findViewById(radio).performClick();
		waitFor(() -> {
			Adapter rows = listAdapter(collection, Adapter.class);
			// Loaded means an adapter exists, is not the one seen before the tap, and the footer
			// progress bar is hidden, so each tab must install a new adapter for the wait to end.
			return rows != null && rows != before && !collection.findViewById(R.id.xlistview_footer_progressbar).isShown();
		});
		Adapter rows = listAdapter(collection, Adapter.class);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++)
			ids.add(id(rows.getItem(i)));
		return ids;
	}

	private static Intent tap(Activity collection, int n) {
		// Rows are tapped inside the frame that holds the tab lists.
		return tapRow(collection, collection.findViewById(R.id.more_collection_frame), n);
	}

	@Test
	public void myCollectionShowsFiveTabsWhoseRowsOpen() throws Exception {
		logIn("1");
		Intent mine = fromMenu(R.id.menu_icon3);
		// The menu passes UserId -1 for one's own collection; the second test's popup passes the
		// other user's id.
		assertEquals("-1", mine.getStringExtra("UserId"));
		MoreCollectionFragmentActivity collection = open(mine);
		assertEquals("我的收藏", ((TextView) collection.findViewById(R.id.more_collection_title)).getText().toString());

		// The shops tab is shown on open, so it is read without a tap.
		assertEquals(List.of("shop 3", "shop 1"), tab(collection, 0));
		Intent shop = tap(collection, 0);
		assertEquals(StoreDetailFragmentActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("Come", 0));
		assertEquals("3", ((Storing) shop.getSerializableExtra("Store")).getShop_id());

		assertEquals(List.of("item 5", "item 1"), tab(collection, R.id.more_collection_radioBtn2));
		Intent item = tap(collection, 0);
		assertEquals(ItemDetailFragmentActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("5", ((Item) item.getSerializableExtra("Item")).getItem_id());

		assertEquals(List.of("discount 1"), tab(collection, R.id.more_collection_radioBtn3));
		Intent discount = tap(collection, 0);
		assertEquals(StoreDetailFragmentActivity.class.getName(), discount.getComponent().getClassName());
		// A discount row opens its shop by ShopId with Come 2 and Position -1, while a shop row
		// passes the whole Storing with Come 1.
		assertEquals(2, discount.getIntExtra("Come", 0));
		assertEquals("1", discount.getStringExtra("ShopId"));
		assertEquals(-1, discount.getIntExtra("Position", 0));

		assertEquals(List.of("dapei 501"), tab(collection, R.id.more_collection_radioBtn4));
		Intent dapei = tap(collection, 0);
		assertEquals(DapeiDetailFragmentActivity.class.getName(), dapei.getComponent().getClassName());
		assertEquals("501", ((Dapei) dapei.getSerializableExtra("Dapei")).getDapei_id());

		assertEquals(List.of("brand 1"), tab(collection, R.id.more_collection_radioBtn5));
		// A brand row is drawn at once; its picture follows, fetched off the UI thread.
		ImageView logo = (ImageView) listAdapter(collection, Adapter.class).getView(0, null, null).findViewById(R.id.listview_brand_image);
		assertNull(logo.getDrawable());
		waitFor(() -> logo.getDrawable() != null);
		Intent brand = tap(collection, 0);
		assertEquals(BrandDetailFragmentActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("1", brand.getStringExtra("BrandId"));
	}

	@Test
	public void aFriendsCollectionShowsTheirFavouritesOnEveryTab() throws Exception {
		logIn("1");
		MoreProfileFragmentActivity profile = open(new Intent(RuntimeEnvironment.getApplication(), MoreProfileFragmentActivity.class));
		waitFor(() -> listAdapter(profile, ProfileFriendListViewAdapter.class).getCount() == 2);
		userPopup(profile, "2").findViewById(R.id.popupwindow_friend_delete_shoucang).performClick();
		// The popup starts the collection screen itself, so the intent comes from the profile's
		// started activities, not from tap.
		Intent theirs = shadowOf(profile).getNextStartedActivity();
		assertEquals("2", theirs.getStringExtra("UserId"));
		MoreCollectionFragmentActivity collection = open(theirs);
		// The title tells someone else's collection (Ta的收藏) apart from one's own (我的收藏).
		assertEquals("Ta的收藏", ((TextView) collection.findViewById(R.id.more_collection_title)).getText().toString());

		assertEquals(List.of("shop 1"), tab(collection, 0));
		assertEquals(List.of("item 1"), tab(collection, R.id.more_collection_radioBtn2));
		// An empty discounts tab still yields a new, empty adapter, which tab returns as an empty
		// list.
		assertEquals(List.of(), tab(collection, R.id.more_collection_radioBtn3));
		assertEquals(List.of("dapei 501"), tab(collection, R.id.more_collection_radioBtn4));
		// User 2 keeps brand 2; I (user 1) keep brand 1.
		assertEquals(List.of("brand 2"), tab(collection, R.id.more_collection_radioBtn5));
	}
}
