/*
 * Lists type options through SortFilterAdapter unchanged, so rows and the selectPosition highlight
 * behave exactly as they do for sorting.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;

import com.telratra.culturemap.model.FilterOption;

import java.util.ArrayList;

/**
 * 资源类型条件：行与排序条件相同
 * */
public class TypeFilterAdapter extends SortFilterAdapter {

	public TypeFilterAdapter(Context context, ArrayList<FilterOption> data, int selectPosition) {
		super(context, data, selectPosition);
	}
}
