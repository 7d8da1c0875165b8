/*
 * Supplies rows for choosing an EventType, showing each type's name in list_type_item. A single
 * position, fixed at construction, keeps the colors set in the layout. Every other row gets the
 * pavilion_line marker background and pavilion_text label color.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.EventType;

import java.util.ArrayList;

/**
 * 类型选择列表适配器
 */
public class EventTypeListAdatper extends BaseAdapter {
	private Context mContext;
	private ArrayList<EventType> mData;
	private LayoutInflater mInflater;
	/**
	 * Index of the row left in layout colors; a value like -1 that no row has recolors every row.
	 */
	private int selectPosition;

	public EventTypeListAdatper(Context context, ArrayList<EventType> data,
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
		// convertView is ignored and a row is inflated on each call, so the coloring never depends
		// on which row was recycled.
		convertView = mInflater.inflate(R.layout.list_type_item, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.typeItem = (TextView) convertView
				.findViewById(R.id.type_item);
		mViewHolder.typeSelectView = convertView
				.findViewById(R.id.typeselect_view);

		if (position != selectPosition) {
			mViewHolder.typeSelectView.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			mViewHolder.typeItem
					.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}

		// A null type name appears as the text null, because of the "" concatenation.
		mViewHolder.typeItem.setText("" + mData.get(position).getName());
		return convertView;
	}

	public static class ViewHolder {
		TextView typeItem;
		View typeSelectView;
	}
}
