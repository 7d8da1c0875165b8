/*
 * Fills grid cells with each Resource's cover image and name. Cells are recycled through a
 * ViewHolder stored in the view tag. The image is fetched asynchronously by the shared
 * ImageLoader, which must already be initialised, as the application's onCreate does.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telratra.culturemap.R;
import com.telratra.culturemap.model.Resource;

import java.util.ArrayList;

/**
 * 资源宫格：图片与名称
 * */
public class ResourceGridAdapter extends BaseAdapter {
	private ArrayList<Resource> mData;
	private LayoutInflater mInflater;

	/**
	 * 构造函数
	 * */
	public ResourceGridAdapter(Context context, ArrayList<Resource> data) {
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an item's id is not stable across changes to the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder mViewHolder;
		//条目用布局
		if (view == null) {
			view = mInflater.inflate(R.layout.grid_resource_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.resourceImageView = (ImageView) view.findViewById(R.id.resource_imageview);
			mViewHolder.resourceNameTextView = (TextView) view.findViewById(R.id.resource_name_textview);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		// Runs on every bind, recycled or not, so the cell's ImageView always points at the
		// current item's cover URL.
		ImageLoader.getInstance().displayImage(mData.get(position).getCoverUrl(), mViewHolder.resourceImageView);
		mViewHolder.resourceNameTextView.setText(mData.get(position).getName());
		return view;
	}

	public static class ViewHolder {
		ImageView resourceImageView;
		TextView resourceNameTextView;
	}
}
