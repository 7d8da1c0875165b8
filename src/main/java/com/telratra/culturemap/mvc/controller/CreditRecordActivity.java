/*
 * Shows the signed-in user's score history as one paged, pull-to-refresh list. Start-up reloads
 * the stored user and either sends them to login or requests page 1. The response listener turns
 * each page's JSON into a flat list: a header row holding the total and info scores (page 1 only),
 * then a month row followed by that month's item rows, then a footer row. Reaching the last row
 * switches the list to PULL_FROM_END mode and starts a refresh that raises page by one. Pulling
 * down resets page to 1. Both listeners put curMode back to PULL_FROM_START, and the error
 * listener also undoes a failed page increase.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telratra.culturemap.R;
import com.telratra.culturemap.adapter.CreditRecordAdapter;
import com.telratra.culturemap.model.CreditRecord;
import com.telratra.culturemap.model.CreditRecordInfo;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditRecordActivity extends BaseActivity {
	private Context mContext;
	private CustomTitileView customTitileView;
	private SystemBarTintManager manager;
	private Dialog mDialog;
	private PullToRefreshListView creditListView;
	private CreditRecordAdapter creditRecordAdapter;
	private User user;
	/**
	 * The token and the page number are appended to this as query parameters in
	 * sendCreditListRequest.
	 */
	private String creditListUrl = "https://culture.example/user/scoreList";
	private String token = "";
	/**
	 * 1-based. It is raised before a load-more request, set back to 1 by a pull-down refresh, and
	 * lowered again if a load-more request fails, so a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * Taken from each response. When page >= totalPage, hasMore becomes false.
	 */
	private int totalPage = 0;
	/**
	 * Gates the last-item listener so no load-more is started past the final page. A pull-down
	 * refresh sets it back to true.
	 */
	private boolean hasMore = true;
	private Handler handler = new Handler();

	/**
	 * Records how the current refresh started. PULL_FROM_END means load-more, and both listeners
	 * use it to decide whether to restore start mode.
	 */
	private PullToRefreshBase.Mode curMode = PullToRefreshBase.Mode.PULL_FROM_START;
	/**
	 * One flat list shared with the adapter. It holds header, month, item and footer rows
	 * together, and the adapter is handed this same list on every response.
	 */
	private ArrayList<CreditRecord> creditRecordItems = new ArrayList<CreditRecord>();

	@Override
	public void initView() {
		mContext = this;
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		setContentView(R.layout.activity_creditlist);

		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);

		initCustomTitleView();
		initCreditListView();

		// Loads the stored user first, so getCurrentUser below sees the saved login.
		User.getCurrentUserFromSharePreference();
		user = User.getCurrentUser();

		// With no user or an empty token, no request is sent. The login screen is told where the
		// call came from, and this screen finishes so it is not left behind login.
		if (User.getCurrentUser() == null || "".equals(User.getCurrentUser().getToken())) {
			Intent intent = new Intent(CreditRecordActivity.this, LoginActivity.class);
			intent.putExtra("loginType", Static.LOGIN_FROM_CREDITRECORD);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			user = User.getCurrentUser();
			token = user.getToken();
			sendCreditListRequest();
		}

	}

	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	Response.Listener<JSONObject> creditListViewResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {

			}
			CreditRecord creditRecord = new CreditRecord();

			// Page 1 replaces everything. A later page first removes the last entry, which is the
			// footer row appended at the end of the previous response, so the footer moves to the
			// new end.
			if (page == 1) {
				creditRecordItems.clear();
			} else {
				creditRecordItems.remove(creditRecordItems.size() - 1);// 去掉上一页的底线
			}
			try {
				// A missing retData or records array throws JSONException, which shows retMsg as a
				// toast. Rows already cleared or removed above stay gone.
				JSONArray creditRecordArray = ((JSONObject) jsonObject.get("retData")).getJSONArray("records");
				totalPage = ((JSONObject) jsonObject.get("retData")).optInt("totalPage");
				creditRecord.setTotalScore(((JSONObject) jsonObject.get("retData")).optString("totalScore"));
				CreditRecordInfo creditRecordInfo = new CreditRecordInfo();
				creditRecordInfo.setCommentScore(((JSONObject) jsonObject.get("retData")).optJSONObject("info").optString("commentScore"));
				creditRecordInfo.setRecommendCommentScore(((JSONObject) jsonObject.get("retData")).optJSONObject("info").optString("recommendCommentScore"));
				creditRecord.setCreditRecordInfo(creditRecordInfo);
				// The header row holding totalScore and the info scores is added only for the
				// first page.
				if (page == 1) {
					creditRecordItems.add(creditRecord);
				}
				// Example: two months with 3 and 1 entries give, on page 1, header + 2 month rows
				// + 4 item rows + footer = 8 rows.
				if (creditRecordArray != null && creditRecordArray.length() != 0) {
					for (int i = 0; i < creditRecordArray.length(); i++) {
						CreditRecord monthRecord = new CreditRecord();
						String month = ((JSONObject) creditRecordArray.get(i)).optString("month");
						monthRecord.setMonth(month);
						creditRecordItems.add(monthRecord);
						JSONArray creditItemList = ((JSONObject) creditRecordArray.get(i)).optJSONArray("list");
						if (creditItemList != null && creditItemList.length() != 0) {
							for (int j = 0; j < creditItemList.length(); j++) {
								CreditRecord itemRecord = new CreditRecord();
								itemRecord.setDatetime(((JSONObject) creditItemList.get(j)).optString("datetime"));
								itemRecord.setTitle(((JSONObject) creditItemList.get(j)).optString("title"));
								itemRecord.setScore(((JSONObject) creditItemList.get(j)).optString("score"));
								creditRecordItems.add(itemRecord);
							}
						}
					}
				}
				// A footer row is appended after every page that parses fully. The next page
				// removes it again.
				creditRecord = new CreditRecord();
				creditRecord.setTitle("我是有底线的");
				creditRecordItems.add(creditRecord);
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(jsonObject.optString("retMsg"));
			}

			// A new adapter is built over the same list after each response, rather than notifying
			// the existing one.
			creditRecordAdapter = new CreditRecordAdapter(mContext, creditRecordItems);
			creditListView.setAdapter(creditRecordAdapter);
			// Example: on page 2 with totalPage 2, hasMore turns false and further last-item
			// events do nothing. If totalPage is missing, optInt gives 0, so paging ends after the
			// first response.
			if (page >= totalPage) {
				hasMore = false;
			}
			if (creditRecordItems != null) {
				creditListView.onRefreshComplete();
				// After a load-more, the list goes back to pull-from-start mode so the next pull
				// reloads from page 1.
				if (curMode.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
					curMode = PullToRefreshBase.Mode.PULL_FROM_START;
					creditListView.setMode(curMode);
				}
			}
		}
	};
	Response.ErrorListener creditListViewErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {

			}
			// Stops the refresh indicator. For a load-more, page-- cancels the page++ done in
			// onRefresh.
			creditListView.onRefreshComplete();
			if (curMode.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				page--;
				curMode = PullToRefreshBase.Mode.PULL_FROM_START;
				creditListView.setMode(curMode);
			}
		}
	};

	private void initCreditListView() {
		creditListView = (PullToRefreshListView) findViewById(R.id.creditlist_listview);

		creditListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode set by the last-item listener selects load-more. Any other refresh is a
				// pull-down reload.
				if (curMode == PullToRefreshBase.Mode.PULL_FROM_END) {
					page++;
					sendCreditListRequest();
				} else { // 第一次的时候

					page = 1;
					hasMore = true;
					// The page 1 request is sent only after Static.REFRESH_TIME has passed.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							sendCreditListRequest();
						}
					}, Static.REFRESH_TIME);
				}
			}

		});

		// An adapter over the still-empty list is attached so the list exists before the first
		// response arrives.
		creditRecordAdapter = new CreditRecordAdapter(mContext, creditRecordItems);
		creditListView.setAdapter(creditRecordAdapter);
		creditListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Load-more starts only while more pages remain and no refresh is running.
				// setRefreshing then calls onRefresh, which takes the PULL_FROM_END branch.
				if (hasMore & !creditListView.isRefreshing()) {
					curMode = PullToRefreshBase.Mode.PULL_FROM_END;
					creditListView.setMode(curMode);
					creditListView.setRefreshing();
				}

			}
		});

		creditListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		creditListView.setEnabled(false);
	}

	private void sendCreditListRequest() {
		// The loading dialog is shown for every page request. Both listeners dismiss it.
		if (mContext != null && mDialog != null) {
			mDialog.show();
		}

		// Example: page 3 gives "?token=" + token + "&page=3".
		String requestUrl = creditListUrl + "?token=" + token + "&page=" + page;
		sendHttpGet(requestUrl, creditListViewResponseListener, creditListViewErrorListener);
	}

	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}

}
