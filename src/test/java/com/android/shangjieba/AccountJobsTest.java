/*
 * Runs the account screens through clicks and typed text against the backend replacement, then
 * checks toasts, saved preferences and the replacement's tables. open clicks a view, checks which
 * screen the app asked to start and builds that screen from the same intent. pref reads the fields
 * a login stores, and user finds a row of the users table. The base class resets the replacement
 * before each test, so every test starts from the same data.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFragmentActivity;

import stubserver.Backend;

/** Settings and the pages it opens, feedback, log in (email, QQ, Weibo), register, edit the profile. */
public class AccountJobsTest extends BackendTestCase {

	private static String pref(String key) {
		// Keys are stored with a "shangjieba_config_" prefix; null means the key was never
		// written, which the register test uses to show no login was kept.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("shangjieba_config", 0);
		return sp.getString("shangjieba_config_" + key, null);
	}

	/** The replacement's user row whose field has the value, or null. */
	private static JsonObject user(String field, String value) {
		// Parses the whole table on each call; rows that lack the field are skipped and the first
		// match is returned.
		for (JsonElement u : JsonParser.parseString(Backend.table("users")).getAsJsonArray())
			if (u.getAsJsonObject().has(field) && u.getAsJsonObject().get(field).getAsString().equals(value))
				return u.getAsJsonObject();
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the screen it starts, created from the intent the app sent. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		// Robolectric records the started intent instead of launching it, and reading it here
		// removes it from the queue.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume, so the returned screen is ready to be clicked.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void closesWithBack(Activity screen, int back) {
		screen.findViewById(back).performClick();
		// isFinishing turns true once the screen has called finish.
		assertTrue(screen.isFinishing());
	}

	private static Activity loginScreen() {
		return Robolectric.buildActivity(MoreProfileLoginActivity.class).setup().get();
	}

	@Test
	public void settingsOpensSuggestionAboutAndCooperation() {
		Activity launcher = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup().get();
		MoreSettingActivity settings = open(launcher, R.id.menu_icon5, MoreSettingActivity.class);
		// The suggestion screen is only checked to open; about and cooperation are also closed
		// with their back buttons, and settings itself is closed last.
		open(settings, R.id.more_setting_bar_suggest, MoreSettingSuggestActivity.class);
		closesWithBack(open(settings, R.id.more_setting_bar_about, MoreSettingAboutActivity.class), R.id.more_setting_about_back);
		closesWithBack(open(settings, R.id.more_setting_bar_hezuo, MoreSettingHezuoActivity.class), R.id.more_setting_hezuo_back);
		closesWithBack(settings, R.id.more_setting_back);
	}

