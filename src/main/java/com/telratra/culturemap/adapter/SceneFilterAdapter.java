/*
 * Lists scene options using SortFilterAdapter's rows and selection highlight unchanged, passing
 * every argument straight through.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;

import com.telratra.culturemap.model.FilterOption;

import java.util.ArrayList;

/**
 * 资源场景条件：行与排序条件相同
 * */
public class SceneFilterAdapter extends SortFilterAdapter {

	public SceneFilterAdapter(Context context, ArrayList<FilterOption> data, int selectPosition) {
		super(context, data, selectPosition);
	}
}
