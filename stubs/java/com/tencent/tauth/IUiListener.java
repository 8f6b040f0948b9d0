package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's IUiListener, which can't be had: how the stand-in Tencent
 * answers login.
 */
public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
