/*
 * Shows the signed-in user's profile screen. It fetches profile fields with the stored token, then
 * shows the score, the nickname and an unread-message marker, and lets the user rename, change the
 * avatar, log out or open related screens. An avatar change runs a camera shot or gallery pick,
 * then a square crop into a fixed file, then downsampling and a rewrite of that file, then a
 * background upload whose returned image URL is posted to the modify endpoint. Showing the avatar
 * works through shared preferences and static fields: connectNet downloads the stored URL into
 * mBitmap, and the static mHandler hands that to saveFileRunnable to write a fixed JPEG. The
 * handler then decodes that JPEG into the round head view and a blurred header strip. A stored
 * download flag and stored URL let a later profile load reuse the saved file when the server's
 * avatar URL is unchanged.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.model.UserInfo;
import com.telratra.culturemap.uploadimage.Connection_Params;
import com.telratra.culturemap.uploadimage.HttpQry;
import com.telratra.culturemap.uploadimage.Jresp;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CircularImage;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @description: 个人中心
 */
public class SelfCenterActivity extends BaseActivity {
	private CustomTitileView customTitileView;
	/**
	 * Static so the static mHandler can reach it; it is reassigned each time initView runs.
	 */
	private static CircularImage roundHeadImageView;
	private static ImageView userHeadImageView;
	private RelativeLayout accountSafeLayout;
	private RelativeLayout setingLayout;
	private RelativeLayout feedBackLayout;
	private RelativeLayout activeMessageLayout;
	private RelativeLayout creditRecordLayout;
	private RelativeLayout submitUserNickLayout;
	private TextView userNickTextView;
	private ImageView userNickImageView;
	private EditText userNickEditText;
	private TextView creditTextView;
	private TextView logoutTextView;
	private SystemBarTintManager manager;
	private Context mContext;
	private ImageLoader imageLoader;
	// 头像压缩
	private AlertDialog mUploadDialog;
	/**
	 * Holds the most recent upload task; a new one is created for every confirmed upload.
	 */
	private UpLoadHeadImageAsyncTask upLoadHeadImageAsyncTask;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: camera
	 * capture, gallery pick, and the crop that follows either source.
	 */
	private static final int FROM_PHOTO = 1;
	private static final int FROM_LOCAL = 2;
	private static final int RESULT_CAMERA_CROP_PATH_RESULT = 10;
	/** 用于保存剪切时 */
	private Uri imageCropUri;
	// 存放自拍照片路径
	private Uri imageUri;
	/**
	 * Preview inside the upload dialog. Its tag is "0" until compressImageToFile decodes a cropped
	 * image and sets it to "1", and the dialog's upload button checks that tag.
	 */
	private ImageView imgPhoto;
	/** 保存在SDCard中的照片的路径 */
	private static String picPath = Environment.getExternalStorageDirectory()
			+ "/culturemap";
	/**
	 * Image URL returned by the upload, then sent as the avatar field of the modify request.
	 */
	private static String userAvatarUrl = "";
	/**
	 * Fixed local file for the downloaded avatar. Every download overwrites it, and both the
	 * handler and the profile listener read it back.
	 */
	private static String avatarName = picPath + "/cultureMapAvatar" + ".jpg";
	private Dialog msgDialog;
	private Dialog mDialog;
	/**
	 * Message codes for mHandler: DOWNLOAD_START after connectNet has fetched the bitmap,
	 * DOWNLOAD_SUCCESS after saveFile has written it.
	 */
	private static final int DOWNLOAD_START = 100;
	private static final int DOWNLOAD_SUCCESS = 101;
	// 个人信息
	private User user;
	private String getUserInfoUrl = "https://app-server.example/user/getUserInfo";
	private UserInfo userInfo = new UserInfo();
	/**
	 * The same endpoint serves both nickname and avatar changes; only the posted field differs.
	 */
	private String modifyUserNickUrl = "https://app-server.example/user/modifyUserInfo";
	private String newUserNick = "";
	public SoftReference<Activity> actref = new SoftReference<Activity>(this);
	/**
	 * Set to true whenever a download thread is started. connectNet sends DOWNLOAD_START only
	 * while it is true and then clears it, so each started download leads to at most one save.
	 */
	private boolean isConnected = false;
	/**
	 * Latest cropped, possibly rotated, then downsampled avatar. It is shown in the dialog preview
	 * and, after a successful modify, in the head views, and it is recycled in onDestroy.
	 */
	private Bitmap photoBmp;
	/**
	 * Crop output path set in initView; the same file is rewritten downsampled and is the file
	 * that gets uploaded.
	 */
	private String imageCropPath = "";
	/**
	 * Written by the connectNet thread and read by saveFileRunnable on another thread. It stays
	 * null when no avatar URL is stored, and logout clears it.
	 */
	private static Bitmap mBitmap;// 在线获取的bitmap
	private static Bitmap userHeadBitmap;
	private Dialog confirmLogoutDialog;
	private ImageView setingMessageImagView;
	private ImageView activeMessageRedImageView;
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, so a 700x700 image takes about 980 KB rather
	 * than 1.96 MB.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_roundhead)
			.showImageForEmptyUri(R.drawable.default_roundhead)
			.showImageOnFail(R.drawable.default_roundhead).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onDestroy() {
		// Guarded so that a bitmap already recycled is not recycled again, and the field is
		// cleared so later readers see null.
		if (photoBmp != null) {
			if (!photoBmp.isRecycled()) {
				photoBmp.recycle();
				photoBmp = null;
			}
		}
		// Removes any posting of saveFileRunnable still queued on the shared static handler before
		// the activity goes away.
		mHandler.removeCallbacks(saveFileRunnable);
		super.onDestroy();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_selfcenter);
		mContext = this;
		// Shown during profile fetches and dismissed by both the response listener and the error
		// listener.
		mDialog = Util.createLoadingDialog(this, "加载中...");

		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		imageLoader = ImageLoader.getInstance();
		// The camera writes temp.jpg, and the crop writes temp_crop.jpg, which is later rewritten
		// and uploaded. The picPath directory is created only when a source button is pressed.
		File file = new File(picPath + "/temp.jpg");
		imageUri = Uri.fromFile(file);
		imageCropPath = picPath + "/temp_crop.jpg";
		File cropFile = new File(imageCropPath);
		imageCropUri = Uri.fromFile(cropFile);

		userHeadImageView = (ImageView) findViewById(R.id.userhead_imageview);
		roundHeadImageView = (CircularImage) findViewById(R.id.roundhead_imageview);
		accountSafeLayout = (RelativeLayout) findViewById(R.id.accountsafe_layout);
		setingLayout = (RelativeLayout) findViewById(R.id.seting_layout);
		setingMessageImagView = (ImageView) findViewById(R.id.setingmessage_imageview);
		String appVersion = Util.getVersion();
		// The settings red dot is hidden only when the running version equals the stored
		// "newVersion"; any mismatch, including nothing stored, shows it.
		if (appVersion
				.equals(CultureMapApplication.getInstance().sharedPreferencesSave
						.getString("newVersion", ""))) {
			setingMessageImagView.setVisibility(View.INVISIBLE);
		} else {
			setingMessageImagView.setVisibility(View.VISIBLE);
		}
		feedBackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		activeMessageLayout = (RelativeLayout) findViewById(R.id.activemessage_layout);
		activeMessageRedImageView = (ImageView) findViewById(R.id.activemessage_red_imageview);
		creditRecordLayout = (RelativeLayout) findViewById(R.id.creditrecord_layout);

		initCustomTitleView();
		accountSafeLayout.setOnClickListener(accountSafeClickListener);
		setingLayout.setOnClickListener(setingClickListener);
		feedBackLayout.setOnClickListener(feedBackClickListener);
		roundHeadImageView.setOnClickListener(roundHeadImageViewClickListener);
		activeMessageLayout.setOnClickListener(activeMessageClickListener);
		creditRecordLayout.setOnClickListener(creditRecordClickListener);

		userNickTextView = (TextView) findViewById(R.id.usernick_textview);
		userNickEditText = (EditText) findViewById(R.id.usernick_edittext);
		userNickImageView = (ImageView) findViewById(R.id.usernick_imageview);
		logoutTextView = (TextView) findViewById(R.id.logout_textview);
		creditTextView = (TextView) findViewById(R.id.credit_textview);
		submitUserNickLayout = (RelativeLayout) findViewById(R.id.submitusernick_layout);
		// Reloads the current user from preferences before reading it. A user with a token starts
		// the profile request; otherwise this screen opens login and finishes.
		User.getCurrentUserFromSharePreference();
		user = User.getCurrentUser();
		if (User.getCurrentUser() != null
				&& !"".equals(User.getCurrentUser().getToken())) {
			user = User.getCurrentUser();
			getUserInfoRequest();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("loginType", Static.LOGIN_FROM_SELFCENTER);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.finish();
		}
		// Shows whatever score userInfo holds right now; the profile response listener sets the
		// text again once data arrives.
		if (userInfo != null && userInfo.getScore() != null
				&& !"".equals(userInfo.getScore())) {
			creditTextView.setText(userInfo.getScore() + "分");
		} else {
			creditTextView.setText("");
		}
		userNickImageView.setOnClickListener(userNickImageViewClickListener);
		userNickTextView.setOnClickListener(userNickImageViewClickListener);
		userNickEditText.addTextChangedListener(userNickEditTextTextWatcher);
		submitUserNickLayout
				.setOnClickListener(submitUserNickImageViewClickListener);
		logoutTextView.setOnClickListener(logoutClickListener);
	}

	/**
	 * Called from initView and again from onPageResume, so the profile is fetched again each time
	 * the page resumes.
	 */
	private void getUserInfoRequest() {
		if (mContext != null && mDialog != null) {
			mDialog.show();
		}
		HttpParams httpParams = new HttpParams();
		httpParams.add("token", user.getToken());
		sendHttpPost(getUserInfoUrl, httpParams, getUserInfoResponseListener,
				getUserInfoErrorListener);
	}

	View.OnClickListener roundHeadImageViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			upLoadImage();
		}
	};
	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Builds a new dialog on every tap. imgPhoto is replaced with this dialog's preview and its
	 * tag reset to "0", so an upload needs a crop finished while this dialog is showing.
	 */
	private void upLoadImage() {
		// 头像修改界面
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mView = inflater.inflate(R.layout.dialog_upload_pic, null);
		Button btnPhoto, btnLocal;
		btnPhoto = (Button) mView.findViewById(R.id.btnPhoto);
		btnLocal = (Button) mView.findViewById(R.id.btnLocal);
		imgPhoto = (ImageView) mView.findViewById(R.id.imgPhoto);
		imgPhoto.setTag("0");
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// return-data false with EXTRA_OUTPUT makes the camera write the full image to
				// temp.jpg, which onActivityResult then sends to the crop.
				Intent photoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// mkdir creates only the last directory level, so the external storage root must
				// already exist.
				File file = new File(picPath);
				if (!file.exists()) {
					file.mkdir();
				}
				photoIntent.putExtra("return-data", false);
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				photoIntent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				photoIntent.putExtra("noFaceDetection", true);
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
				// Picks from external images; the chosen Uri comes back in the result intent and
				// is sent to the crop.
				Intent localIntent = new Intent(Intent.ACTION_PICK, null);
				localIntent
						.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
				startActivityForResult(localIntent, FROM_LOCAL);
			}
		});
		mUploadDialog = new AlertDialog.Builder(mContext)
				.setView(mView)
				.setPositiveButton(R.string.photo_upload_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Tag "0" means no crop has been processed yet, so this shows a
								// toast instead of uploading.
								if (String.valueOf(imgPhoto.getTag()).equals(
										"0")) {
									Toast.makeText(mContext,
											R.string.photo_null_info,
											Toast.LENGTH_SHORT).show();
								} else {
									// The task reads the token and the crop file path back out of
									// this map.
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("token", User
											.getCurrentUser().getToken());
									params.put("path", imageCropPath);
									// 上传图片
									upLoadHeadImageAsyncTask = new UpLoadHeadImageAsyncTask();
									upLoadHeadImageAsyncTask
											.execute(new HttpQry(
													"https://app-server.example/user/uploadImage",
													params));
								}
							}
						})
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		mUploadDialog.show();
	}

	/**
	 * 头像操作结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results of any request are ignored, including a cancelled crop, so
		// the preview tag stays unchanged.
		if (resultCode != RESULT_OK)
			return;
		String sdStatus = Environment.getExternalStorageState();
		if (requestCode == FROM_PHOTO) {
			// Only the camera branch checks that external storage is mounted, since the capture
			// file lives there.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(mContext, "SD卡读取错误！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				cropImg(imageUri);
			}
		} else if (requestCode == FROM_LOCAL) {
			if (data != null) {
				Uri uri = data.getData();
				cropImg(uri);
			}
		} else if (requestCode == RESULT_CAMERA_CROP_PATH_RESULT) {
			// Decodes the crop output and rotates it once by 90 degrees when
			// Util.readPictureDegree reports any positive degree; a reported 180, for example,
			// still gets a single 90 turn.
			try {
				InputStream in = getContentResolver().openInputStream(imageCropUri);
				photoBmp = BitmapFactory.decodeStream(in);
				in.close();
				int degree = Util.readPictureDegree(imageCropPath);
				if (degree > 0)
					photoBmp = Util.rotate90(photoBmp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Writes the rotated bitmap back to the crop file off the main thread. A null photoBmp
			// makes compress throw inside the try, where it is caught, so nothing is posted.
			new Thread() {
				@Override
				public void run() {
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(imageCropPath);
						photoBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
						// Order matters: compressImageToFile replaces photoBmp first, so the
						// preview shows the downsampled bitmap.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								compressImageToFile(false);
								imgPhoto.setImageBitmap(photoBmp);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.flush();
								out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 剪切图片
	 */
	public void cropImg(Uri uri) {
		// Asks for a 1:1 crop scaled to 700x700, written to imageCropUri rather than returned in
		// the intent; the result arrives as RESULT_CAMERA_CROP_PATH_RESULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 1:1
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 700);
		intent.putExtra("outputY", 700);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, RESULT_CAMERA_CROP_PATH_RESULT);
	}

	/**
	 * 缩小裁剪后的图片并写回文件
	 */
	private void compressImageToFile(final boolean isLocal) {
		// With no crop path there is nothing to shrink, and the preview tag stays as it was.
		if (imageCropPath == null || "".equals(imageCropPath))
			return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 keeps one pixel in four along each axis: a 700x700 crop decodes to
		// 175x175, one sixteenth of the pixels.
		options.inSampleSize = 4;
		photoBmp = BitmapFactory.decodeFile(imageCropPath, options);
		// If decoding fails, the tag is not set to "1", so the upload button keeps refusing.
		if (photoBmp == null) {
			if (msgDialog != null && msgDialog.isShowing())
				msgDialog.dismiss();
			return;
		}
		imgPhoto.setTag("1");
		// Overwrites the crop file with the downsampled bitmap, so the 175-pixel version is what
		// gets uploaded. The dialog dismissal is posted back through mHandler.
		new Thread() {
			public void run() {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(imageCropPath);
					photoBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (msgDialog != null && msgDialog.isShowing())
								msgDialog.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * The upload runs in doInBackground on a worker thread; onPostExecute handles the result on
	 * the main thread.
	 */
	public class UpLoadHeadImageAsyncTask extends
			AsyncTask<HttpQry, Integer, Jresp> {
		private HttpQry httpQry;

		/**
		 * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
		 */
		@Override
		protected Jresp doInBackground(HttpQry... params) {
			this.httpQry = params[0];
			String path = (String) httpQry.params.get("path");
			String token = (String) httpQry.params.get("token");
			// Adds the token to the upload URL as a query parameter, for example
			// ".../uploadImage?token=abc". This changes the HttpQry object itself.
			this.httpQry.url += "?token=" + token;
			return Connection_Params.uploadImage(httpQry.url, path);
		}

		@Override
		protected void onPostExecute(Jresp result) {
			super.onPostExecute(result);
			// A null result shows nothing. Code 0 stores the returned image URL in both the field
			// and preferences, then posts it as the new avatar; any other code shows the server
			// message.
			if (result != null) {
				if (result.response == 0) {
					// 头像上传成功
					userAvatarUrl = result.jsonData.optString("image");
					CultureMapApplication.getInstance().sharedPreferencesSave
							.setString("USER_AVATAR_URL", userAvatarUrl);
					sendModifyUserAvatarRequest();
					// 到请求头像修改的接口
				} else {
					Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	View.OnClickListener accountSafeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SelfCenterActivity.this, AccoutSafeActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener setingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SelfCenterActivity.this, SettingActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener feedBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SelfCenterActivity.this, FeedBackActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Started for result with code 0, which matches none of the branches in onActivityResult.
	 */
	View.OnClickListener activeMessageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SelfCenterActivity.this, ActiveMessageActivity.class);
			startActivityForResult(intent, 0);
		}
	};
	View.OnClickListener creditRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SelfCenterActivity.this, CreditRecordActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Switches the nickname row to edit mode only when it is in display mode, and fills the edit
	 * box with the current nick.
	 */
	View.OnClickListener userNickImageViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userNickTextView.getVisibility() == View.VISIBLE) {
				userNickTextView.setVisibility(View.INVISIBLE);
				userNickImageView.setVisibility(View.INVISIBLE);
				userNickEditText.setVisibility(View.VISIBLE);
				submitUserNickLayout.setVisibility(View.VISIBLE);
				userNickEditText.setText("" + user.getNick());
			}
		}
	};
	View.OnClickListener submitUserNickImageViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendModifyUserNickRequest();
		}
	};
	TextWatcher userNickEditTextTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Strips '<' and '>' as they are typed. Each setText fires this watcher again, and the
			// nested call finds no bracket and stops. For example, typing "a<" shows a toast and
			// leaves "a".
			String nickInput = s.toString();
			if (nickInput.contains("<")) {
				Toast.makeText(mContext, "昵称不能使用‘<’", Toast.LENGTH_SHORT).show();
				userNickEditText.setText(""
						+ userNickEditText.getText().toString()
								.replace("<", ""));
			}
			if (nickInput.contains(">")) {
				Toast.makeText(mContext, "昵称不能使用‘>’", Toast.LENGTH_SHORT).show();
				userNickEditText.setText(""
						+ userNickEditText.getText().toString()
								.replace(">", ""));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	View.OnClickListener logoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirmLogout();
		}
	};
	Response.Listener<JSONObject> getUserInfoResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// 返回内容含有token，只记录返回码
			Log.e(TAG, "retCode =" + response.optInt("retCode"));
			// Any exception from dismissing the dialog is swallowed, so the response is still
			// handled.
			try {
				if (mContext != null) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
			String msg = response.optString("retMsg");
			JSONObject data = response.optJSONObject("retData");
			// On code 0, userInfo and a fresh User are both filled from retData. The User also
			// takes the token from retData and replaces the current user loaded from preferences.
			if (response.optInt("retCode") == 0) {
				userInfo = new UserInfo();
				userInfo.setScore(data.optString("score"));
				userInfo.setSex(data.optString("sex"));
				userInfo.setPhone(data.optString("phone"));
				userInfo.setAvatar(data.optString("avatar"));
				userInfo.setNick(data.optString("nick"));
				userInfo.setName(data.optString("name"));

				user = new User();
				user.setScore(data.optString("score"));
				user.setSex(data.optString("sex"));
				user.setPhone(data.optString("phone"));
				user.setAvatar(data.optString("avatar"));
				user.setNick(data.optString("nick"));
				user.setName(data.optString("name"));
				user.setToken(data.optString("token"));
				User.setCurrentUser(user);

				// 更新个人信息之后的处理
				if (userInfo != null && userInfo.getScore() != null
						&& !"".equals(userInfo.getScore())) {
					creditTextView.setText(userInfo.getScore() + "分");
				} else {
					creditTextView.setText("");
				}
				// Tests user.getNick but shows userInfo.getNick; both come from the same "nick"
				// field.
				if (userInfo != null && user.getNick() != null
						&& !"".equals(user.getNick())) {
					userNickTextView.setText("" + userInfo.getNick());
				} else {
					userNickTextView.setText("");
				}
				// The count is stored, then read back to set the red dot. optInt gives 0 when the
				// field is absent, which hides the dot.
				int messageTotal = data.optInt("messageTotal");
				CultureMapApplication.getInstance().sharedPreferencesSave
						.setInt("messageTotal", messageTotal);
				if (CultureMapApplication.getInstance().sharedPreferencesSave
						.getInt("messageTotal", 0) > 0) {
					activeMessageRedImageView.setVisibility(View.VISIBLE);
				} else {
					activeMessageRedImageView.setVisibility(View.INVISIBLE);
				}
				String userAvatar = data.optString("avatar");
				// The saved file is reused only when three things hold: the download flag is set,
				// the server avatar is not empty, and the stored URL equals it. The " " default
				// never matches a real URL.
				if (CultureMapApplication.getInstance().sharedPreferencesSave
						.getBoolean("USER_AVATAR_DOWNLOAD", false)
						&& userAvatar != null && !"".equals(userAvatar)
						&& CultureMapApplication.getInstance().sharedPreferencesSave
								.getString("USER_AVATAR_URL", " ")
								.equals(userAvatar)) {
					// 用户，无需请求头像下载接口
					File file = new File(avatarName);
					// Decodes the file twice because cutBitmap recycles its input, so the first
					// decoded bitmap stays valid in the round view. If the file is missing, it is
					// downloaded again.
					if (file.exists()) {
						roundHeadImageView.setImageBitmap(BitmapFactory
								.decodeFile(avatarName));
						try {
							Bitmap bit = cutBitmap(BitmapFactory
									.decodeFile(avatarName));
							userHeadImageView.setBackground(Util
									.BoxBlurFilter(bit));
						} catch (Exception e) {
						}
					} else {
						// connectNet checks this flag only after its network read, when it decides
						// whether to send DOWNLOAD_START.
						new Thread(connectNet).start();
						isConnected = true;
					}
				} else {
					// A new avatar URL is stored before the thread starts, because connectNet
					// reads the URL from preferences, not from the response. An empty avatar
					// leaves the old stored URL in place.
					if (userAvatar != null && !"".equals(userAvatar)) {
						CultureMapApplication.getInstance().sharedPreferencesSave
								.setString("USER_AVATAR_URL",
										userAvatar);
					}
					new Thread(connectNet).start();
					isConnected = true;
				}
			} else {
				// Codes 100001 and 100002 end this screen and open login, the same as the no-token
				// path in initView; other codes only show the message.
				if (response.optInt("retCode") == 100001
						|| response.optInt("retCode") == 100002) {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(SelfCenterActivity.this,
							LoginActivity.class);
					intent.putExtra("loginType", Static.LOGIN_FROM_SELFCENTER);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					SelfCenterActivity.this.finish();
				} else {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	Response.ErrorListener getUserInfoErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				if (mContext != null) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Runs on a plain thread. It fetches the stored avatar URL and decodes it into the static
	 * mBitmap, or sets mBitmap to null when no URL is stored, then hands over to the handler.
	 */
	private Runnable connectNet = new Runnable() {
		@Override
		public void run() {
			try {
				String filePath = CultureMapApplication.getInstance().sharedPreferencesSave
						.getString("USER_AVATAR_URL", "");
				Log.e(TAG, "filePath =" + filePath);
				if (filePath != null && !"".equals(filePath)) {
					InputStream in = getImageStream(filePath);
					mBitmap = BitmapFactory.decodeStream(in);
					if (in != null)
						in.close();
				} else {
					mBitmap = null;
				}
				if (isConnected) {
					mHandler.sendEmptyMessage(DOWNLOAD_START);
					isConnected = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void confirmLogout() {
		// The dialog is built once and reused. OK resets the current user, the cached bitmap, the
		// stored avatar URL and the message count. The download flag and file are kept, but the
		// cleared URL no longer matches the server avatar, so the next profile load downloads
		// again.
		if (confirmLogoutDialog == null) {
			confirmLogoutDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.msg_logout))
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									User.setCurrentUser(new User());
									mBitmap = null;
									CultureMapApplication.getInstance().sharedPreferencesSave
											.setString(
													"USER_AVATAR_URL",
													"");
									CultureMapApplication.getInstance().sharedPreferencesSave
											.setInt("messageTotal", 0);
									SelfCenterActivity.this.finish();
								}
							})
					.setNeutralButton(R.string.btn_no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		confirmLogoutDialog.show();
	}

	// 修改用户昵称
	private void sendModifyUserNickRequest() {
		// Removes spaces only, so " a b " becomes "ab". If nothing is left, edit mode closes
		// without any request.
		newUserNick = userNickEditText.getText().toString().replaceAll(" ", "");
		if (newUserNick != null && !"".equals(newUserNick)) {
			HttpParams httpParams = new HttpParams();
			httpParams.add("token", user.getToken());
			httpParams.add("nick", newUserNick);
			Log.e(TAG, "newUserNick =------" + newUserNick);
			sendHttpPost(modifyUserNickUrl, httpParams,
					modifyUserNickResponseListener, modifyUserNickErrorListener);
		} else {
			if (userNickEditText.getVisibility() == View.VISIBLE) {
				userNickTextView.setVisibility(View.VISIBLE);
				userNickImageView.setVisibility(View.VISIBLE);
				userNickEditText.setVisibility(View.GONE);
				submitUserNickLayout.setVisibility(View.GONE);
			}
		}
	}

	Response.Listener<JSONObject> modifyUserNickResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.e(TAG, "response = " + response.toString());
			String msg = response.optString("retMsg");
			// On success, the nick the server returns is shown, set on the current user and stored
			// under "nick", then edit mode closes and the edit box is cleared.
			if (response.optInt("retCode") == 0) {
				String newNick = response.optJSONObject("retData").optString(
						"nick");
				if (newNick != null) {
					userNickTextView.setText("" + newNick);
					User.getCurrentUser().setNick("" + newNick);
					CultureMapApplication.getInstance().sharedPreferencesSave
							.setString("nick", newNick);
				}
				if (userNickEditText.getVisibility() == View.VISIBLE) {
					userNickTextView.setVisibility(View.VISIBLE);
					userNickImageView.setVisibility(View.VISIBLE);
					userNickEditText.setVisibility(View.GONE);
					submitUserNickLayout.setVisibility(View.GONE);
					userNickEditText.setText("");
				}
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Failures are ignored, so the edit box stays open with the typed text.
	 */
	Response.ErrorListener modifyUserNickErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	// 修改用户头像
	private void sendModifyUserAvatarRequest() {
		// Posts the uploaded image URL as the avatar field to the shared modify endpoint, using
		// the token of the user held by this activity.
		HttpParams httpParams = new HttpParams();
		httpParams.add("token", user.getToken());
		httpParams.add("avatar", userAvatarUrl);
		sendHttpPost(modifyUserNickUrl, httpParams,
				modifyUserAvatarResponseListener,
				modifyUserAvatarErrorListener);
	}

	Response.Listener<JSONObject> modifyUserAvatarResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.e(TAG, "response = " + response.toString());
			String msg = response.optString("retMsg");
			if (response.optInt("retCode") == 0) {
				// photoBmp is copied before cutBitmap because cutBitmap recycles its argument; the
				// copy keeps the bitmap in the round view usable.
				roundHeadImageView.setImageBitmap(photoBmp);
				try {
					Bitmap bit = cutBitmap(photoBmp.copy(photoBmp.getConfig(), false));
					userHeadImageView.setBackground(Util.BoxBlurFilter(bit));
				} catch (Exception e) {
				}
				Toast.makeText(mContext, "头像上传成功", Toast.LENGTH_SHORT).show();
				// Downloads the new avatar from the stored URL so the local file and download flag
				// follow the server copy.
				isConnected = true;
				new Thread(connectNet).start();
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Failures are ignored; the upload has already succeeded, but the head views keep the previous
	 * image.
	 */
	Response.ErrorListener modifyUserAvatarErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	/**
	 * Uses a 5-second connect timeout. It returns the open body stream for a 200 response;
	 * otherwise it disconnects and returns null.
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		conn.disconnect();
		return null;
	}

	/**
	 * Reads the whole body into memory through readStream, but only for a 200 response.
	 */
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inputStream = conn.getInputStream();
		if (conn.getResponseCode() == 200) {
			return readStream(inputStream);
		}
		return null;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, then closes both streams. For example,
	 * 2500 bytes are read as 1024, 1024 and 452.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Creates the folder if needed, writes a quality-100 JPEG, then sends DOWNLOAD_SUCCESS. An
	 * exception before that point means no success message is sent.
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(picPath);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
		mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
	}

	/**
	 * Drives the two-stage save. DOWNLOAD_START starts saveFileRunnable on a new thread;
	 * DOWNLOAD_SUCCESS loads the saved file into the views and sets the flag that lets later loads
	 * skip the download.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_START:
				// 开启一个新的线程将网络图片保存到sdcard上
				new Thread(saveFileRunnable).start();
				break;
			case DOWNLOAD_SUCCESS:
				// 转为本地图片
				roundHeadImageView.setImageBitmap(BitmapFactory
						.decodeFile(avatarName));
				// The second decode feeds cutBitmap, which recycles its input, and any failure
				// leaves the header background unchanged.
				try {
					Bitmap bit = cutBitmap(BitmapFactory.decodeFile(avatarName));
					userHeadImageView.setBackground(Util.BoxBlurFilter(bit));
				} catch (Exception e) {
				}
				CultureMapApplication.getInstance().sharedPreferencesSave
						.setBoolean("USER_AVATAR_DOWNLOAD", true);
				break;
			}
		}
	};

	private static Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// With no downloaded bitmap nothing is written, so DOWNLOAD_SUCCESS is never sent
				// and the download flag is not set.
				if (mBitmap != null) {
					// 转化保存
					saveFile(mBitmap, avatarName);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		getUserInfoRequest();
	}

	/**
	 * Takes a full-width band 80 pixels tall centred vertically. For a 175x175 bitmap, height/2 is
	 * 87, so the band runs from y=47 to y=127. A bitmap shorter than 80 pixels makes createBitmap
	 * throw, and every caller catches that.
	 */
	private static Bitmap cutBitmap(final Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight() / 2;
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, height - 40, width, 80);
		// The source is recycled unless createBitmap returned that same object, so callers must
		// not use the argument afterwards.
		if (bitmap != null && !bitmap.equals(bmp)
				&& !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return bmp;
	}

}
