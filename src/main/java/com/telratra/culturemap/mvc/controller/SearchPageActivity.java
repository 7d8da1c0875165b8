/*
 * Runs a search screen where the user types a keyword or taps a saved one, searching either events
 * or venues (场所). initView wires every listener and fills the history list, and initPopWindow
 * builds the full-screen dropdown that switches the search type. The search button, the keyboard
 * action and a history tap each pass the keyword as the "keyWord" extra to
 * SpecialEventSearchActivity or PavilionSearchActivity, record it through checkSavekeyWord and
 * finish the page. History is kept per type under "searcheventlist" or "searchpavilionlist",
 * stored oldest first with at most eight entries, and shown newest first.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.adapter.SearchHistoryListAdatper;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Suppresses warnings for deprecated calls used below, such as LayoutParams.FILL_PARENT and
 * Display.getMetrics.
 */
@SuppressWarnings("deprecation")
public class SearchPageActivity extends BaseActivity {

	/**
	 * Points at this activity and is assigned in initView; initPopWindow builds its PopupWindow
	 * from this field, so it must be set before that call.
	 */
	private Context mContext;

	private SystemBarTintManager manager;// 状态栏设置

	private PopupWindow popupWindow;// popwindow
	private View view;//popwindow加载的view

	/**
	 * Picks both the preference key for history and the result activity; initIntentParam sets it
	 * first, and the dropdown rows change it later.
	 */
	private int searchType = Static.INDEX_SPECIAL_EVENT;// 搜索类型 (列表加载类型)
	/**
	 * Reloaded from preferences inside checkSavekeyWord before each save, so it is a working copy
	 * rather than the list on screen.
	 */
	private ArrayList<String> eventSearchList = new ArrayList<String>();// 展览搜索列表，最多保存8个
	private ArrayList<String> pavilionSearchList = new ArrayList<String>();// 展馆搜索列表，最多保存8个

	/**
	 * The list the adapter shows, newest first; switching type replaces the reference and installs
	 * a new adapter instead of editing it in place.
	 */
	private ArrayList<String> searchListItems = new ArrayList<String>();// 显示在列表中的历史记录列表
	/**
	 * Zero means no width is cached yet, which makes initView measure the display.
	 */
	private int screenWidth = 0;

	private RelativeLayout searchBackLayout;// 返回按钮布局
	private RelativeLayout searchTypeLayout;// 搜索活动或场所的布局

	private TextView searchtypeTextView;// 搜索活动或场所
	private EditText searchInputEditText;// 输入搜索内容的edittext
	private ImageView searchContentClear;// 清除搜索内容按钮
	private ListView searchHistoryListView;
	private SearchHistoryListAdatper searchHistoryListAdatper;// 历史记录列表适配器

	private RelativeLayout searchClickLayout;// 搜索点击按钮
	private TextView searchClickTextView;

	private View searchListHeader;//ListView Header
	private View searchListClearFooter;//listview Footer
	private int screenHeight = 0;

	@Override
	public void initIntentParam(Intent intent) {
		// A missing extra falls back to event search.
		searchType = intent.getIntExtra("searchType", Static.INDEX_SPECIAL_EVENT);
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
	}

	@Override
	public void onPagePause() {
		super.onPagePause();

	}

	@Override
	public void onPageDestroy() {
		super.onPageDestroy();

	}

	@Override
	public void initView() {
		// Assigned before initPopWindow, which reads this field.
		mContext = this;
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.activity_searchpage);
		
		initPopWindow(this,mContext);

		// Dimensions cached in preferences; the stored default of 0 triggers a single measurement
		// whose result is saved for later launches.
		screenWidth = CultureMapApplication.getInstance().sharedPreferencesSave
				.getInt("screenWidth", 0);
		screenHeight = CultureMapApplication.getInstance().sharedPreferencesSave
				.getInt("screenHeight", 0);
		Log.e(TAG, "screenWidth = " + screenWidth);
		if (screenWidth == 0) {
			WindowManager windowManager = getWindowManager();
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			CultureMapApplication.getInstance().sharedPreferencesSave
					.setInt("screenWidth", screenWidth);
			CultureMapApplication.getInstance().sharedPreferencesSave.setInt("screenHeight", screenHeight);
		}

