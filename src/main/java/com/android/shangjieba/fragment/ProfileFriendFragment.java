/*
 * Shows a paged list of users chosen by checkedNo: followings (1), followers (2) or recommended
 * users (3). The number and the user id come from whichever host activity holds the fragment.
 * Loading follows the same flow as the comment list: the first page comes from init, reaching the
 * bottom triggers a new ContentTask for the next page, and onPostExecute appends rows and closes
 * paging. Only followings and followers request further pages.
 */
package com.android.shangjieba.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.ProfileFriendListViewAdapter;
import com.android.shangjieba.entity.User;
import com.android.shangjieba.fragmentactivity.MoreKolFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFriendFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;

import java.util.ArrayList;

/**
 * 关注、被关注与推荐用户列表碎片
 */
public class ProfileFriendFragment extends BaseFragment implements
		AbsListView.OnScrollListener {

	private View mView;
	private ListView listView;
	private ProfileFriendListViewAdapter adapter;
	/**
	 * checkedNo stays 0 if the host is none of the three activities, and then init sends no
	 * request.
	 */
	private int page = 1, totalCount, count = 0, checkedNo;
	private ListViewFooterLinearLayout mFooterView;
	private boolean footerState, isLastRow = false;
	private SysBaseApplication myApplication;
	private String uId, token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.listview, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication = (SysBaseApplication) getActivity().getApplication();

		// Your own profile uses the stored user id, a friend screen uses the viewed user's id, and
		// the Kol host leaves uId null because the recommended URL does not use it.
		if (getActivity() instanceof MoreProfileFragmentActivity) {
			uId = myApplication.myShangJieBa.getId();
			checkedNo = ((MoreProfileFragmentActivity) getActivity())
					.getCheckedNo();
		} else if (getActivity() instanceof MoreProfileFriendFragmentActivity) {
			uId = ((MoreProfileFriendFragmentActivity) getActivity())
					.getViewedUserId();
			checkedNo = ((MoreProfileFriendFragmentActivity) getActivity())
					.getCheckedNo();
		} else if (getActivity() instanceof MoreKolFragmentActivity) {
			checkedNo = 3;
		}

		findView();
		initAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		init();
		setListener();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void findView() {
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		listView = (ListView) mView;
		listView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<User> items = new ArrayList<User>();
		adapter = new ProfileFriendListViewAdapter(getActivity(), items,
				myApplication);

	}

	private void init() {
		// 加载中
		mFooterView.setState(2);
		// The token is read once here and reused for every later page.
		token = myApplication.myShangJieBa.getAccessToken();

		if (checkedNo == 1) {
			String url = "https://api.shop.example:8080/users/" + uId + "/" + "followings"
					+ ".json?page=" + page + "&token=" + token;
			task.execute(url);
		} else if (checkedNo == 2) {
			String url = "https://api.shop.example:8080/users/" + uId + "/" + "followers"
					+ ".json?page=" + page + "&token=" + token;
			task.execute(url);
		} else if (checkedNo == 3) {
			// The recommended list has no page parameter and is fetched only here.
			String url = "https://api.shop.example:8080/users/" + "info/recommended.json?"
					+ "token=" + token;
			task.execute(url);
		}

	}

	private void setListener() {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount counts the footer, so this is true when the footer is visible, with at
		// least one user row above it.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// Skips loading while a fetch is running or after paging has closed.
			if (task.getStatus() != AsyncTask.Status.RUNNING && footerState) {

				// 加载中
				mFooterView.setState(2);

				// Incremented before the URL is built, so the first scroll load asks for page=2.
				page++;

				task = new ContentTask();

				if (checkedNo == 1) {
					String url = "https://api.shop.example:8080/users/" + uId + "/"
							+ "followings" + ".json?page=" + page + "&token="
							+ token;
					task.execute(url);
				} else if (checkedNo == 2) {
					String url = "https://api.shop.example:8080/users/" + uId + "/"
							+ "followers" + ".json?page=" + page + "&token="
							+ token;
					task.execute(url);
				}

				// Cleared so another load needs the bottom to be reached again.
				isLastRow = false;
			}

		}
	}

	ContentTask task = new ContentTask();

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<User>> {

		@Override
		protected ArrayList<User> doInBackground(String... params) {

			// count and totalCount are updated on the worker thread and read in onPostExecute on
			// the main thread.
			ArrayList<User> list = JSONUtil.getUser(params[0]);
			totalCount = JSONUtil.getTotalCount();

			if (list != null) {
				count += list.size();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}

			// Example: with totalCount 45 and pages of 20, count goes 20, 40, 45, and paging
			// closes after the third page; a null result also closes it.
			if (count == totalCount || result == null) {
				// 已全部加载
				mFooterView.setState(0);
				footerState = false;
			}
		}

	}
}
