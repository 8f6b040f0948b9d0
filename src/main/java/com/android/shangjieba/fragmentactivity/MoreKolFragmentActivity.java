/*
 * Hosts a single ProfileFriendFragment in the more_kol_frame container, under a back button that
 * finishes the activity; onCreate binds and wires the button, then commits the fragment.
 */
package com.android.shangjieba.fragmentactivity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.fragment.ProfileFriendFragment;

//更多-》个人主页-》微达人
public class MoreKolFragmentActivity extends BaseFragmentActivity {
	
	private ImageButton back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_kol);
		
		findView();
		setListener();
		// A new instance is committed on every onCreate, with no check of savedInstanceState.
		getSupportFragmentManager().beginTransaction().replace(R.id.more_kol_frame, new ProfileFriendFragment()).commit();
		
	}
	
	private void findView(){
		back = (ImageButton) findViewById(R.id.more_kol_back);
	}
	
	private void setListener(){
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				MoreKolFragmentActivity.this.finish();
			}
		});
	}
	
}
