/*
 * Forwards event, error and lifecycle calls to the analytics agent only when Constants.DEBUG is
 * false, so debug builds report nothing.
 */
package com.android.shangjieba.util;

import android.content.Context;

import com.android.shangjieba.entity.Constants;
import com.umeng.analytics.MobclickAgent;

public final class MobclickAgentUtils {

	public static void onEvent(Context ctx,String eventName){
		if(!Constants.DEBUG){
			MobclickAgent.onEvent(ctx, eventName);
		}
	}
	
	public static void onError(Context ctx){
		if(!Constants.DEBUG){
			MobclickAgent.onError(ctx);
		}
	}
	
	public static void onPause(Context ctx){
		if(!Constants.DEBUG){
			MobclickAgent.onPause(ctx);
		}
	}
	
	public static void onResume(Context ctx){
		if(!Constants.DEBUG){
			MobclickAgent.onResume(ctx);
		}
	}
}
