/*
 * Shows a list of Dapei entries, each row with its first large image, a title, like and comment
 * counts, and a like button whose drawable follows the entry's like id. Tapping the image or the
 * comment button opens the detail activity for a result. When an access token exists, tapping the
 * like button starts a background POST or DELETE against the likes endpoint. On success the task
 * writes the new like id back into the shared list and swaps the button drawable, so later redraws
 * of the row match the server's answer.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.entity.Image;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.DapeiDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MyDapeiListViewAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
    private Context myContext;
    private ArrayList<Dapei> items;
    private SysBaseApplication myApplication;
    
	public MyDapeiListViewAdapter(Context context, ArrayList<Dapei> items) {
		myContext = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be a BaseSlidingFragmentActivity, or this cast throws
		// ClassCastException; DapeiListListener relies on the same cast to start the detail
		// screen.
		myApplication = (SysBaseApplication) ((BaseSlidingFragmentActivity)context).getApplication();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_dapei, null);
		}
		
		ScaleImageView imageView = (ScaleImageView) convertView.findViewById(R.id.list_item_dapei_img);
		
		FinalBitmap fb = FinalBitmap.create(this.myContext);            
    	fb.configRecycleImmediately(false);
		
        ArrayList<Image> imgUrls = items.get(position).getImg_urls_large();
        Iterator<Image> iterator = imgUrls.iterator();
        // Only the first large image is used, and an empty image list makes next() throw
        // NoSuchElementException, so every Dapei needs at least one image.
        Image firstImage = iterator.next(); // 只取第一张图片
        // Width and height arrive as strings and must parse as decimal integers, for example "600"
        // and "900"; both are handed to the ScaleImageView before the image loads.
        imageView.setImageWidth(Integer.parseInt(firstImage.getWidth()));
        imageView.setImageHeight(Integer.parseInt(firstImage.getHeight()));
        fb.display(imageView, firstImage.getImg_url());
    	// Listeners are created anew on each bind, so clicks on a recycled row always refer to the
    	// position it now shows.
    	imageView.setOnClickListener(new DapeiListListener(position));
    	
    	TextView textViewTitle = (TextView)convertView.findViewById(R.id.list_item_dapei_title);
    	textViewTitle.setText(items.get(position).getTitle());
    	
    	TextView likeCount = (TextView)convertView.findViewById(R.id.list_item_dapei_like);
    	likeCount.setText(items.get(position).getLikes_count());
    	TextView commentCount = (TextView)convertView.findViewById(R.id.list_item_dapei_comments);
    	commentCount.setText(items.get(position).getComments_count());
    	
    	ImageButton btnLike = (ImageButton)convertView.findViewById(R.id.list_item_dapei_like_img);
    	// A like id of "0" means not liked. Any other value is the server id of the current like:
    	// the row shows the unlike drawable, and LikeListener uses that id to send a DELETE
    	// instead of a POST.
    	if (!items.get(position).getLike_id().equals("0")) {
    		btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
    	} else {
    		btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
    	}
		btnLike.setOnClickListener(new LikeListener(position));
    	
    	ImageButton btnComment = (ImageButton)convertView.findViewById(R.id.list_item_dapei_comments_img);
		btnComment.setOnClickListener(new DapeiListListener(position));
    	
    	
		return convertView;
	}
	
	public void addItem(Dapei item) {
		items.add(item);
	}
	
	public void addItems(ArrayList<Dapei> items) {
		this.items.addAll(items);
	}
	
	/**
	 * Opens the detail screen for one row, passing the whole Dapei as a serializable extra plus
	 * its position, with request code 1 so the hosting activity receives the result.
	 */
	class DapeiListListener implements View.OnClickListener {
    	
    	private int position;
    	
    	public DapeiListListener(int position) {
    		this.position = position;
    	}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
  			Bundle bundle = new Bundle();
    		bundle.putSerializable("Dapei", items.get(position));
    		intent.setClass(myContext, DapeiDetailFragmentActivity.class);
    		intent.putExtras(bundle);
    		intent.putExtra("Position", position);
    		((BaseSlidingFragmentActivity) myContext).startActivityForResult(intent, 1);
		}
	}
	
	class LikeListener implements View.OnClickListener {
		
		int position;
		
		public LikeListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// With no stored access token nothing is sent and a not-logged-in toast appears;
			// otherwise the current like id picks between posting a new like and deleting the
			// existing one by id.
			if(myApplication.myShangJieBa.isAccessTokenExist()) {
				String token = myApplication.myShangJieBa.getAccessToken();
				if (items.get(position).getLike_id().equals("0")) {
					String urlString = "https://www.mall.example:8080/social/likes.json?token="+token;
					String jr = generateJsonRequest(items.get(position).getDapei_id());
					LikeTask likeTask = new LikeTask(position, (ImageButton)v);
					likeTask.execute(urlString, jr);
				} else {
					String urlString = "https://www.mall.example:8080/social/likes/"+items.get(position).getLike_id()+".json?token="+token;
					UnLikeTask unLikeTask = new UnLikeTask(position, (ImageButton)v);
					unLikeTask.execute(urlString);
				}
			}else {
    			Toast.makeText(myContext, "尚未登录", Toast.LENGTH_SHORT).show();
    		}
		}
	}
	
	/**
	 * Runs the like POST off the UI thread; params must be the URL with the token, then the JSON
	 * body, in that order.
	 */
	private class LikeTask extends AsyncTask<String, Integer, String> {
		
		int position;
		ImageButton btnLike;
		
		public LikeTask(int position, ImageButton btnLike) {
			this.position = position;
			this.btnLike = btnLike;
		}
				
		@Override
		protected String doInBackground(String... params) {
			// 日志中不输出带token的查询参数
			Log.d("测试", "喜欢搭配url："+params[0].split("\\?")[0]);
			String resultString = JSONUtil.connectionForPostResult(params[0], params[1]);
			return resultString;
		}
		
		@Override
    	protected void onPostExecute(String result){
			// A null response is ignored, leaving both the list entry and the button unchanged.
			if(result != null) {
				try {
					Log.d("测试", "喜欢一个搭配："+result);
					// Result code 0 means success, and the returned like id is kept for a later
					// delete; code 1 carries an error message shown as a toast; any other code
					// changes nothing.
					int temp = new JSONObject(result).getInt("result");
					if(temp==0) {
						String idString = new JSONObject(result).getJSONObject("like").getString("id");
						items.get(position).setLike_id(idString);
						Toast.makeText(myContext, "已加入收藏", Toast.LENGTH_SHORT).show();
						btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
					}else if(temp==1) {
						String errorString = new JSONObject(result).getString("error");
						Toast.makeText(myContext, errorString, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class UnLikeTask extends AsyncTask<String, Integer, String> {
		
		int position;
		ImageButton btnLike;
		
		public UnLikeTask(int position, ImageButton btnLike) {
			this.position = position;
			this.btnLike = btnLike;
		}
				
		@Override
		protected String doInBackground(String... params) {
			// 日志中不输出带token的查询参数
			Log.d("测试", "删除搭配url："+params[0].split("\\?")[0]);
			String resultString = JSONUtil.connectionForDeleteResult(params[0]);
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null) {
				try {
					Log.d("测试", "删除一个搭配："+result);
					int temp = new JSONObject(result).getInt("result");
					if(temp==0) {
						// Resetting to "0" makes the next tap on this row post a new like instead
						// of sending a delete.
						items.get(position).setLike_id("0");
						Toast.makeText(myContext, "收藏已取消", Toast.LENGTH_SHORT).show();
						btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
					}else if(temp==1) {
						String errorString = new JSONObject(result).getString("error");
						Toast.makeText(myContext, errorString, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds the body {"like":{"target_type":"Item","target_id":id}}; a JSONException is only
	 * printed.
	 */
	private String generateJsonRequest(String id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value("Item");
			js.key("target_id").value(id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return js.toString();
	}
}
