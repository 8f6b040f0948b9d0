/*
 * Opens the popups of the first tab of the main screen, picks a location or a filter, and checks
 * the list order, the title and the filter summary against the backend replacement. open clicks a
 * tab button and returns the newest popup's content. later lets the popups' 100 ms close delay
 * pass. rows reads the texts of the rows on screen, and tap clicks a row by its adapter position.
 * launch, fix, drag and the list assertions come from NearbyJobsTest.
 */
package com.android.shangjieba;

import static com.android.shangjieba.NearbyJobsTest.assertShops;
import static com.android.shangjieba.NearbyJobsTest.drag;
import static com.android.shangjieba.NearbyJobsTest.fix;
import static com.android.shangjieba.NearbyJobsTest.launch;
import static com.android.shangjieba.NearbyJobsTest.list;
import static com.android.shangjieba.NearbyJobsTest.row;
import static com.android.shangjieba.NearbyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;

/** The location and filter popups of tab 1 change the title and the list. */
public class AreaJobsTest extends BackendTestCase {

	/** Taps the button of tab 1 that opens a popup, and returns the popup's content. */
	private static View open(BaseSlidingFragmentActivity activity, int button) {
		activity.findViewById(button).performClick();
		// Runs the main looper so the popup shown by queued work exists before the newest one is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Lets the 100 ms the popups wait before they close pass. */
	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The texts of the rows a list of the location popup shows. */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<>();
		// Reads only rows that exist as child views, so rows scrolled out of view are not
		// included.
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		return texts;
	}

