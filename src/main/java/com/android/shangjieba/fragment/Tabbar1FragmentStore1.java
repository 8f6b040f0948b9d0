/*
 * Shows a paged list of stores fetched from a search web service, with a header row and a loading
 * footer, and fills the list as the user scrolls to its end. onActivityCreated wires the views,
 * builds the first URL from the location mode and the filter values held by the host activity, and
 * starts a ContentTask. Each scroll to the last row, while no task runs and the footer is still
 * active, raises page and starts a new task with a URL built the same way. The fetched-row count
 * and the server's total, both shared with the task, decide when paging stops. A touch listener
 * hides or shows the parent fragment's radio group by swipe direction.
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
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.MyStoringListViewAdapter;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Tabbar1FragmentStore1 extends BaseFragment implements  AbsListView.OnScrollListener{

	private View mView;
	private BaseSlidingFragmentActivity ba;
	private SysBaseApplication myApplication;
	private Tabbar1Fragment sf;
	private ListViewFooterLinearLayout mFooterView;
	private View mHeaderView;
	private ListView listView;
	private MyStoringListViewAdapter adapter;
	/**
	 * True until a fetch returns null or every row is loaded; once false, scrolling requests no
	 * more pages.
	 */
	private boolean footerState;
	/**
	 * Set by onScroll when the list end is visible, consumed and cleared by onScrollStateChanged.
	 */
	private boolean isLastRow = false;
	private int page = 1;
	private int cityId = 1;
	/**
	 * Written on the worker thread by each fetch; paging ends when count reaches it.
	 */
	private int totalCount;
	private int count = 0;
	private float yLast,yCurrent;
	private double lng,lat;
	private int locateCode = 0;
	private String street;
	private String recommend;
	private String dist;
	private String token;
	/**
	 * -1 here and in the three fields below means the filter is unset, so addUrl leaves that
	 * parameter out.
	 */
	private int cId = -1;
	private int radius = -1;
	private int lowPrice = -1;
	private int highPrice = -1;
	/**
	 * An AsyncTask runs only once, so this first instance serves init and the scroll handler
	 * replaces it for each later page.
	 */
	ContentTask task = new ContentTask();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header is inflated now but attached only in findView, before the adapter is set.
		mView = inflater.inflate(R.layout.listview, null);
		mHeaderView = inflater.inflate(R.layout.listview_header, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any failure in setup, such as a cast of the activity or parent, ends setup and shows a
		// toast instead of crashing.
		try {
			myApplication = (SysBaseApplication) getActivity().getApplication();
			ba = (BaseSlidingFragmentActivity)getActivity();
			sf = (Tabbar1Fragment)getParentFragment();
			findView();
			initAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			init();
			setListener();
		} catch (Exception e) {			
			e.printStackTrace();
			Log.d("连接网络失败", "创建StoreFragment"+e.getMessage());
			Toast.makeText(getActivity(), "无法连接网络", Toast.LENGTH_SHORT).show();	
		}
	}
	
	public void onPause(){
		super.onPause();
	}
	
	public void onResume(){
		super.onResume();
		// Applies the like id the activity holds for the last opened store, if any. The adapter
		// index is the stored position minus one, and the position is reset to -1 so the change is
		// applied only once.
		if(ba.getShopLikePosition()!=-1){
			if(adapter!=null){
				if(adapter.getCount()!=0){
					((Storing)adapter.getItem(ba.getShopLikePosition()-1)).setLike_id(ba.getShopLikeId());
					ba.setShopLikePosition(-1);// 已套用，清除位置
				}
			}
		}
	}
	
	private void findView(){	
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		listView = (ListView)mView;
		// Header and footer are added before setAdapter in onActivityCreated. The header takes
		// list position 0, which is why item positions are shifted by one later.
		listView.addFooterView(mFooterView, null, false);
		listView.addHeaderView(mHeaderView,null,false);
		footerState = true;
	}
	
	private void initAdapter(){//初始化列表
		ArrayList<Storing> items = new ArrayList<Storing>();
		adapter = new MyStoringListViewAdapter(2,getActivity(), items);
	}
	
	private void init() {//查找网络上数据进行填充
		// State 2 is set at the start of every fetch, here and in onScrollStateChanged.
		mFooterView.setState(2);
		cityId = myApplication.getCityId();
		token = myApplication.myShangJieBa.getAccessToken();
		// A fresh load shows the parent's radio group again if an earlier swipe left it invisible.
		if(sf.getRadioGroup().getVisibility()==View.INVISIBLE){
			sf.getRadioGroup().setVisibility(View.VISIBLE);
			sf.recoverRadioGroup();
			sf.getRadioGroup().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
		}
		locateCode = ba.getLocateCode();
		lng = myApplication.getLng();
		lat = myApplication.getLat();
		// Filter values come from the activity's filter popup. Any left at -1 are skipped by
		// addUrl.
		cId = ba.getFilterPopwindow().getcId();
		radius = ba.getFilterPopwindow().getRadius();
		lowPrice = ba.getFilterPopwindow().getLowPrice();
		highPrice = ba.getFilterPopwindow().getHighPrice();
		Log.d("测试","筛选"+cId+"|"+radius+"|"+lowPrice+"|"+highPrice);
		String url = "";
		// locateCode picks the query key: 0 has no area key, 1 sends dp_id, 2 sends the encoded
		// street, and 3 sends the encoded recommend value under the street key. Any other code
		// leaves url empty.
		switch (locateCode) {
		case 0:
			url = "https://api.example:8080/shop/info/search.json?city_id="+cityId+"&page="+page;
			url = addUrl(url);
			Log.d("测试","筛选url="+url.replaceAll("token=[^&]*", "token=***"));
			break;
		case 1:
			dist = ba.getDp_id();
			url = "https://api.example:8080/shop/info/search.json?city_id="+cityId+"&dp_id="+dist+"&page="+page;
			url = addUrl(url);
			break;
		case 2:
			street = ba.getStreet();
			try {
				// If encoding fails, the unencoded value is kept in the URL.
				street = URLEncoder.encode(street, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = "https://api.example:8080/shop/info/search.json?city_id="+cityId+"&street="+street+"&page="+page;
			url = addUrl(url);
			break;
		case 3:
			recommend = ba.getRecommend();
			try {
				recommend = URLEncoder.encode(recommend, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = "https://api.example:8080/shop/info/search.json?city_id="+cityId+"&street="+recommend+"&page="+page;
			url = addUrl(url);
			break;

		default:
			break;
		}
		task.execute(new String[] { url });
	}
	
	private String addUrl(String url){
		String newUrl = url;
		// Coordinates are added only when lng and lat differ, so both at 0.0 sends none. Example:
		// cId 5 with the rest at -1 appends "&cid=5" and then the token.
		if (lng != lat) {
			newUrl = newUrl+"&lng="+lng+"&lat="+lat;			
		} 
		if(cId!=-1){
			newUrl = newUrl+"&cid="+cId;
		}
		if(radius!=-1){
			newUrl = newUrl+"&radius="+radius;
		}
		if(lowPrice!=-1){
			newUrl = newUrl+"&low_price="+lowPrice;
		}
		if(highPrice!=-1){
			newUrl = newUrl+"&high_price="+highPrice;
		}
		newUrl = newUrl+"&token="+token;
		return newUrl;
	}
	
	private void setListener() {
		listView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					yLast = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Movement is measured from the ACTION_DOWN point, and a change has to pass 25
					// pixels either way before the bar changes state.
					yCurrent = event.getY();
					// 上滑隐藏、下滑显示顶部选项栏
					if(yCurrent < yLast-25){
						if(sf.getRadioGroup().getVisibility()==View.VISIBLE){
							sf.getRadioGroup().setVisibility(View.GONE);
							sf.disableRadioGroup();
							sf.getRadioGroup().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
						}
					}else if(yCurrent > yLast+25){
						if(sf.getRadioGroup().getVisibility()==View.GONE){
							sf.getRadioGroup().setVisibility(View.VISIBLE);
							sf.recoverRadioGroup();
							sf.getRadioGroup().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
						}
					}
					break;
				}
				// Returning false lets the ListView still handle the touch and scroll.
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position counts the header row, so position-1 is the adapter index. For example,
				// the first store is at position 1 and index 0.
				bundle.putSerializable("Store", (Storing) adapter.getItem(position-1));
				intent.setClass(getActivity(), StoreDetailFragmentActivity.class);
				intent.putExtra("Come", 1);
				intent.putExtras(bundle);
				intent.putExtra("Position", position);
				intent.putExtra("CId", ba.getFilterPopwindow().getcId());
				// Started through the host activity, so the result goes to the activity and not to
				// this fragment.
				ba.startActivityForResult(intent, 1);
			}
		});		
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The end counts the footer row. totalItemCount > 1 keeps the check from firing on a list
		// with only one row.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)&&totalItemCount>1)
			isLastRow = true;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when the end was reached and the finger is not dragging, no fetch is
		// in progress, and paging has not stopped.
		if ((isLastRow) && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && (task.getStatus() != AsyncTask.Status.RUNNING)&&footerState) {
			mFooterView.setState(2);
			page++;
			task = new ContentTask();
			String url = "";
			switch (locateCode) {
			case 0:
				// Unlike init, these URLs carry lng and lat up front whatever their values; addUrl
				// may append them again when they differ.
				url = "https://api.example:8080/shop/info/search.json?lng="+lng+"&lat="+lat+"&city_id="+cityId+"&page="+page;
				url = addUrl(url);
				break;
			case 1:
				dist = ba.getDp_id();
				url = "https://api.example:8080/shop/info/search.json?lng="+lng+"&lat="+lat+"&city_id="+cityId+"&dp_id="+dist+"&page="+page;
				url = addUrl(url);
				break;
			case 2:
				street = ba.getStreet();
				try {
					street = URLEncoder.encode(street, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = "https://api.example:8080/shop/info/search.json?lng="+lng+"&lat="+lat+"&city_id="+cityId+"&street="+street+"&page="+page;
				url = addUrl(url);
				break;
			case 3:
				recommend = ba.getRecommend();
				try {
					recommend = URLEncoder.encode(recommend, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = "https://api.example:8080/shop/info/search.json?lng="+lng+"&lat="+lat+"&city_id="+cityId+"&street="+recommend+"&page="+page;
				url = addUrl(url);
				break;

			default:
				break;
			}
			task.execute(new String[] { url });
			// Cleared so that another page needs a fresh scroll to the end.
			isLastRow = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the parent's empty-result view that onPostExecute may have shown.
		sf.hideNoResult();
	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Storing>> {

		@Override
		protected ArrayList<Storing> doInBackground(String... params) {
			// Runs off the UI thread and writes count and totalCount, which onPostExecute then
			// reads on the UI thread.
			ArrayList<Storing> temp = JSONUtil.getStore(params[0],1);
			totalCount = JSONUtil.getTotalCount();
			if (temp!=null) count+=temp.size();
			return temp;
		}

		@Override
		protected void onPostExecute(ArrayList<Storing> result) {
			// count totals all pages, so the empty notice appears only when nothing at all has
			// been fetched.
			if(count == 0){
				sf.showNoResult();
			}
			if (result!=null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// Paging stops when the running count equals the server total, for example 20 of 20,
			// or when the fetch returned null.
			if(count == totalCount||result==null){
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}
	
}
