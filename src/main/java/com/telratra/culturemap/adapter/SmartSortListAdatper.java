/*
 * Supplies the rows of a single-choice list of sorting options, each row showing one option's
 * name. Every getView call inflates a fresh row and ignores convertView. Each position other than
 * the one passed to the constructor gets its marker view and text recoloured with the line and
 * text colours, so only the chosen row keeps the layout's own colours.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.SmartSort;

import java.util.ArrayList;

/**
 * 智能排序：类方法
 * */
public class SmartSortListAdatper extends BaseAdapter{
	private Context mContext;
	private ArrayList<SmartSort> mData;
	private LayoutInflater mInflater;
	/**
	 * Position that keeps the layout colours. This class has no setter for it, so changing the
	 * choice needs a new adapter.
	 */
	private int selectPosition;
	/**
	 * 构造函数
	 * */
	public SmartSortListAdatper(Context context, ArrayList<SmartSort> data, int selectPosition) {
		this.mContext = context;
		this.mData = data;		
		this.mInflater = LayoutInflater.from(context);
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		// A null list is treated as having no rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder mViewHolder = null;
		
		//条目用布局
		view = mInflater.inflate(R.layout.list_smartsort_item, null);
		
		mViewHolder = new ViewHolder();
		mViewHolder.smartSortItem =(TextView)view.findViewById(R.id.smartsort_item);
		mViewHolder.smartSortSelectView =view.findViewById(R.id.smartsortselect_view);
		
		//显示选中的背景
		if (position != selectPosition) {
			mViewHolder.smartSortSelectView.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			mViewHolder.smartSortItem.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}
		
		//条目内容显示
		mViewHolder.smartSortItem.setText(""+mData.get(position).getName());
		return view;
	}
	
	public static class ViewHolder{
		TextView smartSortItem;
		View smartSortSelectView;
	}

}
