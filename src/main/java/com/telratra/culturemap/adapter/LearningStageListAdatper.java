/*
 * Supplies the rows of a single-choice list of learning stages, each row showing one stage's name.
 * getView inflates a new row on every call and ignores convertView. For every position except the
 * one given to the constructor, it recolours the row's marker view and text with the line and text
 * colours, so only that row keeps the colours set in its layout.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.LearningStage;

import java.util.ArrayList;

/**
 * 学习阶段：类方法
 * */
public class LearningStageListAdatper extends BaseAdapter{
	private Context mContext;
	private ArrayList<LearningStage> mData;
	private LayoutInflater mInflater;
	/**
	 * Row that is left in its layout colours. This class has no setter for it, so showing a
	 * different selection needs a new adapter.
	 */
	private int selectPosition;
	
	/**
	 * 构造函数
	 * */
	public LearningStageListAdatper(Context context, ArrayList<LearningStage> data, int selectPosition) {
		this.mContext = context;
		this.mData = data;		
		this.mInflater = LayoutInflater.from(context);
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list.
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
		view = mInflater.inflate(R.layout.list_learningstage_item, null);
		
		mViewHolder = new ViewHolder();
		mViewHolder.learningStageItem =(TextView)view.findViewById(R.id.learningstage_item);
		mViewHolder.learningStageSelectView =view.findViewById(R.id.learningstageselect_view);
		
		//显示选中的背景
		if (position != selectPosition) {
			mViewHolder.learningStageSelectView.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			mViewHolder.learningStageItem.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}
		
		//条目内容显示
		mViewHolder.learningStageItem.setText(""+mData.get(position).getName());
		
		return view;
	}
	
	public static class ViewHolder{
		TextView learningStageItem;
		View learningStageSelectView;
	}

}
