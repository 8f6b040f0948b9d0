package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the old Weibo SDK's WeiboAuthListener, which can't be had: how the stand-in
 * Weibo answers anthorize.
 */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
