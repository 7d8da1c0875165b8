/*
 * Shows each saved search string as one text row. The list passed in is used directly, so changes
 * to it appear after notifyDataSetChanged.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;

import java.util.ArrayList;

/**
 * 搜索历史列表：类方法
 * */
public class SearchHistoryListAdatper extends BaseAdapter {
	private ArrayList<String> mData;
	private LayoutInflater mInflater;

	/**
	 * 构造函数
	 * */
	public SearchHistoryListAdatper(Context context, ArrayList<String> data) {
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is kept as it is, and its text view is looked up again on every call, so
		// the text is always set from the current position.
		View view = convertView;
		//条目用布局
		if (view == null) {
			view = mInflater.inflate(R.layout.list_searchhistory_item, null);
		}
		((TextView) view.findViewById(R.id.searchhistorytxt)).setText(mData.get(position));
		return view;
	}
}
