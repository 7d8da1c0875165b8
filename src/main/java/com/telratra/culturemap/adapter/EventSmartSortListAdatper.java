/*
 * Supplies rows for choosing an EventSmartSort option, showing each option's name in
 * list_smartsort_item. The constructor fixes which position counts as selected. getView recolors
 * every other row's marker with pavilion_line and its text with pavilion_text, while the selected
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
import com.telratra.culturemap.model.EventSmartSort;

import java.util.ArrayList;

/**
 * 智能排序选择列表适配器
 */
public class EventSmartSortListAdatper extends BaseAdapter {
	private Context mContext;
	private ArrayList<EventSmartSort> mData;
	private LayoutInflater mInflater;
	/**
	 * Position shown with layout colors. A value no row has, such as -1, makes every row look
	 * unselected.
	 */
	private int selectPosition;

	public EventSmartSortListAdatper(Context context,
			ArrayList<EventSmartSort> data, int selectPosition) {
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
		// Every call inflates a new row and discards convertView, so recycled rows cannot carry
		// over the colors of another position.
		convertView = mInflater.inflate(R.layout.list_smartsort_item, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.smartSortItem = (TextView) convertView
				.findViewById(R.id.smartsort_item);
		mViewHolder.smartSortSelectView = convertView
				.findViewById(R.id.smartsortselect_view);

		if (position != selectPosition) {
			mViewHolder.smartSortSelectView
					.setBackgroundColor(mContext.getResources().getColor(R.color.pavilion_line));
			mViewHolder.smartSortItem
					.setTextColor(mContext.getResources().getColor(R.color.pavilion_text));
		}
		// Concatenating with "" makes a null name display as the text null instead of failing.
		mViewHolder.smartSortItem.setText("" + mData.get(position).getName());
		return convertView;
	}

	public static class ViewHolder {
		TextView smartSortItem;
		View smartSortSelectView;
	}
}
