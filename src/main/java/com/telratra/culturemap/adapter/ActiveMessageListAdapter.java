/*
 * Binds a list of ActiveMessage items to rows that show an unread dot, the content and the time.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, so a row's child views
 * are looked up only when the row is first inflated. Each call then fills those views from mData
 * at the row's position. The list is held by reference, not copied.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.ActiveMessage;

import java.util.ArrayList;

/**
 * 活动消息列表：类方法
 * */
public class ActiveMessageListAdapter extends BaseAdapter {
	private ArrayList<ActiveMessage> mData;
	private LayoutInflater mInflater;

	/**
	 * 构造函数
	 * */
	public ActiveMessageListAdapter(Context context, ArrayList<ActiveMessage> data) {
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
		// Ids are positions, so an item's id changes when items before it are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder mViewHolder;
		//条目用布局
		if (view == null) {
			view = mInflater.inflate(R.layout.list_activemessage_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.redIconImageView = (ImageView) view.findViewById(R.id.redicon_imageview);
			mViewHolder.activeMessageTextView = (TextView) view.findViewById(R.id.activemessage_textview);
			mViewHolder.messageTimeTextView = (TextView) view.findViewById(R.id.messagetime_textView);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		// Both branches below set visibility because a recycled row may still carry the previous
		// item's dot. INVISIBLE keeps the dot's space so the text stays aligned.
		ActiveMessage activeMessage = mData.get(position);
		//未读显示红点
		if (activeMessage.getIsRead() == 0) {
			mViewHolder.redIconImageView.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.redIconImageView.setVisibility(View.INVISIBLE);
		}
		mViewHolder.activeMessageTextView.setText(activeMessage.getContent());
		mViewHolder.messageTimeTextView.setText(activeMessage.getTime());
		return view;
	}

	public static class ViewHolder {
		ImageView redIconImageView;
		TextView activeMessageTextView;
		TextView messageTimeTextView;
	}
}
