/*
 * Runs the app's main screen as a sliding-menu activity, with a menu fragment behind the content
 * and a content fragment in front; the menu opens from the right at a quarter of the screen width.
 * It also holds screen-wide state that other code reads and writes through its getters and
 * setters: the location code and place fields, the two popup helpers, the last chosen fragment,
 * and the latest favorite position and id for shops, items and dapei. onActivityResult fills those
 * favorite fields from a child screen's result. Dialog id 1 confirms sign-out: it sends the
 * request with the current token, clears the token and rebuilds the menu fragment.
 */
package com.android.shangjieba.fragmentactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.fragment.AboveFragment;
import com.android.shangjieba.fragment.MenuFragment;
import com.android.shangjieba.popwindow.FilterPopwindow;
import com.android.shangjieba.popwindow.LocatPopwindow;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.util.MobclickAgentUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {
	private SysBaseApplication myApplication;
	
	/**
	 * Starts at 0 and changes only through setLocateCode.
	 */
	private int locateCode = 0;//定位状态
	/**
	 * The place id is kept as a string and starts as "0".
	 */
	private String dp_id = "0";//当前地点id
	private String dp_name = "";//当前地点名
	private String street = "";//当前街道
	private String recommend = "";//推荐地点
	private LocatPopwindow locatPopwindow = new LocatPopwindow();//地图定位控件
	private FilterPopwindow filterPopwindow = new FilterPopwindow();//筛选控件
	
	private int fragmentChoice = 1;//记录上次进入的是哪个Fragment
	
	/**
	 * A position of -1 and an id of "-1" mean no favorite result has come back yet for that kind;
	 * onActivityResult overwrites each pair.
	 */
	private int shopLikePosition = -1;//店铺收藏位置
	private String shopLikeId = "-1";//店铺收藏ID
	private int itemLikePosition = -1;//美品收藏位置
	private String itemLikeId = "-1";//美品收藏ID
	private int dapeiLikePosition = -1;//搭配收藏位置
	private String dapeiLikeId = "-1";//搭配收藏ID
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgentUtils.onError(this);
		
		// Kept so the sign-out dialog can reach the shared token holder on the application object.
		myApplication = (SysBaseApplication) getApplication();
		
		// The behind view holds menu_frame, and MenuFragment goes into it; sign-out replaces the
		// same container again.
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.menu_frame, new MenuFragment())
			.commit();

		// The front view holds content_frame, which receives AboveFragment.
		setContentView(R.layout.content_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, new AboveFragment())
				.commit();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE); 
		// Display.getWidth is deprecated, which is why onCreate carries the deprecation
		// suppression.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Integer division drops any remainder: 1080 px gives 270, and so does 1081.
		int width = screenWidth/4;
		Log.d("测试", "宽度"+ width);

		SlidingMenu sm = getSlidingMenu();
		// Full-screen touch mode lets a swipe anywhere on the content move the menu, not only a
		// swipe from the edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// The behind width is the quarter computed above, so the menu covers 270 px on a 1080 px
		// screen.
		sm.setBehindWidth(width);
		// RIGHT mode places the menu on the right, so it opens from that side.
		sm.setMode(SlidingMenu.RIGHT);
	}
	
	/** 保存返回的收藏位置与收藏ID */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 serves all three kinds, and the result code decides which pair is stored:
		// 1 for shop, 2 for item, 3 for dapei. Any other result code leaves every field as it was.
		// For codes 1 to 3 the intent must carry extras holding LikePosition and LikeId.
		if(requestCode == 1){
			if(resultCode == 1){
				this.shopLikePosition = data.getExtras().getInt("LikePosition");
				this.shopLikeId = data.getExtras().getString("LikeId");
			}
			
			if(resultCode == 2){
				this.itemLikePosition = data.getExtras().getInt("LikePosition");
				this.itemLikeId = data.getExtras().getString("LikeId");
			}
			
			if(resultCode == 3){
				this.dapeiLikePosition = data.getExtras().getInt("LikePosition");
				this.dapeiLikeId = data.getExtras().getString("LikeId");
			}
		}
		

	}
	
	/** 注销登录Dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 falls through the switch and returns null.
		Dialog dialog = null;
		switch (id){
		case 1:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setIcon(R.drawable.dialog);
			b.setTitle("你确定要注销登录吗？");
			b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 提交注销登录
					// The token is handed to the request, as it is cleared below before the request runs.
					new ContentTask().execute(myApplication.myShangJieBa.getAccessToken());
					
					// 删除accesstoken
					myApplication.myShangJieBa.clearAccessToken();
					// 显示
					Toast.makeText(BaseSlidingFragmentActivity.this, "退出成功",
							Toast.LENGTH_SHORT).show();
					// A fresh MenuFragment replaces the old one, so the menu is rebuilt after the
					// token has been cleared.
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.menu_frame, new MenuFragment())
							.commit();
				}
			});
			// The cancel listener does nothing, so the button only closes the dialog.
			b.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {}});
			dialog = b.create();
			break;
		}
		return dialog;
	}
	
	/** 注销登录连接 */
	private class ContentTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String accessToken = params[0];
			// The token travels as a query parameter, and the posted body is empty.
			String url = "https://www.app-server.example:8080/accounts/info/sign_out.json?token="+accessToken;
			result = JSONUtil.connectionForPostResult(url, "");
			Log.d("测试", "result"+result);
			// The response is only logged; the task returns null and onPostExecute is empty, so
			// the screen never waits on the sign-out outcome.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {}
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume each pass the activity to MobclickAgentUtils, so the two calls stay
		// paired over the activity's life.
		MobclickAgentUtils.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgentUtils.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The overlay is removed only if it exists. The check runs on whichever LocatPopwindow the
		// field holds at that moment, including one set through setLocatPopwindow.
		if(locatPopwindow.isOverLayExist()){
			locatPopwindow.removeOverLay();
		}
		Log.d("测试", "BaseActivity结束！");
	} 
	public int getLocateCode() {
		return locateCode;
	}

	public void setLocateCode(int locateCode) {
		this.locateCode = locateCode;
	}

	public String getDp_id() {
		return dp_id;
	}

	public void setDp_id(String dp_id) {
		this.dp_id = dp_id;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getDp_name() {
		return dp_name;
	}

	public void setDp_name(String dp_name) {
		this.dp_name = dp_name;
	}

	public LocatPopwindow getLocatPopwindow() {
		return locatPopwindow;
	}

	public void setLocatPopwindow(LocatPopwindow locatPopwindow) {
		this.locatPopwindow = locatPopwindow;
	}

	public FilterPopwindow getFilterPopwindow() {
		return filterPopwindow;
	}

	public void setFilterPopwindow(FilterPopwindow filterPopwindow) {
		this.filterPopwindow = filterPopwindow;
	}

	public int getFragmentChoice() {
		return fragmentChoice;
	}

	public void setFragmentChoice(int fragmentChoice) {
		this.fragmentChoice = fragmentChoice;
	}

	public int getShopLikePosition() {
		return shopLikePosition;
	}

	public void setShopLikePosition(int shopLikePosition) {
		this.shopLikePosition = shopLikePosition;
	}

	public String getShopLikeId() {
		return shopLikeId;
	}

	public void setShopLikeId(String shopLikeId) {
		this.shopLikeId = shopLikeId;
	}

	public int getItemLikePosition() {
		return itemLikePosition;
	}

	public void setItemLikePosition(int itemLikePosition) {
		this.itemLikePosition = itemLikePosition;
	}

	public String getItemLikeId() {
		return itemLikeId;
	}

	public void setItemLikeId(String itemLikeId) {
		this.itemLikeId = itemLikeId;
	}

	public int getDapeiLikePosition() {
		return dapeiLikePosition;
	}

	public void setDapeiLikePosition(int dapeiLikePosition) {
		this.dapeiLikePosition = dapeiLikePosition;
	}

	public String getDapeiLikeId() {
		return dapeiLikeId;
	}

	public void setDapeiLikeId(String dapeiLikeId) {
		this.dapeiLikeId = dapeiLikeId;
	}
	
}
