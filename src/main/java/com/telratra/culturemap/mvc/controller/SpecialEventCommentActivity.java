/*
 * Lets a signed-in user write a comment on an event, attach up to nine pictures, and post both to
 * the server. Pictures picked in SelectPictureActivity come back through onActivityResult. There
 * they are shrunk, rotated by their EXIF orientation and written as JPEG files, and each file is
 * then sent by its own UpLoadImageAsyncTask. A successful upload appends the local path to
 * upLoadImageItems, which the grid adapter shows, and appends the server's image name to
 * setPictures at the same index. submitComment joins setPictures into one comma list and posts it
 * with the text, event id and token; on success it opens CommentWebViewActivity and finishes.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.uploadimage.Connection_Params;
import com.telratra.culturemap.uploadimage.HttpQry;
import com.telratra.culturemap.uploadimage.Jresp;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpecialEventCommentActivity extends BaseActivity{

	private Dialog mDialog;
	private Context mContext;	
	private SystemBarTintManager manager;
	private TextView specialEventNameTextView;//填写活动的名称
	private ImageView backIconImageView;//返回
	private EditText commentInputEditText;//填写评论内容
	private TextView submitCommentTextView;//提交评论
	private GridView upLoadImageGridView;//选择图片
	private Dialog msgDialog;
	/**
	 * Shared by the picture routines: each compressImageToFile call overwrites it, getSmallBitmap
	 * writes and recycles it, and onDestroy frees whatever it still holds.
	 */
	private Bitmap photoBmp;
	
	/*  从登陆界面获取的信息*/
	private User user;
	
	public SoftReference<Activity> actref = new SoftReference<Activity>(this);
	private UpLoadImageGridViewAdapter upLoadImageGridViewAdapter;//选择活动图片适配器
	/**
	 * Static, and replaced every time an upload starts, so it refers only to the most recently
	 * started task; earlier tasks are not tracked here.
	 */
	private static UpLoadImageAsyncTask upLoadImageAsyncTask;
	/**
	 * Local paths of uploaded pictures in upload order. The grid adapter holds this same list
	 * object, so replacing the list needs a new adapter, as onActivityResult does.
	 */
	private ArrayList<String> upLoadImageItems = new ArrayList<String>();
	private ArrayList<String> selectedPicture = new ArrayList<String>();	
	/**
	 * Server image names, one for each entry of upLoadImageItems at the same index; submitComment
	 * joins these into the images parameter.
	 */
	private ArrayList<String> setPictures = new ArrayList<String>();
	
	private HttpQry httpQry;
	public UpLoadImageGridViewAdapter.ViewHolder holder = null;
	


	private String commentContent = "";//填写评论内容
	private String images = "";//选择活动图片
	private String specialEventName = " ";
	private String activeId = "";//活动Id
	
	private String picPath = Environment.getExternalStorageDirectory() + "/" + "culturemap" ;
	
	@Override
	protected void onDestroy(){
		// Frees the native pixels of the last decoded picture unless a background writer has
		// already recycled it.
		if(photoBmp != null && !photoBmp.isRecycled()) {
			photoBmp.recycle();
			photoBmp = null;
		}	
		super.onDestroy();
	}
	
	/**
	 * 获取上一个页面的特展名称（填写评价的页面）以及特展Id
	 */
	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		// getStringExtra yields null for a missing extra; both values are passed on unchanged to
		// LoginActivity or to the comment request.
		specialEventName = intent.getStringExtra("specialEventName");
		activeId = intent.getStringExtra("activeId");
		
		
	}
	
	@Override
	public void initView() {
		
		mContext = this;
		// Shown while the comment post is in flight and closed by both Volley listeners.
		mDialog = Util.createLoadingDialog(this, "加载中...");
		
		setContentView(R.layout.activity_specialeventcomment);
  		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);  
	
		specialEventNameTextView = (TextView)findViewById(R.id.specialevent_name);
		specialEventNameTextView.setText("活动评价");
		backIconImageView = (ImageView)findViewById(R.id.backicon);
		submitCommentTextView = (TextView)findViewById(R.id.submitcomment_textview);
		upLoadImageGridView = (GridView)findViewById(R.id.uploadimage_gridview);
		commentInputEditText = (EditText)findViewById(R.id.commentinput_edittext);
		commentInputEditText.addTextChangedListener(commentInputTextWatcher);
		
		upLoadImageGridViewAdapter = new UpLoadImageGridViewAdapter(mContext, upLoadImageItems);
		upLoadImageGridView.setAdapter(upLoadImageGridViewAdapter);
		
		backIconImageView.setOnClickListener(backIconClickListener);
		submitCommentTextView.setOnClickListener(submitCommentClickListener);
		
		// Reloads the stored user first. Without a user or with an empty token, the screen hands
		// the event name and id to LoginActivity with a source marker and closes itself.
		User.getCurrentUserFromSharePreference();
		if (User.getCurrentUser() != null && !"".equals(User.getCurrentUser().getToken())) {
			user = User.getCurrentUser();
		} else {
			Intent intent = new Intent(SpecialEventCommentActivity.this,LoginActivity.class);
			intent.putExtra("loginType", Static.LOGIN_FROM_SPECIALEVENTCOMMENT);
			intent.putExtra("specialEventName", specialEventName);
			intent.putExtra("activeId", activeId);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		
		
	}
	

	/**
	 *  通过 BitmapFactory将路径转为图片，再存储到内存卡中，方便上传图片至服务端。
	 * @param path
	 */
	private void compressImageToFile(final String path) {
		// A null or empty path is ignored and nothing is uploaded.
		if(path == null || "".equals(path))  return;
		
		BitmapFactory.Options opt = new BitmapFactory.Options(); 
		// Decodes at one sixteenth of each side, so a 4000x3000 photo comes out at about 250
		// pixels wide, roughly 1/256 of the pixels.
		opt.inSampleSize = 16 ;
		photoBmp = BitmapFactory.decodeFile(path,opt); 
		int degree = Util.readPictureDegree(path);
		// Only a positive EXIF angle triggers a rotation; rotateBitmap returns a new bitmap, which
		// replaces photoBmp.
		if(degree > 0){
			photoBmp = rotateBitmap(photoBmp, degree);
		}
		
		if(photoBmp == null){
			if(msgDialog != null && msgDialog.isShowing()){
				msgDialog.dismiss();
			}
		}else{
			
			// A local copy is taken because the loop in onActivityResult calls this method again
			// for the next picture and overwrites photoBmp before this thread runs.
			final Bitmap bmp = photoBmp;
			// The name is the source file name with a comment_ prefix, so picking the same picture
			// twice writes the same file again.
			final File compressedImg = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "comment_" + new File(path).getName());
			new Thread() {
				@Override
				public void run() {
					FileOutputStream b = null;  
					try {
						b = new FileOutputStream(compressedImg);  
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, b);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (b != null) {
								b.flush();
								b.close();
							}
							
							// Recycling waits until after compress so the pixels are still valid
							// while writing; the upload is queued from the finally block either
							// way.
							if(!bmp.isRecycled()) {
								bmp.recycle();
							}
							
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("token", User.getCurrentUser().getToken());
							params.put("path", compressedImg.getPath());
							// AsyncTask.execute must be called on the main thread, so the upload
							// is started through runOnUiThread rather than from this worker
							// thread.
							runOnUiThread(new Runnable() { @Override public void run() {
							upLoadImageAsyncTask = new UpLoadImageAsyncTask();
							upLoadImageAsyncTask.execute(new HttpQry("https://culture.example/user/uploadImage", params));
							}});
							
						} catch (Exception e) {
							e.printStackTrace();
						}  
					}
				};
			}.start();
		}
	}
	
	/**
	 * 选择评论图片
	 */
	private void selectClick(){
		// The free slots are 9 minus the pictures already uploaded, floored at 0; with 4 uploaded
		// the picker's limit is 5. The comparison binds before the ternary, so this reads as (9 -
		// size < 0) ? 0 : 9 - size.
		int maxPicNumber = 9 - upLoadImageItems.size()<0?0:9 - upLoadImageItems.size();
		
			Intent intent = new Intent();
			intent.setClass(SpecialEventCommentActivity.this,SelectPictureActivity.class);
			Bundle data = new Bundle();
			data.putInt("intent_max_num", maxPicNumber);
			intent.putExtras(data);
			if(upLoadImageItems.size() < 10) startActivityForResult(intent, 0);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode. 100 takes the 1/16 decode path, 101 takes the
		// path scaled toward 480x800, and INTENT_FROM_COMMITPHOTO replaces both lists with the
		// ones the photo screen returns.
		if(resultCode == 100) {
			selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			for (String picPath : selectedPicture) {
				compressImageToFile(picPath);
			}
		}else if(resultCode == 101){
			selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			for (String picPath : selectedPicture) {
				getCompressedImgPath(picPath);
			}
		}else if(resultCode == Static.INTENT_FROM_COMMITPHOTO){
			upLoadImageItems = (ArrayList<String>) data.getSerializableExtra("upLoadImageItems");
			setPictures = (ArrayList<String>) data.getSerializableExtra("mImageUrlList");
			Log.e(TAG, "upLoadImageItems.size() ="+upLoadImageItems.size());
			Log.e(TAG, "setPictures.size() ="+setPictures.size());
			// The old adapter still points at the previous list object, so a new one is built
			// around the returned list.
			upLoadImageGridViewAdapter = new UpLoadImageGridViewAdapter(mContext, upLoadImageItems);
			upLoadImageGridView.setAdapter(upLoadImageGridViewAdapter);
  		}
			
		
	}
	
	
	/**
	 * 提交评论
	 */
	private void submitComment(){
		// Only the ASCII space is stripped, and only for the length checks; newlines still count,
		// and the request carries the unmodified field text. For example, "abcde fghij" counts as
		// 10 characters and passes.
		commentContent = commentInputEditText.getText().toString().replaceAll(" ", "");
		
		if(commentContent.length() == 0){
			Toast.makeText(mContext, "请填写评价", Toast.LENGTH_SHORT).show();
		} else if (commentContent.length() < 10) {
			Toast.makeText(mContext, "评价内容少于十个字", Toast.LENGTH_SHORT).show();
		} else {
			// Each name is followed by a comma, so names a and b give "a,b," with a trailing
			// comma; with no pictures, images stays empty.
			for (int i = 0; i < setPictures.size(); i++) {
				images = images.concat(setPictures.get(i) + ",");
			}

			if (mContext != null && mDialog != null) {
				mDialog.show();
			}

			HttpParams httpParams = new HttpParams();
			httpParams.add("type", "1");
			httpParams.add("activeId", activeId);
			Log.e(TAG, "activeId = "+activeId);
			httpParams.add("content", commentInputEditText.getText().toString());
			httpParams.add("images", images);
			httpParams.add("token", user.getToken());

			sendHttpPost("https://culture.example/comment/add", httpParams, specialEventCommentResponseListener, specialEventCommentErrorListener);
			// Cleared right after the request is queued so that a later submit starts empty
			// instead of appending the same names again.
			images = "";
		}
	}
	
	View.OnClickListener backIconClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
			
		}
		
	};
	
	View.OnClickListener submitCommentClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			submitComment();
		}
		
	};
	
	TextWatcher commentInputTextWatcher =  new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Volley calls this on the main thread once the post returns; the loading dialog is closed
	 * before the result is examined.
	 */
	Response.Listener<JSONObject> specialEventCommentResponseListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {

			}
			
			// retCode 0 counts as success: CommentWebViewActivity is opened for this event, a
			// toast confirms, and this screen finishes. Any other code shows the server's retMsg
			// when it is non-empty.
			if(response != null && response.optInt("retCode") == 0){
				Intent intent = new Intent();
				intent.setClass(SpecialEventCommentActivity.this, CommentWebViewActivity.class);
				intent.putExtra("fromType", Static.INTENT_FROM_SPECIALEVENTCOMMENT);
				intent.putExtra("activeId", activeId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Toast.makeText(mContext, "评论成功!", Toast.LENGTH_SHORT).show();
				
				finish();
			}else{
				String retMsg  = response.optString("retMsg");
				if(retMsg!=null&&!"".equals(retMsg)){
					Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();	
				}
				
			}
			
		}
		
	};
	
	/**
	 * A network failure only closes the dialog; the typed text stays in the field, so submit can
	 * be tapped again.
	 */
	Response.ErrorListener specialEventCommentErrorListener = new Response.ErrorListener(){

		@Override
		public void onErrorResponse(VolleyError error) {
			
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {

			}
		}
		
	};
	
	/**
	 * Binds one cell per uploaded picture plus a trailing camera cell that opens the picker.
	 */
	public class UpLoadImageGridViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<String> mData;

		public UpLoadImageGridViewAdapter(Context context, ArrayList<String> data) {
			super();
			mContext = context;
			mData = data;
			mInflater = LayoutInflater.from(context); // 初始化然后可以用mInflater来获得View
		}

		@Override
		public int getCount() {

			// The extra cell is the camera button, so three pictures give four cells.
			return mData.size() + 1;// 添加按钮
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled view brings its holder back through the tag. The activity's holder field
			// is overwritten on every call, so it refers only to the last cell bound.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_uploadimage_item, null);

				holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置缩放类型为cropcenter
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The cell at index mData.size() is always the camera cell.
			if (position == mData.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.uploadimage_camera_icon));
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectClick();
					}
				});
				// With nine pictures the camera cell sits at index 9 and is hidden, so no further
				// picture can be added.
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Decodes the stored file at full resolution on each bind, on the main thread.
				holder.image.setImageBitmap(BitmapFactory.decodeFile(mData.get(position)));

				holder.image.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						intent.setClass(SpecialEventCommentActivity.this,CommentPhotoActivity.class);
						// Both lists and the tapped index go to CommentPhotoActivity;
						// onActivityResult handles its answer by resultCode.
						intent.putStringArrayListExtra("mImageUrlList", setPictures);
						intent.putStringArrayListExtra("upLoadImageItems", upLoadImageItems);
						intent.putExtra("index",position);
						startActivityForResult(intent, 1);
					
						
					}
				});
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public Button btn;

		}

	}
	
	/**
	 *  主要实现将缩小之后的图片路径上传至服务器
	 */
	public class UpLoadImageAsyncTask extends AsyncTask<HttpQry, Integer, Jresp>{

		private HttpQry httpQry;

		@Override
		protected Jresp doInBackground(HttpQry... params) {

			Log.e("onPostExecute", "result = "+params.toString());
			
			httpQry = params[0];
			String path = (String) httpQry.params.get("path");
			String token = (String) httpQry.params.get("token");
			// The token travels in the query string: the url gains ?token= and the token value,
			// while path names the local file to send.
			httpQry.url += "?token="+token;
			 
		    return Connection_Params.uploadImage(httpQry.url,path);
		    
		}

		@Override
		protected void onPostExecute(Jresp result) {

			super.onPostExecute(result);
			if (result != null) {
				// A response code of 0 means success. The local path and the server's image name
				// are appended together, which keeps the two lists index-aligned, and setting the
				// adapter again makes the grid redraw with the new cell.
				if (result.response == 0) {
					upLoadImageItems.add((String) httpQry.params.get("path"));

					upLoadImageGridView.setAdapter(upLoadImageGridViewAdapter);
					
					String image = result.jsonData.optString("image");
					setPictures.add(image);
				} else {
					// On failure the server message is shown if present, and neither list changes.
					String retMsg = result.message;
					
					if(retMsg!=null&&!"".equals(retMsg)){
						Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();
					}
					
				}
				
				Log.e(TAG, "result = "+result.toString());

			}
			 	
		}

	}
	
	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 if the image already fits.
	 * For 3000 high by 2000 wide against 800x480, round(3.75)=4 and round(4.17)=4 give 4. For 600
	 * high by 1000 wide, round(0.75)=1 and round(2.08)=2 give 1, so the side that is already small
	 * is not shrunk further.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {  
        final int height = options.outHeight;  
        final int width = options.outWidth;  
        int inSampleSize = 1;  
        if (height > reqHeight || width > reqWidth) {  
            final int heightRatio = Math.round((float) height/ (float) reqHeight);  
            final int widthRatio = Math.round((float) width / (float) reqWidth);  
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;  
        }  
        return inSampleSize;  
    }  
	
	/**
	   * 根据路径计算图片的缩放比，再将photoBmp写入该路径并上传
	   * 主要应用的是Optionals的设置来实现对位图的压缩
	   * */
	 public void getSmallBitmap(final String filePath) {   
		 
		  BitmapFactory.Options options = new BitmapFactory.Options();  
	      // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
	      // second decode uses the computed sample size.
	      options.inJustDecodeBounds = true;  
	      // 获取这个图片的宽和高，注意此处的bitmap为null  
	      BitmapFactory.decodeFile(filePath, options);  
	      // 计算缩放比  
	      options.inSampleSize = calculateInSampleSize(options, 480, 800);  
	      // 完整解析图片  
	      options.inJustDecodeBounds = false;  
          BitmapFactory.decodeFile(filePath,options);  
		  
          
          // The worker writes the bitmap held in photoBmp as a JPEG over the file at filePath,
          // queues the upload for that path, and then recycles photoBmp and sets it to null.
          new Thread() { 
			 @Override  
	         public void run() {  
				 FileOutputStream b = null;  
					try {
						b = new FileOutputStream(filePath);  
						photoBmp.compress(Bitmap.CompressFormat.JPEG, 100, b);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (b != null) {
								b.flush();
								b.close();
							}
							
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("token", User.getCurrentUser().getToken());
							params.put("path", filePath);
							upLoadImageAsyncTask = new UpLoadImageAsyncTask();
							upLoadImageAsyncTask.execute(new HttpQry("https://culture.example/user/uploadImage", params));
							
							if(photoBmp != null && !photoBmp.isRecycled()) {
								photoBmp.recycle();
								photoBmp = null;
							}
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}  
					}
				};
		  }.start();
	   } 
	 
	 /**
	  * 将原始图片获取路径，并通过路径来获取相应的图片，最后将这个文件上传至服务端
	  * @param sourceImgPath
	  */
	 public void getCompressedImgPath(String sourceImgPath){
		 try { 
 		  // 1,先确定图片的大小
		 	
 		   BitmapFactory.Options opts = new BitmapFactory.Options();
 		   // With inJustDecodeBounds set, bmp is null here and only opts.outWidth and
 		   // opts.outHeight are filled.
 		   opts.inJustDecodeBounds = true ;
 		   Bitmap bmp = BitmapFactory.decodeFile(sourceImgPath,opts);
 		   opts.inJustDecodeBounds = false;
 		   
 		   //以480x800为标准计算缩放比
 		   int w = opts.outWidth;
 		   int h = opts.outHeight ;
 		   
 		   float standardW = 480.0f;
 		   float standardH = 800.0f;
 		   
 		   int zoomRatio = 1 ;
 		   // The long side is compared with its limit: landscape with 480, portrait with 800, and
 		   // the ratio is truncated. A 4000x3000 photo gives 4000/480=8.33, so 8; a 3000x4000
 		   // photo gives 4000/800=5. A square picture matches neither branch and keeps ratio 1.
 		   if( w > h && w > standardW){
 			   zoomRatio = (int)(w/standardW);
 		   } else if(w < h && h >  standardH ){
 			   zoomRatio = (int)(h/standardH);
 		   }
 		   
 		   if( zoomRatio <= 0){
 			   zoomRatio = 1 ;
 		   }
 		   
 		  opts.inSampleSize = zoomRatio;
 		  bmp = BitmapFactory.decodeFile(sourceImgPath,opts);
 		   try{
 			   long bmpSize = Util.getBitmapsize(bmp);
 			   Log.e(TAG, "bmpSize ="+bmpSize);
 			   // Pictures whose Util.getBitmapsize result is under 10000 get a toast and are never
 			   // uploaded; if the check throws, the exception is ignored and processing continues.
 			   if(bmpSize < 10000){
 				   Toast.makeText(mContext, "请选择清晰的图片上传", Toast.LENGTH_SHORT).show();
 				   return ;
 			   }
 		   }catch(Exception ex){
 			   
 		   }
 		  
 		  try{
	 	 	  // Rotates by the EXIF angle; any failure here is swallowed and the unrotated bitmap
	 	 	  // is kept.
	 	 	  int degree = Util.readPictureDegree(sourceImgPath);
	 		  if(degree > 0){
	 				bmp = rotateBitmap(bmp, degree);
	 		  }
 		  }catch(Exception ex){
 			   
 		  }
 		  
 	 	  // createTempFile gives each picture a unique comment*.jpg name in the app's external
 	 	  // pictures folder, so repeated picks of one source do not overwrite each other.
 	 	  File compressedImg = File.createTempFile("comment", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
 	 	  FileOutputStream fos = new FileOutputStream(compressedImg);
 	 	 
 	 	  try{
 	 		 long bmpSize = Util.getBitmapsize(bmp);
 	 		 Log.e(TAG, "bmpSize ="+bmpSize);
 	 		 // Bitmaps whose reported size is under 480*1024 = 491520 are written at JPEG quality
 	 		 // 100, and larger ones at quality 20.
 	 		 if(bmpSize < 480*1024){
 	 				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
 	 		 }else{
 	 			 bmp.compress(Bitmap.CompressFormat.JPEG, 20, fos);
 	 		 }
 	 	  }catch(Exception ex){
 	 		 
 	 	  }
 	 			
		  fos.flush();
		  fos.close();
		  
		  Map<String, Object> params = new HashMap<String, Object>();
		  params.put("token", User.getCurrentUser().getToken());
		  params.put("path", compressedImg.getPath());
		  // In the shown flow this method is called from onActivityResult on the main thread, so
		  // the task is executed directly.
		  upLoadImageAsyncTask = new UpLoadImageAsyncTask();
		  upLoadImageAsyncTask.execute(new HttpQry("https://culture.example/user/uploadImage", params));
		  
 		} catch (FileNotFoundException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
	 }
	 
	 public int readPictureDegree(String path){
		 // Maps the EXIF orientation tag to an angle: ROTATE_90, ROTATE_180 and ROTATE_270 give
		 // 90, 180 and 270. A normal or flipped tag, a missing tag or an unreadable file gives 0.
		 int degree  = 0; 
		 try {
			    ExifInterface exifInterface = new ExifInterface(path);
			    // 读取图片中相机方向信息
			    int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			    Log.e(TAG, "orientation = "+ori);
			    switch (ori) {
			    	case ExifInterface.ORIENTATION_ROTATE_90:
			        degree = 90;
			        break;
			    	case ExifInterface.ORIENTATION_ROTATE_180:
			        degree = 180;
			        break;
			    	case ExifInterface.ORIENTATION_ROTATE_270:
			        degree = 270;
			        break;
			    }
			   } catch (IOException e) {
			    e.printStackTrace();
			   }
			  
		 return degree;
	 }
	 
	 public static Bitmap rotateBitmap(Bitmap bitmap, int degress) {  
	        // A null bitmap comes back unchanged. Otherwise a new filtered bitmap rotated by the
	        // given degrees is returned, with width and height swapped for 90 or 270.
	        if (bitmap != null) {  
	            Matrix m = new Matrix();  
	            m.postRotate(degress);  
	            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
	                    bitmap.getHeight(), m, true);  
	            return bitmap;  
	        }  
	    return bitmap;  
	 }  
}
