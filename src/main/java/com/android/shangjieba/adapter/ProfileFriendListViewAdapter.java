/*
 * Lists a user's friends, one row per friend, with avatar, name and description plus a button
 * whose action depends on whether that friend is followed. Pressing the button opens one of two
 * popups, built once on first use: one for friends who are followed and one for friends who are
 * not. Each popup links to the friend's homepage and collection screens and offers an unfollow or
 * follow action. All rows share both popups, their inner views and their pixel offsets, and each
 * showing rebinds them to the pressed row's User. A follow change runs as a background request
 * while the row's flag is flipped locally at once and the list redrawn.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.entity.User;
import com.android.shangjieba.fragmentactivity.MoreCollectionFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFriendFragmentActivity;
import com.android.shangjieba.util.JSONUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFriendListViewAdapter extends BaseAdapter {
	private Context myContext;
	private LayoutInflater inflater;
	/**
	 * Backing list held by reference, so changes made here through addItems or addItem are seen by
	 * whoever passed it in, and the reverse.
	 */
	private ArrayList<User> items;
	private SysBaseApplication myApplication;

	public ProfileFriendListViewAdapter(Context context,
			ArrayList<User> items, SysBaseApplication application) {
		this.myContext = context;
		this.myApplication = application;
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row view when given one. Every widget is refilled on each call, so nothing
	 * from the previous position remains.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.listview_item_profile_friend, null);
		}
		FinalBitmap fb = FinalBitmap.create(myContext);
		fb.configRecycleImmediately(false);
		ImageView head = (ImageView) view
				.findViewById(R.id.list_item_profiel_friend_head);
		fb.display(head, items.get(position).getAvatar_img_small());

		TextView tvName = (TextView) view
				.findViewById(R.id.list_item_profiel_friend_name);
		tvName.setText(items.get(position).getDisplay_name());

		TextView tvDesc = (TextView) view
				.findViewById(R.id.list_item_profiel_friend_desc);
		tvDesc.setText(items.get(position).getDesc());

		ImageView more = (ImageView) view
				.findViewById(R.id.list_item_profiel_friend_add);
		// A new listener is made on every bind, so it records the follow flag as it is at bind
		// time; after a follow change, notifyDataSetChanged rebinds the row with the new flag.
		more.setOnClickListener(new ProfileFriendListener(items.get(position)));

		return view;
	}

	class ProfileFriendListener implements View.OnClickListener {

		User user;
		/**
		 * 1 means followed and 0 means not followed; -1 marks a missing value, and onClick then
		 * does nothing.
		 */
		int isFollowing = 0;

		public ProfileFriendListener(User user) {
			this.user = user;
			// A non-numeric is_following makes parseInt throw NumberFormatException while getView
			// is building the row.
			if (user.getIs_following()!=null) {
				this.isFollowing = Integer
						.parseInt(user.getIs_following());
			}
			else{
				this.isFollowing = -1;
			}
		}

		/**
		 * Any flag other than 0 or 1 is ignored. Each popup is inflated only on the first click
		 * that needs it and reused after that.
		 */
		public void onClick(View v) {
			if(isFollowing==0){
				if (popWindowAdd == null) {
					popWindowAdd = findAddPopWindow();
				}
				showAddPopWindow((ImageView) v, user);
			}
			else if(isFollowing==1){
				if (popWindowDelete == null) {
					popWindowDelete = findDeletePopWindow();
				}
				showDeletePopWindow((ImageView) v, user);
			}
		}
	}

	/**
	 * Appends without notifying, so the caller must call notifyDataSetChanged before the list
	 * shows the new rows.
	 */
	public void addItems(ArrayList<User> item) {
		items.addAll(item);
	}

	// 外部调用
	public void addItem(User item) {
		items.add(item);
	}

	/**
	 * Popup state shared by every row; the show methods reattach its listeners to the current user
	 * before each use.
	 */
	private PopupWindow popWindowDelete;
	private PopupWindow popWindowAdd;
	private View popViewDelete;
	private View popViewAdd;
	private ImageView deleteHomepage;
	private ImageView deleteCollection;
	private ImageView delete;
	private ImageView addHomepage;
	private ImageView addCollection;
	private ImageView add;
	/**
	 * Pixel offsets computed from dp on the first show and cached; 0 means not yet computed.
	 */
	private int xoff;
	private int yoff;

	// 初始化PopupWindow
	public PopupWindow findDeletePopWindow() {
		// Only builds the window and caches its three buttons; showDeletePopWindow sets focus,
		// background and listeners.
		LayoutInflater layoutInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popViewDelete = layoutInflater.inflate(
				R.layout.popupwindow_friend_delete, null);
		popViewDelete.setFocusableInTouchMode(true);
		popWindowDelete = new PopupWindow(popViewDelete,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		deleteHomepage = (ImageView) popViewDelete
				.findViewById(R.id.popupwindow_friend_delete_zhuye);
		deleteCollection = (ImageView) popViewDelete
				.findViewById(R.id.popupwindow_friend_delete_shoucang);
		delete = (ImageView) popViewDelete
				.findViewById(R.id.popupwindow_friend_delete_btn);

		return popWindowDelete;
	}

	// popupwindow显示的监听器
	class ProfileFriendDeleteHomepageListener implements View.OnClickListener {

		User user;

		public ProfileFriendDeleteHomepageListener(User user) {
			this.user = user;
		}

		/**
		 * Dismisses first, then opens the friend's profile screen, passing the id under the
		 * "UserId" extra.
		 */
		public void onClick(View v) {
			popWindowDelete.dismiss();
			Intent intent = new Intent();
			intent.setClass(myContext, MoreProfileFriendFragmentActivity.class);
			intent.putExtra("UserId", user.getUser_id());
			myContext.startActivity(intent);
		}
	}

	class ProfileFriendDeleteCollectionListener implements View.OnClickListener {

		User user;

		public ProfileFriendDeleteCollectionListener(User user) {
			this.user = user;
		}

		public void onClick(View v) {
			popWindowDelete.dismiss();
			Intent intent = new Intent();
			intent.setClass(myContext, MoreCollectionFragmentActivity.class);
			intent.putExtra("UserId", user.getUser_id());
			myContext.startActivity(intent);
		}
	}

	class ProfileFriendDeleteListener implements View.OnClickListener {

		User user;

		public ProfileFriendDeleteListener(User user) {
			this.user = user;
		}

		/**
		 * Unfollows: sends the request in the background, then marks the user as not followed
		 * locally without waiting for the reply.
		 */
		public void onClick(View v) {
			popWindowDelete.dismiss();

			String token = myApplication.myShangJieBa.getAccessToken();
			String urlString = "https://www.api.example:8080/users/"
					+ user.getUser_id() + "/info/follow.json?token=" + token;

			DeleteTask deleteTask = new DeleteTask();
			deleteTask.execute(urlString);
			
			// Set even if the request later fails; the row then shows the add popup on its next
			// bind.
			user.setIs_following("0");
			notifyDataSetChanged();
		}
	}

	public void showDeletePopWindow(ImageView parent, User user) {
		popWindowDelete.setFocusable(true);
		popWindowDelete.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popWindowDelete.setBackgroundDrawable(new BitmapDrawable());

		// Example: at a display density of 2.0, 180 dp gives xoff 360 and 34 dp gives yoff 68, so
		// the popup opens 360 px left of and 68 px above the anchor's lower-left corner.
		if (xoff == 0) {
			xoff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					180, myContext.getResources().getDisplayMetrics());
		}
		if (yoff == 0) {
			yoff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					34, myContext.getResources().getDisplayMetrics());
		}

		// Negative offsets move the popup left and upward from its default drop-down spot below
		// the button.
		popWindowDelete.showAsDropDown(parent, 0 - xoff, 0 - yoff);
		popWindowDelete.setAnimationStyle(R.style.PopupFadeAnimation);
		// Applies the animation style, which is set after the window is already showing.
		popWindowDelete.update();

		// Listeners are replaced on each show so that the buttons act on this user and not on a
		// row shown earlier.
		deleteHomepage
				.setOnClickListener(new ProfileFriendDeleteHomepageListener(user));
		deleteCollection
				.setOnClickListener(new ProfileFriendDeleteCollectionListener(user));
		delete.setOnClickListener(new ProfileFriendDeleteListener(user));
	}

	/**
	 * Mirrors findDeletePopWindow for friends who are not followed, caching the homepage,
	 * collection and follow buttons.
	 */
	public PopupWindow findAddPopWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popViewAdd = layoutInflater.inflate(R.layout.popupwindow_friend_add,
				null);
		popViewAdd.setFocusableInTouchMode(true);
		popWindowAdd = new PopupWindow(popViewAdd, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		addHomepage = (ImageView) popViewAdd
				.findViewById(R.id.popupwindow_friend_add_zhuye);
		addCollection = (ImageView) popViewAdd
				.findViewById(R.id.popupwindow_friend_add_shoucang);
		add = (ImageView) popViewAdd
				.findViewById(R.id.popupwindow_friend_add_btn);

		return popWindowAdd;
	}

	// popupwindow显示的监听器
	class ProfileFriendAddHomepageListener implements View.OnClickListener {

		User user;

		public ProfileFriendAddHomepageListener(User user) {
			this.user = user;
		}

		public void onClick(View v) {
			popWindowAdd.dismiss();
			Intent intent = new Intent();
			intent.setClass(myContext, MoreProfileFriendFragmentActivity.class);
			intent.putExtra("UserId", user.getUser_id());
			myContext.startActivity(intent);
		}
	}

	class ProfileFriendAddCollectionListener implements View.OnClickListener {

		User user;

		public ProfileFriendAddCollectionListener(User user) {
			this.user = user;
		}

		public void onClick(View v) {
			popWindowAdd.dismiss();
			Intent intent = new Intent();
			intent.setClass(myContext, MoreCollectionFragmentActivity.class);
			intent.putExtra("UserId", user.getUser_id());
			myContext.startActivity(intent);
		}
	}

	class ProfileFriendAddListener implements View.OnClickListener {

		User user;

		public ProfileFriendAddListener(User user) {
			this.user = user;
		}

		/**
		 * Follows: sends the POST in the background and marks the user as followed locally before
		 * any reply arrives.
		 */
		public void onClick(View v) {
			popWindowAdd.dismiss();

			String token = myApplication.myShangJieBa.getAccessToken();
			String urlString = "https://www.api.example:8080/users/"
					+ user.getUser_id() + "/follows.json?token=" + token;

			AddTask addTask = new AddTask();
			addTask.execute(urlString);
			user.setIs_following("1");
			notifyDataSetChanged();
		}
	}

	/**
	 * Same layout, offsets and rebinding order as showDeletePopWindow, using the shared xoff and
	 * yoff cache.
	 */
	public void showAddPopWindow(ImageView parent, User user) {
		popWindowAdd.setFocusable(true);
		popWindowAdd.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popWindowAdd.setBackgroundDrawable(new BitmapDrawable());

		if (xoff == 0) {
			xoff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					180, myContext.getResources().getDisplayMetrics());
		}
		if (yoff == 0) {
			yoff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					34, myContext.getResources().getDisplayMetrics());
		}

		popWindowAdd.showAsDropDown(parent, 0 - xoff, 0 - yoff);
		popWindowAdd.setAnimationStyle(R.style.PopupFadeAnimation);
		popWindowAdd.update();

		addHomepage
				.setOnClickListener(new ProfileFriendAddHomepageListener(user));
		addCollection
				.setOnClickListener(new ProfileFriendAddCollectionListener(user));
		add.setOnClickListener(new ProfileFriendAddListener(user));
	}

	/**
	 * Runs the unfollow request off the UI thread and handles the JSON reply on it.
	 */
	private class DeleteTask extends AsyncTask<String, Integer, String> {
		// Execute
		@Override
		protected String doInBackground(String... params) {
			String JsonString = JSONUtil.connectionForDeleteResult(params[0]);
			return JsonString;
		}

		// onPostExecute
		@Override
		protected void onPostExecute(String result) {
			// A null reply skips the toast. A reply without an integer "result" lands in the catch
			// block, and no toast is shown.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					int resultCode = jsonObject.getInt("result");
					if (resultCode == 0) {
						Toast t = Toast.makeText(myContext, "删除成功",
								Toast.LENGTH_SHORT);
						// 显示toast信息
						t.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Refresh runs whatever the outcome, but only when the adapter is hosted by
			// MoreProfileFragmentActivity; both the profile and the friend list are reloaded.
			if (myContext instanceof MoreProfileFragmentActivity) {
				((MoreProfileFragmentActivity) myContext).update();
				((MoreProfileFragmentActivity) myContext).updateFriend();
			}
		}
	}

	private class AddTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Posts an empty body to the follow URL.
			String JsonString = JSONUtil.connectionForPostResult(params[0], "");
			return JsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {

					JSONObject jsonObject = new JSONObject(result);

					int resultCode = jsonObject.getInt("result");
					if (resultCode == 0) {
						Toast t = Toast.makeText(myContext, "关注成功",
								Toast.LENGTH_SHORT);
						// 显示toast信息
						t.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// After a follow only the profile is refreshed; the friend list is not reloaded.
			if (myContext instanceof MoreProfileFragmentActivity) {
				((MoreProfileFragmentActivity) myContext).update();
			}
		}
	}
}
