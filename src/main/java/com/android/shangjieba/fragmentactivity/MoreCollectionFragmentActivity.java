/*
 * Shows a user's collections under five tabs, swapping one fragment at a time into the
 * more_collection_frame container. onCreate reads the viewed user's id from the launching intent
 * and puts the first tab's AllShopsFragment in place. It then looks up the views and wires the
 * listeners. findView must run after userId is set, because it reads the id to pick the title. The
 * radio group's listener replaces the frame content on each tab change, and getViewedUserId
 * exposes the id to code holding this activity.
 */
package com.android.shangjieba.fragmentactivity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.fragment.AllShopsFragment;
import com.android.shangjieba.fragment.Right1SearchDapeiFragment;
import com.android.shangjieba.fragment.SearchItemFragment;
import com.android.shangjieba.listfragment.MoreCollectionBrandFragment;
import com.android.shangjieba.listfragment.SearchDiscountFragment;

//更多-》个人主页-》收藏
public class MoreCollectionFragmentActivity extends BaseFragmentActivity {
	
	private ImageButton back;						//返回按钮
	private RadioGroup radioGroup;					//收藏单选组
	private RadioButton radioBtn1;					//收藏单选按钮1
	private RadioButton radioBtn2;					//收藏单选按钮2
	private RadioButton radioBtn3;					//收藏单选按钮3
	private RadioButton radioBtn4;					//收藏单选按钮4
	private RadioButton radioBtn5;					//收藏单选按钮5
	private TextView title;							//标题
	
	/**
	 * Id of the user whose collections are shown, taken from the "UserId" extra; the value "-1"
	 * keeps the layout's own title text.
	 */
	private String userId;							//用户Id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_collection);
		
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with a UserId string, since findView calls equals
		// on the value and a missing one would throw there.
		userId = bundle.getString("UserId");
		
		// Fills the frame with the first tab's fragment up front, before the listener exists and
		// before any tab change can fire it.
		getSupportFragmentManager().beginTransaction().replace(R.id.more_collection_frame, new AllShopsFragment()).commit();
		
		findView();
		setListener();
	}
	
	private void findView(){
		back = (ImageButton) findViewById(R.id.more_collection_back);
		radioGroup = (RadioGroup) findViewById(R.id.more_collection_radioGroup);
		radioBtn1 = (RadioButton) findViewById(R.id.more_collection_radioBtn1);
		radioBtn2 = (RadioButton) findViewById(R.id.more_collection_radioBtn2);
		radioBtn3 = (RadioButton) findViewById(R.id.more_collection_radioBtn3);
		radioBtn4 = (RadioButton) findViewById(R.id.more_collection_radioBtn4);
		radioBtn5 = (RadioButton) findViewById(R.id.more_collection_radioBtn5);
		title = (TextView) findViewById(R.id.more_collection_title);
		if(!userId.equals("-1"))	title.setText("Ta的收藏");
	}
	
	private void setListener(){
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				MoreCollectionFragmentActivity.this.finish();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch commits a new fragment instance, so going back to a tab rebuilds it
				// rather than restoring the earlier one; an id matching none of the five buttons
				// leaves the frame as it is.
				if (checkedId == radioBtn1.getId()) {
					getSupportFragmentManager().beginTransaction().replace(R.id.more_collection_frame, new AllShopsFragment()).commit();
				}else if (checkedId == radioBtn2.getId()) {
					getSupportFragmentManager().beginTransaction().replace(R.id.more_collection_frame, new SearchItemFragment()).commit();
				}else if (checkedId == radioBtn3.getId()) {
					getSupportFragmentManager().beginTransaction().replace(R.id.more_collection_frame, new SearchDiscountFragment()).commit();
				}else if(checkedId == radioBtn4.getId()){
					getSupportFragmentManager().beginTransaction().replace(R.id.more_collection_frame, new Right1SearchDapeiFragment()).commit();
				}else if (checkedId == radioBtn5.getId()) {
					getSupportFragmentManager().beginTransaction().replace(R.id.more_collection_frame, new MoreCollectionBrandFragment()).commit();
				}
			}
		});
	}

	//获取用户Id
	public String getViewedUserId(){
		// Public so other code holding this activity can read the id it was opened with.
		return userId;
	}
	
}
