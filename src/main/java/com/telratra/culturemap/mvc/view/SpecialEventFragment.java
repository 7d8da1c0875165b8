/*
 * Shows a server-backed list of events that can be filtered, paged and refreshed, and opens a
 * detail screen when an event is tapped. initView clears the filters and paging. It then inflates
 * the layout, wires four filter tabs and sends two requests: a search-condition request whose
 * response fills the option lists, and a list request. The list request is built from the filter
 * strings, the stored coordinates and the current page. The list response replaces the rows when
 * page is 1 and appends them otherwise. Pulling down resets page to 1; reaching the last row while
 * hasMore is true switches curMode to PULL_FROM_END, so the next refresh callback increments page.
 * specialEventListItems and imgsList are filled together, one entry each per event, so a list
 * index points to the same event in both.
 */
package com.telratra.culturemap.mvc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.adapter.EventAreaListAdatper;
import com.telratra.culturemap.adapter.EventSmartSortListAdatper;
import com.telratra.culturemap.adapter.EventStatusListAdatper;
import com.telratra.culturemap.adapter.EventTypeListAdatper;
import com.telratra.culturemap.adapter.SpecialEventListAdatper;
import com.telratra.culturemap.model.EventArea;
import com.telratra.culturemap.model.EventPlace;
import com.telratra.culturemap.model.EventSmartSort;
import com.telratra.culturemap.model.EventStatus;
import com.telratra.culturemap.model.EventType;
import com.telratra.culturemap.model.SpecialEvent;
import com.telratra.culturemap.mvc.controller.HomeActivity;
import com.telratra.culturemap.mvc.controller.SearchPageActivity;
import com.telratra.culturemap.mvc.controller.SelfCenterActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsActivity;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动Fragment
 *
 */
public class SpecialEventFragment extends BaseFragment{

	/**
	 * Root view inflated in initView; every findViewById below searches it, so it must be set
	 * before any of the init methods run.
	 */
	private View specialEventFragmentView;
	
	private CustomTitileView customTitileView;
	
	/**
	 * Holds the single shared instance handed out by getInstance, so field values survive between
	 * separate inflations of the view.
	 */
	private static SpecialEventFragment specialEventFragment;
	
	private Context mContext;
	
	private Dialog mDialog;
	
	private RelativeLayout searchRelativeLayout;//搜索点击布局
    
    private RelativeLayout allFilterTypeLayout;//所有类型筛选布局
    
    private RelativeLayout noNetWorkLayout;//无网络时布局
    
    private RelativeLayout noResultLayout;//无结果时布局
	
	private RelativeLayout smartSortLayout;//智能排序布局
	private TextView smartSortTextView;//智能排序选项
	private ImageView smartSortIcon;//智能排序图标
	private ImageView smartSortTriangle;//智能排序小箭头
	/**
	 * Option rows for the sort tab, emptied and refilled by the search-condition response; a
	 * tapped row's pid becomes the sort parameter.
	 */
	private ArrayList<EventSmartSort> smartSortItems = new ArrayList<EventSmartSort>();
	private EventSmartSortListAdatper smartSortAdatper;
    private ListView smartSortListView;
	
	private RelativeLayout typeLayout;//类型布局
	private TextView typeTextView;//类型选项
	private ImageView typeIcon;//类型图标
    private ImageView typeTriangle;//类型小箭头
	/**
	 * Option rows for the type tab, filled from the "type" array of the search-condition response.
	 */
	private ArrayList<EventType> typeItems = new ArrayList<EventType>();
	private EventTypeListAdatper typeAdatper;
    private ListView typeListView;
	
	private RelativeLayout areaLayout;//区域布局
	private TextView areaTextView;//区域选项
	private ImageView areaIcon;//区域图标
    private ImageView areaTriangle;//区域小箭头
	/**
	 * Option rows for the area tab, filled from the "area" array of the search-condition response.
	 */
	private ArrayList<EventArea> areaItems = new ArrayList<EventArea>();
	private EventAreaListAdatper areaAdatper;
	private LinearLayout areaListLayout;
    private ListView areaListView;
	
	private RelativeLayout learningStageLayout;//学习阶段布局
	private TextView learningStageTextView;//学习阶段选项
	private ImageView learningStageIcon;//学习阶段图标
    private ImageView learningStageTriangle;//学习阶段小箭头
	/**
	 * Panel with the school-stage and status choices plus reset and confirm; choosing in it only
	 * stores stage or eventStatus, and no request is sent until confirm is tapped.
	 */
	private LinearLayout stageStatusLayout;
	private TextView preSchoolTextView;//学段
	private TextView primarySchoolTextView;
	private TextView middleSchoolTextView;
	private TextView vocationalSchoolTextView;
	private TextView seniorSchoolTextView;
	private TextView statusNotStartTextView;//状态
	private TextView statusApplyingTextView;
	private TextView statusActivingTextView;
	private TextView statusCompletedTextView;	
	private TextView reSetTextView;//重置
	private TextView confirmTextView;//确认
	/**
	 * Filled from the "status" array of the search-condition response; the status panel itself
	 * uses the fixed text views and the codes "1" to "4".
	 */
	private ArrayList<EventStatus> eventStatusItems = new ArrayList<EventStatus>();
	private EventStatusListAdatper eventStatusAdatper;
    private ListView eventStatusListView;
    private View clickNotListener;
    
    /**
     * Backdrop behind an open filter panel; its click listener takes taps outside the panel and
     * closes whatever is open.
     */
    private RelativeLayout filterTypeListViewLayout;
    
    private TextView subwayselectTextView;//地铁排序
    
    private TextView areaselectTextView;//区域排序

    /**
     * Initial selected position given to the three filter adapters before anything is tapped; -1
     * is not a valid row.
     */
    private int index = -1;
    