	@Test
	public void feedbackIsSentAndAnEmptyTextRefused() {
		final Activity suggest = Robolectric.buildActivity(MoreSettingSuggestActivity.class).setup().get();
		// The empty-text check answers at once with a toast, while sending real text goes to the
		// replacement and needs waitFor.
		suggest.findViewById(R.id.more_setting_suggest_done).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		type(suggest, R.id.more_setting_suggest_text, "希望增加杭州的街区");
		suggest.findViewById(R.id.more_setting_suggest_done).performClick();
		waitFor(() -> suggest.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// The first feedback row holds the sent text, and its qq field carries "Android".
		JsonObject row = JsonParser.parseString(Backend.table("feedbacks")).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("希望增加杭州的街区", row.get("content").getAsString());
		assertEquals("Android", row.get("qq").getAsString());
	}

	@Test
	public void emailLoginIsKeptAndMistakesAreTold() {
		ActivityController<BaseSlidingFragmentActivity> launcher = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup();
		final Activity login = open(launcher.get(), R.id.menu_icon6, MoreProfileLoginActivity.class);
		// Empty fields are refused before any request is made, so the toast is already there.
		login.findViewById(R.id.more_profile_login_btn).performClick();
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.more_profile_login_mail, "mei@example.com");
		type(login, R.id.more_profile_login_pwd, "wrong");
		login.findViewById(R.id.more_profile_login_btn).performClick();
		// The wrong-password answer comes back from the replacement, so the test waits for the
		// toast.
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.more_profile_login_pwd, "mei123");
		login.findViewById(R.id.more_profile_login_btn).performClick();
		waitFor(() -> login.isFinishing());
		// A successful login stores the id, name and a token that the replacement still accepts.
		assertEquals("1", pref("id"));
		assertEquals("小美", pref("name"));
		assertTrue(Backend.tokenLive(pref("accesstoken")));
		// Pausing and resuming the launcher makes it draw the menu again; the login entry then
		// shows the logout image.
		launcher.pause().resume();
		assertEquals(R.drawable.more_logout_btn,
				shadowOf(launcher.get().findViewById(R.id.menu_icon6).getBackground()).getCreatedFromResId());
	}

	@Test
	public void qqLoginSignsInTheQqAccount() {
		final Activity login = loginScreen();
		// QQ login needs no typing. The row is found by the openid the replacement gives out, and
		// its user_id must be the id the app stored.
		login.findViewById(R.id.more_profile_login_tecent).performClick();
		waitFor(() -> login.isFinishing());
		JsonObject made = user("uid", "QQTESTOPENID0001");
		assertNotNull(made);
		assertEquals("Tecent", made.get("provider").getAsString());
		assertEquals("QQ测试用户", pref("name"));
		assertEquals(made.get("user_id").getAsString(), pref("id"));
		assertTrue(Backend.tokenLive(pref("accesstoken")));
	}

	@Test
	public void weiboLoginReadsTheWeiboProfile() {
		final Activity login = loginScreen();
		// Besides the login, the Weibo profile's description and head image must reach the users
		// row and the saved preferences.
		login.findViewById(R.id.more_profile_login_weibo).performClick();
		waitFor(() -> login.isFinishing());
		JsonObject made = user("uid", "1000001");
		assertNotNull(made);
		assertEquals("weibo", made.get("provider").getAsString());
		assertEquals("微博上的测试账号", made.get("desc").getAsString());
		assertEquals("微博测试用户", pref("name"));
		assertEquals("https://api.example:8080/img/weibo1000001_180x180.png", pref("headurl"));
		assertTrue(Backend.tokenLive(pref("accesstoken")));
	}

	@Test
	public void registerMakesTheAccountAndMistakesAreTold() {
		final Activity regist = open(loginScreen(), R.id.more_profile_login_regist, MoreProfileRegistActivity.class);
		type(regist, R.id.more_profile_regist_mail, "new@example.com");
		type(regist, R.id.more_profile_regist_pwd, "new123");
		// The confirmation field is still empty, so the first click gets the empty-field toast; a
		// mismatching confirmation is refused next, then the matching one succeeds.
		regist.findViewById(R.id.more_profile_regist_btn).performClick();
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.more_profile_regist_pwd_again, "new124");
		regist.findViewById(R.id.more_profile_regist_btn).performClick();
		assertEquals("请重新确认密码", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.more_profile_regist_pwd_again, "new123");
		regist.findViewById(R.id.more_profile_regist_btn).performClick();
		waitFor(() -> regist.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("new", user("email", "new@example.com").get("display_name").getAsString());
		// Registering does not log the user in.
		assertEquals(null, pref("accesstoken"));
	}

	@Test
	public void editProfileWhenLoggedIn() {
		// Stores a live token first so the profile screen opens as user 1.
		logIn("1");
		Activity profile = Robolectric.buildActivity(MoreProfileFragmentActivity.class).setup().get();
		final Activity edit = open(profile, R.id.more_profile_edit, MoreProfileEditActivity.class);
		type(edit, R.id.more_profile_edit_name, "小美美");
		type(edit, R.id.more_profile_edit_gender, "女");
		edit.findViewById(R.id.more_profile_edit_btn).performClick();
		// The empty signature is refused and the edit screen stays open.
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		type(edit, R.id.more_profile_edit_signatrue, "周末常去新天地");
		edit.findViewById(R.id.more_profile_edit_btn).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JsonObject me = user("user_id", "1");
		assertEquals("小美美", me.get("display_name").getAsString());
		// The typed gender is stored as given in the is_girl field.
		assertEquals("女", me.get("is_girl").getAsString());
		assertEquals("周末常去新天地", me.get("desc").getAsString());
	}
}
