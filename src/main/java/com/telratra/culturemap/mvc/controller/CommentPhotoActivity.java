/*
 * Shows a swipeable, zoomable gallery of the photos attached to a comment being written, and lets
 * the user delete photos before going back. The caller supplies two parallel lists in the Intent,
 * display URLs and upload items, plus a starting position. A ViewPager and its adapter read
 * mImageUrlList directly. Deleting removes the same index from both lists and rebuilds the
 * adapter. Both lists are always handed back through setResult, whether the last photo was deleted
 * or the user pressed back, so the two lists must stay the same length for index-based removal to
 * keep them in step.
 */
package com.telratra.culturemap.mvc.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;
import com.telratra.culturemap.widget.TouchImageView;

import java.util.ArrayList;

/**
 * 主要是用于发表评论时的时候 查看图片
 */
public class CommentPhotoActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView imageIndexTextView;
    /**
     * Display URLs for the pager, shared by the adapter and the delete handler; getCount treats
     * null as an empty gallery.
     */
    private ArrayList<String> mImageUrlList;
    private int photoIndex;  //记录打开图片view的开始的index值，就是点击图片时的position
    private int currentIndex = 0; //记录当前图片的index值
    private int totalIndex = 0;   //所有图片的总个数
    /**
     * Replaced by a fresh instance after every deletion, so the adapter held here is always the
     * one attached to mViewPager.
     */
    private ImagePagerAdapter mPagerAdapter;
    private ImageView imageDeleteImageView;
    private LinearLayout confirmDeleteImageLayout;
    private TextView confirmDeleteTextView;
    private TextView confirmCancelTextView;
    /**
     * Parallel to mImageUrlList, so entry i in both lists describes the same photo. It is
     * overwritten by the Intent extra in initIntentParam, which can leave it null if the extra is
     * absent.
     */
    private ArrayList<String> upLoadImageItems = new ArrayList<String>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display settings that show the logo drawable while loading, for an empty URI and on failure,
     * and cache in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_icon) // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.logo_icon)  // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.logo_icon) // 设置图片加载/解码过程中错误时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565) 
            .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .build();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initIntentParam(Intent intent) {
        // Both lists arrive as Serializable extras and are modified in place, then returned as
        // string array list extras when the screen closes.
        mImageUrlList = (ArrayList<String>) intent.getSerializableExtra("mImageUrlList");
        upLoadImageItems = (ArrayList<String>)intent.getSerializableExtra("upLoadImageItems");
        photoIndex = intent.getIntExtra("index", 0);
        // totalIndex keeps its initial 0 when the list is null or empty, so the counter then reads
        // "1/0".
        if(null!=mImageUrlList&&mImageUrlList.size()>0)
        {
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

    private DisplayImageOptions optionsLocal;

    @Override
    public void beforeInitView() {
        // Pages use these options rather than the field options: the view is reset before each
        // load, loaded images fade in over 300 ms, and the logo shows only for an empty URI or a
        // failure. It must be built before any page is instantiated, because instantiateItem
        // passes it to displayImage.
        this.optionsLocal = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.logo_icon).showImageOnFail(R.drawable.logo_icon).resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_comment_photo);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        Util.systemBarTint(tintManager,R.color.black);
        mViewPager = (ViewPager) findViewById(R.id.vpEventPhoto);
        imageIndexTextView = (TextView)findViewById(R.id.imageindex_textview);
        imageDeleteImageView = (ImageView)findViewById(R.id.imagedelete_imageview);
        confirmDeleteImageLayout = (LinearLayout)findViewById(R.id.confirm_deleteimage_layout);
        confirmDeleteTextView = (TextView)findViewById(R.id.confirm_delete_textview);
        confirmCancelTextView = (TextView)findViewById(R.id.confirm_cancel_textview);
        // Confirms deletion of the photo on screen. The same index is removed from both lists,
        // then the counter and the current index are corrected.
        confirmDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageUrlList.remove(currentIndex);
                upLoadImageItems.remove(currentIndex);
                totalIndex = mImageUrlList.size();
                Log.e(TAG, "totalIndex = " + totalIndex);
                // When the last photo was deleted, the index now points past the end and moves
                // back one. Example: with 3 photos on index 2, the size becomes 2, so the index
                // becomes 1 and the counter reads "2/2".
                if(currentIndex == totalIndex)
                {
                    currentIndex = currentIndex-1;
                }
                Log.e(TAG, "currentIndex = " + currentIndex);
                // When no photos are left, the empty lists are returned to the caller at once and
                // the screen closes instead of showing an empty pager.
                if(totalIndex == 0)
                {
                    mImageUrlList.clear();
                    upLoadImageItems.clear();
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("mImageUrlList", mImageUrlList);
                    intent.putStringArrayListExtra("upLoadImageItems",upLoadImageItems);
                    setResult(Static.INTENT_FROM_COMMITPHOTO,intent);
                    finish();
                }
                else
                {
                    imageIndexTextView.setText(currentIndex+1+"/"+totalIndex);

                    confirmDeleteImageLayout.setVisibility(View.GONE);
                    // A new adapter is set rather than notifying the old one, so every page is
                    // rebuilt from the shortened list. setCurrentItem then keeps the view on the
                    // corrected index.
                    mPagerAdapter = new ImagePagerAdapter();
                    mViewPager.setAdapter(mPagerAdapter);
                    mViewPager.setCurrentItem(currentIndex);
                }
            }
        });
        confirmCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteImageLayout.setVisibility(View.GONE);
            }
        });

        // The trash icon only reveals the confirmation panel, and the actual removal happens in
        // the confirm handler.
        imageDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteImageLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void setViewStatus() {
        mPagerAdapter = new ImagePagerAdapter();
        // The listener is attached before the adapter so that later page changes keep currentIndex
        // and the counter in step.
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(photoIndex); //这个地方需要注意一下，如果这个放在实例化adapter之前，则首次打开不会定位到指定图片
        // The counter is currentIndex + 1 over totalIndex. Example: with 3 photos on the first
        // page it reads "1/3".
        imageIndexTextView.setText(currentIndex+1+"/"+totalIndex);
    }


    /**
     * The only place currentIndex follows user swipes. The delete handler depends on it to know
     * which entry to remove.
     */
    final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            currentIndex = index;
            Log.e(TAG,"index = "+index);
            imageIndexTextView.setText(currentIndex+1+"/"+totalIndex);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    /**
     * Builds one page per URL in mImageUrlList, reading the list live, so changes to the list take
     * effect when a new adapter is set.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater = getLayoutInflater();
        ImagePagerAdapter() {
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view itself is the key returned by instantiateItem, so it can be removed
            // from the container directly.
            container.removeView((View) object);
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public int getCount() {
            return mImageUrlList == null ? 0 : mImageUrlList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Each page inflates its own layout, which holds the zoomable image, a loading
            // spinner, a no-data panel and a background container.
            View imageLayout = mInflater.inflate(R.layout.item_pager_image, view, false);
            final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
            final LinearLayout spinner = (LinearLayout) imageLayout.findViewById(R.id.loading);
            final LinearLayout linearNoData = (LinearLayout)imageLayout.findViewById(R.id.linearNoData);
            final RelativeLayout linearBack = (RelativeLayout)imageLayout.findViewById(R.id.linearBack);
            // The loader callbacks switch between the spinner, the image and the no-data panel.
            // The final variables are captured so each page updates only its own views.
            imageLoader.displayImage(mImageUrlList.get(position), imageView,optionsLocal, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    // Maps the failure type to a text for the log. message stays null for any type
                    // not listed.
                    String message = null;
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
                    // On failure the image is hidden, the page background turns yellow and the
                    // no-data panel replaces the spinner.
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
            // The page is added to the container and also returned, which satisfies
            // isViewFromObject below.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the inflated layout as its key object.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object)   
        {   
            // Reporting every page as gone makes the ViewPager destroy and recreate all pages
            // whenever notifyDataSetChanged is called, so deleted photos never stay on screen.
            return PagerAdapter.POSITION_NONE;  
        }
    }






    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, when the repeat count is 0, is handled. It returns the
        // possibly shortened lists with the same result code as the last-photo-deleted path, so
        // the caller sees deletions either way.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("mImageUrlList", mImageUrlList);
            intent.putStringArrayListExtra("upLoadImageItems",upLoadImageItems);
            setResult(Static.INTENT_FROM_COMMITPHOTO,intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        if (mPagerAdapter != null) {
            // Null check because the adapter is only created in setViewStatus.
            mPagerAdapter.notifyDataSetChanged();
        }
    }

}
