/*
 * Shows a full-screen, swipeable gallery of remote images with a "current/total" counter under it.
 * The image URLs arrive as a serializable string list in the launching intent. initIntentParam
 * reads the list and sets the total, and beforeInitView builds the load options the pages use.
 * initView binds the pager and the counter, then setViewStatus attaches the adapter and the page
 * listener. The listener keeps currentIndex and the counter in step, while ImagePagerAdapter
 * inflates one page per URL and loads its image asynchronously through the shared ImageLoader.
 */
package com.telratra.culturemap.mvc.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telratra.culturemap.R;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;
import com.telratra.culturemap.widget.TouchImageView;

import java.util.ArrayList;

public class SpecialEventDetailsPhotoActivity extends BaseActivity{
	private ImagePagerAdapter mPagerAdapter;
	private TextView imageIndexTextView;
	/**
	 * Zero-based pager position; the counter always shows it plus one.
	 */
	private int currentIndex = 0;
	/**
	 * Stays 1 when the intent carries no list or an empty one, so the counter then reads "1/1"
	 * even though the adapter reports zero pages.
	 */
	private int totalIndex = 1;
	private ViewPager mViewPager;
	private ArrayList<String> mImageUrlList;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows the placeholder logo while loading, for an empty URI and on failure, and caches in
	 * memory and on disk; the pages below load with optionsLocal instead.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.logo_icon)
			.showImageForEmptyUri(R.drawable.logo_icon)
			.showImageOnFail(R.drawable.logo_icon)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.considerExifParams(true)
			.build();
	
	private DisplayImageOptions optionsLocal;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void initIntentParam(Intent intent) {
		// Unchecked cast, so the extra must have been put as an ArrayList of String; a missing
		// extra leaves the list null, which getCount treats as zero pages.
		mImageUrlList =(ArrayList<String>)intent.getSerializableExtra("mImageUrlList");
		if(mImageUrlList != null && mImageUrlList.size() != 0){
			totalIndex = mImageUrlList.size();
		}
	}
	
	@Override
	public void onPageResume() {
		super.onPageResume();

	}

	@Override
	public void onPagePause() {
		super.onPagePause();
	}

	@Override
	public void beforeInitView() {
		// Unlike options, these skip the memory cache, clear the view before each load and fade
		// the bitmap in over 300 ms; there is no loading placeholder because each page shows its
		// own spinner.
		optionsLocal = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.logo_icon)
		.showImageOnFail(R.drawable.logo_icon)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_specialeventdetails_photo);
		SystemBarTintManager manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.black);
		mViewPager = (ViewPager) findViewById(R.id.vpEventPhoto);
		imageIndexTextView = (TextView) findViewById(R.id.imageindex_textview);
	}

	@Override
	public void setViewStatus() {
		mPagerAdapter = new ImagePagerAdapter();
		// Relies on mViewPager and imageIndexTextView already being bound by initView; the counter
		// is written here once and afterwards only by onPageSelected.
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(currentIndex);
		// For example, currentIndex 0 with three URLs gives "1/3".
		imageIndexTextView.setText((currentIndex+1)+"/"+totalIndex);
	}
	
	final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// Swiping to the third of five images gives index 2 and the text "3/5".
			currentIndex = index;
			imageIndexTextView.setText((currentIndex+1)+"/"+totalIndex);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater mInflater = getLayoutInflater();

		ImagePagerAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Null-safe count; the pager only asks instantiateItem for positions below this, so it
			// can index the list directly.
			return mImageUrlList == null ? 0 : mImageUrlList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// A fresh page layout is inflated for every position; attachToRoot is false because
			// the view is added to the container explicitly at the end.
			View imageLayout = mInflater.inflate(R.layout.item_pager_image, view, false);
			final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
			final LinearLayout spinner = (LinearLayout) imageLayout.findViewById(R.id.loading);
			final LinearLayout linearNoData = (LinearLayout) imageLayout.findViewById(R.id.linearNoData);
			final RelativeLayout linearBack = (RelativeLayout) imageLayout.findViewById(R.id.linearBack);
			
			// Loading is asynchronous, and the callbacks below switch between the spinner, the
			// image and the no-data panel captured from this page's own layout.
			imageLoader.displayImage(mImageUrlList.get(position), imageView, optionsLocal, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Failure types not listed here leave message null.
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					}
					// On failure the page background is tinted, the image and spinner are hidden
					// and the no-data panel is shown.
					linearBack.setBackgroundColor(getResources().getColor(R.color.navi_yellow));
					showLog(message);
					imageView.setVisibility(View.GONE);
					spinner.setVisibility(View.GONE);
					linearNoData.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
					linearNoData.setVisibility(View.GONE);
				}
			});

			// The page view itself is the key object returned to the pager, which is why
			// isViewFromObject compares by equals and destroyItem removes the object as a view.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
