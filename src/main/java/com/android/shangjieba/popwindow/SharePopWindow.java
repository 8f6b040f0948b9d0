/*
 * Builds a popup with three buttons that share a page link, title and description to WeChat (a
 * chat or the timeline) or to Weibo. findSharePopWindow must run first: it stores the share data
 * in fields, inflates the layout, creates the PopupWindow, registers with both SDKs and attaches
 * the click listeners. showSharePopWindow, clickPyq and every listener depend on the window and
 * API objects it creates. WeChat shares run on a Handler after 100 ms and use the launcher icon as
 * thumbnail. The Weibo share first downloads imageUrl in an AsyncTask, then sends on the main
 * thread, and each send dismisses the popup.
 */
package com.android.shangjieba.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.shangjieba.R;
import com.android.shangjieba.util.JSONUtil;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class SharePopWindow {
	private View sharePopView;
	private PopupWindow sharerPopWindow;
	private ImageButton pengyouquan;
	private ImageButton weixin;
	private ImageButton weibo;
	private IWXAPI api;
	private IWeiboAPI weiboAPI;
	private String url;
	private String title;
	private String desc;
	String imageUrl;
	private Activity activity;
	private int yoff;
	private Context context;
	/**
	 * The same value is passed to createWXAPI and registerApp, so the two stay in step.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Must run before any WeChat send, because the delayed runnables call api.sendReq on the
	 * object created here.
	 */
	private void regToWx(){
		api=WXAPIFactory.createWXAPI(context, APP_ID,true);
		api.registerApp(APP_ID);
	}
	
	private void initWeiboSDK()
	{
		weiboAPI=WeiboSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
	}
	
	/**
	 * Depends on initWeiboSDK having set weiboAPI first; called in that order from
	 * findSharePopWindow.
	 */
	private void regWeibo(){
		weiboAPI.registerApp();
	}
	
	/**
	 * Each call overwrites the share fields and builds a fresh PopupWindow, so one instance can be
	 * re-pointed at new content. The listeners read the fields at click time and so always use the
	 * latest values.
	 */
	public PopupWindow findSharePopWindow(Activity activity, Context context,
			String url, String title, String desc,String imageUrl) {
		this.activity=activity;
		this.context=context;
		this.url = url;
		this.title = title;
		this.desc = desc;
		this.imageUrl=imageUrl;
		sharePopView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popupwindow_share, null);
		sharePopView.setFocusableInTouchMode(true);
		pengyouquan = (ImageButton) sharePopView
				.findViewById(R.id.popupwindow_share_pengyouquan);
		weixin = (ImageButton) sharePopView
				.findViewById(R.id.popupwindow_share_weixin);
		weibo = (ImageButton) sharePopView
				.findViewById(R.id.popupwindow_share_weibo);
		// WRAP_CONTENT in both directions sizes the window to the inflated layout.
		sharerPopWindow = new PopupWindow(sharePopView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		regToWx();
		initWeiboSDK();
		regWeibo();
		pengyouquan.setOnClickListener(new PengyouquanListener());
		weixin.setOnClickListener(new WeixinListener());
		weibo.setOnClickListener(new weiboListener());
		return sharerPopWindow;
	}
	
	/**
	 * Returns the bitmap's pixel memory in bytes. From API 12 on it uses getByteCount; earlier it
	 * multiplies rowBytes by height, e.g. 100×50 ARGB_8888 gives 400 × 50 = 20000.
	 */
	@SuppressLint("NewApi")
	public long getBitmapsize(Bitmap bitmap){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {   //API 12
            return bitmap.getByteCount();
        }        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();                //earlier version
	}
	
	/**
	 * Performs the same timeline share as PengyouquanListener without a click; needs
	 * findSharePopWindow to have run.
	 */
	public void clickPyq(){
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				Log.d("测试", "朋友圈");
				WXWebpageObject webpage=new WXWebpageObject();
				webpage.webpageUrl=url;
				WXMediaMessage msg=new WXMediaMessage(webpage);
				msg.title=title;
				msg.description=desc;
				Bitmap bmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				
				msg.thumbData=JSONUtil.bmpToByteArray(bmp, true);
				
				SendMessageToWX.Req req=new SendMessageToWX.Req();
				// WXSceneTimeline posts to the timeline instead of a single chat.
				req.scene=SendMessageToWX.Req.WXSceneTimeline;
				// The current time in milliseconds serves as the request's transaction tag.
				req.transaction=String.valueOf(System.currentTimeMillis());
				req.message=msg;
				api.sendReq(req);
				
				// The popup closes only after the request has been handed to the SDK.
				sharerPopWindow.dismiss();
			}
		}, 100);
	}
	
	/**
	 * The offset is converted once and cached. 216 dp at density 2.0 is 432 px, which moves the
	 * popup up from below the anchor.
	 */
	public void showSharePopWindow(ImageButton anchor) {
		// A background drawable is needed for PopupWindow to react to outside touches and the back
		// key. Together with focusable and outsideTouchable, tapping outside then dismisses the
		// popup.
		sharerPopWindow.setFocusable(true);
		sharerPopWindow.setOutsideTouchable(true);
		sharerPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// Zero marks "not yet computed", so the dp-to-px conversion runs on the first show only.
		if(yoff==0)
			yoff = (int) TypedValue
					.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							216f,
							context.getResources()
									.getDisplayMetrics());
		sharerPopWindow.showAsDropDown(anchor, 0, 0 - yoff);
		// The animation style is set after showing, and update() applies it to the window already
		// on screen.
		sharerPopWindow.setAnimationStyle(R.style.PopupFadeAnimation);
		sharerPopWindow.update();
	}
	
	/**
	 * True once findSharePopWindow has created the window.
	 */
	public boolean isPopWindowExist(){
		return sharerPopWindow!=null;
	}

	class PengyouquanListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new Handler().postDelayed(new Runnable() {

				public void run() {
					Log.d("测试", "朋友圈");
					WXWebpageObject webpage=new WXWebpageObject();
					webpage.webpageUrl=url;
					WXMediaMessage msg=new WXMediaMessage(webpage);
					msg.title=title;
					msg.description=desc;
					Bitmap bmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
					
					msg.thumbData=JSONUtil.bmpToByteArray(bmp, true);
					
					SendMessageToWX.Req req=new SendMessageToWX.Req();
					req.scene=SendMessageToWX.Req.WXSceneTimeline;
					req.transaction=String.valueOf(System.currentTimeMillis());
					req.message=msg;
					api.sendReq(req);
					
					sharerPopWindow.dismiss();
				}
			}, 100);
		}

	}

	/**
	 * Same as PengyouquanListener except WXSceneSession, which sends into a chat rather than the
	 * timeline.
	 */
	class WeixinListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new Handler().postDelayed(new Runnable() {

				public void run() {
					Log.d("测试", "微信");
					WXWebpageObject webpage=new WXWebpageObject();
					webpage.webpageUrl=url;
					WXMediaMessage msg=new WXMediaMessage(webpage);
					msg.title=title;
					msg.description=desc;
					Bitmap bmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
					msg.thumbData=JSONUtil.bmpToByteArray(bmp, true);
					SendMessageToWX.Req req=new SendMessageToWX.Req();
					req.scene=SendMessageToWX.Req.WXSceneSession;
					req.transaction=String.valueOf(System.currentTimeMillis());
					req.message=msg;
					api.sendReq(req);
					
					sharerPopWindow.dismiss();
				}
			}, 100);
		}
	}
	
	/**
	 * Starts a new WeiboTask on each click so the image download runs off the main thread.
	 */
	class weiboListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			WeiboTask task=new WeiboTask();
			task.execute(imageUrl);
		}
		
	}
	
	/**
	 * doInBackground runs on a worker thread; onPostExecute runs on the main thread, where the SDK
	 * call and dismiss happen.
	 */
	private class WeiboTask extends AsyncTask<String,Integer,Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap=JSONUtil.getBitmapFromNetwork(params[0]);
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap){
			// If the download returns null, nothing is sent and the popup stays open.
			if(bitmap!=null){
				Log.d("测试","微博");
				WeiboMultiMessage weiboMessage=new WeiboMultiMessage();
				weiboMessage.textObject=getTextObject();
				weiboMessage.imageObject=getImageObj(bitmap);
				Bitmap launcherIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				// The message bundles the title text, the downloaded image and a webpage card
				// whose thumbnail is the launcher icon.
				weiboMessage.mediaObject=getWebpageObj(launcherIcon);
				
				SendMultiMessageToWeiboRequest req=new SendMultiMessageToWeiboRequest();
				req.transaction=String.valueOf(System.currentTimeMillis());
				req.multiMessage=weiboMessage;
				weiboAPI.sendRequest(activity, req);
				
				sharerPopWindow.dismiss();
			}
		}
		
		private TextObject getTextObject(){
			TextObject textObject=new TextObject();
			textObject.text=title;
			return textObject;
		}
		
		private ImageObject getImageObj(Bitmap bitmap){
			ImageObject imageObject=new ImageObject();
			imageObject.setImageObject(bitmap);
			return imageObject;
		}
		
		private WebpageObject getWebpageObj(Bitmap bitmap){
			WebpageObject mediaObject=new WebpageObject();
			mediaObject.identify=Util.generateId();
			mediaObject.title=title;
			// Appending "" yields a non-null String; a null desc becomes the text "null".
			mediaObject.description=desc+"";
			mediaObject.setThumbImage(bitmap);
			mediaObject.actionUrl=url;
			mediaObject.defaultText="上街吧！";
			return mediaObject;
		}
	}
}
