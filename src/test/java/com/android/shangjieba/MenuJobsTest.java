/*
 * Drives the launcher's side menu against the stub backend. One test opens and closes the menu and
 * checks where each icon leads before and after signing in. The other signs out through the sixth
 * icon's confirmation dialog. Both build BaseSlidingFragmentActivity fresh and use above_btn4 as
 * the menu toggle, idling the main looper after each toggle so the posted slide work has run
 * before visibility is checked.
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreCollectionFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreSearchFragmentActivity;

import stubserver.Backend;

/** The side menu and its icons, and logging out from it; both start at the launcher. */
public class MenuJobsTest extends BackendTestCase {

	/**
	 * Clicks the icon, passes the launcher and the expected screen class to the base class's
	 * started helper, and returns the Intent it gives back so a caller can read its extras.
	 */
	private static Intent opens(Activity launcher, int icon, Class<?> screen) {
		launcher.findViewById(icon).performClick();
		return started(launcher, screen);
	}

	/**
	 * Reads the resource id the icon's background drawable was built from, through Robolectric's
	 * drawable shadow; the sixth icon switches between the login and logout images.
	 */
	private static int image(Activity launcher, int icon) {
		return shadowOf(launcher.findViewById(icon).getBackground()).getCreatedFromResId();
	}

	@Test
	public void menuButtonOpensAndClosesTheMenuWhoseIconsOpenTheirScreens() {
		BaseSlidingFragmentActivity a = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		View menu = a.findViewById(R.id.menu_frame), button = a.findViewById(R.id.above_btn4);
		assertFalse(menu.isShown());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isShown());
		int screen = a.getWindow().getDecorView().getWidth(), at[] = new int[2];
		menu.getLocationOnScreen(at);
		// The menu takes a quarter of the window and sits against its right edge. With a 480-pixel
		// decor view it is 120 wide and starts at x 360.
		assertEquals(screen / 4, menu.getWidth());
		assertEquals(screen - screen / 4, at[0]);
		// logged out: search, profile and settings open; likes, messages and the login icon ask to log in first
		opens(a, R.id.menu_icon1, MoreSearchFragmentActivity.class);
		opens(a, R.id.menu_icon2, MoreProfileFragmentActivity.class);
		opens(a, R.id.menu_icon3, MoreProfileLoginActivity.class);
		opens(a, R.id.menu_icon4, MoreProfileLoginActivity.class);
		opens(a, R.id.menu_icon5, MoreSettingActivity.class);
		opens(a, R.id.menu_icon6, MoreProfileLoginActivity.class);
		logIn("1");
		// Once signed in, the likes icon opens the collection screen, whose UserId extra is -1
		// rather than the signed-in user's id.
		assertEquals("-1", opens(a, R.id.menu_icon3, MoreCollectionFragmentActivity.class).getStringExtra("UserId"));
		opens(a, R.id.menu_icon4, MoreMessageActivity.class);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isShown());
	}

	@Test
	public void logOutFromTheMenu() {
		String token = logIn("1");
		BaseSlidingFragmentActivity a = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		a.findViewById(R.id.above_btn4).performClick();
		assertEquals(R.drawable.more_logout_btn, image(a, R.id.menu_icon6));
		a.findViewById(R.id.menu_icon6).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要注销登录吗？", shadowOf(dialog).getTitle());
		// the sign-out request runs only after the 确认 handler is done, as it usually does on a device
		PausedExecutorService later = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(later);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		later.runAll();
		waitFor(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()) && !Backend.tokenLive(token));
		// Signing out empties the shangjieba_config preferences, drops the application's access
		// token and puts the login image back on the sixth icon.
		assertTrue(a.getSharedPreferences("shangjieba_config", 0).getAll().isEmpty());
		assertFalse(((SysBaseApplication) a.getApplication()).myShangJieBa.isAccessTokenExist());
		assertEquals(R.drawable.more_login_btn, image(a, R.id.menu_icon6));
	}
}
