package com.android.shangjieba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.shangjieba.entity.User;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;

/** Jobs started from the launcher's side menu: the launcher runs until it has its city, then the menu is used. */
public abstract class MenuJobsTestCase extends BackendTestCase {

	protected ActivityController<BaseSlidingFragmentActivity> launcher;

	/** Starts the launcher and runs it until it has its city. */
	protected BaseSlidingFragmentActivity startLauncher() {
		launcher = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup();
		waitFor(() -> ((SysBaseApplication) RuntimeEnvironment.getApplication()).getCityId() != 0);
		return launcher.get();
	}

	/** Opens the launcher's side menu and taps the icon; returns the screen the tap starts. */
	protected Intent fromMenu(int icon) {
		if (launcher == null)
			startLauncher();
		launcher.get().findViewById(R.id.above_btn4).performClick();
		launcher.get().findViewById(icon).performClick();
		return shadowOf(launcher.get()).getNextStartedActivity();
	}

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps row n of the list the user sees under the view, and returns the screen the tap starts. */
	protected static Intent tapRow(Activity activity, View under, int n) {
		shownList(under).performItemClick(null, n, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the icon on the row of that user in the user list on the screen; returns the popup it shows. */
	protected static View userPopup(Activity activity, String userId) {
		ListView list = shownList(activity.getWindow().getDecorView());
		for (int i = 0; i < list.getChildCount(); i++) {
			Object row = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (row instanceof User && userId.equals(((User) row).getUser_id()))
				list.getChildAt(i).findViewById(R.id.list_item_profiel_friend_add).performClick();
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	protected static ListView shownList(View view) {
		if (view instanceof ListView && view.isShown())
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = shownList(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}
}
