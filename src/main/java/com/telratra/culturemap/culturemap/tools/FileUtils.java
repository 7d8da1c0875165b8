/*
 * Maps a download URL to a file in the app's external music directory, then saves, checks or
 * deletes that file. The file name is the URL's last path segment, so a/b/song.mp3 gives song.mp3.
 * URLs that end in the same segment share one file.
 */
package com.telratra.culturemap.culturemap.tools;

import android.os.Environment;
import android.util.Log;

import com.telratra.culturemap.CultureMapApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 下载的音频文件：存于应用的音乐目录，文件名取url的最后一段
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	private static File getDir() {
		return CultureMapApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
	}

	public static File getFile(String url) {
		return new File(getDir(), new File(url).getName());
	}

	public static boolean exists(String url) {
		return getFile(url).exists();
	}

	/**
	 * 把下载的内容存为 fileName
	 */
	public static boolean saveFile(Response response, String fileName) {
		// Creates the directory first, because FileOutputStream fails when the parent is missing.
		// Callers should pass the URL's last segment as fileName so that getFile and exists can
		// find the result.
		File dir = getDir();
		dir.mkdirs();
		try (InputStream in = response.body().byteStream();
				OutputStream out = new FileOutputStream(new File(dir, fileName))) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "saveFile: " + fileName, e);
			return false;
		}
	}

	public static void deleteFile(String url) {
		getFile(url).delete();
	}

	public static void deleteAllFiles() {
		// listFiles returns null when the directory does not exist yet, and then there is nothing
		// to delete.
		File[] files = getDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
