/*
 * Shows a brand's detail page. It reads the brand id from the intent, fetches the brand JSON in
 * the background with the user's token, then fills in the name and four images. Only after that
 * does it wire the click handlers, because they depend on the loaded Brand and on the campaign
 * image URLs. The new-product and discount images open their screens with the brand id and the
 * matching image URL, and the map opens the shops screen. The favorite button posts a like or
 * deletes the existing one depending on whether the brand's like id is "0". The id and button
 * image are then updated from the server's result field.
 */
package com.android.shangjieba.fragmentactivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.entity.Brand;
import com.android.shangjieba.util.JSONUtil;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BrandDetailFragmentActivity extends BaseFragmentActivity {
	private SysBaseApplication  myApplication; // 引用全局变量的示例
	/**
	 * Assigned on the background thread in ContentTask; setListener and the like tasks read it, so
	 * those handlers rely on the load having finished.
	 */
	private Brand brand;
	private String brandId; //品牌ID
	private ImageButton back;//返回图标
	private TextView name; //品牌名称
	private ImageView banner; //广告位图片
	private ImageView newProduct; //最新商品图标
	private ImageView discount; //本店活动图标
	private ImageView map; //导航图标
	private LinearLayout newProductBtn; //最新商品按钮
	private LinearLayout discountBtn;//本店活动按钮
	private LinearLayout mapBtn;//导航排版按钮
	private ImageButton like;//收藏按钮
	
	private String productImgUrl;//最新商品图URL
	private String discountImgUrl;//打折图URL

	/**
	 * One task per activity instance, and an AsyncTask can execute only once, so init must run
	 * only once per instance.
	 */
	ContentTask task = new ContentTask();
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_detail);
		myApplication = ((SysBaseApplication) getApplication());
		Intent intent = this.getIntent();
		brandId = intent.getExtras().getString("BrandId");
			
		// findView sits outside the try, so a failed view lookup is not turned into the network
		// toast.
		findView();
		try{
			init();
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "无法连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 找到相关视图  */
	private void findView(){
		back = (ImageButton) findViewById(R.id.brand_detail_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		name = (TextView) findViewById(R.id.brand_detail_name);
		banner = (ImageView) findViewById(R.id.brand_detail_banner);
		newProduct = (ImageView) findViewById(R.id.brand_detail_new);
		discount = (ImageView) findViewById(R.id.brand_detail_discount);
		map = (ImageView) findViewById(R.id.brand_detail_map);
		newProductBtn = (LinearLayout) findViewById(R.id.brand_detail_new_btn);
		discountBtn = (LinearLayout) findViewById(R.id.brand_detail_discount_btn);
		mapBtn = (LinearLayout) findViewById(R.id.brand_detail_map_btn);
		like = (ImageButton)findViewById(R.id.brand_detail_like);
	}
	
	/** 控件初始化赋值,请求数据，绑定数据 */
	private void init(){
		String token = myApplication.myShangJieBa.getAccessToken();
		// The brand id goes into the path and the token into the query string; a brand id of 12
		// gives .../brands/12.json?token=....
		String url = "https://www.app-server.example:8080/brand_admin/brands/" + brandId + ".json?token="+ token;
		// 日志中不输出token
		Log.d("测试", "url="+url.split("\\?")[0]);
		task.execute(url);
	}
	
	/** 设置监听  */
	private void setListener(){
		// 设置新品列表的监听
		newProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrandDetailFragmentActivity.this,
						BrandDetailProductFragmentActivity.class);
				intent.putExtra("BrandId", brandId);
				intent.putExtra("ProductImgUrl", productImgUrl);
				startActivity(intent);
			}
		});
		// The image and its surrounding button row start the same screen with the same extras; the
		// discount and map pairs follow the same pattern.
		newProductBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrandDetailFragmentActivity.this,
						BrandDetailProductFragmentActivity.class);
				intent.putExtra("BrandId", brandId);
				intent.putExtra("ProductImgUrl", productImgUrl);
				startActivity(intent);
			}
		});
		
		// 设置打折的监听
		discount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrandDetailFragmentActivity.this,
						BrandDetailDiscountFragmentActivity.class);
				intent.putExtra("BrandId", brandId);
				intent.putExtra("DiscountImgUrl", discountImgUrl);
				startActivity(intent);
			}
		});
		discountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrandDetailFragmentActivity.this,
						BrandDetailDiscountFragmentActivity.class);
				intent.putExtra("BrandId", brandId);
				intent.putExtra("DiscountImgUrl", discountImgUrl);
				startActivity(intent);
			}
		});
		
		// 设置导航的点击状态
		mapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrandDetailFragmentActivity.this,
						BrandDetailShopsFragmentActivity.class);
				intent.putExtra("BrandId", brandId);
				startActivity(intent);
			}
		});
		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrandDetailFragmentActivity.this,
						BrandDetailShopsFragmentActivity.class);
				intent.putExtra("BrandId", brandId);
				startActivity(intent);
			}
		});
		
		// 设置收藏品牌的点击状态
		if (brand.getLike_id().equals("0")) {
			// A like id of "0" means not favorited; any other value is the server id of the
			// existing like, which the delete path uses.
			like.setBackgroundResource(R.drawable.like_unselected_btn);
		} else {
			like.setBackgroundResource(R.drawable.like_selected_btn);
		}
		// The handler reads brand.getLike_id at click time, so it follows the updates made by
		// LikeTask and UnLikeTask.
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检测token是否存在
				if (myApplication.myShangJieBa.isAccessTokenExist()) {
					// 检测收藏状态
					String token = myApplication.myShangJieBa.getAccessToken();
					if (brand.getLike_id().equals("0")) {
						// 未收藏
						// 生成url
						String url = "https://www.app-server.example:8080/social/likes.json?token="
								+ token;
						// 生成jsonrequest
						String jr = generateJsonRequest(brand.getBrand_id());
						// A new task is created for each tap, because each AsyncTask instance can
						// execute only once.
						LikeTask task = new LikeTask();
						task.execute(url, jr);
					} else {
						// 已收藏
						// 生成url
						String url = "https://www.app-server.example:8080/social/likes/"
								+ brand.getLike_id() + ".json?token=" + token;
						// Deletes by the stored like id, with the token in the query string.
						UnLikeTask task = new UnLikeTask();
						task.execute(url);
					}
				} else {
					// 未登录,无权收藏以及点赞
					Toast.makeText(BrandDetailFragmentActivity.this, "尚未登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**  喜欢品牌返回的jsonrequest*/
	private String generateJsonRequest(String brandId) {
		// Builds the body {"like":{"target_type":"Brand","target_id":"<id>"}}; for brand 12 the
		// target_id is "12".
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value("Brand");
			js.key("target_id").value(brandId);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
	
	/** 加载数据 */
	private class ContentTask extends AsyncTask<String, Integer, Brand> {

		@Override
		protected Brand doInBackground(String... params) {
			// JSONUtil.getBrand loads and parses the brand from the URL. The field is set here so
			// that setListener, which runs in onPostExecute, can read it.
			Brand mBrand = JSONUtil.getBrand(params[0]);
			brand = mBrand;
			return mBrand;
		}

		@Override
		protected void onPostExecute(Brand result) {
			// Runs on the UI thread and assumes a non-null Brand.
			name.setText(result.getName());// 品牌名
			FinalBitmap fb = FinalBitmap.create(BrandDetailFragmentActivity.this);
			fb.configRecycleImmediately(false);
			fb.display(banner, result.getWide_medium_campaign_img());// 广告位图
			// Index 1 of wide_campaign_imgs is the new-product image and index 2 is the discount
			// image, so the list needs at least three entries; index 0 is not used here. These
			// URLs are what the click handlers pass on.
			productImgUrl = result.getWide_campaign_imgs().get(1);//最新商品
			fb.display(newProduct, productImgUrl);//最新商品
			discountImgUrl = result.getWide_campaign_imgs().get(2);//本店活动
			fb.display(discount, discountImgUrl);//本店活动
			fb.display(map, result.getShop_photo_url());// 导航
			// Listeners are attached only here, so taps before the load finishes do nothing.
			setListener();
		}
	}
	
	/** 点赞或收藏品牌 */
	private class LikeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Logs the URL without its query, keeping the token out of the log.
			Log.d("测试", "喜欢品牌url：" + params[0].split("\\?")[0]);
			Log.d("测试", "喜欢品牌参数：" + params[1]);
			String result = JSONUtil.connectionForPostResult(params[0],
					params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result is ignored, leaving the button and like id unchanged.
			if (result != null) {
				try {
					Log.d("测试", "喜欢一个品牌：" + result);
					// A result of 0 means success and 1 carries an error message; any other value
					// is ignored.
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						String id = new JSONObject(result).getJSONObject("like")
								.getString("id");
						// Storing the new like id means the next tap takes the delete path.
						brand.setLike_id(id);
						Toast.makeText(BrandDetailFragmentActivity.this, "已加入收藏",
								Toast.LENGTH_SHORT).show();
						like.setBackgroundResource(R.drawable.like_selected_btn);
					} else if (resultInt == 1) {
						String error = new JSONObject(result).getString("error");
						Toast.makeText(BrandDetailFragmentActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 取消点赞或收藏品牌  */
	private class UnLikeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Log.d("测试", "删除品牌url：" + params[0].split("\\?")[0]);
			// Sends a DELETE to the like's URL and returns the raw response text.
			String result = JSONUtil.connectionForDeleteResult(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					Log.d("测试", "删除一个品牌：" + result);
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						// Resetting to "0" means the next tap takes the like path again.
						brand.setLike_id("0");
						Toast.makeText(BrandDetailFragmentActivity.this, "收藏已取消",
								Toast.LENGTH_SHORT).show();
						like.setBackgroundResource(R.drawable.like_unselected_btn);
					} else if (resultInt == 1) {
						String error = new JSONObject(result).getString("error");
						Toast.makeText(BrandDetailFragmentActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
