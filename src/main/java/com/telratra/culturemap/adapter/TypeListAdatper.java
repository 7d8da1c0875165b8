/*
 * Supplies the rows of a single-choice list of place types, each row showing one type's name. Each
 * getView call inflates a new row without using convertView. Every position except the one passed
 * to the constructor has its marker view and text recoloured with the line and text colours,
 * leaving only the selected row in the colours its layout defines.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.PlaceType;

import java.util.ArrayList;

/**
 * 类型一览：类方法
 * */
public class TypeListAdatper extends BaseAdapter{
	private Context mContext;
	private ArrayList<PlaceType> mData;
	private LayoutInflater mInflater;
	/**
	 * Position drawn in the layout colours. It is fixed at construction, since this class has no
	 * setter for it.
	 */
	private int selectPosition;
	
	/**
	 * 构造函数
	 * */
	public TypeListAdatper(Context context, ArrayList<PlaceType> data, int selectPosition) {
		this.mContext = context;
		this.mData = data;		
		this.mInflater = LayoutInflater.from(context);
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		view = mInflater.inflate(R.layout.list_type_item, null);
		
		mViewHolder = new ViewHolder();
		mViewHolder.typeItem =(TextView)view.findViewById(R.id.type_item);
		mViewHolder.typeSelectView =view.findViewById(R.id.typeselect_view);
		
		//显示选中的背景
		if (position != selectPosition) {
			mViewHolder.typeSelectView.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			mViewHolder.typeItem.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}
		
		//条目内容显示
		mViewHolder.typeItem.setText(""+mData.get(position).getName());
		return view;
	}
	
	public static class ViewHolder{
		TextView typeItem;
		View typeSelectView;
	}

}
