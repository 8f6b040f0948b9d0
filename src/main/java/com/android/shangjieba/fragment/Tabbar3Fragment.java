/*
 * Shows a brand catalogue tab with two views: a child fragment of popular brands and a full list
 * grouped by initial letter. onActivityCreated adds a floating letter overlay, finds views,
 * creates the shared state, then starts ContentTask. ContentTask loads cached rows from the local
 * "brand" table into items and starts CacheTask. CacheTask compares the server's brand count with
 * the local count and, when they differ, replaces the table; the visible list is not refreshed.
 * Once loading finishes, the adapter builds the letter index that the side letter bar and overlay
 * read.
 */
package com.android.shangjieba.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.db.DBHelper;
import com.android.shangjieba.entity.Brand;
import com.android.shangjieba.fragmentactivity.BrandDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.CustomLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;

public class Tabbar3Fragment extends BaseFragment {

	// 主视图
	private View mView;
	/**
	 * Local database holding the "brand" table; ContentTask reads it and saveToLocal overwrites
	 * it.
	 */
	private DBHelper myOpenHelper;
	// 主视图控件
	private FrameLayout frame;
	private ListView listView;
	private RelativeLayout listLayout;
	private CustomLetterListView letterListView;
	private RadioGroup radioGroup;
	private RadioButton radioHot, radioAll;

