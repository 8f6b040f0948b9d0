/*
 * Signs the user in by one of three routes and ends each in parseData. The email route posts the
 * address and password as JSON from a background ContentTask. The QQ route (Tencent login, then
 * get_simple_userinfo) and the Weibo route (authorize, then users/show) fill the shared fields
 * provider, uid, name, description and image_url. callSjb then posts those fields to the backend
 * auth endpoint. parseData reads the returned "session" object, stores its token, name, avatar and
 * id in the application's myShangJieBa, and closes the screen with the roll-down exit.
 * initSNSLogin must run before setListener, and onActivityResult must reach the Tencent SDK for
 * the QQ route to finish.
 */
package com.android.shangjieba;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.shangjieba.util.JSONUtil;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MoreProfileLoginActivity extends BaseActivity{ 
	private ImageButton back, tecentLogin, weiboLogin;
	private EditText email, pwd;
	private Button login, regist;
	private SysBaseApplication myApplication;
	private Tencent mTencent;
	private Weibo mWeibo;
	/**
	 * Shared profile fields for the two social routes: each callback writes them, then callSjb
	 * reads all five. A failed JSON read leaves whatever value an earlier attempt stored.
	 */
	private String provider, uid, name, description, image_url;
	public static Oauth2AccessToken accessToken;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_profile_login); 
		myApplication = (SysBaseApplication) getApplication();
		// initSNSLogin runs first because the listeners attached in setListener call mTencent and
		// mWeibo. Any exception here is only printed, so later steps, such as attaching listeners,
		// may not run.
		try {
			initSNSLogin();
			findView();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Creates the Weibo client with its redirect URL and the scopes it requests, and creates the
	 * Tencent client with the application context rather than this activity.
	 */
	private void initSNSLogin() {
		// 初始化微博
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", "account_get_uid, users_show"); 
		
		// 初始化腾讯
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", MoreProfileLoginActivity.this.getApplicationContext()); 
	}
	private void findView(){
		try {
			back = (ImageButton)findViewById(R.id.more_profile_login_back);
			tecentLogin = (ImageButton)findViewById(R.id.more_profile_login_tecent);
			weiboLogin = (ImageButton)findViewById(R.id.more_profile_login_weibo);
			email = (EditText)findViewById(R.id.more_profile_login_mail);
			pwd = (EditText)findViewById(R.id.more_profile_login_pwd);
			login = (Button)findViewById(R.id.more_profile_login_btn);
			regist = (Button)findViewById(R.id.more_profile_login_regist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void setListener(){
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Finishing with enter animation 0 and exit roll_down makes the screen slide down.
				// The back key and a successful login use the same exit.
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});
		regist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MoreProfileLoginActivity.this, MoreProfileRegistActivity.class);
				startActivity(intent);
			}
		});
		login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String mail = email.getText().toString().trim();
				String pass = pwd.getText().toString().trim();
				// The check runs on trimmed text, so input made only of spaces counts as empty and
				// nothing is sent.
				if (mail.equals("") || pass.equals("")){
					Toast.makeText(MoreProfileLoginActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					try {
						String urlStr = "https://www.backend.example:8080/accounts/info/sign_in.json";
						String jr = generateJsonRequest(mail, pass);
						// The URL and body are passed in this order because doInBackground reads
						// them as params[0] and params[1].
						new ContentTask().execute(urlStr, jr); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		tecentLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A null scope is passed. The outcome arrives in BaseUiListener once
				// onActivityResult hands the result back to the SDK.
				mTencent.login(MoreProfileLoginActivity.this, null, new BaseUiListener());
			}
		});
		weiboLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mWeibo.anthorize(MoreProfileLoginActivity.this, new AuthDialogListener());
			}
		});
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every activity result is forwarded to mTencent so the SDK can call the listener given to
		// login.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same slide-down exit, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK ){
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Handles the QQ login result. On success it records the provider and the openid, then
	 * requests simple user info. Errors and cancellation are ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}
		protected void doComplete(JSONObject values) {
			try {
				provider = "Tecent";
				// If "openid" is missing, the exception is printed and the user-info request still
				// goes out, with uid left unchanged.
				uid = values.getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener("get_simple_userinfo", false), null); 
		}
		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	};
	/**
	 * Receives the get_simple_userinfo reply. Every failure callback only prints its exception, so
	 * a failed request ends the QQ route with no message to the user.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			this.mScope = scope;
			this.mNeedReAuth = needReAuth;
		}


		@Override
		public void onComplete(JSONObject response, Object state) {
			try {
				name = response.getString("nickname");
				description = response.getString("msg");
				image_url = response.getString("figureurl_qq_2");
				// callSjb is reached only when "nickname", "msg" and "figureurl_qq_2" are all
				// present. A missing key stops the route here.
				callSjb();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			e.printStackTrace();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			e.printStackTrace();

		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			e.printStackTrace();

		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0,
				Object arg1) {
			arg0.printStackTrace();

		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0,
				Object arg1) {
			arg0.printStackTrace(); 
		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {
			arg0.printStackTrace();

		}

		@Override
		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
			arg0.printStackTrace();

		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException arg0, Object arg1) {
			arg0.printStackTrace();
		}
	}
 
	/**
	 * 自定义API授权的框架类
	 */
	private class AuthDialogListener implements WeiboAuthListener { 
		@Override
		public void onComplete(Bundle values) {
			// The authorize bundle supplies "access_token" and "uid", which go into the users/show
			// GET query string.
			String token = values.getString("access_token");
			String uId = values.getString("uid");
			String urlStr = "https://api.weibo.com/2/users/show.json?uid=" + uId
			+ "&access_token=" + token;
			// The profile request runs synchronously inside this callback, and its body is parsed
			// just below.
			String result = JSONUtil.connectionSinaForResult(urlStr);
			provider = "weibo";
			uid = uId;
			JSONObject objectJson;
			try {
				objectJson = new JSONObject(result);
				name = objectJson.getString("screen_name");
				description = objectJson.getString("description");
				image_url = objectJson.getString("avatar_large"); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// callSjb runs even when parsing failed, so the auth request may carry fields from an
			// earlier attempt.
			callSjb();
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG)
			.show();

		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_LONG)
			.show();

		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "授权异常", Toast.LENGTH_LONG)
			.show();

		} 

	}
	/**
	 * Produces {"user":{"email":mail,"password":pass}}. If a JSONException occurs, the partly
	 * built text is still returned.
	 */
	private String generateJsonRequest(String mail, String pass) { 
		JSONStringer js = new JSONStringer();
		try { 
			js.object(); 
			js.key("user"); 
			js.object(); 
			js.key("email").value(mail);
			js.key("password").value(pass);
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
			// This is an exact string comparison with the server's wrong-credentials body. Any
			// other reply goes to parseData, which prints a parse error and leaves the screen
			// open.
			if (result.equals("{\"error\":\"邮箱或密码错误\"}")){
				Toast.makeText(MoreProfileLoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();	
			}else{
				parseData(result);
			}
			
		}
	}
	/**
	 * Expects {"session":{"avatar_img_medium","display_name","token","user_id"}}. The token is
	 * stored and the screen closes only if all four keys are read.
	 */
	private void parseData(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject objectJson = jsonObject.getJSONObject("session");
			String headUrl = objectJson.getString("avatar_img_medium");
			String name = objectJson.getString("display_name");
			String token = objectJson.getString("token");
			String id = objectJson.getString("user_id");
			myApplication.myShangJieBa.storeAccessToken(token, name, headUrl, id); 
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		} catch (JSONException e) {
			System.out.println("Jsons parse error.");
			e.printStackTrace();
		}
	}
	/**
	 * Posts the social profile to the backend and hands the reply to parseData. The request runs
	 * on whichever thread called it.
	 */
	private void callSjb(){
		String urlStr = "https://www.backend.example:8080/auth/info/auth_login.json";
		String jr = generateAuthJsonRequest(provider, uid, name, description, image_url);
		Log.d("测试", "请求前" + jr);
		String result = JSONUtil.connectionForPostResult(urlStr, jr); 
		// 返回内容含会话令牌，不写入日志
		Log.d("测试", "请求后");
		parseData(result);
	}
	
	/**
	 * Produces {"auth":{"provider","uid","name","description","image_url"}} from the shared
	 * fields, in that key order.
	 */
	private String generateAuthJsonRequest(String provider, String uid, String name,String description, String image_url) { 
		JSONStringer js = new JSONStringer();
		try { 
			js.object(); 
			js.key("auth"); 
			js.object(); 
			js.key("provider").value(provider);
			js.key("uid").value(uid);
			js.key("name").value(name);
			js.key("description").value(description);
			js.key("image_url").value(image_url);
			js.endObject(); 
			js.endObject(); 
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		return js.toString();
	}
	
}
