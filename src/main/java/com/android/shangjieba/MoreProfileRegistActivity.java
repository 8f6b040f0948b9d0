/*
 * Registers a new account. The button checks that email, password and confirmation are non-empty
 * after trimming and that both passwords match. It then posts them as JSON to the accounts
 * endpoint from a background ContentTask. onPostExecute reads the reply on the UI thread: "result"
 * 0 closes the screen, another number shows a failure toast, and a reply without "result" shows
 * its "error" text.
 */
package com.android.shangjieba;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.shangjieba.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MoreProfileRegistActivity extends BaseActivity {
	private ImageButton back;
	private EditText email, pwd, pwdAgain;
	private Button regist;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_profile_regist); 
		try {
			findView();
			setListener();
		} catch (Exception e) { 
			e.printStackTrace();
		}
	} 
	private void findView(){
		back = (ImageButton)findViewById(R.id.more_profile_regist_back);
		email = (EditText)findViewById(R.id.more_profile_regist_mail);
		pwd = (EditText)findViewById(R.id.more_profile_regist_pwd);
		pwdAgain = (EditText) findViewById(R.id.more_profile_regist_pwd_again);
		regist = (Button)findViewById(R.id.more_profile_regist_btn);
	}
	private void setListener(){
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}); 
		regist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String mail = email.getText().toString().trim();
				String pass = pwd.getText().toString().trim();
				String passAgain = pwdAgain.getText().toString().trim();
				if (mail.equals("") || pass.equals("") || passAgain.equals("")){
					Toast.makeText(MoreProfileRegistActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				}else{//重新确认密码
					// Both passwords were trimmed before this comparison, so "abc " and "abc"
					// count as matching.
					if (!pass.equals(passAgain)){
						Toast.makeText(MoreProfileRegistActivity.this, "请重新确认密码", Toast.LENGTH_SHORT).show();
					}else{
						String urlStr = "https://www.backend.example:8080/accounts/info.json";
						String jr = generateJsonRequest(mail, pass, passAgain);
						ContentTask task = new ContentTask();
				        // The URL and body are passed in this order to match params[0] and
				        // params[1] in doInBackground.
				        task.execute(urlStr, jr); 
					}
				}
				
			}
		});
	}
	
	/**
	 * Produces {"user":{"email","password","password_confirmation"}}. Both password values are
	 * equal, because the click handler checked them before calling this.
	 */
	private String generateJsonRequest(String mail, String pass, String passAgain) { 
		JSONStringer js = new JSONStringer();
		try { 
			js.object(); 
			js.key("user"); 
			js.object(); 
			js.key("email").value(mail);
			js.key("password").value(pass);
			js.key("password_confirmation").value(passAgain);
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
			// The nested try separates two failures. For example, {"error":"taken"} fails the
			// inner getInt, so its "error" text is shown. A reply that is not JSON, or has neither
			// key, falls to the outer catch and shows the generic toast.
			try {
				try {
					JSONObject objectJson = new JSONObject(result);
					int registResult = objectJson.getInt("result");
					if (registResult == 0){//注册成功
						Toast.makeText(MoreProfileRegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{//注册失败
						Toast.makeText(MoreProfileRegistActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {// 没有result字段时显示返回的error信息
					JSONObject jsonObject = new JSONObject(result); 
					Toast.makeText(MoreProfileRegistActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MoreProfileRegistActivity.this, "账号或密码错误，请重新注册", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
