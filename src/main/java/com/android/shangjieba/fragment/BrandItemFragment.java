/*
 * Shows one brand's items (Sku) in a multi-column staggered list, loading them from the server one
 * page at a time. The host must be BrandDetailProductFragmentActivity: onActivityCreated casts to
 * it, and init reads the brand id from it. init fetches page 1, and a scroll to the end then sends
 * a new ContentTask for the next page with the same brandId and token. Each task appends its
 * items, tells the host to show its empty view when nothing has loaded, and ends paging at the
 * reported total or on a null page. Tapping an item opens its detail screen with the whole Sku in
 * a Bundle.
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
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.MyStaggeredBrandAdapter;
import com.android.shangjieba.entity.Sku;
import com.android.shangjieba.fragmentactivity.BrandDetailProductFragmentActivity;
import com.android.shangjieba.fragmentactivity.SkuDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

/**
 * 某品牌单品集合界面的Fragment
 */
public class BrandItemFragment extends BaseFragment implements
		PLA_AbsListView.OnScrollListener {
	/**
	 * Set when the footer row is visible, and cleared after a page request goes out.
	 */
	private boolean isLastRow = false;// 滚动标记
	private int page = 1;
	private int count = 0;// 已加载的item总数
	/**
	 * Starts true in findView and turns false only in onPostExecute once loading is over.
	 */
	private boolean footerState;// 底部可继续加载标志
	private int totalCount;// 返回的总item数目
	/**
	 * Read once in init and reused by every later page request.
	 */
	private String brandId;
	private View mView;

	private SysBaseApplication myApplication;

	private String token;

	private ListViewFooterLinearLayout mFooterView;
	private MultiColumnListView mAdapterView = null;
	private MyStaggeredBrandAdapter adapter = null;
	
	private BrandDetailProductFragmentActivity bdp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.pinterest_list3, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// If the host is not BrandDetailProductFragmentActivity, the cast throws, setup stops and
		// the catch shows the toast.
		try {
			myApplication = (SysBaseApplication) getActivity().getApplication();
			bdp = (BrandDetailProductFragmentActivity) getActivity();
			
			findView();
			initAdapter();
			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			init();
			setListener();
		} catch (Exception e) {// 无法连接网络
			e.printStackTrace();
			Toast.makeText(getActivity(), "无法连接网络", Toast.LENGTH_LONG).show();
		}
	}

	private void findView() {
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		mAdapterView = (MultiColumnListView) mView.findViewById(R.id.pinterest_list3);
		// Added before setAdapter as the platform list views require, and unselectable because of
		// false.
		mAdapterView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Sku> items = new ArrayList<Sku>();
		adapter = new MyStaggeredBrandAdapter(getActivity(), items);
	}

	private void init() {
		mFooterView.setState(2);// 正在加载

		// The brand id and the access token are both fixed here, so later pages keep using these
		// values even if the host changes.
		brandId = ((BrandDetailProductFragmentActivity) getActivity())
				.getBrandId();
		token = myApplication.myShangJieBa.getAccessToken();
		String url = "https://www.shangjieba.com:8080/brand_admin/brands/"
				+ brandId + "/brand_skus.json?page=" + this.page + "&token="
				+ token;
		// Only the part of the URL before "&token=" is logged.
		Log.d("测试", "url=" + url.split("&token=")[0]);
		task.execute(url);
	}

	private void setListener() {
		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					public void onItemClick(PLA_AdapterView<?> parent,
							final View view, int position, long id) {
						// Taps at a position equal to the item count are skipped; this is the
						// position right after the last item, where the footer sits. With 10
						// items, position 10 opens nothing.
						if (position != adapter.getCount()) {
							Intent intent = new Intent();  
							Bundle bundle=new Bundle();  
						    // The Sku is put into the Bundle whole as a Serializable, so the
						    // detail activity gets the full object instead of an id.
						    bundle.putSerializable("Sku", (Sku) adapter.getItem(position));  
							intent.setClass(getActivity(), SkuDetailFragmentActivity.class);  
							intent.putExtras(bundle);
					        startActivity(intent);
						}
					}
				});
	}

	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Sku>> {

		@Override
		protected ArrayList<Sku> doInBackground(String... params) {// 解析json

			Log.d("测试", "品牌宝贝url=" + params[0].split("&token=")[0]);
			ArrayList<Sku> skuList = JSONUtil.getSku(params[0]);
			// Fetched right after getSku, so it matches this page; count and totalCount are
			// written on the worker thread and compared in onPostExecute.
			totalCount = JSONUtil.getTotalCount();

			if (skuList != null) {
				count += skuList.size();
			}
			Log.d("测试", "totalCount=" + totalCount);

			Log.d("测试", "count=" + count);
			return skuList;
		}

		@Override
		protected void onPostExecute(ArrayList<Sku> result) {
			// Since count adds up across pages, the empty view appears only when the first page
			// has no items.
			if(count == 0){
				bdp.showNoResult();
			}
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}

			// Ends paging when all reported items are loaded or a page is null. For example, a
			// total of 12 with pages of 10 ends after the second page, when count goes 10, then
			// 12.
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
			// totalItemCount counts the footer, so a lone footer (total 1) is not treated as the
			// end.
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
			page++;

			// A finished task cannot run again, so each page gets a new one, which the running
			// check above looks at next time.
			task = new ContentTask();
			String url = "https://www.shangjieba.com:8080/brand_admin/brands/"
					+ brandId + "/brand_skus.json?page=" + page + "&token="
					+ token;
			task.execute(url);
			isLastRow = false;
		}
	}

	ContentTask task = new ContentTask();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the host's empty view when this fragment goes away, using the bdp saved in
		// onActivityCreated.
		bdp.hideNoResult();
	}
	
}
