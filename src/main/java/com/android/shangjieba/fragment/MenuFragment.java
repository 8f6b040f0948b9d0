/*
 * Builds a six-button menu in which each button opens a screen. The collection and message
 * buttons, and the login/logout button when logged out, open the login screen with a roll
 * animation if no access token exists. On every resume the sixth button's icon is switched to
 * match the login state, and UnreadTask fetches the unread count to mark the fourth button.
 * findView must fill list before setListener or onResume touch it.
 */
package com.android.shangjieba.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.shangjieba.MoreMessageActivity;
import com.android.shangjieba.MoreProfileLoginActivity;
import com.android.shangjieba.MoreSettingActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.fragmentactivity.MoreCollectionFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreSearchFragmentActivity;
import com.android.shangjieba.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单碎片
 */
public class MenuFragment extends BaseFragment {
	private View mView;
	private SysBaseApplication myApplication;
	/**
	 * list and listId are parallel: list[i] holds the view whose id is listId[i], in menu order
	 * from index 0 to 5.
	 */
	private ImageView[] list = new ImageView[6];
	private int[] listId = { R.id.menu_icon1, R.id.menu_icon2, R.id.menu_icon3,
			R.id.menu_icon4, R.id.menu_icon5, R.id.menu_icon6 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.menu, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application object holds the login state that every button and the unread task
		// consult.
		myApplication = (SysBaseApplication) getActivity().getApplication();
		findView();
		setListener();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new task is created on each resume because an AsyncTask instance runs only once; the
		// empty-string argument is ignored.
		new UnreadTask().execute("");
		
		// The icon is rechecked on resume, so returning from the login screen immediately shows
		// the logout icon.
		if(myApplication.myShangJieBa.isAccessTokenExist()){
			list[5].setBackgroundResource(R.drawable.more_logout_btn);
		}else{
			list[5].setBackgroundResource(R.drawable.more_login_btn);
		}
	}

	private void findView() {
		for (int i = 0; i < list.length; i++) {
			list[i] = (ImageView) mView.findViewById(listId[i]);
		}

	}

	// 六个按钮监听事件
	private void setListener() {
		// 第一个按钮监听
		list[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						MoreSearchFragmentActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// 第二个按钮监听
		list[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						MoreProfileFragmentActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// 第三个按钮监听
		list[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myApplication.myShangJieBa.isAccessTokenExist()) {
					Intent intent = new Intent(getActivity(),
							MoreCollectionFragmentActivity.class);
					// Passes the fixed string "-1" as the UserId extra rather than the stored id.
					intent.putExtra("UserId", "-1");
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							MoreProfileLoginActivity.class);
					getActivity().startActivity(intent);
					// overridePendingTransition must follow startActivity directly to apply the
					// roll animations to this transition.
					getActivity().overridePendingTransition(R.anim.roll_up,
							R.anim.roll);
				}

			}
		});
		// 第四个按钮监听
		list[3].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(myApplication.myShangJieBa.isAccessTokenExist()){
					// Clicking clears the new-message marker before opening messages; the next
					// onResume fetches the count again.
					list[3].setBackgroundResource(R.drawable.more_message_btn);
					Intent intent = new Intent(getActivity(),
							MoreMessageActivity.class);
					getActivity().startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),
							MoreProfileLoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.roll_up,
							R.anim.roll);
				}
			}
		});
		// 第五个按钮监听
		list[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						MoreSettingActivity.class);
				getActivity().startActivity(intent);

			}
		});
		//登录/退出按钮的监听
		list[5].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myApplication.myShangJieBa.isAccessTokenExist()) {
					// When logged in, the host activity's managed dialog with id 1 is shown, built
					// by that activity's dialog callbacks.
					getActivity().showDialog(1);
				} else{
					Intent intent = new Intent(getActivity(),
							MoreProfileLoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}
			}	
		});
	}

	private class UnreadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			
			String accessToken;
			String id;
			// Without a token, the task returns null without any network call, and onPostExecute
			// leaves the icon untouched.
			if(!myApplication.myShangJieBa.isAccessTokenExist()){
				return null;
			}else{
				accessToken=myApplication.myShangJieBa.getAccessToken();
				id=myApplication.myShangJieBa.getId();
			}
			
			// The token is sent as a query parameter, which is why the log line below cuts the URL
			// at "?token=".
			String url = "https://api.shop.example:8080/users/" + id + "/"
					+ "unread_count.json?token=" + accessToken;
			// 日志中不输出令牌
			Log.d("测试","未读消息url="+url.substring(0, url.indexOf("?token=")));
			
			// result may be null, which onPostExecute guards against.
			String result = JSONUtil.connectionForResult(url);
			Log.d("测试","未读消息result"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(result!=null){
				try {
					JSONObject jsonObject=new JSONObject(result);
					// getString throws JSONException if the key is missing; the catch leaves the
					// icon as it was.
					String numberString=jsonObject.getString("unread_count");
					
					// A trimmed "0" shows the plain icon; any other value, for example "3", shows
					// the new-message icon.
					if(!numberString.trim().equals("0")){
						list[3].setBackgroundResource(R.drawable.more_message_new_btn);
					}else{
						list[3].setBackgroundResource(R.drawable.more_message_btn);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
