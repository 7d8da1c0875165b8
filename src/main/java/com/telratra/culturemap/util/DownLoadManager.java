/*
 * Offers an app update described by a VersionInfo and installs it. The update button of the prompt
 * runs downLoadApk, which shows a non-cancellable progress dialog, downloads downUrl through
 * ApiClient while a listener moves the bar, writes the body to culturemap.apk in the app's
 * external downloads folder and calls installApk. installApk hands the file to the system
 * installer through a FileProvider content URI. The progress dialog is created per download and
 * shared with both callbacks, which detach the listener and dismiss the dialog on success or
 * failure.
 */
package com.telratra.culturemap.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telratra.culturemap.http.ApiClient;
import com.telratra.culturemap.model.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Response;

/**
 * 版本更新：提示后下载新版本安装包，交给系统安装程序
 */
public class DownLoadManager {

	private Activity activity;
	private VersionInfo versionInfo;
	private ProgressDialog progressDialog;

	public DownLoadManager(Activity activity, VersionInfo versionInfo) {
		this.activity = activity;
		this.versionInfo = versionInfo;
	}

	/**
	 * With isforce set, back and outside taps cannot close the prompt and only the update button
	 * is added, so the user can only leave it by updating.
	 */
	public void startUpdata() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + versionInfo.version)
				.setMessage(versionInfo.desc)
				.setCancelable(!versionInfo.isforce)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoadApk();
					}
				});
		// 强制更新时不能取消
		if (!versionInfo.isforce) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void downLoadApk() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		final File apkFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "culturemap.apk");
		final ApiClient.ProgressListener progressListener = new ApiClient.ProgressListener() {
			@Override
			public void onProgress(long bytesRead, long contentLength, boolean done) {
				if (contentLength > 0) {
					// Multiplying before dividing keeps the percentage from truncating to 0:
					// 3,000,000 of 12,000,000 bytes gives 25. An unknown length (0 or less) leaves
					// the bar where it is.
					progressDialog.setProgress((int) (bytesRead * 100 / contentLength));
				}
			}
		};
		ApiClient.getInstance().download(versionInfo.downUrl, new ApiClient.DownloadCallback() {
			@Override
			public void onFailed(String data) {
				ApiClient.getInstance().removeListener(progressListener);
				progressDialog.dismiss();
				Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Response response) {
				ApiClient.getInstance().removeListener(progressListener);
				progressDialog.dismiss();
				try {
					FileOutputStream fos = new FileOutputStream(apkFile);
					// The whole body is read into memory and written in one call before the
					// installer starts.
					fos.write(response.body().bytes());
					fos.close();
					installApk(apkFile);
				} catch (IOException e) {
					Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, progressListener);
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus ".fileprovider"; getUriForFile needs a
		// FileProvider registered under it whose paths cover the downloads folder.
		intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile),
				"application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI that this app owns.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
