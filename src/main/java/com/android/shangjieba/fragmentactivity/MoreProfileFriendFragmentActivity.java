/*
 * Shows another user's profile by reusing the more_profile layout, with the edit and kol buttons
 * hidden and the title set to "Ta的主页". The id comes from the "UserId" extra. init builds that
 * user's JSON path, starts ContentTask, and loads the list fragment. Unlike the own-profile
 * screen, nothing is read from local storage: the name, description, counts and avatar all come
 * from the fetched record. checkedNo and the viewed id are exposed through public getters.
 */
package com.android.shangjieba.fragmentactivity;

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
import com.android.shangjieba.R;
import com.android.shangjieba.entity.User;
import com.android.shangjieba.fragment.ProfileFriendFragment;
import com.android.shangjieba.util.JSONUtil;

import net.tsz.afinal.FinalBitmap;

//更多-》个人主页(查看好友)
public class MoreProfileFriendFragmentActivity extends BaseFragmentActivity {
	
	private ImageButton back;							//返回
	private ImageButton edit;							//编辑
	private TextView title;								//标题
	private TextView name;								//用户名
	private TextView des;								//简介			
	private ImageView head;								//头像
	private RadioGroup radioGroup;						//好友粉丝单选组	
	private RadioButton radioBtn1;						//好友单选按钮
	private RadioButton radioBtn2;						//粉丝单选按钮
	private ImageButton kol;							//微达人按钮
	
	private int checkedNo = 1;									//单选状态,1=好友页,2=粉丝页
	/**
	 * Overwritten in onCreate by the extra before init builds the request path from it.
	 */
	private String userId = "";							//好友Id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.more_profile);
		Bundle bundle = getIntent().getExtras();
		userId = bundle.getString("UserId");
		
		findView();
		setListener();
		// init runs after findView and setListener, so the views that ContentTask writes to are
		// bound before its result can arrive.
		init();
	}
	
	private void findView(){
		back = (ImageButton) findViewById(R.id.more_profile_back);
		edit = (ImageButton) findViewById(R.id.more_profile_edit);
		// The shared layout's edit and kol buttons are hidden on this screen and get no listeners.
		edit.setVisibility(View.GONE);
		head = (ImageView) findViewById(R.id.more_profile_head);
		title = (TextView) findViewById(R.id.more_profile_title);
		title.setText("Ta的主页");
		name = (TextView) findViewById(R.id.more_profile_name);		
		des = (TextView) findViewById(R.id.more_profile_des);	
		radioGroup = (RadioGroup) findViewById(R.id.more_profile_radiogroup);
		radioBtn1 = (RadioButton) findViewById(R.id.more_profile_radioBtn1);
		radioBtn2 = (RadioButton) findViewById(R.id.more_profile_radioBtn2);
		kol = (ImageButton) findViewById(R.id.more_profile_kol);
		kol.setVisibility(View.GONE);
	}
	
	private void setListener(){
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				MoreProfileFriendFragmentActivity.this.finish();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same tab logic as the own-profile screen, with its own highlight color; each
				// switch updates checkedNo first, then commits a new ProfileFriendFragment.
				if (checkedId == radioBtn1.getId()) {
					checkedNo =1;
					
					radioBtn1.setTextColor(Color.parseColor("#E74471"));
					radioBtn2.setTextColor(Color.parseColor("#888889"));
					
					getSupportFragmentManager().beginTransaction().replace(R.id.more_profile_frame, new ProfileFriendFragment()).commit();
				}else if (checkedId == radioBtn2.getId()) {
					checkedNo = 2;	
					
					radioBtn1.setTextColor(Color.parseColor("#888889"));
					radioBtn2.setTextColor(Color.parseColor("#E74471"));
					
					getSupportFragmentManager().beginTransaction().replace(R.id.more_profile_frame, new ProfileFriendFragment()).commit();
				}
			}
		});
	}
	
	private void init(){
		String url = "https://api.example:8080/users/"+ userId +".json";
		ContentTask task = new ContentTask();
		task.execute(url);	
		
		getSupportFragmentManager().beginTransaction().replace(R.id.more_profile_frame, new ProfileFriendFragment()).commit();
	}
	
	//获取RadioButton选择状态
	public int getCheckedNo(){
		return this.checkedNo;
	}

	//获取userId
	public String getViewedUserId(){
		// Public so other code holding this activity can read which user it was opened for.
		return this.userId;
	}
	
	private class ContentTask extends AsyncTask<String, Integer, User> {
		protected User doInBackground(String... params) {
			User user = JSONUtil.getMyUser(params[0]);
			return user;
		}
		
		protected void onPostExecute(User result) {
			// On a null result the header keeps the layout's defaults, including the head image.
			if(result != null) {
				FinalBitmap fb = FinalBitmap.create(MoreProfileFriendFragmentActivity.this);
				fb.configRecycleImmediately(false);
				// Unlike the own-profile screen, no placeholder bitmaps are passed, and the avatar
				// URL comes from the fetched record.
				fb.display(head, result.getAvatar_img_small());

				name.setText(result.getDisplay_name());
				des.setText(result.getDesc());
				radioBtn1.setText(result.getFollowing_count()+" 好友");
				// A followers count of 3 shows as "3 粉丝".
				radioBtn2.setText(result.getFollowers_count()+" 粉丝");
			}
		}
	}
	
}
