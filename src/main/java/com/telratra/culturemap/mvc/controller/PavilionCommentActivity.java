/*
 * Lets a signed-in user rate a place and post a text review with up to nine attached photos.
 * Photos come from a picker screen or a camera/album dialog. Each is scaled down, written as a
 * JPEG under the app's external pictures directory, and uploaded one at a time by
 * UpLoadImageAsyncTask. That task adds the local path to upLoadImageItems, which feeds the grid,
 * and the server's image address to setPictures. submitComment later joins setPictures with commas
 * and posts them with the star count and text. Its response listener opens the comment page on
 * success.
 */
package com.telratra.culturemap.mvc.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.RatingBar;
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
import com.telratra.culturemap.widget.CustomTitileView;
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

public class PavilionCommentActivity extends BaseActivity{
    private ImageView imgPhoto;
	private EditText commentInputEditText;
	/**
	 * Directory for camera captures; the camera and album buttons both create it on demand with
	 * mkdir, which makes only the last path level.
	 */
	private String picPath = Environment.getExternalStorageDirectory()+"/culturemap";
	private Context mContext;
	/**
	 * Static, so the last capture path is kept across instances; the dialog's upload button sends
	 * whatever path it holds when pressed.
	 */
	private static  String photoName = "";
	private CustomTitileView customTitileView;
	private Bitmap photoBmp;	
	private RatingBar ratingBar;
	private HttpQry httpQry;
	private AlertDialog mUploadDialog;
	private UpLoadImageAsyncTask upLoadImageAsyncTask;
	private Dialog mDialog;
	private Dialog msgDialog;
	private boolean isUploading;
	private TextView pavilionNameTextView;
	private TextView submitCommentTextView;
	private GridView upLoadImageGridView;
	private UpLoadImageGridViewAdapter upLoadImageGridViewAdapter;
	private SystemBarTintManager manager;
	public SoftReference<Activity> actref = new SoftReference<Activity>(this);//传递本Activity引用

	/**
	 * 拍照 手机相册 回调值标识
	 */
	private static final int FROM_PHOTO = 1;
	private static final int FROM_LOCAL = 2;
	
	/**
	 * 上传图片 图片列表对象
	 */
	private ArrayList<String> upLoadImageItems = new ArrayList<String>();
	/**
	 * Replaced wholesale by each picker result; it holds the raw source paths just returned, not
	 * the compressed copies.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	
	/**
	 * 上传图片到服务器后 返回的地址列表
	 */
	private ArrayList<String> setPictures = new ArrayList<String>();
	
	private User user;
	
	/**
	 * Both values come from the launching intent and are handed on to the login screen and the
	 * comment page, so a redirect can return to the same place.
	 */
	private String pavilionName = " ";
	private String placeId = "";
	

