/*
 * Runs a tab screen that shows a city title and one of three child lists picked by radio buttons,
 * once a usable location fix exists. On creation it either reuses the longitude, latitude and
 * result code stored on the application object, or starts a fresh fix with the location client. A
 * fresh fix with an accepted result code is sent to a server through ContentTask to look up a city
 * id and name, which are also stored on the application. The fix, lookup and reuse paths then post
 * a message to handler, whose what value picks the title text and which then swaps in the child
 * fragment chosen on the activity. fragmentStatus gates those posts, and the filter bar line2
 * mirrors the activity's FilterPopwindow whenever the fragment resumes or refresh is called.
 */
package com.android.shangjieba.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.popwindow.FilterPopwindow;
import com.android.shangjieba.popwindow.LocatPopwindow;
import com.android.shangjieba.util.JSONUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.lang.reflect.Field;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Tabbar1Fragment extends BaseFragment{
	
	private BaseSlidingFragmentActivity ba;
	private View mView;
	private RadioGroup radioGroup;
	private RadioButton radioBtn1;
	private RadioButton radioBtn2;
	private RadioButton radioBtn3;
	private RelativeLayout line2;
	private ImageButton filter;
	private ImageButton location;
	private TextView title;
	private LinearLayout noResult;
	private TextView selectedText;
	private ImageButton cancel;
	
	/**
	 * Code posted to handler from getLocation; relocate resets it to 0, the value that makes
	 * handler show the application's city name.
	 */
	private int locateCode=0;
	
	/**
	 * 0 while the fragment may update its views, 1 after onPause, onDestroy or onDetach; each
	 * handler post checks for 0 first, and onActivityCreated and onResume set it back to 0.
	 */
	private int fragmentStatus=0;
	
	/**
	 * City id saved by relocate before the application's id is cleared, so a failed fix or failed
	 * lookup can restore it; 0 means nothing was saved, and 1 is used then.
	 */
	private int tempCityId=0;
	
	private SysBaseApplication myApplication;
	
	private LocationClient mClient;  
	private LocationClientOption mOption;
	/**
	 * Last coordinates and result code, copied either from the application object or from a new
	 * fix; the fix listener writes them back to the application so a later onActivityCreated can
	 * reuse them.
	 */
	private double lng;
	private double lat;
	private int result;
	
	
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
  
    	// Inflated without a parent, so the root layout parameters of the layout file are not
    	// resolved against container.
    	mView= inflater.inflate(R.layout.surround, null); 
        return mView;  
    }  

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication=(SysBaseApplication) getActivity().getApplication();
		ba = (BaseSlidingFragmentActivity) getActivity();
		fragmentStatus=0;
		
		Log.d("测试", "SurroundFragment开始！" + fragmentStatus);
			
		// findView must run before setListener and before the location branch below, because both
		// use the view fields it fills; an exception here is only printed.
		try {
			findView();
			setListener();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
			
		// A stored fix is reused only if both coordinates are non-zero, differ from each other,
		// and the stored result is one of the four accepted codes; for example lng 0 forces a new
		// fix, while lng 121.4 and lat 31.2 with code 161 reuse it.
		if(myApplication.getLng() == 0 || myApplication.getLat() == 0 || myApplication.getLng() == myApplication.getLat() ||
				(myApplication.getLocateResult()!=61&&myApplication.getLocateResult()!=65&&myApplication.getLocateResult()!=66&&myApplication.getLocateResult()!=161))//结果不是定位成功的话，重新定位
		{
			//如果经纬度没有变过、或者还处于初始状态、或者之前的结果是定位失败的，重新定位
			fixLocation();
		}else
			getLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		fragmentStatus=0;
		Log.d("测试", "SurroundFragment OnResume!" + fragmentStatus);
		try {
			// A part is added only for fields not equal to -1, so with a category and radius
			// chosen and no prices the text reads 您选择了 | name | radiusName; the price part appears
			// when either bound is set, as low--high.
			if(ba.getFilterPopwindow().isSelected())
			{
				line2.setVisibility(View.VISIBLE);
				line2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
				
				String text="您选择了 ";
				if(ba.getFilterPopwindow().getcId()!=-1)
					text+="| "+ba.getFilterPopwindow().getcName();
				if(ba.getFilterPopwindow().getRadius()!=-1)
					text+=" | "+ba.getFilterPopwindow().getRadiusName();
				if(ba.getFilterPopwindow().getLowPrice()!=-1||ba.getFilterPopwindow().getHighPrice()!=-1)
				{
					text+=" | "+ba.getFilterPopwindow().getLowPriceName();
					text+="--";
					text+=ba.getFilterPopwindow().getHighPriceName();
				}

				selectedText.setText(text);
			}
			else
				if(Tabbar1Fragment.this.line2.getVisibility() == View.VISIBLE)
				{
					line2.setVisibility(View.GONE);
					line2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
				}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
	}
	  
	private void findView() {
		// All lookups share one try, so a failing cast stops the remaining lookups and leaves
		// those fields null.
		try {
			radioGroup=(RadioGroup) mView.findViewById(R.id.surround_radiogroup);
			radioBtn1=(RadioButton) mView.findViewById(R.id.surround_radiobtn1);
			radioBtn2=(RadioButton) mView.findViewById(R.id.surround_radiobtn2);
			radioBtn3=(RadioButton) mView.findViewById(R.id.surround_radiobtn3);
			line2=(RelativeLayout) mView.findViewById(R.id.surround_line2);
			filter=(ImageButton) mView.findViewById(R.id.surround_filter);
			location=(ImageButton) mView.findViewById(R.id.surround_location);
			title=(TextView) mView.findViewById(R.id.surround_title);
			noResult=(LinearLayout) mView.findViewById(R.id.surround_no_result);
			selectedText=(TextView) mView.findViewById(R.id.surround_selected_text);
			cancel=(ImageButton) mView.findViewById(R.id.surround_selected_cancel_btn);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void setListener() {
		filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built lazily on first click and kept on the activity, so onResume
				// and refresh read the same selection state.
				FilterPopwindow filterPopwindow=ba.getFilterPopwindow();
				if(!filterPopwindow.isPopWindowExist()){
					filterPopwindow.findFilterPopWindow(getActivity());
				}
				filterPopwindow.showFilterPopWindow(filter, Tabbar1Fragment.this);
			}
		});
		location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocatPopwindow locatPopwindow=ba.getLocatPopwindow();
				if(!locatPopwindow.isPopWindowExist()){
					locatPopwindow.findLocatPopWindow(getActivity(), myApplication);
				}
				locatPopwindow.showLocatPopWindow(location, Tabbar1Fragment.this);
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling swaps in a new FilterPopwindow on the activity, dropping every
				// selection, and refresh then reposts the activity's locate code so the title and
				// child list reload.
				line2.setVisibility(View.GONE);
				line2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
				ba.setFilterPopwindow(new FilterPopwindow());
				Toast.makeText(getActivity(), "您已取消筛选条件限制", Toast.LENGTH_SHORT).show();
				refresh(ba.getLocateCode());			
			}
		});
	}
	
	/**
	 * Saves the current city id before clearing it, stops any running client and starts a new fix;
	 * the failure paths in the listener and ContentTask restore the saved id only while the
	 * application's id is still 0.
	 */
	public void relocate(){
		try {
			Log.d("测试","重新定位");
			locateCode=0;
			
			tempCityId=myApplication.getCityId();
			myApplication.clearCityId();
			if(mClient!=null)
				mClient.stop();
			fixLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the filter bar from the activity's FilterPopwindow, then posts code to handler so
	 * the title and child fragment are redone; nothing is posted while fragmentStatus is 1.
	 */
	public void refresh(int code) {
		try {
			Log.d("测试","fragmentStatus="+fragmentStatus);
			
			if(ba.getFilterPopwindow().isSelected())
			{
				line2.setVisibility(View.VISIBLE);
				line2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
				String text="您选择了 ";
				if(ba.getFilterPopwindow().getcId()!=-1)
					text+="| "+ba.getFilterPopwindow().getcName();
				if(ba.getFilterPopwindow().getRadius()!=-1)
					text+=" | "+ba.getFilterPopwindow().getRadiusName();
				if(ba.getFilterPopwindow().getLowPrice()!=-1||ba.getFilterPopwindow().getHighPrice()!=-1)
				{
					text+=" | "+ba.getFilterPopwindow().getLowPriceName();
					text+="--";
					text+=ba.getFilterPopwindow().getHighPriceName();
				}
	
				selectedText.setText(text);
			}
				
			else
				if(Tabbar1Fragment.this.line2.getVisibility() == View.VISIBLE)
				{
					line2.setVisibility(View.GONE);
					line2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
				}
			
			if(fragmentStatus==0){
				handler.sendEmptyMessage(code);
				Log.d("测试", "使用handler显示到主线程");
			}else
				Log.d("测试", "没有使用handler显示到主线程");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reuses the stored fix without contacting the location client and posts the activity's locate
	 * code, which also becomes this fragment's locateCode.
	 */
	private void getLocation() {
		if(myApplication==null)
			myApplication=(SysBaseApplication)getActivity().getApplication();
		Tabbar1Fragment.this.lng = myApplication.getLng();
		Tabbar1Fragment.this.lat = myApplication.getLat();
		Tabbar1Fragment.this.result = myApplication.getLocateResult();
		
		Log.d("测试","从存储的经纬度调用");
		Log.d("测试","fragmentStatus="+fragmentStatus);
		
		if(fragmentStatus==0){
			locateCode=ba.getLocateCode();	
			handler.sendEmptyMessage(locateCode);
			Log.d("测试","使用handler显示到主线程");
		}else
			Log.d("测试","没有使用handler显示到主线程");
		
	}

	/**
	 * Each call builds a new client and listener and replaces mClient, so a caller holding a
	 * running client stops it first, as relocate does; the title shows a locating message until
	 * handler sets it.
	 */
	private void fixLocation() {
		try {
			title.setText("正在定位...");		
			
			mOption = new LocationClientOption();
			mOption.setOpenGps(true);
			mOption.setCoorType("bd09ll");
			mOption.setAddrType("all");
			mOption.setScanSpan(100);	
				
			mClient = new LocationClient(getActivity(), mOption);
				
			mClient.registerLocationListener(new BDLocationListener() {
				
				@Override
				public void onReceivePoi(BDLocation bdLocation) {
				}
				
				@Override
				public void onReceiveLocation(BDLocation bdLocation) {
					if(myApplication==null)
						myApplication=(SysBaseApplication)getActivity().getApplication();
					Tabbar1Fragment.this.lng = bdLocation.getLongitude();//重新定位的经度
					myApplication.setLng(Tabbar1Fragment.this.lng);
					Tabbar1Fragment.this.lat = bdLocation.getLatitude();//重新定位的纬度
					myApplication.setLat(Tabbar1Fragment.this.lat);
					Tabbar1Fragment.this.result=bdLocation.getLocType();
					myApplication.setLocateResult(Tabbar1Fragment.this.result);//存储定位结果
					
					Log.d("测试","从重新定位的经纬度调用"+Tabbar1Fragment.this.lng + "|" + Tabbar1Fragment.this.lat);
					Log.d("测试","fragmentStatus="+fragmentStatus);
					
					
					// A fix counts as failed when longitude equals latitude or the result code is
					// not one of the four accepted codes; the city id then comes from tempCityId,
					// or 1 if none was saved, and what 0 shows the application's city.
					if(Tabbar1Fragment.this.lng == Tabbar1Fragment.this.lat || (Tabbar1Fragment.this.result!=61&&Tabbar1Fragment.this.result!=65&&Tabbar1Fragment.this.result!=66&&Tabbar1Fragment.this.result!=161)){//如果经纬度没有变过、或者结果代码不是定位成功的话
						Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
						if(myApplication.getCityId()==0)
							if(tempCityId!=0)
								myApplication.setCityId(tempCityId);//重新定位失败，那么采用之前的值
							else
								myApplication.setCityId(1);//都失败了就设置为1
						if(fragmentStatus==0){
							handler.sendEmptyMessage(0);
							Log.d("测试","使用handler显示到主线程");
						}else
							Log.d("测试","没有使用handler显示到主线程");
					}else{
						
						// The coordinates go into the query as Java's default double text, so
						// 121.4 and 31.2 give ?lng=121.4&lat=31.2.
						String url = "https://www.city-service.example:8080/info/area_city.json"
								+ "?lng=" + Tabbar1Fragment.this.lng + "&lat="
								+ Tabbar1Fragment.this.lat;
						ContentTask task = new ContentTask();
						task.execute(new String[] { url });
						Log.d("测试","异步任务请求服务器");
					}
				}
			});  
					
			// start runs the client and requestLocation asks for a fix; results arrive through the
			// listener registered above.
			mClient.start();
			mClient.requestLocation();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  
	public RadioGroup getRadioGroup(){
		return radioGroup;
	}
	
	/**
	 * Only stops the buttons reacting to clicks; their checked state and the group listener stay
	 * as they are.
	 */
	public void disableRadioGroup(){
		radioBtn1.setClickable(false);
		radioBtn2.setClickable(false);
		radioBtn3.setClickable(false);
	}
	
	public void recoverRadioGroup(){
		radioBtn1.setClickable(true);
		radioBtn2.setClickable(true);
		radioBtn3.setClickable(true);
	}
  
	public int getLocateCode() {
		return locateCode;
	}
  
	public void setTitle(String city) {
		title.setText(city);
	}
				  
	public void showNoResult(){
		noResult.setVisibility(View.VISIBLE);
	}
		  
	public void hideNoResult(){
		noResult.setVisibility(View.GONE);
	}
	  
		
	// Shows the title for the given locate code, then loads the chosen child fragment
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(ba==null)
				ba=(BaseSlidingFragmentActivity) getActivity();
			// what 0 shows the application's city, 1 to 3 show names held by the activity, and any
			// other value leaves the title unchanged while the child fragment is still loaded.
			switch (msg.what) {
				case 0:
					Tabbar1Fragment.this.title.setText(myApplication.getCity());
					break;	
				case 1:
					Tabbar1Fragment.this.title.setText(ba.getDp_name());
					break;
				case 2:
					Tabbar1Fragment.this.title.setText(ba.getStreet());
					break;
				case 3:
					Tabbar1Fragment.this.title.setText(ba.getRecommend());
					break;
			}
			
			// Choices other than 1, 2 or 3 load no child. The button is checked to match the
			// loaded child before the group listener is attached below, so on the first message
			// this check does not load the child a second time.
			if(ba.getFragmentChoice()==1){
				try {
					getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.surround_frame, new Tabbar1FragmentStore1())
					.commit();
					radioBtn1.setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				Log.d("测试", "SurroundFragment调用StoreFragment");
			}else if(ba.getFragmentChoice()==2){
				try {
					getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.surround_frame, new Tabbar1FragmentItem2())
					.commit();
					radioBtn2.setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				Log.d("测试", "SurroundFragment调用ItemFragment");
			}else if(ba.getFragmentChoice()==3){
				try {
					getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.surround_frame, new Tabbar1FragmentDiscount3())
					.commit();
					radioBtn3.setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				Log.d("测试", "SurroundFragment调用DiscountFragment");
			}
			// A new listener is attached on every message, replacing the previous one; a click
			// stores the choice on the activity before swapping the child, so later handler
			// messages load the same one.
			radioGroup.setOnCheckedChangeListener(new  RadioGroup.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	            	
	            	if (checkedId == radioBtn1.getId()) {
	    				ba.setFragmentChoice(1);
	    				getChildFragmentManager()
	    				.beginTransaction()
	    				.replace(R.id.surround_frame, new Tabbar1FragmentStore1())
	    				.commit();	
	    				
	    			} else if (checkedId == radioBtn2.getId()) {
	    				ba.setFragmentChoice(2);			
	    				getChildFragmentManager()
	    				.beginTransaction()
	    				.replace(R.id.surround_frame, new Tabbar1FragmentItem2())
	    				.commit();	
	    				
	    				
	    			} else if (checkedId == radioBtn3.getId()) {
	    				ba.setFragmentChoice(3);
	    				getChildFragmentManager()
	    				.beginTransaction()
	    				.replace(R.id.surround_frame, new Tabbar1FragmentDiscount3())
	    				.commit();	

	    			}
	              
	            }
			});
		}
	      
	};
	  
	/**
	 * Looks up the city for the coordinates off the main thread; onPostExecute then stores the
	 * result and posts what 0.
	 */
	private class ContentTask extends AsyncTask<String, Integer, String[]> {
		  
		@Override
		protected String[] doInBackground(String... params) {
			String result = JSONUtil.connectionForResult(params[0]);
			// Both entries stay null if the request fails, or the JSON cannot be parsed or lacks
			// "area", "id" or "name".
			String[] city=new String[2];
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject object=jsonObject.getJSONObject("area");
				city[0]=object.getString("id");
				city[1]=object.getString("name");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return city;
		}
		  
		@Override
		protected void onPostExecute(String[] result) {
			// Both id and name must be present; the id is parsed as a decimal int before it is
			// stored.
			if(result[0]!=null&&result[1]!=null){				
				myApplication.setCityId(Integer.parseInt(result[0]));
				myApplication.setCity(result[1]);
			}else{
				// A failed lookup counts as a failed fix: the saved city id comes back, else 1.
				Toast.makeText(myApplication, "定位失败", Toast.LENGTH_SHORT).show();
				if(myApplication.getCityId()==0)
					myApplication.setCityId(tempCityId!=0?tempCityId:1);
			}
			// Posting 0 shows the application's city name, which is the looked-up name on success
			// or the city the application already held on failure.
			if(fragmentStatus==0){
				handler.sendEmptyMessage(0);
				Log.d("测试","使用handler显示到主线程");
			}else
				Log.d("测试","没有使用handler显示到主线程");
		}  
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Setting 1 here means fixes or lookups that finish while the fragment is paused do not
		// touch the title or child fragments.
		fragmentStatus=1;
		Log.d("测试", "SurroundFragment OnPause!" + fragmentStatus);
	}
	   
	@Override
	public void onDestroy() {
		// Stops the client started by fixLocation before the fragment goes away.
		if(mClient!=null)
			mClient.stop();
		fragmentStatus=1;
		Log.d("测试", "SurroundFragment结束！" + fragmentStatus);
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		fragmentStatus=1;
		Log.d("测试", "SurroundFragment暂停onDetach！" + fragmentStatus);
	    super.onDetach();
	    
	    try {
	        // Clears Fragment's private mChildFragmentManager through reflection so that, if this
	        // instance is attached again, getChildFragmentManager builds a new child manager; if
	        // the field does not exist, detaching fails with a RuntimeException.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	     
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}

	public RelativeLayout getLine2() {
		return line2;
	}
	
}
