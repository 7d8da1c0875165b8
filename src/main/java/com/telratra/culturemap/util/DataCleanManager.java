/*
 * Measures and empties the app's storage directories. Each clean method hands one Context
 * directory to deleteFilesByDirectory, which recursively empties it but keeps the directory
 * itself. getFolderSize sums file lengths by the same recursion, and getFormatSize turns such a
 * byte count into text with two decimals in KB, MB or GB.
 */
package com.telratra.culturemap.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存的计算与清除
 */
public class DataCleanManager {

	/**
	 * 清除内部缓存 /data/data/包名/cache
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除 /data/data/包名/files
	 */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/**
	 * 清除 /data/data/包名/databases
	 */
	public static void cleanDatabases(Context context) {
		// getDatabasePath gives the file of that one database, and its parent is the whole
		// databases directory, so every database there is emptied, not only this one.
		deleteFilesByDirectory(context.getDatabasePath("culturemap").getParentFile());
	}

	/**
	 * 清除外部缓存 /mnt/sdcard/Android/data/包名/cache
	 */
	public static void cleanExternalCache(Context context) {
		deleteFilesByDirectory(context.getExternalCacheDir());
	}

	/**
	 * 删除目录下的全部内容，目录本身保留；目录不存在时不做处理
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		for (File item : directory.listFiles()) {
			if (item.isDirectory()) {
				// A subdirectory is emptied before its own delete call, since File.delete cannot
				// remove a directory that still has entries.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}

	/**
	 * 文件或目录的总字节数；不存在时为0
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File item : file.listFiles()) {
			size += getFolderSize(item);
		}
		return size;
	}

	/**
	 * 格式化大小，如 3584 为 "3.50KB"
	 */
	public static String getFormatSize(double size) {
		// Each unit step divides by 1024 and stops at the first value under 1: 1023 gives "1023B",
		// and 5242880 reaches 5 MB and gives "5.00MB"; plain bytes keep no decimals.
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return (long) size + "B";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
