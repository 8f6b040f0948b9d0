/*
 * Shows the signed-in user's profile header and a friends/fans list, or sends the user to login
 * when no access token is stored. onCreate only binds the views and the back button. All signed-in
 * setup lives in onResume, so it reruns each time the screen comes back, for example after login
 * or editing. While signed in, the header first shows the cached name and avatar. ContentTask then
 * fetches the user record off the main thread and overwrites the name, description and both tab
 * counts. Both tabs load the same fragment class and differ only in checkedNo, which getCheckedNo
 * exposes.
 */
package com.android.shangjieba.fragmentactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.MoreProfileEditActivity;
import com.android.shangjieba.MoreProfileLoginActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.entity.User;
import com.android.shangjieba.fragment.ProfileFriendFragment;
import com.android.shangjieba.util.JSONUtil;

import net.tsz.afinal.FinalBitmap;

//更多-》个人主页
public class MoreProfileFragmentActivity extends BaseFragmentActivity {
	
	private ImageButton back;							//返回
	private ImageButton edit;							//编辑
	private TextView name;								//用户名
	private TextView des;								//简介			
	private ImageView head;								//头像
	private RadioGroup radioGroup;						//好友粉丝单选组	
	private RadioButton radioBtn1;						//好友单选按钮
	private RadioButton radioBtn2;						//粉丝单选按钮
	private ImageButton kol;							//微达人按钮
	
	/**
	 * Starts at 1 to match the friends fragment shown first; only the radio listener changes it.
	 */
	private int checkedNo = 1;									//单选状态,1=好友页,2=粉丝页
	
	private SysBaseApplication myApplication;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.more_profile);
		try {
			myApplication = (SysBaseApplication)getApplication();
			
			findView();
			setListener();		
		} catch (Exception e) { e.printStackTrace();	}
		
	}
	
	@Override
	public void onResume() {  
		super.onResume();
		//若本地已存有AccessToken，用之进行初始化，否则点击头像进入登录
		if(myApplication.myShangJieBa.isAccessTokenExist()) {
			try {
				FinalBitmap fb = FinalBitmap.create(MoreProfileFragmentActivity.this);
				fb.configRecycleImmediately(false);
				// The bundled drawable serves as both the loading image and the failure image for
				// the avatar URL.
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.profile1);
				fb.display(head, myApplication.myShangJieBa.getHeadUrl(), bm, bm);	
				// Signed in, the head no longer opens login.
				head.setOnClickListener(null);
				
				// The cached name shows at once; ContentTask later replaces it with the fetched
				// display name when the record is not null.
				name.setText(myApplication.myShangJieBa.getName());

				String url = "https://api.example:8080/users/"+myApplication.myShangJieBa.getId()+".json";
				ContentTask task = new ContentTask();
				// The fetch runs on a background thread, and its result reaches onPostExecute on
				// the main thread, which writes to the views bound in findView.
				task.execute(url);	
				
				// Resets the frame to a new list fragment on each signed-in resume, whatever tab
				// was last chosen.
				getSupportFragmentManager().beginTransaction().replace(R.id.more_profile_frame, new ProfileFriendFragment()).commit();
				// Registering on each resume replaces the earlier listener rather than adding a
				// second one.
				radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radioBtn1.getId()) {
							// checkedNo is updated before the new fragment is committed, so it
							// already holds the new tab's value when that fragment starts.
							checkedNo =1;
							
							radioBtn1.setTextColor(Color.parseColor("#DC5150"));
							radioBtn2.setTextColor(Color.parseColor("#888889"));
							
							getSupportFragmentManager().beginTransaction().replace(R.id.more_profile_frame, new ProfileFriendFragment()).commit();
						}else if (checkedId == radioBtn2.getId()) {
							checkedNo = 2;	
							
							radioBtn1.setTextColor(Color.parseColor("#888889"));
							radioBtn2.setTextColor(Color.parseColor("#DC5150"));
							
							getSupportFragmentManager().beginTransaction().replace(R.id.more_profile_frame, new ProfileFriendFragment()).commit();
						}
					}
				});
				
				kol.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						Intent intent = new Intent(MoreProfileFragmentActivity.this, MoreKolFragmentActivity.class);
						startActivity(intent);	
					}
				});
				
				edit.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						Intent intent = new Intent(MoreProfileFragmentActivity.this, MoreProfileEditActivity.class);
						startActivity(intent);	
					}
				});
							
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without a token only this listener is set; kol, edit and the tabs get no listeners
			// until a later resume finds a token.
			head.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					try {
						Intent intent = new Intent(MoreProfileFragmentActivity.this, MoreProfileLoginActivity.class);
						startActivity(intent); 
						// Plays the roll_up/roll animation pair in place of the default
						// transition.
						overridePendingTransition(R.anim.roll_up, R.anim.roll);//进入动画效果
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});		
		}
				
	}
	
	private void findView(){
		try {
			back = (ImageButton) findViewById(R.id.more_profile_back);
			edit = (ImageButton) findViewById(R.id.more_profile_edit);
			head = (ImageView) findViewById(R.id.more_profile_head);
			name = (TextView) findViewById(R.id.more_profile_name);		
			des = (TextView) findViewById(R.id.more_profile_des);	
			radioGroup = (RadioGroup) findViewById(R.id.more_profile_radiogroup);
			radioBtn1 = (RadioButton) findViewById(R.id.more_profile_radioBtn1);
			radioBtn2 = (RadioButton) findViewById(R.id.more_profile_radioBtn2);
			kol = (ImageButton) findViewById(R.id.more_profile_kol);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void setListener(){
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				MoreProfileFragmentActivity.this.finish();
			}
		});
	}
	
	//获取RadioButton选择状态
	public int getCheckedNo(){
		return this.checkedNo;
	}
	
	//更新信息
	public void update(){
		try {
			// Re-fetches the header data for the stored user id without repeating the rest of
			// onResume's setup.
			String url = "https://api.example:8080/users/"+ myApplication.myShangJieBa.getId() +".json";
			ContentTask task = new ContentTask();
			task.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//更新好友粉丝列表
	public void updateFriend(){
		// Commits a fresh list fragment and leaves checkedNo as it is.
		getSupportFragmentManager().beginTransaction().replace(R.id.more_profile_frame, new ProfileFriendFragment()).commit();
	}

	/**
	 * Takes one URL, parses the user record on a worker thread, and applies it to the header on
	 * the main thread.
	 */
	private class ContentTask extends AsyncTask<String, Integer, User> {
		protected User doInBackground(String... params) {
			User user = JSONUtil.getMyUser(params[0]);
			return user;
		}
		
		protected void onPostExecute(User result) {
			// A null result leaves the cached header as it was.
			if(result != null) {
				try {
					name.setText(result.getDisplay_name());
					des.setText(result.getDesc());
					// Each count is placed before its label; a following count of 12 gives "12
					// 好友".
					radioBtn1.setText(result.getFollowing_count()+" 好友");
					radioBtn2.setText(result.getFollowers_count()+" 粉丝");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
