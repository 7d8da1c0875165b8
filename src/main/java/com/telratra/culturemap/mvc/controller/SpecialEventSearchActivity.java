/*
 * Shows a searchable, filterable, paged list of special events and opens the details of a chosen
 * event. Setup reads the keyword, caller type and place id from the Intent. It then wires four
 * filter tabs (sort, area, type, and a combined stage and status panel) over a shared backdrop,
 * and requests both the filter choices and the first page of events. Choosing a sort, area or type
 * row, pressing confirm, or pulling down puts paging back to page 1.
 * sendSpecialEventListViewRequest rebuilds the query URL from the filter fields and ignores
 * answers to superseded URLs. Reaching the list end switches the pull mode to PULL_FROM_END so the
 * next refresh loads page + 1; the response listener appends that page, keeps imgsList in step and
 * recomputes hasMore.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
 * Filter choices live in the string fields below and are read only when a list URL is built, so
 * changing one has no effect until the next request is sent.
 */
public class SpecialEventSearchActivity extends BaseActivity {

	private CustomTitileView customTitileView;
	private RelativeLayout searchRelativeLayout; // 搜索
	private ImageView selfCenterImageView; //个人中心
	private TextView searchPavilionTextView; // 场馆搜索
	private ImageView searchClearImageView; //删除图标
	private RelativeLayout noNetWorkLayout; // 没有网络
	private RelativeLayout noResultLayout; // 没有数据
	private RelativeLayout noSearchLayout; // 没有搜索

	private SystemBarTintManager manager;
	private Context mContext;
	/**
	 * Loading dialog shown only from initView; both list listeners dismiss it, so later requests
	 * run without it.
	 */
	private Dialog mDialog;// 对话框Dialog

	private RelativeLayout allFilterTypeLayout; //总体
	private RelativeLayout smartSortLayout; //智能排序
	private RelativeLayout areaLayout; // 区域
	private RelativeLayout typeLayout; // 类型
	private RelativeLayout learningStageLayout; //学习阶段
	private TextView smartSortTextView; //智能排序
	private TextView areaTextView; // 区域
	private TextView typeTextView; // 类型
	private TextView learningStageTextView; //学习阶段
	private ImageView smartSortIcon; //智能排序箭头
	private ImageView areaIcon; // 区域箭头
	private ImageView typeIcon; // 类型箭头
	private ImageView learningStageIcon; //学习阶段箭头

	private ImageView smartSortTriangle; //智能排序三角形
	private ImageView areaTriangle; // 区域三角形
	private ImageView typeTriangle; // 类型三角形
	private ImageView learningStageTriangle; //学习阶段三角形

	private ListView smartSortListView; //智能排序列表
	private RelativeLayout filterTypeListViewLayout; //智能筛选总体列表
	private EventSmartSortListAdatper smartSortAdatper; // 智能排序子Ada适配器

	/**
	 * The filter adapters are built over these same list objects and only notified after a refill,
	 * so the lists are cleared and refilled in place rather than reassigned.
	 */
	private ArrayList<EventSmartSort> smartSortItems = new ArrayList<EventSmartSort>(); //智能排序 
	private ArrayList<EventType> typeItems = new ArrayList<EventType>(); //类型 
	private ArrayList<EventArea> areaItems = new ArrayList<EventArea>(); //区域 
	private ArrayList<EventStatus> eventStatusItems = new ArrayList<EventStatus>(); //活动状态

	/**
	 * Selected row passed to each filter adapter when it is first built, -1 before any row is
	 * chosen; later choices rebuild the adapter with the clicked position and leave this field at
	 * -1.
	 */
	private int index = -1;
	private ListView typeListView; //类型列表
	private EventTypeListAdatper typeAdatper; // 类型子Ada适配器

	private LinearLayout areaListLayout; //区域列表
	private ListView areaListView;// 区域子列表
	private EventAreaListAdatper areaAdatper; // 区域子Ada适配器

	private ListView eventStatusListView; //活动状态列表
	private EventStatusListAdatper eventStatusAdatper; // 活动状态子Ada适配器

	private PullToRefreshListView specialEventPullToRefreshListView; //专题活动列表
	private SpecialEventListAdatper specialEventListAdatper; // 专题活动子Ada适配器
	/**
	 * Kept parallel to imgsList: entry i of both lists describes the same event, which the item
	 * click relies on when it reads position - 1 from each.
	 */
	private ArrayList<SpecialEvent> specialEventListItems = new ArrayList<SpecialEvent>(); //专题活动列表 
	/**
	 * Gets an entry only when an event's first place object exists and is non-empty, so its
	 * indexes need not match specialEventListItems.
	 */
	private ArrayList<EventPlace> eventPlaceListItems = new ArrayList<EventPlace>(); // 场馆列表 
	/**
	 * Holds the URL of the newest list request; every request overwrites it, and responses compare
	 * their own URL against it.
	 */
	private String specialEventListViewurl = "https://events.example/active/list";
	// 专题活动列表请求参数：排序、区域、状态、类型、学习阶段、经度、纬度、页码、每页条数
	private String sort = "";
	private String area = "";
	private String eventStatus = "";
	private String type = "";
	private String stage = "";
	private String longitude = "";
	private String latitude = "";
	/**
	 * page starts at 1 and grows by one per load-more; filter changes and pull-down put it back to
	 * 1, while pageSize stays 10.
	 */
	private int page = 1;
	private int pageSize = 10;