		searchBackLayout = (RelativeLayout) findViewById(R.id.searchback_layout);
		searchTypeLayout = (RelativeLayout) findViewById(R.id.searchtype_layout);
		searchtypeTextView = (TextView) findViewById(R.id.searchtype);
		searchInputEditText = (EditText) findViewById(R.id.searchcontent);
		searchInputEditText.addTextChangedListener(searchTextWatcher);
		searchInputEditText.clearFocus();
		searchContentClear = (ImageView) findViewById(R.id.searchcontentclear);
		
		searchHistoryListView = (ListView) findViewById(R.id.searchhistory);
		
		searchClickLayout = (RelativeLayout) findViewById(R.id.searchclick_layout);
		searchClickLayout.setOnClickListener(searchClickOnClickListener);
		searchClickTextView = (TextView) findViewById(R.id.searchclick_textview);
		// Narrow screens get smaller text; for example a width of 480 px gives 16sp, while 1080 px
		// gives 18sp.
		if (screenWidth > 0 && screenWidth < 720) {
			searchClickTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else {
			searchClickTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}

		/**
		 * 添加点击事件
		 */
		searchBackLayout.setOnClickListener(searchReturnClickListener);
		searchTypeLayout.setOnClickListener(searchTypeClickListener);
		searchInputEditText.setOnEditorActionListener(searchClickListener);
		searchContentClear.setOnClickListener(searchContentClearListener);

		// The header takes list position 0, so a history entry at position p is index p-1; the
		// item click handler relies on this.
		searchListHeader = LayoutInflater.from(mContext).inflate(R.layout.list_searchhistory_header, null);
		searchListClearFooter = LayoutInflater.from(mContext).inflate(R.layout.list_searchhistoryclear_footer,null);
		// The footer clears all history and is attached only while there is history to clear.
		searchListClearFooter.setOnClickListener(clearSearchHistoryListener);
		if (searchHistoryListView != null) {
			// The header is added before setAdapter, which older ListView releases require.
			searchHistoryListView.addHeaderView(searchListHeader);
		}
		searchHistoryListAdatper = new SearchHistoryListAdatper(mContext,searchListItems);
		searchHistoryListView.setAdapter(searchHistoryListAdatper);
		searchHistoryListView.setOnItemClickListener(searchHistoryListItemClickListener);
		searchHistoryListView.clearFocus();

		// 默认进入为活动
		if (searchType == Static.INDEX_SPECIAL_EVENT) {
			searchtypeTextView.setText("活动");
			searchInputEditText.setHint(getResources().getString(R.string.special_event_hint));
			// The stored list is oldest first, so it is copied and then reversed for display; for
			// example stored [a, b, c] is shown as c, b, a.
			eventSearchList = (ArrayList<String>) CultureMapApplication.getInstance().sharedPreferencesSave.getItems("searcheventlist");
			if (eventSearchList == null || eventSearchList.size() == 0) {
				searchListItems = new ArrayList<String>();
			} else {
				searchListItems.addAll(eventSearchList);
				Collections.reverse(searchListItems);
				// The clear footer appears only when history exists.
				searchHistoryListView.addFooterView(searchListClearFooter);
			}
		} else if (searchType == Static.INDEX_PAVILION) {
			searchtypeTextView.setText("场所");
			searchInputEditText.setHint(getResources().getString(R.string.pavilion_hint));
			pavilionSearchList = (ArrayList<String>) CultureMapApplication.getInstance().sharedPreferencesSave.getItems("searchpavilionlist");
			if (pavilionSearchList == null || pavilionSearchList.size() == 0) {
				searchListItems = new ArrayList<String>();
			} else {
				searchListItems.addAll(pavilionSearchList);
				Collections.reverse(searchListItems);
				searchHistoryListView.addFooterView(searchListClearFooter);
			}
		}
	}