	/**
	 * The grid adapter assigns this outer field on every getView, so it only ever holds the holder
	 * of the last row drawn.
	 */
	public UpLoadImageGridViewAdapter.ViewHolder holder = null;
	
	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// The bitmap may already have been recycled by an upload path, so recycling is guarded to
		// avoid a second recycle.
		if (photoBmp != null && !photoBmp.isRecycled()) { 
				photoBmp.recycle(); 
				photoBmp = null;
            } 
		super.onDestroy();
	}

	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		pavilionName = intent.getStringExtra("pavilionName");
		placeId = intent.getStringExtra("placeId");
	}
	
	@Override
	public void initView() {
		mContext = PavilionCommentActivity.this;
		// The loading dialog is created before the layout is set, so it exists before any submit
		// can try to show it.
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		setContentView(R.layout.activity_pavilioncomment);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		pavilionNameTextView = (TextView) findViewById(R.id.pavilion_name);
		pavilionNameTextView.setText("场所评价");
		submitCommentTextView = (TextView) findViewById(R.id.submitcomment_textview);
		upLoadImageGridView = (GridView) findViewById(R.id.uploadimage_gridview);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		commentInputEditText = (EditText) findViewById(R.id.commentinput_edittext);
		commentInputEditText.addTextChangedListener(commentInputTextWatcher);
		
		upLoadImageGridViewAdapter = new UpLoadImageGridViewAdapter(mContext, upLoadImageItems);
		upLoadImageGridView.setAdapter(upLoadImageGridViewAdapter);
		initCustomTitleView();
		submitCommentTextView.setOnClickListener(submitCommentClickListener);
		ratingBar.setStepSize(1);
		/**
		 * 从SharedPre中获取用户信息
		 */
		User.getCurrentUserFromSharePreference();
		// Reloads the stored user first. With no user or an empty token, the screen forwards its
		// place data to the login screen and finishes, so user stays null and submit is never
		// reached.
		if (User.getCurrentUser() == null || "".equals(User.getCurrentUser().getToken())) {
			Intent intent = new Intent(PavilionCommentActivity.this, LoginActivity.class);
			intent.putExtra("loginType",Static.LOGIN_FROM_PAVILIONCOMMENT);
			intent.putExtra("pavilionName",pavilionName);
			intent.putExtra("placeId", placeId);
			// Clearing the top of the task keeps this screen from staying under the login screen
			// after finish().
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);   
			startActivity(intent);   
			finish();
		}else{
			user = User.getCurrentUser();
		}
	}
	

	private void upLoadImage() {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_upload_pic, null);
		Button btnPhoto = (Button) mView.findViewById(R.id.btnPhoto);
		Button btnLocal = (Button) mView.findViewById(R.id.btnLocal);
		imgPhoto = (ImageView) mView.findViewById(R.id.imgPhoto);
		// The tag "0" marks that no photo is set; the upload button refuses to send while it still
		// reads "0".
		imgPhoto.setTag("0");// 图片地址标识

		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The file name is the current time in milliseconds, so each capture gets a new
				// file, e.g. a capture at 1700000000000 becomes picPath/1700000000000.jpg.
				photoName = picPath + "/" + System.currentTimeMillis() + ".jpg";
				File file = new File(picPath);
				if (!file.exists()) {
					file.mkdir();
				}
				// The camera writes its full-size image straight to photoName rather than
				// returning a thumbnail in the result intent.
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoName)));
				photoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(photoIntent, FROM_PHOTO);
			}
		});

		btnLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(picPath);
				if (!file.exists()) {
					file.mkdir();
				}
				Intent localIntent = new Intent(Intent.ACTION_PICK, null);
				localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(localIntent, FROM_LOCAL);
			}
		});

		mUploadDialog = new AlertDialog.Builder(mContext)
				.setView(mView)
				.setPositiveButton(R.string.photo_upload_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tag is read through String.valueOf, so a null tag becomes "null" and
						// is treated as a set photo.
						if (String.valueOf(imgPhoto.getTag()).equals("0")) {
							Toast.makeText(mContext, R.string.photo_null_info, Toast.LENGTH_SHORT).show();
						} else {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("token", User.getCurrentUser().getToken());
							// Sends the uncompressed capture path, unlike the picker routes, which
							// upload a re-encoded copy.
							params.put("path", photoName);
							upLoadImageAsyncTask = new UpLoadImageAsyncTask();
							upLoadImageAsyncTask.execute(new HttpQry(
									"https://api.example/user/uploadImage", params));
						}
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		mUploadDialog.show();
	}
	
	/**
	 * Each instance serves one upload. Several may run one after another, and their results append
	 * to the shared lists in completion order.
	 */
	public class UpLoadImageAsyncTask extends AsyncTask<HttpQry, Integer, Jresp> {
		private HttpQry httpQry;

		@Override
		protected Jresp doInBackground(HttpQry... params) {
			Log.e("onPostExecute", "result = " + params.toString());
			httpQry = params[0];
			String path = (String) httpQry.params.get("path");
			String token = (String) httpQry.params.get("token");
			// Adds the token as a query parameter by rewriting the url field of the shared HttpQry
			// instance.
			httpQry.url += "?token=" + token;
			return Connection_Params.uploadImage(httpQry.url,path);
		}

		@Override
		protected void onPostExecute(Jresp result) {
			super.onPostExecute(result);
			if (result != null) {
				// A response code of 0 is success. Both lists grow together here, so each
				// thumbnail in upLoadImageItems has the server address at the same index in
				// setPictures.
				if (result.response == 0) {
					upLoadImageItems.add((String) httpQry.params.get("path"));
					// Setting the same adapter again makes the grid reload. The adapter keeps a
					// reference to upLoadImageItems, so the path just added becomes a new tile.
					upLoadImageGridView.setAdapter(upLoadImageGridViewAdapter);
					String image = result.jsonData.optString("image");
					setPictures.add(image);
				} else {// 上传失败
					String msg = result.message;
					if (msg != null && !"".equals(msg)) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				}
				Log.e(TAG, "result = " + result.toString());
			}
		}

	}

	/**
	 * Returns the file path in the DATA column of the first row the content resolver returns for
	 * the picked URI.
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * 跳转到图片选择画面
	 */
	private void selectClick() {
		// The limit passed to the picker is the free slots out of nine, clamped at zero. With 4
		// photos held, the picker may return at most 5.
		int maxPicNumber = 9 - upLoadImageItems.size();
		if (maxPicNumber < 0) {
			maxPicNumber = 0;
		}
		Intent intent = new Intent();
		intent.setClass(this, SelectPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("intent_max_num", maxPicNumber);
		intent.putExtras(bundle);
		// The picker still opens with 9 photos held, but with a limit of 0; it is only skipped at
		// 10 or more.
		if (upLoadImageItems.size() < 10) {
			startActivityForResult(intent, 0);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are sorted by resultCode alone; requestCode is never read, and any other code
		// does nothing. 100 takes the fast 1/16 decode route and 101 the size-based compression
		// route.
		if(resultCode == 100) {
			selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");

			for (String str : selectedPicture) {
				compressImageToFile(str);
			}
		}else if(resultCode == 101) {
			selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			for (String str : selectedPicture) {
				getCompressedImgPath(str);
			}
		}else if(resultCode == Static.INTENT_FROM_COMMITPHOTO){
			// The photo viewer returns edited copies of both lists, which replace the originals. A
			// new adapter is built because the old one still points at the old list.
			upLoadImageItems = (ArrayList<String>) data.getSerializableExtra("upLoadImageItems");
			setPictures = (ArrayList<String>) data.getSerializableExtra("mImageUrlList");
			Log.e(TAG, "upLoadImageItems.size() =" + upLoadImageItems.size());
			Log.e(TAG, "setPictures.size() =" + setPictures.size());
			upLoadImageGridViewAdapter = new UpLoadImageGridViewAdapter(mContext, upLoadImageItems);
			upLoadImageGridView.setAdapter(upLoadImageGridViewAdapter);
		}
	}
	
	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	View.OnClickListener submitCommentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			submitComment();
		}
	};
	
	/**
	 * The fields are filled on each submit attempt. images must be empty at the start of a submit,
	 * because the join below appends to it.
	 */
	private int ratingBarNumber = 0;
	private String commentContent = "";
	private String images = "";
	
	private void submitComment() {
		ratingBarNumber = (int)ratingBar.getRating();
		// Spaces are stripped only for the length checks; the text actually sent is read again,
		// unstripped, from the EditText.
		commentContent = commentInputEditText.getText().toString().replaceAll(" ", "");
		if (ratingBarNumber == 0) {
			Toast.makeText(mContext, "请选择合适数量的星星", Toast.LENGTH_SHORT).show();
		}else if (commentContent.length() == 0) {
			Toast.makeText(mContext, "请填写评价", Toast.LENGTH_SHORT).show();
		}else if(commentContent.length() >= 10){ 
			for (int i = 0; i < setPictures.size(); i++) {
				// Each address gets a trailing comma, e.g. ["x","y"] becomes "x,y,"; with no
				// uploads the value sent is empty.
				images = images.concat(setPictures.get(i)+",");
			}
			
			if (mContext != null && mDialog != null ) {
				mDialog.show();
			}
			
			HttpParams httpParams = new HttpParams();
			// The type value 0 marks this comment as a place comment rather than another kind of
			// target.
			httpParams.add("type", "0");//0场所
			
			httpParams.add("placeId", placeId);
			Log.e(TAG,"placeId = " + placeId);
			httpParams.add("star", String.valueOf(ratingBarNumber));
			httpParams.add("content", commentInputEditText.getText().toString());
			httpParams.add("images", images);
			httpParams.add("token", user.getToken());
			sendHttpPost("https://api.example/comment/add", httpParams, pavilionCommentResponseListener, pavilionCommentErrorListener);
			// Cleared right after sending so a second submit does not repeat the previous
			// addresses.
			images = "";
		}else if(commentContent.length()<10){ 
			 Toast.makeText(mContext, "评价内容少于十个字", Toast.LENGTH_SHORT).show();
		}
	}
	
	Response.Listener<JSONObject> pavilionCommentResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {

			Log.e(TAG, "response----" + response.toString());
			try{
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}catch(Exception e){}
			
			// retCode 0 means success: the comment page for this place is opened and this screen
			// finishes. Any other code shows retMsg when the server sends one.
			if (response != null && response.optInt("retCode") == 0) {
				Intent intent = new Intent();
				intent.setClass(PavilionCommentActivity.this, CommentWebViewActivity.class);
				intent.putExtra("placeId", placeId);
				intent.putExtra("fromType", Static.INTENT_FROM_PAVILIONCOMMENT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Toast.makeText(mContext, "评论成功!", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				String msg = response.optString("retMsg");
				if (msg != null && !"".equals(msg)) {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	TextWatcher commentInputTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * The fast path for the first picker result code. The image is decoded at a fixed 1/16 scale
	 * on the UI thread, and writing the file and starting the upload happen on a worker thread.
	 */
	private void compressImageToFile(String path) {
		if (path != null && !"".equals(path)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 16 shrinks each side to one sixteenth, e.g. a 4000x3000 photo decodes to 250x187,
			// about 1/256 of the pixels.
			options.inSampleSize = 16;
			photoBmp = BitmapFactory.decodeFile(path, options);
				// Rotation is applied only when the EXIF degree is positive, so an upright image
				// keeps the decoded bitmap.
				int degree = Util.readPictureDegree(path);
				if (degree > 0) {
					photoBmp = rotateBitmap(photoBmp, degree);
				}
			// A decode failure (unreadable file, unsupported format) produces no upload; an open
			// message dialog is only dismissed.
			if(photoBmp == null){
				if (msgDialog!=null && msgDialog.isShowing()) {
					msgDialog.dismiss();
				}
			}else{
			final Bitmap bmp = photoBmp;
			// The copy is named after the source file, so picking the same photo again overwrites
			// the earlier copy instead of adding a new file.
			final File compressedImg = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "comment_" + new File(path).getName());
			new Thread(){	@Override
					    	public void run() {
				        		FileOutputStream out = null;
				        		try {
				        			
				        			try {
				        				out = new FileOutputStream(compressedImg);
				        				// Quality 100 keeps the sampled pixels nearly as they are;
				        				// the size saving comes from the 1/16 decode.
				        				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				        			} catch (Exception e) {
				        				e.printStackTrace();
				        			}
	
				                } finally {  
				                    try {  
				                        if (out != null) {  
				                            out.flush();  
				                            out.close();  
				                            
				                        }
				                        // The bitmap is released after encoding, since it is not
				                        // drawn anywhere; the grid decodes tiles from the file
				                        // paths.
				                        if (!bmp.isRecycled()) { 
				                        		bmp.recycle(); 
				                        } 
				                        Map<String, Object> params = new HashMap<String, Object>();
										params.put("token", User.getCurrentUser().getToken());
										params.put("path", compressedImg.getPath());
										// The upload task is created and started on the UI thread,
										// so its result callback can touch the grid and lists.
										runOnUiThread(new Runnable() { @Override public void run() {
										upLoadImageAsyncTask = new UpLoadImageAsyncTask();
										upLoadImageAsyncTask.execute(new HttpQry(
												"https://api.example/user/uploadImage", params));
										}});
				                    } catch (Exception e) {  
				                        e.printStackTrace();  
				                    }  
				                }  
				        		
				    	}}.start(); 
			}
		}
	}
	
	/**
	 * 相册图片压缩
	 * @param sourceImgPath	原图路径
	 */
	public void getCompressedImgPath(String sourceImgPath){
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only reads the dimensions into opts so the sample size can be
			// chosen before any pixels are loaded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sourceImgPath, opts);// 只读取尺寸，不返回位图
			opts.inJustDecodeBounds = false;
			
			// 当前图片的尺寸  
			int w = opts.outWidth;  
	        int h = opts.outHeight;  
	        float standardW = 480; // 缩小的分辨率  
	        float standardH = 800;
	        // 缩放比  
	        int zoomRatio = 1;  
	        // Landscape is scaled by width against 480 and portrait by height against 800,
	        // rounding down. 3000x2000 gives 3000/480 = 6.25, so 6. 1080x1920 gives 1920/800 =
	        // 2.4, so 2. A square image matches neither branch and stays at 1.
	        if(w > h && w > standardW){  
	            zoomRatio = (int) (w / standardW); // 注，这里的zoomRatio是按照位图的宽度来计算的  
	        }else if(w < h && h > standardH){  
	            zoomRatio = (int) (h / standardH); // 这里的zoomRatio是按照位图的高度来计算的  
	        }  
	  
	        // 边界对zoomRatio进行处理  
	        if(zoomRatio <= 0){
	            // Covers a zero or negative ratio, for example when the bounds decode failed and
	            // left the dimensions at 0.
	            zoomRatio = 1;  
	        }
	  
	        opts.inSampleSize = zoomRatio;
	        Log.e(TAG, "opts.inSampleSize = " + opts.inSampleSize);
	        Bitmap bmp = BitmapFactory.decodeFile(sourceImgPath, opts);// 此时返回的bm不为空
			
			// 图片过小时不上传
	        try{
				// Images that Util.getBitmapsize rates under 10000 are rejected with a toast and
				// never saved or uploaded. An exception from the check is ignored and processing
				// goes on.
				if (Util.getBitmapsize(bmp) < 10000) {
					Toast.makeText(mContext, "请选择清晰的图片上传", Toast.LENGTH_SHORT).show();
					return;
				}
	        }catch(Exception e){
	        	
	        }
			try{
				int degree = Util.readPictureDegree(sourceImgPath);
	            if (degree > 0) {
	            	photoBmp = bmp = rotateBitmap(bmp, degree);
				}
			}catch(Exception e){}
                        
            // createTempFile adds a unique part to "comment", so repeated picks of one photo do
            // not overwrite each other.
            File compressedImg = File.createTempFile("comment", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            FileOutputStream fos = new FileOutputStream(compressedImg);
            try{
            	// Bitmaps rated under 480*1024 (491520) are saved at quality 100 and larger ones
            	// at quality 20, so most of the size cut happens on big images.
            	if (Util.getBitmapsize(bmp) < 480*1024) {
            		 bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}else{
					 bmp.compress(Bitmap.CompressFormat.JPEG, 20, fos);
				}
            }catch(Exception e){
                
            }
            fos.flush();
            fos.close();
            
			// Only a rotated bitmap is stored in photoBmp, so this recycles only the rotated copy;
			// the upload reads from the saved file.
			if (photoBmp != null && !photoBmp.isRecycled()) { 
        		photoBmp.recycle(); 
        		photoBmp = null;
        } 
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", User.getCurrentUser().getToken());
			params.put("path", compressedImg.getPath());
			upLoadImageAsyncTask = new UpLoadImageAsyncTask();
			upLoadImageAsyncTask.execute(new HttpQry(
					"https://api.example/user/uploadImage", params));
					
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Turns the EXIF orientation tag into clockwise degrees: 90, 180 or 270. A missing tag, any
	 * other orientation value, or a read error gives 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			Log.e(TAG, "orientation = " + orientation);
			switch (orientation) {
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

	/**
	 * 旋转图片
	 * @param bitmap
	 * @param degress
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degress) {
		// A null bitmap is returned unchanged. Otherwise a new rotated bitmap is returned, and the
		// source bitmap is not recycled here.
		if (bitmap != null) {
			Matrix m = new Matrix();
			m.postRotate(degress);
			// The filter flag smooths pixels during rotation; for 90 and 270 the result has width
			// and height swapped.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			return bitmap;
		}
		return bitmap;
	}
	
	/**
	 * 初始化标题导航
	 */
	private void initCustomTitleView(){
		customTitileView = (CustomTitileView)findViewById(R.id.custom_title_view);
		// The left title button closes the screen without saving anything typed or uploaded.
		customTitileView.showLeftButton(backIconClickListener);
		
	}
	
	Response.ErrorListener pavilionCommentErrorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Network or server errors only close the loading dialog; the typed text and attached
			// photos stay for another try.
			Log.e(getActvityTag(), "error----------- = "+arg0.toString());
			try{
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}catch(Exception e){}
		}
	};
	
	/***
	 * 
	 * 上传图片的adapter
	 * 
	 *
	 */
	public class UpLoadImageGridViewAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;

	    private Context mContext;
	    
	    // 图片集List列表
	    private ArrayList<String> mData;


	    /**
	     * The adapter keeps the list reference it is given, so later changes to that same list
	     * appear after the grid reloads.
	     */
	    public UpLoadImageGridViewAdapter(Context context, ArrayList<String> data) {
	        mContext = context;
	        mData = data;
	        mInflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	        // One extra cell at the end is the add-photo tile, e.g. 3 photos give a count of 4.
	        return mData.size() + 1;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_uploadimage_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The last position is the add-photo tile, which opens the picker. With 9 photos it
			// sits at position 9 and is hidden.
			if (position == mData.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.uploadimage_camera_icon));
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到多选图片画面
						selectClick();
					}
				});
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Each thumbnail is decoded from its file at full size on every bind; nothing is
				// cached between binds.
				holder.image.setImageBitmap(BitmapFactory.decodeFile(mData.get(position)));
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// activity之间跳转
						Intent intent = new Intent();
						intent.setClass(PavilionCommentActivity.this, CommentPhotoActivity.class);
						intent.putStringArrayListExtra("mImageUrlList", setPictures);
						intent.putStringArrayListExtra("upLoadImageItems", upLoadImageItems);
						intent.putExtra("index", position);
						// The viewer gets both index-aligned lists and the tapped index. Its
						// edited lists come back through the INTENT_FROM_COMMITPHOTO branch of
						// onActivityResult.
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
}
