/*
 * Shows one item's detail screen: an image pager with dot indicators, shop and address bar,
 * distance, name, price, collapsible description, and like, share, buy and more-shops buttons. The
 * Item comes either as a serialized extra, or, when "Position" is -1, from ContentTask fetching it
 * by shop and item id. Both paths then call findView, init, setAdapter and setListener in that
 * order, because each step uses fields set by the one before. Like and unlike run background
 * requests and update the item's like id, which goes back to the caller with result code 2 on
 * leaving. currentPosition is shared by the page listener, the full-screen image launch and
 * onActivityResult.
 */
package com.android.shangjieba.fragmentactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.ItemFullScreenActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.MyPagerAdapter;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.fragment.AllShopsFragment;
import com.android.shangjieba.popwindow.SharePopWindow;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.CollapsibleTextViewLinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ItemDetailFragmentActivity extends BaseFragmentActivity {

	/**
	 * Both are built in init and attached to the pager later, in setAdapter and setListener.
	 */
	private MyItemPagerAdapter pagerAdapter;
	private MyOnItemPageChangeListener myPageListener;
	/**
	 * One ImageView per large image URL; the adapter holds this same list.
	 */
	private List<ImageView> pagerViews;

	private ViewPager viewPager;
	private LinearLayout spotGroup;
	// 图片滚动当前图片下标
	private int currentPosition = 0;
	// 分享弹窗
	private SharePopWindow sharerPopWindow = new SharePopWindow();
	// 点击放大特效
	private ArrayList<String> imageUrls = new ArrayList<String>();

	/**
	 * Number of large images, which sets both the page count and the dot count.
	 */
	private int itemNumber;

	private ScrollView scrollView;
	private RelativeLayout addressBar;
	private FrameLayout frame;
	private ImageView logo;

	private TextView tvShop, tvAddress, tvDistance, tvName, tvPrice;
	private CollapsibleTextViewLinearLayout tvDesc;
	private ImageButton back, like, share, buy;

	private RelativeLayout moreShop;
	private ImageView moreShopFlag;
	private LinearLayout innerView;

	/**
	 * Set by the buy button's click just before showDialog(1), then read by the dialog builder and
	 * its confirm button.
	 */
	private String buyDomain,buyUrl;
	
	//Application
	private SysBaseApplication myApplication;
	
	/**
	 * Stays null until the intent or ContentTask supplies it; onKeyDown checks for that.
	 */
	private Item item;
	/**
	 * The "Position" extra; -1 marks an entry from search. It is echoed back as "LikePosition".
	 */
	private int position;
	private String itemId,shopId;
	
	//------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail);
		
		// 获取Application
		myApplication = (SysBaseApplication) getApplication();

		Intent intent=getIntent();
		position=intent.getExtras().getInt("Position");
		//position=-1为搜索进入
		if(position!=-1){
			item=(Item) intent.getSerializableExtra("Item");
			findView();
			init();
			setAdapter();
			setListener();
		}else{
			//搜索进入宝贝详细页传递ItemsId
			itemId=intent.getExtras().getString("ItemId");
			//搜索进入宝贝详细页传递ShopId
			shopId=intent.getExtras().getString("ShopId");
			//请求宝贝详细内容
			String token=myApplication.myShangJieBa.getAccessToken();
			// The item is addressed by shopId and itemId, with the token added as a query
			// parameter.
			String url="https://www.mall-app.example:8080/shops/"+shopId+"/items/"+itemId+".json?";
			url+="token="+token;
			// 日志中不输出token
			Log.d("测试", "宝贝url=" + url.substring(0, url.indexOf("token=")));
			// The view setup for this path runs in ContentTask.onPostExecute once the item
			// arrives.
			ContentTask task=new ContentTask();
			task.execute(new String[]{url});
		}
		
		
	}

	// 为Dialog设置初始数据
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 1 builds a dialog; any other id returns null. The platform calls this once per
		// id and reuses the dialog, so the domain in the message is the one from the first buy
		// click.
		switch (id) {
		case 1:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setIcon(R.drawable.dialog);
			b.setTitle("官网购买");
			b.setMessage("打开 " + buyDomain);
			b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// buyUrl is read at click time, not when the dialog was built.
					Uri uri = Uri.parse(buyUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = b.create();
			break;

		default:
			break;
		}
		return dialog;
	}

	private void findView() {
		addressBar = (RelativeLayout) findViewById(R.id.item_detail_address_bar);
		tvShop = (TextView) findViewById(R.id.item_detail_tvshop);
		tvShop.setText(item.getShop_name());
		tvAddress = (TextView) findViewById(R.id.item_detail_tvaddress);
		tvAddress.setText(item.getShop_address());

		// A null, "-1" or "0m" distance is shown as blank, and the item itself is changed to hold
		// "".
		if (item.getDistance() == null || item.getDistance().equals("-1")
				|| item.getDistance().equals("0m")) {
			item.setDistance("");
		}
		tvDistance = (TextView) findViewById(R.id.item_detail_tvdistance);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/impact.ttf");
		tvDistance.setTypeface(face);
		tvDistance.setText(item.getDistance());

		tvName = (TextView) findViewById(R.id.item_detail_tvname);
		tvName.setText(item.getTitle());
		tvPrice = (TextView) findViewById(R.id.item_detail_tvprice);
		tvPrice.setText(item.getPrice());
		tvDesc = (CollapsibleTextViewLinearLayout) findViewById(R.id.item_detail_tvdesc);
		tvDesc.setDesc(item.getDesc(), TextView.BufferType.NORMAL,0);
		
		viewPager = (ViewPager) findViewById(R.id.item_detail_pager);
		spotGroup = (LinearLayout) findViewById(R.id.item_detail_spotgroup);

		back = (ImageButton) findViewById(R.id.item_detail_back);
		logo = (ImageView) findViewById(R.id.item_detail_logo);
		FinalBitmap.create(this).display(logo, item.getWide_avatar_url());
		scrollView = (ScrollView) findViewById(R.id.item_detail_scrollview);
		frame = (FrameLayout) findViewById(R.id.item_detail_shops_frame);

		like = (ImageButton) findViewById(R.id.item_detail_like_btn);
		// A like id of "0" means not liked; any other value is the server's like id, used later in
		// the unlike URL.
		if(!item.getLike_id().equals("0")){
			like.setBackgroundResource(R.drawable.like_selected_btn);
		}
		share = (ImageButton) findViewById(R.id.item_detail_share);
		buy = (ImageButton) findViewById(R.id.item_detail_buy);
		
		moreShop = (RelativeLayout) findViewById(R.id.item_detail_more_shop_btn);
		moreShopFlag = (ImageView) findViewById(R.id.item_detail_more_shop_flag);
		innerView = (LinearLayout) findViewById(R.id.item_detail_inner);
	}

	private void init() {
		FinalBitmap fb = FinalBitmap.create(this);
		// 设置是否立即回收内存
		fb.configRecycleImmediately(false);
		
		pagerViews = new ArrayList<ImageView>();
		List<ImageView> spotViews = new ArrayList<ImageView>();
		
		// One page and one dot per large image; with no images the pager is empty and no dots are
		// added.
		itemNumber = item.getImg_urls_large().size();
		for (int i = 0; i < itemNumber; i++) {
			ImageView pagerView = new ImageView(this);
			pagerView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			pagerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			fb.display(pagerView, item.getImg_urls_large().get(i).getImg_url());
			
			
			// 点击放大特效
			imageUrls.add(item.getImg_urls_large()
					.get(i).getImg_url());
			
			
			// 把图片添加到视图里
			pagerViews.add(pagerView);
			// 添加指示点
			ImageView spotView = new ImageView(this);
			// Each dot is 10 by 10 raw pixels with a 10 pixel left margin, not scaled by density.
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(10, 10);
			l.leftMargin = 10;
			spotView.setLayoutParams(l);
			// 默认的第一个点是选中的
			if (i == 0) {
				spotView.setBackgroundResource(R.drawable.page_now);
			} else {
				spotView.setBackgroundResource(R.drawable.page);
			}
			spotViews.add(spotView);
			spotGroup.addView(spotView);
		}
		
		//ViewPager PagerAdapter OnPageChangeListener
		pagerAdapter = new MyItemPagerAdapter(pagerViews);
		myPageListener = new MyOnItemPageChangeListener(spotViews);
		
		//设定 ViewPager高度为屏幕高度减去状态栏和200dp
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int statusBarHeight=JSONUtil.getStatusHeight(this);
		int shiftHeight=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				200, getResources().getDisplayMetrics());
		// For example, a 1920 px screen with a 75 px status bar at density 3 (200dp = 600 px)
		// gives 1920 - 75 - 600 = 1245 px.
		int height=screenHeight-statusBarHeight-shiftHeight;
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height));

		// The shop list fragment is placed once and then hidden; the more-shops button only
		// toggles the frame's visibility.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.item_detail_shops_frame, new AllShopsFragment())
				.commit();
		frame.setVisibility(View.GONE);
	}
	
	private void setAdapter() {
		viewPager.setAdapter(pagerAdapter);	
	}
	
	private void setListener() {
		// Keeps the dots and currentPosition in step with the shown page.
		viewPager.setOnPageChangeListener(myPageListener);

		addressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 地址栏按钮打开店铺详细页面
				Intent intent = new Intent();
				intent.setClass(ItemDetailFragmentActivity.this,
						StoreDetailFragmentActivity.class);
				intent.putExtra("Come", 2);
				intent.putExtra("ShopId",item.getShop_id());
				startActivity(intent);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the same result as the hardware back key: result code 2 with the list
				// position, like id and like count, so the caller can update its entry.
				Intent intent = new Intent();
				intent.putExtra("LikePosition", position);
				intent.putExtra("LikeId", item.getLike_id());
				intent.putExtra("LikesCount", item.getLikes_count());
				setResult(2, intent);
				finish();
			}
		});

		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提醒登录
				if (myApplication.myShangJieBa.isAccessTokenExist()) {
					// 获得AccessToken
					String token = myApplication.myShangJieBa
							.getAccessToken();
					// A like id of "0" sends a POST that creates a like; any other id sends a
					// DELETE for that like.
					if (item.getLike_id().equals("0")) {
						//收藏
						String url = "https://www.mall-app.example:8080/social/likes.json?token="
								+ token;
						// The body looks like {"like":{"target_type":"Item","target_id":"<id>"}}.
						String jr = generateJsonRequest(item.getItem_id());
						LikeTask task = new LikeTask();
						task.execute(new String[] { url, jr});
					} else {
						//删除收藏
						String url = "https://www.mall-app.example:8080/social/likes/"+item.getLike_id()+".json?token="
								+ token;
						UnLikeTask task = new UnLikeTask();
						task.execute(new String[] { url });

					}

				} else {
					Toast.makeText(ItemDetailFragmentActivity.this, "尚未登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The popup is built once from the item's share URL, title, description and image,
				// then reused on later clicks.
				if (!sharerPopWindow.isPopWindowExist()) {
					sharerPopWindow.findSharePopWindow(
							ItemDetailFragmentActivity.this,
							ItemDetailFragmentActivity.this,
							item.getShare_url(),
							item.getTitle(),
							item.getDesc(),
							item.getImg_scaled_large());
				}
				sharerPopWindow.showSharePopWindow((ImageButton) v);
			}
		});

		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyUrl = item.getBuy_url();
				// 如果购买url的长度为0，则提示暂无链接
				if (buyUrl.trim().length() == 0) {
					Toast.makeText(ItemDetailFragmentActivity.this,
							"对不起，暂无链接！", Toast.LENGTH_SHORT).show();
				} else {
					buyDomain = item.getBuy_domain();
					showDialog(1);
				}
			}
		});

		moreShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("测试", "点击更多店铺");
				// 显示所有店铺
				if (frame.getVisibility() == View.GONE) {
					moreShopFlag.setBackgroundResource(R.drawable.up);
					frame.setVisibility(View.VISIBLE);
					Log.d("测试", "显示店铺");
					// Posting defers the scroll until after layout, so the measured heights
					// include the newly shown frame.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// 防止显示更多店铺时界面错位，显示在最后一排下面
							if (scrollView != null && innerView != null) {
								// For example, content 2400 px tall in an 1800 px scroll view
								// scrolls to 600. When the content is shorter than the view, the
								// negative value is clamped to 0.
								int offSet = innerView.getMeasuredHeight()
										- scrollView.getHeight();
								if (offSet < 0) {
									offSet = 0;
								}
								scrollView.smoothScrollTo(0, offSet);
							}

						}
					});
				} else if (frame.getVisibility() == View.VISIBLE) {
					moreShopFlag.setBackgroundResource(R.drawable.down);

					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// 防止显示更多店铺时界面错位,显示在非最后一排下面
							if (scrollView != null && innerView != null) {
								// The frame's height is subtracted so the target is where the
								// content ends without the shop list. For example, 2400 - 500 -
								// 1800 = 100.
								int offSet = innerView.getMeasuredHeight()
										- frame.getMeasuredHeight()
										- scrollView.getHeight();
								if (offSet < 0) {
									offSet = 0;
								}
								scrollView.smoothScrollTo(0, offSet);
								// INVISIBLE keeps the frame's space during the fade so the layout
								// doesn't jump. It is set to GONE only after the delay below.
								frame.setVisibility(View.INVISIBLE);
								frame.startAnimation(AnimationUtils
										.loadAnimation(
												ItemDetailFragmentActivity.this,
												R.anim.umeng_socialize_fade_out));
							}
						}
					});

					// 500ms后彻底收起店铺
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							frame.setVisibility(View.GONE);
							Log.d("测试", "收起店铺");
						}
					}, 500);
				}

			}
		});
	}

	// 返回时把喜欢状态传回上一页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Applies only once the item is loaded. While a search fetch is still pending, back falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && item != null) {

			Intent intent = new Intent();
			intent.putExtra("LikePosition", position);
			intent.putExtra("LikeId", item.getLike_id());
			intent.putExtra("LikesCount", item.getLikes_count());
			setResult(2, intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the POST body for a new like on the given item id.
	 */
	private String generateJsonRequest(String itemId) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value("Item");
			js.key("target_id").value(itemId);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is the full-screen viewer started from a pager tap. Its result code 0
		// carries "currentPosition", so the pager moves to the image last viewed there.
		if (requestCode == 0 && resultCode == 0) {
			currentPosition = intent.getExtras().getInt("currentPosition");
			viewPager.setCurrentItem(currentPosition);
		}

	}

	/**
	 * Public accessors for other code running in this activity. getBrandId needs item to be
	 * loaded.
	 */
	public ScrollView getScrollView() {
		return scrollView;
	}

	public String getBrandId() {
		return item.getBrand_id();
	}
	
	//内部类------------------------------------------------------------------------------------------
	class MyOnItemPageChangeListener implements ViewPager.OnPageChangeListener {
		List<ImageView> spotViews;
		public MyOnItemPageChangeListener(List<ImageView> spotViews) {
			this.spotViews = spotViews;
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Exactly one dot, the one at the selected index, gets the current-page drawable.
			for (int i = 0; i < spotViews.size(); i++) {
				if (position == i) {
					spotViews.get(i).setBackgroundResource(R.drawable.page_now);
				} else {
					spotViews.get(i).setBackgroundResource(R.drawable.page);
				}
			}
			// Writes the outer field, which the pager's click handler sends to the full-screen
			// viewer.
			currentPosition = position;
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	// ViewPagerAdapter------------------------------------------------------------------------------------------
	// 类似 ListView 的 Adapter --> 一个内容适配器
	class MyItemPagerAdapter extends MyPagerAdapter {

		private List<ImageView> pagerViews;

		public MyItemPagerAdapter(List<ImageView> pagerViews) {
			super(pagerViews);
			this.pagerViews = pagerViews;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The page view itself is returned as the key object for this position.
			container.addView(pagerViews.get(position), 0);

			// The listener is set again on each instantiation. It opens the viewer at
			// currentPosition with every image URL, using request code 0, which onActivityResult
			// expects.
			pagerViews.get(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ItemDetailFragmentActivity.this,
									ItemFullScreenActivity.class);
							intent.putExtra("position", currentPosition);
							// 把数组传递过去
							intent.putStringArrayListExtra("TestUrl", imageUrls);
							startActivityForResult(intent, 0);
							// 动画效果
							overridePendingTransition(R.anim.fade_in,
									R.anim.fade_out);
						}
					});

			return pagerViews.get(position);
		}
	}
	
	//内部类--------------------------------------------------------------------------------------------
	//ContentTask AsyncTask--------------------------------------------------------------
	private class ContentTask extends AsyncTask<String,Integer,Item>{
		@Override
		protected Item doInBackground(String... params) {
			// params[0] is the URL built in onCreate; fetching and parsing run off the main
			// thread.
			Item item=JSONUtil.getOneItem(params[0]);
			return item;
		}
		
		@Override
		protected void onPostExecute(Item result) {
			item=result;
			// Views are built only when the parsed item has an id; otherwise the screen keeps its
			// bare layout.
			if (item.getItem_id() != null) {
				findView();
				init();
				setAdapter();
				setListener();
			}
		}
	}
	// LikeTask AsyncTask--------------------------------------------------------------
	private class LikeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the likes URL with the token and params[1] is the JSON body.
			String result = JSONUtil.connectionForPostResult(params[0],
					params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					Log.d("测试", "喜欢一个宝贝：" + result);
					// Result 0 means success and carries like.id; result 1 carries an error
					// message to show. Other values change nothing.
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						String id = new JSONObject(result)
								.getJSONObject("like").getString("id");
						// Storing the new id makes the next tap send a DELETE and lets the back
						// handlers return it.
						item.setLike_id(id);
						Toast.makeText(ItemDetailFragmentActivity.this, "已加入收藏",
								Toast.LENGTH_SHORT).show();
						like.setBackgroundResource(R.drawable.like_selected_btn);
						
					} else if (resultInt == 1) {
						String error = new JSONObject(result).getString("error");
						Toast.makeText(ItemDetailFragmentActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	// UnLikeTask AsyncTask--------------------------------------------------------------
	private class UnLikeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// 日志中不输出token
			Log.d("测试", "删除宝贝url：" + params[0].substring(0, params[0].indexOf("token=")));
			String result = JSONUtil.connectionForDeleteResult(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					Log.d("测试", "删除一个宝贝：" + result);
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						// Resetting to "0" makes the next tap create a like again and marks the
						// item as not liked for the caller.
						item.setLike_id("0");
						Toast.makeText(ItemDetailFragmentActivity.this, "收藏已取消",Toast.LENGTH_SHORT).show();
						like.setBackgroundResource(R.drawable.like_unselected_btn);

					} else if (resultInt == 1) {
						String error = new JSONObject(result).getString("error");
						Toast.makeText(ItemDetailFragmentActivity.this, error,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
