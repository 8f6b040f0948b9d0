package com.android.shangjieba;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J43: the about and cooperation pages open, and their back button closes them. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {

	private void opensAndGoesBack(Class<? extends Activity> page, int back) {
		Activity activity = Robolectric.buildActivity(page).setup().get();
		activity.findViewById(back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutAndCooperationPagesCloseWithBack() {
		opensAndGoesBack(MoreAboutActivity.class, R.id.more_about_back);
		opensAndGoesBack(MoreSettingAboutActivity.class, R.id.more_setting_about_back);
		opensAndGoesBack(MoreSettingHezuoActivity.class, R.id.more_setting_hezuo_back);
	}
}
