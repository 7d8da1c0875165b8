/*
 * Paged list of activity messages with pull-to-refresh. initView requires a saved user with a
 * non-empty token; otherwise it opens LoginActivity tagged LOGIN_FROM_ACTIVEMESSAGE and finishes.
 * page, curMode, hasMore and totalPage are shared by the refresh listener, the last-item listener
 * and the response handlers. Pulling from the top reloads page 1 after a delay, while reaching the
 * last item switches to PULL_FROM_END and loads the next page. After every successful load, the
 * IDs of unread messages are posted to the read endpoint, and on success the stored messageTotal
 * count is zeroed.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.adapter.ActiveMessageListAdapter;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.model.ActiveMessage;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 活动消息列表
 *
 *
 */
public class ActiveMessageActivity extends BaseActivity{
	
	private CustomTitileView customTitileView;
	
	private SystemBarTintManager manager;
	
	private Context mContext;
	
	private Dialog mDialog;
	
	private PullToRefreshListView activeMessageListView;
	private ActiveMessageListAdapter activeMessageListAdapter;
	
	private String activeMessageUrl = "https://culture.example/message";
	private String token = "";
	/**
	 * 1-based page number sent in the query. A page 1 response clears the list before adding
	 * items.
	 */
	private int page = 1;
	/**
	 * Stays 0 until a response supplies retData.totalPage.
	 */
	private int totalPage = 0;
	/**
	 * Cleared once page reaches totalPage. Set back to true only by a pull from the top.
	 */
	private boolean hasMore = true;
	private Handler handler = new Handler();
	/**
	 * Records which end started the current refresh. onRefresh uses it to choose between loading
	 * the next page and reloading, and both handlers restore PULL_FROM_START after a bottom load.
	 */
	private PullToRefreshBase.Mode curMode = PullToRefreshBase.Mode.PULL_FROM_START;
	
	private ArrayList<ActiveMessage> activeMessages = new ArrayList<>();
	private User user;
	private String messageReadUrl = "https://culture.example/message/readMessage";
	/**
	 * Set when any loaded message is unread. Cleared only when the read request gets a response.
	 */
	private boolean isMessageRead = false;
	
	@Override
	public void initView() {
		mContext = this;
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		setContentView(R.layout.activity_activemessage);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		initCustomTitleView();
		initActiveMessageListView();	
		// Loads the saved user from preferences before the token check below.
		User.getCurrentUserFromSharePreference();
		user = User.getCurrentUser();
		if(User.getCurrentUser()==null||"".equals(User.getCurrentUser().getToken())){
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra("loginType", Static.LOGIN_FROM_ACTIVEMESSAGE);
			// finish() follows so this screen does not stay behind the login screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}else{
			user = User.getCurrentUser();
			token = user.getToken();
			sendActiveMessageRequest();
		}
		
	}
	
