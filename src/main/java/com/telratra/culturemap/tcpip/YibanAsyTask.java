/*
 * Posts one HttpQry off the UI thread and sends the Jresp to a Qry. That only happens while the
 * starting Activity still exists and is not finishing. A code of 0 goes to showResult, and any
 * other code goes to showError.
 */
package com.telratra.culturemap.tcpip;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 易班中的AsyTask封装
 */

public class YibanAsyTask extends AsyncTask<HttpQry, Integer, Jresp> {

	/**
	 * The Activity is held through a SoftReference so that this task does not keep it in memory.
	 */
	public SoftReference<Activity> actref;  
	public Qry qryref;

	public HttpQry httpQry;

	public YibanAsyTask (Activity act, Qry qry) {
		
		//把当前的actitity传进来的目的：检查此activity是否还存活
		actref = new SoftReference<Activity>(act);
		qryref = qry;
	}

	@Override
	protected Jresp doInBackground(HttpQry... params) {
		// Only the first HttpQry is used, and the request is always sent as a POST.
		this.httpQry = params[0];
		Jresp resp;
		if (httpQry.params != null) {
			resp = Connection_Params.post(httpQry.url, getParamString(httpQry.params));
		} else {
			resp = Connection_Params.post(httpQry.url, "");
		}
		
		return resp;
	}

	@Override
	protected void onPostExecute(Jresp result) {
		super.onPostExecute(result);
		
		if (result == null) {
			return;
		}
		
		// Results are dropped once the Activity has been collected or is finishing.
		Activity act = actref.get();
		if (act == null || act.isFinishing()) {
			return;
		}
		
		if (qryref == null) {
			Log.e("YibanAsyTask", "qry is null");
			return;
		}
		

		// This always runs before the switch, and its boolean return value is ignored.
		qryref.showSuggestMsg(result);
		
		try{

			switch (result.response) {
			// Success here is code 0, while Jresp.successisOK expects 100. The 98 and 500 failures
			// from Connection_Params go to showError.
			case 0:
				if(result.data == null){
					qryref.showResult(null);
				}else{
					// A data value of "" (the POST default) makes JSONObject throw, and the catch
					// below turns that into showResult(null).
					qryref.showResult(new JSONObject(result.data));
				}
				break;
			default:
				qryref.showError(result.response, result.message);
				break;
			}
		}catch(JSONException e){
			qryref.showResult(null);
		}
	}
	
	/**
	 * Gives "?a=1&b=2" for {a:1,b:2}, with no URL encoding. An empty or null map gives "".
	 */
	protected String getParamString(Map<String, Object> params){
		String result = "";
        ArrayList<String> keyset = new ArrayList<String>();   
        if(params != null){
            for(String key:params.keySet()){
                keyset.add(key);
            }
            for(int i=0;i<keyset.size();i++){
                if(i==0){
                    result = "?"+keyset.get(i) + "=" + params.get(keyset.get(i));
                }else{
                    result+="&"+keyset.get(i)+"="+params.get(keyset.get(i));
                }
            }
        }
        return result;
	}
}
