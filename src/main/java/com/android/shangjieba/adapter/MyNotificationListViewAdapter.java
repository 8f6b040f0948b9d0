/*
 * Turns a JSON array of notification objects into list rows. getView reuses or inflates a row and
 * blanks its logo and three text views. It then reads the entry's type, nested object and creation
 * time, and fills the row through the "Item", "Follow" or "Discount" branch, loading the logo
 * through FinalBitmap. addItem appends to the same array that getCount and getView read, so new
 * rows appear only after the owner calls notifyDataSetChanged.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shangjieba.R;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationListViewAdapter extends BaseAdapter {

	private Context myContext;
	/**
	 * Held by reference from the constructor, so entries appended by addItem are also seen by
	 * whoever passed the array in.
	 */
	private JSONArray notificationArray;
	private LayoutInflater inflater;

	public MyNotificationListViewAdapter(Context context,
			JSONArray notificationArray) {
		super();
		this.myContext = context;
		this.notificationArray = notificationArray;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.notificationArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject notification = null;
		try {
			notification = this.notificationArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notification;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_notification, null);
		}
		JSONObject notification = null;
		ImageView ivLogo = (ImageView) convertView
				.findViewById(R.id.list_item_notification_logo);
		TextView tvName = (TextView) convertView
				.findViewById(R.id.list_item_notification_name);
		TextView tvTime = (TextView) convertView
				.findViewById(R.id.list_item_notification_time);
		TextView tvContent = (TextView) convertView
				.findViewById(R.id.list_item_notification_content);

		// A missing or mistyped field ends binding at that point. Widgets not yet set stay blank,
		// not showing what a recycled row last showed.
		ivLogo.setImageDrawable(null);
		tvName.setText("");
		tvTime.setText("");
		tvContent.setText("");
		try {
			notification = this.notificationArray.getJSONObject(position);
			// Every branch reads all of its keys before it touches a widget. An "Item" entry
			// lacking "title" therefore throws before display and leaves the whole row blank, not
			// half filled. A type matching none of the three strings also leaves the row blank.
			String notificationType = notification
					.getString("notified_object_type").trim();
			JSONObject notifiedObject = notification
					.getJSONObject("notified_object");
			String time = notification.getString("created_at").trim();

			// The loader comes from FinalBitmap.create on every bind, and display loads the image
			// into the view asynchronously.
			FinalBitmap fb = FinalBitmap.create(myContext);
			fb.configRecycleImmediately(false);

			// 判断通知里所涉及到的对象的种类
			// 如果是item
			if (notificationType.equals("Item")) {
				String shopImgUrl = notifiedObject
						.getString("shop_avatar_url");
				String shopName = notifiedObject.getString("shop_name");
				String itemTitle = notifiedObject.getString("title");

				fb.display(ivLogo, shopImgUrl);
				tvName.setText(shopName);
				tvTime.setText(time);
				tvContent.setText(itemTitle);
			} else if (notificationType.equals("Follow")) {
				// 如果是follow
				JSONObject follower = notifiedObject
						.getJSONObject("follower");
				String avatarImgSmall = follower
						.getString("avatar_img_small");
				String displayName = follower.getString("display_name");
				fb.display(ivLogo, avatarImgSmall);
				tvName.setText(displayName);
				tvTime.setText(time);
				// A follow has no content text in its payload, so a fixed phrase is shown under
				// the follower's name.
				tvContent.setText("成为了你的新粉丝");
			} else if (notificationType.equals("Discount")) {
				// 如果是discount
				String brandImgUrl = notifiedObject
						.getString("brand_avatar_url");
				String shopName = notifiedObject.getString("shop_name");
				String discountTitle = notifiedObject.getString("title");
				fb.display(ivLogo, brandImgUrl);
				tvName.setText(shopName);
				tvTime.setText(time);
				tvContent.setText(discountTitle);
			}

		} catch (JSONException e) {
			// Only logged. The row is still returned with the cleared values or any fields set
			// before the throw.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Appends at the end, so earlier positions and their ids stay the same.
	 */
	public void addItem(JSONObject notification) {
		this.notificationArray.put(notification);
	}
}
