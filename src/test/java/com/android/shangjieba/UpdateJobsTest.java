package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.android.shangjieba.adapter.MyStoringListViewAdapter;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;

/**
 * The update check: the replacement offers version 1.1 (code 2; the app is 1). A launch shows
 * "版本升级1.1" one time in 7 (the app's throttle draws Math.random(): the test seeds that generator
 * so the first draw hits, and launches again should it not). 确定 downloads the file at download_url under its progress dialog
 * and checks it: the replacement's file is no package signed like this app, so it is deleted and no
 * installer opens.
 */
public class UpdateJobsTest extends BackendTestCase {

	@Test
	public void newerVersionIsOfferedDownloadedCheckedAndDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		seedRandom(768); // first draw: 70, a multiple of 7
		BaseSlidingFragmentActivity activity = null;
		AlertDialog offer = null;
		for (int launch = 0; offer == null && launch < 40; launch++) {
			ShadowDialog.reset();
			ActivityController<BaseSlidingFragmentActivity> app = Robolectric.buildActivity(BaseSlidingFragmentActivity.class).setup();
			final BaseSlidingFragmentActivity a = activity = app.get();
			// the version answer comes in before the shop list (both on the one serial task queue)
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					|| listAdapter(a, MyStoringListViewAdapter.class).getCount() > 0);
			offer = ShadowAlertDialog.getLatestAlertDialog();
			if (offer == null)
				app.pause().stop().destroy();
		}
		assertNotNull(offer);
		assertEquals("版本升级1.1", shadowOf(offer).getTitle());
		assertEquals("新增品牌上新提醒；修复若干问题", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("正在下载更新", shadowOf((AlertDialog) progress).getMessage());
		waitFor(() -> !progress.isShowing());
		ProgressDialog pd = (ProgressDialog) progress;
		assertTrue(pd.getMax() > 0);
		assertEquals(pd.getMax(), pd.getProgress());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
