/*
 * Shares a shop, an item and an outfit through each detail screen's share popup and checks what
 * the WeChat and Weibo SDK interfaces captured. sharesEverywhere clears both captured requests,
 * then taps the moments, friend and Weibo entries in turn through tapInPopup. After each WeChat
 * tap, sentToWechat reads and clears the request, so each check sees only the share just made.
 * Each screen is reached as the app reaches it: the shop by intent, the item from the shop's grid,
 * and the outfit from the launcher's outfits tab.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.android.shangjieba.adapter.MyDapeiListViewAdapter;
import com.android.shangjieba.adapter.MyStaggeredAdapter;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

/** A shop, an item and an outfit shared to WeChat moments, a WeChat friend and Weibo. */
public class ShareJobsTest extends BackendTestCase {

	/**
	 * Expected share links are this prefix plus the object's path, for example shops/1.
	 */
	private static final String SITE = "https://www.shangjieba.com:8080/";

	/** Taps an entry of the share popup the button opens; the WeChat entries send 100 ms later. */
	private static PopupWindow tapInPopup(Activity screen, int shareButton, int entry) {
		screen.findViewById(shareButton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(entry).performClick();
		// Advancing the main looper by 100 ms lets the delayed WeChat send run before the caller
		// inspects it. The Weibo share is awaited with waitFor instead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return popup;
	}

	private static void sentToWechat(int scene, String url, String title, String desc) {
		SendMessageToWX.Req req = IWXAPI.lastReq;
		// Clearing the captured request makes the next check fail if nothing new is sent, instead
		// of reading this request again.
		IWXAPI.lastReq = null;
		assertEquals(scene, req.scene);
		assertEquals(url, req.message.mediaObject.webpageUrl);
		assertEquals(title, req.message.title);
		assertEquals(desc, req.message.description);
		// The thumbnail bytes are decoded back into a bitmap, and only the width is compared with
		// the launcher icon's width.
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.ic_launcher)
				.getWidth(), thumb.getWidth());
	}

	/** Shares the screen's object to 朋友圈, 微信 and 微博 and reads what each stand-in received. */
	private static void sharesEverywhere(Activity screen, int shareButton, String url, String title, String desc,
			int pictureWidth, int pictureHeight) {
		// Both captured requests are reset so that a request left over from an earlier screen
		// cannot satisfy these checks.
		IWXAPI.lastReq = null;
		IWeiboAPI.lastRequest = null;
		// Each WeChat tap must also close the popup.
		assertFalse(tapInPopup(screen, shareButton, R.id.popupwindow_share_pengyouquan).isShowing());
		sentToWechat(SendMessageToWX.Req.WXSceneTimeline, url, title, desc);
		assertFalse(tapInPopup(screen, shareButton, R.id.popupwindow_share_weixin).isShowing());
		sentToWechat(SendMessageToWX.Req.WXSceneSession, url, title, desc);

		PopupWindow popup = tapInPopup(screen, shareButton, R.id.popupwindow_share_weibo);
		// Weibo's request arrives asynchronously, so it is polled rather than read after a fixed
		// delay.
		waitFor(() -> IWeiboAPI.lastRequest != null);
		assertFalse(popup.isShowing());
		WeiboMultiMessage post = IWeiboAPI.lastRequest.multiMessage;
		assertEquals(title, post.textObject.text);
		assertEquals(pictureWidth, post.imageObject.image.getWidth());
		assertEquals(pictureHeight, post.imageObject.image.getHeight());
		assertEquals(url, post.mediaObject.actionUrl);
		assertEquals(title, post.mediaObject.title);
		assertEquals(desc, post.mediaObject.description);
		assertEquals("上街吧！", post.mediaObject.defaultText);
		assertTrue(post.mediaObject.thumbImage.getWidth() > 0);
	}

	@Test
	public void sharesAShopAnItemAndAnOutfit() {
		final Activity shop = Robolectric.buildActivity(StoreDetailFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoreDetailFragmentActivity.class).putExtra("Come", 2)
						.putExtra("ShopId", "1")).setup().get();
		// The shop header must have text before sharing, since the shared content comes from the
		// loaded shop.
		waitFor(() -> ((TextView) shop.findViewById(R.id.store_detail_tv1)).getText().length() > 0);
		sharesEverywhere(shop, R.id.store_detail_share_btn, SITE + "shops/1", "布衣坊(南京西路店)", "两层的棉麻生活馆", 300, 300);

		// The item is opened from the shop's item grid, tapping position 0 once its three items
		// have loaded.
		waitFor(() -> listAdapter(shop, MyStaggeredAdapter.class).getCount() == 3);
		((ListView) shop.findViewById(R.id.pinterest_list3)).performItemClick(null, 0, 0);
		Activity item = Robolectric.buildActivity(ItemDetailFragmentActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		sharesEverywhere(item, R.id.item_detail_share, SITE + "items/1", "亚麻衬衫", "透气亚麻，宽松版型", 600, 800);

		// The outfit comes from the launcher's second tab, where tapping the first row's image
		// opens the detail screen.
		final BaseSlidingFragmentActivity launcher = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		launcher.findViewById(R.id.above_btn2).performClick();
		waitFor(() -> listAdapter(launcher, MyDapeiListViewAdapter.class).getCount() == 4);
		listAdapter(launcher, MyDapeiListViewAdapter.class).getView(0, null, null).findViewById(R.id.list_item_dapei_img)
				.performClick();
		Activity outfit = Robolectric.buildActivity(DapeiDetailFragmentActivity.class,
				shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
		String desc = "亚麻衬衫配直筒牛仔裤和小白鞋";
		sharesEverywhere(outfit, R.id.dapei_detail_share_btn, SITE + "dapeis/501", "通勤简约风", desc, 400, 600);
		// The outfit screen also has a moments button outside the popup. It must send the same
		// timeline request after the same 100 ms delay.
		outfit.findViewById(R.id.dapei_detail_share_pyq).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		sentToWechat(SendMessageToWX.Req.WXSceneTimeline, SITE + "dapeis/501", "通勤简约风", desc);
	}
}
