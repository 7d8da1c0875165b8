/*
 * Static helpers shared by the screens: status bar tinting, app version and device id lookups, a
 * loading dialog, input checks that show a toast and return false on bad input, URL encoding,
 * phone masking, view visibility toggles and dp conversion. isAppUrl and openOutside keep only
 * https pages on the app's own host inside the WebView and send every other address to another
 * app. The remaining helpers format server timestamps and work on bitmaps: the EXIF rotation
 * angle, a 90 degree turn, the byte size, and a three-round box blur built on blur.
 */
package com.telratra.culturemap.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.mvc.view.FragmentIndicator;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	/**
	 * 状态栏着色
	 */
	public static void systemBarTint(SystemBarTintManager manager, int colorRes) {
		manager.setStatusBarTintResource(colorRes);
	}

	/**
	 * 应用版本名，取不到时为""
	 */
	public static String getVersion() {
		CultureMapApplication app = CultureMapApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备号，没有读取权限时为""
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// A null id from the system is also turned into "".
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 加载等待对话框
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = view.findViewById(R.id.img);
		TextView tipTextView = view.findViewById(R.id.tipTextView);
		// The spinner animation starts here, before the dialog is shown; the caller still has to
		// call show on the returned dialog.
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

	/**
	 * 输入不为空时返回true，否则提示msg
	 */
	public static boolean isEmptyValid(EditText editText, String msg) {
		// trim makes input made only of spaces count as empty.
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			Toast.makeText(editText.getContext(), msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 手机号为1开头的11位数字时返回true，否则提示
	 */
	public static boolean isInputPhoneNumValid(Context context, EditText editText) {
		// Only spaces are stripped, so "138 0000 0000" passes as 13800000000. Empty input gets its
		// own toast before the pattern check, and "1380000" (7 digits) gets the wrong-number
		// toast.
		String phone = editText.getText().toString().replace(" ", "");
		if (phone.length() == 0) {
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!phone.matches("1\\d{10}")) {
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * URL编码(UTF-8)
	 */
	public static String encode(String value) {
		try {
			// Spaces become "+" and non-ASCII text becomes percent-encoded UTF-8 bytes; every Java
			// platform supports UTF-8, so the catch is not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 隐藏手机号中间四位，如 138****5678
	 */
	public static String phoneNumberReplace(String phoneNumber) {
		// Every run of 11 digits is masked, keeping its first 3 and last 4 digits; text without
		// such a run comes back unchanged.
		return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	/**
	 * 当前是否连接WIFI
	 */
	public static boolean isWifiDataEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * isGone为true时GONE，否则INVISIBLE（保留位置）
	 */
	public static void dismissView(View view, boolean isGone) {
		view.setVisibility(isGone ? View.GONE : View.INVISIBLE);
	}

	/**
	 * 显示时隐藏，隐藏时显示
	 */
	public static void showOrDismissView(View view, boolean isGone) {
		if (view.getVisibility() == View.VISIBLE) {
			dismissView(view, isGone);
		} else {
			showView(view);
		}
	}

	/**
	 * 显示底部导航
	 */
	public static void showFragmentIndicatorView(FragmentIndicator fragmentIndicator) {
		fragmentIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏底部导航
	 */
	public static void dismissFragmentIndicatorView(FragmentIndicator fragmentIndicator) {
		fragmentIndicator.setVisibility(View.GONE);
	}

	public static int convertDipToPx(Context context, int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dip at density 2.75 is 27.5,
		// stored as 28.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 是否本应用的页面：与 appUrl 同一主机，并且走 https
	 */
	public static boolean isAppUrl(String url, String appUrl) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String appHost = Uri.parse(appUrl).getHost();
		// Requires the https scheme and the same host, ignoring case; a null url, a url without a
		// host, or an http page on the app's own host all give false.
		return "https".equalsIgnoreCase(uri.getScheme()) && host != null && appHost != null && host.equalsIgnoreCase(appHost);
	}

	/**
	 * 不是本应用页面的地址交给浏览器打开，不留在带 JS 接口的 WebView 中；交出去时返回 true
	 */
	public static boolean openOutside(Context context, String url, String appUrl) {
		if (isAppUrl(url, appUrl)) {
			return false;
		}
		// Every address that isAppUrl rejects, including plain http on the app's host, leaves
		// through an ACTION_VIEW intent to whatever app handles it.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

	/**
	 * 服务器时间（秒）格式化为 yyyy-MM-dd HH:mm；不是数字时原样返回
	 */
	public static String timeFormat(String time) {
		try {
			long seconds = Long.parseLong(time);
			// Seconds become milliseconds for Date, formatted in the device's default time zone. A
			// null time also throws NumberFormatException and so comes back as null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 图片的旋转角度（EXIF）
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to an angle; mirrored or transposed orientations
			// and a missing tag give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 图片旋转90度
	 */
	public static Bitmap rotate90(Bitmap img) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// The result has width and height swapped, and filter true smooths the resampled pixels.
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
	}

	/**
	 * 图片占用的字节数
	 */
	public static long getBitmapsize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	/**
	 * 模糊处理后的图片
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// Two full-size int buffers take turns as source and target. Each blur call also
		// transposes, so a pair of calls blurs rows and then columns and leaves the result in the
		// original layout in in.
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bmp.getPixels(in, 0, width, 0, 0, width, height);
		// Three rounds of radius-10 box blur, each made of one horizontal and one vertical pass,
		// approximate a Gaussian blur.
		for (int i = 0; i < 3; i++) {
			blur(in, out, width, height, 10);
			blur(out, in, height, width, 10);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(in, 0, width, 0, 0, width, height);
		return new BitmapDrawable(CultureMapApplication.getInstance().getResources(), bitmap);
	}

	/**
	 * 按行做一次盒式模糊，结果转置写入out
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int size = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// Indexes outside the row are clamped to the edge pixel. With radius 10 the window
				// has 21 slots, so at x = 0 pixel 0 counts eleven times plus pixels 1 to 10.
				int rgb = in[row + Math.min(Math.max(i, 0), width - 1)];
				a += rgb >>> 24;
				r += (rgb >> 16) & 0xff;
				g += (rgb >> 8) & 0xff;
				b += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Each channel sum is divided by the window size and packed back into ARGB;
				// writing to x * height + y stores this row as a column of out.
				out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
				// Slide the window one step: add the pixel entering on the right, clamped to the
				// last pixel, and drop the one leaving on the left, clamped to pixel 0.
				int add = in[row + Math.min(x + radius + 1, width - 1)];
				int remove = in[row + Math.max(x - radius, 0)];
				a += (add >>> 24) - (remove >>> 24);
				r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				b += (add & 0xff) - (remove & 0xff);
			}
		}
	}
}
