/*
 * Drives the profile screens for signed-in user 1 against the backend. Each test logs in, opens
 * the profile screen and polls until the friend list and counters match the expected data. It then
 * clicks through tabs, popups or links and checks the resulting list, toast, backend follow state
 * or started intent. myProfile is the shared entry point and leaves the screen on its friends tab
 * with both friends listed. names reads the visible user list through its adapter, so every
 * assertion about rows goes through it.
 */
package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.shangjieba.adapter.ProfileFriendListViewAdapter;
import com.android.shangjieba.entity.User;
import com.android.shangjieba.fragmentactivity.MoreKolFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFriendFragmentActivity;

import stubserver.Backend;

/** My profile, 微达人, follow, unfollow and another user's homepage (user 1 signed in). */
public class ProfileJobsTest extends MenuJobsTestCase {

	/** The names in the user list on the screen. */
	private static List<String> names(Activity activity) {
		List<String> names = new ArrayList<>();
		ProfileFriendListViewAdapter users = listAdapter(activity, ProfileFriendListViewAdapter.class);
		// The null check comes before getCount, so while no ProfileFriendListViewAdapter is on
		// screen the result is an empty list. waitFor conditions can therefore be polled before
		// the list has loaded.
		for (int i = 0; users != null && i < users.getCount(); i++)
			names.add(((User) users.getItem(i)).getDisplay_name());
		return names;
	}

	/** My profile, started as the menu starts it, once it shows the friends of user 1. */
	private MoreProfileFragmentActivity myProfile() throws Exception {
		logIn("1");
		MoreProfileFragmentActivity profile = open(new Intent(RuntimeEnvironment.getApplication(), MoreProfileFragmentActivity.class));
		// Polls until both the list and the friend counter show user 1's two friends, so callers
		// start from a settled screen and not one still showing an earlier state.
		waitFor(() -> names(profile).equals(List.of("阿杰", "时尚达人Coco")) && text(profile, R.id.more_profile_radioBtn1).equals("2 好友"));
		return profile;
	}

	@Test
	public void myProfileShowsMeWithMyFriendsAndFans() throws Exception {
		logIn("1");
		// The screen is opened through the menu's second icon rather than a direct intent, so the
		// menu's routing is covered as well.
		MoreProfileFragmentActivity profile = open(fromMenu(R.id.menu_icon2));
		waitFor(() -> names(profile).equals(List.of("阿杰", "时尚达人Coco")) && text(profile, R.id.more_profile_radioBtn2).equals("2 粉丝"));
		assertEquals("小美", text(profile, R.id.more_profile_name));
		assertEquals("爱逛街的上海姑娘", text(profile, R.id.more_profile_des));
		assertEquals("2 好友", text(profile, R.id.more_profile_radioBtn1));
		// The second radio button switches the list to fans; names looks the adapter up again on
		// each poll, so it now reads the fans.
		profile.findViewById(R.id.more_profile_radioBtn2).performClick();
		waitFor(() -> names(profile).equals(List.of("阿杰", "Lily")));
	}

	@Test
	public void recommendedUsersListTheKols() throws Exception {
		MoreProfileFragmentActivity profile = myProfile();
		profile.findViewById(R.id.more_profile_kol).performClick();
		// Robolectric records started activities instead of running them, so the next screen is
		// built from the intent the profile asked to start.
		MoreKolFragmentActivity kol = open(shadowOf(profile).getNextStartedActivity());
		waitFor(() -> names(kol).equals(List.of("时尚达人Coco", "街拍小王")));
	}

	@Test
	public void followingAFanSaysSoAndCountsTheNewFriend() throws Exception {
		MoreProfileFragmentActivity profile = myProfile();
		profile.findViewById(R.id.more_profile_radioBtn2).performClick();
		waitFor(() -> names(profile).equals(List.of("阿杰", "Lily")));
		// User 3 is a fan that user 1 does not follow yet, so its popup offers the add button.
		userPopup(profile, "3").findViewById(R.id.popupwindow_friend_add_btn).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The backend state is checked directly, so a toast shown without a follow request still
		// fails here.
		assertTrue(Backend.following("1", "3"));
		// Following user 3 takes the friend count from 2 to 3.
		waitFor(() -> text(profile, R.id.more_profile_radioBtn1).equals("3 好友"));
		// Reopening the popup for user 3 must now offer delete, so the popup reflects the new
		// follow state.
		assertNotNull(userPopup(profile, "3").findViewById(R.id.popupwindow_friend_delete_btn));
	}

	@Test
	public void unfollowingAFriendSaysSoAndDropsTheRow() throws Exception {
		MoreProfileFragmentActivity profile = myProfile();
		// User 4 is one of the two friends. Deleting it should take the count from 2 to 1 and
		// leave only 阿杰 in the list.
		userPopup(profile, "4").findViewById(R.id.popupwindow_friend_delete_btn).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Backend.following("1", "4"));
		waitFor(() -> names(profile).equals(List.of("阿杰")) && text(profile, R.id.more_profile_radioBtn1).equals("1 好友"));
	}

	@Test
	public void aFriendsHomepageShowsTheirFans() throws Exception {
		MoreProfileFragmentActivity profile = myProfile();
		userPopup(profile, "4").findViewById(R.id.popupwindow_friend_delete_zhuye).performClick();
		Intent home = shadowOf(profile).getNextStartedActivity();
		// The homepage intent carries the user id as a string extra named UserId.
		assertEquals("4", home.getStringExtra("UserId"));
		MoreProfileFriendFragmentActivity friend = open(home);
		assertEquals("Ta的主页", text(friend, R.id.more_profile_title));
		// On another user's homepage the edit and KOL entries are hidden, unlike on the user's own
		// profile.
		assertEquals(View.GONE, friend.findViewById(R.id.more_profile_edit).getVisibility());
		assertEquals(View.GONE, friend.findViewById(R.id.more_profile_kol).getVisibility());
		// The name is awaited because the profile data loads after the screen opens; the counters
		// are read only once it has arrived.
		waitFor(() -> text(friend, R.id.more_profile_name).equals("时尚达人Coco"));
		assertEquals("0 好友", text(friend, R.id.more_profile_radioBtn1));
		assertEquals("3 粉丝", text(friend, R.id.more_profile_radioBtn2));
		friend.findViewById(R.id.more_profile_radioBtn2).performClick();
		waitFor(() -> names(friend).equals(List.of("小美", "Lily", "阿杰")));
	}
}
