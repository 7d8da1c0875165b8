/*
 * Binds a list of events to rows that show a picture, sign-up count, required points, title,
 * venue, address, a date range and labels for the learning stages the event suits. Pictures come
 * from the separate imgs list, matched to events by position, and are loaded through Volley's
 * shared image loader. getView reuses rows through a holder stored as the row's tag. getEventTime
 * fills the time text, and stageViewShow sets the stage labels through the holder kept in the
 * mViewHolder field.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.RequestManager;
import com.telratra.culturemap.model.SpecialEvent;
import com.telratra.culturemap.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动一览：类方法
 * */
public class SpecialEventListAdatper extends BaseAdapter{
	private Context mContext;
	private ArrayList<SpecialEvent> mData;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound. getView sets it before stageViewShow reads it.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Image URLs parallel to the events, where entry i belongs to event i. The text "null" marks
	 * an event without a picture.
	 */
	private List<String> imgs;

	/**
	 * 构造函数
	 * */
	public SpecialEventListAdatper(Context context, ArrayList<SpecialEvent> data,List<String> imgs) {
		this.mContext = context;
		this.mData = data;		
		this.mInflater = LayoutInflater.from(context);
		this.imgs=imgs;
	}

	@Override
	public int getCount() {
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
		View view =convertView;
		mViewHolder = null;
		ImageLoader imageLoader = RequestManager.getImageLoader();
		//条目用布局
		if (view == null) {
			view = mInflater.inflate(R.layout.list_specialevent_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.eventImageView =(NetworkImageView)view.findViewById(R.id.event_imageview);
			mViewHolder.eventApplyNumberTextView =(TextView)view.findViewById(R.id.event_applynumber_textview);
			mViewHolder.eventApplyCreditTextView =(TextView)view.findViewById(R.id.event_applycredit_textview);
			mViewHolder.eventNameTextView =(TextView)view.findViewById(R.id.eventname_textview);
			mViewHolder.eventPavilionNameTextView =(TextView)view.findViewById(R.id.event_pavilionname_textview);
			mViewHolder.eventAddressTextView =(TextView)view.findViewById(R.id.event_address_textview);
			mViewHolder.eventTimeTextView =(TextView)view.findViewById(R.id.event_time_textview);
			mViewHolder.preSchoolTextView =(TextView)view.findViewById(R.id.stage_preschool_textview);
			mViewHolder.primarySchoolTextView =(TextView)view.findViewById(R.id.stage_primaryschool_textview);
			mViewHolder.middleSchoolTextView =(TextView)view.findViewById(R.id.stage_middleschool_textview);
			mViewHolder.vocationalSchoolTextView =(TextView)view.findViewById(R.id.stage_vocationalschool_textview);
			mViewHolder.seniorSchoolTextView =(TextView)view.findViewById(R.id.stage_seniorschool_textview);
			view.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder)view.getTag();
		}

		// The logo is shown while a picture loads and when loading fails.
		mViewHolder.eventImageView.setDefaultImageResId(R.drawable.logo_icon);
		mViewHolder.eventImageView.setErrorImageResId(R.drawable.logo_icon);

		//条目内容显示
		if (mData != null) {
			// With no image list, the picture is not changed in this call. Otherwise the list is
			// read at the row's position, so it must hold at least as many entries as there are
			// events.
			if(imgs!=null&&imgs.size()!=0){
				String img=imgs.get(position);
				if(!"null".equals(img)){
					mViewHolder.eventImageView.setImageUrl(img, imageLoader);
				}else{
					// A null URL stops loading a picture for this row, and the default place image
					// is set as the background instead.
					mViewHolder.eventImageView.setImageUrl(null, imageLoader);
					mViewHolder.eventImageView.setBackgroundResource(R.drawable.placeimage_default);
				}
			} 
			//4报名人数
			mViewHolder.eventApplyNumberTextView.setText("已报名"+mData.get(position).getHadSignUp()+"人");
			//5报名积分
			mViewHolder.eventApplyCreditTextView.setText(mData.get(position).getNeedScores()+"积分");
			//6名称
			mViewHolder.eventNameTextView.setText(""+mData.get(position).getTitle());
			//7场馆名称
			mViewHolder.eventPavilionNameTextView.setText(""+mData.get(position).getInstitution());
			//8场馆地点
			mViewHolder.eventAddressTextView.setText(""+mData.get(position).getAddress());
			//9时间
			mViewHolder.eventTimeTextView.setText(""+getEventTime(mData.get(position).getMinStartTime(), mData.get(position).getMaxEndTime()));
			//10学习阶段是否显示
			stageViewShow(mData.get(position).getFitSection());
		}

		return view;
	}
	
	/**
	 * 时间显示格式设置
	 * */
	private String getEventTime(String minStartTime,String maxEndTime){
		// Formats both ends with Util.timeFormat, drops the first five characters of each
		// non-empty result and joins them with a tilde. A null or empty side is joined unchanged,
		// and a null one appears as the text "null".
		String starttime = Util.timeFormat(minStartTime);
		String endtime = Util.timeFormat(maxEndTime);
		if (starttime != null && !"".equals(starttime)) {
			starttime = starttime.substring(5);
		}
		if (endtime != null && !"".equals(endtime)) {
			endtime = endtime.substring(5);
		}
		return starttime+"~"+endtime;
	}
	
	/**
	 * 学习阶段显示用判断
	 * */
	private void stageViewShow(String eventStage){
		// Each of the five stage labels is shown when the section text contains its own marker
		// character and removed with GONE otherwise. The checks are independent, so an event
		// suiting several stages shows several labels. Every label is set each time, so recycled
		// rows do not keep old ones.
		if (eventStage.contains("龄")) {
			mViewHolder.preSchoolTextView.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.preSchoolTextView.setVisibility(View.GONE);
		}
		
		if (eventStage.contains("小")) {
			mViewHolder.primarySchoolTextView.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.primarySchoolTextView.setVisibility(View.GONE);
		}
		
		if (eventStage.contains("初")) {
			mViewHolder.middleSchoolTextView.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.middleSchoolTextView.setVisibility(View.GONE);
		}
		
		if (eventStage.contains("职")) {
			mViewHolder.vocationalSchoolTextView.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.vocationalSchoolTextView.setVisibility(View.GONE);
		}
		
		if (eventStage.contains("高")) {
			mViewHolder.seniorSchoolTextView.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.seniorSchoolTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Child views of one event row, looked up once on inflate.
	 */
	public static class ViewHolder{
		NetworkImageView eventImageView;
		TextView eventApplyNumberTextView;
		TextView eventApplyCreditTextView;
		TextView eventNameTextView;
		TextView eventPavilionNameTextView;
		TextView eventAddressTextView;
		TextView eventTimeTextView;
		TextView preSchoolTextView;
		TextView primarySchoolTextView;
		TextView middleSchoolTextView;
		TextView vocationalSchoolTextView;
		TextView seniorSchoolTextView;
	}

}
