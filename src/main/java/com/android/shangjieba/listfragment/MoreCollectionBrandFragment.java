/*
 * Shows a paged list of brands a user has favorited. Each page is fetched by a background
 * ContentTask and appended to an in-memory adapter. onActivityCreated sets up the footer, the
 * adapter and the scroll listener, then init requests page 1. That page is for the logged-in user,
 * or for the viewed user when the hosting activity reports an id other than "-1". The scroll
 * callbacks share isLastRow, footerState and task to decide when to request the next page.
 * onPostExecute clears footerState once the loaded count reaches the server total or a page comes
 * back null, and tapping a row opens that brand's detail screen.
 */
package com.android.shangjieba.listfragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.entity.Brand;
import com.android.shangjieba.fragmentactivity.BrandDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreCollectionFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 收藏名牌界面
 */
public class MoreCollectionBrandFragment extends ListFragment implements
		AbsListView.OnScrollListener {

	// 通过findView方法找到它们
	private ListView listView;
	/**
	 * Created empty in initAdapter; every loaded page is appended to its list through addItems.
	 */
	private MyBrandListViewAdapter adapter;
	// 第几页，总数,以及已加载的数量
	private int page = 1, totalCount = 0, count = 0;
	private ListViewFooterLinearLayout mFooterView;
	private View mView;
	// 是否加载完毕，底部footer显示状态
	private boolean footerState;
	/**
	 * Raised by onScroll when the last row is visible, and cleared by onScrollStateChanged once it
	 * has started a load.
	 */
	private boolean isLastRow = false;
	// 继承自Application的对象
	private SysBaseApplication myApplication;
	// 该登录用户的Id
	private String uId;
	// 异步任务
	ContentTask task = new ContentTask();

	/**
	 * 创建View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView casts this root to ListView, so R.layout.listview must have a ListView as its
		// root element.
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

		// Order matters: findView creates listView and adds the footer before setAdapter, and init
		// needs mFooterView and the adapter in place before its task can post results.
		findView();
		initAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		init();
		setListener();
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
		// Added before setAdapter, which older ListView versions require. The false flag makes the
		// footer unselectable, so item clicks land only on brand rows. The footer still counts
		// toward totalItemCount in onScroll.
		listView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Brand> items = new ArrayList<Brand>();
		adapter = new MyBrandListViewAdapter(getActivity(), items);
	}

	private void init() {
		mFooterView.setState(2);
		// Defaults to the logged-in user's id, and a viewed user id other than "-1" replaces it.
		// The cast requires the fragment to be hosted by MoreCollectionFragmentActivity.
		uId = myApplication.myShangJieBa.getId();
		if (!((MoreCollectionFragmentActivity) getActivity()).getViewedUserId()
				.equals("-1")) {
			uId = ((MoreCollectionFragmentActivity) getActivity())
					.getViewedUserId();
		}
		String url = "https://www.shopping-app.example:8080/users/" + uId
				+ "/favorite_brands.json?" + "page=" + page;
		// Runs the task made by the field initializer. An AsyncTask can execute only once, so
		// onScrollStateChanged builds a new ContentTask for each later page.
		task.execute(url);
	}

	private void setListener() {
		// ListView监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 启动品牌详情的Fragment显示
				Intent intent = new Intent();
				intent.setClass(getActivity(), BrandDetailFragmentActivity.class);
				// Adapter positions match list positions because the only extra view is the
				// footer, which sits after all brands and cannot be clicked.
				intent.putExtra("BrandId", ((Brand)adapter.getItem(position)).getBrand_id());
				startActivity(intent);
			}

		});

	}

	private class MyBrandListViewAdapter extends BaseAdapter {
		private List<Brand> items;
		private LayoutInflater inflater;

		public MyBrandListViewAdapter(Context context, List<Brand> items) {
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their earlier content, so every field, including the badge
		 * visibility, is set again on each call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.listview_item_brand, null);
			}
			ImageView image = (ImageView) v
					.findViewById(R.id.listview_brand_image);
			FinalBitmap.create(v.getContext()).display(image, items.get(position)
					.getWide_avatar_url());

			TextView name = (TextView) v.findViewById(R.id.listview_brand_name);
			name.setText(items.get(position).getName());

			ImageView newItem = (ImageView) v
					.findViewById(R.id.listview_brand_new);
			// new_skus_count must be a decimal string, otherwise parseInt throws. For example, "3"
			// shows the badge and "0" hides it with INVISIBLE, so the row keeps its layout space.
			int number = Integer.parseInt(items.get(position)
					.getNew_skus_count());
			if (number > 0) {
				newItem.setVisibility(View.VISIBLE);
			} else {
				newItem.setVisibility(View.INVISIBLE);
			}

			TextView itemCount = (TextView) v
					.findViewById(R.id.listview_brand_item_count);
			itemCount.setText(items.get(position).getSkus_count());
			return v;
		}

		public void addItems(List<Brand> newItems) {
			this.items.addAll(newItems);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as one item, so totalItemCount > 1 means at least one brand is loaded.
		// Example: first 5, visible 6 and total 11 give 11 == 11, which marks the last row.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only once scrolling has settled or is flinging, no fetch is running and
		// footerState still expects more data. page is raised before the URL is built, so the
		// first scroll load asks for page 2.
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& task.getStatus() != AsyncTask.Status.RUNNING
				&& footerState == true) {
			mFooterView.setState(2);
			page++;
			task = new ContentTask();
			String url = "https://www.shopping-app.example:8080/users/" + uId
					+ "/favorite_brands.json?" + "page=" + page;
			task.execute(url);
			isLastRow = false;
		}
	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Brand>> {

		protected ArrayList<Brand> doInBackground(String... params) {
			// A null result is not added to count, and onPostExecute treats it as the end of
			// paging.
			ArrayList<Brand> temp = JSONUtil.getBrands(params[0], 2);
			MoreCollectionBrandFragment.this.totalCount = JSONUtil.getTotalCount();
			if (temp != null) {
				count += temp.size();
			}
			return temp;
		}

		protected void onPostExecute(ArrayList<Brand> result) {
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// Example: totalCount 25 with pages of 10, 10 and 5 brings count to 25 after the third
			// page and hides the footer; any null page also stops paging.
			if (count == totalCount || result == null) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}
}