	/**
	 * Shared list: ContentTask fills it in the background and the adapter then reads the same
	 * instance.
	 */
	private ArrayList<Brand> items;// 品牌项目集合
	private MyBrandListViewAdapter listAdapter = null; // ListView适配器
	/**
	 * Both tasks are created once with the fragment, and an AsyncTask instance can only be
	 * executed once, so initData and the cache start must run only once per fragment instance.
	 */
	private ContentTask contentTask = new ContentTask();// 本地数据显示异步线程
	private CacheTask cacheTask = new CacheTask();// 网络缓存异步线程
	/**
	 * Row count from the local table, written by ContentTask before it starts CacheTask, which
	 * compares it with the server count.
	 */
	private int localCount;
	/*
	 * 右侧导航条变量
	 */
	private HashMap<String, Integer> alphaIndexer;// 用于存放首字母对应的起始位置
										// <a,89>,<b,90>,代表首字母为a的item从位置89开始,首字母为b的item从位置90开始..
	private Handler handler;
	/**
	 * A Runnable posted to handler on the main thread, not a separate thread.
	 */
	private OverlayThread overlayThread; // 隐藏首字母对话框
	private String[] sections;// 存放存在的首字母
	private TextView overlay; // 标题当前首字母对话框

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.sjb_tabbar_3_view, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opens the local "shangjieba" database at schema version 1.
		myOpenHelper = new DBHelper(getActivity(), "shangjieba", null, 1);
		// The overlay must be added to the window here because onDestroy removes it
		// unconditionally.
		initOverlay();
		findView();
		// init must run before initData, since ContentTask adds to items and would fail on a null
		// list.
		init();
		initData();
	}

	/**
	 * 在布局中找到控件
	 */
	private void findView() {
		frame = (FrameLayout) mView.findViewById(R.id.brand_frame);
		listView = (ListView) mView.findViewById(R.id.brand_listview);
		listLayout = (RelativeLayout) mView
				.findViewById(R.id.brand_list_layout);
		letterListView = (CustomLetterListView) mView
				.findViewById(R.id.brand_letter_listview);
		radioGroup = (RadioGroup) mView.findViewById(R.id.brand_radiogroup);
		radioHot = (RadioButton) mView.findViewById(R.id.brand_radiobtn1);
		radioAll = (RadioButton) mView.findViewById(R.id.brand_radiobtn2);
	}

	/**
	 * 初始化一些数据
	 */
	private void init() {
		// 通过主动替换"品牌热门"来显示
		getChildFragmentManager().beginTransaction()
				.replace(R.id.brand_frame, new BrandHotFragment()).commit();
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		items = new ArrayList<Brand>();
	}

	/**
	 * 初始化数据-读取本地数据
	 */
	private void initData() {
		String url = "";
		contentTask.execute(url);
	}

	/**
	 * 给ListView添加适配器
	 */
	private void setAdapter() {
		// Builds the adapter over the shared items list; its constructor also rebuilds
		// alphaIndexer and sections from that list.
		listAdapter = new MyBrandListViewAdapter(null,
				getActivity(), items);
		listView.setAdapter(listAdapter);
	}

	/**
	 * 给ListView和RadioGroup添加监听
	 */
	private void setListener() {
		// Listeners are attached only after the local load finishes, so taps before that do
		// nothing.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Choosing "all" shows the lettered list and hides the popular-brands
						// frame; choosing "hot" does the reverse.
						if (checkedId == radioAll.getId()) {
							listLayout.setVisibility(View.VISIBLE);
							frame.setVisibility(View.GONE);
						} else if (checkedId == radioHot.getId()) {
							listLayout.setVisibility(View.GONE);
							frame.setVisibility(View.VISIBLE);
						}
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BrandDetailFragmentActivity.class);
				// Passes the brand id of the tapped row to the detail screen under the key
				// "BrandId".
				intent.putExtra("BrandId", ((Brand)listAdapter.getItem(position)).getBrand_id());
				startActivity(intent);
			}
		});
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	/**
	 * A-Z的案例匹配
	 */
	@SuppressLint("DefaultLocale")
	private String getAlpha(String str) {
		// Returns the uppercase first letter of the trimmed string, or "#" for null, blank or
		// non-letter starts. Example: " nike" gives "N", "3cat" gives "#".
		String returnChar = "#";
		if (str == null) {
			return returnChar;
		}
		if (str.trim().length() == 0) {
			return returnChar;
		}
		char orderName = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(orderName + "").matches()) {
			returnChar = ((orderName + "").toUpperCase());
		} else {
			return returnChar;
		}
		return returnChar;
	}

	/**
	 * 读取本地数据库显示到ListView异步线程
	 */
	private class ContentTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			SQLiteDatabase db = myOpenHelper.getWritableDatabase();
			// Rows are ordered by url because getAlpha groups by the url's first character, so
			// rows with the same first character come out together.
			Cursor c = db.query("brand", new String[] { "brand_id", "name",
					"wide_avatar_url", "new_skus_count", "skus_count",
					"likes_count", "discount_title", "url" }, null, null, null,
					null, "url");
			// Recorded before CacheTask starts so the background comparison sees this value.
			localCount = c.getCount();
			if (localCount != 0) {
				// 若数据库有数据，先取到数据库数据
				Log.d("测试", "数据库个数？=" + localCount);
				Brand[] brands = new Brand[localCount];
				c.moveToFirst();
				int i = 0;
				while (!c.isAfterLast()) {
					brands[i] = new Brand();
					brands[i].setBrand_id(c.getString(c
							.getColumnIndex("brand_id")));
					brands[i].setName(c.getString(c.getColumnIndex("name")));
					brands[i].setWide_avatar_url(c.getString(c
							.getColumnIndex("wide_avatar_url")));
					brands[i].setNew_skus_count(c.getString(c
							.getColumnIndex("new_skus_count")));
					brands[i].setSkus_count(c.getString(c
							.getColumnIndex("skus_count")));
					brands[i].setLikes_count(c.getString(c
							.getColumnIndex("likes_count")));
					brands[i].setDiscount_title(c.getString(c
							.getColumnIndex("discount_title")));
					brands[i].setUrl(c.getString(c.getColumnIndex("url")));
					items.add(brands[i]);
					i++;
					c.moveToNext();
				}
				String url = "https://www.brandmall.example:8080/brand_admin/brands/info/index.json?page="
						+ "1";
				// The refresh runs after localCount is set above. The empty case below starts it
				// too, so a new install fills the table, which the list shows on its next load.
				cacheTask.execute(url);
				c.close();
				db.close();
				// Result 0 means cached rows were loaded; 1 means the table was empty and triggers
				// the "not yet updated" toast.
				return 0;
			} else {
				// 若数据库为空，提示暂未更新
				Log.d("测试", "数据库没有数据");
				cacheTask.execute("https://www.brandmall.example:8080/brand_admin/brands/info/index.json?page=1");
				c.close();
				db.close();
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The user may have left the tab before the local load finished.
			if (getActivity() == null) {
				return;
			}
			// The adapter is still set on an empty table, so the list shows nothing until a later
			// load.
			if (result == 1) {
				Toast.makeText(getActivity().getApplicationContext(),
						"暂未更新", Toast.LENGTH_LONG).show();
			}
			setAdapter();
			setListener();
		}

	}

	/**
	 * 保存数据至本地
	 */
	private void saveToLocal(ArrayList<Brand> arr) {
		SQLiteDatabase db = myOpenHelper.getWritableDatabase();
		// Deletes every row and then inserts the new list, so the table ends up holding exactly
		// the downloaded brands.
		db.delete("brand", null, null);
		for (Brand brand : arr) {
			ContentValues values = new ContentValues();
			values.put("brand_id", brand.getBrand_id());
			values.put("name", brand.getName());
			values.put("url", brand.getUrl());
			values.put("wide_avatar_url", brand.getWide_avatar_url());
			values.put("new_skus_count", brand.getNew_skus_count());
			values.put("skus_count", brand.getSkus_count());
			values.put("likes_count", brand.getLikes_count());
			values.put("discount_title", brand.getDiscount_title());
			// "brand_id" is the null-column hack that SQLiteDatabase.insert uses if the values
			// would otherwise be empty.
			db.insert("brand", "brand_id", values);
		}
		db.close();
	}

	/*
	 * 缓存线程
	 */
	private class CacheTask extends AsyncTask<String, Integer, ArrayList<Brand>> {

		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			Log.d("测试", "检查更新");
			int cacheCount = JSONUtil.getBrandCount(params[0]);
			// Downloads everything only when the server count differs from the cached count.
			// Example: 120 local and 125 remote triggers a full fetch, while 120 and 120 does
			// nothing.
			if (cacheCount != localCount) {
				Log.d("测试", "需要更新");
				String url = "https://www.brandmall.example:8080/brand_admin/brands/info/index.json?limit=10000";
				Log.d("测试", "缓存开始请求服务器");
				ArrayList<Brand> array = JSONUtil.getBrands(url, 1);
				Log.d("测试", "缓存开始存储到本地");
				// An empty download leaves the existing table untouched instead of wiping it.
				if (array.size() != 0) {
					saveToLocal(array);
					Log.d("测试", "缓存存储完毕" + array.size());
				}

			}
			// The new rows only take effect the next time ContentTask reads the table, so nothing
			// is returned.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {

		}
	}

	/**
	 * 初始化首字母弹出提示框
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(getActivity()).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);

		// A window-level label sized to its text; not focusable and not touchable, so touches pass
		// through to the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * 自定义的用于展示品牌样式的ListView的Adapter
	 */
	private class MyBrandListViewAdapter extends BaseAdapter {
		private Context myContext;
		/**
		 * The same list object the fragment passes in, not a copy.
		 */
		private List<Brand> items;
		private LayoutInflater inflater;

		/**
		 * 提供用于返回组件的Adapter的构造
		 */
		public MyBrandListViewAdapter(SysBaseApplication app, Context context,
				List<Brand> items) {
			this.myContext = context;
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 初始化首字母索引
			alphaIndexer = new HashMap<String, Integer>();
			// Only run-start positions get a letter; every other index stays null. Example: urls
			// "adidas", "apple", "boss" give alphaIndexer {A:0, B:2} and sections ["A", null,
			// "B"].
			sections = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				String currentStr = getAlpha(items.get(i).getUrl());
				String previousStr = (i - 1) >= 0 ? getAlpha(items.get(i - 1)
						.getUrl()) : " ";
				// The first row is compared with " ", which getAlpha never returns, so position 0
				// always starts a run. If a letter appeared in two separate runs, the later start
				// would overwrite the earlier one.
				if (!previousStr.equals(currentStr)) {
					String name = getAlpha(items.get(i).getUrl());
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, so every field below must be set or hidden
			// on each call.
			if (convertView == null) {
				convertView = this.inflater.inflate(
						R.layout.listview_item_brand, null);
			}
			FinalBitmap fb = FinalBitmap.create(myContext);
			fb.configRecycleImmediately(false);
			// 填充品牌图片
			ImageView image = (ImageView) convertView
					.findViewById(R.id.listview_brand_image);
			fb.display(image, items.get(position).getWide_avatar_url());

			// 填充品牌名
			TextView name = (TextView) convertView
					.findViewById(R.id.listview_brand_name);
			name.setText(items.get(position).getName());

			// 填充"新"标记
			ImageView newItem = (ImageView) convertView
					.findViewById(R.id.listview_brand_new);
			// The stored count must be a decimal integer string; Integer.parseInt throws
			// NumberFormatException on anything else.
			int newCount = Integer.parseInt(items.get(position)
					.getNew_skus_count());
			if (newCount > 0) {
				newItem.setVisibility(View.VISIBLE);
			} else {
				newItem.setVisibility(View.INVISIBLE);
			}

			// 填充品牌商品数量
			TextView itemCount = (TextView) convertView
					.findViewById(R.id.listview_brand_item_count);
			itemCount.setText(items.get(position).getSkus_count());

			// 填充品牌标题
			TextView alpha = (TextView) convertView
					.findViewById(R.id.listview_brand_alpha);

			String currentStr = getAlpha(items.get(position).getUrl());
			String previousStr = (position - 1) >= 0 ? getAlpha(items.get(
					position - 1).getUrl()) : " ";
			// A letter header appears only on the first row of each letter run, using the same
			// rule as the constructor's index.
			if (!previousStr.equals(currentStr)) {
				alpha.setVisibility(View.VISIBLE);
				alpha.setText(currentStr);

			} else {
				alpha.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 这个方法是右侧字母线实现的接口
	 */
	private class LetterListViewListener implements
			CustomLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {

			// Letters with no brands are not in the index and are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				// The position is a run start, so its sections entry is always set.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancels any pending hide so repeated touches keep the overlay visible until 1.5
				// seconds after the last one.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	/**
	 * 设置overlay不可见
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		Log.d("测试", "BrandFragment结束！");
		super.onDestroy();
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		// Removes the overlay that initOverlay added to the window. getActivity is still available
		// here because onDetach has not run yet.
		windowManager.removeView(overlay);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
