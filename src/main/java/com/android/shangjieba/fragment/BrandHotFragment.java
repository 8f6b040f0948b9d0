/*
 * Shows the hot-brand list in a multi-column staggered view and loads it from the server one page
 * at a time. onActivityCreated adds a loading footer, sets an empty adapter, registers this
 * fragment as the scroll listener, fetches page 1 and wires up item clicks. Reaching the end of
 * the list and then releasing it starts a new ContentTask for the next page. That task appends the
 * brands it parsed, and it closes paging when the loaded count reaches the reported total or a
 * page returns null. Tapping a brand opens its detail screen with that brand's id.
 */
package com.android.shangjieba.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.adapter.MyStaggeredHotAdapter;
import com.android.shangjieba.entity.Brand;
import com.android.shangjieba.fragmentactivity.BrandDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

/**
 * 热门品牌列表的Fragment
 */
public class BrandHotFragment extends BaseFragment implements PLA_AbsListView.OnScrollListener {
	boolean isLastRow = false;// 滚动标记
	private int page = 1;
	private int count = 0;// 已加载的item总数
	/**
	 * Once false, scrolling to the end no longer requests pages.
	 */
	private boolean footerState;// 底部可继续加载标志
	private int totalCount;// 返回的总item数目
	private View mView;
	private ListViewFooterLinearLayout mFooterView;
	private MultiColumnListView mAdapterView = null;
	private MyStaggeredHotAdapter adapter = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout holds the MultiColumnListView, which findView looks up by id.
		mView = inflater.inflate(R.layout.pinterest_list, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An exception from any setup step is caught here and only shows a short toast.
		try {
			Log.d("测试","创建BrandHotFragment");
			findView();
			initAdapter();
			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			init();
			setListener();
		} catch (Exception e) {// 无法连接网络
			e.printStackTrace();
			Toast.makeText(getActivity(), "无法连接网络", Toast.LENGTH_SHORT).show();
		}
	}



	private void findView() {
		mAdapterView = (MultiColumnListView) mView.findViewById(R.id.pinterest_list);
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		// The footer is added before setAdapter in onActivityCreated, and false keeps the footer
		// row from being selected.
		mAdapterView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Brand> items = new ArrayList<Brand>();
		adapter = new MyStaggeredHotAdapter(getActivity(), items);
	}

	private void init() {
		mFooterView.setState(2);// 正在加载
		// This request sends no token, only the hot sort order and the page number.
		String url = "https://www.shangjieba.com:8080/brand_admin/brands/info/index.json?sort=hot&page="
				+ this.page;
		task.execute(url);
	}

	private void setListener() {
		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					public void onItemClick(PLA_AdapterView<?> parent,
							final View view, int position, long id) {
						Intent intent = new Intent();  
						intent.setClass(getActivity(), BrandDetailFragmentActivity.class);  
						// The brand at the tapped position is read from the adapter, and its id is
						// passed under the key "BrandId" for the detail activity.
						intent.putExtra("BrandId", ((Brand) adapter.getItem(position)).getBrand_id());
				        startActivity(intent);
					}
				});
	}


	/**
	 * Each instance fetches one page; a new one is made per page because a task can execute only
	 * once.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Brand>> {

		@Override
		protected ArrayList<Brand> doInBackground(String... params) {// 解析json
			ArrayList<Brand> brandList = JSONUtil.getBrands(params[0], 1);
			// Read immediately after getBrands, so it reflects the page just parsed.
			totalCount = JSONUtil.getTotalCount();
			if (brandList != null) {
				// A null page adds nothing here; onPostExecute still treats it as the end.
				count += brandList.size();
			}
			return brandList;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// Stops paging when count equals the reported total or the page is null. For example,
			// with a total of 30 and pages of 15, the second page makes count 30 and the footer
			// switches to state 0.
			if (count == totalCount || result == null) {
				mFooterView.setState(0);// 已全部加载
				footerState = false;
			}
		}

	}


	// Listview滚动事件重写函数
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 获得当前页面最大索引值，与totalItemcount比较。
		// 如果相等说明到头（滑动到底部）。
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			// The footer is one of the items counted, so a total of 1 (footer only) does not mark
			// the end.
			if (totalItemCount > 1) {
				isLastRow = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// 1: 手指触摸滚动中
		if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& task.getStatus() != AsyncTask.Status.RUNNING && footerState) {
			mFooterView.setState(2);// 正在加载
			// Raised before building the URL, so the first scroll-triggered request is page 2.
			page++;

			task = new ContentTask();

			String url = "https://www.shangjieba.com:8080/brand_admin/brands/info/index.json?sort=hot&page="
					+ this.page;

			task.execute(url);
			// Reset so that one more scroll to the end is needed before another page is requested.
			isLastRow = false;
		}
	}

	/**
	 * Built with the fragment and run by init for page 1; later pages replace it.
	 */
	ContentTask task = new ContentTask();

}
