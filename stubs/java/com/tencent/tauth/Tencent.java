package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's Tencent, which can't be had: a plain stand-in that signs in
 * one local test account. login answers (on the main looper, as after the QQ screen) with the
 * account's openid and token; requestAsync answers "user/get_simple_userinfo" itself with the
 * account's profile.
 */
public class Tencent {
	public static final String TEST_OPENID = "QQTESTOPENID0001";
	public static final String TEST_NICKNAME = "QQ测试用户";
	public static final String TEST_FIGURE_URL = "https://localhost:8080/img/qq_test_user_100x100.png";

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		handler.post(() -> {
			try {
				JSONObject response = new JSONObject();
				response.put("ret", 0);
				response.put("openid", TEST_OPENID);
				response.put("access_token", "qq-test-token");
				response.put("expires_in", "7776000");
				listener.onComplete(response);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The stand-in opens no screen, so no result comes back for it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void requestAsync(final String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		handler.post(() -> {
			if (!"user/get_simple_userinfo".equals(graphPath)) {
				listener.onUnknowException(new UnsupportedOperationException(graphPath), state);
				return;
			}
			try {
				JSONObject profile = new JSONObject();
				profile.put("ret", 0);
				profile.put("msg", "");
				profile.put("nickname", TEST_NICKNAME);
				profile.put("figureurl_qq_2", TEST_FIGURE_URL);
				listener.onComplete(profile, state);
			} catch (JSONException e) {
				listener.onJSONException(e, state);
			}
		});
	}
}
