/*
 * Supplies rows for a list of Area choices, showing each area's name and marking one row as
 * selected. The selected index is fixed at construction. Every other row gets the pavilion_line
 * marker background and pavilion_text text color, while the selected row keeps the colors its
 * layout defines.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.Area;

import java.util.ArrayList;

/**
 * 场地选择列表适配器
 */
public class AreaListAdatper extends BaseAdapter {
	private Context mContext;
	private ArrayList<Area> mData;
	private LayoutInflater mInflater;
	/**
	 * Row index left in its layout colors; a value outside 0..count-1 recolors every row.
	 */
	private int selectPosition;

	public AreaListAdatper(Context context, ArrayList<Area> data,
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
		// A new row is inflated on every call and convertView is ignored, so a recycled row can
		// never carry another position's colors.
		convertView = mInflater.inflate(R.layout.list_area_item, null);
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

		// Concatenating with "" turns a null name into the text null rather than passing null to
		// setText.
		mViewHolder.areaItem.setText("" + mData.get(position).getName());
		return convertView;
	}

	public static class ViewHolder {
		TextView areaItem;
		View areaSelectView;
	}
}
