/*
 * Shows the detail screen for one dapei: its large image, author, title, comment count, a list of
 * its items and a comments area that folds open and closed. When the "Position" extra is not -1
 * the Dapei arrives serialized in the intent and the screen is built at once; otherwise DapeiTask
 * loads it by "DapeiId" and builds the screen when it returns. Building runs findView, setAdapter,
 * init and setListener, in the order that call site uses; init starts ContentTask, which appends
 * to the shared items adapter, and puts a CommentFragment into the hidden frame. The like, unlike
 * and comment buttons run AsyncTasks that update the shared dapei and the like button. Leaving
 * through the back button or the Back key returns result code 3 with the position, like id and
 * likes count.
 */
package com.android.shangjieba.fragmentactivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.adapter.MyDapeiItemListViewAdapter;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.entity.Image;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.fragment.CommentFragment;
import com.android.shangjieba.popwindow.SharePopWindow;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DapeiDetailFragmentActivity extends BaseFragmentActivity
{
	private ScaleImageView dapeiImage;
	private ImageView head;
	private TextView name;
	private TextView title;
	private TextView commentCount;
	private ImageView commentFlag;
	private FrameLayout frame;
	private RelativeLayout commentLayout;

	private ListView itemList;

	private ImageButton back;
	private ImageButton share;
	private ImageButton comment;
	private RelativeLayout commentBar;
	private EditText editText;
	private ImageButton disappear;
	private ImageButton commentDone;
	private ImageButton like;

	private ScrollView scrollView;// 竖直方向的ScrollView
	private LinearLayout innerView;// 竖直方向的ScrollView包含的LinearLayout

	/**
	 * Shared by every listener and task; its like id is "0" when not liked and otherwise holds the
	 * server's like id. It is set from the intent or by DapeiTask.
	 */
	private Dapei dapei;
	private int itemNumber;
	private MyDapeiItemListViewAdapter adapter;

	/**
	 * -1 means the dapei must be fetched by id; any other value is sent back as "LikePosition"
	 * when the screen closes.
	 */
	private int position;
	private String dapeiId;

	private double lng;
	private double lat;
	private int cityId = 1;

	/**
	 * The same list object is handed to the adapter, and ContentTask adds its results through the
	 * adapter.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();

	private SysBaseApplication myApplication;

	/**
	 * One popup holder per screen; the popup itself is only built on the first share or moments
	 * tap and reused afterwards.
	 */
	private SharePopWindow sharerPopWindow = new SharePopWindow();
	
	private Button sharePyq;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dapei_detail);

		myApplication = (SysBaseApplication) getApplication();

		Intent intent = getIntent();
		// The launching intent must carry extras; getExtras() is dereferenced directly.
		position = intent.getExtras().getInt("Position");

		if (position != -1)
		{
			dapei = (Dapei) intent.getSerializableExtra("Dapei");

			// findView must run first, because setAdapter and setListener use the views it looks
			// up.
			findView();
			setAdapter();
			init();
			setListener();
		}
		else
		{
			dapeiId = intent.getExtras().getString("DapeiId");
			// The access token goes into the query string of the fetch URL.
			String token = myApplication.myShangJieBa.getAccessToken();

			String url = "https://www.app-server.example:8080/dapeis/view/"
					+ dapeiId + ".json?";
			url += "token=" + token;

			// 日志中隐藏token
			Log.d("测试", "搭配url=" + url.replaceAll("token=[^&]*", "token=***"));

			DapeiTask task = new DapeiTask();
			task.execute(url);
		}
	}

	private void findView()
	{
		scrollView = (ScrollView) findViewById(R.id.dapei_detail_scrollview);
		innerView = (LinearLayout) findViewById(R.id.dapei_detail_inner);

		frame = (FrameLayout) findViewById(R.id.dapei_detail_frame);
		// The comments frame starts collapsed and is only opened from commentLayout's click
		// handler.
		frame.setVisibility(View.GONE);

		dapeiImage = (ScaleImageView) findViewById(R.id.dapei_detail_image_all);
		FinalBitmap fb = FinalBitmap.create(this);
		fb.configRecycleImmediately(false);

		ArrayList<Image> images = dapei.getImg_urls_large();
		Iterator<Image> iterator = images.iterator();
		// Only the first large image is shown; an empty list makes next() throw
		// NoSuchElementException.
		Image image = iterator.next();

		// 根据图片自适应长宽
		dapeiImage.setImageWidth(Integer.parseInt(image.getWidth()));
		// Width and height arrive as strings; a non-numeric value throws NumberFormatException
		// here.
		dapeiImage.setImageHeight(Integer.parseInt(image.getHeight()));

		fb.display(dapeiImage, image.getImg_url());

		head = (ImageView) findViewById(R.id.dapei_detail_head);
		name = (TextView) findViewById(R.id.dapei_detail_name);

		// With no user, the avatar and name keep whatever the layout gives them.
		if (dapei.getUser() != null)
		{
			fb.display(head, dapei.getUser().getAvatar_img_small());
			name.setText(dapei.getUser().getName());
		}

		title = (TextView) findViewById(R.id.dapei_detail_title);
		title.setText(dapei.getTitle());

		commentCount = (TextView) findViewById(R.id.dapei_detail_comment_count);
		commentCount
				.setText(dapei.getComments_count() + " " + "评论");

		commentLayout = (RelativeLayout) findViewById(R.id.dapei_detail_comment_layout);
		commentFlag = (ImageView) findViewById(R.id.dapei_detail_comment_flag);

		itemList = (ListView) findViewById(R.id.dapei_detail_listview);
		// The item count is a string, trimmed before parsing.
		itemNumber = Integer.parseInt(dapei.getDapei_items_count().trim());
		// 获取屏幕宽度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// The list gets a fixed height of (half the screen width + 1) per item, e.g. a 720 px
		// screen and 3 items give (360 + 1) × 3 = 1083 px, so all rows are laid out inside the
		// outer ScrollView.
		int height = (screenWidth / 2 + 1) * itemNumber;
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		itemList.setLayoutParams(listParams);

		back = (ImageButton) findViewById(R.id.dapei_detail_back);
		like = (ImageButton) findViewById(R.id.dapei_detail_like_btn);

		// Any like id other than "0" means the dapei is already liked, so the selected icon is
		// shown from the start.
		if (!dapei.getLike_id().equals("0"))
		{
			like.setBackgroundResource(R.drawable.like_selected_btn);
		}

		share = (ImageButton) findViewById(R.id.dapei_detail_share_btn);
		comment = (ImageButton) findViewById(R.id.dapei_detail_comment_btn);
		commentBar = (RelativeLayout) findViewById(R.id.dapei_detail_comment_bar);
		editText = (EditText) findViewById(R.id.dapei_detail_comment_edittext);
		disappear = (ImageButton) findViewById(R.id.dapei_detail_comment_bar_disappear);
		commentDone = (ImageButton) findViewById(R.id.dapei_detail_comment_done);
		
		sharePyq = (Button) findViewById(R.id.dapei_detail_share_pyq);
	}

	private void setAdapter()
	{
		// The adapter wraps the items field, so later additions show after notifyDataSetChanged.
		adapter = new MyDapeiItemListViewAdapter(this, items);
		itemList.setAdapter(adapter);
	}

	private void init()
	{
		ContentTask task = new ContentTask();
		lng = myApplication.getLng();
		lat = myApplication.getLat();
		// Location and city come from the application; cityId's default of 1 is overwritten here.
		cityId = myApplication.getCityId();

		String url = "https://www.app-server.example:8080/dapeis/get_dp_items/"
				+ dapei.getDapei_id() + ".json?";

		// Coordinates are added only when lng and lat differ, e.g. lng 116.4 and lat 39.9 give
		// "?lng=116.4&lat=39.9&city_id=…"; when they are equal the query becomes "?&city_id=…".
		if (lng != lat)
		{
			url += "lng=" + lng + "&lat=" + lat;
		}
		url += "&city_id=" + cityId;

		task.execute(url);

		Log.d("测试", "url=" + url);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment sits in the frame that stays GONE until the comment layout is tapped.
		ft.replace(R.id.dapei_detail_frame, new CommentFragment());
		ft.commit();
	}

	private void setListener()
	{
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("LikePosition", position);
				intent.putExtra("LikeId", dapei.getLike_id());
				intent.putExtra("LikesCount", dapei.getLikes_count());
				// Result code 3 carries the current like id and count back to the caller for the
				// entry at position; onKeyDown sends the same result.
				DapeiDetailFragmentActivity.this.setResult(3, intent);

				finish();
			}
		});

		like.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Liking needs a stored access token; without one only a toast is shown.
				if (myApplication.myShangJieBa.isAccessTokenExist())
				{
					String token = myApplication.myShangJieBa.getAccessToken();

					// A like id of "0" means POST a new like; anything else DELETEs the like with
					// that id.
					if (dapei.getLike_id().equals("0"))
					{
						String url = "https://www.app-server.example:8080/social/likes.json?token="
								+ token;

						String jr = generateJsonRequest(dapei.getDapei_id());

						LikeTask task = new LikeTask();
						task.execute(url, jr);
					}
					else
					{
						String url = "https://www.app-server.example:8080/social/likes/"
								+ dapei.getLike_id() + ".json?token=" + token;

						UnLikeTask task = new UnLikeTask();
						task.execute(url);
					}
				}
				else
				{
					Toast.makeText(DapeiDetailFragmentActivity.this, "尚未登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The popup is built once with the dapei's share URL, title, description and first
				// large image, then reused.
				if(!sharerPopWindow.isPopWindowExist())
				{
					sharerPopWindow.findSharePopWindow(DapeiDetailFragmentActivity.this, DapeiDetailFragmentActivity.this, 
							dapei.getShare_url(), dapei.getTitle(), dapei.getDesc(), dapei.getImg_urls_large().get(0).getImg_url());
				}
				// The popup is shown anchored to the share button.
				sharerPopWindow.showSharePopWindow(share);
			}
		});
		
		sharePyq.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (!sharerPopWindow.isPopWindowExist())
				{
					sharerPopWindow.findSharePopWindow(DapeiDetailFragmentActivity.this, DapeiDetailFragmentActivity.this,
							dapei.getShare_url(), dapei.getTitle(), dapei.getDesc(),
							dapei.getImg_urls_large().get(0).getImg_url());
				}
				// Same lazy setup as the share button, then the moments option is triggered
				// directly instead of showing the popup.
				sharerPopWindow.clickPyq();
			}
		});

		comment.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The scroll is posted so it runs after this click handler returns; the offset is
				// content height minus viewport height, clamped at 0, e.g. 2400 − 1200 = 1200
				// scrolls to the bottom, while 800 − 1200 gives 0.
				new Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						if (scrollView != null && innerView != null)
						{
							int offSet = innerView.getMeasuredHeight()
									- scrollView.getHeight();
							if (offSet < 0)
							{
								offSet = 0;
							}
							scrollView.smoothScrollTo(0, offSet);
						}
					}

				});

				commentBar.setVisibility(View.VISIBLE);
				// The field is made focusable and focused before showSoftInput, which works on the
				// focused view.
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();

				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.showSoftInput(editText, 0);

			}
		});

		commentDone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String commentContent = editText.getText().toString().trim();
				// The text is trimmed first, so a comment of only spaces counts as empty and the
				// bar stays open.
				if (commentContent.equals(""))
				{
					Toast.makeText(DapeiDetailFragmentActivity.this, "评论不能为空",
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The bar closes and the keyboard hides before the login check, so when no
					// token exists the typed text stays in editText for later.
					commentBar.setVisibility(View.GONE);
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							commentDone.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					if (myApplication.myShangJieBa.isAccessTokenExist())
					{
						String token = myApplication.myShangJieBa
								.getAccessToken();
						String url = "https://www.app-server.example:8080/comments.json?token="
								+ token;

						String jr = generateCommentJsonRequest(
								dapei.getDapei_id(), commentContent);

						CommentTask task = new CommentTask();
						// The URL and JSON body are passed as params[0] and params[1] of
						// CommentTask.
						task.execute(url, jr);
					}
					else
					{
						Toast.makeText(DapeiDetailFragmentActivity.this, "尚未登录",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		disappear.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Hides the bar and keyboard without clearing the typed text.
				commentBar.setVisibility(View.GONE);
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(
						disappear.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		commentLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.d("测试", "点击更多评论");
				// Toggles the frame: when GONE it is shown with the up arrow and the page scrolls
				// to the new bottom.
				if (frame.getVisibility() == View.GONE)
				{
					commentFlag.setBackgroundResource(R.drawable.up);
					frame.setVisibility(View.VISIBLE);
					Log.d("测试", "显示评论");

					new Handler().post(new Runnable()
					{
						@Override
						public void run()
						{
							if (scrollView != null && innerView != null)
							{
								int offSet = innerView.getMeasuredHeight()
										- scrollView.getHeight();
								if (offSet < 0)
								{
									offSet = 0;
								}
								scrollView.smoothScrollTo(0, offSet);
							}
						}

					});

				}
				else if (frame.getVisibility() == View.VISIBLE)
				{
					commentFlag.setBackgroundResource(R.drawable.down);
					new Handler().post(new Runnable()
					{
						@Override
						public void run()
						{
							if (scrollView != null && innerView != null)
							{
								// When collapsing, the frame's own height is subtracted, so the
								// scroll target is the bottom the page will have once the frame is
								// removed.
								int offSet = innerView.getMeasuredHeight()
										- frame.getMeasuredHeight()
										- scrollView.getHeight();
								if (offSet < 0)
								{
									offSet = 0;
								}
								scrollView.smoothScrollTo(0, offSet);
								// INVISIBLE keeps the frame's space during the fade-out so the
								// layout does not jump under the scroll.
								frame.setVisibility(View.INVISIBLE);
								frame.startAnimation(AnimationUtils
										.loadAnimation(
												DapeiDetailFragmentActivity.this,
												R.anim.umeng_socialize_fade_out));
							}
						}
					});

					// The frame is removed from layout 500 ms later, after the fade has started.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							frame.setVisibility(View.GONE);
							Log.d("测试", "收起店铺");
						}
					}, 500);
				}
			}
		});
		
		
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// The position parameter here is the tapped row and shadows the position field.
				Item item = (Item) adapter.getItem(position);

				bundle.putSerializable("Item", item);
				intent.setClass(DapeiDetailFragmentActivity.this,
						ItemDetailFragmentActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// commentBar is null until findView has run, e.g. while DapeiTask is still loading; then
		// Back falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && commentBar != null)
		{
			// With the comment bar open, Back only closes it; otherwise it returns the same result
			// as the back button.
			if (commentBar.getVisibility() == View.VISIBLE)
			{
				commentBar.setVisibility(View.GONE);
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("LikePosition", position);
				intent.putExtra("LikeId", dapei.getLike_id());
				intent.putExtra("LikesCount", dapei.getLikes_count());
				DapeiDetailFragmentActivity.this.setResult(3, intent);

				finish();
			}
			// Returning true consumes the Back key so the default finish does not also run.
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds {"like":{"target_type":"Item","target_id":id}}; on JSONException the stack trace is
	 * printed and whatever text was built so far is returned.
	 */
	private String generateJsonRequest(String dapeiId)
	{
		JSONStringer js = new JSONStringer();
		try
		{
			js.object();
			js.key("like");
			js.object();

			js.key("target_type").value("Item");
			js.key("target_id").value(dapeiId);
			js.endObject();

			js.endObject();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return js.toString();
	}

	/**
	 * Same shape as the like request under a "comment" key, with the comment text added as a third
	 * field.
	 */
	private String generateCommentJsonRequest(String dapeiId, String comment)
	{
		JSONStringer js = new JSONStringer();
		try
		{
			js.object();
			js.key("comment");
			js.object();

			js.key("target_type").value("Item");
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.endObject();

			js.endObject();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return js.toString();
	}

	/**
	 * Needs dapei to be loaded; before DapeiTask returns this dereferences null.
	 */
	public String getDapeiId()
	{
		return dapei.getDapei_id();
	}

	/**
	 * Null until findView has run.
	 */
	public ScrollView getScrollView()
	{
		return scrollView;
	}

	private class DapeiTask extends AsyncTask<String, Integer, Dapei>
	{
		@Override
		protected Dapei doInBackground(String... params)
		{
			// Runs on a background thread; the URL comes in as params[0].
			Dapei dapei = JSONUtil.getOneDapei(params[0]);
			return dapei;
		}

		@Override
		protected void onPostExecute(Dapei result)
		{
			dapei = result;

			// Without a dapei id nothing is built and the screen stays as the bare layout. init
			// here comes before setAdapter, which holds because ContentTask's onPostExecute is
			// delivered on the main thread only after this method returns.
			if (dapei.getDapei_id() != null)
			{
				findView();
				init();
				setAdapter();
				setListener();
			}
		}
	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Item>>
	{
		
		@Override
		protected ArrayList<Item> doInBackground(String... params)
		{
			// Runs off the main thread; items returned are appended to the adapter, not replacing
			// earlier rows.
			ArrayList<Item> list = JSONUtil.getLoving(params[0], 3);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result)
		{
			// A null result leaves the list as it was.
			if (result != null)
			{
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class LikeTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			Log.d("测试", "喜欢搭配url：" + params[0].replaceAll("token=[^&]*", "token=***"));
			String result = JSONUtil.connectionForPostResult(params[0],
					params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				try
				{
					Log.d("测试", "喜欢一个搭配：" + result);
					// A result of 0 is success, 1 carries a server "error" message, and any other
					// value changes nothing.
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0)
					{
						String id = new JSONObject(result)
								.getJSONObject("like").getString("id");
						// Storing the new like id means the next tap on the like button sends a
						// DELETE instead.
						dapei.setLike_id(id);

						Toast.makeText(DapeiDetailFragmentActivity.this, "已加入收藏",
								Toast.LENGTH_SHORT).show();
						like.setBackgroundResource(R.drawable.like_selected_btn);
					}
					else if (resultInt == 1)
					{
						String error = new JSONObject(result)
								.getString("error");
						Toast.makeText(DapeiDetailFragmentActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

	}
	
	private class UnLikeTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			Log.d("测试", "删除搭配url：" + params[0].replaceAll("token=[^&]*", "token=***"));
			// Sends a DELETE to the like URL; the raw response text is handed to onPostExecute.
			String result = JSONUtil.connectionForDeleteResult(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				try
				{
					Log.d("测试", "删除一个搭配：" + result);
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0)
					{
						// Resetting to "0" makes the next tap on the like button POST a new like.
						dapei.setLike_id("0");
						
						Toast.makeText(DapeiDetailFragmentActivity.this, "收藏已取消",
								Toast.LENGTH_SHORT).show();
						like.setBackgroundResource(R.drawable.like_unselected_btn);
					}
					else if (resultInt == 1)
					{
						String error = new JSONObject(result)
								.getString("error");
						Toast.makeText(DapeiDetailFragmentActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

	}
	
	private class CommentTask extends AsyncTask<String, Integer, String>
 {

		@Override
		protected String doInBackground(String... params)
		{
			Log.d("测试", "评论url：" + params[0].replaceAll("token=[^&]*", "token=***"));
			Log.d("测试", "评论内容：" + params[1]);
			// params[0] is the URL with token and params[1] the JSON body from
			// generateCommentJsonRequest.
			String result = JSONUtil.connectionForPostResult(params[0],
					params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				try
				{
					Log.d("测试", "评论一个搭配：" + result);
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0)
					{
						Toast.makeText(DapeiDetailFragmentActivity.this, "评论成功",
								Toast.LENGTH_SHORT).show();

						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						// A fresh CommentFragment replaces the old one in the frame after a
						// successful post.
						ft.replace(R.id.dapei_detail_frame,
								new CommentFragment());
						ft.commit();

					}
					else
					{
						// Any result other than 0, or a response that fails to parse, shows the
						// failure toast; a null response shows nothing.
						Toast.makeText(DapeiDetailFragmentActivity.this, "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(DapeiDetailFragmentActivity.this, "评论失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