	/**
	 * Used only to delay the pull-down reload by Static.REFRESH_TIME.
	 */
	private Handler handler = new Handler();
	/**
	 * Which end the next refresh comes from; PULL_FROM_END means reaching the last item started
	 * it, so onRefresh must fetch page + 1. The list response and clickRefreshListView set it back
	 * to PULL_FROM_START.
	 */
	private PullToRefreshBase.Mode curMode = PullToRefreshBase.Mode.PULL_FROM_START; // 当前状态
	/**
	 * First visible row at the last time the tab indicator was shown or hidden; onScroll needs a
	 * move of more than two rows away from it before toggling again.
	 */
	private int tempVisibleItem = 1;

	private TextView preSchoolTextView; //学习阶段-学前
	private TextView primarySchoolTextView; //学习阶段-小学
	private TextView middleSchoolTextView; //学习阶段-中学
	private TextView vocationalSchoolTextView; //学习阶段-中等职业学校
	private TextView seniorSchoolTextView; //学习阶段-高校

	private TextView statusNotStartTextView; //活动状态-未开始
	private TextView statusApplyingTextView; //活动状态-报名中
	private TextView statusActivingTextView; //活动状态-活动中
	private TextView statusCompletedTextView; //活动状态-已结束

	private TextView reSetTextView; //重置
	private TextView confirmTextView; //确定

	private LinearLayout stageStatusLayout; //学习阶段点击界面

	/**
	 * total from the last list response, compared with page, so it acts as a page count; hasMore
	 * turns false once page reaches it and becomes true again only on a pull-down refresh.
	 */
	private int totalPage = 0;
	private boolean hasMore = true;

	/**
	 * Search text from the Intent; initView turns null into an empty string, and list URLs pass it
	 * through Util.encode.
	 */
	private String keyWord = " ";
	/**
	 * When equal to Static.INTENT_FROM_PAVILIONDETAILS, list requests also carry placeId.
	 */
	private int fromType = 0;

	private String placeId = "";  //场馆ID

	/* 判断初次到底部提示 */
	private boolean isFirstBottom = false;

	@Override
	public void initIntentParam(Intent intent) {
		// getStringExtra gives null for a missing extra and fromType falls back to 0; initView
		// handles a null keyWord, and placeId is used only when fromType selects the place-scoped
		// query.
		keyWord = intent.getStringExtra("keyWord");
		fromType = intent.getIntExtra("fromType", 0);
		placeId = intent.getStringExtra("placeId");
	}

	@Override
	public void initView() {
		// Views are looked up before listeners are attached, and the filter adapters are built
		// before the searchCondition request goes out because its response notifies those
		// adapters.
		setContentView(R.layout.activity_specialeventsearch);

		manager = new SystemBarTintManager(SpecialEventSearchActivity.this);
		Util.systemBarTint(manager, R.color.navi_yellow);

		mContext = SpecialEventSearchActivity.this;
		// 设置进度条
		mDialog = Util.createLoadingDialog(this, "加载中...");

		searchRelativeLayout = (RelativeLayout) findViewById(R.id.searchlayout); //搜索
		selfCenterImageView = (ImageView) findViewById(R.id.selfcenter); //个人中心
		searchPavilionTextView = (TextView) findViewById(R.id.search_pavilion_textview); //场馆搜索
		searchClearImageView = (ImageView) findViewById(R.id.search_clear_imageview); //删除
		noNetWorkLayout = (RelativeLayout) findViewById(R.id.no_network_layout); //没有网络
		noResultLayout = (RelativeLayout) findViewById(R.id.no_result_layout); //没有数据
		noSearchLayout = (RelativeLayout) findViewById(R.id.no_search_layout); //没有搜索

		searchRelativeLayout.setOnClickListener(searchClickListener);

		initCustomTitleView(); //标题栏初始化

		selfCenterImageView.setOnClickListener(selfCenterClickListener);

		noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener); // 无网络重新加载

		noSearchLayout.setOnClickListener(searchClickListener);

		// An empty search shows the no-search prompt in place of the search bar; both layouts open
		// the search page through searchClickListener.
		if (keyWord == null || "".equals(keyWord)) {
			keyWord = "";

			searchClearImageView.setVisibility(View.INVISIBLE); // 删除图标
			noSearchLayout.setVisibility(View.VISIBLE); //没有搜索的布局
			searchRelativeLayout.setVisibility(View.GONE); // 搜索有布局

		} else {
			searchClearImageView.setVisibility(View.VISIBLE);
			noSearchLayout.setVisibility(View.GONE); //没有搜索的布局
			searchRelativeLayout.setVisibility(View.VISIBLE); // 搜索有布局
		}

		// keyWord cannot be null here because the branch above replaced null with an empty string.
		searchPavilionTextView.setText("" + keyWord);

		initAllFilterTypeView(); //筛选总体的初始化

		initSmartSortListView(); // 智能排序

		initTypeListView(); // 类型

		initStageStatusLayout(); // 学习阶段和活动状态

		initAreaListLayoutView(); //区域

		// The dialog stays up until the first list response or error; the filter response does not
		// close it.
		if (mContext != null && mDialog != null) {
			mDialog.show();
		}

