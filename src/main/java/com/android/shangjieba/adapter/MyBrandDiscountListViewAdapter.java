/*
 * Fills a list of discounts, one row per Discount, and lets a logged-in user like or unlike each
 * row. getView binds the poster, title, collapsible description, date, remaining days and like
 * button. A click on the button picks LikeTask or UnLikeTask from the item's like_id. The tasks
 * send the request off the main thread through JSONUtil, and on result 0 they update the same
 * Discount in items and the button's background, so a later getView for that row shows the new
 * state. The items list is the caller's own list, and rows added by addItems appear after
 * notifyDataSetChanged.
 */
package com.android.shangjieba.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.CollapsibleTextViewLinearLayout;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 某品牌/某门店的优惠listview的adapter（BrandDetailDiscountFragmentActivity、StoreDetailFragmentActivity）
 */
public class MyBrandDiscountListViewAdapter extends BaseAdapter {

	private Context myContext;
	private LayoutInflater inflater;
	private ArrayList<Discount> items;
	private SysBaseApplication myApplication;

	/**
	 * activity is used only to reach the SysBaseApplication, whose myShangJieBa supplies the login
	 * token. context inflates rows, loads images and shows toasts.
	 */
	public MyBrandDiscountListViewAdapter(Context context, Activity activity,
			ArrayList<Discount> items) {
		this.myContext = context;
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.myApplication = (SysBaseApplication) activity.getApplication();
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
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is, so every view below is set again on each call; no
		// value from an earlier position stays.
		if (view == null) {
			view = inflater.inflate(R.layout.listview_item_brand_discount, null);
		}
		FinalBitmap fb = FinalBitmap.create(myContext);
		fb.configRecycleImmediately(false);
		ImageView poster = (ImageView) view
				.findViewById(R.id.list_item_brand_discount_poster);
		fb.display(poster, items.get(position).getWide_half_campaign_img());

		TextView tvTitle = (TextView) view
				.findViewById(R.id.list_item_brand_discount_title);
		tvTitle.setText(items.get(position).getTitle());

		CollapsibleTextViewLinearLayout content = (CollapsibleTextViewLinearLayout) view
				.findViewById(R.id.list_item_brand_discount_content);
		content.setDesc(items.get(position).getDescription(),
				TextView.BufferType.NORMAL, position);

		TextView tvTime = (TextView) view
				.findViewById(R.id.list_item_brand_discount_time);
		tvTime.setText(items.get(position).getDisplay_date());

		TextView tvDays = (TextView) view
				.findViewById(R.id.list_item_brand_discount_days);
		// After trimming, "-1" is shown as "0" and any other text is shown unchanged; remain_days
		// must not be null, because trim is called on it.
		String remain = items.get(position).getRemain_days().trim();
		if (remain.equals("-1")) {
			remain = "0";
		}
		tvDays.setText(remain);

		ImageButton btnLike = (ImageButton) view
				.findViewById(R.id.list_item_brand_discount_like_btn);
		// like_id "0" means the user has not liked this discount. Any other value is the server id
		// of the like, which UnLikeTask puts in its URL.
		if (!items.get(position).getLike_id().equals("0")) {
			btnLike.setBackgroundResource(R.drawable.sales_like_selected_btn);
		} else {
			btnLike.setBackgroundResource(R.drawable.sales_like_unselected_btn);
		}
		btnLike.setOnClickListener(new LikeListener(position));

		return view;
	}

	public void addItems(ArrayList<Discount> item) {
		items.addAll(item);
	}

	/**
	 * Holds the position of the row it was bound to; getView sets a new listener on every bind, so
	 * a recycled button always carries the position it currently shows.
	 */
	class LikeListener implements View.OnClickListener {

		int position;

		public LikeListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without an access token no request is sent, and only a short toast is shown.
			if (myApplication.myShangJieBa.isAccessTokenExist()) {
				String token = myApplication.myShangJieBa.getAccessToken();
				if (items.get(position).getLike_id().equals("0")) {
					String urlString = "https://www.mall.example:8080/social/likes.json?token=" + token;
					String jr = generateJsonRequest(items.get(position).getDiscount_id());
					LikeTask likeTask = new LikeTask(position, (ImageButton) v);
					likeTask.execute(urlString, jr);
				} else {
					// Deleting addresses the like by its own id in the path, not by the discount
					// id.
					String urlString = "https://www.mall.example:8080/social/likes/"
							+ items.get(position).getLike_id() + ".json?token=" + token;
					UnLikeTask unLikeTask = new UnLikeTask(position, (ImageButton) v);
					unLikeTask.execute(urlString);
				}
			} else {
				Toast.makeText(myContext, "尚未登录", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts a new like; params are the URL and then the JSON body.
	 */
	private class LikeTask extends AsyncTask<String, Integer, String> {

		int position;
		ImageButton btnLike;

		public LikeTask(int position, ImageButton btnLike) {
			this.position = position;
			this.btnLike = btnLike;
		}

		@Override
		protected String doInBackground(String... params) {
			return JSONUtil.connectionForPostResult(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// null comes from JSONUtil when the request failed or the status was not 2xx; the row
			// then stays unchanged and no toast is shown.
			if (result != null) {
				try {
					Log.d("测试", "喜欢一个优惠：" + result);
					// result 0 is success and 1 carries a message in "error"; any other value is
					// ignored.
					int temp = new JSONObject(result).getInt("result");
					if (temp == 0) {
						// Storing the new like id makes the next click on this row go to
						// UnLikeTask.
						String idString = new JSONObject(result).getJSONObject("like").getString("id");
						items.get(position).setLike_id(idString);
						// likes_count is kept as text, so it is parsed, raised by one and written
						// back; for example "12" becomes "13".
						int myNum = Integer.parseInt(items.get(position).getLikes_count().trim()) + 1;
						items.get(position).setLikes_count(String.valueOf(myNum));
						Toast.makeText(myContext, "已加入收藏", Toast.LENGTH_SHORT).show();
						btnLike.setBackgroundResource(R.drawable.sales_like_selected_btn);
					} else if (temp == 1) {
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
	 * Deletes an existing like; the only param is the URL that holds the like id.
	 */
	private class UnLikeTask extends AsyncTask<String, Integer, String> {

		int position;
		ImageButton btnLike;

		public UnLikeTask(int position, ImageButton btnLike) {
			this.position = position;
			this.btnLike = btnLike;
		}

		@Override
		protected String doInBackground(String... params) {
			return JSONUtil.connectionForDeleteResult(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					Log.d("测试", "删除一个优惠：" + result);
					int temp = new JSONObject(result).getInt("result");
					if (temp == 0) {
						// Resetting like_id to "0" makes the next click send a LikeTask again; the
						// count drops by one, so "13" becomes "12".
						items.get(position).setLike_id("0");
						int myNum = Integer.parseInt(items.get(position).getLikes_count().trim()) - 1;
						items.get(position).setLikes_count(String.valueOf(myNum));
						Toast.makeText(myContext, "收藏已取消", Toast.LENGTH_SHORT).show();
						btnLike.setBackgroundResource(R.drawable.sales_like_unselected_btn);
					} else if (temp == 1) {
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
	 * Builds {"like":{"target_type":"Discount","target_id":id}} as the POST body.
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
}