    private SpecialEventListAdatper specialEventListAdatper;
    private PullToRefreshListView specialEventPullToRefreshListView;
    private ArrayList<SpecialEvent> specialEventListItems = new ArrayList<SpecialEvent>();
    /**
     * Gets one entry only for events whose first place object is present and non-empty, so its
     * indices can differ from specialEventListItems.
     */
    private ArrayList<EventPlace> eventPlaceListItems = new ArrayList<EventPlace>();
    
    /**
     * Rebuilt in full by sendSpecialEventListViewRequest before each list request; the value set
     * here is replaced on the first call.
     */
    private String specialEventListViewurl = "https://culture.example/active/list";
	/**
	 * Filter strings sent as query parameters; an empty string sends the parameter with no value,
	 * e.g. "sort=&area=".
	 */
	private String sort = "";//排序
	private String area = "";//区域 
	private String eventStatus = "";//活动状态
	private String type = "";//活动分类 
	private String stage = "";//活动范围 
	private String longitude = "";//经度 
	private String latitude = "";//纬度 
	/**
	 * 1-based page number sent with each list request; it is reset to 1 by pull-down, filter
	 * changes and initView, and incremented only for load-more.
	 */
	private int page = 1;
	/**
	 * Rows asked for per page; with page 2 the request asks for rows 16 to 30.
	 */
	private int pageSize = 15;
	 //控制下拉刷新
    private Handler handler = new Handler();
	/**
	 * Tells onRefresh whether the current refresh is a load-more (PULL_FROM_END) or a reload from
	 * page 1 (any other mode).
	 */
	private PullToRefreshBase.Mode curMode = PullToRefreshBase.Mode.PULL_FROM_START;
	/**
	 * Last firstVisibleItem at which the bottom indicator was toggled; onScroll compares against
	 * it to detect scroll direction.
	 */
	private int tempVisibleItem = 0;//判断滑动方向的临时变量。
	/**
	 * Filled from retData.total; a page number at or above it means the last page has been
	 * reached.
	 */
	private int totalPage = 0;//总页数
	/**
	 * Gates load-more in onLastItemVisible; it is cleared when page reaches totalPage and set
	 * again by initView and pull-down.
	 */
	private boolean hasMore = true;//是否有更多数据
	/**
	 * Tracks whether the bottom indicator is currently shown, so onScroll toggles it only once per
	 * direction change.
	 */
	private boolean isFragmentIndicateShow = true;
	/**
	 * Set on each list request and cleared the first time the end is reached without more data, so
	 * the "no more data" toast appears at most once per request.
	 */
	private boolean isFirstBottom = false;
	
	HashMap<Integer, List<String>> fitSectionList = new HashMap<Integer, List<String>>();
	
	/**
	 * Image URL of the first picture per event, in the same order as specialEventListItems; an
	 * event without images contributes the literal string "null".
	 */
	List<String> imgsList = new ArrayList<String>();//索引0对应PullToRefreshListView的索引1

	/**
	 * Creates the instance lazily on the first call and returns the same object afterwards, so
	 * filter strings, page and the item lists carry over between visits.
	 */
	public static SpecialEventFragment getInstance(){
		if(specialEventFragment == null){
			specialEventFragment = new SpecialEventFragment();
		}
		return specialEventFragment;
	}
	
	@Override  
    public void onResume() {   
            // Recomputes the title-bar badge on every resume: with messageTotal 3 the red icon is
            // used, and with 0 or no stored value the plain one.
            super.onResume();      
            if(CultureMapApplication.getInstance().sharedPreferencesSave.getInt("messageTotal", 0) > 0){
    			customTitileView.setRightButtonImage(mContext, R.drawable.self_center_red, 24, false);
    		}else{
    				customTitileView.setRightButtonImage(mContext, R.drawable.self_center, 24, false);
            }
    }  
	
	@Override
	public View initView(LayoutInflater inflater,
                         ViewGroup container) {
		// Filters, page and hasMore are reset before any request is built, because the reused
		// singleton may still hold values from an earlier visit.
		filterInit();
		page = 1;
		hasMore = true;
		// mContext must be set before the dialog is created and before initCustomTitleView uses it
		// to set the title icon.
		mContext = getActivity();
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		specialEventFragmentView = inflater.inflate(R.layout.fragment_specialevent,container,false);
    	
    	searchRelativeLayout = (RelativeLayout)specialEventFragmentView.findViewById(R.id.searchlayout); 
        noNetWorkLayout = (RelativeLayout)specialEventFragmentView.findViewById(R.id.no_network_layout);
        noResultLayout = (RelativeLayout)specialEventFragmentView.findViewById(R.id.no_result_layout);
    	
    	searchRelativeLayout.setOnClickListener(searchClickListener);
    	noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener);
    	
    	// The panel inits must run before the list request goes out, since the click handlers and
    	// response handlers refer to the views they look up.
    	initCustomTitleView();
    	initAllFilterTypeView();
    	initSmartSortListView();
    	initTypeListView();
    	initStageStatusLayout();
    	initAreaListLayoutView();
    	
    	// The dialog is dismissed by either list listener, so it stays up until the first page
    	// answers or fails.
    	if(mContext != null && mDialog != null){
    		mDialog.show();
    	}
    	// Loads the option lists for sort, area, type and status; the list request below does not
    	// wait for it and goes out with the empty filters.
    	sendHttpGet("https://culture.example/active/searchCondition",specialEventFilterTypeListResponseListener,specialEventFilterTypeListErrorListener);
    	sendSpecialEventListViewRequest();
    	// The list response handler dereferences specialEventPullToRefreshListView, which is
    	// assigned only here, so this setup must have run before any list response is handled.
    	initSpecialEventListView();
	
