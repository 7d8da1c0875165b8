/*
 * Binds a list of pavilions to rows that show a network picture, the name, a five-star rating with
 * its score text, a distance value, the learning stage and an activity marker. getView reuses
 * recycled rows through a view holder stored as the row's tag, then fills every widget from the
 * item at that position. setPlaceStarImageView turns the rating string into star drawables. It
 * calls operateCommentVisibility to switch between the stars and the no-comment text. Both helpers
 * work on the holder kept in the mViewHolder field, so getView must set that field before calling
 * them.
 */
package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.RequestManager;
import com.telratra.culturemap.model.Pavilion;

import java.util.ArrayList;

/**
 * 场馆一览：类方法
 * */
public class PavilionListAdatper extends BaseAdapter{
	private Context mContext;
	private ArrayList<Pavilion> mData;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row currently being bound. getView sets it at the start of each call, and the
	 * two star helpers read it because they take no row argument.
	 */
	private ViewHolder mViewHolder;
	
	/**
	 * 构造函数
	 * */
	public PavilionListAdatper(Context context, ArrayList<Pavilion> data) {
		this.mContext = context;
		this.mData = data;		
		this.mInflater = LayoutInflater.from(context);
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
		// convertView is a row handed back for reuse. When it is present, its holder is taken from
		// the tag instead of searching the child views again.
		View view =convertView;
		mViewHolder = null;
		ImageLoader imageLoader = RequestManager.getImageLoader();
		//条目用布局
		if (view == null) {
			view = mInflater.inflate(R.layout.list_pavilion_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.pavilionImageView =(NetworkImageView)view.findViewById(R.id.pavilion_imageview);
			mViewHolder.placenameTextView =(TextView)view.findViewById(R.id.placename_textview);
			mViewHolder.placeStarOne =(ImageView)view.findViewById(R.id.placestar_one);
			mViewHolder.placeStarTwo =(ImageView)view.findViewById(R.id.placestar_two);
			mViewHolder.placeStarThree =(ImageView)view.findViewById(R.id.placestar_three);
			mViewHolder.placeStarFour =(ImageView)view.findViewById(R.id.placestar_four);
			mViewHolder.placeStarFive =(ImageView)view.findViewById(R.id.placestar_five);
			mViewHolder.placeScore =(TextView)view.findViewById(R.id.placescore);
			mViewHolder.distanceTextView =(TextView)view.findViewById(R.id.distance_textview);
			mViewHolder.learningstageTextView =(TextView)view.findViewById(R.id.learningstage_textview);
			mViewHolder.activityImageView =(ImageView)view.findViewById(R.id.activity_imageview);
			mViewHolder.noCommentTextView =(TextView)view.findViewById(R.id.nocomment_textview);
			// Storing the holder as the tag is what lets the else branch find the child views of a
			// recycled row.
			view.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder)view.getTag();
		}

		// The same logo is shown while the picture loads and if loading fails.
		mViewHolder.pavilionImageView.setDefaultImageResId(R.drawable.transparent_logo_icon);
		mViewHolder.pavilionImageView.setErrorImageResId(R.drawable.transparent_logo_icon);
		
		//条目内容显示
		if (mData != null) {
			//1图标
			mViewHolder.pavilionImageView.setImageUrl(mData.get(position).getListUrl(), imageLoader);
			
			//2场馆名称
			mViewHolder.placenameTextView.setText(mData.get(position).getPlaceName());
			
			//3评论星级
			setPlaceStarImageView(mData.get(position).getStarAvg());
			
			//文字评价
			mViewHolder.placeScore.setText(mData.get(position).getStarAvg());
			
			//4步行时间
			mViewHolder.distanceTextView.setText(""+mData.get(position).getDiff());
			
			//5学习阶段
			mViewHolder.learningstageTextView.setText(mData.get(position).getStage());
			
			//6活动有无显示判断
			if (mData.get(position).getActivity() == 1) {
				// Only an activity value of exactly 1 shows the marker. INVISIBLE rather than GONE
				// keeps its space, so the row layout does not shift.
				mViewHolder.activityImageView.setVisibility(View.VISIBLE);
			}else {
				mViewHolder.activityImageView.setVisibility(View.INVISIBLE);
			}
			
		}
		
		return view;
	}
	
