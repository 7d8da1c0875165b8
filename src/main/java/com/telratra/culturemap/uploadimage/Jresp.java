/*
 * Carries a server reply: a numeric code, a message, the raw data string and the parsed JSON
 * object. successisOK checks the code and shows a dialog on the given Context for the known
 * failure codes and update codes.
 */
package com.telratra.culturemap.uploadimage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class Jresp {
	public int response;
	public String message;
	public String data;
	public JSONObject jsonData;
	public String sessID;

	public Jresp(int _response, String _message) {
		this.response = _response;
		this.message = _message;
	}

	public Jresp() {
	}

	/**
	 * jsonData is set only when the data is a non-empty string that parses. On a parse failure the
	 * trace is printed and jsonData stays null, while data still holds the raw text.
	 */
	public Jresp(String _data, int _response, String _message, String _sessID) {
		this.data = _data;
		if (_data != null) {
			try {
				if (_data.length() > 0) {
					jsonData = new JSONObject(_data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.response = _response;
		this.message = _message;
		this.sessID = _sessID;
	}

	@Override
	public String toString() {
		return GsonUtil.create().toJson(this);
	}


	/**
	 * Returns true only for code 100. Codes 101, 105, 140, 180 and 203 show the error dialog, 201
	 * offers an update and 202 demands one. Any other code, such as 98 or 500 from
	 * Connection_Params, returns false with no dialog.
	 */
	public boolean successisOK(Context ctx) {

		boolean isok = false;

		switch (response) {
			case 100:
				isok = true;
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
		}

		return isok;
	}

	public void errAlert(Context ctx) {
		AlertDialog alertDialog =new AlertDialog.Builder(ctx).setTitle(response + "").setMessage("请求失败").create();
		alertDialog.show();
	}

	private void UpdateClient(Context ctx) {
		// Both buttons have empty listeners, so either one only closes the dialog.
		AlertDialog alertDialog =new AlertDialog.Builder(ctx)
				.setTitle("客户端更新")
				.setMessage("易班有新版本的客户端啦，请更新吧！")
				.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		alertDialog.show();
	}

	private void MustUpdateClient(Context ctx) {
		AlertDialog alertDialog =new AlertDialog.Builder(ctx)
				.setTitle("客户端更新")
				.setMessage("易班有新版本的客户端啦，请更新吧！")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		alertDialog.show();
	}

}
