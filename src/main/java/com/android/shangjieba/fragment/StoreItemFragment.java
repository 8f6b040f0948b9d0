/*
 * Lists a shop's items in a multi-column list inside StoreDetailFragmentActivity, which it
 * requires as host. Items are paged in from the shop items endpoint with the user's access token
 * and an optional cid parameter. onActivityCreated wires the footer, adapter and listeners, and
 * init fires page 1. onScroll flags the last row, and onScrollStateChanged fetches the following
 * page. A touch listener hands scrolling between the list and the activity's outer scroll view.
 * ContentTask parses each page with JSONUtil.getLoving and stops paging when its running count
 * matches the server total or a fetch returns null.
 */
package com.android.shangjieba.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.MyStaggeredAdapter;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

public class StoreItemFragment extends BaseFragment implements PLA_AbsListView.OnScrollListener {

	private View mView;
	private int page = 1;
	private ListViewFooterLinearLayout mFooterView;
	private boolean footerState;
	/**
	 * The host activity, cast once in onActivityCreated and used to show and hide the no-result
	 * view.
	 */
	private StoreDetailFragmentActivity sd;
	private int count = 0;
	private SysBaseApplication myApplication;
	private boolean isLastRow = false;
	private int totalCount;
	/**
	 * -1 means no cid parameter is sent; any other value from the host is appended to every
	 * request.
	 */
	private int cId = -1;
	private String shopId;
	private String token;

	private MultiColumnListView mAdapterView = null;
	private MyStaggeredAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.pinterest_list3, null);
		return mView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host cast and every setup step share this try; any exception, including a
		// ClassCastException from another host type, skips the remaining steps and shows a long
		// toast.
		try {
			myApplication = (SysBaseApplication) getActivity().getApplication();
			sd = (StoreDetailFragmentActivity) getActivity();
			findView();
			initAdapter();
			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			init();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "无法连接网络", Toast.LENGTH_LONG).show();
		}
	}

	/* 以下是自定义方法 */
	private void findView() {
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		mAdapterView =  (MultiColumnListView) mView.findViewById(R.id.pinterest_list3);
		mAdapterView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Item> items = new ArrayList<Item>();
		adapter = new MyStaggeredAdapter(getActivity(), items, 2);
	}

	private void init() {
		// 2 = loading
		mFooterView.setState(2);
		shopId = ((StoreDetailFragmentActivity) getActivity()).getShopId();
		token = myApplication.myShangJieBa.getAccessToken();
		cId = ((StoreDetailFragmentActivity) getActivity()).getcId();
		String url = "https://api.fashion.example:8080/shops/"+shopId+"/shop_items.json"+"?page=" + page+"&token="+token;
		// The cid parameter is added only when the host supplies a value other than -1, e.g. cId 5
		// appends "&cid=5".
		if (cId != -1) {
			url = url+"&cid="+cId;
		}
		Log.d("测试", "shopId="+shopId+"&page="+page+"&cid="+cId);
		// This runs the task from the field initializer; later pages replace it, since an
		// AsyncTask instance runs only once.
		task.execute(url);
    }
    
    private void setListener() {
    	// While a gesture is in progress the outer scroll view is told not to intercept touches,
    	// so the list scrolls itself; on ACTION_UP interception is allowed again. Returning false
    	// leaves the event to the list's own handling.
    	mAdapterView.setOnTouchListener(new View.OnTouchListener() {

    		@Override
    		public boolean onTouch(View arg0, MotionEvent event) {
    			if (event.getAction() == MotionEvent.ACTION_UP) {
    				((StoreDetailFragmentActivity) getActivity()).getScrollView().requestDisallowInterceptTouchEvent(false);
    			} else {
    				((StoreDetailFragmentActivity) getActivity()).getScrollView().requestDisallowInterceptTouchEvent(true);
    			}
    			return false;
    		}
    	});
    	mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
    			// A click whose position equals the adapter count is ignored, e.g. with 10 items
    			// position 10 does nothing.
    			if (position != adapter.getCount()) {
    				Intent intent = new Intent();
    				Bundle mBundle = new Bundle();
    				((Item)(adapter.getItem(position))).setDistance(((StoreDetailFragmentActivity) getActivity()).getDistance());
    				mBundle.putSerializable("Item", (Item) adapter.getItem(position));
    				intent.setClass(getActivity(), ItemDetailFragmentActivity.class);
    				intent.putExtras(mBundle);
    				startActivity(intent);
    			}
    		}
    	});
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
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Loads only after the last row was reached, outside a touch drag, with no fetch running
		// and more pages still allowed.
		if (isLastRow
				&& scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& task.getStatus() != android.os.AsyncTask.Status.RUNNING
				&& footerState) {
			mFooterView.setState(2);
			page++;
			task = new ContentTask();
			// shopId, token and cId were fixed in init and are reused for every page.
			String url = "https://api.fashion.example:8080/shops/"+shopId+"/shop_items.json"+"?page=" + page+"&token="+token;
			if (cId != -1) {
				url = url+"&cid="+cId;
			}
			task.execute(url);
			// Reset so the next load needs onScroll to report the last row again.
			isLastRow = false;
		}
	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Item>> {
		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			
			// A fixed value of 2 is passed to the parser for every page, and nothing here catches
			// exceptions.
			ArrayList<Item> lds = JSONUtil.getLoving(params[0], 2);
			// Read right after the page is parsed, so it holds the total reported with that page.
			totalCount = JSONUtil.getTotalCount();
			Log.d("测试", "totalCount长度"+totalCount);
			if (lds != null) {
				count += lds.size();
			}
			return lds;
		}

		protected void onPostExecute(ArrayList<Item> result) {
			// Shown whenever no page so far has returned entries, since count is cumulative.
			if (count == 0) {
				sd.showNoResult();
			}
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// Example: totalCount 25 with pages of 20 gives count 20 then 25, hiding the footer
			// after page 2; a null result also ends paging.
			if (count == totalCount || result == null) {
				// 0 = hide footer
				mFooterView.setState(0);
				footerState = false;

			}
		}
	}
	/**
	 * Used for the first request and replaced by onScrollStateChanged for each later page.
	 */
	ContentTask task = new ContentTask();

	public void onDestroy() {
		super.onDestroy();
		// sd is set in onActivityCreated; this hides any no-result view that onPostExecute showed.
		sd.hideNoResult();
	}
}
