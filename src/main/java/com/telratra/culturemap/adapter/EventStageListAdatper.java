/*
 * Supplies rows for choosing an EventStage, displaying each stage's name in the
 * list_learningstage_item layout. The index passed at construction marks the selected row. getView
 * paints every other row's marker pavilion_line and its label pavilion_text, so only the selected
 * row keeps the colors defined in the layout.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.EventStage;

import java.util.ArrayList;

/**
 * 阶段选择列表适配器
 */ 
public class EventStageListAdatper extends BaseAdapter {
	private Context mContext;
	private ArrayList<EventStage> mData;
	private LayoutInflater mInflater;
	/**
	 * Row left in layout colors; an index outside the data, such as -1, leaves no row marked.
	 */
	private int selectPosition;

	public EventStageListAdatper(Context context, ArrayList<EventStage> data,
			int selectPosition) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return (mData == null) ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated each time and convertView is discarded, so the color choice
		// depends only on this position.
		convertView = mInflater.inflate(R.layout.list_learningstage_item, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.learningStageItem = (TextView) convertView
				.findViewById(R.id.learningstage_item);
		mViewHolder.learningStageSelectView = convertView
				.findViewById(R.id.learningstageselect_view);

	if (position != selectPosition) {
			mViewHolder.learningStageSelectView
					.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			mViewHolder.learningStageItem
					.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}

		// A null stage name shows as the text null because of the "" concatenation.
		mViewHolder.learningStageItem.setText("" + mData.get(position).getName());
		return convertView;
	}

	public static class ViewHolder {
		TextView learningStageItem;
		View learningStageSelectView;
	}
}