		return specialEventFragmentView;
	}
   
	
	/**
	 * Looks up the four filter tabs with their labels, direction icons and small triangles, and
	 * attaches a click handler to each tab and to the backdrop.
	 */
	private void initAllFilterTypeView(){
		 allFilterTypeLayout = (RelativeLayout)specialEventFragmentView.findViewById(R.id.allfiltertype_layout);
		 
		 smartSortLayout = (RelativeLayout)specialEventFragmentView.findViewById(R.id.smartsort_layout);
		 areaLayout = (RelativeLayout)specialEventFragmentView.findViewById(R.id.area_layout);
		 typeLayout = (RelativeLayout)specialEventFragmentView.findViewById(R.id.type_layout);
		 learningStageLayout = (RelativeLayout)specialEventFragmentView.findViewById(R.id.learningstage_layout);
		 
		 smartSortTextView = (TextView)specialEventFragmentView.findViewById(R.id.smartsort_txt);
		 areaTextView = (TextView)specialEventFragmentView.findViewById(R.id.area_txt);
		 typeTextView = (TextView)specialEventFragmentView.findViewById(R.id.type_txt);
		 learningStageTextView = (TextView)specialEventFragmentView.findViewById(R.id.learningstage_txt);
		 
		 smartSortIcon = (ImageView)specialEventFragmentView.findViewById(R.id.smartsort_icon);
		 areaIcon = (ImageView)specialEventFragmentView.findViewById(R.id.area_icon);
		 typeIcon = (ImageView)specialEventFragmentView.findViewById(R.id.type_icon);
		 learningStageIcon = (ImageView)specialEventFragmentView.findViewById(R.id.learningstage_icon);
		 
		 smartSortTriangle = (ImageView)specialEventFragmentView.findViewById(R.id.smartsort_triangle);
		 areaTriangle = (ImageView)specialEventFragmentView.findViewById(R.id.area_triangle);
		 typeTriangle = (ImageView)specialEventFragmentView.findViewById(R.id.type_triangle);
		 learningStageTriangle = (ImageView)specialEventFragmentView.findViewById(R.id.learningstage_triangle);

		 filterTypeListViewLayout = (RelativeLayout)specialEventFragmentView.findViewById(R.id.filtertypelistview_layout);		
		 areaListLayout = (LinearLayout)specialEventFragmentView.findViewById(R.id.arealist_layout);
		 
		 smartSortLayout.setOnClickListener(smartSortClickListener);
		 filterTypeListViewLayout.setOnClickListener(DismissClickListener);//抢占listview的点击事件
		 areaLayout.setOnClickListener(areaClickListener);
		 typeLayout.setOnClickListener(typeClickListener);
		 learningStageLayout.setOnClickListener(learningStageClickListener);	
	}
	
	/**
	 * Binds the sort options list; tapping a row rebuilds the adapter with that row's position,
	 * closes the panel, shows the row's name on the tab, stores its pid as sort and reloads from
	 * page 1.
	 */
	private void initSmartSortListView(){
		
		smartSortListView = (ListView)specialEventFragmentView.findViewById(R.id.smartsort_listview);//智能排序筛选列表
		smartSortAdatper = new EventSmartSortListAdatper(getActivity(), smartSortItems, index);
    	smartSortListView.setAdapter(smartSortAdatper);
    	smartSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        		// A new adapter is built with the tapped position as its third argument instead of
        		// updating the old one.
        		smartSortAdatper = new EventSmartSortListAdatper(getActivity(), smartSortItems, position);
            	smartSortListView.setAdapter(smartSortAdatper);
            	smartSortListView.setVisibility(View.GONE);
            	filterTypeListViewLayout.setVisibility(View.GONE);
            	smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
            	smartSortTextView.setText(smartSortItems.get(position).getName());
            	sort = String.valueOf(smartSortItems.get(position).getPid());
            	// page is set back to 1 before the request, so the response clears the current
            	// rows instead of appending to them.
            	clickRefreshListView();
            	sendSpecialEventListViewRequest();
        	}
		});		
	}
	/**
	 * Same flow as the sort list, but the tapped row's pid goes into type and the type tab shows
	 * its name.
	 */
	private void initTypeListView(){
		
		typeListView = (ListView)specialEventFragmentView.findViewById(R.id.type_listview);//类型筛选列表
    	typeAdatper = new EventTypeListAdatper(getActivity(), typeItems, index);
    	typeListView.setAdapter(typeAdatper);
    	typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        		typeAdatper = new EventTypeListAdatper(getActivity(), typeItems, position);
        		typeListView.setAdapter(typeAdatper);
        		typeListView.setVisibility(View.GONE);
        		filterTypeListViewLayout.setVisibility(View.GONE);
        		typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
        		typeTextView.setText(typeItems.get(position).getName());
        		type = String.valueOf(typeItems.get(position).getPid());
        		clickRefreshListView();
        		sendSpecialEventListViewRequest();
        	}
		});		
	}
	
	/**
	 * Same flow as the sort list for areas; the whole areaListLayout is hidden rather than only
	 * the list view, and the row's pid goes into area.
	 */
	private void initAreaListLayoutView(){
		
		areaListView = (ListView)specialEventFragmentView.findViewById(R.id.area_listview);//区域筛选列表
		areaAdatper = new EventAreaListAdatper(getActivity(), areaItems, index);
		areaListView.setAdapter(areaAdatper);
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        		areaAdatper = new EventAreaListAdatper(getActivity(), areaItems, position);
        		areaListView.setAdapter(areaAdatper);
        		areaListLayout.setVisibility(View.GONE);
        		filterTypeListViewLayout.setVisibility(View.GONE);
        		areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
        		areaTextView.setText(areaItems.get(position).getName());
        		area = String.valueOf(areaItems.get(position).getPid());
        		clickRefreshListView();
        		sendSpecialEventListViewRequest();
        	}
		});		
	}
	
	/**
	 * Toggles the sort panel and closes the other three, then shows only the sort triangle. The
	 * direction icon and backdrop follow the visibility the sort list ends up with after the Util
	 * calls: up with the backdrop shown when the list is open, down with the backdrop hidden
	 * otherwise.
	 */
	private void smartSortClickEvent(){
		Util.showOrDismissView(smartSortListView,true);
		Util.showOrDismissView(filterTypeListViewLayout, true);
		Util.dismissView(typeListView, true);
		Util.dismissView(stageStatusLayout,true);
    	Util.dismissView(areaListLayout,true);
    	
    	Util.showView(smartSortTriangle);
    	Util.dismissView(areaTriangle,false);
    	Util.dismissView(typeTriangle,false);
    	Util.dismissView(learningStageTriangle,false);
		// Visibility is read after the Util calls, so the icon matches the panel's new state
		// rather than its state before the tap.
		if(smartSortListView.getVisibility() == View.VISIBLE){//列表展开时,图标变向上
    		smartSortIcon.setBackgroundResource(R.drawable.filterup_icon);
    		filterTypeListViewLayout.setVisibility(View.VISIBLE);
    	}else{//列表不展开时,图标变向下
    		smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
    		filterTypeListViewLayout.setVisibility(View.GONE);
    	}
    	areaIcon.setBackgroundResource(R.drawable.filterdown_icon);//一旦点击某个筛选类型，其他的筛选类型图标全部归位向下
    	typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
    	learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}
	
	/**
	 * Same pattern as the sort tab for the type list, except that the backdrop is not toggled up
	 * front; it is set only by the visibility check below.
	 */
	private void typeClickEvent(){
		Util.showOrDismissView(typeListView,true);
		Util.dismissView(smartSortListView, true);
		Util.dismissView(stageStatusLayout,true);
		Util.dismissView(areaListLayout,true);
		
		Util.showView(typeTriangle);
		Util.dismissView(areaTriangle,false);
		Util.dismissView(smartSortTriangle,false);
		Util.dismissView(learningStageTriangle,false);
		
		if(typeListView.getVisibility() == View.VISIBLE){//列表展开时,图标变向上
    		typeIcon.setBackgroundResource(R.drawable.filterup_icon);
    		filterTypeListViewLayout.setVisibility(View.VISIBLE);
    	}else{//列表不展开时,图标变向下
    		typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
    		filterTypeListViewLayout.setVisibility(View.GONE);
    	}
    	areaIcon.setBackgroundResource(R.drawable.filterdown_icon);//一旦点击某个筛选类型，其他的筛选类型图标全部归位向下
    	smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);  
    	learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}
	
	/**
	 * Toggles the stage/status panel; the backdrop is first dismissed and then shown again by the
	 * check below only if the panel ended up visible.
	 */
	private void learningStageClickEvent(){
	   	Util.showOrDismissView(stageStatusLayout,true);
	   	Util.dismissView(filterTypeListViewLayout, true);
    	Util.dismissView(smartSortListView,true);
    	Util.dismissView(typeListView,true);
    	Util.dismissView(areaListLayout,true);
    	
    	Util.showView(learningStageTriangle);
    	Util.dismissView(areaTriangle,false);
    	Util.dismissView(typeTriangle,false);
    	Util.dismissView(smartSortTriangle,false);
	   	if(stageStatusLayout.getVisibility() == View.VISIBLE){//列表展开时,图标变向上
    		learningStageIcon.setBackgroundResource(R.drawable.filterup_icon);
    		filterTypeListViewLayout.setVisibility(View.VISIBLE);
    	}else{//列表不展开时,图标变向下
    		learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
    		filterTypeListViewLayout.setVisibility(View.GONE);
    	}
	   	areaIcon.setBackgroundResource(R.drawable.filterdown_icon);//一旦点击某个筛选类型，其他的筛选类型图标全部归位向下
    	typeIcon.setBackgroundResource(R.drawable.filterdown_icon);  
    	smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}
	
	/**
	 * Same pattern for the area panel, toggling areaListLayout and the backdrop together before
	 * the check below sets them.
	 */
	private void areaClickEvent(){
	   	Util.showOrDismissView(areaListLayout,true);
	   	Util.showOrDismissView(filterTypeListViewLayout,true);
    	Util.dismissView(smartSortListView,true);
    	Util.dismissView(typeListView,true);
    	Util.dismissView(stageStatusLayout,true);
    	
    	Util.showView(areaTriangle);//显示小三角
    	Util.dismissView(learningStageTriangle,false);//其他的小三角隐藏
    	Util.dismissView(typeTriangle,false);
    	Util.dismissView(smartSortTriangle,false);
	   	if(areaListLayout.getVisibility() == View.VISIBLE){//区域列表展开时,区域图标变向上
    		areaIcon.setBackgroundResource(R.drawable.filterup_icon);
    		filterTypeListViewLayout.setVisibility(View.VISIBLE);//区域列表展开时，显示筛选背景布局
    	}else{//区域列表不展开时,区域图标变向下
    		areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
    		filterTypeListViewLayout.setVisibility(View.GONE);//区域列表不展开时，隐藏筛选背景布局
    	}
	   	learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);//一旦点击某个筛选类型，其他的筛选类型图标全部归位向下
    	typeIcon.setBackgroundResource(R.drawable.filterdown_icon);  
    	smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}
	
    //smartSortLayout的点击事件
    View.OnClickListener smartSortClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			smartSortClickEvent();
		}
	};
	
	   //typeLayout的点击事件
    View.OnClickListener typeClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			typeClickEvent();
		}
	};
	
	   //learningStageLayout的点击事件
    View.OnClickListener learningStageClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			learningStageClickEvent();	
		}
	};
	
	   //areaLayout的点击事件
    View.OnClickListener areaClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			areaClickEvent();
		}
	};
	
	   //清除listview的点击事件
    View.OnClickListener DismissClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(filterTypeListViewLayout.getVisibility() == View.VISIBLE){
				filterTypeListViewLayout.setVisibility(View.GONE);
			}
			if(smartSortListView.getVisibility() == View.VISIBLE){
				smartSortListView.setVisibility(View.GONE);
				smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
			if(typeListView.getVisibility() == View.VISIBLE){
				typeListView.setVisibility(View.GONE);
				typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
			if(stageStatusLayout.getVisibility() == View.VISIBLE){
				stageStatusLayout.setVisibility(View.GONE);
				learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
			if(areaListLayout.getVisibility() == View.VISIBLE){
				areaListLayout.setVisibility(View.GONE);
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
		}
	};
	
    //无网络时点击重新加载
    View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			sendHttpGet("https://culture.example/active/searchCondition",specialEventFilterTypeListResponseListener,specialEventFilterTypeListErrorListener);
			clickRefreshListView();
			sendSpecialEventListViewRequest();
		}
	};
	
	//筛选类型网络请求OnResponse监听
    Response.Listener<JSONObject> specialEventFilterTypeListResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// All four lists are emptied first, so a repeated request, such as the retry, replaces
			// the options instead of adding duplicates.
			smartSortItems.clear();
			typeItems.clear();
			areaItems.clear();
			eventStatusItems.clear();
			
			JSONArray smartsortArray = null;
			List<EventSmartSort> smartsortFilterTypeItems = new ArrayList<EventSmartSort>();
			try {
				smartsortArray = ((JSONObject)response.get("retData")).getJSONArray("order");
				Log.e(getTag(), smartsortArray.toString());
				if(smartsortArray != null){
					// The array is turned back into text and parsed by the model class; each
					// parsed entry is then copied into the shared field list in order.
					smartsortFilterTypeItems = EventSmartSort.getSmartSortList(smartsortArray.toString());
					for(EventSmartSort smartsort : smartsortFilterTypeItems){
						smartSortItems.add(smartsort);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		
			
			List<EventArea> areaFilterTypeItems = new ArrayList<EventArea>();
			try {
				JSONArray areaArray = ((JSONObject)response.get("retData")).getJSONArray("area");
				if(areaArray != null){
					areaFilterTypeItems = EventArea.getAreaList(areaArray.toString());
					for(EventArea area : areaFilterTypeItems){
						areaItems.add(area);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			
			List<EventType> eventTypeFilterTypeItems = new ArrayList<EventType>();
			try {
				JSONArray eventTypeArray = ((JSONObject)response.get("retData")).getJSONArray("type");
				if(eventTypeArray != null){
					eventTypeFilterTypeItems = EventType.getEventTypeList(eventTypeArray.toString());
					for(EventType eventType : eventTypeFilterTypeItems){
						typeItems.add(eventType);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			
			List<EventStatus> eventstatusFilterTypeItems = new ArrayList<EventStatus>();
			try {
				JSONArray eventStatusArray = ((JSONObject)response.get("retData")).getJSONArray("status");
				if(eventStatusArray != null){
					eventstatusFilterTypeItems = EventStatus.getEventStatusList(eventStatusArray.toString());
					for(EventStatus eventStatus : eventstatusFilterTypeItems){
						eventStatusItems.add(eventStatus);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
	};
	
	//筛选类型网络请求ErrorResponse监听
    Response.ErrorListener specialEventFilterTypeListErrorListener = new Response.ErrorListener(){
		@Override
		public void onErrorResponse(VolleyError error) {
		
		}		
	};
	
   	/**
   	 * Sets up pull-to-refresh, load-more, indicator hiding on scroll and row taps for the event
   	 * list.
   	 */
   	private void initSpecialEventListView(){
		 specialEventPullToRefreshListView = (PullToRefreshListView)specialEventFragmentView.findViewById(R.id.pavilionpulltorefreshlistview);
	    	
	    	 specialEventPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { 
		        	
		        @Override
		        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		            // curMode was set to PULL_FROM_END by onLastItemVisible, so this refresh asks
		            // for the next page; the response then appends because page is above 1.
		            if(curMode == PullToRefreshBase.Mode.PULL_FROM_END){//上拉加载下一页
		            	page++;
		            	sendSpecialEventListViewRequest();
		            }else{//下拉刷新
		            	
			            // For a pull-down, page goes back to 1 and the request is sent after
			            // Static.REFRESH_TIME; the response then clears the old rows before adding
			            // new ones.
			            page = 1;
			              hasMore = true;//下拉时始终有更多数据（有更多数据的时候才会上拉刷新）					        
			            handler.postDelayed(new Runnable() {
			
					            @Override
					            public void run() {
					            	sendSpecialEventListViewRequest();
					            }
					        }, Static.REFRESH_TIME);
					}
		            
		            }

		        });
	    	 // The adapter is given the same two lists that the response handler fills, so rows
	    	 // and images stay paired by index.
	    	 specialEventListAdatper = new SpecialEventListAdatper(mContext, specialEventListItems, imgsList);
	    	 specialEventPullToRefreshListView.setAdapter(specialEventListAdatper); 
	    	 //滑到底部时加载下一页
	    	 specialEventPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
	
					@Override
					public void onLastItemVisible() {
						// Load-more starts only when more pages are expected and no refresh is
						// running. Otherwise the toast shows once, the first time the end is
						// reached after a request, because isFirstBottom is cleared right after.
						if (hasMore && !specialEventPullToRefreshListView.isRefreshing()) {  
						curMode = PullToRefreshBase.Mode.PULL_FROM_END;
						specialEventPullToRefreshListView.setMode(curMode);
						//此方法会触发添加到这个View的OnRefreshListener。
						specialEventPullToRefreshListView.setRefreshing();
						} else { 
							if(isFirstBottom){
							Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
							} 
							isFirstBottom = false;
						}
					   
					}
	    	 });
	    	 
	 		specialEventPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {	
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Example: tempVisibleItem 0, scrolling until firstVisibleItem is 3 hides the
					// indicator and stores 3; scrolling back to 2 gives 2 - 3 < 0 and shows it
					// again, storing 2.
					if (firstVisibleItem - tempVisibleItem > 0 && isFragmentIndicateShow) {  
						tempVisibleItem = firstVisibleItem;
						//listview滚动到下方的时候，隐藏切换按钮
						Util.dismissFragmentIndicatorView(HomeActivity.fragmentIndicator);
						isFragmentIndicateShow = false;
					} else if ( firstVisibleItem - tempVisibleItem < 0 && !isFragmentIndicateShow) {  
						tempVisibleItem = firstVisibleItem;
						Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);
						isFragmentIndicateShow = true;
					}
				
				}	
				});
	 		
	 		//ListView点击进入活动详情页面
        	specialEventPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            	@Override
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            		Intent intent = new Intent();
                	intent.setClass(getActivity(), SpecialEventDetailsActivity.class);
                	// The list view puts one extra row before the data, so list position 1 is
                	// index 0 of specialEventListItems and imgsList.
                	intent.putExtra("specialEventName", specialEventListItems.get(position - 1).getTitle());
                	intent.putExtra("activeId", specialEventListItems.get(position - 1).getActiveId());
                	// The image passed on may be the literal text "null" when the event had no
                	// images.
                	intent.putExtra("specialEventImage", imgsList.get(position - 1));
                	startActivity(intent);
            	}
    		});	
	 		
	 }
   	
    
   //活动列表请求
    private void sendSpecialEventListViewRequest(){
  
    	// Coordinates come from the shared preferences, with "0" when none is stored.
    	longitude = CultureMapApplication.getInstance().sharedPreferencesSave.getString("longitude", "0");
    	latitude = CultureMapApplication.getInstance().sharedPreferencesSave.getString("latitude", "0");
		// Example with no filters, no stored location and page 2:
		// ".../active/list?sort=&area=&status=&type=&stage=&longitude=0&latitude=0&page=2&pageSize=15".
		// The values are joined into the query as they are.
		specialEventListViewurl = "https://culture.example/active/list?" + 
							"sort=" + sort +
							"&area=" + area +
							"&status=" + eventStatus +
							"&type=" + type +
							"&stage=" + stage +
							"&longitude=" + longitude +
							"&latitude=" + latitude +
							"&page=" + page +
							"&pageSize=" + pageSize;
		Log.e(getTag(), "specialEventListViewurl= " + specialEventListViewurl);
		// Re-arms the "no more data" toast for the next time the end of the list is reached.
		isFirstBottom = true;
		sendHttpGet(specialEventListViewurl,specialEventListViewResponseListener,specialEventListViewErrorListener);
		
    }
    
  //活动列表网络请求OnResponse监听
    Response.Listener<JSONObject> specialEventListViewResponseListener = new Response.Listener<JSONObject>() {
		// Handles one page of the list. It hides the dialog, clears the lists on page 1, and
		// parses each item into a SpecialEvent plus one image entry and an optional place. It then
		// recomputes hasMore, rebuilds the adapter, and switches between the list and the
		// no-result screen.
		@Override
		public void onResponse(JSONObject response) {
			try {
				// Dismissal is wrapped in a catch-all, so a dialog that can no longer be dismissed
				// does not stop the list from updating.
				if(mContext != null && mDialog != null){
					if(mDialog.isShowing())
					mDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// Only a first-page answer replaces the data; later pages are added after the rows
			// already shown.
			if(page == 1){
				imgsList.clear();
				specialEventListItems.clear();
				eventPlaceListItems.clear();
			}
			if(response != null){
				try {
					// optInt gives 0 when "total" is missing, so the comparison below then ends
					// paging after the first page.
					totalPage = ((JSONObject)response.get("retData")).optInt("total");//缺省时默认值为0
					JSONArray specialEventArray = ((JSONObject)response.get("retData")).getJSONArray("items");
					if(specialEventArray != null && specialEventArray.length() != 0){
						for(int i = 0;i < specialEventArray.length();i++){
							// A fresh object per item keeps each list entry separate; reusing one
							// object would make every row show the last event.
							SpecialEvent specialEvent = new SpecialEvent();//每条数据都新建一个对象
							JSONObject specialEventJsonObject = (JSONObject)specialEventArray.get(i);
				    		specialEvent.setPlace_ids(specialEventJsonObject.optString("Place_ids"));
				    		specialEvent.setNeedScores(specialEventJsonObject.optString("needScores"));
				    		specialEvent.setHadSignUp(specialEventJsonObject.optString("hadSignUp"));
				    		specialEvent.setMinSignUpStartTime(specialEventJsonObject.optString("minSignUpStartTime"));
				    		specialEvent.setMaxSignUpEndTime(specialEventJsonObject.optString("maxSignUpEndTime"));
				    		specialEvent.setMinStartTime(specialEventJsonObject.optString("minStartTime"));
				    		specialEvent.setMaxEndTime(specialEventJsonObject.optString("maxEndTime"));
				    		specialEvent.setTitle(specialEventJsonObject.optString("title"));
				    		specialEvent.setAddress(specialEventJsonObject.optString("address"));
				    		specialEvent.setMaxSignUp(specialEventJsonObject.optString("maxSignUp"));
				    		specialEvent.setTotalViews(specialEventJsonObject.optString("totalViews"));
				    		specialEvent.setInstitution(specialEventJsonObject.optString("institution"));
				    		specialEvent.setActiveFitConfig_id(specialEventJsonObject.optString("activeFitConfig_id"));
				    		specialEvent.setActiveId(specialEventJsonObject.optString("activeId"));
				    		
				    		JSONArray imgsArray = specialEventJsonObject.optJSONArray("imgs");
				    		// Exactly one image entry is added per event, either the first URL or
				    		// "null", to keep imgsList the same length as specialEventListItems.
				    		if(imgsArray != null && imgsArray.length() != 0){
				    			imgsList.add(imgsArray.optString(0));
				    			Log.e(getTag(), "imgsList = " + imgsArray.optString(0));
				    		}else{
				    			imgsList.add("null");
				    		}
				    		specialEvent.setFitSection(specialEventJsonObject.optString("fitSection"));
				    		
				    		JSONArray placesArray = specialEventJsonObject.optJSONArray("places");
				    		// Only the first place of an event is read, and an event with no
				    		// places adds nothing to eventPlaceListItems.
				    		JSONObject placesObject = placesArray != null ? placesArray.optJSONObject(0) : null;
				    		if(placesObject != null && placesObject.length() != 0){
				    			EventPlace eventPlace = new EventPlace();
				    			eventPlace.setCoverUrl(placesObject.optString("coverUrl"));
				    			eventPlace.setId(placesObject.optString("id"));
				    			eventPlace.setPlaceName(placesObject.optString("placeName"));
				    			eventPlaceListItems.add(eventPlace);
				    		}
				    		specialEventListItems.add(specialEvent);
						}
					}
					if(page >= totalPage){
						hasMore = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// Also checked outside the try, so paging stops even when the response is null or
			// parsing failed. Example: total 3, after page 3 loads hasMore becomes false and
			// onLastItemVisible stops asking for pages.
			if(page >= totalPage){
				hasMore = false;
			}
			// A new adapter is built over the accumulated lists on every response, so appended
			// pages appear together with the earlier rows.
			specialEventListAdatper = new SpecialEventListAdatper(mContext, specialEventListItems, imgsList);
			specialEventPullToRefreshListView.setAdapter(specialEventListAdatper);
			
			// Having rows, whether from this page or earlier ones, shows the list; an empty result
			// on the first page shows the no-result layout instead.
			if(specialEventListItems != null && specialEventListItems.size() != 0){
				Util.showView(specialEventPullToRefreshListView);
				Util.dismissView(noNetWorkLayout, true);
				Util.dismissView(noResultLayout, true);
				specialEventPullToRefreshListView.onRefreshComplete();//此方法调用才能终结下拉刷新。
				// After a load-more the mode goes back to pull-from-start, so the next pull at the
				// top is a reload and not another page.
				if(curMode.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
					curMode = PullToRefreshBase.Mode.PULL_FROM_START;
					specialEventPullToRefreshListView.setMode(curMode);
				}
			}else{
				Util.showView(noResultLayout);
				Util.dismissView(noNetWorkLayout, true);
				Util.dismissView(specialEventPullToRefreshListView, true);
			}
		}
	};
	
	//活动列表网络请求ErrorResponse监听
    Response.ErrorListener specialEventListViewErrorListener = new Response.ErrorListener(){
		@Override
		public void onErrorResponse(VolleyError error) {
			// Ends the refresh animation and resets the mode, so a later pull starts from page 1.
			// page itself is not rolled back after a failed load-more.
			specialEventPullToRefreshListView.onRefreshComplete();//刷新完成
			curMode = PullToRefreshBase.Mode.PULL_FROM_START;
			specialEventPullToRefreshListView.setMode(curMode);
			try {
				if(mContext != null && mDialog != null){
					if(mDialog.isShowing())
					mDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// Any request failure replaces the list with the no-network layout, whose click
			// handler retries.
			Util.showView(noNetWorkLayout);
			Util.dismissView(noResultLayout, true);
			Util.dismissView(specialEventPullToRefreshListView, true);
		}
	};
	
	//学习阶段筛选view初始化
	 private void initStageStatusLayout(){
			// Looks up the panel's stage and status choices with their reset and confirm buttons,
			// and attaches their click handlers.
			stageStatusLayout = (LinearLayout)specialEventFragmentView.findViewById(R.id.stagestatus_layout);
			
			preSchoolTextView = (TextView)specialEventFragmentView.findViewById(R.id.stage_preschool_textview);
			primarySchoolTextView = (TextView)specialEventFragmentView.findViewById(R.id.stage_primaryschool_textview);
			middleSchoolTextView = (TextView)specialEventFragmentView.findViewById(R.id.stage_middleschool_textview);
			vocationalSchoolTextView = (TextView)specialEventFragmentView.findViewById(R.id.stage_vocationalschool_textview);
			seniorSchoolTextView = (TextView)specialEventFragmentView.findViewById(R.id.stage_seniorschool_textview);
			
			statusNotStartTextView = (TextView)specialEventFragmentView.findViewById(R.id.status_notstart_textview);
			statusApplyingTextView = (TextView)specialEventFragmentView.findViewById(R.id.status_applying_textview);
			statusActivingTextView = (TextView)specialEventFragmentView.findViewById(R.id.stage_activing_textview);
			statusCompletedTextView = (TextView)specialEventFragmentView.findViewById(R.id.status_completed_textview);
			
			reSetTextView = (TextView)specialEventFragmentView.findViewById(R.id.reset_textview);
			confirmTextView = (TextView)specialEventFragmentView.findViewById(R.id.confirm_textview); 

			
			//为学段筛选设置点击事件
			preSchoolTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each stage handler marks its own view, unmarks the other four and stores its
					// code; the codes go from "1" for this view to "5" for seniorSchoolTextView.
					textViewCheck(preSchoolTextView);
					textViewUncheck(primarySchoolTextView);
					textViewUncheck(middleSchoolTextView);
					textViewUncheck(vocationalSchoolTextView);
					textViewUncheck(seniorSchoolTextView);
					stage = "1";
				}
			});
                                                        
			primarySchoolTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewCheck(primarySchoolTextView);
					textViewUncheck(preSchoolTextView);
					textViewUncheck(middleSchoolTextView);
					textViewUncheck(vocationalSchoolTextView);
					textViewUncheck(seniorSchoolTextView);
					stage = "2";
				}
			});
                                                        
			middleSchoolTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewCheck(middleSchoolTextView);
					textViewUncheck(preSchoolTextView);
					textViewUncheck(primarySchoolTextView);
					textViewUncheck(vocationalSchoolTextView);
					textViewUncheck(seniorSchoolTextView);
					stage = "3";
				}
			});
                                                        
			vocationalSchoolTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewCheck(vocationalSchoolTextView);
					textViewUncheck(preSchoolTextView);
					textViewUncheck(primarySchoolTextView);
					textViewUncheck(middleSchoolTextView);
					textViewUncheck(seniorSchoolTextView);
					stage = "4";
				}
			});
                                                        
			seniorSchoolTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewCheck(seniorSchoolTextView);
					textViewUncheck(preSchoolTextView);
					textViewUncheck(primarySchoolTextView);
					textViewUncheck(middleSchoolTextView);
					textViewUncheck(vocationalSchoolTextView);
					stage = "5";
				}
			});
			
			//为状态筛选设置点击事件
			statusNotStartTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each status handler marks one view, unmarks the other three and stores its
					// code, "1" to "4" in the order the handlers are set.
					textViewCheck(statusNotStartTextView);
					textViewUncheck(statusApplyingTextView);
					textViewUncheck(statusActivingTextView);
					textViewUncheck(statusCompletedTextView);
					eventStatus = "1";
				}
			});
                                                        
			statusApplyingTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewCheck(statusApplyingTextView);
					textViewUncheck(statusNotStartTextView);
					textViewUncheck(statusActivingTextView);
					textViewUncheck(statusCompletedTextView);
					eventStatus = "2";
				}
			});
                                                        
			statusActivingTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewCheck(statusActivingTextView);
					textViewUncheck(statusNotStartTextView);
					textViewUncheck(statusApplyingTextView);
					textViewUncheck(statusCompletedTextView);
					eventStatus = "3";
				}
			});
                                                        
			statusCompletedTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewCheck(statusCompletedTextView);
					textViewUncheck(statusNotStartTextView);
					textViewUncheck(statusApplyingTextView);
					textViewUncheck(statusActivingTextView);
					eventStatus = "4";
				}
			});
			
			//为重置和确定设置点击事件
			reSetTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the marks and both stored values; the panel stays open and the list
					// is not reloaded until confirm is tapped.
					textViewUncheck(preSchoolTextView);
					textViewUncheck(primarySchoolTextView);
					textViewUncheck(middleSchoolTextView);
					textViewUncheck(vocationalSchoolTextView);
					textViewUncheck(seniorSchoolTextView);
					
					textViewUncheck(statusNotStartTextView);
					textViewUncheck(statusApplyingTextView);
					textViewUncheck(statusActivingTextView);
					textViewUncheck(statusCompletedTextView);
					
					eventStatus = "";
					stage = "";
				}
			});
			// Closes the backdrop and any open panel, then reloads from page 1 with the stage and
			// status stored so far.
			confirmTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(filterTypeListViewLayout.getVisibility() == View.VISIBLE){
						filterTypeListViewLayout.setVisibility(View.GONE);
					}
					if(smartSortListView.getVisibility() == View.VISIBLE){
						smartSortListView.setVisibility(View.GONE);
						smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
					}
					if(typeListView.getVisibility() == View.VISIBLE){
						typeListView.setVisibility(View.GONE);
						typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
					}
					if(stageStatusLayout.getVisibility() == View.VISIBLE){
						stageStatusLayout.setVisibility(View.GONE);
						learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
					}
					if(areaListLayout.getVisibility() == View.VISIBLE){
						areaListLayout.setVisibility(View.GONE);
						areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
					}
					clickRefreshListView();
					sendSpecialEventListViewRequest();
				}
			});
			
	 }
		 
	/**
	 * Shows a choice as selected by colour and background; it calls getActivity(), so it works
	 * only while the fragment is attached.
	 */
	private void textViewCheck(TextView textview){
		textview.setTextColor(getActivity().getResources().getColor(R.color.navi_yellow));
		textview.setBackgroundResource(R.drawable.stage_check_background);
	}
		 
	/**
	 * Puts a choice back to the unselected colour and background.
	 */
	private void textViewUncheck(TextView textview){
		textview.setTextColor(getActivity().getResources().getColor(R.color.stage_filter));
		textview.setBackgroundResource(R.drawable.stage_uncheck_background);
	}
		
		
	/**
	 * Clears the five filter strings only. Coordinates, page, and the labels and marks shown in
	 * the filter panels are not touched.
	 */
	private void filterInit(){
		sort = "";//排序
		area = "";//区域 
		eventStatus = "";//活动状态
		type = "";//活动分类 
		stage = "";//活动范围 
	}
	
	/**
	 * Adds a back button and a self-centre button to the title bar, then picks the right-hand icon
	 * from the stored messageTotal the same way onResume does.
	 */
	private void initCustomTitleView(){
		customTitileView = (CustomTitileView)specialEventFragmentView.findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
		customTitileView.showRightButton(selfCenterClickListener);
		if(CultureMapApplication.getInstance().sharedPreferencesSave.getInt("messageTotal", 0) > 0){
			customTitileView.setRightButtonImage(mContext, R.drawable.self_center_red, 24, false);
		}else{
				customTitileView.setRightButtonImage(mContext, R.drawable.self_center, 24, false);
		}
	}
	
    //返回按钮点击监听
    View.OnClickListener backIconClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Swaps the home container to the HomePageFragment instance under the tag
			// "INDEX_HOME_TAB", then calls FragmentIndicator.homePageClickSet and clears the
			// filters.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.home, HomePageFragment.getInstance(), "INDEX_HOME_TAB");
			ft.commit();
			FragmentIndicator.homePageClickSet();
			filterInit();
		}
	};
		
	//搜索布局点击监听器
    View.OnClickListener searchClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			Intent intent = new Intent();
	    	// Static.INDEX_SPECIAL_EVENT is passed as searchType when SearchPageActivity is
	    	// opened.
	    	intent.putExtra("searchType", Static.INDEX_SPECIAL_EVENT);
	    	intent.setClass(getActivity(), SearchPageActivity.class);
	    	startActivity(intent);
		}
    };
	
	//TitleView的个人中心按钮点击监听器
    View.OnClickListener selfCenterClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Opens the self-centre screen and shows the bottom indicator again, even if scrolling
			// had hidden it.
			Intent intent = new Intent();
	    	intent.setClass(getActivity(), SelfCenterActivity.class);
	    	startActivity(intent);
	    	Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);
		}
    };
    
    
    //活动列表请求前从第一页开始刷新
    private void clickRefreshListView(){  
  		// Resets page and shows the pull-from-start refresh header before the caller sends its
  		// request. onRefresh then branches on curMode, not on the view mode set here.
  		page = 1;
  		specialEventPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
  		specialEventPullToRefreshListView.setRefreshing();
  	}

	
}
