/*
 * Shows one store's detail screen: banner, logo, address, like, phone, share and comment controls,
 * and a tab area where four radio buttons swap fragments into store_detail_frame2. The store
 * arrives either as a serialized Storing in the launching intent (Come == 1) or is fetched by shop
 * id through ContentTask (Come == 2). In both paths initView, init, setAdapter and setListener run
 * only after store is set, because each of them reads it. Like, unlike and comment requests run in
 * AsyncTasks whose onPostExecute updates store and the views on the main thread. On leaving, the
 * like id and likes count go back to the caller with result code 1 for the item at position.
 */
package com.android.shangjieba.fragmentactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.fragment.AllShopsFragment;
import com.android.shangjieba.fragment.BrandDiscountFragment;
import com.android.shangjieba.fragment.CommentFragment;
import com.android.shangjieba.fragment.StoreItemFragment;
import com.android.shangjieba.popwindow.FilterShopPopwindow;
import com.android.shangjieba.popwindow.SharePopWindow;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.CustomScrollView;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StoreDetailFragmentActivity extends BaseFragmentActivity {
	private FrameLayout frame;
	private ImageView banner;
	private ImageView logo;
	private TextView tvStreet;
	private TextView tvAddress;
	private RadioGroup radioGroup;
	private RadioButton radioBtn1, radioBtn2, radioBtn3, radioBtn4;
	private ImageButton back;
	private ImageButton filter;
	private ImageButton phone;
	private ImageButton like;
	private ImageButton share;
	private ImageButton comment;
	private RelativeLayout commentBar;
	private RelativeLayout noResult;
	private ImageButton commentDone;
	private ImageButton disappear;
	private CustomScrollView scrollView;
	private EditText editText;
	/**
	 * Index of this store in the caller's list, sent back as LikePosition; a value of -1 makes
	 * init open the second tab (BrandDiscountFragment) instead of the item list.
	 */
	private int position;
	private String shopId;
	/**
	 * Null until the intent or ContentTask supplies it; the view setup, every listener and the
	 * public getters dereference it.
	 */
	private Storing store;
	private LinearLayout infoBar;
	private LinearLayout selectedBar;
	private TextView selectedInfo;
	private ImageButton selectedCancel;
	private View popView;
	private PopupWindow popWindow;
	private FilterShopPopwindow filterShopPopwindow;
	private LinearLayout parent;
	private SysBaseApplication myApplication;
	/**
	 * Set by the phone button just before showDialog(1), so the dialog message and the tel: URI
	 * both read it; showDialog builds the dialog through onCreateDialog only on first use and then
	 * reuses it.
	 */
	private String phoneNo;
	private SharePopWindow sharerPopWindow = new SharePopWindow();
	private String cName;
	//代表筛选分类
	private int cId=-1; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);
		
		// The application object holds the login state (myShangJieBa) that supplies the access
		// token for every request.
		myApplication=(SysBaseApplication) getApplication();
		// Only the helper object is created here; its window is built on the first filter click.
		filterShopPopwindow = new FilterShopPopwindow();
		// Must run before initView and init, which write into these views.
		findView();		
		
		Intent intent = getIntent();
		// Come picks the data source: 1 carries a full Storing, 2 carries only a ShopId to fetch;
		// other values do neither.
		int come = intent.getExtras().getInt("Come");
		if (come == 1) {
			store = (Storing) intent.getSerializableExtra("Store");
			position = intent.getExtras().getInt("Position");
			//CId为0代表无筛选（默认）
			if(intent.getExtras().getInt("CId")!=0){		
				cId = intent.getExtras().getInt("CId");			
			}
			// Order matters: initView fills the header views, init sizes the frame and picks the
			// first tab, and setListener wires the buttons that read store.
			initView();
			init();
			setAdapter();
			setListener();
		} else if (come == 2) {
			shopId = intent.getExtras().getString("ShopId");
			position = intent.getExtras().getInt("Position");
			String token = myApplication.myShangJieBa.getAccessToken();
			String url = "https://api.shopstreet.example:8080/shops/" + shopId
					+ ".json?";
			// The token travels as a query parameter.
			url += "token=" + token;
			// Only the part before '?' is logged, so the token is left out of the log.
			Log.d("测试", "店铺url=" + url.substring(0, url.indexOf('?')));
			ContentTask task = new ContentTask();
			// The remaining setup resumes in ContentTask.onPostExecute once the shop has been
			// fetched.
			task.execute(url);
		}
	}

	/**
	 * Returns to the first tab with a fresh StoreItemFragment and shows or hides the filter bar
	 * according to cId; call it after setcId so the bar and the list agree. If radioBtn1 was not
	 * checked, setChecked also fires the group listener, which commits its own StoreItemFragment
	 * before this transaction replaces it.
	 */
	public void refresh() {
		radioBtn1.setChecked(true);
		radioBtn1.setTextColor(Color.parseColor("#FFFFFF"));
		radioBtn2.setTextColor(Color.parseColor("#6D6D6D"));
		radioBtn3.setTextColor(Color.parseColor("#6D6D6D"));
		radioBtn4.setTextColor(Color.parseColor("#6D6D6D"));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.store_detail_frame2, new StoreItemFragment())
				.commit();
		if (cId != -1) {
			selectedBar.setVisibility(View.VISIBLE);
			selectedBar.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_in));
			// Turns the category id into the label shown on the bar; for example cId 5 gives cName
			// "包包", and the bar reads 您选择了“包包”.
			switch (cId) {
			case 4:
				cName = "鞋子";
				break;
			case 5:
				cName = "包包";
				break;
			case 6:
				cName = "配饰";
				break;
			case 7:
				cName = "男装";
				break;
			case 11:
				cName = "上装";
				break;
			case 12:
				cName = "裤装";
				break;
			case 13:
				cName = "裙装";
				break;
			case 14:
				cName = "内衣";
				break;
			default:
				break;
			}
			selectedInfo.setText("您选择了“" + cName + "”");
		} else {
			// With no filter the bar is hidden using a fade-out animation.
			selectedBar.setVisibility(View.GONE);
			selectedBar.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_out));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 (the call dialog) is the only id handled; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setIcon(R.drawable.dialog);
			b.setTitle("拨打电话");
			b.setMessage(phoneNo + "");
			b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL dials right away without a confirmation screen, so it needs the
					// CALL_PHONE permission.
					Intent phoneIntent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + phoneNo));
					startActivity(phoneIntent);
				}
			});
			// The listener is empty because the dialog button dismisses the dialog by itself.
			b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = b.create();
			break;
		}
		return dialog;
	}

	/**
	 * Only looks views up; nothing here depends on store, so it can run before the data arrives.
	 */
	private void findView() {
		back = (ImageButton) findViewById(R.id.store_detail_back_btn);
		phone = (ImageButton) findViewById(R.id.store_detail_callphone);
		filter = (ImageButton) findViewById(R.id.store_detail_filter_btn);
		banner = (ImageView) findViewById(R.id.store_detail_banner);
		scrollView = (CustomScrollView) findViewById(R.id.store_detail_scroll);
		frame = (FrameLayout) findViewById(R.id.store_detail_frame1);
		logo = (ImageView) findViewById(R.id.store_detail_logo);
		tvStreet = (TextView) findViewById(R.id.store_detail_tv1);
		tvAddress = (TextView) findViewById(R.id.store_detail_tv6);
		radioGroup = (RadioGroup) findViewById(R.id.store_detail_radioGroup);
		radioBtn1 = (RadioButton) findViewById(R.id.store_detail_radiobtn1);
		radioBtn2 = (RadioButton) findViewById(R.id.store_detail_radiobtn2);
		radioBtn3 = (RadioButton) findViewById(R.id.store_detail_radiobtn3);
		radioBtn4 = (RadioButton) findViewById(R.id.store_detail_radiobtn4);
		like = (ImageButton) findViewById(R.id.store_detail_like_btn);
		share = (ImageButton) findViewById(R.id.store_detail_share_btn);
		comment = (ImageButton) findViewById(R.id.store_detail_comment_btn);
		commentBar = (RelativeLayout) findViewById(R.id.store_detail_comment_bar);
		editText = (EditText) findViewById(R.id.store_detail_comment_edittext);
		disappear = (ImageButton) findViewById(R.id.store_detail_comment_bar_disappear);
		commentDone = (ImageButton) findViewById(R.id.store_detail_comment_done);
		parent = (LinearLayout) findViewById(R.id.store_detail_parent);
		infoBar = (LinearLayout) findViewById(R.id.store_detail_info_bar);
		selectedBar = (LinearLayout) findViewById(R.id.store_detail_selected);
		selectedCancel = (ImageButton) findViewById(R.id.store_detail_selected_cancel);
		selectedInfo = (TextView) findViewById(R.id.store_detail_selected_text);
		noResult = (RelativeLayout) findViewById(R.id.store_detail_no_result);
	}

	/**
	 * Requires store to be set; fills the banner, logo and address and marks the like button when
	 * a like already exists.
	 */
	private void initView() {
		FinalBitmap fb = FinalBitmap.create(this);
		fb.configRecycleImmediately(false);
		// FinalBitmap loads both images in the background and sets them on the views when they are
		// ready.
		fb.display(banner, store.getImg_wide_medium());
		fb.display(logo, store.getWhite_avatar_url());
		tvStreet.setText("|" + store.getStreet());
		tvAddress.setText("地址：" + store.getAddress());
		// A like_id of "0" means the user has not liked the shop; any other value is the id of the
		// existing like, which the unlike URL uses.
		if (!store.getLike_id().equals("0")) {
			like.setBackgroundResource(R.drawable.like_selected_btn);
		}
		// Same id-to-label mapping as refresh, so that an incoming CId shows the filter bar on
		// first display.
		if (cId != -1) {
			selectedBar.setVisibility(View.VISIBLE);
			selectedBar.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_in));
			switch (cId) {
				case 4:
					cName = "鞋子";
					break;
				case 5:
					cName = "包包";
					break;
				case 6:
					cName = "配饰";
					break;
				case 7:
					cName = "男装";
					break;
				case 11:
					cName = "上装";
					break;
				case 12:
					cName = "裤装";
					break;
				case 13:
					cName = "裙装";
					break;
				case 14:
					cName = "内衣";
					break;
				default:
					break;
			}
			selectedInfo.setText("您选择了“" + cName + "”");
		}
	}

	/**
	 * Sizes the tab frame and chooses the starting tab from position.
	 */
	private void init() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int statusBarHeight = JSONUtil.getStatusHeight(this);
		int shiftHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 65, getResources()
						.getDisplayMetrics());
		// The frame height is the screen minus the status bar minus 65dp; for example a 1920px
		// screen with a 75px status bar at density 3 gives 1920 - 75 - 195 = 1650px.
		int height = screenHeight - statusBarHeight - shiftHeight;
		frame.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));

		Log.d("测试", "position=" + position);
		// init runs before setListener, so checking radioBtn2 does not fire the group listener
		// yet; that is why each branch sets the colors and commits the fragment itself.
		if (position != -1) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.store_detail_frame2, new StoreItemFragment())
					.commit();
		} else {
			radioBtn2.setChecked(true);
			radioBtn1.setTextColor(Color.parseColor("#6D6D6D"));
			radioBtn2.setTextColor(Color.parseColor("#FFFFFF"));
			radioBtn3.setTextColor(Color.parseColor("#6D6D6D"));
			radioBtn4.setTextColor(Color.parseColor("#6D6D6D"));
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.store_detail_frame2,
							new BrandDiscountFragment()).commit();
		}
		// Scrolls 20px down with a smooth animation once the layout is set.
		scrollView.smoothScrollTo(0, 20);
	}

	private void setAdapter() {
	}

	/**
	 * Needs store to be set, because the back, like, share and phone handlers read it when
	 * clicked.
	 */
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The caller gets this store's current like state and count, so its list entry at
				// position can be updated.
				intent.putExtra("LikePosition", position);
				intent.putExtra("LikeId", store.getLike_id());
				intent.putExtra("LikesCount", store.getLikes_count());
				setResult(1, intent);
				finish();
			}
		});
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filter popup is built once and reused on later clicks.
				if (!filterShopPopwindow.isPopWindowExist()) {
					filterShopPopwindow
							.findFilterPopWindow(StoreDetailFragmentActivity.this);
				}
				filterShopPopwindow
						.showFilterPopWindow(StoreDetailFragmentActivity.this.parent);
			}
		});
		selectedCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedBar.setVisibility(View.GONE);
				selectedBar.startAnimation(AnimationUtils.loadAnimation(
						StoreDetailFragmentActivity.this, R.anim.fade_out));
				Toast.makeText(StoreDetailFragmentActivity.this, 
						"您已取消筛选条件限制",
						Toast.LENGTH_SHORT).show();
				// cId is reset before the new StoreItemFragment is committed, so getcId already
				// returns -1 when that fragment is created.
				cId = -1;
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.store_detail_frame2,
								new StoreItemFragment()).commit();
			}
		});
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on every click; a blank or whitespace-only number shows a toast instead of
				// the dialog.
				phoneNo = store.getPhone_number();
				Log.d("测试", "电话" + phoneNo);
				if (phoneNo.trim().length() == 0) {						
					Toast.makeText(StoreDetailFragmentActivity.this,
							"对不起，暂无电话！",
							Toast.LENGTH_SHORT).show();
				} else {
					showDialog(1);
				}
			}
		});
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch makes the checked button's text white and the others grey,
						// then replaces the frame with that tab's fragment: items, brand
						// discounts, all shops or comments.
						if (checkedId == radioBtn1.getId()) {
							radioBtn1.setTextColor(Color.parseColor("#FFFFFF"));
							radioBtn2.setTextColor(Color.parseColor("#6D6D6D"));
							radioBtn3.setTextColor(Color.parseColor("#6D6D6D"));
							radioBtn4.setTextColor(Color.parseColor("#6D6D6D"));
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.store_detail_frame2,
											new StoreItemFragment()).commit();
						} else if (checkedId == radioBtn2.getId()) {
							radioBtn1.setTextColor(Color.parseColor("#6D6D6D"));
							radioBtn2.setTextColor(Color.parseColor("#FFFFFF"));
							radioBtn3.setTextColor(Color.parseColor("#6D6D6D"));
							radioBtn4.setTextColor(Color.parseColor("#6D6D6D"));
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.store_detail_frame2,
											new BrandDiscountFragment())
									.commit();
						} else if (checkedId == radioBtn3.getId()) {
							radioBtn1.setTextColor(Color.parseColor("#6D6D6D"));
							radioBtn2.setTextColor(Color.parseColor("#6D6D6D"));
							radioBtn3.setTextColor(Color.parseColor("#FFFFFF"));
							radioBtn4.setTextColor(Color.parseColor("#6D6D6D"));
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.store_detail_frame2,
											new AllShopsFragment()).commit();
						} else if (checkedId == radioBtn4.getId()) {
							radioBtn1.setTextColor(Color.parseColor("#6D6D6D"));
							radioBtn2.setTextColor(Color.parseColor("#6D6D6D"));
							radioBtn3.setTextColor(Color.parseColor("#6D6D6D"));
							radioBtn4.setTextColor(Color.parseColor("#FFFFFF"));
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.store_detail_frame2,
											new CommentFragment()).commit();
						}
					}
				});
		infoBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intro popup is built on the first click and reused afterwards, so its text
				// comes from store at that first click.
				if (popWindow == null) {
					popWindow = findPopWindow();
				}
				showPopWindow();
			}
		});
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Liking requires a stored access token; without one only a toast is shown.
				if (myApplication.myShangJieBa.isAccessTokenExist()) {
					String token = myApplication.myShangJieBa.getAccessToken();
					// With no existing like this POSTs a new like; otherwise it DELETEs the like
					// by its id, so one button toggles the state.
					if (store.getLike_id().equals("0")) {
						String url = "https://api.shopstreet.example:8080/social/likes.json?token="
								+ token;
						String jr = generateJsonRequest(store.getShop_id());
						LikeTask task = new LikeTask();
						task.execute(url, jr);
					} else {
						String url = "https://api.shopstreet.example:8080/social/likes/"
								+ store.getLike_id() + ".json?token=" + token;
						UnLikeTask task = new UnLikeTask();
						task.execute(url);
					}
				} else {
					Toast.makeText(StoreDetailFragmentActivity.this, 
							"尚未登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share popup is built on the first click with the store's share URL, name,
				// intro and first showing image, and later clicks reuse those values.
				if (!sharerPopWindow.isPopWindowExist()) {
					sharerPopWindow.findSharePopWindow(
							StoreDetailFragmentActivity.this,
							StoreDetailFragmentActivity.this, store.getShare_url(), 
							store.getName(), store.getIntro(),
							store.getShowing_img_urls().get(0).getImg_url());
				}
				sharerPopWindow.showSharePopWindow((ImageButton) v);
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the comment bar, gives the field focus and opens the soft keyboard for it.
				commentBar.setVisibility(View.VISIBLE);	
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) StoreDetailFragmentActivity.this
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		});
		commentDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so text made only of whitespace counts as empty.
				String commentContent = editText.getText().toString().trim();
				if (commentContent.equals("")) {
					Toast.makeText(StoreDetailFragmentActivity.this, 
							"评论不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// The bar and keyboard are hidden before the login check, and the typed text
					// stays in editText.
					commentBar.setVisibility(View.GONE);
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							commentDone.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					if (myApplication.myShangJieBa.isAccessTokenExist()) {
						String token = myApplication.myShangJieBa
								.getAccessToken();
						String url = "https://api.shopstreet.example:8080/comments.json?token="
								+ token;
						String jr = generateCommentJsonRequest(
								store.getShop_id(), commentContent);
						CommentTask task = new CommentTask();
						task.execute(url, jr);
					} else {
						Toast.makeText(StoreDetailFragmentActivity.this, 
								"尚未登录",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Closes the comment bar and keyboard without sending anything.
		disappear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentBar.setVisibility(View.GONE);
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(
						disappear.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: the first press closes an open comment bar, the next returns the
		// like result and finishes; other keys fall through to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (commentBar.getVisibility() == View.VISIBLE) {
				commentBar.setVisibility(View.GONE);
			} else {
				// The result is set only when a store was loaded, which matters when the fetch in
				// ContentTask has not finished.
				if(store!=null){
					Intent intent = new Intent();
					intent.putExtra("LikePosition", position);
					intent.putExtra("LikeId", store.getLike_id());
					intent.putExtra("LikesCount", store.getLikes_count());
					setResult(1, intent);
				}
				finish();
			}
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Builds the like body {"like":{"target_type":"Shop","target_id":shopId}}; on a JSONException
	 * it returns whatever the stringer produced so far.
	 */
	private String generateJsonRequest(String shopId) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value("Shop");
			js.key("target_id").value(shopId);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	/**
	 * Builds {"comment":{"target_type":"Shop","target_id":storeId,"comment":comment}} for the
	 * comment POST.
	 */
	private String generateCommentJsonRequest(String storeId, String comment) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("Shop");
			js.key("target_id").value(storeId);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	/**
	 * Inflates a full-screen popup holding the store intro; popWindow is assigned inside as well,
	 * so its back button can dismiss it.
	 */
	public PopupWindow findPopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.popupwindow_info, null);
		TextView info = (TextView) popView
				.findViewById(R.id.popupwindow_info_tv2);
		info.setText(store.getIntro());
		ImageButton back = (ImageButton) popView
				.findViewById(R.id.popupwindow_info_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		popView.setFocusableInTouchMode(true);
		popWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		return popWindow;
	}

	/**
	 * Requires findPopWindow to have run first; the background drawable lets outside touches and
	 * the back key close the focusable popup.
	 */
	public void showPopWindow() {
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
		popWindow.setAnimationStyle(R.style.PopupFadeAnimation);
		popWindow.update();
	}

	/**
	 * This getter and the two below require store to be loaded.
	 */
	public String getShopId() {
		return store.getShop_id();
	}
	
	public String getBrandId() {
		return store.getBrand_id();
	}
	
	public String getDistance() {
		return store.getDistance();
	}

	public ScrollView getScrollView() {
		return scrollView;
	}
	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}
	
	/**
	 * Public so other code can show or hide the no-result view over the screen.
	 */
	public void showNoResult() {
		noResult.setVisibility(View.VISIBLE);
	}

	public void hideNoResult() {
		noResult.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches one shop on a background thread and runs the full view setup on the main thread once
	 * a shop id is present.
	 */
	private class ContentTask extends AsyncTask<String, Integer, Storing> {
		@Override
		protected Storing doInBackground(String... params) {
			Storing shop = JSONUtil.getOneShop(params[0]);
			return shop;
		}

		@Override
		protected void onPostExecute(Storing result) {
			store = result;
			// Without a shop id the header views stay empty and no listeners are attached.
			if (store.getShop_id() != null) {
				initView();
				init();
				setAdapter();
				setListener();
			}
		}
	}

	/**
	 * Takes the URL in params[0] and the JSON body in params[1], and POSTs them off the main
	 * thread.
	 */
	private class LikeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = JSONUtil.connectionForPostResult(params[0],
					params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					Log.d("测试", "喜欢一个店铺：" + result);
					// A result of 0 saves the new like id so the next tap unlikes; 1 shows the
					// server's error text; other codes and a null response change nothing.
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						String id = new JSONObject(result)
								.getJSONObject("like").getString("id");
						store.setLike_id(id);
						Toast.makeText(StoreDetailFragmentActivity.this, 
								"已加入收藏",
								Toast.LENGTH_SHORT).show();
						like.setBackgroundResource(R.drawable.like_selected_btn);
					} else if (resultInt == 1) {
						String error = new JSONObject(result)
								.getString("error");
						Toast.makeText(StoreDetailFragmentActivity.this, 
								error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends a DELETE for the like URL built in the like handler.
	 */
	private class UnLikeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Logs only up to '?', so the token is left out of the log.
			Log.d("测试", "删除店铺url：" + params[0].substring(0, params[0].indexOf('?')));
			String result = JSONUtil.connectionForDeleteResult(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					Log.d("测试", "删除一个店铺：" + result);
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						// Going back to "0" makes the next tap create a like again and tells the
						// caller the store is no longer liked.
						store.setLike_id("0");
						Toast.makeText(StoreDetailFragmentActivity.this, 
								"收藏已取消",
								Toast.LENGTH_SHORT).show();
						like.setBackgroundResource(R.drawable.like_unselected_btn);
					} else if (resultInt == 1) {
						String error = new JSONObject(result)
								.getString("error");
						Toast.makeText(StoreDetailFragmentActivity.this, 
								error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * POSTs a comment body and, on success, switches the screen to the comments tab.
	 */
	private class CommentTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Log.d("测试", "评论url：" + params[0].substring(0, params[0].indexOf('?')));
			Log.d("测试", "评论内容：" + params[1]);
			String result = JSONUtil.connectionForPostResult(params[0],
					params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					Log.d("测试", "评论一个店铺：" + result);
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						Toast.makeText(StoreDetailFragmentActivity.this, 
								"评论成功",
								Toast.LENGTH_SHORT).show();
						// If radioBtn4 was not already checked, setChecked also fires the group
						// listener, which commits another CommentFragment after this one.
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.store_detail_frame2,
										new CommentFragment()).commit();
						radioBtn4.setChecked(true);
					} else {
						Toast.makeText(StoreDetailFragmentActivity.this, 
								"评论失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(StoreDetailFragmentActivity.this, 
							"评论失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
