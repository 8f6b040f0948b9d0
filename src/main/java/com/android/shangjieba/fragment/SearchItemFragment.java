/*
 * Shows Item entries in a multi-column list and pages them in from one of two endpoints chosen by
 * the hosting activity. A MoreSearchFragmentActivity host gets a keyword search tied to the
 * application's city id, and a MoreCollectionFragmentActivity host gets a user's favorite items.
 * onActivityCreated wires the footer, adapter and listeners, then init sends the first request.
 * onScroll flags the last row, and onScrollStateChanged fetches the next page. ContentTask parses
 * each page with JSONUtil.getLoving off the UI thread and stops paging when its running count
 * matches the server total or a fetch returns null.
 */
package com.android.shangjieba.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.SearchItemPinterestViewAdapter;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreCollectionFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreSearchFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

public class SearchItemFragment extends BaseFragment implements PLA_AbsListView.OnScrollListener {

	private View mView;
	private int page = 1;
	/**
	 * Overwritten in init from the application and sent with every search request; the favorites
	 * URL does not use it.
	 */
	private int cityId = 1;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * True while more pages may be loaded; cleared for good in onPostExecute, which ends all
	 * further scroll loading.
	 */
	private boolean footerState;
	/**
	 * Sum of entries fetched over all pages, added on the background thread and compared with
	 * totalCount and with 0 in onPostExecute.
	 */
	private int count = 0;
	private SearchItemPinterestViewAdapter adapter;
	private SysBaseApplication myApplication;
	private boolean isLastRow = false;
	private int totalCount;
	private MoreSearchFragmentActivity ms;
	// 用作进入搜索页面的标识
	private int come = 0;
	private String content;
	private String uId;
	private MultiColumnListView mAdapterView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.pinterest_list3, null);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * No exception is caught here, so a failure in any step propagates out of this lifecycle call.
	 * findView must run before init, which sets the footer state and sends the first request.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication = (SysBaseApplication) getActivity().getApplication();
		findView();
		initAdapter();
		mAdapterView.setAdapter(adapter);
		mAdapterView.setOnScrollListener(this);
		init();
		setListener();
	}

	/* 以下是自定义方法 */
	private void findView() {
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		mAdapterView = (MultiColumnListView) mView.findViewById(R.id.pinterest_list3);
		mAdapterView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Item> items = new ArrayList<Item>();
		adapter = new SearchItemPinterestViewAdapter(getActivity(), items);
	}

	private void init() {
		// 2 = loading
		mFooterView.setState(2);

		// Both ids are read from the application each time the fragment is set up.
		cityId = myApplication.getCityId();
		uId = myApplication.myShangJieBa.getId();

		if (getActivity() instanceof MoreSearchFragmentActivity) {
			come = 1;
			ms = (MoreSearchFragmentActivity) getActivity();
			content = ms.getContent();

			String url = "https://api.fashion.example:8080/item/info/search.json"
					+ "?q=" + content + "&page="
					+ page + "&city_id=" + cityId + "&";
			task.execute(url);

		} else if (getActivity() instanceof MoreCollectionFragmentActivity) {
			come = 3;

			// A viewed user id other than "-1" replaces the logged-in user's id, so that user's
			// favorite items are requested.
			if (!((MoreCollectionFragmentActivity) getActivity())
					.getViewedUserId().equals("-1")) {
				uId = ((MoreCollectionFragmentActivity) getActivity())
						.getViewedUserId();
			}

			String url = "https://api.fashion.example:8080/users/" + uId
					+ "/favorite_items.json" + "?page=" + page;
			task.execute(url);
		}
	}

	private void setListener() {
		// Opens ItemDetailFragmentActivity with the clicked item as a serializable "Item" extra
		// and its list position as "Position".
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("Item", (Item) adapter.getItem(position));
				intent.setClass(getActivity(), ItemDetailFragmentActivity.class);
				intent.putExtras(mBundle);
				intent.putExtra("Position", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the visible window ends at the last item, e.g. first 6 plus visible 4 equals
		// total 10, and the list holds more than one item.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Loads only after the last row was reached, outside a touch drag, with no fetch running
		// and more pages still allowed, so requests never overlap.
		if (isLastRow
				&& scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& task.getStatus() != android.os.AsyncTask.Status.RUNNING
				&& footerState) {
			mFooterView.setState(2);
			page++;
			// A new task is needed because an AsyncTask instance can execute only once.
			task = new ContentTask();

			if (getActivity() instanceof MoreSearchFragmentActivity) {

				String url = "https://api.fashion.example:8080/item/info/search.json"
						+ "?q=" + content
						+ "&page=" + page + "&city_id=" + cityId + "&";
				task.execute(url);

			} else if (getActivity() instanceof MoreCollectionFragmentActivity) {

				if (!((MoreCollectionFragmentActivity) getActivity())
						.getViewedUserId().equals("-1")) {
					uId = ((MoreCollectionFragmentActivity) getActivity())
							.getViewedUserId();
				}

				String url = "https://api.fashion.example:8080/users/" + uId
						+ "/favorite_items.json" + "?page=" + page;
				task.execute(url);
			}
			// Reset so that another load needs onScroll to report the last row again.
			isLastRow = false;
		}
	}

	/**
	 * doInBackground has no exception handling of its own; it updates count and totalCount off the
	 * UI thread, and onPostExecute reads them on the UI thread.
	 */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Item>> {
		@Override
		protected ArrayList<Item> doInBackground(String... params) {

			ArrayList<Item> lds = JSONUtil.getLoving(params[0], come);
			// Taken right after the page is parsed, so it matches the response just read.
			totalCount = JSONUtil.getTotalCount();
			if (lds != null) {
				count += lds.size();
			}
			return lds;
		}

		protected void onPostExecute(ArrayList<Item> result) {
			// Because count is cumulative, the no-result view shows only when every page so far
			// was empty, and only on the search host.
			if (count == 0
					&& getActivity() instanceof MoreSearchFragmentActivity) {
				ms.showNoResult();
			}
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// Example: totalCount 30 with pages of 20 gives count 20 then 30, so the footer hides
			// after the second page; a null result also stops paging.
			if (count == totalCount || result == null) {
				// 0 = hide footer
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	/**
	 * Used by init for the first page and replaced before each later page.
	 */
	ContentTask task = new ContentTask();

	public void onDestroy() {
		super.onDestroy();
		// ms exists only for the search host, the only host for which onPostExecute shows the
		// no-result view.
		if (getActivity() instanceof MoreSearchFragmentActivity) {
			ms.hideNoResult();
		}
	}
}
