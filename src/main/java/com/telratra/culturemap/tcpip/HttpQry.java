/*
 * Holds a URL and its parameters, which YibanAsyTask posts to that URL.
 */
package com.telratra.culturemap.tcpip;

import java.util.Map;

public class HttpQry {

	public String url;
	public Map<String, Object> params;
	
	public HttpQry (String url, Map<String, Object> params) {
		this.url = url;
		this.params = params;
	}
}
