/*
 * Shows Dapei entries in a multi-column list and loads them page by page from one of two
 * endpoints, picked by the type of the hosting activity. A MoreSearchFragmentActivity host gets a
 * keyword search, and a MoreCollectionFragmentActivity host gets a user's favorites.
 * onActivityCreated builds the footer, adapter and listeners and fires the first ContentTask.
 * Later pages start in onScrollStateChanged once onScroll has flagged the last row. ContentTask
 * parses each page off the UI thread, keeps a running count against the server total, and appends
 * results on the UI thread; paging stops for good once footerState turns false.
 */
package com.android.shangjieba.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.SearchDapeiPinterestViewAdapter;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreCollectionFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreSearchFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

public class Right1SearchDapeiFragment extends BaseFragment implements
		PLA_AbsListView.OnScrollListener {

	private View mView;
	/**
	 * Starts at 1 for the request sent by init and is incremented before each later request.
	 */
	private int page = 1;
	private String uId;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * True while more pages may exist; set in findView and cleared for good in onPostExecute,
	 * after which onScrollStateChanged never loads again.
	 */
	private boolean footerState;
	/**
	 * Running total of entries fetched across all pages, added on the background thread; compared
	 * with totalCount to detect the end and with 0 to detect an empty search.
	 */
	private int count = 0;
	private SysBaseApplication myApplication;
	/**
	 * Set by onScroll when the end of the list is visible, then consumed and reset by
	 * onScrollStateChanged.
	 */
	private boolean isLastRow = false;
	/**
	 * Overwritten from JSONUtil.getTotalCount after every fetched page.
	 */
	private int totalCount;
	private SearchDapeiPinterestViewAdapter adapter;
	private MoreSearchFragmentActivity ms;
	private String content;
	// 判断进入搜索页面的步骤
	private int come = 0;
	private MultiColumnListView mAdapterView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If inflation throws, the exception is only printed and null is returned as the
		// fragment's view.
		try {
			mView = inflater.inflate(R.layout.pinterest_list, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	 * Order matters: findView creates mFooterView and mAdapterView before the adapter is attached,
	 * and init uses the footer and sends the first request, so it must come after them. An
	 * exception skips every later step and is only printed.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			myApplication = (SysBaseApplication) getActivity().getApplication();
			findView();
			initAdapter();
			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			init();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以下是自定义方法
	 */
	private void findView() {
		try {
			mFooterView = new ListViewFooterLinearLayout(getActivity());
			mAdapterView = (MultiColumnListView) mView.findViewById(R.id.pinterest_list);
			mAdapterView.addFooterView(mFooterView, null, false);
			footerState = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAdapter() {
		try {
			ArrayList<Dapei> dapeilist = new ArrayList<Dapei>();
			adapter = new SearchDapeiPinterestViewAdapter(getActivity(),
					dapeilist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		try {
			// 2 = loading
			mFooterView.setState(2);
			uId = myApplication.myShangJieBa.getId();

			// The host type picks the data source; with any other host no request is sent and the
			// footer stays in the loading state.
			if (getActivity() instanceof MoreSearchFragmentActivity) {
				come = 2;
				ms = (MoreSearchFragmentActivity) getActivity();
				content = ms.getContent();

				String url = "https://api.fashion.example:8080/dapei/info/search.json"
						+ "?q=" + content
						+ "&page=" + page;
				// This uses the task built by the field initializer; an AsyncTask instance can run
				// only once, so later pages create a new ContentTask.
				task.execute(url);

			} else if (getActivity() instanceof MoreCollectionFragmentActivity) {
				come = 1;

				// The logged-in user's id is the default; a viewed user id other than "-1"
				// replaces it, so that user's favorites are requested instead.
				if (!((MoreCollectionFragmentActivity) getActivity())
						.getViewedUserId().equals("-1")) {
					uId = ((MoreCollectionFragmentActivity) getActivity())
							.getViewedUserId();
				}
				String url = "https://api.fashion.example:8080/users/" + uId
						+ "/favorite_dapeis.json" + "?page=" + page;
				task.execute(url);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setListener() {
		try {
			// Opens DapeiDetailFragmentActivity with the clicked entry as a serializable "Dapei"
			// extra and its list position as "Position".
			mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(PLA_AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("Dapei",
							(Dapei) adapter.getItem(position));
					intent.setClass(getActivity(),
							DapeiDetailFragmentActivity.class);
					intent.putExtras(mBundle);
					intent.putExtra("Position", position);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row counts as reached when the visible window ends at the final item, e.g.
		// first 8 plus visible 4 equals total 12; more than one item is required.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			try {
				isLastRow = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		try {
			// A page loads only when the last row was reached, no finger is dragging (idle or
			// fling), no fetch is running and footerState still allows more, so two requests for
			// the same page cannot overlap.
			if (isLastRow
					&& scrollState != SCROLL_STATE_TOUCH_SCROLL
					&& task.getStatus() != android.os.AsyncTask.Status.RUNNING
					&& footerState) {
				mFooterView.setState(2);
				// Incremented before the URL is built, so the first load triggered by scrolling
				// requests page 2.
				page++;
				task = new ContentTask();
				if (getActivity() instanceof MoreSearchFragmentActivity) {

					String url = "https://api.fashion.example:8080/dapei/info/search.json"
							+ "?q=" + content
							+ "&page=" + page;
					task.execute(url);

				} else if (getActivity() instanceof MoreCollectionFragmentActivity) {
					// The viewed-user rule from init is applied again on every page.
					if (!((MoreCollectionFragmentActivity) getActivity())
							.getViewedUserId().equals("-1")) {
						uId = ((MoreCollectionFragmentActivity) getActivity())
								.getViewedUserId();
					}
					String url = "https://api.fashion.example:8080/users/"
							+ uId + "/favorite_dapeis.json" + "?page="
							+ page;
					task.execute(url);
				}

				// Cleared so the next load waits until onScroll reports the last row again.
				isLastRow = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches and parses one page in doInBackground and updates the adapter in onPostExecute on
	 * the UI thread; count and totalCount are written on the background thread and read afterwards
	 * in onPostExecute.
	 */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Dapei>> {
		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			ArrayList<Dapei> lds = null;
			try {
				lds = JSONUtil.getDapei(params[0], come);
				// Read right after getDapei, so it holds the total reported with the page just
				// parsed.
				totalCount = JSONUtil.getTotalCount();
				if (lds != null) {
					count += lds.size();
					Log.d("测试", "连接：" + params[0]);
					Log.d("测试", "长度：" + lds.size());
				}
			} catch (Exception e) {
				// Any exception during the fetch yields null, which onPostExecute treats as the
				// end of paging.
				e.printStackTrace();
				lds = null;
			}
			return lds;
		}

		protected void onPostExecute(ArrayList<Dapei> result) {
			try {
				//如果内容listsize返回0，为没有查到结果
				if (count == 0
						&& getActivity() instanceof MoreSearchFragmentActivity) {
					ms.showNoResult();
				}
				if (result != null) {
					adapter.addItems(result);
					adapter.notifyDataSetChanged();
				}
				// Example: with totalCount 45 and pages of 20, count goes 20, 40, 45 and the
				// footer is hidden after the third page; a null result ends paging at once.
				if (count == totalCount || result == null) {

					// 0 = hide footer
					mFooterView
							.setState(0);
					footerState = false;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Created with the fragment and used for the first request in init; replaced by
	 * onScrollStateChanged for each later page.
	 */
	ContentTask task = new ContentTask();

	public void onDestroy() {
		super.onDestroy();
		// ms is only set for the search host, which is also the only host whose no-result view
		// onPostExecute can show.
		if (getActivity() instanceof MoreSearchFragmentActivity) {
			ms.hideNoResult();
		}
	}

}
