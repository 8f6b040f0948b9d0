/*
 * Lists the user's notifications page by page and opens the object each one points to. onCreate
 * builds an empty adapter, then init fetches page 1 with the access token. Scrolling to the footer
 * fetches the next page through a new ContentTask, and each response appends its notifications to
 * the adapter until the running count reaches the server's total_count. A click decodes the
 * notification with Gson according to its notified_object_type and opens an item or a follower's
 * profile. For a discount, it first fetches the shop with StoreTask and then opens the store
 * screen.
 */
package com.android.shangjieba;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.shangjieba.adapter.MyNotificationListViewAdapter;
import com.android.shangjieba.entity.Discount;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.entity.Storing;
import com.android.shangjieba.entity.User;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.fragmentactivity.MoreProfileFriendFragmentActivity;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.ListViewFooterLinearLayout;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 消息提醒
 * 
 */
public class MoreMessageActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private SysBaseApplication myApplication;
	private ListView listView;
	private MyNotificationListViewAdapter adapter;
	private ImageButton back;
	/**
	 * Created here so the status check in onScrollStateChanged has a task before any scroll; init
	 * runs this instance for page 1.
	 */
	ContentTask	task = new ContentTask();
	/**
	 * Page number sent to the server, starting at 1 and raised by one for each extra fetch.
	 */
	private int page = 1;
	private String token;
	private int totalCount = 0;
	/**
	 * Number of notifications received so far; it is compared with totalCount to tell when every
	 * page has arrived.
	 */
	private int count = 0;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * Set by onScroll when the end of the list is visible, and cleared once a fetch starts.
	 */
	private boolean isLastRow = false;
	/**
	 * While true, reaching the end may load another page. It is set false once all items have
	 * arrived or a response failed.
	 */
	private boolean footerState;
	private JSONArray notificationArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_message);

		try {
			myApplication = (SysBaseApplication) getApplication();
			findView();
			initAdapter();
			listView.setAdapter(adapter);
			init();
			setListener();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MoreMessageActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
		}
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the list that a discount click disabled, once the user comes back from the
		// store screen.
		listView.setEnabled(true);
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.more_message_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.more_message_listview);

		mFooterView = new ListViewFooterLinearLayout(this);
		// The footer is added as non-selectable and there is no header, so click positions map
		// straight onto adapter items.
		listView.addFooterView(mFooterView, null, false);
		listView.setOnScrollListener(this);
		footerState = true;

	}

	private void initAdapter() {
		notificationArray = new JSONArray();
		adapter = new MyNotificationListViewAdapter(this, notificationArray);
	}

	private void init() {
		// The footer goes to state 2 before each page request and to state 0 once loading stops.
		mFooterView.setState(2);
		token = myApplication.myShangJieBa.getAccessToken();
		String urlName = "https://www.app-server.example:8080/notifications/index.json?token="
				+ token + "&page=" + page;
		task.execute(urlName);
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					JSONObject notification = adapter.getItem(position);
					String type = notification.getString("notified_object_type").trim();
					JSONObject notifiedObject = notification.getJSONObject("notified_object");
					Gson gson = new Gson();
					if (type.equals("Item")) {
						Item item = gson.fromJson(notifiedObject.toString(), Item.class);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("Item", item);
						intent.setClass(MoreMessageActivity.this, ItemDetailFragmentActivity.class);
						intent.putExtras(bundle);
						intent.putExtra("Position", position);
						startActivity(intent);
					} else if (type.equals("Follow")) {
						User follower = gson.fromJson(notifiedObject.getJSONObject("follower").toString(), User.class);
						Intent intent = new Intent();
						intent.setClass(MoreMessageActivity.this, MoreProfileFriendFragmentActivity.class);
						intent.putExtra("UserId", follower.getUser_id());
						startActivity(intent);
                                 
					} else if(type.equals("Discount")){
						Discount discount = gson.fromJson(notifiedObject.toString(), Discount.class);
						// The list stays disabled while the shop is fetched, so repeated clicks
						// cannot start more StoreTasks. It is re-enabled on resume, or when no
						// shop id comes back.
						listView.setEnabled(false);
						String getStoreURL = "https://www.app-server.example:8080/shops/"
								+ discount.getShop_id() + ".json?";
						StoreTask task = new StoreTask();
						task.execute(getStoreURL);
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row shown is the last row of the list, footer included;
		// totalItemCount > 1 rules out a list holding only the footer. For example, first 6,
		// visible 5 and total 11 gives 6 + 5 == 11.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1)
			isLastRow = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the finger is not dragging, no fetch is running and more
		// items remain. An AsyncTask instance can execute only once, hence the new one below.
		if (isLastRow
				&& scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& task.getStatus() != AsyncTask.Status.RUNNING
				&& footerState) {
			mFooterView.setState(2);
			page = page + 1;

			// keep the running task in the field so the status check above sees it
			task = new ContentTask();

			String urlName = "https://www.app-server.example:8080/notifications/index.json?token="
					+ token + "&page=" + page;

			task.execute(urlName);
			isLastRow = false;
		}
	}

	private class ContentTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = JSONUtil.connectionForResult(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				int resultInt;
				try {
					// A result of 0 signals success; total_count is stored even when the page
					// itself is not used.
					resultInt = new JSONObject(result).getInt("result");
					totalCount = new JSONObject(result).getInt("total_count");

					if (resultInt == 0 && totalCount != 0) {
						notificationArray = new JSONObject(result)
								.getJSONArray("notifications");
						count = count + notificationArray.length();
						for (int i = 0; i < notificationArray.length(); i++) {
							adapter.addItem(notificationArray.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();

					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = null;
				}
			}
			// Loading stops when every item has arrived or the response was missing or not valid
			// JSON. For example, with total_count 25 and pages of 10, 10 and 5, count reaches 25
			// after page 3. A successful reply with total_count 0 also stops here, since count
			// stays 0.
			if (count == totalCount || result == null) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	private class StoreTask extends AsyncTask<String, Integer, Storing> {
		@Override
		protected Storing doInBackground(String... params) {
			Storing shop = JSONUtil.getOneShop(params[0]);
			return shop;
		}

		@Override
		protected void onPostExecute(Storing result) {

			// A shop without an id means the lookup gave nothing usable, so the list is re-enabled
			// for another tap. Otherwise the store screen opens with Position -1 and Come 1.
			if (result.getShop_id() != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Store", result);
				intent.setClass(MoreMessageActivity.this,
						StoreDetailFragmentActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("Position", -1);
				intent.putExtra("Come", 1);
				startActivity(intent);

			} else {
				listView.setEnabled(true);
			}

		}
	}
}
