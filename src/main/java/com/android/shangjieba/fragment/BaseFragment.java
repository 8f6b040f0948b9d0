/*
 * Base fragment that forwards lifecycle events to MobclickAgentUtils: error reporting on create
 * and view creation, and pause and resume tracking with the host activity.
 */
package com.android.shangjieba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.shangjieba.util.MobclickAgentUtils;

/**
 * 自定义Fragment的基类，便于各个Fragment统一做一些操作，比如Umeng统计
 */
public class BaseFragment extends Fragment{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgentUtils.onError(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//转发错误信息
		MobclickAgentUtils.onError(getActivity());
		// Returns the container itself; AboveFragment and AllShopsFragment override this without
		// calling super.
		return container;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgentUtils.onPause(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgentUtils.onResume(getActivity());
	}
}
