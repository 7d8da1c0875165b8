/*
 * Shows filter options as text rows and highlights the option at selectPosition. selectPosition is
 * fixed at construction, so showing a new selection needs a new adapter. The scene, type and level
 * subclasses reuse this whole behaviour.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.FilterOption;

import java.util.ArrayList;

/**
 * 资源排序条件：类方法；场景、类型、等级条件的列表与之相同
 * */
public class SortFilterAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FilterOption> mData;
	private LayoutInflater mInflater;
	private int selectPosition;

	/**
	 * 构造函数
	 * */
	public SortFilterAdapter(Context context, ArrayList<FilterOption> data, int selectPosition) {
		this.mContext = context;
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
		this.selectPosition = selectPosition;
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
		//条目用布局
		View view = mInflater.inflate(R.layout.list_smartsort_item, null);
		// A new row is inflated on every call and convertView is ignored. The layout's own colours
		// mark the selected row, so only the other rows are recoloured below; a reused row would
		// carry those colours over.
		TextView itemTextView = (TextView) view.findViewById(R.id.smartsort_item);
		View selectView = view.findViewById(R.id.smartsortselect_view);

		//显示选中的背景
		if (position != selectPosition) {
			selectView.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			itemTextView.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}

		//条目内容显示
		itemTextView.setText(mData.get(position).getName());
		return view;
	}
}