	/**
	 * 初始化popwindow，包括点击事件等等
	 */
	private void initPopWindow(Activity activity,Context context) {
		// Inflates the dropdown content, which holds the venue row, the event row and an outer
		// layout that fills the rest of the popup.
		view = LayoutInflater.from(context).inflate(R.layout.popwindow_pavilionevent, null);

		// 场馆
		LinearLayout windowPavilionLayout = (LinearLayout) view.findViewById(R.id.window_pavilion_layout);
		// 活动
		LinearLayout windowEventLayout = (LinearLayout) view.findViewById(R.id.window_event_layout);
		LinearLayout popwindowLayout = (LinearLayout) view.findViewById(R.id.popwindowlayout);

		// Built from mContext, which initView has already set.
		popupWindow = new PopupWindow(mContext);

		popupWindow.setContentView(view);

		// Filling the screen lets taps outside the two rows land on the outer layout, whose click
		// listener dismisses the popup.
		popupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.FILL_PARENT);

		// Focusable so the popup receives the back key and touches before the page does.
		popupWindow.setFocusable(true);
		
		popwindowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupWindow!=null&&popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// A non-null background is what lets PopupWindow close on outside touches and the back
		// key; the ALPHA_8 bitmap the size of the display starts fully transparent.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
					Bitmap.createBitmap(dm.widthPixels,dm.heightPixels,
											Bitmap.Config.ALPHA_8)));
		popupWindow.setTouchable(true);

		// Switches to venue search and rebuilds the history list from the venue key.
		windowPavilionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				// Removes the footer first; the check below adds it back only if venue history
				// exists.
				searchHistoryListView.removeFooterView(searchListClearFooter);

				searchtypeTextView.setText("场所");
				searchInputEditText.setHint(getResources().getString(
						R.string.pavilion_hint));
				searchType = Static.INDEX_PAVILION;

				searchListItems = (ArrayList<String>) CultureMapApplication
						.getInstance().sharedPreferencesSave
						.getItems("searchpavilionlist");
				
				if (searchListItems == null||searchListItems.size() == 0) {
					searchHistoryListView.removeFooterView(searchListClearFooter);
				} else {
					// The footer count check stops the clear footer from being attached twice.
					if (searchHistoryListView.getFooterViewsCount() == 0) {
						searchHistoryListView.addFooterView(searchListClearFooter);
					}
				}
				
				// Reverses the freshly loaded list in place so the newest keyword is shown first.
				Collections.reverse(searchListItems);
				// A new adapter is needed because searchListItems now refers to a different list
				// than the old adapter holds.
				searchHistoryListAdatper = new SearchHistoryListAdatper(
						mContext, searchListItems);
				searchHistoryListView.setAdapter(searchHistoryListAdatper);
				searchHistoryListAdatper.notifyDataSetChanged();
			}
		});

		// Mirrors the venue row but loads "searcheventlist"; a footer left from the previous type
		// is removed or kept by the same checks.
		windowEventLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
				searchtypeTextView.setText("活动");
				searchInputEditText.setHint(getResources().getString(
						R.string.special_event_hint));
				searchType = Static.INDEX_SPECIAL_EVENT;

				searchListItems = (ArrayList<String>) CultureMapApplication
						.getInstance().sharedPreferencesSave
						.getItems("searcheventlist");

				if (searchListItems == null||searchListItems.size() == 0) {
					searchHistoryListView.removeFooterView(searchListClearFooter);
				} else {
					if (searchHistoryListView.getFooterViewsCount() == 0) {
						searchHistoryListView.addFooterView(searchListClearFooter);
					}
				}

				Collections.reverse(searchListItems);
				searchHistoryListAdatper = new SearchHistoryListAdatper(
						mContext, searchListItems);
				searchHistoryListView.setAdapter(searchHistoryListAdatper);
				searchHistoryListAdatper.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 点击返回监听
	 */
	View.OnClickListener searchReturnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the page without starting a search or saving anything.
			finish();
		}
	};

	/**
	 * 点击展览和场所事件
	 */
	View.OnClickListener searchTypeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the dropdown: a second tap on the type selector closes it.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// Anchored below the back button layout, so the full-size popup covers the page
				// beneath the top bar.
				popupWindow.showAsDropDown(searchBackLayout);
			}
		}
	};

	/**
	 * 输入内容变换监听
	 */
	TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear icon shows only while there is text; INVISIBLE keeps its space in the
			// layout.
			if (s.length() > 0) {
				searchContentClear.setVisibility(View.VISIBLE);
			} else {
				searchContentClear.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 搜索按钮监听
	 */
	View.OnClickListener searchClickOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Trims the text and then deletes every space, so " art show " becomes "artshow";
			// input made only of spaces starts no search.
			String keyWord = searchInputEditText.getText().toString().trim().replace(" ", "");
			if (!TextUtils.isEmpty(keyWord)) {
				Intent intent = new Intent();
				intent.putExtra("keyWord", keyWord);
				// Only the two known types set a target class on the intent.
				switch (searchType) {
				case Static.INDEX_SPECIAL_EVENT:
					intent.setClass(SearchPageActivity.this,SpecialEventSearchActivity.class);
					break;
				case Static.INDEX_PAVILION:
					intent.setClass(SearchPageActivity.this,PavilionSearchActivity.class);
					break;
				default:
					break;
				}
				
				// Starts the result page, empties the box, records the keyword and finishes, so
				// pressing back from the results skips this page.
				startActivity(intent);
				
				searchInputEditText.setText("");
				checkSavekeyWord(keyWord,searchType);
				SearchPageActivity.this.finish();
			}
		}
	};

	/**
	 * 输入结束监听
	 */
	TextView.OnEditorActionListener searchClickListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL covers the Enter key and IME_ACTION_SEARCH the keyboard's search key. The
			// soft keyboard sends its action without a KeyEvent; a key sends its press and release,
			// and only the press searches.
			if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
				if(event==null || event.getAction()==KeyEvent.ACTION_DOWN) {
					String keyWord = searchInputEditText.getText().toString().trim().replace(" ", "");
					if (!TextUtils.isEmpty(keyWord)) {

						Intent intent = new Intent();
						intent.putExtra("keyWord", keyWord);
						switch (searchType) {
						case Static.INDEX_SPECIAL_EVENT:
							intent.setClass(SearchPageActivity.this,SpecialEventSearchActivity.class);
							break;
						case Static.INDEX_PAVILION:
							intent.setClass(SearchPageActivity.this,PavilionSearchActivity.class);
							break;
						default:
							break;
						}

						startActivity(intent);

						searchInputEditText.setText("");
						checkSavekeyWord(keyWord,searchType);
						SearchPageActivity.this.finish();
					}
				}
			}
			// Returning false leaves the event unconsumed, so the editor's default action handling
			// still runs.
			return false;
		}
	};

	/**
	 * 清除输入内容
	 */
	View.OnClickListener searchContentClearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			searchInputEditText.setText("");
		}
	};

	/**
	 * Wipes the history of the current type after the user confirms in a dialog.
	 */
	View.OnClickListener clearSearchHistoryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Dialog dialog = new AlertDialog.Builder(mContext).setMessage("确认删除全部历史记录？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clears the displayed list in place and writes that empty list back
							// under the key for the current type.
							searchListItems.clear();
							if (searchType == Static.INDEX_SPECIAL_EVENT) {
								CultureMapApplication.getInstance().sharedPreferencesSave.setItems("searcheventlist", searchListItems);
							} else if (searchType == Static.INDEX_PAVILION) {
								CultureMapApplication.getInstance().sharedPreferencesSave.setItems("searchpavilionlist", searchListItems);
							}
							// With no history left, the clear footer is removed.
							searchHistoryListView.removeFooterView(searchListClearFooter);
							
							searchHistoryListAdatper = new SearchHistoryListAdatper(mContext, searchListItems);
							searchHistoryListView.setAdapter(searchHistoryListAdatper);
							searchHistoryListAdatper.notifyDataSetChanged();
						}
					}).setNeutralButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}
	};

	/**
	 * 点击搜索历史item列表
	 */
	AdapterView.OnItemClickListener searchHistoryListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Reads the stored list again and reverses it, which gives the same newest-first order
			// as the screen.
			ArrayList<String> tempItemsSearchHistroy = new ArrayList<String>();
			if (searchType == Static.INDEX_SPECIAL_EVENT) {
				tempItemsSearchHistroy = (ArrayList<String>) CultureMapApplication.getInstance()
						.sharedPreferencesSave.getItems("searcheventlist");
			} else if (searchType == Static.INDEX_PAVILION) {
				tempItemsSearchHistroy = (ArrayList<String>) CultureMapApplication.getInstance()
						.sharedPreferencesSave.getItems("searchpavilionlist");
			}
			Collections.reverse(tempItemsSearchHistroy);
			// Position 0 is the header, so a tap on it does nothing; for example stored [a, b, c]
			// reversed is [c, b, a], and tapping position 1 picks "c".
			if (position > 0) {
				String itemKeyWord = tempItemsSearchHistroy.get(position-1);
				if (!TextUtils.isEmpty(itemKeyWord)) {
					Intent intent = new Intent();
					intent.putExtra("keyWord", itemKeyWord);
					switch (searchType) {
					case Static.INDEX_SPECIAL_EVENT:
						intent.setClass(SearchPageActivity.this,SpecialEventSearchActivity.class);
						break;
					case Static.INDEX_PAVILION:
						intent.setClass(SearchPageActivity.this,PavilionSearchActivity.class);
						break;
					default:
						break;
					}

					startActivity(intent);
					searchInputEditText.setText("");
				}
				
				// Saving the picked keyword moves it to the newest slot of the history.
				checkSavekeyWord(itemKeyWord,searchType);
				SearchPageActivity.this.finish();
			}
		}
	};

	/**
	 * 
	 * @param keyWord 输入的关键字
	 * @param type 搜索类型
	 */
	private void checkSavekeyWord(String keyWord,int type) {
		// xml文件中只保存8个搜索记录
		if (type == Static.INDEX_SPECIAL_EVENT) {
			// Type 2 writes to the event key and 3 to the pavilion key; any other value saves
			// nothing.
			eventSearchList = (ArrayList<String>) CultureMapApplication
					.getInstance().sharedPreferencesSave
					.getItems("searcheventlist");
			// No stored history means starting a new list, so the keyword becomes the first entry.
			if (eventSearchList == null || eventSearchList.size() == 0) {
				eventSearchList = new ArrayList<String>();
			} else {
				// Drops any stored copy of the keyword so it is held only once, at the newest end
				// after the append below.
				for (int i = 0; i < eventSearchList.size(); i++) {
					if (keyWord.equals(eventSearchList.get(i))) {
						eventSearchList.remove(i);
					}
				}
				// At eight entries the oldest one (index 0) is dropped; for example [k1..k8] plus
				// "x" becomes [k2..k8, x], while a keyword equal to k3 is removed above and leaves
				// seven entries, so nothing else is dropped.
				if (eventSearchList.size() == 8) {
					eventSearchList.remove(0);
				}
			}
			// Appending at the end keeps the stored list oldest first; the screen reverses it.
			eventSearchList.add(keyWord);
			// Writes the updated list back under the event key.
			CultureMapApplication.getInstance().sharedPreferencesSave.setItems("searcheventlist",eventSearchList);
		} else if (type == Static.INDEX_PAVILION) {
			// Same steps as the event branch, applied to the venue key.
			pavilionSearchList = (ArrayList<String>) CultureMapApplication
					.getInstance().sharedPreferencesSave
					.getItems("searchpavilionlist");
			if (pavilionSearchList == null || pavilionSearchList.size() == 0) {
				pavilionSearchList = new ArrayList<String>();
			} else {
				for (int i = 0; i < pavilionSearchList.size(); i++) {
					if (keyWord.equals(pavilionSearchList.get(i))) {
						pavilionSearchList.remove(i);
					}
				}
				// Keeps venue history at eight entries by dropping the oldest before appending.
				if (pavilionSearchList.size() == 8) {
					pavilionSearchList.remove(0);
				}
			}
			pavilionSearchList.add(keyWord);
			// Writes the updated venue list back to preferences.
			CultureMapApplication.getInstance().sharedPreferencesSave.setItems("searchpavilionlist",pavilionSearchList);
		}
	}

}