	private void initActiveMessageListView(){
		activeMessageListView = (PullToRefreshListView) findViewById(R.id.activemessage_listview);
		activeMessageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Bottom load: for example, with page 2 shown, reaching the end requests page 3 at
				// once.
				if(curMode == PullToRefreshBase.Mode.PULL_FROM_END){
					page++;
					sendActiveMessageRequest();
				}else{
					// Top pull: page returns to 1 and hasMore to true, and the request waits
					// Static.REFRESH_TIME. Old items stay visible until the page 1 response clears
					// them.
					page = 1;
					hasMore = true;
					handler.postDelayed(new Runnable() {  
	 
							@Override  
							public void run() {  
								sendActiveMessageRequest();
							}  
							}, Static.REFRESH_TIME);
				}
				
				
				
			}
		});
		activeMessageListAdapter = new ActiveMessageListAdapter(mContext, activeMessages);
		activeMessageListView.setAdapter(activeMessageListAdapter);
		
		activeMessageListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Fires only while more pages remain and no refresh is running. setRefreshing then
				// triggers onRefresh with curMode already set to PULL_FROM_END.
				if (hasMore & !activeMessageListView.isRefreshing()) {
					curMode = PullToRefreshBase.Mode.PULL_FROM_END;
					activeMessageListView.setMode(curMode);
					activeMessageListView.setRefreshing();
				}
			}
		});
		
		activeMessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	private void sendActiveMessageRequest(){
		if(!(mContext==null||mDialog==null)){
			mDialog.show();
		}
		// For example, token abc on page 2 gives the message URL followed by ?token=abc&page=2.
		String requestUrl = activeMessageUrl+"?token="+token+"&page="+page;
		sendHttpGet(requestUrl, activeMessageListViewResponseListener, activeMessageListViewErrorListener);
	}
	
	Response.Listener<JSONObject> activeMessageListViewResponseListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			try{
				if(mContext!=null&&mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}catch(Exception e){
				
			}
			List<ActiveMessage> activeMessageList = new ArrayList<>();
			
			if(page==1){
				activeMessages.clear();
			}
			
			try {
				// A missing retData or messages key throws JSONException, and the toast shows
				// retMsg instead. On page 1 the list was already cleared, so that case leaves it
				// empty.
				JSONArray activeMessageArray = ((JSONObject)response.get("retData")).getJSONArray("messages");
				if(activeMessageArray!=null){
					activeMessageList = ActiveMessage.getActiveMessageList(activeMessageArray.toString());
					// totalPage is updated only when the messages array was parsed.
					totalPage = ((JSONObject)response.get("retData")).optInt("totalPage");
					for(ActiveMessage activeMessage:activeMessageList){
						activeMessages.add(activeMessage);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(response.optString("retMsg"));
			}
			
			activeMessageListAdapter.notifyDataSetChanged();
			Log.e(TAG, "activeMessages = "+activeMessages.size());
			// For example, with totalPage 3, loading page 3 sets hasMore to false and the
			// last-item listener stops loading. If totalPage was never set it stays 0, so any page
			// ends paging.
			if(page>=totalPage){
				hasMore = false;
			}
			if(activeMessages!=null){
				activeMessageListView.onRefreshComplete();
				if (curMode.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
					curMode = PullToRefreshBase.Mode.PULL_FROM_START;
					activeMessageListView.setMode(curMode);
				}
			}
			// Runs after every successful load and covers unread items across all loaded pages,
			// not just the new one.
			sendMessageReadRequest();
		}
	};
	
	Response.ErrorListener activeMessageListViewErrorListener = new Response.ErrorListener(){

		@Override
		public void onErrorResponse(VolleyError error) {
			try{
				if(mContext!=null&&mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}catch(Exception e){
				
			}
			activeMessageListView.onRefreshComplete();
			// Undoes the page++ from a bottom load so the next attempt requests the same page
			// again. A failed top refresh leaves page at 1.
			if (curMode.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				page--;
				curMode = PullToRefreshBase.Mode.PULL_FROM_START;
				activeMessageListView.setMode(curMode);
			}
		}
	};
	
	private void sendMessageReadRequest(){
		// Builds a comma-terminated list. For example, unread IDs 7 and 9 give "7,9,".
		String msgIds = "";
		if(activeMessages!=null&&activeMessages.size()!=0){
			for(int i = 0;i<activeMessages.size();i++){
				if(activeMessages.get(i).getIsRead()==0){
					isMessageRead = true;
					msgIds = msgIds.concat(activeMessages.get(i).getMessage_id())+",";
				}
			}
		}
		if(isMessageRead){
			HttpParams httpParams = new HttpParams();
			httpParams.add("token", ""+token);
			httpParams.add("msgIds", msgIds);
			sendHttpPost(messageReadUrl, httpParams, messageReadResponseListener, messageReadErrorListener);
		}
	}
	
	Response.Listener<JSONObject> messageReadResponseListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			// The flag resets on any reply. The stored messageTotal is zeroed only when retCode is
			// 0.
			isMessageRead = false;
			if(response.optInt("retCode") == 0){
					CultureMapApplication.getInstance().sharedPreferencesSave.setInt("messageTotal", 0);
			}
		}
	};
	
	Response.ErrorListener messageReadErrorListener = new Response.ErrorListener(){

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
	
	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}
	
	//返回监听
	View.OnClickListener backIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActiveMessageActivity.this.finish();
		}
	};

}
