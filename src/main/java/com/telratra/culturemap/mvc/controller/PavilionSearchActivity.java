/*
 * Shows a paged list of places that can be narrowed by keyword, sort order, place type, area or
 * subway line, and learning stage, and opens a detail screen for a tapped row. Intent extras
 * supply the keyword and optional preset filters, and getParams copies those presets into the
 * filter strings. initView then requests the filter options and the first page at the same time.
 * Choosing a dropdown row changes one filter string, resets paging and sends a new query. List
 * responses replace the rows on page 1 and append them on later pages, while curMode, page and
 * hasMore decide whether a pull or reaching the bottom reloads or loads the next page.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.adapter.AreaListAdatper;
import com.telratra.culturemap.adapter.LearningStageListAdatper;
import com.telratra.culturemap.adapter.PavilionListAdatper;
import com.telratra.culturemap.adapter.SmartSortListAdatper;
import com.telratra.culturemap.adapter.SubwayListAdatper;
import com.telratra.culturemap.adapter.TypeListAdatper;
import com.telratra.culturemap.model.Area;
import com.telratra.culturemap.model.LearningStage;
import com.telratra.culturemap.model.Pavilion;
import com.telratra.culturemap.model.PlaceType;
import com.telratra.culturemap.model.SmartSort;
import com.telratra.culturemap.model.Subway;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PavilionSearchActivity extends BaseActivity{
    
    private Context mContext; 
    private Dialog mDialog;
	private SystemBarTintManager manager;
	//筛选
	private RelativeLayout allFilterTypeLayout;
	private RelativeLayout smartSortLayout;
	private RelativeLayout typeLayout;
	private RelativeLayout areaLayout; 
	private RelativeLayout learningStageLayout;
	
	private TextView smartSortTextView;  //筛选titlel
	private TextView typeTextView;
	private TextView areaTextView;
	private TextView learningStageTextView;
	private ImageView smartSortIcon;
	private ImageView typeIcon;
	private ImageView areaIcon;
	private ImageView learningStageIcon;
	private ImageView smartSortTriangle;
	private ImageView typeTriangle;
	private ImageView areaTriangle;
	private ImageView learningStageTriangle;
	
	
	private CustomTitileView customTitileView;
	
	private TextView searchPavilionTextView;
	private ImageView searchClearImageView;//清除key
	private ImageView selfCenterImageView;//个人中心
	private RelativeLayout noSearchLayout;//无key
	private RelativeLayout noResultLayout;//无结果
	private RelativeLayout noNetWorkLayout;//无网络
	private RelativeLayout searchRelativeLayout;

	/**
	 * Option lists for the four dropdowns, filled only by pavilionFilterTypeListResponseListener.
	 * Each list is cleared and refilled in place, and its adapter is then notified.
	 */
	private ArrayList<SmartSort> smartSortItems = new ArrayList<SmartSort>();
	private ArrayList<PlaceType> typeItems = new ArrayList<PlaceType>();
	private ArrayList<LearningStage> learningStageItems = new ArrayList<LearningStage>();
	private ArrayList<Area> areaItems = new ArrayList<Area>();
	private ArrayList<Subway> subwayItems = new ArrayList<Subway>();
	private int index = -1;
	/**
	 * Preset pid values parsed from intentParams, or -1 for none. The options response looks for
	 * the row whose pid matches, marks it as selected, and then sets the value back to -1 so a
	 * later reload of the options does not apply it again.
	 */
	private int sortIndex = -1;
	private int typeIndex = -1;
	private int areaIndex = -1;
	private int subwayIndex = -1;
	private int stageIndex = -1;

	//pavilionListView
	private PullToRefreshListView pavilionPullToRefreshListView;
	private PavilionListAdatper pavilionListAdatper;
	private ArrayList<Pavilion> pavilionListItems = new ArrayList<Pavilion>();

	/**
	 * Overwritten with the full query on every list request, so it always holds the newest URL
	 * sent.
	 */
	private String pavilionListViewurl ="https://api.example/place/list";
	/**
	 * Filter values placed in the query string; an empty string sends the key with no value. area
	 * and subway share one tab, and picking either one clears the other.
	 */
	private String sort ="";
	private String area ="";
	private String subway ="";
	private String type ="";
	private String stage ="";
	
	/**
	 * Read again from shared preferences on every request, falling back to "0".
	 */
	private String longitude ="";
	private String latitude ="";
	/**
	 * One-based page number. totalPage comes from the last list response, and hasMore becomes
	 * false once page reaches it.
	 */
	private int page = 1;
	private int pageSize = 15;
	private int totalPage = 0;
	private boolean hasMore = true;
	
	private Handler handler = new Handler();
	/**
	 * Tells onRefresh which end started the refresh: PULL_FROM_END asks for the next page, and
	 * anything else reloads from page 1.
	 */
	private Mode curMode =  Mode.PULL_FROM_START; 
	
	private int tempVisibleItem = 1; 
	private ListView smartSortListView;
	private ListView typeListView;
	private ListView learningStageListView;
	private LinearLayout areaListLayout;
	private ListView areaListView;
	private TextView areaselectTextView;
	private ListView subwayListView;
	private TextView subwayselectTextView;
	
	
	private RelativeLayout filterTypeListViewLayout;
	private SmartSortListAdatper smartSortAdatper;
	private TypeListAdatper typeAdatper;
	private LearningStageListAdatper learningStageAdatper;
	private AreaListAdatper areaAdatper;
	private SubwayListAdatper subwayAdatper;
	/**
	 * Replaced by the intent extra, which can be null; initView turns null into an empty string
	 * before it is used.
	 */
	private String keyWord = " ";
	private View clickNotListener;

	private String intentParams = "";

	/**
	 * Set to true by each list request and cleared the first time the bottom is reached with no
	 * more pages, so the "no more data" toast shows at most once per request.
	 */
	private boolean isFirstBottom = false;
	
	@Override
	public void initIntentParam(Intent intent) {
		// Both extras are read with getStringExtra, which returns null when an extra is absent.
		keyWord = intent.getStringExtra("keyWord");
		intentParams = intent.getStringExtra("intentParams");
		// Presets are parsed only when the extra holds text; otherwise every filter string stays
		// empty and every preset index stays -1.
		if(null != intentParams && !"".equals(intentParams)){
			getParams(intentParams);
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_pavilionsearch);

		manager = new SystemBarTintManager(this);
        Util.systemBarTint(manager, R.color.navi_yellow);
		
		mContext = this;
        mDialog = Util.createLoadingDialog(mContext, "加载中...");
		    
		// Starting at page 1 makes the first list response replace any rows rather than append to
		// them.
		page = 1;
        
		searchRelativeLayout = (RelativeLayout) findViewById(R.id.searchlayout);
		selfCenterImageView = (ImageView) findViewById(R.id.selfcenter);
 		searchPavilionTextView = (TextView) findViewById(R.id.search_pavilion_textview);
 		searchClearImageView = (ImageView) findViewById(R.id.search_clear_imageview);
 		noSearchLayout = (RelativeLayout) findViewById(R.id.no_search_layout);
 		noNetWorkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
 		noResultLayout = (RelativeLayout) findViewById(R.id.no_result_layout);
 		
 		searchRelativeLayout.setOnClickListener(searchClickListener);
 		selfCenterImageView.setOnClickListener(selfCenterClickListener);
 		noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener);
 		noSearchLayout.setOnClickListener(searchClickListener);
 		
 		// With a keyword, the search bar shows it along with the clear icon. Without one, the
 		// no-search layout is shown instead, and tapping it also opens the search page.
 		if (keyWord!=null&&!"".equals(keyWord)) {
 			searchClearImageView.setVisibility(View.VISIBLE);
 			noSearchLayout.setVisibility(View.GONE);
 			searchRelativeLayout.setVisibility(View.VISIBLE);
		}else {
			keyWord = "";
			noSearchLayout.setVisibility(View.VISIBLE);
 			searchRelativeLayout.setVisibility(View.GONE);
 			searchClearImageView.setVisibility(View.INVISIBLE);
		}
 		// keyWord is non-null by this point, because the else branch above replaces null with an
 		// empty string.
 		searchPavilionTextView.setText(""+keyWord);
 		
		initCustomTitleView();
		initAllFilterTypeView();
		initSmartSortListView();
		initTypeListView();
		initLearningStageListView();
		initAreaListLayoutView();
		
		// The loading dialog is dismissed by the list response listener or the list error
		// listener.
		if(mContext != null && mDialog != null)
            mDialog.show();
		// The list query already carries any preset filter values. The preset labels and selected
		// rows have to wait for this options response, because the names only come from it.
		sendHttpGet("https://api.example/place/placetype", pavilionFilterTypeListResponseListener, pavilionFilterTypeListErrorListener);
		sendHttpGetPavilionListView();
 		// The list listeners use pavilionPullToRefreshListView and pavilionListAdatper, which this
 		// call creates, so they rely on the list response being handled after initView returns.
 		initPavilionListView();
	}

	/**
	 * Looks up the four filter tabs with their labels, icons and triangle markers, plus the shared
	 * overlay behind the dropdowns. Each tab's listener opens its own dropdown, and a tap on the
	 * overlay closes whichever dropdown is open.
	 */
	private void initAllFilterTypeView(){
		allFilterTypeLayout = (RelativeLayout) findViewById(R.id.allfiltertype_layout);
		smartSortLayout = (RelativeLayout) findViewById(R.id.smartsort_layout);
		areaLayout = (RelativeLayout) findViewById(R.id.area_layout);
		typeLayout = (RelativeLayout) findViewById(R.id.type_layout);
		learningStageLayout = (RelativeLayout) findViewById(R.id.learningstage_layout);
		
		smartSortTextView = (TextView) findViewById(R.id.smartsort_txt);
		areaTextView = (TextView) findViewById(R.id.area_txt);
		typeTextView = (TextView) findViewById(R.id.type_txt);
		learningStageTextView = (TextView) findViewById(R.id.learningstage_txt);
		
		smartSortIcon = (ImageView) findViewById(R.id.smartsort_icon);
		areaIcon = (ImageView) findViewById(R.id.area_icon);
		typeIcon = (ImageView) findViewById(R.id.type_icon);
		learningStageIcon = (ImageView) findViewById(R.id.learningstage_icon);
		smartSortTriangle = (ImageView) findViewById(R.id.smartsort_triangle);
		areaTriangle = (ImageView) findViewById(R.id.area_triangle);
		typeTriangle = (ImageView) findViewById(R.id.type_triangle);
		learningStageTriangle = (ImageView) findViewById(R.id.learningstage_triangle);
		
		filterTypeListViewLayout = (RelativeLayout) findViewById(R.id.filtertypelistview_layout);
		areaListLayout = (LinearLayout) findViewById(R.id.arealist_layout);
		
		smartSortLayout.setOnClickListener(smartSortClickListener);
		filterTypeListViewLayout.setOnClickListener(DismissClickListener);
		areaLayout.setOnClickListener(areaClickListener);
		typeLayout.setOnClickListener(typeClickListener);
		learningStageLayout.setOnClickListener(learningStageClickListener);
	}
	
	/**
	 * Choosing a sort row rebuilds the adapter with that position selected, closes the dropdown
	 * and the overlay, resets the tab icon, shows the row name, sets sort to the row's pid and
	 * reloads the list.
	 */
	private void initSmartSortListView(){
		smartSortListView = (ListView) findViewById(R.id.smartsort_listview);
		
		smartSortAdatper = new SmartSortListAdatper(getActivity(), smartSortItems,sortIndex);
		smartSortListView.setAdapter(smartSortAdatper);	
		
		smartSortListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				smartSortAdatper = new SmartSortListAdatper(getActivity(),smartSortItems, position);
				smartSortListView.setAdapter(smartSortAdatper);	
				smartSortListView.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
				smartSortTextView.setText(smartSortItems.get(position).getName());
				sort = String.valueOf(smartSortItems.get(position).getPid());
				// clickRefreshListView has to run before the request, so that page is already 1
				// when the URL is built and the response replaces the list instead of appending to
				// it.
				clickRefreshListView();
				sendHttpGetPavilionListView();
			}
  		});
	}
	
	/**
	 * Works like the sort dropdown, but stores the chosen row's pid in type.
	 */
	private void initTypeListView(){
		typeListView = (ListView) findViewById(R.id.type_listview);
		
		typeAdatper = new TypeListAdatper(getActivity(), typeItems,typeIndex);
		typeListView.setAdapter(typeAdatper);	
		
		typeListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				typeAdatper = new TypeListAdatper(getActivity(),typeItems, position);
				typeListView.setAdapter(typeAdatper);	
				typeListView.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
				typeTextView.setText(typeItems.get(position).getName());
				type = String.valueOf(typeItems.get(position).getPid());
				clickRefreshListView();
				sendHttpGetPavilionListView();
			}
  		});
	}
	
	/**
	 * Works like the sort dropdown, but stores the chosen row's pid in stage.
	 */
	private void initLearningStageListView(){
		learningStageListView = (ListView) findViewById(R.id.learningstage_listview);
		
		learningStageAdatper = new LearningStageListAdatper(getActivity(), learningStageItems,stageIndex);
		learningStageListView.setAdapter(learningStageAdatper);	
		
		learningStageListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				learningStageAdatper = new LearningStageListAdatper(getActivity(),learningStageItems, position);
				learningStageListView.setAdapter(learningStageAdatper);	
				learningStageListView.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
				learningStageTextView.setText(learningStageItems.get(position).getName());
				stage = String.valueOf(learningStageItems.get(position).getPid());
				clickRefreshListView();
				sendHttpGetPavilionListView();
			}
  		});
	}
	/**
	 * Area and subway live in one panel, with two selector labels that switch which list is
	 * visible. A choice from either list closes the whole panel and the overlay.
	 */
	private void initAreaListLayoutView(){
		areaselectTextView = (TextView) findViewById(R.id.areaselect);
		areaListView = (ListView) findViewById(R.id.area_listview);
		
		areaAdatper = new AreaListAdatper(getActivity(), areaItems,areaIndex);
		areaListView.setAdapter(areaAdatper);	
		
		areaselectTextView.setOnClickListener(areaSelectClickListener);
		areaListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				areaAdatper = new AreaListAdatper(getActivity(),areaItems, position);
				areaListView.setAdapter(areaAdatper);
				areaListLayout.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				areaTextView.setText(areaItems.get(position).getName());
				area = String.valueOf(areaItems.get(position).getPid());
				
				// Area and subway filters exclude each other. Picking an area rebuilds the subway
				// adapter with -1, so no subway row is selected, and clears subway; the subway
				// handler below does the same in reverse.
				subwayAdatper = new SubwayListAdatper(mContext, subwayItems,-1);
				subwayListView.setAdapter(subwayAdatper);	
				subway ="";
				
				clickRefreshListView();
				sendHttpGetPavilionListView();
			}
  		});
		
		subwayselectTextView = (TextView) findViewById(R.id.subwayselect);
		subwayListView = (ListView) findViewById(R.id.subway_listview);
		
		subwayAdatper = new SubwayListAdatper(getActivity(), subwayItems,subwayIndex);
		subwayListView.setAdapter(subwayAdatper);	
		
		subwayselectTextView.setOnClickListener(subwaySelectClickListener);
		subwayListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				subwayAdatper = new SubwayListAdatper(getActivity(),subwayItems, position);
				subwayListView.setAdapter(subwayAdatper);	
				areaListLayout.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				// The subway name goes into the area tab label, because both filters share that
				// tab.
				areaTextView.setText(subwayItems.get(position).getName());
				subway = String.valueOf(subwayItems.get(position).getPid());
				
				areaAdatper = new AreaListAdatper(mContext, areaItems,-1);
				areaListView.setAdapter(areaAdatper);	
				area ="";
				
				clickRefreshListView();
				sendHttpGetPavilionListView();
			}
  		});
		
		// An empty listener still makes the view clickable, so taps on it are consumed here and do
		// nothing.
		clickNotListener = findViewById(R.id.clicknotlistener);
		clickNotListener.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	/**
	 * Toggles the sort dropdown and the overlay, closes the other three dropdowns and moves the
	 * triangle marker under the sort tab. The sort icon and the overlay then follow whether the
	 * dropdown ended up visible, so a second tap on an open tab closes it. The other three icons
	 * are set to the down arrow every time.
	 */
	private void smartSortClickEvent(){
		Util.showOrDismissView(smartSortListView, true);
		Util.showOrDismissView(filterTypeListViewLayout, true);
		
		Util.dismissView(typeListView, true);
		Util.dismissView(learningStageListView, true);
		Util.dismissView(areaListLayout, true);
		
		
		Util.showView(smartSortTriangle);
		Util.dismissView(areaTriangle, false);
		Util.dismissView(typeTriangle, false);
		Util.dismissView(learningStageTriangle, false);
		
		if (smartSortListView.getVisibility()==View.VISIBLE) {
			smartSortIcon.setBackgroundResource(R.drawable.filterup_icon);
			filterTypeListViewLayout.setVisibility(View.VISIBLE);
		}else {
			smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
			filterTypeListViewLayout.setVisibility(View.GONE);
		}
		areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
		typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
		learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}
	
	/**
	 * Same steps for the type tab, except the overlay is not toggled first; it is set afterwards
	 * only from the type list's final visibility.
	 */
	private void typeClickEvent(){
		Util.showOrDismissView(typeListView, true);
		
		Util.dismissView(smartSortListView, true);
		Util.dismissView(learningStageListView, true);
		Util.dismissView(areaListLayout, true);
		
		Util.showView(typeTriangle);
		Util.dismissView(areaTriangle, false);
		Util.dismissView(smartSortTriangle, false);
		Util.dismissView(learningStageTriangle, false);
		
		if (typeListView.getVisibility()==View.VISIBLE) {
			typeIcon.setBackgroundResource(R.drawable.filterup_icon);
			filterTypeListViewLayout.setVisibility(View.VISIBLE);
		}else {
			typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
			filterTypeListViewLayout.setVisibility(View.GONE);
		}
		areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
		smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
		learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}
	
	/**
	 * Same steps as smartSortClickEvent, applied to the learning stage tab.
	 */
	private void learningStageClickEvent(){
		Util.showOrDismissView(learningStageListView, true);
		Util.showOrDismissView(filterTypeListViewLayout, true);
		
		Util.dismissView(smartSortListView, true);
		Util.dismissView(typeListView, true);
		Util.dismissView(areaListLayout, true);
		
		Util.showView(learningStageTriangle);
		Util.dismissView(areaTriangle, false);
		Util.dismissView(typeTriangle, false);
		Util.dismissView(smartSortTriangle, false);
		
		if (learningStageListView.getVisibility()==View.VISIBLE) {
			learningStageIcon.setBackgroundResource(R.drawable.filterup_icon);
			filterTypeListViewLayout.setVisibility(View.VISIBLE);
		}else {
			learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
			filterTypeListViewLayout.setVisibility(View.GONE);
		}
		areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
		typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
		smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}
	
	/**
	 * Same steps for the area tab. Here the toggled view is the whole area and subway panel rather
	 * than a single list.
	 */
	private void areaClickEvent(){
		Util.showOrDismissView(areaListLayout, true);
		Util.showOrDismissView(filterTypeListViewLayout, true);
		
		Util.dismissView(smartSortListView, true);
		Util.dismissView(typeListView, true);
		Util.dismissView(learningStageListView, true);
		
		Util.showView(areaTriangle);
		Util.dismissView(learningStageTriangle, false);
		Util.dismissView(typeTriangle, false);
		Util.dismissView(smartSortTriangle, false);
		
		if (areaListLayout.getVisibility()==View.VISIBLE) {
			areaIcon.setBackgroundResource(R.drawable.filterup_icon);
			filterTypeListViewLayout.setVisibility(View.VISIBLE);
		}else {
			areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
			filterTypeListViewLayout.setVisibility(View.GONE);
		}
		learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
		typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
		smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}

	private void initPavilionListView() { 
		pavilionPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pavilionpulltorefreshlistview);
		pavilionPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// PULL_FROM_END is set only by onLastItemVisible, so that path asks for the next
				// page. A pull from the top resets page and hasMore and waits Static.REFRESH_TIME
				// before reloading.
				if (curMode == Mode.PULL_FROM_END) {
					page = page + 1;
					sendHttpGetPavilionListView();
				} else {
					page = 1;
					hasMore = true;
					handler.postDelayed(new Runnable() {
						public void run() {
							sendHttpGetPavilionListView();
						}
					}, Static.REFRESH_TIME);
				}
			}
		});
		pavilionListAdatper = new PavilionListAdatper(mContext, pavilionListItems);
		pavilionPullToRefreshListView.setAdapter(pavilionListAdatper);
		pavilionPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Starting a refresh at the end changes the mode first, so onRefresh sees
				// PULL_FROM_END and increments page. The isRefreshing check keeps a second load
				// from starting while one is already running.
				if (hasMore & !pavilionPullToRefreshListView.isRefreshing()) {
					curMode = PullToRefreshBase.Mode.PULL_FROM_END;
					pavilionPullToRefreshListView.setMode(curMode);
					pavilionPullToRefreshListView.setRefreshing();
				} else if (!hasMore) {
					// Once every page is loaded, only the first time the bottom is reached after a
					// request shows the toast; isFirstBottom is then cleared until the next
					// request.
					if(isFirstBottom){
						Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();						
					}
					isFirstBottom = false;
				}
			}
		});
		pavilionPullToRefreshListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		pavilionPullToRefreshListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				Intent intent = new Intent();
				intent.setClass(getActivity(), PavilionDetailsActivity.class);
				// The tapped position is one more than the index into pavilionListItems, so the
				// first row, at position 1, opens item 0.
				intent.putExtra("pavilionName", pavilionListItems.get(position-1).getPlaceName());
				intent.putExtra("placeId", pavilionListItems.get(position-1).getPid());
				startActivity(intent);
			}
  		});
	}

	private void sendHttpGetPavilionListView(){
		// Presets (intentParams, as from an event page) were copied into sort, type, subway, area and
		// stage by getParams, so the filter keys carry them once, and the user's later choice
		// replaces them.
		// Without a saved location, "0" is sent for both coordinates.
		longitude = CultureMapApplication.getInstance().sharedPreferencesSave.getString("longitude", "0");
		latitude = CultureMapApplication.getInstance().sharedPreferencesSave.getString("latitude", "0");
		// For example, with sort "2", no other filters, no saved location and page 1, the query
		// becomes
		// sort=2&area=&subway=&type=&stage=&longitude=0&latitude=0&page=1&pageSize=15&keyword=
		// followed by the keyword passed through Util.encode. Only the keyword goes through
		// Util.encode.
		pavilionListViewurl ="https://api.example/place/list?sort="+sort+"&area="+area+"&subway="+subway+"&type="+type+"&stage="+stage+"&longitude="+longitude+"&latitude="+latitude+"&page="+page+"&pageSize="+pageSize+"&keyword="+Util.encode(keyWord);
		// Re-arms the one-time "no more data" toast for this new query.
		isFirstBottom = true;
		// The URL is captured at send time, so the listener can compare it with the field, which
		// any later request overwrites.
		final String url = pavilionListViewurl;
		sendHttpGet(pavilionListViewurl, new Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				// An answer to an earlier query (another filter or page) that comes after a newer
				// request was sent is dropped, so it neither replaces nor extends the newer list.
				if (url.equals(pavilionListViewurl)) {
					pavilionListViewResponseListener.onResponse(response);
				}
			}
		}, pavilionListViewErrorListener);
	}
	
	/**
	 * Splits on "&" and keeps the text after the first "=" of each part whose text contains a
	 * known key. For example, "sort=2&area=7" sets sort to "2" and sortIndex to 2, and area to "7"
	 * and areaIndex to 7. A part like "type=" leaves type empty and typeIndex at -1.
	 */
	private void getParams(String paramsStr){
		String[] split = paramsStr.split("&");
		for (int i = 0; i < split.length; i++) {
			if (split[i].contains("sort=")) {
				sort = split[i].substring(split[i].indexOf("=") + 1);
				Log.e(getActvityTag(), "sort = " + sort);
				
				if(null != sort && !"".equals(sort)){
					// The index is parsed only from a non-empty value; a value that is not a
					// decimal integer makes Integer.parseInt throw NumberFormatException.
					sortIndex = Integer.parseInt(sort);
				}
					
			}
			if (split[i].contains("type=")) {
				type = split[i].substring(split[i].indexOf("=") + 1);
				Log.e(getActvityTag(), "type = " + type);
				
				if(null != type && !"".equals(type)){
					typeIndex = Integer.parseInt(type);
				}
			}
			if (split[i].contains("subway=")) {
				subway = split[i].substring(split[i].indexOf("=") + 1);
				Log.e(getActvityTag(), "subway = " + subway);
				
				if(null != subway && !"".equals(subway)){
					subwayIndex = Integer.parseInt(subway);
				}
			}
			if (split[i].contains("area=")) {
				area = split[i].substring(split[i].indexOf("=") + 1);
				Log.e(getActvityTag(), "area = " + area);
				
				if(null != area && !"".equals(area)){
					areaIndex = Integer.parseInt(area);
				}
			}
			if (split[i].contains("stage=")) {
				stage = split[i].substring(split[i].indexOf("=") + 1);
				Log.e(getActvityTag(), "stage = " + stage);
				
				if(null != stage && !"".equals(stage)){
					stageIndex = Integer.parseInt(stage);
				}
			}
		}
	}

	/**
	 * Clears all five option lists and then fills each one from its own array under retData. Every
	 * array is parsed in its own try block, so if one array is missing or malformed that list
	 * stays empty while the others still fill.
	 */
	Listener<JSONObject> pavilionFilterTypeListResponseListener = new Listener<JSONObject>() {
		public void onResponse(JSONObject response) {
			smartSortItems.clear();
			typeItems.clear();
			areaItems.clear();
			subwayItems.clear();
			learningStageItems.clear();
			List<SmartSort> smartSortList = new ArrayList<SmartSort>();
			JSONArray smartSortArray = null;
			try {
				smartSortArray = ((JSONObject) response.get("retData")).getJSONArray("sortList");
				Log.e("", smartSortArray.toString());
				if(smartSortArray != null){
					smartSortList = SmartSort.getSmartSortList(smartSortArray.toString());
					for (SmartSort smartSort : smartSortList) {
						smartSortItems.add(smartSort);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//areaList
			List<Area> areaList = new ArrayList<Area>();
			JSONArray areaArray = null;
			try {
				areaArray = ((JSONObject) response.get("retData")).getJSONArray("areaList");
				Log.e("", areaArray.toString());
				if(areaArray != null){
					areaList = Area.getAreaList(areaArray.toString());
					for (Area area : areaList) {
						areaItems.add(area);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//placeType
			List<PlaceType> placeTypeList = new ArrayList<PlaceType>();
			JSONArray placeTypeArray = null;
			try {
				placeTypeArray = ((JSONObject) response.get("retData")).getJSONArray("placeType");
				Log.e("", placeTypeArray.toString());
				if(placeTypeArray != null){
					placeTypeList = PlaceType.getPlaceTypeList(placeTypeArray.toString());
					for (PlaceType placeType : placeTypeList) {
						typeItems.add(placeType);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//subway
			List<Subway> subwayList = new ArrayList<Subway>();
			JSONArray subwayArray = null;
			try {
				subwayArray = ((JSONObject) response.get("retData")).getJSONArray("subwayList");
				Log.e("", subwayArray.toString());
				if(subwayArray != null){
					subwayList = Subway.getSubwayList(subwayArray.toString());
					for (Subway subway : subwayList) {
						subwayItems.add(subway);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//stage
			List<LearningStage> learningStageList = new ArrayList<LearningStage>();
			JSONArray learningStageArray = null;
			try {
				learningStageArray = ((JSONObject) response.get("retData")).getJSONArray("stageList");
				Log.e("", learningStageArray.toString());
				if(learningStageArray != null){
					learningStageList = LearningStage.getLearningStageList(learningStageArray.toString());
					for (LearningStage learningStage : learningStageList) {
						learningStageItems.add(learningStage);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// A preset index holds a pid, not a position. The loop finds the row with that pid,
			// shows its name on the tab and rebuilds the adapter with the row's position as the
			// selection. For example, sortIndex 2 matched at position 0 gives selection 0.
			if(smartSortItems != null && smartSortItems.size() != 0 && sortIndex != -1){
				for (int i = 0; i < smartSortItems.size(); i++) {
					if(smartSortItems.get(i).getPid() == sortIndex){
						smartSortTextView.setText(smartSortItems.get(i).getName());
						smartSortAdatper = new SmartSortListAdatper(getActivity(), smartSortItems,i);
						smartSortListView.setAdapter(smartSortAdatper);	
						break;
					}
				}
				// Cleared whether or not a row matched, so a reload of the options (from the
				// no-network view) does not reapply the preset over the user's choice.
				sortIndex = -1;
			}
			
			if(typeItems != null && typeItems.size() != 0 && typeIndex != -1){
				for (int i = 0; i < typeItems.size(); i++) {
					if(typeItems.get(i).getPid() == typeIndex){
						typeTextView.setText(typeItems.get(i).getName());
						typeAdatper = new TypeListAdatper(getActivity(),typeItems, i);
						typeListView.setAdapter(typeAdatper);	
						break;
					}
				}
				typeIndex = -1;
			}
			
			if(areaItems != null && areaItems.size() != 0 && areaIndex != -1){
				for (int i = 0; i < areaItems.size(); i++) {
					if(areaItems.get(i).getPid() == areaIndex){
						areaTextView.setText(areaItems.get(i).getName());
						areaAdatper = new AreaListAdatper(getActivity(),areaItems, i);
						areaListView.setAdapter(areaAdatper);	
						break;
					}
				}
				areaIndex = -1;
			}
			
			if(subwayItems != null && subwayItems.size() != 0 && subwayIndex != -1){
				for (int i = 0; i < subwayItems.size(); i++) {
					if(subwayItems.get(i).getPid() == subwayIndex){
						// A subway preset also writes to the area tab label, and it runs after the
						// area check, so its name wins if both presets match.
						areaTextView.setText(subwayItems.get(i).getName());
						subwayAdatper = new SubwayListAdatper(getActivity(),subwayItems, i);
						subwayListView.setAdapter(subwayAdatper);	
						break;
					}
				}
				subwayIndex = -1;
			}
			
			if(learningStageItems != null && learningStageItems.size() != 0 && stageIndex != -1){
				for (int i = 0; i < learningStageItems.size(); i++) {
					if(learningStageItems.get(i).getPid() == stageIndex){
						learningStageTextView.setText(learningStageItems.get(i).getName());
						learningStageAdatper = new LearningStageListAdatper(getActivity(),learningStageItems, i);
						learningStageListView.setAdapter(learningStageAdatper);	
						break;
					}
				}
				stageIndex = -1;
			}
			// Every adapter is notified, including those that no preset rebuilt, so each dropdown
			// shows the refilled lists.
			smartSortAdatper.notifyDataSetChanged();
			typeAdatper.notifyDataSetChanged();
			areaAdatper.notifyDataSetChanged();
			subwayAdatper.notifyDataSetChanged();
			learningStageAdatper.notifyDataSetChanged();
		}
	};
	
	/**
     *  pavilionFilterType ListResponse Error
     */
    ErrorListener pavilionFilterTypeListErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	
        }
    };

	/**
	 * Dismisses the loading dialog and then merges the returned rows into pavilionListItems; the
	 * exception guard keeps a failure to dismiss from blocking the update.
	 */
	Listener<JSONObject> pavilionListViewResponseListener = new Listener<JSONObject>() {
		public void onResponse(JSONObject response) {
			try {
				if (mContext != null && mDialog != null) {
					if (mDialog.isShowing())
						mDialog.dismiss();
				}
			} catch (Exception e) {
			}
			ArrayList<Pavilion> pavilionList = new ArrayList<Pavilion>();
			// Page 1 means a new query or a reload, so the old rows are dropped; later pages
			// append to what is already shown.
			if (page == 1) {
				pavilionListItems.clear();
			}
			JSONArray pavilionArray = null;
			try {
				pavilionArray = ((JSONObject) response.get("retData")).getJSONArray("list");
				if(pavilionArray != null){
					pavilionList = Pavilion.getPavilionList(pavilionArray.toString());
					// optInt returns 0 when totalPage is absent, and with that value the check
					// below sets hasMore to false after any page.
					totalPage = ((JSONObject) response.get("retData")).optInt("totalPage");
					for (Pavilion pavilion : pavilionList) {
						pavilionListItems.add(pavilion);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pavilionListAdatper.notifyDataSetChanged();
			// For example, with totalPage 3, loading page 2 keeps hasMore true, and loading page 3
			// sets it false so that reaching the bottom only shows the toast.
			if (page >= totalPage) {
				hasMore = false;
			}
			// The list is shown only when it has rows; an empty result shows the no-result layout
			// and hides the list.
			if(pavilionListItems != null && pavilionListItems.size() != 0){
				Util.showView(pavilionPullToRefreshListView);
				Util.dismissView(noNetWorkLayout, true);
				Util.dismissView(noResultLayout, true);
				pavilionPullToRefreshListView.onRefreshComplete();
				// After a successful load-more, the mode goes back to PULL_FROM_START so the next
				// pull from the top reloads from page 1.
				if (curMode.equals(Mode.PULL_FROM_END)) {
					curMode = Mode.PULL_FROM_START;
					pavilionPullToRefreshListView.setMode(curMode);
				}
			}else {
				Util.showView(noResultLayout);
				Util.dismissView(noNetWorkLayout, true);
				Util.dismissView(pavilionPullToRefreshListView, true);
			}
		}
	};
	
	
    /**
     * pavilionListView ListResponse Error
     */
    ErrorListener pavilionListViewErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try{
                if(mContext != null && mDialog != null){
                    if(mDialog.isShowing())
                    	mDialog.dismiss();
                }
            }catch(Exception e){
            }
            // Any list request failure stops the refresh indicator and swaps the list for the
            // no-network layout, whose tap listener sends both requests again.
            pavilionPullToRefreshListView.onRefreshComplete();
    		Util.showView(noNetWorkLayout);
			Util.dismissView(noResultLayout, true);
			Util.dismissView(pavilionPullToRefreshListView, true);
        }
    };

    private void initCustomTitleView(){
 		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
 		// The title bar's left button finishes this screen.
 		customTitileView.showLeftButton(backIconClickListener);
 	}
 	
    OnClickListener backIconClickListener = new OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			finish();
 		}
 	};
 	
 	/**
 	 * Opens the search page for places and finishes this screen, so a new search starts a fresh
 	 * instance of this screen instead of returning to this one.
 	 */
 	OnClickListener searchClickListener = new OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("searchType", Static.INDEX_PAVILION);
			intent.setClass(PavilionSearchActivity.this, SearchPageActivity.class);
			startActivity(intent);
			finish();
		}
	};
	OnClickListener selfCenterClickListener = new OnClickListener(){
		public void onClick(View v) {
			
		}
	};
	
	OnClickListener noNetWorkReloadClickListener = new OnClickListener(){
		public void onClick(View v) {
			// Sends the same two requests as initView, keeping the current filters and page, and
			// shows no loading dialog.
			sendHttpGet("https://api.example/place/placetype", pavilionFilterTypeListResponseListener, pavilionFilterTypeListErrorListener);
			sendHttpGetPavilionListView();
		}
	};
	
	//smartsort
	OnClickListener smartSortClickListener = new OnClickListener(){
	      public void onClick(View v){
	    	  smartSortClickEvent();
	      }
	};
	
	//type
	OnClickListener typeClickListener = new OnClickListener(){
	      public void onClick(View v){
	    	  typeClickEvent();
	      }
	};
	
	//learningStage
	OnClickListener learningStageClickListener = new OnClickListener(){
	      public void onClick(View v){
	    	  learningStageClickEvent();
	      }
	};

	//area
	OnClickListener areaClickListener = new OnClickListener(){
	      public void onClick(View v){
	    	  areaClickEvent();
	      }
	};
	
	/**
	 * A tap on the overlay hides it along with any open dropdown, and sets that tab's icon back to
	 * the down arrow. The triangle markers are left as they are.
	 */
	OnClickListener DismissClickListener = new OnClickListener(){
	      public void onClick(View v){
	    	  if (filterTypeListViewLayout.getVisibility()==View.VISIBLE) {
					filterTypeListViewLayout.setVisibility(View.GONE);
			  }
	    	  if (smartSortListView.getVisibility()==View.VISIBLE) {
					smartSortListView.setVisibility(View.GONE);
					smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
			  }
			  if (typeListView.getVisibility()==View.VISIBLE) {
					typeListView.setVisibility(View.GONE);
					typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
			  }
			  if (learningStageListView.getVisibility()==View.VISIBLE) {
					learningStageListView.setVisibility(View.GONE);
					learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
			  }
			  if (areaListLayout.getVisibility()==View.VISIBLE) {
					areaListLayout.setVisibility(View.GONE);
					areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
			  }
	      }
	};
	
	/**
	 * Switches the shared panel to the area list and highlights its selector label; the chosen
	 * filter does not change until a row is tapped.
	 */
	OnClickListener areaSelectClickListener = new OnClickListener(){
	      public void onClick(View v){
	    	  areaListView.setVisibility(View.VISIBLE);
	    	  subwayListView.setVisibility(View.GONE);
	    	  areaselectTextView.setBackgroundResource(R.color.white);
	    	  subwayselectTextView.setBackgroundResource(R.color.area_unselect);
	      }
	};
	
	OnClickListener subwaySelectClickListener = new OnClickListener(){
	      public void onClick(View v){
	    	  subwayListView.setVisibility(View.VISIBLE);
	    	  areaListView.setVisibility(View.GONE);
	    	  subwayselectTextView.setBackgroundResource(R.color.white);
	    	  areaselectTextView.setBackgroundResource(R.color.area_unselect);
	      }
	};
	
	/**
	 * Resets to page 1 so the next response replaces the list, and shows the refresh indicator at
	 * the top. curMode goes back to PULL_FROM_START too, so that a pending or failed load-more does
	 * not make the refresh ask for the next page.
	 */
	private void clickRefreshListView(){
		page = 1;
		curMode = Mode.PULL_FROM_START;
		pavilionPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		pavilionPullToRefreshListView.setRefreshing();
	}
	
}
