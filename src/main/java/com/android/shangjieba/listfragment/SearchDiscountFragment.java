/*
 * Shows a paged list of discounts, either as search results or as a user's favorites, and picks
 * the mode from the type of the hosting activity. init stores that mode in come and builds the
 * first page's URL from the search text and city id, or from the user id. It then runs a
 * ContentTask, and the scroll callbacks use isLastRow, footerState and task to request later pages
 * the same way. Each finished task appends its page to the adapter and shows the search activity's
 * no-result view when nothing has loaded. Paging stops when the loaded count reaches the total or
 * a page is null, and tapping a row opens the discount's shop.
 */
package com.android.shangjieba.listfragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.SearchDiscountListViewAdapter;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.fragmentactivity.MoreCollectionFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreSearchFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 事件ListItem界面
 * 
 * 根据进入的界面显示出相应类型的ListItem，1代表搜索结果，2代表收藏事件
 */
public class SearchDiscountFragment extends ListFragment implements
		AbsListView.OnScrollListener {

	// 通过findView方法找到它们
	private ListView listView;
	/**
	 * Created empty in initAdapter; pages are appended through addItems.
	 */
	private SearchDiscountListViewAdapter adapter;
	// 第几页,城市Id，总数,以及已加载的数量
	private int page = 1, cityId = 1, totalCount, count = 0;
	private ListViewFooterLinearLayout mFooterView;
	private View mView;
	// 是否加载完毕，底部footer显示状态
	private boolean footerState;
	/**
	 * Raised in onScroll and cleared after onScrollStateChanged starts a load.
	 */
	private boolean isLastRow = false;
	// 继承自Application的对象
	private SysBaseApplication myApplication;
	// 搜索内容
	private String content;
	// 异步任务
	ContentTask task = new ContentTask();
	// 标记是从什么界面进来的，1=MoreSearchFragmentActivity、2=MoreCollectionFragmentActivity
	private int come = 0;
	// 该登录用户的Id
	private String uId;
	// 绑定在MoreSearchFragmentActivity上
	private MoreSearchFragmentActivity ms;

	/**
	 * 创建View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Create, or inflate the Fragment's UI, and return it.
		mView = inflater.inflate(R.layout.listview, null);
		return mView;
	}

	/**
	 * 当所在的 Activity 被执行完Activity.onCreate()方法时调用
	 * 
	 * 在此方法中，完成对界面上的各控件的初始化和界面上一些参数配置。
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication = (SysBaseApplication) getActivity().getApplication();

		// 找到对应的控件，初始化adapter并为listView设置adapter，然后加载第一页
		try {
			// An exception anywhere in this setup is only printed, which leaves the fragment with
			// whatever steps finished before it.
			findView();
			initAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);

			init();
			// 设置监听
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	


	/**
	 * 暂停时通知统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * 回到前台时通知统计并重新启用列表
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		listView.setEnabled(true);
	}

	private void findView() {
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		listView = (ListView) mView;
		// Added before setAdapter with isSelectable false, so clicks reach only discount rows
		// while the footer still counts in onScroll's totalItemCount.
		listView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Discount> items = new ArrayList<Discount>();
		adapter = new SearchDiscountListViewAdapter(getActivity(), items);
	}

	private void init() {
		mFooterView.setState(2);
		// 从Application对象中获得cityId
		cityId = myApplication.getCityId();
		uId = myApplication.myShangJieBa.getId();
		// A host that is neither activity type leaves come at 0 and starts no request, so the
		// footer stays in state 2.
		if (getActivity() instanceof MoreSearchFragmentActivity) {
			come = 1;
			// 获得实例，获取内容信息
			ms = (MoreSearchFragmentActivity) getActivity();
			// content and cityId are read once here and reused for every later search page.
			content = ms.getContent();
			String url = "https://www.shopping-app.example:8080/discount/info/search.json?"
					+ "q="
					+ content
					+ "&page="
					+ page
					+ "&city_id="
					+ cityId
					+ "&";
			// Runs the task built by the field initializer. An AsyncTask can execute only once, so
			// later pages create a new one.
			task.execute(url);
		} else if (getActivity() instanceof MoreCollectionFragmentActivity) {
			// 获得活动实例，来区别是我的还是他的收藏事件
			come = 2;
			// getViewedUserId must not return null here. The same check runs again for every later
			// page.
			if (!((MoreCollectionFragmentActivity) getActivity()).getViewedUserId()
					.equals("-1")) {
				// 判断此时进入的是不是当前用户的收藏事件，如果不是，则使用该用户的Id
				uId = ((MoreCollectionFragmentActivity) getActivity())
						.getViewedUserId();
			}
			String url = "https://www.shopping-app.example:8080/users/" + uId
					+ "/favorite_discounts.json?" + "page=" + page;
			task.execute(url);
		}
	}

	private void setListener() {
		// ListView监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击事件实现
				Intent intent = new Intent();
				intent.setClass(getActivity(), StoreDetailFragmentActivity.class);
				// Come 2 and Position -1 are passed for every row in either mode; only ShopId
				// depends on the tapped item.
				intent.putExtra("Come", 2);
				Log.d("测试", "shopId=" + ((Discount)adapter.getItem(position)).getShop_id());
				intent.putExtra("ShopId", ((Discount)adapter.getItem(position)).getShop_id());
				intent.putExtra("Position", -1);
				startActivity(intent);
			}

		});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 是否需要加载
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once scrolling has settled or is flinging with the last row shown, no fetch
		// running and more pages expected. page is raised first, so the first scroll load requests
		// page 2.
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& task.getStatus() != AsyncTask.Status.RUNNING
				&& footerState == true) {
			mFooterView.setState(2);
			page++;
			task = new ContentTask();
			if (getActivity() instanceof MoreSearchFragmentActivity) {
				String url = "https://www.shopping-app.example:8080/discount/info/search.json?"
						+ "q=" + content + "&page=" + page + "&city_id=" + cityId + "&";
				task.execute(url);
			} else if (getActivity() instanceof MoreCollectionFragmentActivity) {
				// Unlike the search path, which reuses content and cityId, this path recomputes
				// uId from the host before each page.
				if (!((MoreCollectionFragmentActivity) getActivity())
						.getViewedUserId().equals("-1")) {
					// 判断此时进入的是不是当前用户的收藏事件，如果不是，则使用该用户的Id
					uId = ((MoreCollectionFragmentActivity) getActivity())
							.getViewedUserId();
				}
				String url = "https://www.shopping-app.example:8080/users/" + uId
						+ "/favorite_discounts.json?" + "page=" + page;
				task.execute(url);
			}
			isLastRow = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ms is assigned only in init for the search host, so the same instanceof check guards its
		// use here.
		if (getActivity() instanceof MoreSearchFragmentActivity) {
			ms.hideNoResult();
		}
	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Discount>> {

		protected ArrayList<Discount> doInBackground(String... params) {
			// come is passed to JSONUtil.getDiscount, so search and favorites pages go through the
			// same call with different mode values.
			ArrayList<Discount> temp = JSONUtil.getDiscount(params[0], come);
			SearchDiscountFragment.this.totalCount = JSONUtil.getTotalCount();
			// 累计已加载的数量
			if (temp != null) {
				count += temp.size();
			}
			return temp;
		}

		protected void onPostExecute(ArrayList<Discount> result) {
			// count is cumulative, so this fires only when no page so far has added anything, such
			// as a search whose first page is empty or null.
			if (count == 0) {
				if (getActivity() instanceof MoreSearchFragmentActivity) {
					ms.showNoResult();
				}
			}
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}

			// Example: totalCount 12 with pages of 10 and 2 reaches count 12 after page 2 and
			// hides the footer; a null page stops paging at once.
			if (SearchDiscountFragment.this.count == SearchDiscountFragment.this.totalCount
					|| result == null) {
				// 加载完毕，隐藏footer
				mFooterView.setState(0);
				SearchDiscountFragment.this.footerState = false;
			}
		}
	}
}
