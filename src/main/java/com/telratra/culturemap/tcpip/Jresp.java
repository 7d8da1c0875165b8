/*
 * Carries one server reply: a status code, a message, an optional token, and the payload both as a
 * raw string and as a parsed JSONObject. successisOK maps known codes to a result and to dialogs.
 */
package com.telratra.culturemap.tcpip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telratra.culturemap.uploadimage.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端返回的信息类
 */
public class Jresp {
	/**
	 * The payload as raw JSON text. jsonData holds the same payload parsed.
	 */
	public String data;
	/** 返回状态码 */
	public int response;
	/** 提示文字 */
	public String message;
	/** token */
	public String sessID;

	/** json对象 */
	public JSONObject jsonData;

	public Jresp(int response, String message) {
		super();
		this.response = response;
		this.message = message;
	}

	public Jresp() {
		super();
	}

	public Jresp(String data, int response, String message, String sessID) {
		this.data = data;
		try {

			// A null or empty payload leaves jsonData null.
			if (data != null && data.length() > 0) {
				this.jsonData = new JSONObject(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.response = response;
		this.message = message;
		this.sessID = sessID;

	}

	@Override
	public String toString() {
		return GsonUtil.create().toJson(this);
	}

	/**
	 * Returns true only for 100. 101, 105, 140, 180 and 203 show an error dialog, 201 and 202 show
	 * update dialogs, and any other code returns false without a dialog. ctx must be able to show
	 * dialogs.
	 */
	public boolean successisOK(Context ctx) {
		boolean result = false;
		switch (response) {
		case 100:
			result = true;
			break;
		case 101:
			errAlert(ctx);
			break;
		case 105:
			errAlert(ctx);
			break;
		case 140:
			errAlert(ctx);
			break;
		case 180:
			errAlert(ctx);
			break;
		case 201:
			UpdateClient(ctx);
			break;
		case 202:
			MustUpdateClient(ctx);
			break;
		case 203:
			errAlert(ctx);
			break;

		default:
			break;
		}

		return result;
	}

	public void errAlert(Context ctx) {

		// The dialog title is the numeric code itself, for example "105".
		AlertDialog alertDialog = new AlertDialog.Builder(ctx)
				.setTitle("" + response)
				.setMessage("请求失败").create();

		alertDialog.show();
	}

	private void UpdateClient(Context ctx) {
		AlertDialog alertDialog = new AlertDialog.Builder(ctx)
				.setTitle("客户端更新")
				.setMessage("易班有新版本的客户端啦，请更新吧！")
				.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();

		alertDialog.show();
	}

	private void MustUpdateClient(Context ctx) {
		AlertDialog alertDialog = new AlertDialog.Builder(ctx)
				.setTitle("客户端更新")
				.setMessage("易班有新版本的客户端啦，请更新吧！")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

}
