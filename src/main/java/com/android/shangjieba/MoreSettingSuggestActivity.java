/*
 * Sends user feedback. The done button rejects empty trimmed text, otherwise it posts the text as
 * JSON from a background ContentTask. When the application holds an access token, the token is
 * appended to the URL. On reply, result 0 shows success and closes the screen. Any other value, or
 * a body that is not JSON, shows a failure toast, and a null reply shows nothing.
 */
package com.android.shangjieba;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MoreSettingSuggestActivity extends BaseActivity{
	private ImageButton back;
	private Button done;
	private TextView suggest;
	private SysBaseApplication myApplication;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting_suggest);
		myApplication = (SysBaseApplication)getApplication();
		findView();
		setListener();
	}
	private void findView(){
		back = (ImageButton) findViewById(R.id.more_setting_suggest_back);
		done = (Button) findViewById(R.id.more_setting_suggest_done);
		suggest = (TextView) findViewById(R.id.more_setting_suggest_text);
	}
	
	private void setListener(){
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String sug = suggest.getText().toString().trim();
				if (sug.equals("")){
					Toast.makeText(MoreSettingSuggestActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The URL ends in "?" so the token parameter can be appended directly. Without
					// a token, the request goes to the URL with its trailing "?".
					String urlStr = "https://backend.example:8080/about/send_feedback.json?";
					if (myApplication.myShangJieBa.isAccessTokenExist()){
						urlStr += "token=" + myApplication.myShangJieBa.getAccessToken();
					}
					String jr = generateJsonRequest(sug);
					ContentTask task = new ContentTask();
			        task.execute(urlStr, jr); 
				}
			}
		});
	}
	private String generateJsonRequest(String content) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("feedback"); 
			js.object(); 
			// The "qq" key always carries the fixed value "Android", not user input. Only
			// "content" comes from the text field.
			js.key("qq").value("Android");
			js.key("content").value(content);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
	private class ContentTask extends AsyncTask<String, Integer, String> {
		//可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			String result = JSONUtil.connectionForPostResult(params[0], params[1]);
			return result;
		}
		@Override
		protected void onPostExecute(String result){
			// A null reply is skipped without a message, and the screen stays open so the user can
			// retry.
			if (result != null){
				try {
					JSONObject objectJson = new JSONObject(result);
					int feedbackResult = objectJson.getInt("result");
					if (feedbackResult == 0){//反馈成功
						Toast.makeText(MoreSettingSuggestActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{//反馈失败
						Toast.makeText(MoreSettingSuggestActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MoreSettingSuggestActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
				}
			}
		} 
	}

}
