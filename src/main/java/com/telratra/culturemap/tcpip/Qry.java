package com.telratra.culturemap.tcpip;

import org.json.JSONObject;

/**
 * 所有的查询都必须是实现此接口
 */

public interface Qry {
	/** 请求查询  */
	void doQuery ();
	/** 显示查询结果 */
	void showResult(JSONObject data);
	/** 显示查询错误信息 */
	void showError(int response, String message);
	/** 显示提示信息 */
	boolean showSuggestMsg(Jresp jresp);
}