		// Filter choices and the first event page are requested together; their answers may arrive
		// in either order, and each listener touches only its own lists and adapters.
		sendHttpGet("https://events.example/active/searchCondition", specialEventFilterTypeListResponseListener,
				specialEventFilterTypeListErrorListener); // 网络请求获取智能排序，区域，类型数据

		// The list response uses specialEventPullToRefreshListView, which is set up on the next
		// line, so this order depends on the answer arriving after initView returns.
		sendSpecialEventListViewRequest(); // 专题活动

		initSpecialEventListView(); // 专题活动
	}


	/*主浮动布局*/
	private void initAllFilterTypeView() {
		allFilterTypeLayout = (RelativeLayout) findViewById(R.id.allfiltertype_layout);
		smartSortLayout = (RelativeLayout) findViewById(R.id.smartsort_layout); //智能排序
		areaLayout = (RelativeLayout) findViewById(R.id.area_layout); // 区域
		typeLayout = (RelativeLayout) findViewById(R.id.type_layout); // 类型
		learningStageLayout = (RelativeLayout) findViewById(R.id.learningstage_layout); //学习阶段和活动状态

		smartSortTextView = (TextView) findViewById(R.id.smartsort_txt); //智能排序
		areaTextView = (TextView) findViewById(R.id.area_txt); //区域
		typeTextView = (TextView) findViewById(R.id.type_txt); //类型
		learningStageTextView = (TextView) findViewById(R.id.learningstage_txt); //学习阶段和活动状态

		smartSortIcon = (ImageView) findViewById(R.id.smartsort_icon); //智能排序箭头
		areaIcon = (ImageView) findViewById(R.id.area_icon); //区域
		typeIcon = (ImageView) findViewById(R.id.type_icon); // 类型
		learningStageIcon = (ImageView) findViewById(R.id.learningstage_icon); //学习阶段和活动状态

		smartSortTriangle = (ImageView) findViewById(R.id.smartsort_triangle); //智能排序三角形
		areaTriangle = (ImageView) findViewById(R.id.area_triangle); //区域三角形
		typeTriangle = (ImageView) findViewById(R.id.type_triangle); // 类型三角形
		learningStageTriangle = (ImageView) findViewById(R.id.learningstage_triangle); //学习阶段和活动状态三角形

		filterTypeListViewLayout = (RelativeLayout) findViewById(R.id.filtertypelistview_layout); // 筛选列表
		areaListLayout = (LinearLayout) findViewById(R.id.arealist_layout); // 区域列表

		smartSortLayout.setOnClickListener(smartSortClickListener); // 智能排序点击
		// Tapping the backdrop around an open panel closes it through DismissClickListener without
		// changing any filter.
		filterTypeListViewLayout.setOnClickListener(DismissClickListener); // 筛选列表点击
		areaLayout.setOnClickListener(areaClickListener); // 区域点击
		typeLayout.setOnClickListener(typeClickListener); // 类型点击
		learningStageLayout.setOnClickListener(learningStageClickListener); // 学习阶段和活动状态点击

	}


	private void initSmartSortListView() {
		smartSortListView = (ListView) findViewById(R.id.smartsort_listview); // 智能排序列表
		// The adapter holds smartSortItems itself, so the later notifyDataSetChanged shows rows
		// filled by the searchCondition response.
		smartSortAdatper = new EventSmartSortListAdatper(this.getActivity(), smartSortItems, index);
		smartSortListView.setAdapter(smartSortAdatper);

		smartSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				// The selection goes in through the adapter constructor, so the adapter is rebuilt
				// with the clicked position rather than notified.
				smartSortAdatper = new EventSmartSortListAdatper(getActivity(), smartSortItems, position);
				smartSortListView.setAdapter(smartSortAdatper);

				smartSortListView.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);

				smartSortTextView.setText(smartSortItems.get(position).getName());
				// pid becomes the sort query value; it is read when the URL is built by the
				// request sent two lines below.
				sort = String.valueOf(smartSortItems.get(position).getPid());

				// clickRefreshListView puts page back to 1 before sendSpecialEventListViewRequest
				// builds the URL, so a new sort always starts from the first page.
				clickRefreshListView();
				sendSpecialEventListViewRequest();
			}
		});
	}


	private void initTypeListView() {
		typeListView = (ListView) findViewById(R.id.type_listview); // 类型列表
		typeAdatper = new EventTypeListAdatper(this.getActivity(), typeItems, index);
		typeListView.setAdapter(typeAdatper);

		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Same rebuild-to-select pattern as the sort list; the type pid is sent as the
				// type parameter.
				typeAdatper = new EventTypeListAdatper(getActivity(), typeItems, position);
				typeListView.setAdapter(typeAdatper);

				typeListView.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
				typeTextView.setText(typeItems.get(position).getName());
				type = String.valueOf(typeItems.get(position).getPid());

				// As with sort, paging restarts at page 1 before the new query is built.
				clickRefreshListView();
				sendSpecialEventListViewRequest();
			}
		});
	}


	private void initAreaListLayoutView() {
		areaListView = (ListView) findViewById(R.id.area_listview); // 区域列表

		// Built over areaItems so the searchCondition response can fill it in place.
		areaAdatper = new EventAreaListAdatper(this.getActivity(), areaItems, index);
		areaListView.setAdapter(areaAdatper);

		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				areaAdatper = new EventAreaListAdatper(getActivity(), areaItems, position);
				areaListView.setAdapter(areaAdatper);

				// The area ListView sits inside areaListLayout, so the wrapper, not the ListView,
				// is hidden here and by the tab toggles.
				areaListLayout.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);

				areaTextView.setText(areaItems.get(position).getName());
				// The area pid is sent as the area parameter; the request below rebuilds the URL
				// from page 1.
				area = String.valueOf(areaItems.get(position).getPid());
				clickRefreshListView();
				sendSpecialEventListViewRequest();
			}
		});
	}


	View.OnClickListener smartSortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			smartSortClickEvent();
		}
	};

	/**
	 * Opens or closes the sort panel and closes the other three panels, showing only the sort
	 * triangle. The arrow and the backdrop are then set from whatever visibility the sort list has
	 * after the Util calls: open gives an up arrow and a visible backdrop, closed gives a down
	 * arrow and a hidden backdrop.
	 */
	private void smartSortClickEvent() {
		Util.showOrDismissView(smartSortListView, true);
		Util.showOrDismissView(filterTypeListViewLayout, true);

		Util.dismissView(typeListView, true);
		Util.dismissView(stageStatusLayout, true);
		Util.dismissView(areaListLayout, true);

		Util.showView(smartSortTriangle); // 智能排序三角形

		Util.dismissView(areaTriangle, false);
		Util.dismissView(typeTriangle, false);
		Util.dismissView(learningStageTriangle, false);

		if (smartSortListView.getVisibility() == View.VISIBLE) {
			smartSortIcon.setBackgroundResource(R.drawable.filterup_icon);
			filterTypeListViewLayout.setVisibility(View.VISIBLE);
		} else {
			smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
			filterTypeListViewLayout.setVisibility(View.GONE);
		}

		// The other tabs get the down arrow because their panels were just closed above.
		areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
		typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
		learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}


	View.OnClickListener typeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			typeClickEvent();
		}
	};

	/**
	 * Same pattern as the sort tab, except the backdrop is not passed to showOrDismissView first;
	 * it is set only from the type list's visibility below.
	 */
	private void typeClickEvent() {
		Util.showOrDismissView(typeListView, true);

		Util.dismissView(smartSortListView, true);
		Util.dismissView(stageStatusLayout, true);
		Util.dismissView(areaListLayout, true);

		Util.showView(typeTriangle); // 类型

		Util.dismissView(areaTriangle, false);
		Util.dismissView(smartSortTriangle, false);
		Util.dismissView(learningStageTriangle, false);

		// The type list's visibility after the toggle decides both the arrow direction and whether
		// the backdrop shows.
		if (typeListView.getVisibility() == View.VISIBLE) {
			typeIcon.setBackgroundResource(R.drawable.filterup_icon);
			filterTypeListViewLayout.setVisibility(View.VISIBLE);
		} else {
			typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
			filterTypeListViewLayout.setVisibility(View.GONE);
		}

		areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
		smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
		learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}


	View.OnClickListener learningStageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			learningStageClickEvent();
		}
	};

	/**
	 * The backdrop is closed together with the other panels, and the visibility check below shows
	 * it again only if the stage and status panel ended up open.
	 */
	private void learningStageClickEvent() {
		Util.showOrDismissView(stageStatusLayout, true);

		Util.dismissView(filterTypeListViewLayout, true);
		Util.dismissView(smartSortListView, true);
		Util.dismissView(typeListView, true);
		Util.dismissView(areaListLayout, true);

		Util.showView(learningStageTriangle); // 三角形

		Util.dismissView(areaTriangle, false);
		Util.dismissView(typeTriangle, false);
		Util.dismissView(smartSortTriangle, false);

		if (stageStatusLayout.getVisibility() == View.VISIBLE) {
			learningStageIcon.setBackgroundResource(R.drawable.filterup_icon);
			filterTypeListViewLayout.setVisibility(View.VISIBLE);
		} else {
			learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
			filterTypeListViewLayout.setVisibility(View.GONE);
		}

		areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
		typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
		smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}


	View.OnClickListener areaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			areaClickEvent();
		}
	};

	/**
	 * Mirrors the sort tab: both the area wrapper and the backdrop go through showOrDismissView
	 * before the check below sets them consistently.
	 */
	private void areaClickEvent() {
		Util.showOrDismissView(areaListLayout, true);
		Util.showOrDismissView(filterTypeListViewLayout, true);

		Util.dismissView(smartSortListView, true);
		Util.dismissView(typeListView, true);
		Util.dismissView(stageStatusLayout, true);

		Util.showView(areaTriangle); // 区域

		Util.dismissView(learningStageTriangle, false);
		Util.dismissView(typeTriangle, false);
		Util.dismissView(smartSortTriangle, false);

		if (areaListLayout.getVisibility() == View.VISIBLE) {
			areaIcon.setBackgroundResource(R.drawable.filterup_icon);
			filterTypeListViewLayout.setVisibility(View.VISIBLE);
		} else {
			areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
			filterTypeListViewLayout.setVisibility(View.GONE);
		}

		learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
		typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
		smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}


	/**
	 * Closes whichever panel is open and resets its arrow; no filter value changes, no request is
	 * sent, and the triangles are left as they are.
	 */
	View.OnClickListener DismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (filterTypeListViewLayout.getVisibility() == View.VISIBLE) {
				filterTypeListViewLayout.setVisibility(View.GONE);
			}
			if (smartSortListView.getVisibility() == View.VISIBLE) {
				smartSortListView.setVisibility(View.GONE);
				smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
			if (typeListView.getVisibility() == View.VISIBLE) {
				typeListView.setVisibility(View.GONE);
				typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
			if (stageStatusLayout.getVisibility() == View.VISIBLE) {
				stageStatusLayout.setVisibility(View.GONE);
				learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
			if (areaListLayout.getVisibility() == View.VISIBLE) {
				areaListLayout.setVisibility(View.GONE);
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
		}
	};


	// 获取：区域、类型、智能排序、活动状态
	Response.Listener<JSONObject> specialEventFilterTypeListResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Handles the searchCondition response; all four lists are emptied first so a reload
			// from the no-network screen does not duplicate rows.
			smartSortItems.clear();
			typeItems.clear();
			areaItems.clear();
			eventStatusItems.clear();

			JSONArray smartsortArray = null;
			// Each group is parsed in its own try block, so a missing or malformed key leaves only
			// that group empty while the others still fill.
			try {
				smartsortArray = ((JSONObject) response.get("retData")).getJSONArray("order");
				Log.e(getActvityTag(), smartsortArray.toString());

				if (smartsortArray != null) {
					for (EventSmartSort smartsort : EventSmartSort.getSmartSortList(smartsortArray.toString())) {
						smartSortItems.add(smartsort);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JSONArray areaArray = null; // 区域
			try {
				// Area entries come from the area array; their pids later become the area query
				// value.
				areaArray = ((JSONObject) response.get("retData")).getJSONArray("area");
				if (areaArray != null) {
					for (EventArea area : EventArea.getAreaList(areaArray.toString())) {
						areaItems.add(area);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JSONArray eventTypeArray = null; // 类型
			try {
				// Type entries come from the type array; their pids later become the type query
				// value.
				eventTypeArray = ((JSONObject) response.get("retData")).getJSONArray("type");

				if (eventTypeArray != null) {
					for (EventType eventType : EventType.getEventTypeList(eventTypeArray.toString())) {
						typeItems.add(eventType);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JSONArray eventStatusArray = null; //活动状态
			try {
				eventStatusArray = ((JSONObject) response.get("retData")).getJSONArray("status");

				if (eventStatusArray != null) {
					for (EventStatus eventStatus : EventStatus.getEventStatusList(eventStatusArray.toString())) {
						eventStatusItems.add(eventStatus);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The adapters are notified only after every group is refilled, so each list redraws
			// once with its final rows.
			smartSortAdatper.notifyDataSetChanged();
			typeAdatper.notifyDataSetChanged();
			areaAdatper.notifyDataSetChanged();
		}
	};

	Response.ErrorListener specialEventFilterTypeListErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	private void initSpecialEventListView() {
		specialEventPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pavilionpulltorefreshlistview);
		specialEventPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// PULL_FROM_END is set only by onLastItemVisible, so this branch is a load-more
				// that bumps page and sends at once; every other refresh, including one started by
				// clickRefreshListView, restarts from page 1.
				if (curMode == PullToRefreshBase.Mode.PULL_FROM_END) {
					page++; // 上滑加载...
					sendSpecialEventListViewRequest();
				} else {
					// page and hasMore are reset before the delay, so the delayed request reads
					// page 1 and load-more is allowed again.
					page = 1;
					hasMore = true;
					// 刷新...
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendSpecialEventListViewRequest();
						}
					}, Static.REFRESH_TIME); // 500ms后执行
				}
			}
		});

		// imgsList goes in with the events so the adapter can pair each event with its image by
		// index.
		specialEventListAdatper = new SpecialEventListAdatper(mContext, specialEventListItems, imgsList);
		specialEventPullToRefreshListView.setAdapter(specialEventListAdatper);

		specialEventPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Load-more starts only when no refresh is running and hasMore is still true;
				// switching to PULL_FROM_END before setRefreshing makes onRefresh fetch the next
				// page. Example: total 3 after page 2 leaves hasMore true, so reaching the end
				// requests page 3, and that response sets hasMore false.
				if (!specialEventPullToRefreshListView.isRefreshing() && hasMore) {
					// 设置上拉刷新
					curMode = PullToRefreshBase.Mode.PULL_FROM_END;
					specialEventPullToRefreshListView.setMode(curMode);
					specialEventPullToRefreshListView.setRefreshing();
				} else if (!hasMore) {
					// isFirstBottom is set by every request and cleared here, so the no-more-data
					// toast shows once per request even if the end is reached repeatedly.
					if (isFirstBottom) {
						Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					isFirstBottom = false;
				}
			}
		});

		//监听当前滑动的状态，来显示相应的底部Fragment是否显示
		specialEventPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with tempVisibleItem at 1, scrolling down to row 4 gives 4 - 1 = 3 > 2,
				// so the indicator hides and the reference becomes 4; scrolling back to row 1
				// gives 1 - 4 = -3 < -2 and shows it again.
				if (firstVisibleItem - tempVisibleItem > 2) {
					tempVisibleItem = firstVisibleItem;
					//滑动时隐藏tab标签栏
					Util.dismissFragmentIndicatorView(HomeActivity.fragmentIndicator);

				} else if (firstVisibleItem - tempVisibleItem < -2) {
					tempVisibleItem = firstVisibleItem;
					Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);
				}

				// Reaching row 1 always shows the indicator and resets the reference point, even
				// after moves too small to pass the two-row threshold.
				if (firstVisibleItem == 1) {
					Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);
					tempVisibleItem = firstVisibleItem;
				}
			}
		});

		specialEventPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent goSpecialEventDetailsIntent = new Intent();
				goSpecialEventDetailsIntent.setClass(getActivity(), SpecialEventDetailsActivity.class);
				// position counts one leading row before the first event, so position - 1 indexes
				// both specialEventListItems and imgsList, which stay aligned because each parsed
				// event adds exactly one image entry.
				goSpecialEventDetailsIntent.putExtra("specialEventName", specialEventListItems.get(position - 1).getTitle());
				goSpecialEventDetailsIntent.putExtra("activeId", specialEventListItems.get(position - 1).getActiveId());
				goSpecialEventDetailsIntent.putExtra("specialEventImage", imgsList.get(position - 1));
				startActivity(goSpecialEventDetailsIntent);
			}
		});

	}


	/**
	 * Builds the query from the current filter fields and saved location, sends it, and forwards
	 * to specialEventListViewResponseListener only the answer for the newest URL; callers set page
	 * beforehand, as clickRefreshListView and onRefresh do.
	 */
	private void sendSpecialEventListViewRequest() {
		// Each coordinate defaults to "0" when nothing is stored in the preferences.
		longitude = CultureMapApplication.getInstance().sharedPreferencesSave.getString("longitude", "0");
		latitude = CultureMapApplication.getInstance().sharedPreferencesSave.getString("latitude", "0");
		// The place-details caller gets the same query plus placeId; only keyWord goes through
		// Util.encode, while the other values are inserted as they are.
		if (fromType == Static.INTENT_FROM_PAVILIONDETAILS) {
			specialEventListViewurl = "https://events.example/active/list?placeId=" + placeId + "&sort="
					+ sort + "&area=" + area + "&status=" + eventStatus + "&type=" + type + "&stage=" + stage
					+ "&longitude=" + longitude + "&latitude=" + latitude + "&page=" + page
					+ "&pageSize=" + pageSize + "&keyword=" + Util.encode(keyWord);
		} else {
			specialEventListViewurl = "https://events.example/active/list?sort=" + sort + "&area=" + area
					+ "&status=" + eventStatus + "&type=" + type + "&stage=" + stage + "&longitude=" + longitude
					+ "&latitude=" + latitude + "&page=" + page + "&pageSize=" + pageSize + "&keyword="
					+ Util.encode(keyWord);
		}
		// Reset with each request so that reaching the end again with no pages left shows the
		// toast once more.
		isFirstBottom = true;
		// The field is overwritten by every later call, so this local copy fixes which URL this
		// listener belongs to.
		final String url = specialEventListViewurl;
		sendHttpGet(specialEventListViewurl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An answer to an earlier query (another filter or page) that comes after a newer
				// request was sent is dropped, so it neither replaces nor extends the newer list.
				if (url.equals(specialEventListViewurl)) {
					specialEventListViewResponseListener.onResponse(response);
				}
			}
		}, specialEventListViewErrorListener); // 网络请求获取专题活动列表
	}


	Response.Listener<JSONObject> specialEventListViewResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {

			try {
				// Any exception from closing the dialog is ignored so the list still updates.
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception exception) {
			}

			// Page 1 replaces the contents of all three lists; any later page appends to them.
			if (page == 1) {
				imgsList.clear();
				specialEventListItems.clear();
				eventPlaceListItems.clear();
			}

			JSONArray specialEventArray = null;
			if (response != null) {
				try {
					// optInt gives 0 when total is missing, and then page >= totalPage ends paging
					// at once.
					totalPage = ((JSONObject) response.get("retData")).optInt("total");
					Log.e(getActvityTag(), "totalPage = " + totalPage);
					specialEventArray = ((JSONObject) response.get("retData")).getJSONArray("items");
					// An empty items array adds nothing, so a later page with no rows leaves the
					// list unchanged while hasMore is still recomputed.
					if (specialEventArray == null || specialEventArray.length() == 0) {
						//没有更多数据
					} else {
						for (int i = 0; i < specialEventArray.length(); i++) {
							SpecialEvent specialEvent = new SpecialEvent();
							JSONObject specialEventJsonObject = (JSONObject) specialEventArray.get(i);

							specialEvent.setPlace_ids(specialEventJsonObject.optString("Place_ids")); //场馆id集合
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
							if (imgsArray == null || imgsArray.length() == 0) {
								// The "null" text keeps one image entry per event, so imgsList
								// indexes still match specialEventListItems when an event has no
								// images.
								imgsList.add("null");
							} else {
								imgsList.add(imgsArray.optString(0)); // 图片
							}

							specialEvent.setFitSection(specialEventJsonObject.optString("fitSection"));

							JSONArray placesArray = specialEventJsonObject.optJSONArray("places"); //场馆列表
							// Only the first place of each event is kept, and nothing is added
							// when that place is absent or empty.
							JSONObject placesObject = placesArray != null ? placesArray.optJSONObject(0) : null; //取第一个场馆
							if (!(placesObject == null || placesObject.length() == 0)) {
								EventPlace eventPlace = new EventPlace();
								eventPlace.setCoverUrl(placesObject.optString("coverUrl"));
								eventPlace.setId(placesObject.optString("id"));
								eventPlace.setPlaceName(placesObject.optString("placeName"));
								eventPlaceListItems.add(eventPlace);
							}

							specialEventListItems.add(specialEvent);
						}
					}
					if (page >= totalPage) {
						hasMore = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Repeated outside the try so that a null or unparsable response still updates hasMore
			// from the last known totalPage.
			if (page >= totalPage) {
				hasMore = false;
			}

			// A new adapter over the same lists is set for every response instead of notifying the
			// previous one.
			specialEventListAdatper = new SpecialEventListAdatper(mContext, specialEventListItems, imgsList);
			specialEventPullToRefreshListView.setAdapter(specialEventListAdatper);

			// No events at all swaps the list for the no-result layout and also hides the
			// no-network layout.
			if (specialEventListItems == null || specialEventListItems.size() == 0) {
				Util.showView(noResultLayout); //没有更多数据
				Util.dismissView(noNetWorkLayout, true); //没有网络
				Util.dismissView(specialEventPullToRefreshListView, true);
			} else {
				Util.showView(specialEventPullToRefreshListView);
				Util.dismissView(noNetWorkLayout, true); //没有网络
				Util.dismissView(noResultLayout, true); //没有更多数据

				// With events present the refresh header is closed, and a finished load-more
				// returns the mode to PULL_FROM_START so the next pull is a normal refresh.
				specialEventPullToRefreshListView.onRefreshComplete();
				if (curMode.equals(PullToRefreshBase.Mode.PULL_FROM_END)) { //设置刷新模式，下拉刷新
					curMode = PullToRefreshBase.Mode.PULL_FROM_START;
					specialEventPullToRefreshListView.setMode(curMode);
				}
			}
		}
	};


	Response.ErrorListener specialEventListViewErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception exception) {
			}

			// Ends any running refresh, then swaps the list for the no-network layout, whose tap
			// resends both requests.
			specialEventPullToRefreshListView.onRefreshComplete();

			Util.showView(noNetWorkLayout);
			Util.dismissView(noResultLayout, true); //没有更多数据
			Util.dismissView(specialEventPullToRefreshListView, true);
		}
	};


	private void initStageStatusLayout() {
		// Each stage or status choice below highlights itself, clears its siblings and stores its
		// code in stage or eventStatus; none of these taps sends a request, which waits for
		// confirm.
		stageStatusLayout = (LinearLayout) findViewById(R.id.stagestatus_layout); // 学习阶段和活动状态

		preSchoolTextView = (TextView) findViewById(R.id.stage_preschool_textview); //学前
		primarySchoolTextView = (TextView) findViewById(R.id.stage_primaryschool_textview); //小学
		middleSchoolTextView = (TextView) findViewById(R.id.stage_middleschool_textview); //中学
		vocationalSchoolTextView = (TextView) findViewById(R.id.stage_vocationalschool_textview); //中职
		seniorSchoolTextView = (TextView) findViewById(R.id.stage_seniorschool_textview); //高校

		statusNotStartTextView = (TextView) findViewById(R.id.status_notstart_textview); //未开始
		statusApplyingTextView = (TextView) findViewById(R.id.status_applying_textview); //报名中
		statusActivingTextView = (TextView) findViewById(R.id.stage_activing_textview); //活动中
		statusCompletedTextView = (TextView) findViewById(R.id.status_completed_textview); // 已结束

		reSetTextView = (TextView) findViewById(R.id.reset_textview); // 重置
		confirmTextView = (TextView) findViewById(R.id.confirm_textview); // 确定

		preSchoolTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialEventSearchActivity.this.textViewCheck(preSchoolTextView);

				SpecialEventSearchActivity.this.textViewUncheck(primarySchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(middleSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(vocationalSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(seniorSchoolTextView);
				// Stage codes run from 1 to 5 in the order of the five stage views; only one stage
				// can be chosen at a time.
				stage = "1";
			}
		});

		primarySchoolTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialEventSearchActivity.this.textViewCheck(primarySchoolTextView);

				SpecialEventSearchActivity.this.textViewUncheck(preSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(middleSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(vocationalSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(seniorSchoolTextView);
				stage = "2";
			}
		});

		middleSchoolTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialEventSearchActivity.this.textViewCheck(middleSchoolTextView);

				SpecialEventSearchActivity.this.textViewUncheck(preSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(primarySchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(vocationalSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(seniorSchoolTextView);
				stage = "3";
			}
		});

		vocationalSchoolTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialEventSearchActivity.this.textViewCheck(vocationalSchoolTextView);

				SpecialEventSearchActivity.this.textViewUncheck(preSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(primarySchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(middleSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(seniorSchoolTextView);
				stage = "4";
			}
		});

		seniorSchoolTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialEventSearchActivity.this.textViewCheck(seniorSchoolTextView);

				SpecialEventSearchActivity.this.textViewUncheck(preSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(primarySchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(middleSchoolTextView);
				SpecialEventSearchActivity.this.textViewUncheck(vocationalSchoolTextView);
				stage = "5";
			}
		});

		statusNotStartTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialEventSearchActivity.this.textViewCheck(statusNotStartTextView);

				SpecialEventSearchActivity.this.textViewUncheck(statusApplyingTextView);
				SpecialEventSearchActivity.this.textViewUncheck(statusActivingTextView);
				SpecialEventSearchActivity.this.textViewUncheck(statusCompletedTextView);
				// Status codes run from 1 to 4 in the order of the four status views; choosing one
				// clears the other three.
				eventStatus = "1";
			}
		});

		statusApplyingTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialEventSearchActivity.this.textViewCheck(statusApplyingTextView);

				SpecialEventSearchActivity.this.textViewUncheck(statusNotStartTextView);
				SpecialEventSearchActivity.this.textViewUncheck(statusActivingTextView);
				SpecialEventSearchActivity.this.textViewUncheck(statusCompletedTextView);
				eventStatus = "2";
			}
		});

		statusActivingTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialEventSearchActivity.this.textViewCheck(statusActivingTextView);

				SpecialEventSearchActivity.this.textViewUncheck(statusNotStartTextView);
				SpecialEventSearchActivity.this.textViewUncheck(statusApplyingTextView);
				SpecialEventSearchActivity.this.textViewUncheck(statusCompletedTextView);
				eventStatus = "3";
			}
		});

		statusCompletedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialEventSearchActivity.this.textViewCheck(statusCompletedTextView);

				SpecialEventSearchActivity.this.textViewUncheck(statusNotStartTextView);
				SpecialEventSearchActivity.this.textViewUncheck(statusApplyingTextView);
				SpecialEventSearchActivity.this.textViewUncheck(statusActivingTextView);
				eventStatus = "4";
			}
		});

		reSetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both groups and their highlights without sending anything; pressing
				// confirm afterwards requests the list with no stage or status.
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

		confirmTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes every open panel the same way DismissClickListener does before the list
				// is reloaded.
				if (filterTypeListViewLayout.getVisibility() == View.VISIBLE) {
					filterTypeListViewLayout.setVisibility(View.GONE);
				}
				if (smartSortListView.getVisibility() == View.VISIBLE) {
					smartSortListView.setVisibility(View.GONE);
					smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
				}
				if (typeListView.getVisibility() == View.VISIBLE) {
					typeListView.setVisibility(View.GONE);
					typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
				}
				if (stageStatusLayout.getVisibility() == View.VISIBLE) {
					stageStatusLayout.setVisibility(View.GONE);
					learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
				}
				if (areaListLayout.getVisibility() == View.VISIBLE) {
					areaListLayout.setVisibility(View.GONE);
					areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				}

				// Restarts the list from page 1 with all current filters, including the stage and
				// status chosen in this panel.
				clickRefreshListView();
				sendSpecialEventListViewRequest();
			}
		});
	}

	/**
	 * Marks a choice as selected with the navigation yellow text and the checked background.
	 */
	private void textViewCheck(TextView textview) {
		textview.setTextColor(getActivity().getResources().getColor(R.color.navi_yellow)); // 文字黄色
		textview.setBackgroundResource(R.drawable.stage_check_background);//背景图片
	}

	private void textViewUncheck(TextView textview) {
		// Restores the unselected text color and background for a choice.
		textview.setTextColor(getActivity().getResources().getColor(R.color.stage_filter)); // 未选中文字颜色
		textview.setBackgroundResource(R.drawable.stage_uncheck_background); // 背景图片
	}

	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		// The title bar's left button finishes this activity through backIconClickListener.
		customTitileView.showLeftButton(backIconClickListener);
	}


	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	View.OnClickListener selfCenterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens LoginActivity on top of this one; this activity stays on the back stack.
			Intent goLoginfIntent = new Intent();
			goLoginfIntent.setClass(getActivity(), LoginActivity.class);
			startActivity(goLoginfIntent);
		}
	};

	View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Resends both the filter and list requests with whatever page and filters are
			// current.
			sendHttpGet("https://events.example/active/searchCondition", specialEventFilterTypeListResponseListener,
					specialEventFilterTypeListErrorListener); // 网络请求获取智能排序，区域，类型数据
			sendSpecialEventListViewRequest(); // 专题活动
		}
	};

	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent eventSearchIntent = new Intent();
			// The search page is told to search special events; finish closes this screen so going
			// back from the search page does not return to it.
			eventSearchIntent.putExtra("searchType", Static.INDEX_SPECIAL_EVENT);
			eventSearchIntent.setClass(SpecialEventSearchActivity.this, SearchPageActivity.class);
			startActivity(eventSearchIntent);

			finish();
		}
	};


	/**
	 * Used before every filter-driven request. It puts page back to 1 and shows the pull-down
	 * refresh indicator. curMode goes back to PULL_FROM_START too, so that a pending or failed
	 * load-more does not make the refresh ask for the next page.
	 */
	private void clickRefreshListView() {
		page = 1;
		curMode = PullToRefreshBase.Mode.PULL_FROM_START;
		specialEventPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		specialEventPullToRefreshListView.setRefreshing();
	}

	/**
	 * First image URL for each event shown, in step with the list: cleared on page 1, appended to
	 * on later pages.
	 */
	List<String> imgsList = new ArrayList<String>();
}
