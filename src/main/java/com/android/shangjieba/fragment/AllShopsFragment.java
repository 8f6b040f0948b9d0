/*
 * Shows a paged list of shops for whichever of five host activities contains it: a search, a
 * user's favorites, or one brand's shops (requested from three hosts). init picks the first
 * request URL by host type and location. ContentTask then fetches and parses a page off the UI
 * thread and appends it to the adapter. onScrollStateChanged requests the next page once the list
 * is scrolled to its end. The shared counters page, count and totalCount, together with
 * footerState, decide when loading stops and when the host shows its no-result view. Tapping a row
 * opens a store detail screen with that shop.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.SearchShopListViewAdapter;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.BrandDetailShopsFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreCollectionFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreSearchFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;

import java.util.ArrayList;

public class AllShopsFragment extends BaseFragment implements AbsListView.OnScrollListener {
	private View mView;
	private SearchShopListViewAdapter adapter;
	private ListView listView;
	/**
	 * page starts at 1 and is raised before each further request; count is the number of shops
	 * loaded so far across all pages.
	 */
	private int page = 1, cityId = 1, count = 0;
	private SysBaseApplication myApplication;
	/**
	 * onScroll sets isLastRow when the end of the list is visible, and it is cleared after each
	 * next-page request. footerState stays true until the last page arrives or a page comes back
	 * null.
	 */
	private boolean isLastRow = false, footerState;
	/**
	 * Both stay 0 when no location is known. The code takes lng == lat, including 0 and 0, as a
	 * failed fix and then builds URLs without coordinates.
	 */
	private double lng = 0, lat = 0;
	private int totalCount;
	private MoreSearchFragmentActivity ms;
	private String content, uId, brandId;
	/**
	 * init sets this from the host type (1 search, 2 favorites, 3 brand shops, 4 store or item
	 * detail) and passes it to JSONUtil.getStore. onPostExecute checks for 3 to update the brand's
	 * shop count.
	 */
	private int come = 0;
	private ListViewFooterLinearLayout mFooterView;
	private StoreDetailFragmentActivity sd;
	private BrandDetailShopsFragmentActivity bds;
	/**
	 * Created with the fragment so that init can execute it once. Each further page replaces it
	 * with a new instance, because an AsyncTask runs only once.
	 */
	ContentTask task = new ContentTask();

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
		myApplication = (SysBaseApplication) getActivity().getApplication();
		findView();
		initAdapter();
		// findView has already added the footer; on ListView before API 19, footers must be added
		// before the adapter is set.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		init();
		setListener();
	}

	private void findView() {
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		// The inflated layout's root is the ListView itself, so mView is cast directly.
		listView = (ListView) mView;
		// Passing false for isSelectable keeps taps on the footer from reaching the item click
		// listener.
		listView.addFooterView(mFooterView, null, false);
		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Storing> items = new ArrayList<Storing>();
		adapter = new SearchShopListViewAdapter(getActivity(), items);
	}

	private void init() {
		// 设置脚部边状态（加载中）
		mFooterView.setState(2);
		cityId = myApplication.getCityId();
		// Defaults to the signed-in user's id; for favorites, another viewed user's id replaces
		// it.
		uId = myApplication.myShangJieBa.getId();
		lng = myApplication.getLng();
		lat = myApplication.getLat();
		// 判断请求来自哪个类
		if (getActivity() instanceof MoreSearchFragmentActivity) {
			come = 1;
			ms = (MoreSearchFragmentActivity) getActivity();
			content = ms.getContent();
			String url;
			// 判断定位成功与否
			if (lng == lat) {
				url = "https://www.api.example:8080/shop/info/search.json?q="
						+ content + "&page=" + page + "&city_id=" + cityId
						+ "&";
			} else {
				url = "https://www.api.example:8080/shop/info/search.json?lng="
						+ lng
						+ "&lat="
						+ lat
						+ "&q="
						+ content
						+ "&page="
						+ page + "&city_id=" + cityId + "&";
			}
			// Requests only the first page; later pages come from onScrollStateChanged, which
			// repeats this URL choice with the raised page.
			task.execute(new String[] { url });
		} else if (getActivity() instanceof MoreCollectionFragmentActivity) {
			come = 2;
			// "-1" means no other user is being viewed, so the signed-in user's own favorites are
			// listed.
			if (!((MoreCollectionFragmentActivity) getActivity()).getViewedUserId()
					.equals("-1")) {
				uId = ((MoreCollectionFragmentActivity) getActivity())
						.getViewedUserId();
			}
			String url = "https://www.api.example:8080/users/" + uId
					+ "/favorite_shops.json?page=" + page;
			Log.d("测试", "url=" + url);
			task.execute(new String[] { url });
		} else if (getActivity() instanceof BrandDetailShopsFragmentActivity) {
			come = 3;
			bds = (BrandDetailShopsFragmentActivity) getActivity();
			brandId = bds.getBrandId();
			String url;
			if (lng == lat) {
				url = "https://api.example:8080/brand_admin/brands/" + brandId
						+ "/brand_shops.json?city_id=" + cityId + "&page="
						+ page;
			} else {
				url = "https://api.example:8080/brand_admin/brands/" + brandId
						+ "/brand_shops.json?city_id=" + cityId + "&lng=" + lng
						+ "&lat=" + lat + "&page=" + page;
			}
			Log.d("测试", "url:" + url);
			task.execute(new String[] { url });
		} else if (getActivity() instanceof StoreDetailFragmentActivity) {
			come = 4;
			sd = (StoreDetailFragmentActivity) getActivity();
			brandId = sd.getBrandId();
			String url;
			// 判断定位成功与否
			if (lng == lat) {
				url = "https://api.example:8080/brand_admin/brands/" + brandId
						+ "/brand_shops.json?city_id=" + cityId + "&page="
						+ page;
			} else {
				url = "https://api.example:8080/brand_admin/brands/" + brandId
						+ "/brand_shops.json?city_id=" + cityId + "&lng=" + lng
						+ "&lat=" + lat + "&page=" + page;
			}
			Log.d("测试", "url:" + url);
			task.execute(new String[] { url });
		} else if (getActivity() instanceof ItemDetailFragmentActivity) {
			// Item detail shares come value 4 and the same brand-shop URLs as store detail.
			come = 4;
			ItemDetailFragmentActivity it = (ItemDetailFragmentActivity) getActivity();
			brandId = it.getBrandId();
			String url;
			// 判断定位成功与否
			if (lng == lat) {
				url = "https://api.example:8080/brand_admin/brands/" + brandId
						+ "/brand_shops.json?city_id=" + cityId + "&page="
						+ page;
			} else {
				url = "https://api.example:8080/brand_admin/brands/" + brandId
						+ "/brand_shops.json?city_id=" + cityId + "&lng=" + lng
						+ "&lat=" + lat + "&page=" + page;
			}
			Log.d("测试", "url:" + url);
			task.execute(new String[] { url });
		}
	}

	private void setListener() {
		// In the two detail hosts the list sits inside a scroll view. While the finger is down,
		// the list asks that scroll view not to intercept, so the list scrolls itself; ACTION_UP
		// hands scrolling back. Returning false lets the list still handle each event.
		if (getActivity() instanceof StoreDetailFragmentActivity) {
			listView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 当抬起手的时候，让scrollview监听事件
						((StoreDetailFragmentActivity) getActivity())
								.getScrollView()
								.requestDisallowInterceptTouchEvent(false);
					} else {
						// 否则，listview上监听事件
						((StoreDetailFragmentActivity) getActivity())
								.getScrollView()
								.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}
			});
		} else if (getActivity() instanceof ItemDetailFragmentActivity) {
			listView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 当抬起手的时候，让scrollview监听事件
						((ItemDetailFragmentActivity) getActivity())
								.getScrollView()
								.requestDisallowInterceptTouchEvent(false);
					} else {
						// 否则，listview上监听事件
						((ItemDetailFragmentActivity) getActivity())
								.getScrollView()
								.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}
			});
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 选中Item之后，跳转到详情页面
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// With no header views, position matches the adapter index that getItem expects.
				bundle.putSerializable("Store",
						(Storing) adapter.getItem(position));
				intent.putExtra("Come", 1);
				intent.setClass(getActivity(), StoreDetailFragmentActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("Position", position);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, and the check becomes true once the last visible
		// index reaches it. Requiring more than one item stops a list holding only the footer from
		// triggering a load.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果到达列表最底部,不再滚动的话,并且listview没有正在加载的话
		if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& task.getStatus() != AsyncTask.Status.RUNNING && footerState) {
			// 改变脚部状态（加载中）
			mFooterView.setState(2);
			// 让AsyncTask开启异步加载
			page++;
			// page was already raised, so after page 1 this requests page 2 with the same URL form
			// as init for this host.
			task = new ContentTask();
			if (getActivity() instanceof MoreSearchFragmentActivity) {
				String url;
				if (lng == lat) {
					url = "https://www.api.example:8080/shop/info/search.json?q="
							+ content
							+ "&page="
							+ page
							+ "&city_id="
							+ cityId + "&";
				} else {
					url = "https://www.api.example:8080/shop/info/search.json?lng="
							+ lng
							+ "&lat="
							+ lat
							+ "&q="
							+ content
							+ "&page="
							+ page
							+ "&city_id="
							+ cityId
							+ "&";
				}
				task.execute(new String[] { url });
			} else if (getActivity() instanceof MoreCollectionFragmentActivity) {
				if (!((MoreCollectionFragmentActivity) getActivity())
						.getViewedUserId().equals("-1")) {
					uId = ((MoreCollectionFragmentActivity) getActivity())
							.getViewedUserId();
				}
				String url = "https://www.api.example:8080/users/" + uId
						+ "/favorite_shops.json?page=" + page;
				task.execute(new String[] { url });
			} else if (getActivity() instanceof BrandDetailShopsFragmentActivity) {
				String url;
				if (lng == lat) {
					url = "https://api.example:8080/brand_admin/brands/"
							+ brandId + "/brand_shops.json?city_id=" + cityId
							+ "&page=" + page;
				} else {
					url = "https://api.example:8080/brand_admin/brands/"
							+ brandId + "/brand_shops.json?city_id=" + cityId
							+ "&lng=" + lng + "&lat=" + lat + "&page=" + page;
				}
				task.execute(new String[] { url });
			} else if (getActivity() instanceof StoreDetailFragmentActivity) {
				String url;
				if (lng == lat) {
					url = "https://api.example:8080/brand_admin/brands/"
							+ brandId + "/brand_shops.json?city_id=" + cityId
							+ "&page=" + page;
				} else {
					url = "https://api.example:8080/brand_admin/brands/"
							+ brandId + "/brand_shops.json?city_id=" + cityId
							+ "&lng=" + lng + "&lat=" + lat + "&page=" + page;

				}
				Log.d("测试", "url:" + url);
				task.execute(new String[] { url });
			} else if (getActivity() instanceof ItemDetailFragmentActivity) {
				String url;
				if (lng == lat) {
					url = "https://api.example:8080/brand_admin/brands/"
							+ brandId + "/brand_shops.json?city_id=" + cityId
							+ "&page=" + page;
				} else {
					url = "https://api.example:8080/brand_admin/brands/"
							+ brandId + "/brand_shops.json?city_id=" + cityId
							+ "&lng=" + lng + "&lat=" + lat + "&page=" + page;

				}
				Log.d("测试", "url:" + url);
				task.execute(new String[] { url });
			}
			// Cleared so that one arrival at the end triggers one request; onScroll sets it again
			// on the next scroll to the end.
			isLastRow = false;
		}

	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Storing>> {

		@Override
		protected ArrayList<Storing> doInBackground(String... params) {
			// 解析json获取商家列表
			ArrayList<Storing> items = JSONUtil.getStore(params[0], come);
			// Read from JSONUtil right after getStore, so it reflects this response.
			totalCount = JSONUtil.getTotalCount();
			if (items != null) {
				// Runs on the worker thread, and a null page adds nothing to count.
				count += items.size();
			}
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<Storing> result) {
			// A count of 0 after a response means no shop was found at all, so the host shows its
			// no-result view. The favorites and item detail hosts get no call here.
			if (count == 0) {
				if (getActivity() instanceof StoreDetailFragmentActivity) {
					sd.showNoResult();
				} else if (getActivity() instanceof BrandDetailShopsFragmentActivity) {
					bds.showNoResult();
				}else if (getActivity() instanceof MoreSearchFragmentActivity) {
					ms.showNoResult();
				}
			}

			if (result != null) {
				if (come == 3) {
					// Runs only while 10 or fewer shops have been loaded, so once more than 10 are
					// in, later pages skip setShopCount.
					if (count <= 10) {
						bds.setShopCount(totalCount);
					}
				}
				// Shops are appended, so pages build up in load order.
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// 如果已经加载了，即count等于totalCount，也撤销加载
			if (count == totalCount || result == null) {
				// Footer state 0 and footerState false stop any further loads. For example,
				// totalCount 25 with pages of 10, 10 and 5 stops after the third page, while a
				// null page stops loading at once.
				mFooterView
						.setState(0);
				footerState = false;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// init set sd, bds or ms for the matching host type, so the one used here is not null; it
		// hides any no-result view the host showed.
		if(getActivity() instanceof StoreDetailFragmentActivity){
			sd.hideNoResult();
		}else if (getActivity() instanceof BrandDetailShopsFragmentActivity) {
			bds.hideNoResult();
		}else if (getActivity() instanceof MoreSearchFragmentActivity) {
			ms.hideNoResult();
		}
		
	}
}
