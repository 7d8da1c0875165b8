/*
 * Supplies rows for choosing an EventStatus, showing each status name in the list_subway_item
 * layout and its subway_item and subwayselect_view ids. The position given at construction stays
 * in the layout's colors. All other rows get the pavilion_line marker background and pavilion_text
 * label color, so the selected status stands out.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.EventStatus;

import java.util.ArrayList;

/**
 * 状态选择列表适配器
 */
public class EventStatusListAdatper extends BaseAdapter {
	private Context mContext;
	private ArrayList<EventStatus> mData;
	private LayoutInflater mInflater;
	/**
	 * Position that keeps layout colors. If it matches no row, every row is drawn unselected.
	 */
	private int selectPosition;

	public EventStatusListAdatper(Context context, ArrayList<EventStatus> data,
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
		// Inflates a new row on every call without reusing convertView, so no recycled row keeps
		// colors from another position.
		convertView = mInflater.inflate(R.layout.list_subway_item, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.eventStatusItem = (TextView) convertView
				.findViewById(R.id.subway_item);
		mViewHolder.eventStatusSelectView = convertView
				.findViewById(R.id.subwayselect_view);

	if (position != selectPosition) {
			mViewHolder.eventStatusSelectView
					.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			mViewHolder.eventStatusItem
					.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}

		// The "" prefix renders a null status name as the text null.
		mViewHolder.eventStatusItem.setText("" + mData.get(position).getName());
		return convertView;
	}

	public static class ViewHolder {
		TextView eventStatusItem;
		View eventStatusSelectView;
	}
}
