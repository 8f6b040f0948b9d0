/*
 * Shows the discount list for a brand or a shop, chosen by which activity hosts it, and loads it
 * from the server one page at a time. onActivityCreated adds a footer, an empty adapter and this
 * fragment as scroll listener, then init starts the first ContentTask. onScroll flags that the
 * list end is visible, and onScrollStateChanged then starts a new task for the next page. Each
 * task parses in the background and adds to count. On the UI thread it appends the items, asks the
 * host to show its empty view if nothing has loaded, and stops paging once count reaches the
 * reported total or a page comes back null.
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
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.MyBrandDiscountListViewAdapter;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.fragmentactivity.BrandDetailDiscountFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.CollapsibleTextViewLinearLayout;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;

import java.util.ArrayList;

/**
 * BrandDetailDiscountFragmentActivity与StoreDetailFragmentActivity共用的DiscountFragment
 */
public class BrandDiscountFragment extends BaseFragment implements
		AbsListView.OnScrollListener {
	private View mView;

	/**
	 * Set by onScroll when the last row, the footer, is on screen, and cleared once the next page
	 * request is sent, so one scroll to the end triggers at most one load.
	 */
	boolean isLastRow = false;// 滚动标记
	private int page = 1;
	private int count = 0;// 已加载的item总数
	/**
	 * Once false, onScrollStateChanged never requests another page for this fragment.
	 */
	private boolean footerState;// 底部可继续加载标志
	/**
	 * Taken from JSONUtil right after each page is parsed, so it holds the value reported with the
	 * latest page.
	 */
	private int totalCount;// 返回的总item数目

	private ListView listView;
	private MyBrandDiscountListViewAdapter adapter;
	private ListViewFooterLinearLayout mFooterView;
	private SysBaseApplication myApplication;

	private String brandId;//某品牌的全部优惠界面使用的变量

	private String shopId;//某门店的全部优惠界面使用的变量

	private String token;
	
	private BrandDetailDiscountFragmentActivity bdd;//某品牌的全部优惠界面Activity
	private StoreDetailFragmentActivity sd;//某门店的全部优惠界面Activity
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.listview, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Any exception thrown while setting up lands in the catch below and only shows a toast,
		// so the list can stay empty with no request made.
		try {
			myApplication = (SysBaseApplication) getActivity().getApplication();
			// The footer is added inside findView before setAdapter runs, because older platform
			// versions reject addFooterView after an adapter is set.
			findView();
			initAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			init();
			setListener();
		} catch (Exception e) {// 无法连接网络
			e.printStackTrace();
			Toast.makeText(getActivity(), "无法连接网络", Toast.LENGTH_LONG).show();
		}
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
		// Passing false makes the footer row unselectable, so it is shown but not treated as a
		// clickable item.
		listView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Discount> items = new ArrayList<Discount>();
		adapter = new MyBrandDiscountListViewAdapter(getActivity(),
				getActivity(), items);
	}

	private void init() {
		// The footer shows the loading state before the request starts, and stays that way until
		// onPostExecute switches it to state 0.
		mFooterView.setState(2);// 正在加载

		token = myApplication.myShangJieBa.getAccessToken();
		// Only one branch runs, so only one of bdd and sd is set; if the host is neither activity,
		// no request is sent and the footer keeps showing loading.
		if (getActivity() instanceof BrandDetailDiscountFragmentActivity) {
			bdd = (BrandDetailDiscountFragmentActivity) getActivity();
			brandId = ((BrandDetailDiscountFragmentActivity) getActivity())
					.getBrandId();
			String url = "https://www.shangjieba.com:8080/brand_admin/brands/"
					+ brandId + "/brand_discounts.json?page=" + this.page+"&token=" + token;
			task.execute(url);
		} else if (getActivity() instanceof StoreDetailFragmentActivity) {
			sd = (StoreDetailFragmentActivity) getActivity();
			shopId = ((StoreDetailFragmentActivity) getActivity()).getShopId();
			String url = "https://www.shangjieba.com:8080/shops/"
					+ shopId + "/shop_discounts.json?page="
					+ this.page+"&token=" + token;
			// The URL is split at "&token=" so that only the part before the token is logged.
			Log.d("测试", "url=" + url.split("&token=")[0]);
			task.execute(url);

		}
	}

	private void setListener() {
		if (getActivity() instanceof StoreDetailFragmentActivity) {//对ScrollView的滚动事件做拦截，防止滚动冲突
			listView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// Every action except ACTION_UP keeps the outer scroll view from stealing the
					// gesture, so the list scrolls by itself; on release the scroll view may
					// intercept touches again.
					if(event.getAction() == MotionEvent.ACTION_UP){
						((StoreDetailFragmentActivity) getActivity()).getScrollView().requestDisallowInterceptTouchEvent(false);
					}else{
						((StoreDetailFragmentActivity) getActivity()).getScrollView().requestDisallowInterceptTouchEvent(true);
					}
					// Returning false leaves the event unconsumed, so the ListView still handles
					// scrolling and clicks.
					return false;
				}
			});
		}
	}

	/**
	 * A task instance can run only once, so a new one is built for each page; its result type is
	 * the parsed page, or null.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Discount>> {

		@Override
		protected ArrayList<Discount> doInBackground(String... params) {// 解析json
			ArrayList<Discount> discountList = JSONUtil.getDiscount(params[0],3);
			// The total is read right after getDiscount, so it matches the page just parsed. count
			// and totalCount are written here on the worker thread and read later in
			// onPostExecute.
			totalCount = JSONUtil.getTotalCount();// 获取item总数
			if (discountList != null) {
				count += discountList.size();
			}
			return discountList;
		}

		@Override
		protected void onPostExecute(ArrayList<Discount> result) {
			// count is the running total over all pages, so the host's empty view is shown only if
			// the first page brings no items.
			if (count == 0) {
				if(getActivity() instanceof StoreDetailFragmentActivity){
					sd.showNoResult();
				}else if(getActivity() instanceof BrandDetailDiscountFragmentActivity){
					bdd.showNoResult();
				}
			}
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}

			// Paging ends when every reported item has loaded or a page comes back null. For
			// example, with a total of 25 and pages of 10, count goes 10, 20, 25, and the third
			// page sets the footer to state 0.
			if (count == totalCount || result == null) {
				mFooterView.setState(0);// 已全部加载
				footerState = false;
			}
		}

	}

	// Listview滚动事件重写函数
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 获得当前页面最大索引值，与totalItemcount比较。
		// 如果相等说明到头（滑动到底部）。
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			// totalItemCount includes the footer, so a value of 1 means only the footer is present
			// and no load is triggered. Example: first 5 + visible 3 = total 8 marks the last row.
			if (totalItemCount > 1) {
				isLastRow = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when the end was reached, the finger is no longer dragging (idle or
		// fling), no task is running and paging is still open.
		if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& task.getStatus() != AsyncTask.Status.RUNNING && footerState) {
			mFooterView.setState(2);// 正在加载
			// page is raised before the URL is built, so the first scroll load asks for page 2.
			page++;

			// The finished task cannot be executed again, so a fresh ContentTask replaces it,
			// which onScrollStateChanged checks on the next scroll.
			task = new ContentTask();
			if (getActivity() instanceof BrandDetailDiscountFragmentActivity) {
				brandId = ((BrandDetailDiscountFragmentActivity) getActivity())
						.getBrandId();
				String url = "https://www.shangjieba.com:8080/brand_admin/brands/"
						+ brandId + "/brand_discounts.json?page=" + page+"&token=" + token;
				task.execute(url);
			} else if (getActivity() instanceof StoreDetailFragmentActivity) {
				shopId = ((StoreDetailFragmentActivity) getActivity()).getShopId();
				String url = "https://www.shangjieba.com:8080/shops/"
						+ shopId + "/shop_discounts.json?page="
						+ this.page+"&token=" + token;

				task.execute(url);
			}
			// Clearing the flag means a new scroll to the end is needed before the next page is
			// requested.
			isLastRow = false;
		}
	}

	/**
	 * Created with the fragment, before onActivityCreated, so that init can execute it for page 1.
	 */
	ContentTask task = new ContentTask();

	@Override
	public void onDestroy() {

		new CollapsibleTextViewLinearLayout(getActivity());
		// Empties the static myStatus held by CollapsibleTextViewLinearLayout when this fragment
		// is destroyed.
		CollapsibleTextViewLinearLayout.myStatus.clear();

		// Hides the host's empty view, using the same activity-type check that picked bdd or sd in
		// init.
		if(getActivity() instanceof StoreDetailFragmentActivity){
			sd.hideNoResult();
		}else if(getActivity() instanceof BrandDetailDiscountFragmentActivity){
			bdd.hideNoResult();
		}
		super.onDestroy();
	}

}
