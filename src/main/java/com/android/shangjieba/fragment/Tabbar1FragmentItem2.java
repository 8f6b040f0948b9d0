/*
 * Shows a paged staggered grid of items in a MultiColumnListView, filled from an item search
 * endpoint. onActivityCreated attaches a footer and header, an adapter that starts empty and a
 * scroll listener, then init builds the page-1 URL and runs a ContentTask. The URL combines the
 * activity's locate mode and filters with the application's city, coordinates and token. Reaching
 * the last row after a drag loads the next page. A vertical drag hides or restores the parent
 * fragment's radio group. onResume writes a like id stored on the activity into the matching
 * adapter item.
 */
package com.android.shangjieba.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.MyStaggeredAdapter;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Tabbar1FragmentItem2 extends BaseFragment implements PLA_AbsListView.OnScrollListener{

	/**
	 * Cleared for good by onPostExecute once no more pages are expected, which stops load-more.
	 */
	private boolean footerState;
	private ListViewFooterLinearLayout mFooterView;
	private View mHeaderView;
	private SysBaseApplication myApplication;
    private BaseSlidingFragmentActivity ba;
    private View mView;
    /**
     * Set by onScroll at the last row; cleared after each load-more request.
     */
    boolean isLastRow = false;
    /**
     * 1-based page number, incremented before each load-more URL is built.
     */
    private int page = 1;
    private int cityId = 1;
    private int totalCount;
    /**
     * Total of items received over all pages; compared with totalCount after each fetch.
     */
    private int count=0;
    /**
     * Chooses one of four URL forms (0 to 3); any other value sends an empty URL.
     */
    private int locateCode = 0;
    private String dist;
    private String street;
    private double lng;
    private double lat;
    private String recommend;
    private int cId = -1;//默认显示全部分类
    private int radius = -1;//默认不限制距离，从最近到最远
    private int lowPrice = -1;//默认没有最低价格限制
    private int highPrice = -1;//默认没有最高价格限制
	private String token;
	Tabbar1Fragment sf;
    /**
     * A value of 0 means no drag has started; ACTION_MOVE records the start and ACTION_UP resets
     * it.
     */
    private float yLast=0;
    private float yCurrent;

    private MultiColumnListView mAdapterView = null;
	private MyStaggeredAdapter adapter = null;
	/**
	 * Exists before the first scroll so its status can be checked; each later page uses a new
	 * instance because an AsyncTask executes only once.
	 */
	ContentTask task = new ContentTask();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView looks up R.id.pinterest_list inside this layout; the header is attached there
		// too.
		mView = inflater.inflate(R.layout.pinterest_list, null);
		mHeaderView = inflater.inflate(R.layout.listview_header, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any setup exception, including a failed cast of the activity or the parent fragment,
		// ends in the network toast and leaves the grid unwired.
		try {
			myApplication = (SysBaseApplication) getActivity().getApplication();
	        ba = (BaseSlidingFragmentActivity) getActivity();
	        sf = (Tabbar1Fragment) getParentFragment();
			findView();
			initAdapter();
			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			init();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "无法连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        // 更新喜欢后的数据。
        if (ba.getItemLikePosition() != -1 && adapter != null && adapter.getCount() != 0) {
        	Item item = (Item) adapter.getItem(ba.getItemLikePosition());
        	item.setLike_id(ba.getItemLikeId());
        	// Reset so the same like is applied only once.
        	ba.setItemLikePosition(-1);// 已套用，清除位置
        	adapter.notifyDataSetChanged();
        }
    }
    
	private void findView() {
		mAdapterView = (MultiColumnListView) mView.findViewById(R.id.pinterest_list);
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		// Passing false makes both views unselectable; they are added before onActivityCreated
		// calls setAdapter.
		mAdapterView.addFooterView(mFooterView, null, false);
		mAdapterView.addHeaderView(mHeaderView, null, false);
		footerState = true;
	}
	private void initAdapter() {
    	// 存放数据的动态数组
    	ArrayList<Item> list = new ArrayList<Item>();
    	adapter = new MyStaggeredAdapter(getActivity(), list, 1);
	}
    /**
     * Has no try block of its own, so encoding aside, any exception reaches the catch in
     * onActivityCreated.
     */
    private void init() {
    	
    		mFooterView.setState(2);//设置尾部状态为加载
    		cityId = myApplication.getCityId();
    		token = myApplication.myShangJieBa.getAccessToken();//获得access token
    		//第一次进入界面，动画收起的标签恢复显示
			if (sf.getRadioGroup().getVisibility() == View.INVISIBLE) {
				sf.getRadioGroup().setVisibility(View.VISIBLE);//让滚动条可以显示
				sf.recoverRadioGroup();
				sf.getRadioGroup().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));//渐显
			}
    		
    		// Read only here; load-more keeps this mode but re-reads dp_id, street and recommend.
    		locateCode =ba.getLocateCode();
			lng = myApplication.getLng();//获取经纬度
			lat = myApplication.getLat();
			cId = ba.getFilterPopwindow().getcId();//获得过滤参数（筛选参数）
			radius = ba.getFilterPopwindow().getRadius();
			lowPrice = ba.getFilterPopwindow().getLowPrice();
			highPrice = ba.getFilterPopwindow().getHighPrice();
    		String url="";
    	switch(locateCode){
    		case 0://1.不需定位
	    		url = "https://www.api.example:8080/item/info/search.json?city_id=" + cityId + "&page=" + page;
				url = addUrl(url);
				// 日志中不输出token
				Log.d("测试", "筛选url="+url.substring(0, url.lastIndexOf("&token=")));
	    		break;
    		case 1://2.商圈搜索,加入站内位置Id
    			dist = ba.getDp_id();
    			url = "https://www.api.example:8080/item/info/search.json?city_id=" + cityId + "&dp_id=" + dist + "&page=" + page;
    			url = addUrl(url);
    			break;
    		case 2://3.街道搜索,加入街道值	
    			street = ba.getStreet();
				try {
				 // If encoding fails, the unencoded street is sent.
				 street = URLEncoder.encode(street, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = "https://www.api.example:8080/item/info/search.json?city_id=" + cityId + "&street=" + street + "&page=" + page;
    			url = addUrl(url);
    			break;
    		case 3://4.推荐选项搜索,加入推荐值
    			recommend = ba.getRecommend();
				try {
					recommend = URLEncoder.encode(recommend, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    			url = "https://www.api.example:8080/item/info/search.json?city_id=" + cityId + "&street=" + recommend + "&page=" + page;  
    			url = addUrl(url);
    			break;
    			
    	}
    		// Runs the task that the field already holds.
    		task.execute(url);
	}
    
    
    /**
	 * 加入滤参数到url 
     * @param url
     */
	private String addUrl(String url) {
		// Example: lng and lat both 0.0 add no coordinates; a radius of 500 with the other filters
		// at -1 appends "&radius=500" before the token, which always comes last.
		if (lng != lat) {
			url += "&lng=" + lng + "&lat=" + lat;
		}if (cId != -1) {
			url+="&cid="+cId;
		}if (radius != -1) {
			url+="&radius="+radius;
		}if (lowPrice != -1) {
			url+="&low_price="+lowPrice;
		}
		if (highPrice != -1) {
			url+="&high_price="+highPrice;
		}
		return url = url + "&token=" + token;
	}
		
	private void setListener() {
		mAdapterView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if(yLast==0){
						yLast=event.getY();//记下按下的位置
					}else{
						yCurrent=event.getY();
						// Example: a start of 300 and a current of 260 hides the group; 340
						// restores it; moves within 25 pixels change nothing.
						if (yCurrent<(yLast-25)) { //向上滑动动画
							if (sf.getRadioGroup().getVisibility() == View.VISIBLE) {
								sf.getRadioGroup().setVisibility(View.GONE);//让滚动条不见了
								sf.disableRadioGroup();
								sf.getRadioGroup().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));//渐隐
							}
						}else if (yCurrent>(yLast+25)) { //向下拉动画
							if (sf.getRadioGroup().getVisibility() == View.GONE) {
								sf.getRadioGroup().setVisibility(View.VISIBLE);//让滚动条显示
								sf.recoverRadioGroup();
								sf.getRadioGroup().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));//渐显
							}
						}
					 }
					break;
				case MotionEvent.ACTION_UP:
					yLast=0;
					break;
				}		
				return false;
			}
		});
	}
	
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the header and footer views.
				if (firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount>1) {
					isLastRow = true;
				}
	}
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// 1：手指拖动滚动中
		if (isLastRow && scrollState!=SCROLL_STATE_TOUCH_SCROLL
				&& task.getStatus()!= AsyncTask.Status.RUNNING && footerState == true) {
			mFooterView.setState(2);
			//修改page参数
			page ++;
			// A new task is needed because the previous one has already run.
			task = new ContentTask();
			String url="";
			switch(locateCode){
			case 0://1.不需定位
	    		url = "https://www.api.example:8080/item/info/search.json?city_id=" + cityId + "&page=" + page;
				url = addUrl(url);
	    		break;
    		case 1://2.商圈搜索,加入站内位置Id
    			dist = ba.getDp_id();
    			url = "https://www.api.example:8080/item/info/search.json?city_id=" + cityId + "&dp_id=" + dist + "&page=" + page;
    			url = addUrl(url);
    			break;
    		case 2://3.街道搜索,加入街道值	
    			street = ba.getStreet();
				try {
				 street = URLEncoder.encode(street, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = "https://www.api.example:8080/item/info/search.json?city_id=" + cityId + "&street=" + street + "&page=" + page;
    			url = addUrl(url);
    			break;
    		case 3://4.推荐选项搜索,加入推荐值
    			recommend = ba.getRecommend();
				try {
					recommend = URLEncoder.encode(recommend, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    			url = "https://www.api.example:8080/item/info/search.json?city_id=" + cityId + "&street=" + recommend + "&page=" + page;  
    			url = addUrl(url);
    			break;
			}
			task.execute(url);//加载数据
			// Cleared so that the next load needs onScroll to reach the last row again.
			isLastRow = false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the parent's no-result message after the base teardown.
		sf.hideNoResult(); //隐藏无结果情况
	}

	/**
     * 异步加载商品列表数据
     * */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Item>> {
		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			// Runs in the background; totalCount is read from JSONUtil right after the fetch, and
			// count is updated here for onPostExecute.
			ArrayList<Item> newItems = JSONUtil.getLoving(params[0],1);
			totalCount = JSONUtil.getTotalCount();//更新totalCount
			if(newItems!=null){
				count += newItems.size();//总length
			}
           return newItems;
		}
		@Override
		protected void onPostExecute(ArrayList<Item> result) {//更新UI
           // Shows the message whenever no item has loaded yet over all pages.
           if (count==0) {
			sf.showNoResult();//显示一条无结果消息
		}
           if(result!=null){
        	   adapter.addItems(result); 
               adapter.notifyDataSetChanged();
           }
			// Example: a totalCount of 18 with pages of 10 gives count 10, then 18; the second
			// result sets the footer to 0, and a null result does the same at once.
			if (count == totalCount || result == null) {//如果没有更多数据，也就是刚开始就没有的情况和加载更多之后加光时
				mFooterView.setState(0);//设置尾部视图为“无更多数据”
				footerState = false;//footer状态为加载完毕
				}
		}
	}

}
