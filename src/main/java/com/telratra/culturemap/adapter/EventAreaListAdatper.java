/*
 * Supplies rows for choosing an EventArea, showing each area's name in list_eventarea_item. One
 * position, fixed when the adapter is built, keeps its layout's own colors. All other rows get the
 * pavilion_line background on the marker view and pavilion_text on the label, which sets the
 * selected row apart.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.EventArea;

import java.util.ArrayList;

/**
 * 活动区域选择列表适配器
 */
public class EventAreaListAdatper extends BaseAdapter {
	private Context mContext;
	private ArrayList<EventArea> mData;
	private LayoutInflater mInflater;
	/**
	 * Index that is left uncolored. If it matches no position, for example -1, every row gets the
	 * unselected colors.
	 */
	private int selectPosition;

	public EventAreaListAdatper(Context context, ArrayList<EventArea> data,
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
		// Each call inflates a new row and ignores convertView, so colors applied to one position
		// never reappear on another.
		convertView = mInflater.inflate(R.layout.list_eventarea_item, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.areaItem = (TextView) convertView
				.findViewById(R.id.area_item);
		mViewHolder.areaSelectView = convertView
				.findViewById(R.id.areaselect_view);

		if (position != selectPosition) {
			mViewHolder.areaSelectView
					.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			mViewHolder.areaItem
					.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}

		// The "" prefix turns a null name into the literal text null.
		mViewHolder.areaItem.setText("" + mData.get(position).getName());
		return convertView;
	}

	public static class ViewHolder {
		TextView areaItem;
		View areaSelectView;
	}
}
