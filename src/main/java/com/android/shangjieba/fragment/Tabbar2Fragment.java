/*
 * Shows a paged list of dapei entries from a web service under a header view, with a footer shown
 * while loading. onActivityCreated wires the list and starts the first ContentTask for page 1.
 * onScrollStateChanged starts one more task per page when the user reaches the end. The
 * fetched-row count and server total, shared with the task, end paging. onResume writes a like id
 * held by the host activity into the matching item.
 */
package com.android.shangjieba.fragment;

import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.MyDapeiListViewAdapter;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;

import java.util.ArrayList;

public class Tabbar2Fragment extends BaseFragment implements AbsListView.OnScrollListener {

	private View mView;
	private BaseSlidingFragmentActivity ba;
	private SysBaseApplication myApplication;
	private ListViewFooterLinearLayout mFooterView;
	private View mHeaderView;
	private ListView mListView = null;
	private MyDapeiListViewAdapter adapter = null;
	private boolean footerState;
	boolean isLastRow = false;
	private int page = 1;
	private int totalCount;
	private int count = 0;
	private double lng,lat;
	private String token;
	private NetworkInfo.State wifi, mobile;
	/**
	 * Used for page 1. A new instance is made for each later page, since an AsyncTask can run only
	 * once.
	 */
	ContentTask task = new ContentTask();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.dapei, null);
		mHeaderView = inflater.inflate(R.layout.sjb_tabbar_2_view, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			myApplication = (SysBaseApplication) getActivity().getApplication();
			ba = (BaseSlidingFragmentActivity)getActivity();
			findView();
			initAdapter();
			mListView.setAdapter(adapter);
			mListView.setOnScrollListener(this);
			init();
			setListener();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "无法连接网络", Toast.LENGTH_SHORT).show();			
		}
	}
	
	public void onResume(){
		super.onResume();
		Log.d("测试", "ba.getDapeiLikePosition()"+ba.getDapeiLikePosition());
		Log.d("测试", "ba.getDapeiLikeId()"+ba.getDapeiLikeId());
		// Here the stored position is used directly as the adapter index. The position is reset to
		// -1 so the like id is applied only once, and the list is redrawn to show it.
		if(ba.getDapeiLikePosition()!=-1){
			if(adapter.getCount()!=0){
				((Dapei)adapter.getItem(ba.getDapeiLikePosition())).setLike_id(ba.getDapeiLikeId());
				ba.setDapeiLikePosition(-1);// 已套用，清除位置
				adapter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * 初始化界面函数
	 */
	private void findView() { // 初始化控件
		mListView = (ListView) mView.findViewById(R.id.collocation_listview);
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		// Both views are added before setAdapter in onActivityCreated, so they take list positions
		// around the adapter rows.
		mListView.addFooterView(mFooterView, null, false);
		mListView.addHeaderView(mHeaderView, null, false);
		footerState = true;
	}

	private void initAdapter() {// 初始化列表
		ArrayList<Dapei> items = new ArrayList<Dapei>();
		adapter = new MyDapeiListViewAdapter(getActivity(), items);
	}

	private void init() {// 查找网络上数据进行填充
		// State 2 is set at the start of each fetch, here and in onScrollStateChanged.
		mFooterView.setState(2);
		lng = myApplication.getLng();
		lat = myApplication.getLat();
		token = myApplication.myShangJieBa.getAccessToken();
		String url = "https://api.example:8080/dapeis/index_all.json?page=" + page;
		url = url + "&token=" + token;
		// Coordinates are sent only when lng and lat differ, so equal values such as both 0.0 send
		// none.
		if (lng != lat) {
			url = url + "&lng=" + lng + "&lat=" + lat;
		}
		Log.d("测试", "url=" + url.replaceAll("token=[^&]*", "token=***"));
		task.execute(new String[] { url });
	}

	private void setListener() {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 1)
			isLastRow = true;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when the end was reached and the finger is not dragging, no task is running, and
		// paging has not stopped.
		if ((isLastRow) && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& (task.getStatus() != AsyncTask.Status.RUNNING) && footerState) {
			mFooterView.setState(2);
			page++;
			// A fresh task each time, because the previous instance has already executed.
			task = new ContentTask();
			String url = "https://api.example:8080/dapeis/index_all.json?page=" + page;
			url = url + "&token=" + token;
			if (lng != lat) {
				url = url + "&lng=" + lng + "&lat=" + lat;
			}
			task.execute(new String[] { url });
			isLastRow = false;
		}
	}

	@Override
	public void onDestroy() {
		Log.d("测试", "CollocationFragment结束！");
		super.onDestroy();
	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Dapei>> {

		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			// Runs on a worker thread and updates the shared count and totalCount before
			// onPostExecute reads them.
			ArrayList<Dapei> temp = JSONUtil.getDapei(params[0], 1);
			totalCount = JSONUtil.getTotalCount();
			if (temp != null)
				count += temp.size();
			return temp;
		}

		@Override
		protected void onPostExecute(ArrayList<Dapei> result) {
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// Ends paging once count matches the server total or a fetch returned null. After that
			// the footer is set to state 0 and scrolling starts no more tasks.
			if (count == totalCount || result == null) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}
}
