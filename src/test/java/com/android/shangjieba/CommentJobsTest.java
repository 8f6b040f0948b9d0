/*
 * Reads and posts comments on the shop screen, whose fourth tab lists them, and on the outfit
 * screen, whose comment bar opens a list. shop loads a shop by id, and outfit reaches an outfit
 * through the launcher's outfit list so the screen gets the intent a user's tap makes. comments
 * reads row texts once the list has the given count, and post drives the comment bar and returns
 * the resulting toast. Posting is checked for blank text, for nobody signed in and for success, on
 * screen and in Backend.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.shangjieba.adapter.MyCommentListViewAdapter;
import com.android.shangjieba.adapter.MyDapeiListViewAdapter;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;

import stubserver.Backend;

/** The comments of a shop (tab 4) and of an outfit (the "N 评论" bar), read and posted. */
public class CommentJobsTest extends BackendTestCase {

	/** The shop screen as the item screen's address bar opens it. */
	private static Activity shop(String shopId) {
		// Come 2 with a ShopId makes the screen load the shop by its id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailFragmentActivity.class)
				.putExtra("Come", 2).putExtra("ShopId", shopId);
		final Activity shop = Robolectric.buildActivity(StoreDetailFragmentActivity.class, intent).setup().get();
		// Non-empty text in store_detail_tv1 is taken as the sign that the shop has loaded.
		waitFor(() -> ((TextView) shop.findViewById(R.id.store_detail_tv1)).getText().length() > 0);
		return shop;
	}

	/** The outfit screen, opened from its row in the outfit list (launcher, tab 2). */
	private static Activity outfit(int row) {
		final BaseSlidingFragmentActivity launcher = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		launcher.findViewById(R.id.above_btn2).performClick();
		// Four is the outfit list's row count; tapping the picture of a freshly bound row starts
		// the outfit screen for a result.
		waitFor(() -> listAdapter(launcher, MyDapeiListViewAdapter.class).getCount() == 4);
		listAdapter(launcher, MyDapeiListViewAdapter.class).getView(row, null, null).findViewById(R.id.list_item_dapei_img)
				.performClick();
		// No result is delivered back to the launcher; only the started intent is used.
		Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DapeiDetailFragmentActivity.class, intent).setup().get();
	}

	/** The comment texts the screen's comment list shows, once it shows the given number of rows. */
	private static String[] comments(final Activity activity, final int rows) {
		// Waiting for an exact count keeps the reads below from seeing a list that is still
		// loading.
		waitFor(() -> listAdapter(activity, MyCommentListViewAdapter.class).getCount() == rows);
		MyCommentListViewAdapter adapter = listAdapter(activity, MyCommentListViewAdapter.class);
		String[] texts = new String[rows];
		for (int i = 0; i < rows; i++)
			texts[i] = ((TextView) adapter.getView(i, null, null).findViewById(R.id.list_item_comment_content)).getText()
					.toString();
		return texts;
	}

	/** Opens the comment bar, types the text and taps done; returns the toast the user then reads. */
	private static String post(Activity activity, int button, int edit, int done, String text) {
		// Clearing first makes the wait end only on a toast raised by this post.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		((EditText) activity.findViewById(edit)).setText(text);
		activity.findViewById(done).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void readsTheCommentsOfAShopAndOfAnOutfit() {
		Activity shop = shop("1");
		shop.findViewById(R.id.store_detail_radiobtn4).performClick();
		assertEquals(List.of("周末人有点多", "衣服质量不错，店员很热情"), List.of(comments(shop, 2)));

		final Activity quiet = shop("2");
		quiet.findViewById(R.id.store_detail_radiobtn4).performClick();
		waitFor(() -> quiet.findViewById(R.id.store_detail_no_result).isShown());

		Activity outfit = outfit(0);
		assertEquals("1 评论", ((TextView) outfit.findViewById(R.id.dapei_detail_comment_count)).getText().toString());
		outfit.findViewById(R.id.dapei_detail_comment_layout).performClick();
		assertTrue(outfit.findViewById(R.id.dapei_detail_frame).isShown());
		assertEquals("这套好看！", comments(outfit, 1)[0]);
	}

	@Test
	public void postsACommentOnAShopAndOnAnOutfit() {
		Activity shop = shop("2");
		// Each array holds the button, text field and done ids in the order post takes them.
		int[] s = { R.id.store_detail_comment_btn, R.id.store_detail_comment_edittext, R.id.store_detail_comment_done };
		Activity outfit = outfit(1);
		int[] o = { R.id.dapei_detail_comment_btn, R.id.dapei_detail_comment_edittext, R.id.dapei_detail_comment_done };
		// Two spaces are refused like the empty string below, and the bar stays open after the
		// refusal.
		assertEquals("评论不能为空", post(shop, s[0], s[1], s[2], "  "));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.store_detail_comment_bar).getVisibility());
		assertEquals("评论不能为空", post(outfit, o[0], o[1], o[2], ""));
		assertEquals("尚未登录", post(shop, s[0], s[1], s[2], "店员很耐心"));
		assertEquals("尚未登录", post(outfit, o[0], o[1], o[2], "约会就穿这套"));
		// Before this sign-in both posts give 尚未登录; as user 3 both succeed.
		logIn("3");
		assertEquals("评论成功", post(shop, s[0], s[1], s[2], "店员很耐心"));
		// Success closes the bar and switches to the comments tab, where shop 2, which had no
		// comments before, now has one row.
		assertEquals(View.GONE, shop.findViewById(R.id.store_detail_comment_bar).getVisibility());
		assertTrue(((RadioButton) shop.findViewById(R.id.store_detail_radiobtn4)).isChecked());
		assertEquals("店员很耐心", comments(shop, 1)[0]);
		assertEquals(List.of("店员很耐心"), Backend.commentTexts("Shop", "2"));
		assertEquals("评论成功", post(outfit, o[0], o[1], o[2], "约会就穿这套"));
		// The outfit's list is opened by its comment bar; Backend keeps the comment under Item
		// with the outfit's id 502.
		outfit.findViewById(R.id.dapei_detail_comment_layout).performClick();
		assertEquals("约会就穿这套", comments(outfit, 1)[0]);
		assertEquals(List.of("约会就穿这套"), Backend.commentTexts("Item", "502"));
	}
}
