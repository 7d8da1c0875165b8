/*
 * Supplies the rows of a single-choice list of subway entries, each row showing one entry's name.
 * getView inflates a new row every time, never reusing convertView. Rows whose position differs
 * from the one given to the constructor get their marker view and text painted with the line and
 * text colours, so the selected row alone keeps its layout colours.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.Subway;

import java.util.ArrayList;

/**
 * 地铁：类方法
 * */
public class SubwayListAdatper extends BaseAdapter{
	private Context mContext;
	private ArrayList<Subway> mData;
	private LayoutInflater mInflater;
	/**
	 * Row shown in its layout colours. This class offers no way to change it after construction.
	 */
	private int selectPosition;
	
	/**
	 * 构造函数
	 * */
	public SubwayListAdatper(Context context, ArrayList<Subway> data, int selectPosition) {
		this.mContext = context;
		this.mData = data;		
		this.mInflater = LayoutInflater.from(context);
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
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
		view = mInflater.inflate(R.layout.list_subway_item, null);
		
		mViewHolder = new ViewHolder();
		mViewHolder.subwayItem =(TextView)view.findViewById(R.id.subway_item);
		mViewHolder.subwaySelectView =view.findViewById(R.id.subwayselect_view);
		
		//显示选中的背景
		if (position != selectPosition) {
			//若不是选中的，设置为灰色
			mViewHolder.subwaySelectView.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			mViewHolder.subwayItem.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}
		//显示内容
		mViewHolder.subwayItem.setText(""+mData.get(position).getName());
		
		return view;
	}
	
	public static class ViewHolder{
		TextView subwayItem;
		View subwaySelectView;
	}

}
