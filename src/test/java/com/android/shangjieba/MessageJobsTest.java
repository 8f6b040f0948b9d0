/*
 * Checks the message flow for signed-in user 1. The launcher's fourth menu icon shows an unread
 * image until the menu opens the message list. Each of that list's three rows starts a different
 * screen. Follower and item rows start their screens at once, but a discount row first fetches its
 * shop, so the test waits before reading what was started. The second test points a discount at a
 * shop the backend does not serve and checks that the list is enabled again with nothing started.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.android.shangjieba.adapter.MyBrandDiscountListViewAdapter;
import com.android.shangjieba.adapter.MyNotificationListViewAdapter;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFriendFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;

/** The unread badge on the menu, my messages, and where each kind of message opens (user 1 signed in). */
public class MessageJobsTest extends MenuJobsTestCase {

	/**
	 * Returns the resource id the messages icon's background was built from: more_message_new_btn
	 * while messages are unread, more_message_btn afterwards.
	 */
	private static int badge(Activity launcher) {
		return shadowOf(launcher.findViewById(R.id.menu_icon4).getBackground()).getCreatedFromResId();
	}

	/** Each row as the user reads it: name, then content. */
	private static List<String> rows(MoreMessageActivity messages) {
		// The adapter is asked for each row with no view to reuse, so every message is read
		// whether or not it is on screen. The ListView is only passed in as the parent.
		ListView list = (ListView) messages.findViewById(R.id.more_message_listview);
		MyNotificationListViewAdapter adapter = listAdapter(messages, MyNotificationListViewAdapter.class);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.list_item_notification_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.list_item_notification_content)).getText());
		}
		return rows;
	}

	@Test
	public void badgeShowsUnreadAndEachMessageOpensItsScreen() throws Exception {
		logIn("1");
		final BaseSlidingFragmentActivity launcher = startLauncher();
		// Waits for the unread image to appear after the launcher starts. Opening the message
		// screen from the menu then switches it back to the plain image.
		waitFor(() -> badge(launcher) == R.drawable.more_message_new_btn);
		Intent intent = fromMenu(R.id.menu_icon4);
		assertEquals(R.drawable.more_message_btn, badge(launcher));
		final MoreMessageActivity messages = open(intent);
		waitFor(() -> listAdapter(messages, MyNotificationListViewAdapter.class).getCount() == 3);
		assertEquals(List.of("Mode Ville(南京西路店) 新品满500减100", "Lily 成为了你的新粉丝", "布衣坊(南京西路店) 直筒牛仔裤"), rows(messages));

		Intent follower = tapRow(messages, messages.findViewById(R.id.more_message_listview), 1);
		assertEquals(MoreProfileFriendFragmentActivity.class.getName(), follower.getComponent().getClassName());
		assertEquals("3", follower.getStringExtra("UserId"));

		Intent item = tapRow(messages, messages.findViewById(R.id.more_message_listview), 2);
		assertEquals(ItemDetailFragmentActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("2", ((Item) item.getSerializableExtra("Item")).getItem_id());

		// A discount message fetches its shop, then opens the shop screen on its discounts.
		tapRow(messages, messages.findViewById(R.id.more_message_listview), 0);
		// peek leaves the intent in the queue, so the get on the next line still returns it.
		waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
		Intent shop = shadowOf(messages).getNextStartedActivity();
		assertEquals(StoreDetailFragmentActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", ((Storing) shop.getSerializableExtra("Store")).getShop_id());
		final StoreDetailFragmentActivity store = open(shop);
		assertEquals("地址：南京西路1038号", ((TextView) store.findViewById(R.id.store_detail_tv6)).getText().toString());
		waitFor(() -> listAdapter(store, MyBrandDiscountListViewAdapter.class).getCount() == 1);
		assertEquals("新品满500减100", ((Discount) listAdapter(store, MyBrandDiscountListViewAdapter.class).getItem(0)).getTitle());
	}

	/** A discount message whose shop the replacement no longer has opens nothing, and the list takes taps again. */
	@Test
	public void discountOfAGoneShopLeavesTheListUsable() throws Exception {
		logIn("1");
		final MoreMessageActivity messages = open(fromMenu(R.id.menu_icon4));
		waitFor(() -> listAdapter(messages, MyNotificationListViewAdapter.class).getCount() == 3);
		// Rewrites the first row's shop id, directly in the adapter's JSON, to one the backend
		// does not serve, before that row is tapped.
		listAdapter(messages, MyNotificationListViewAdapter.class).getItem(0).getJSONObject("notified_object").put("shop_id", "99");
		final ListView list = (ListView) messages.findViewById(R.id.more_message_listview);
		tapRow(messages, list, 0);
		// Nothing can be started after the list is enabled again, so checking for a started screen
		// only then makes the null check meaningful.
		waitFor(() -> list.isEnabled());
		assertNull(shadowOf(messages).getNextStartedActivity());
	}
}