	/**
	 * 显示星级处理
	 * */
	private void setPlaceStarImageView(String starAvg){
		//截取第一个星的值及星级
		int starPoint = Integer.parseInt(starAvg.substring(0, 1));
		//获取小数点后的值
		String pointValue = starAvg.substring(2, 3);

		// starAvg is expected to be text such as "3.5". The first character is parsed as the whole
		// stars and the third as the tenth digit, so the text needs at least three characters with
		// a digit first. For "3.5", starPoint is 3 and pointValue is "5", giving three lit stars,
		// a half fourth and a dark fifth; "3.0" makes the fourth dark instead. Each rated branch
		// sets all five backgrounds because recycled rows still carry the previous row's stars.
		switch (starPoint) {//判断值
		case 0:
			// A score of exactly zero counts as no rating. The stars and score are hidden and the
			// no-comment text is shown, and the star drawables are left untouched since they are
			// invisible.
			if (pointValue.equals("0")) {
				operateCommentVisibility(false);
			}else {
				operateCommentVisibility(true);
				mViewHolder.placeStarOne.setBackgroundResource(R.drawable.placestar_half);
				mViewHolder.placeStarTwo.setBackgroundResource(R.drawable.placestar_dark);
				mViewHolder.placeStarThree.setBackgroundResource(R.drawable.placestar_dark);
				mViewHolder.placeStarFour.setBackgroundResource(R.drawable.placestar_dark);
				mViewHolder.placeStarFive.setBackgroundResource(R.drawable.placestar_dark);
			}
			break;
		case 1:
			// From one star up the rating is shown. Only the star after the whole stars depends on
			// whether the tenth digit is zero.
			operateCommentVisibility(true);
			if (pointValue.equals("0")) {
				mViewHolder.placeStarTwo.setBackgroundResource(R.drawable.placestar_dark);
			}else {
				mViewHolder.placeStarTwo.setBackgroundResource(R.drawable.placestar_half);
			}
			
			mViewHolder.placeStarOne.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarThree.setBackgroundResource(R.drawable.placestar_dark);
			mViewHolder.placeStarFour.setBackgroundResource(R.drawable.placestar_dark);
			mViewHolder.placeStarFive.setBackgroundResource(R.drawable.placestar_dark);
			break;
		case 2:
			operateCommentVisibility(true);
			if (pointValue.equals("0")) {
				mViewHolder.placeStarThree.setBackgroundResource(R.drawable.placestar_dark);
			}else {
				mViewHolder.placeStarThree.setBackgroundResource(R.drawable.placestar_half);
			}
			
			mViewHolder.placeStarOne.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarTwo.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarFour.setBackgroundResource(R.drawable.placestar_dark);
			mViewHolder.placeStarFive.setBackgroundResource(R.drawable.placestar_dark);
			break;
		case 3:
			operateCommentVisibility(true);
			if (pointValue.equals("0")) {
				mViewHolder.placeStarFour.setBackgroundResource(R.drawable.placestar_dark);
			}else {
				mViewHolder.placeStarFour.setBackgroundResource(R.drawable.placestar_half);
			}
			
			mViewHolder.placeStarOne.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarTwo.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarThree.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarFive.setBackgroundResource(R.drawable.placestar_dark);
			break;
		case 4:
			operateCommentVisibility(true);
			if (pointValue.equals("0")) {
				mViewHolder.placeStarFive.setBackgroundResource(R.drawable.placestar_dark);
			}else {
				mViewHolder.placeStarFive.setBackgroundResource(R.drawable.placestar_half);
			}
			mViewHolder.placeStarOne.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarTwo.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarThree.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarFour.setBackgroundResource(R.drawable.placestar_light);
			break;

		// A first digit of 5 or more lights every star and ignores the tenth digit.
		default:
			operateCommentVisibility(true);
			mViewHolder.placeStarOne.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarTwo.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarThree.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarFour.setBackgroundResource(R.drawable.placestar_light);
			mViewHolder.placeStarFive.setBackgroundResource(R.drawable.placestar_light);
			break;
		}
	}
	
	/**
	 * 评论是否存在显示判断
	 * */
	private void operateCommentVisibility(boolean havaComment){
		// Stars and score use INVISIBLE so their space stays reserved, while the no-comment text
		// uses GONE when hidden. The two branches set opposite states, so each call fully resets
		// what a recycled row showed.
		if (havaComment) {
			//有评论的处理
			mViewHolder.placeStarOne.setVisibility(View.VISIBLE);
			mViewHolder.placeStarTwo.setVisibility(View.VISIBLE);
			mViewHolder.placeStarThree.setVisibility(View.VISIBLE);
			mViewHolder.placeStarFour.setVisibility(View.VISIBLE);
			mViewHolder.placeStarFive.setVisibility(View.VISIBLE);
			mViewHolder.placeScore.setVisibility(View.VISIBLE);
			//暂无评论处理不显示
			mViewHolder.noCommentTextView.setVisibility(View.GONE);
		}else {
			mViewHolder.placeStarOne.setVisibility(View.INVISIBLE);
			mViewHolder.placeStarTwo.setVisibility(View.INVISIBLE);
			mViewHolder.placeStarThree.setVisibility(View.INVISIBLE);
			mViewHolder.placeStarFour.setVisibility(View.INVISIBLE);
			mViewHolder.placeStarFive.setVisibility(View.INVISIBLE);
			mViewHolder.placeScore.setVisibility(View.INVISIBLE);
			//暂无评论处理显示
			mViewHolder.noCommentTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Child views of one pavilion row, found once on inflate and reused while the row is recycled.
	 */
	public static class ViewHolder{
		NetworkImageView pavilionImageView;
		TextView placenameTextView;
		ImageView placeStarOne;
		ImageView placeStarTwo;
		ImageView placeStarThree;
		ImageView placeStarFour;
		ImageView placeStarFive;
		TextView placeScore;
		TextView distanceTextView;
		TextView learningstageTextView;
		ImageView activityImageView;
		TextView noCommentTextView;
	}

}
