/*
 * Pairs a request URL with its parameter map in public, mutable fields.
 */
package com.telratra.culturemap.uploadimage;

import java.util.Map;

public class HttpQry {
	public String url;
	public Map<String, Object> params;

	public HttpQry(String _url, Map<String, Object> _params) {
		this.url = _url;
		this.params = _params;
	}

}
