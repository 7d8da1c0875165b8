/*
 * Reads a stream to its end through a 4096-byte buffer into memory and decodes the bytes as UTF-8,
 * leaving the stream open.
 */
package com.telratra.culturemap.uploadimage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	/**
	 * 读取全部内容为UTF-8字符串
	 */
	public static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}
}
