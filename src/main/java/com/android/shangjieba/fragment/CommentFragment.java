/*
 * Shows a paged list of comments for whichever detail activity hosts it, a store screen or a Dapei
 * screen. onActivityCreated adds the footer, attaches the adapter and scroll listener, then
 * fetches page 1. onScroll marks when the bottom is reached, and onScrollStateChanged then fetches
 * the next page with a fresh ContentTask. onPostExecute appends the rows and closes paging once
 * count reaches totalCount or a fetch returns null. The fields page, count, totalCount,
 * footerState and task are shared between the scroll callbacks and the task.
 */
package com.android.shangjieba.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.shangjieba.R;
import com.android.shangjieba.adapter.MyCommentListViewAdapter;
import com.android.shangjieba.entity.Comment;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;

import java.util.ArrayList;

/**
 * 店铺与搭配评论碎片
 */
public class CommentFragment extends BaseFragment implements AbsListView.OnScrollListener {

	private View mView;
	private ListView listView;
	private MyCommentListViewAdapter adapter;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * come records the host activity: 1 for store, 2 for Dapei, and 0 for anything else, in which
	 * case the touch listener does nothing; count is the running total of loaded comments,
	 * compared against the server's totalCount.
	 */
	private int page = 1, totalCount, count = 0, come = 0;
	/**
	 * footerState stays true while more pages may exist; isLastRow is set once the last row is
	 * visible and cleared when a load starts.
	 */
	private boolean footerState, isLastRow = false;
	private StoreDetailFragmentActivity sd;
	private DapeiDetailFragmentActivity dd;
	private String shopId, dapeiId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.listview, null);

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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findView();
		initAdapter();
		// findView has already added the footer, so it is attached before setAdapter, which older
		// ListView versions require.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		init();
		setListener();

	}

	private void findView() {
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		// The inflated layout root must itself be a ListView, or this cast throws.
		listView = (ListView) mView;
		listView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Comment> items = new ArrayList<Comment>();
		adapter = new MyCommentListViewAdapter(getActivity(), items);
	}

	private void init() {
		// 加载中
		mFooterView.setState(2);

		if (getActivity() instanceof StoreDetailFragmentActivity) {
			come = 1;
			sd = (StoreDetailFragmentActivity) getActivity();
			shopId = sd.getShopId();
			String url = "https://api.shop.example:8080/shops/" + shopId + "/comments.json?"
					+ "page=" + page;
			Log.d("测试", "url:" + url);
			// This is the task field's initial instance; an AsyncTask can execute only once, so
			// later pages create new ones.
			task.execute(url);

		} else if (getActivity() instanceof DapeiDetailFragmentActivity) {
			come = 2;

			dd = (DapeiDetailFragmentActivity) getActivity();
			dapeiId = dd.getDapeiId();
			String url = "https://api.shop.example:8080/items/" + dapeiId
					+ "/comments.json?" + "page=" + page;
			Log.d("测试", "url:" + url);
			task.execute(url);
		}

	}

	private void setListener() {
		// 触摸列表时阻止外层ScrollView拦截事件，抬起时恢复
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// ACTION_UP hands scrolling back to the host's scroll view; every other action,
				// including DOWN, MOVE and CANCEL, keeps the list in control.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (come == 1) {
						((StoreDetailFragmentActivity) getActivity())
								.getScrollView()
								.requestDisallowInterceptTouchEvent(false);
					} else if (come == 2) {
						((DapeiDetailFragmentActivity) getActivity())
								.getScrollView()
								.requestDisallowInterceptTouchEvent(false);
					}

				} else {
					if (come == 1) {
						((StoreDetailFragmentActivity) getActivity())
								.getScrollView()
								.requestDisallowInterceptTouchEvent(true);
					} else if (come == 2) {
						((DapeiDetailFragmentActivity) getActivity())
								.getScrollView()
								.requestDisallowInterceptTouchEvent(true);
					}

				}
				// Returning false lets the ListView still process the event and scroll itself.
				return false;
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so with 5 + 6 == 11 the footer is on screen; the > 1
		// check ignores a list holding only the footer.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads fire when scrolling becomes idle or flinging after the bottom was reached, not
		// while the finger is still dragging.
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// The RUNNING check prevents overlapping requests, and footerState false stops
			// requests after the last page.
			if (task.getStatus() != AsyncTask.Status.RUNNING && footerState) {

				// 加载中
				mFooterView.setState(2);

				// page is advanced before the URL is built, so the first scroll load requests
				// page=2.
				page++;

				task = new ContentTask();
				if (getActivity() instanceof StoreDetailFragmentActivity) {
					String url = "https://api.shop.example:8080/shops/" + shopId
							+ "/comments.json?" + "page=" + page;
					Log.d("测试", "url:" + url);
					task.execute(url);

				} else if (getActivity() instanceof DapeiDetailFragmentActivity) {

					String url = "https://api.shop.example:8080/items/" + dapeiId
							+ "/comments.json?" + "page=" + page;
					Log.d("测试", "url:" + url);
					task.execute(url);
				}

				isLastRow = false;
			}

		}

	}

	/**
	 * Field initializers run at construction, so this task exists before onActivityCreated calls
	 * init.
	 */
	ContentTask task = new ContentTask();

	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Comment>> {

		@Override
		protected ArrayList<Comment> doInBackground(String... params) {
			ArrayList<Comment> list = JSONUtil.getComment(params[0]);
			// count and totalCount are written on the worker thread and read in onPostExecute on
			// the main thread.
			totalCount = JSONUtil.getTotalCount();

			if (list != null) {
				count += list.size();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Comment> result) {

			// count is still 0 only when nothing has loaded yet; only a store host is told to show
			// its empty view.
			if (count == 0) {
				if (getActivity() instanceof StoreDetailFragmentActivity) {
					sd.showNoResult();

				}
			}

			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}

			// Example: with totalCount 25 and pages of 10, count goes 10, 20, 25, and paging
			// closes after the third fetch; a null result also ends paging for good.
			if (count == totalCount || result == null) {
				// 已全部加载
				mFooterView.setState(0);
				footerState = false;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() instanceof StoreDetailFragmentActivity) {
			// Hides the empty view that onPostExecute may have shown in the store host.
			sd.hideNoResult();
		}
	}

}
