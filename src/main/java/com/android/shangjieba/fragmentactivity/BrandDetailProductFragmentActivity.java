/*
 * Shows a brand's new-products screen. It reads the brand id and product image URL from the
 * starting intent, hides the banner, still loads the URL into it, and puts a BrandItemFragment
 * into the frame below. getBrandId, showNoResult and hideNoResult are public so that other code
 * can read the id and toggle the empty-result notice.
 */
package com.android.shangjieba.fragmentactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.fragment.BrandItemFragment;

import net.tsz.afinal.FinalBitmap;

public class BrandDetailProductFragmentActivity extends BaseFragmentActivity {
	private ImageButton back;
	private ImageView banner;
	private RelativeLayout noResult;
	
	private String productImgUrl;//最新商品图
	private String brandId;//品牌ID
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_detail_product);

		// These reads sit outside the try block, so the starting intent must carry extras holding
		// BrandId and ProductImgUrl.
		brandId = this.getIntent().getExtras().getString("BrandId");
		productImgUrl = this.getIntent().getExtras().getString("ProductImgUrl");
		// Any exception in the three steps becomes a network toast, and the steps after the
		// failing one do not run.
		try{
			findView();
			init();
			setListener();
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
		}
	}
	
	/** 找到相关视图 */
	private void findView(){
		back = (ImageButton) findViewById(R.id.brand_detail_product_back);
		banner = (ImageView)findViewById(R.id.brand_detail_product_banner);
		// The banner is set to GONE here, so the image that init loads into it stays hidden unless
		// something makes the banner visible.
		banner.setVisibility(ImageView.GONE);
		noResult = (RelativeLayout)findViewById(R.id.brand_detail_product_no_result);
	}
	
	/** 控件初始化赋值 */
	private void init(){
		FinalBitmap fb = FinalBitmap.create(this);
		fb.configRecycleImmediately(false);
		fb.display(banner, productImgUrl);// 新品图
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.brand_detail_product_frame, new BrandItemFragment())
		.commit();
	}
	
	/** 设置必要的监听 */
	private void setListener(){
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public String getBrandId() {
		return brandId;
	}
	
	/** 显示没有查到任何数据提示 */
	public void showNoResult(){
		// Works only after findView has assigned noResult.
		noResult.setVisibility(RelativeLayout.VISIBLE);
	}
	
	/** 隐藏没有查到任何数据提示 */
	public void hideNoResult(){
		noResult.setVisibility(RelativeLayout.GONE);
	}
	
}
