/*
 * Base Fragment whose lifecycle overrides call the subclass hooks that build the view, wire its
 * data and actions, and refresh it.
 */
package com.telratra.culturemap.mvc.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telratra.culturemap.http.RequestManager;

/**
 * Fragment基类：onCreateView 中调用 initView、initData、initAction，onResume 中调用 refreshView，
 * 销毁时取消以本Fragment为标记的网络请求
 */
public abstract class AbstractBaseFragment extends Fragment {

	protected Context mContext;

	public abstract View initView(LayoutInflater inflater, ViewGroup container);

	public abstract void initData();

	public abstract void initAction();

	public abstract void refreshView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built first so initData and initAction can reach its children. All three run
		// again whenever the view is recreated.
		View view = initView(inflater, container);
		initData();
		initAction();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs on the first resume, right after onCreateView.
		refreshView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled in onDestroy, tied to the fragment itself rather than to its view.
		RequestManager.cancelAll(this);
	}
}