	private static void tap(ListView list, int position) {
		// A row's child index is its adapter position minus the first visible position; with first
		// visible 0, position 3 is child 3. Only rows on screen can be tapped.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	/** Opens the street pane and waits for its districts and hot streets. */
	private static View streetPane(BaseSlidingFragmentActivity activity) {
		View popup = open(activity, R.id.surround_location);
		// The street tab loads its lists from the replacement, so the helper waits until both the
		// districts and the hot streets show.
		popup.findViewById(R.id.popupwindow_location_radio_street_btn).performClick();
		ListView districts = popup.findViewById(R.id.popupwindow_location_radio_street_list1);
		ListView streets = popup.findViewById(R.id.popupwindow_location_radio_street_list2);
		waitFor(() -> rows(districts, R.id.list_item_locat_dist_text).equals(List.of("热门街区", "静安", "黄浦", "徐汇"))
				&& rows(streets, R.id.list_item_locat_dist_text).equals(List.of("南京西路", "淮海中路", "新天地 北里")));
		return popup;
	}

	@Test
	public void relocateFollowsTheNewFix() {
		// Starts at the Shanghai coordinates; the title must read 上海 and the shops come in this
		// order.
		BaseSlidingFragmentActivity activity = launch(121.4737, 31.2304);
		waitFor(() -> text(activity, R.id.surround_title).equals("上海"));
		assertShops(activity, "6", "12", "9", "2", "5", "1", "7", "8", "3", "4");

		// Moves the fix to Hangzhou, then taps relocate in the popup, which closes only after the
		// 100 ms delay.
		fix(120.1551, 30.2741);
		open(activity, R.id.surround_location).findViewById(R.id.popupwindow_location_locat).performClick();
		later();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertShops(activity, "14", "13", "15");
		assertEquals("杭州", text(activity, R.id.surround_title));

		// Beijing is no city the service has: the city found before stays.
		fix(116.4074, 39.9042);
		open(activity, R.id.surround_location).findViewById(R.id.popupwindow_location_locat).performClick();
		later();
		waitFor(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("杭州", text(activity, R.id.surround_title));
		// The city id stays at Hangzhou's value, 2.
		assertEquals(2, ((SysBaseApplication) activity.getApplication()).getCityId());
	}

	@Test
	public void switchCity() {
		// Waits for the first 10 Storing rows so the list is loaded before any popup opens.
		BaseSlidingFragmentActivity activity = launch(0, 0);
		NearbyJobsTest.rows(activity, Storing.class, 10);
		View popup = open(activity, R.id.surround_location);
		popup.findViewById(R.id.popupwindow_location_radio_city_btn).performClick();
		ListView cities = popup.findViewById(R.id.popupwindow_location_radio_city_list);
		waitFor(() -> rows(cities, R.id.list_item_locat_city_text).equals(List.of("杭州", "上海")));

		// Row 0 is 杭州. The popup closes at once here, so no later() is needed.
		tap(cities, 0);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertShops(activity, "13", "14", "15");
		assertEquals("杭州", text(activity, R.id.surround_title));
	}

	@Test
	public void districtStreetAndHotStreet() {
		BaseSlidingFragmentActivity activity = launch(0, 0);
		NearbyJobsTest.rows(activity, Storing.class, 10);
		View popup = streetPane(activity);
		ListView districts = popup.findViewById(R.id.popupwindow_location_radio_street_list1);
		ListView streets = popup.findViewById(R.id.popupwindow_location_radio_street_list2);
		// District 3 is 徐汇; its streets replace the hot ones, and tapping 全部 lists the whole
		// district with the district name as title.
		tap(districts, 3);
		waitFor(() -> rows(streets, R.id.list_item_locat_dist_text).equals(List.of("全部", "衡山路")));
		tap(streets, 0);
		later();
		assertShops(activity, "10", "11");
		assertEquals("徐汇", text(activity, R.id.surround_title));

		streetPane(activity);
		// streetPane reopens on the hot streets, so the old list objects are reused. District 2 is
		// 黄浦, and its row 3, 新天地 北里, becomes the title.
		tap(districts, 2);
		waitFor(() -> rows(streets, R.id.list_item_locat_dist_text).equals(List.of("全部", "南京东路", "淮海中路", "新天地 北里")));
		tap(streets, 3);
		later();
		assertShops(activity, "9", "12");
		assertEquals("新天地 北里", text(activity, R.id.surround_title));

		streetPane(activity);
		// Tapping hot street 1, 淮海中路, filters by it without first choosing a district.
		tap(streets, 1);
		later();
		assertShops(activity, "7", "8");
		assertEquals("淮海中路", text(activity, R.id.surround_title));
	}

	@Test
	public void quickTapsShowTheRowsOfTheLastOnly() {
		BaseSlidingFragmentActivity activity = launch(0, 0);
		NearbyJobsTest.rows(activity, Storing.class, 10);
		View popup = open(activity, R.id.surround_location);
		// The street tab is clicked three times before its rows arrive, and only one set of four
		// districts must appear.
		for (int i = 0; i < 3; i++) // open, close and open the street pane before its rows come
			popup.findViewById(R.id.popupwindow_location_radio_street_btn).performClick();
		ListView districts = popup.findViewById(R.id.popupwindow_location_radio_street_list1);
		ListView streets = popup.findViewById(R.id.popupwindow_location_radio_street_list2);
		waitFor(() -> rows(districts, R.id.list_item_locat_dist_text).size() == 4);
		tap(districts, 3);
		// The second district is tapped before the streets of the first arrive; the list must end
		// with 黄浦's streets, not 徐汇's.
		tap(districts, 2); // before the streets of the first come
		waitFor(() -> rows(streets, R.id.list_item_locat_dist_text).size() > 1);
		assertEquals(List.of("全部", "南京东路", "淮海中路", "新天地 北里"), rows(streets, R.id.list_item_locat_dist_text));
		assertEquals(List.of("热门街区", "静安", "黄浦", "徐汇"), rows(districts, R.id.list_item_locat_dist_text));
	}

	/** Drags the slider of a range bar from one value (0–100) to another. */
	private static void slide(View bar, float from, float to) {
		// Mirrors RangeSeekBar's mapping: r is its 10dp thumb radius, w the track between the
		// insets, and y the bar's middle.
		float r = 10 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r, y = bar.getHeight() / 2f;
		// Example: width 220 at density 1 gives r 10 and w 200, so the value 7 is x = 10 +
		// 0.07*200 = 24.
		drag(bar, r + from / 100 * w, y, r + to / 100 * w, y);
	}

	@Test
	public void filterByCategoryDistanceAndPrice() {
		BaseSlidingFragmentActivity activity = launch(121.4600, 31.2175);
		assertShops(activity, "7", "8", "1", "2", "9", "12", "10", "11", "3", "4");
		View popup = open(activity, R.id.surround_filter);
		popup.findViewById(R.id.popupwindow_filter_btn2).performClick();
		View seekBar = popup.findViewById(R.id.popupwindow_filter_seekbar);
		// The SeekBar track excludes its padding; the drag runs from the right end to 20% of the
		// track, which the summary shows as 1km以内.
		float left = seekBar.getPaddingLeft(), width = seekBar.getWidth() - left - seekBar.getPaddingRight();
		drag(seekBar, left + width, seekBar.getHeight() / 2f, left + width * 0.2f, seekBar.getHeight() / 2f);
		// Moves the low thumb from 0 to 7, then the high thumb from 100 to 35; the summary reads
		// the prices these values give.
		slide(popup.findViewById(R.id.popupwindow_filter_betweens), 0, 7);
		slide(popup.findViewById(R.id.popupwindow_filter_betweens), 100, 35);
		popup.findViewById(R.id.popupwindow_filter_done).performClick();

		assertShops(activity, "8");
		assertTrue(activity.findViewById(R.id.surround_line2).isShown());
		assertEquals("您选择了 | 上装 | 1km以内 | ￥500--￥3,000", text(activity, R.id.surround_selected_text));
		// The started intent carries CId 11 for row 1 of the filtered list.
		list(activity).performItemClick(row(activity, 1), 1, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(11, started.getIntExtra("CId", 0));
	}

	@Test
	public void clearTheFilter() {
		BaseSlidingFragmentActivity activity = launch(0, 0);
		NearbyJobsTest.rows(activity, Storing.class, 10);
		View popup = open(activity, R.id.surround_filter);
		// Filters by 内衣 with only a lower price. No shop matches, so the no-result view appears
		// and the list is empty.
		popup.findViewById(R.id.popupwindow_filter_btn5).performClick();
		slide(popup.findViewById(R.id.popupwindow_filter_betweens), 0, 7);
		popup.findViewById(R.id.popupwindow_filter_done).performClick();
		waitFor(() -> activity.findViewById(R.id.surround_no_result).isShown());
		assertShops(activity);
		assertEquals("您选择了 | 内衣 | ￥500--不限", text(activity, R.id.surround_selected_text));

		// Cancelling toasts, restores the unfiltered list in its default order and hides the
		// summary line and the no-result view.
		activity.findViewById(R.id.surround_selected_cancel_btn).performClick();
		assertEquals("您已取消筛选条件限制", ShadowToast.getTextOfLatestToast());
		assertShops(activity, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
		assertFalse(activity.findViewById(R.id.surround_line2).isShown());
		assertFalse(activity.findViewById(R.id.surround_no_result).isShown());
	}
}
