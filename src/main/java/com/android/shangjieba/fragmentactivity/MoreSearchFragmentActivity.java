/*
 * Runs a search screen with four result tabs chosen by a radio group. Each search, whether from
 * the search button, a tab change or the first load, trims and URL-encodes the text box into the
 * shared content field, hides the greeting panel and swaps a fresh fragment into the frame for the
 * current selectId. Callers read the query back through getContent and toggle the no-result panel
 * with showNoResult and hideNoResult. selectId must be set before the shared listener runs, which
 * both onCreate and the radio handler do.
 */
package com.android.shangjieba.fragmentactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.fragment.AllShopsFragment;
import com.android.shangjieba.fragment.Right1SearchDapeiFragment;
import com.android.shangjieba.fragment.SearchItemFragment;
import com.android.shangjieba.listfragment.SearchDiscountFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MoreSearchFragmentActivity extends BaseFragmentActivity{

	private ImageButton back;
	private ImageButton search;
	private RadioGroup radioGroup;
	private RadioButton radioBtn1;
	private RadioButton radioBtn2;
	private RadioButton radioBtn3;
	private RadioButton radioBtn4;
	private EditText text;
	private String content;
	private RelativeLayout noResult;
	
	/**
	 * The listener ignores the view it is given and branches only on selectId, so any caller can
	 * trigger a search for the current tab. content is updated before the fragment is replaced, so
	 * getContent returns this search's query.
	 */
	private View.OnClickListener mViewSearchOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try{
				content = text.getText().toString().trim();
				try {
					// For example, "a b" becomes "a+b" and non-ASCII characters become %XX byte
					// sequences. If encoding throws, content keeps the trimmed raw text.
					content = URLEncoder.encode(content, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Once hidden, the greeting panel stays gone, because nothing here makes it
				// visible again.
				LinearLayout sayHello = (LinearLayout)findViewById(R.id.more_search_sayhello);
				if(sayHello.getVisibility() == View.VISIBLE)
					sayHello.setVisibility(View.GONE);
				// A selectId outside 1 to 4 replaces nothing and leaves the current fragment in
				// place.
				if(selectId == 1) {
					try{
						FragmentTransaction transaction = getSupportFragmentManager()  
								.beginTransaction();
						transaction.replace(R.id.more_search_frame, new AllShopsFragment()).commit();  
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(selectId == 2){
					try{
						FragmentTransaction transaction = getSupportFragmentManager()  
								.beginTransaction();
						transaction.replace(R.id.more_search_frame, new SearchItemFragment()).commit();  
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(selectId == 3){
					try{
						FragmentTransaction transaction = getSupportFragmentManager()  
								.beginTransaction();
						transaction.replace(R.id.more_search_frame, new SearchDiscountFragment()).commit();  
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(selectId == 4){
					// Only the fourth tab swaps an empty query for "h". The other tabs pass the
					// empty string through unchanged.
					if(content.length() == 0)content = "h";
					try{
						FragmentTransaction transaction = getSupportFragmentManager()  
								.beginTransaction();
						transaction.replace(R.id.more_search_frame, new Right1SearchDapeiFragment()).commit();  
					}catch(Exception e){
						e.printStackTrace();
					}	
				}
			}catch(Exception e){
				// This catches failures outside the per-tab try blocks, such as a null text field
				// or greeting panel. They are logged and shown as a short toast.
				e.printStackTrace();
				Toast.makeText(MoreSearchFragmentActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Holds 1 to 4, matching radioBtn1 to radioBtn4, and starts on the first tab.
	 */
	private int selectId = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_search);
		try{
			findView();
			setListener();
			// Loads the first tab's results at startup without a tap. The radioBtn1 argument is
			// ignored by the listener.
			selectId = 1;
			mViewSearchOnClickListener.onClick(radioBtn1);
			
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
		}
		try{
			// getCurrentFocus can return null here. The resulting exception is caught and only
			// logged, so the keyboard simply stays as it was.
			InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),     
					InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A failed lookup or cast leaves later fields null. setListener then throws, and onCreate's
	 * catch shows the long toast.
	 */
	private void findView(){
		try{
			back = (ImageButton) findViewById(R.id.more_search_back);
			search = (ImageButton) findViewById(R.id.more_search_btn);
			radioGroup = (RadioGroup) findViewById(R.id.more_search_radioGroup);
			radioBtn1 = (RadioButton) findViewById(R.id.more_search_radioBtn1);
			radioBtn2 = (RadioButton) findViewById(R.id.more_search_radioBtn2);
			radioBtn3 = (RadioButton) findViewById(R.id.more_search_radioBtn3);
			radioBtn4 = (RadioButton) findViewById(R.id.more_search_radioBtn4);
			text = (EditText) findViewById(R.id.more_search_text);
			noResult = (RelativeLayout) findViewById(R.id.more_search_no_result);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setListener(){
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Each branch sets selectId before calling the listener, because the listener
				// reads it. It whitens the chosen label, darkens the other three, then searches at
				// once, so switching tabs re-runs the current text.
				if(checkedId == radioBtn1.getId()){
					selectId = 1;
					radioBtn1.setTextColor(Color.parseColor("#FFFFFF"));
					radioBtn2.setTextColor(Color.parseColor("#222323"));
					radioBtn3.setTextColor(Color.parseColor("#222323"));
					radioBtn4.setTextColor(Color.parseColor("#222323"));
					mViewSearchOnClickListener.onClick(radioBtn1);
				}else if(checkedId == radioBtn2.getId()){
					selectId = 2;
					radioBtn1.setTextColor(Color.parseColor("#222323"));
					radioBtn2.setTextColor(Color.parseColor("#FFFFFF"));
					radioBtn3.setTextColor(Color.parseColor("#222323"));
					radioBtn4.setTextColor(Color.parseColor("#222323"));
					mViewSearchOnClickListener.onClick(radioBtn2);
				}else if(checkedId == radioBtn3.getId()){
					selectId = 3;
					radioBtn1.setTextColor(Color.parseColor("#222323"));
					radioBtn2.setTextColor(Color.parseColor("#222323"));
					radioBtn3.setTextColor(Color.parseColor("#FFFFFF"));
					radioBtn4.setTextColor(Color.parseColor("#222323"));
					mViewSearchOnClickListener.onClick(radioBtn3);
				}else if(checkedId == radioBtn4.getId()){
					selectId = 4;
					radioBtn1.setTextColor(Color.parseColor("#222323"));
					radioBtn2.setTextColor(Color.parseColor("#222323"));
					radioBtn3.setTextColor(Color.parseColor("#222323"));
					radioBtn4.setTextColor(Color.parseColor("#FFFFFF"));
					mViewSearchOnClickListener.onClick(radioBtn4);
				}
			}
		});
		
		// The search button shares the listener, so it searches within whichever tab is selected.
		search.setOnClickListener(mViewSearchOnClickListener);
		
	}

	/**
	 * Returns the encoded query, or "h" on the fourth tab, rather than the raw text the user
	 * typed.
	 */
	public String getContent(){
		return content;
	}
	
	public void showNoResult(){
		noResult.setVisibility(View.VISIBLE);
	}
	
	public void hideNoResult(){
		noResult.setVisibility(View.GONE);
	}
}
