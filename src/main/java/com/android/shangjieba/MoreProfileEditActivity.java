/*
 * Lets the user edit name, gender and signature and sends them to the account info endpoint. The
 * done button checks that none of the three trimmed fields is empty, then builds a nested JSON
 * body with generateJsonRequest. It runs ContentTask with the token-bearing URL and that body, and
 * the reply decides the toast and whether the screen closes.
 */
package com.android.shangjieba;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.shangjieba.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 
 * 个人资料修改
 * 
 */
public class MoreProfileEditActivity extends BaseActivity {

	private SysBaseApplication myApplication;

	private ImageButton back;
	private EditText gender;
	private EditText name;
	private EditText signature;
	private Button done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_profile_edit);
		myApplication = (SysBaseApplication) getApplication();
		findView();
		setListener();
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.more_profile_edit_back);
		name = (EditText) findViewById(R.id.more_profile_edit_name);
		gender = (EditText) findViewById(R.id.more_profile_edit_gender);
		signature = (EditText) findViewById(R.id.more_profile_edit_signatrue);
		done = (Button) findViewById(R.id.more_profile_edit_btn);

	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tempName = name.getText().toString().trim();
				String tempGender = gender.getText().toString().trim();
				String tempSignature = signature.getText().toString().trim();

				// All three fields are required; a single empty one only shows a toast and sends
				// nothing.
				if (tempName.equals("") || tempGender.equals("")
						|| tempSignature.equals("")) {
					Toast.makeText(MoreProfileEditActivity.this, "不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					String token = myApplication.myShangJieBa.getAccessToken();
					String url = "https://www.app-server.example:8080/accounts/info.json?token="
							+ token;
					String jr = generateJsonRequest(tempName, tempGender,
							tempSignature);							
					ContentTask task = new ContentTask();
					// params[0] is the URL and params[1] the JSON body, the order in which
					// doInBackground reads them.
					task.execute(url, jr);
				}

			}
		});
	}

	private class ContentTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = JSONUtil.connectionForPutResult(params[0],
					params[1]);
			Log.d("测试", "修改结果" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A result of 0 means saved and closes the screen; any other value keeps it open
				// for another try. A reply that is not JSON is shown raw in the toast.
				int resultInt = new JSONObject(result).getInt("result");
				if (resultInt == 0) {
					Toast.makeText(MoreProfileEditActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(MoreProfileEditActivity.this, "修改失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(MoreProfileEditActivity.this, result,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps the fields in a user object, e.g. {"user":{"name":"A","is_girl":"F","desc":"hi"}}. The
	 * gender text goes under is_girl exactly as typed, as a string.
	 */
	private String generateJsonRequest(String name, String gender,
			String signature) {

		JSONStringer js = new JSONStringer();

		try {
			js.object();
			js.key("user");
			js.object();
			js.key("name").value(name);
			js.key("is_girl").value(gender);
			js.key("desc").value(signature);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return js.toString();
	}
}
