/*
 * Shows one product passed in the intent as a serializable "Sku": its title, price, collapsible
 * description, logo and a swipeable gallery of its large images with a row of dot indicators.
 * onCreate's order matters: findView fills the texts and locates views, init builds one page and
 * one dot per image plus the adapter and page listener, then setAdapter and setListener attach
 * them. currentPosition is shared state. The page listener updates it, tapping a page opens the
 * full-screen viewer at that index with every URL, and the viewer's result moves the pager back to
 * the page it ended on.
 */
package com.android.shangjieba.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.ItemFullScreenActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.adapter.MyPagerAdapter;
import com.android.shangjieba.entity.Sku;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.CollapsibleTextViewLinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 效果商品详情页
 * 
 */
public class SkuDetailFragmentActivity extends BaseFragmentActivity {
	
	private TextView tvName;
	private TextView tvPrice;
	private CollapsibleTextViewLinearLayout tvDesc;
	private ViewPager viewPager;
	private LinearLayout spotGroup;
	private MyItemPagerAdapter pagerAdapter;
	private List<ImageView> pagerViews;
	private ImageButton back;
	private ImageView logo;
	private Sku sku;
	private MyOnItemPageChangeListener myPageListener;
	
	/**
	 * Set in init to the number of large images, which is also the number of pages and dots.
	 */
	private int itemNumber = 0;
	/**
	 * Index of the page on screen. It is updated by onPageSelected and onActivityResult and read
	 * when a page is tapped.
	 */
	private int currentPosition = 0;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sku_detail);
		// Every later step dereferences sku, so the intent must carry it under "Sku".
		sku = (Sku)getIntent().getSerializableExtra("Sku");
		findView();
		init();
		setAdapter();
		setListener();
	}
	
	@SuppressWarnings("deprecation")
	private void findView(){
		tvName = (TextView)findViewById(R.id.sku_detail_tvname);
		tvName.setText(sku.getTitle());
		tvPrice = (TextView)findViewById(R.id.sku_detail_tvprice);
		tvPrice.setText(sku.getPrice());
		tvDesc = (CollapsibleTextViewLinearLayout)findViewById(R.id.sku_detail_tvdesc);
		tvDesc.setDesc(sku.getDesc(),TextView.BufferType.NORMAL,0);
		viewPager = (ViewPager)findViewById(R.id.sku_detail_pager);
		spotGroup = (LinearLayout)findViewById(R.id.sku_detail_spotgroup);
		back = (ImageButton)findViewById(R.id.sku_detail_back);
		logo = (ImageView)findViewById(R.id.sku_detail_logo);
		FinalBitmap.create(this).display(logo, sku.getWide_avatar_url());
	}
	private void init(){
		FinalBitmap fb = FinalBitmap.create(this);//初始化FinalBitmap模块 
		fb.configRecycleImmediately(false);
		pagerViews = new ArrayList<ImageView>();  
		List<ImageView> spotViews = new ArrayList<ImageView>();
		itemNumber = sku.getImg_urls_large().size();
		for(int i = 0;i < itemNumber; i ++){
			ImageView pagerView = new ImageView(this);
			pagerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)); 
			pagerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			fb.display(pagerView, sku.getImg_urls_large().get(i).getImg_url());
			// imageUrls follows page order, so a page position indexes its URL in the full-screen
			// view.
			imageUrls.add(sku.getImg_urls_large().get(i).getImg_url());
			pagerViews.add(pagerView);
			ImageView spotView = new ImageView(this);
			// Layout parameters are raw pixels, so each dot is 10 by 10 px with a 10 px gap,
			// whatever the screen density.
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(10,10);
			l.leftMargin = 10;
			spotView.setLayoutParams(l);
			// Only the first dot starts as current, because the pager opens on page 0.
			if(i == 0){
				spotView.setBackgroundResource(R.drawable.page_now);
			}else{
				spotView.setBackgroundResource(R.drawable.page);
			}
			spotViews.add(spotView);
			spotGroup.addView(spotView);
		}
		pagerAdapter = new MyItemPagerAdapter(pagerViews);
		myPageListener = new MyOnItemPageChangeListener(spotViews);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		// The pager height is the screen height minus JSONUtil.getStatusHeight minus 200dp
		// converted to pixels. For example, on a 1920 px screen with a value of 75 and density 3,
		// this gives 1920 - 75 - 600 = 1245 px.
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int statusBarHeight = JSONUtil.getStatusHeight(this);
		int shiftHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
		int height = screenHeight - statusBarHeight - shiftHeight;
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
	}
	
	private void setAdapter(){
		viewPager.setAdapter(pagerAdapter);
	}
	
	private void setListener(){
		viewPager.setOnPageChangeListener(myPageListener);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SkuDetailFragmentActivity.this.finish();
			}
		});
	}
	
	/**
	 * The page list is passed to MyPagerAdapter and also kept here, so instantiateItem can add
	 * each page and attach its tap handler.
	 */
	class MyItemPagerAdapter extends MyPagerAdapter {  
		  
        private List<ImageView> pagerViews = null;

		public MyItemPagerAdapter(List<ImageView> pagerViews) {  
        	
            super(pagerViews);  
            this.pagerViews = pagerViews;  
              
        }  
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {  
        	// The click listener is set again each time a page is instantiated, which replaces the
        	// previous one on the same view.
        	container.addView(pagerViews.get(position), 0); 
        	pagerViews.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
                	intent.setClass(SkuDetailFragmentActivity.this, ItemFullScreenActivity.class);
                	// Sends currentPosition, the page last reported by onPageSelected, which
                	// starts at 0.
                	intent.putExtra("position", currentPosition);
                	intent.putStringArrayListExtra("TestUrl", imageUrls);
                	// Request code 0 is the one onActivityResult checks for.
                	SkuDetailFragmentActivity.this.startActivityForResult(intent, 0);
                	SkuDetailFragmentActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			});
            return pagerViews.get(position);  
        }  
    }  
	
	class MyOnItemPageChangeListener implements ViewPager.OnPageChangeListener {  
        List<ImageView> spotViews;  
        public MyOnItemPageChangeListener(List<ImageView> spotViews) {  
            this.spotViews = spotViews;  
        }  
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
              
        }  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
              
        }  
        @Override  
        public void onPageSelected(int position) {  
            // Exactly one dot is marked current. For example, with position 2 of 4, dots 0, 1 and
            // 3 get the normal drawable.
            for(int i = 0 ; i < spotViews.size(); i++) {  
                if(position == i) {  
                    spotViews.get(i).setBackgroundResource(R.drawable.page_now);  
                } else {  
                    spotViews.get(i).setBackgroundResource(R.drawable.page);  
                }  
            }  
            currentPosition = position;
        }  
    }  
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Result code 0 equals Activity.RESULT_CANCELED. setCurrentItem to a different page fires
        // onPageSelected, which moves the current dot.
        if(requestCode == 0 && resultCode == 0) {  
            currentPosition = data.getExtras().getInt("currentPosition");  
            viewPager.setCurrentItem(currentPosition);  
        }  
    }
}
