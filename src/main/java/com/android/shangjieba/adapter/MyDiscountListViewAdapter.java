/*
 * Shows a list of Discount entries, each row sized to three eighths of the screen width in height,
 * with a shop logo, campaign poster, title, street, date and like button. Tapping the row or the
 * poster opens the store detail screen for the discount's shop. When an access token exists, the
 * like button runs a background POST or DELETE against the likes endpoint. On success the task
 * updates the entry's like id and likes count in the shared list and swaps the button drawable. A
 * separate pair of methods builds a small tag popup and shows it briefly by a like button;
 * findPopWindowLike must run before showPopWindowLike.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 优惠listview的adapter
 *
 */
public class MyDiscountListViewAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
    private Context myContext;
    private ArrayList<Discount> items;
    private SysBaseApplication myApplication;
    
    /**
     * Popup state for the liked tag: the window and view are created by findPopWindowLike, and the
     * offsets start at 0 and are filled in on the first show.
     */
    private PopupWindow popWindowLike;
    private int xoffLike, yoffLike;
    private ImageView popViewLike;
    
	public MyDiscountListViewAdapter(Context context, ArrayList<Discount> data) {
		myContext = context;
		items = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be a BaseSlidingFragmentActivity, or this cast throws
		// ClassCastException.
		myApplication = (SysBaseApplication) ((BaseSlidingFragmentActivity)context).getApplication();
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
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_discount, null);
		}
		
		// 高度:宽度=3:8
		RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.listview_item_discount_container);
		
		// 得到屏幕的宽度
 		WindowManager wm = (WindowManager)myContext.getSystemService(Context.WINDOW_SERVICE);
 		int width = wm.getDefaultDisplay().getWidth();
 		// 相应调整高度
 		int height = width/8*3;
 		rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
 		
 		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.listview_item_discount);
 		// The row body and the poster both open the same store screen; each bind installs fresh
 		// listeners that carry the current position.
 		ll.setOnClickListener(new DiscountListener(position));
    	
		ImageView imageViewLogo = (ImageView) convertView.findViewById(R.id.list_item_discount_store_img);
		
		ImageView imageViewPoster = (ImageView) convertView.findViewById(R.id.list_item_discount_poster);
		imageViewPoster.setOnClickListener(new DiscountListener(position));
    	
    	FinalBitmap fb = FinalBitmap.create(this.myContext);            
    	fb.configRecycleImmediately(false);
    	fb.display(imageViewLogo, items.get(position).getWide_avatar_url());
        fb.display(imageViewPoster, items.get(position).getWide_half_campaign_img());
        
        TextView textViewTitle = (TextView)convertView.findViewById(R.id.list_item_discount_tv1);
        textViewTitle.setText(items.get(position).getTitle());
        
        TextView textViewShop = (TextView)convertView.findViewById(R.id.list_item_discount_tv4);
    	textViewShop.setText(items.get(position).getStreet());
    	
    	TextView textViewTime = (TextView)convertView.findViewById(R.id.list_item_discount_tv5);
    	textViewTime.setText(items.get(position).getDisplay_date());
    	
    	ImageButton btnLike = (ImageButton) convertView.findViewById(R.id.list_item_discount_like_btn);
    	// A like id of "0" means not liked; any other value is the server id of the current like
    	// and selects the selected drawable.
    	if (!items.get(position).getLike_id().equals("0")) {
    		btnLike.setBackgroundResource(R.drawable.sales_like_selected_btn);
    	} else {
    		btnLike.setBackgroundResource(R.drawable.sales_like_unselected_btn);
    	}
    	btnLike.setOnClickListener(new LikeListener(position));
    
		return convertView;
	}
	
	public void addItems(ArrayList<Discount> item) {
		items.addAll(item);
	}
	
	public void addItem(Discount item) {
		items.add(item);
	}
	
	class DiscountListener implements View.OnClickListener {
    	
    	private int position;
    	
    	public DiscountListener(int position) {
    		this.position = position;
    	}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	        intent.setClass(myContext, StoreDetailFragmentActivity.class);
	        // Extras are Come = 2, this discount's shop id and Position = -1; the screen is
	        // started without requesting a result.
	        intent.putExtra("Come", 2);
	        intent.putExtra("ShopId", items.get(position).getShop_id());
	        intent.putExtra("Position",-1);
	        myContext.startActivity(intent);
		}
	}
	
	class LikeListener implements View.OnClickListener {
		
		int position;
		
		public LikeListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(myApplication.myShangJieBa.isAccessTokenExist()) {
				String token = myApplication.myShangJieBa.getAccessToken();
				// The current like id picks the request: "0" posts a new like with a JSON body,
				// while any other id is placed in the URL to delete that like.
				if (items.get(position).getLike_id().equals("0")) {
					String urlString = "https://www.mall.example:8080/social/likes.json?token="+token;
					String jr = generateJsonRequest(items.get(position).getDiscount_id());
					LikeTask likeTask = new LikeTask(position, (ImageButton)v);
					likeTask.execute(urlString, jr);
				} else {
					String urlString = "https://www.mall.example:8080/social/likes/"+items.get(position).getLike_id()+".json?token="+token;
					UnLikeTask unLikeTask = new UnLikeTask(position, (ImageButton)v);
					unLikeTask.execute(urlString);
				}
			}else {
    			Toast.makeText(myContext, "尚未登录", Toast.LENGTH_SHORT).show();
    		}
		}
	}
	
	private class LikeTask extends AsyncTask<String, Integer, String> {
		
		int position;
		ImageButton btnLike;
		
		public LikeTask(int position, ImageButton btnLike) {
			this.position = position;
			this.btnLike = btnLike;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the URL with the token and params[1] is the JSON body; the result
			// string goes to onPostExecute on the UI thread.
			String resultString = JSONUtil.connectionForPostResult(params[0], params[1]);
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null) {
				try {
					Log.d("测试", "喜欢一个优惠："+result);
					int temp = new JSONObject(result).getInt("result");
					if(temp==0) {
						String idString = new JSONObject(result).getJSONObject("like").getString("id");
						items.get(position).setLike_id(idString);
						// The likes count is kept as a string and must hold a decimal integer once
						// trimmed; it is parsed, incremented and stored back, so " 12" becomes
						// "13".
						int myNum = Integer.parseInt(items.get(position).getLikes_count().trim())+1;
						items.get(position).setLikes_count(new StringBuilder().append(myNum).toString());
						Toast.makeText(myContext, "已加入收藏", Toast.LENGTH_SHORT).show();
						btnLike.setBackgroundResource(R.drawable.sales_like_selected_btn);
					}else if(temp==1) {
						String errorString = new JSONObject(result).getString("error");
						Toast.makeText(myContext, errorString, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class UnLikeTask extends AsyncTask<String, Integer, String> {
		
		int position;
		ImageButton btnLike;
		
		public UnLikeTask(int position, ImageButton btnLike) {
			this.position = position;
			this.btnLike = btnLike;
		}
				
		@Override
		protected String doInBackground(String... params) {
			// 日志中不输出带token的查询参数
			Log.d("测试", "删除宝贝url："+params[0].split("\\?")[0]);
			String resultString = JSONUtil.connectionForDeleteResult(params[0]);
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null) {
				try {
					Log.d("测试", "删除一个优惠："+result);
					int temp = new JSONObject(result).getInt("result");
					if(temp==0) {
						items.get(position).setLike_id("0");
						// The reverse of the like case: "13" drops to "12", and the id reset to
						// "0" makes the next tap post a new like.
						int myNum = Integer.parseInt(items.get(position).getLikes_count().trim())-1;
						items.get(position).setLikes_count(new StringBuilder().append(myNum).toString());
						Toast.makeText(myContext, "收藏已取消", Toast.LENGTH_SHORT).show();
						btnLike.setBackgroundResource(R.drawable.sales_like_unselected_btn);
					}else if(temp==1) {
						String errorString = new JSONObject(result).getString("error");
						Toast.makeText(myContext, errorString, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds the body {"like":{"target_type":"Discount","target_id":id}}; a JSONException is only
	 * printed.
	 */
	private String generateJsonRequest(String id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value("Discount");
			js.key("target_id").value(id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return js.toString();
	}
	
	/**
	 * Creates a new popup holding the liked tag image, sized 56 by 20 dp in pixels, for example
	 * 112 by 40 at density 2. Each call replaces the stored popup, and showPopWindowLike reads it,
	 * so this must run first.
	 */
	@SuppressWarnings("deprecation")
	public PopupWindow findPopWindowLike() {
		
		popViewLike = new ImageView(myContext);
		popViewLike.setImageResource(R.drawable.liked_tag);
				
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, myContext.getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, myContext.getResources().getDisplayMetrics());
		
		popViewLike.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		popViewLike.setFocusableInTouchMode(true);
				
		popWindowLike = new PopupWindow(popViewLike, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
		return popWindowLike;
	}
	
	@SuppressWarnings("deprecation")
	public void showPopWindowLike(ImageButton btnLike) {
		popWindowLike.setFocusable(true);
		popWindowLike.setOutsideTouchable(true);
		// Focusable and outside-touchable, with a non-null background drawable, let a tap outside
		// the popup dismiss it before the timer does.
		popWindowLike.setBackgroundDrawable(new BitmapDrawable());
				
		// Offsets are computed once and then cached: 16 dp and 48 dp, for example 32 and 96 pixels
		// at density 2. The popup then appears 32 pixels left of and 96 pixels above the button's
		// bottom-left corner.
		if(xoffLike == 0) {
			xoffLike = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, myContext.getResources().getDisplayMetrics());
		}
		if(yoffLike == 0) {
			yoffLike = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, myContext.getResources().getDisplayMetrics());
		}
				
		popWindowLike.showAsDropDown(btnLike, 0-xoffLike, 0-yoffLike);
		
        // The animation style is set after the popup is shown, and update() applies that change to
        // the visible window.
        popWindowLike.setAnimationStyle(R.style.PopupFadeAnimation);
		popWindowLike.update();
		
		// Closes the popup after 1000 ms through a Handler bound to the calling thread's looper,
		// so this method must be called from a thread that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				popWindowLike.dismiss();
			}
		}, 1000);
	}
}
