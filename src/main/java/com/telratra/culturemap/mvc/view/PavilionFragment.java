/*
 * Shows a paged, filterable list of places with four dropdown filters (sort, type, learning stage,
 * and one combined area/subway picker), and opens a detail screen when a row is tapped. One
 * placetype request supplies the filter options, and its response refills five option lists. The
 * chosen filter values live in string fields that sendHttpGetPavilionListView puts into the list
 * request URL, together with the stored coordinates and the page number. Picking a filter or
 * pulling down restarts at page 1, while reaching the last row switches the pull-to-refresh view
 * to end mode so the same refresh listener fetches the next page. When opened with an intentParams
 * argument, getParams pre-fills the filters and pending index fields, which the filter response
 * consumes once.
 */
package com.telratra.culturemap.mvc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.telratra.culturemap.mvc.controller.HomeActivity;
import com.telratra.culturemap.mvc.controller.PavilionDetailsActivity;
import com.telratra.culturemap.mvc.controller.SearchPageActivity;
import com.telratra.culturemap.mvc.controller.SelfCenterActivity;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one shared instance, so fields such as the filter strings and page survive
 * the view being rebuilt. initView resets page and hasMore but leaves the filter strings as they
 * are.
 */
public class PavilionFragment extends BaseFragment{

	/**
	 * Set by the first getInstance call and returned by every later one.
	 */
	private static PavilionFragment pavilionFragment = null;

	private View pavilionFragmentView;
	private RelativeLayout searchRelativeLayout;
	private PullToRefreshListView pavilionPullToRefreshListView;
	private PavilionListAdatper pavilionListAdatper;

	private RelativeLayout allFilterTypeLayout;
	private RelativeLayout smartSortLayout;
	private RelativeLayout areaLayout;
	private ListView smartSortListView;
	private ArrayList<SmartSort> smartSortItems = new ArrayList<SmartSort>();
	private SmartSortListAdatper smartSortAdatper;

	private ListView areaListView;
	private ArrayList<Area> areaItems = new ArrayList<Area>(); 
	private AreaListAdatper areaAdatper;
	private LinearLayout areaListLayout;
	private TextView areaselectTextView;

	private ListView subwayListView;
	private ArrayList<Subway> subwayItems = new ArrayList<Subway>();
	private TextView subwayselectTextView;
	private SubwayListAdatper subwayAdatper;

	private RelativeLayout typeLayout;
	private ListView typeListView;
	private ArrayList<PlaceType> typeItems = new ArrayList<PlaceType>();
	private TypeListAdatper typeAdatper;

	private RelativeLayout learningStageLayout;
	private ListView learningStageListView;
	private ArrayList<LearningStage> learningStageItems = new ArrayList<LearningStage>();
	private LearningStageListAdatper learningStageAdatper;

	private RelativeLayout filterTypeListViewLayout;

	private RelativeLayout noNetWorkLayout;
	private RelativeLayout noResultLayout;
	private TextView smartSortTextView;
	private TextView areaTextView;
	private TextView typeTextView;
	private TextView learningStageTextView;
	private ImageView smartSortIcon;
	private ImageView areaIcon;
	private ImageView typeIcon;
	private ImageView learningStageIcon;
	private ImageView smartSortTriangle;
	private ImageView areaTriangle;
	private ImageView typeTriangle;
	private ImageView learningStageTriangle;
	private int index = -1; 
	private Context mContext;

	private ArrayList<Pavilion> pavilionListItems = new ArrayList<Pavilion>();
	/**
	 * Rebuilt on every list request by sendHttpGetPavilionListView, so the value assigned here is
	 * replaced before the first request goes out.
	 */
	private String pavilionListViewurl = "https://server.example/place/list";
	/**
	 * Filter values sent as query parameters; an empty string still sends the parameter, just with
	 * no value. Each holds the pid of the chosen item, so picking a type whose pid is 4 sets type
	 * to "4".
	 */
	private String sort = "";
	private String area = "";
	private String subway = "";
	private String type = "";
	private String stage = "";
	private String longitude = ""; //经度
	private String latitude = "";  //纬度
	/**
	 * Page numbers start at 1. This is reset to 1 for a new filter, a pull-down or a reload, and
	 * raised by one for each load-more.
	 */
	private int page = 1;
	private int pageSize = 15;
	private Handler handler = new Handler();
	/**
	 * Decides what the refresh listener does: PULL_FROM_END loads the next page, any other mode
	 * reloads page 1. Only the last-item listener switches it to end mode, and both list listeners
	 * switch it back.
	 */
	private PullToRefreshBase.Mode curMode = PullToRefreshBase.Mode.PULL_FROM_START;
	/**
	 * First visible row at the moment the bottom indicator was last hidden or shown; onScroll
	 * compares the current first row against it to tell the scroll direction.
	 */
	private int tempVisibleItem = 0;
	private Dialog mDialog;
	/**
	 * Page count from the last list response. Once page reaches it, hasMore becomes false and
	 * load-more stops.
	 */
	private int totalPage = 0;
	private boolean hasMore = true;
	/**
	 * Whether onScroll last left the home indicator showing, so that it hides or shows the
	 * indicator only when the scroll direction changes.
	 */
	private boolean isFragmentIndicateShow = true;
	private boolean isFromHomeFragment = false;

	private CustomTitileView customTitileView;
	private String intentParams;
	private View clickNotListener;
	/**
	 * Pids to preselect, parsed from intentParams; -1 means nothing is pending. The filter-options
	 * response uses each value once and then sets it back to -1.
	 */
	private int sortIndex = -1;
	private int typeIndex = -1;
	private int areaIndex = -1;
	private int subwayIndex = -1;
	private int stageIndex = -1;
	/**
	 * Set true before every list request and cleared the first time the bottom is reached with
	 * nothing more to load, so the "no more data" toast shows at most once per request.
	 */
	private boolean isFirstBottom = false;

	public static PavilionFragment getInstance(){
		if (pavilionFragment == null) {
			pavilionFragment = new PavilionFragment();
		}
		return pavilionFragment;
	}
	
	/**
	 * Re-reads the unread message count on each resume. The self-center button uses the red icon
	 * when the count is above zero and the plain one otherwise, so changes made on other screens
	 * show up here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		/* 获取消息总条数 */
		int messageTotal = CultureMapApplication.getInstance().sharedPreferencesSave.getInt("messageTotal", 0);
		if (messageTotal > 0) {
			customTitileView.setRightButtonImage(mContext, R.drawable.self_center_red, 24, false);
		} else {
			customTitileView.setRightButtonImage(mContext, R.drawable.self_center, 24, false);
		}
	}

	/**
	 * Clears all filters first. Then, only when arguments exist, it parses intentParams into
	 * filter strings and pending indexes and sets isFromHomeFragment, which initAllFilterTypeView
	 * reads to highlight the active tab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		filterInit();

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Selects the place tab on HomeActivity's shared indicator whenever the fragment is
			// created with arguments.
			HomeActivity.fragmentIndicator.pavilionClickSet();
			intentParams = bundle.getString("intentParams");

			// getParams runs only for a non-empty string; otherwise the filters stay empty as
			// filterInit left them.
			if (intentParams != null && !"".equals(intentParams)) {
				getParams(intentParams);
			}
			isFromHomeFragment = true;
		} else {
			isFromHomeFragment = false;
		}

	}


	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		// Resetting page and hasMore here lets a reused instance start again from page 1 with
		// load-more allowed.
		page = 1;
		hasMore = true;
		mContext  = getActivity();
		mDialog = Util.createLoadingDialog(mContext,"加载中...");
		pavilionFragmentView = inflater.inflate(R.layout.fragment_pavilion, container,false);
		searchRelativeLayout = (RelativeLayout)pavilionFragmentView.findViewById(R.id.searchlayout);
		noNetWorkLayout = (RelativeLayout) pavilionFragmentView.findViewById(R.id.no_network_layout);
		noResultLayout = (RelativeLayout) pavilionFragmentView.findViewById(R.id.no_result_layout);
		searchRelativeLayout.setOnClickListener(searchClickListener);
		noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener);

		// The loading dialog is dismissed only by the two list listeners, not by the filter-option
		// listeners.
		if (mContext != null && mDialog != null) {
			mDialog.show();
		}

		initCustomTitleView();
		initAllFilterTypeView();
		initSmartSortListView();
		initTypeListView();
		initLearningStageListView();
		initAreaListLayoutView();
		// Filter options and the first page are requested independently. The list request uses
		// whatever filter strings are already set, including any parsed from intentParams.
		sendHttpGet("https://server.example/place/placetype", pavilionFilterTypeListResponseListener, pavilionFilterTypeListErrorListener);
		sendHttpGetPavilionListView();
		initPavilionListView();
		return pavilionFragmentView;
	}

	private void initAllFilterTypeView(){
		allFilterTypeLayout = (RelativeLayout)pavilionFragmentView.findViewById(R.id.allfiltertype_layout);
		smartSortLayout = (RelativeLayout)pavilionFragmentView.findViewById(R.id.smartsort_layout);
		areaLayout = (RelativeLayout)pavilionFragmentView.findViewById(R.id.area_layout);
		typeLayout = (RelativeLayout)pavilionFragmentView.findViewById(R.id.type_layout);
		learningStageLayout = (RelativeLayout)pavilionFragmentView.findViewById(R.id.learningstage_layout);

		smartSortTextView = (TextView)pavilionFragmentView.findViewById(R.id.smartsort_txt);
		areaTextView = (TextView)pavilionFragmentView.findViewById(R.id.area_txt);
		typeTextView = (TextView)pavilionFragmentView.findViewById(R.id.type_txt);
		learningStageTextView = (TextView)pavilionFragmentView.findViewById(R.id.learningstage_txt);

		smartSortIcon = (ImageView)pavilionFragmentView.findViewById(R.id.smartsort_icon);
		areaIcon = (ImageView)pavilionFragmentView.findViewById(R.id.area_icon);
		typeIcon = (ImageView)pavilionFragmentView.findViewById(R.id.type_icon);
		learningStageIcon = (ImageView)pavilionFragmentView.findViewById(R.id.learningstage_icon);

		smartSortTriangle = (ImageView)pavilionFragmentView.findViewById(R.id.smartsort_triangle);
		areaTriangle = (ImageView)pavilionFragmentView.findViewById(R.id.area_triangle);
		typeTriangle = (ImageView)pavilionFragmentView.findViewById(R.id.type_triangle);
		learningStageTriangle = (ImageView)pavilionFragmentView.findViewById(R.id.learningstage_triangle);

		filterTypeListViewLayout = (RelativeLayout)pavilionFragmentView.findViewById(R.id.filtertypelistview_layout);
		areaListLayout = (LinearLayout)pavilionFragmentView.findViewById(R.id.arealist_layout);

		smartSortLayout.setOnClickListener(smartSortClickListener);
		filterTypeListViewLayout.setOnClickListener(DismissClickListener);
		areaLayout.setOnClickListener(areaClickListener);
		typeLayout.setOnClickListener(typeClickListener);
		learningStageLayout.setOnClickListener(learningStageClickListener);

		// When opened with parameters, shows the triangle under the tab of the active filter. The
		// checks run in the order sort, type, stage, area/subway, and each one hides the other
		// triangles, so the last match wins: with both sort and area set, only the area triangle
		// stays visible.
		if (isFromHomeFragment) {
			Log.e(getTag(), "-------------------------------isFromHomeFragment222222 ="+isFromHomeFragment);
			Log.e(getTag(), "sort = " + sort);
			if (sort != null && !"".equals(sort)) {
				Util.showView(smartSortTriangle);
				Util.dismissView(areaTriangle, false);
				Util.dismissView(typeTriangle, false);
				Util.dismissView(learningStageTriangle, false);
			} 
			if (type != null && !"".equals(type)) {
				Util.showView(typeTriangle);
				Util.dismissView(areaTriangle, false);
				Util.dismissView(smartSortTriangle, false);
				Util.dismissView(learningStageTriangle, false );
			} 
			if (stage != null && !"".equals(stage)) {
				Util.showView(learningStageTriangle);
				Util.dismissView(areaTriangle, false);
				Util.dismissView(typeTriangle, false);
				Util.dismissView(smartSortTriangle, false);
			} 
			if ((area != null && !"".equals(area)) || (subway != null && !"".equals(subway))) {
				Util.showView(areaTriangle);
				Util.dismissView(learningStageTriangle, false);
				Util.dismissView(typeTriangle, false);
				Util.dismissView(smartSortTriangle, false);
			} 
		}
	}

	/**
	 * Replaces the content of the home container with the home page fragment, selects and shows
	 * the home tab on the indicator, then empties the filter strings so a later visit starts
	 * unfiltered unless new arguments set them.
	 */
	View.OnClickListener backIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.home,  HomePageFragment.getInstance(), "INDEX_HOME_TAB");
	        ft.commit();
	        HomeActivity.fragmentIndicator.homePageClickSet();
	        Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);
	        filterInit();
		}
	};

	/**
	 * Opens the search screen with the place search type from Static as its extra.
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent searchIntent = new Intent();
			searchIntent.putExtra("searchType", Static.INDEX_PAVILION);
			searchIntent.setClass(getActivity(), SearchPageActivity.class);
			startActivity(searchIntent);
		}
	};

	/**
	 * Opens the personal center and shows the bottom indicator again, since onScroll may have
	 * hidden it.
	 */
	View.OnClickListener selfCenterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent selfCenterIntent = new Intent();
			selfCenterIntent.setClass(getActivity(), SelfCenterActivity.class);
			startActivity(selfCenterIntent);
			Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);
		}
	};

	/**
	 * Tap handler for the no-network view. It reloads the filter options and restarts the list at
	 * page 1 with the current filters; the list listeners decide which layout shows afterwards.
	 */
	View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendHttpGet("https://server.example/place/placetype", pavilionFilterTypeListResponseListener, pavilionFilterTypeListErrorListener);
			page = 1;
			sendHttpGetPavilionListView();
		}
	};

	View.OnClickListener smartSortClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			smartSortClickEvent();
		}
	};

	View.OnClickListener typeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			typeClickEvent();
		}
	};

	View.OnClickListener learningStageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			learningStageClickEvent();

		}
	};

	View.OnClickListener areaClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			areaClickEvent();
		}
	};

	/**
	 * A tap on the backdrop hides it and whichever dropdown is open, and turns that tab's arrow
	 * back to the down icon. Each check stands alone, so it works whichever dropdown was open.
	 */
	View.OnClickListener DismissClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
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
			if (learningStageListView.getVisibility() == View.VISIBLE) {
				learningStageListView.setVisibility(View.GONE);
				learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
			} 
			if (areaListLayout.getVisibility() == View.VISIBLE) {
				areaListLayout.setVisibility(View.GONE);
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
		}
	};

	/**
	 * Inside the area dropdown, shows the area list instead of the subway list; the white
	 * background marks the active side.
	 */
	View.OnClickListener areaSelectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			areaListView.setVisibility(View.VISIBLE);
			subwayListView.setVisibility(View.GONE);
			areaselectTextView.setBackgroundResource(R.color.white);
			subwayselectTextView.setBackgroundResource(R.color.area_unselect);
		}
	};

	/**
	 * Mirror of the area handler: shows the subway list and gives the subway label the white
	 * background.
	 */
	View.OnClickListener subwaySelectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			subwayListView.setVisibility(View.VISIBLE);
			areaListView.setVisibility(View.GONE);
			subwayselectTextView.setBackgroundResource(R.color.white);
			areaselectTextView.setBackgroundResource(R.color.area_unselect);
		}
	};

	/**
	 * Clears all five option lists and refills them from retData. Each list is parsed in its own
	 * try block, so a missing or malformed key leaves only that list empty and the others still
	 * load.
	 */
	Response.Listener<JSONObject> pavilionFilterTypeListResponseListener =  new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {

			smartSortItems.clear();
			typeItems.clear();
			areaItems.clear();
			subwayItems.clear();
			learningStageItems.clear();
			
			//智能排序list
			JSONArray smartsortArray = null;
			List<SmartSort> smartsortList = new ArrayList<SmartSort>();
			try {  
				// get and getJSONArray throw JSONException, caught below, when retData or sortList
				// is missing.
				smartsortArray = ((JSONObject)response.get("retData")).getJSONArray("sortList");  
				Log.e(getTag(), smartsortArray.toString());
				if (smartsortArray != null) {
					smartsortList = SmartSort.getSmartSortList(smartsortArray.toString());
					for (SmartSort smartSort : smartsortList) {
						smartSortItems.add(smartSort);
					}
				}
			} catch (JSONException e) {  
				e.printStackTrace();  
			} 

			//城区list
			List<Area> areaList = new ArrayList<Area>();
			try {  
				JSONArray areaArray = ((JSONObject)response.get("retData")).getJSONArray("areaList");  
				if (areaArray != null) {
					areaList = Area.getAreaList(areaArray.toString());
					for (Area area : areaList) {
						areaItems.add(area);
					}
				}
			} catch (JSONException e) {  
				e.printStackTrace();  
			} 
			//类型list
			List<PlaceType> typeList = new ArrayList<PlaceType>();
			try {  
				JSONArray typeArray = ((JSONObject)response.get("retData")).getJSONArray("placeType");  
				if (typeArray != null) {
					typeList = PlaceType.getPlaceTypeList(typeArray.toString());
					for (PlaceType placeType : typeList) {
						typeItems.add(placeType);
					}
				}
			} catch (JSONException e) {  
				e.printStackTrace();  
			} 
			//地铁们list
			List<Subway> subwayList = new ArrayList<Subway>();
			try {  
				JSONArray subwayArray = ((JSONObject)response.get("retData")).getJSONArray("subwayList");  
				if (subwayArray != null) {
					subwayList = Subway.getSubwayList(subwayArray.toString());
					for (Subway subway : subwayList) {
						subwayItems.add(subway);
					}
				}
			} catch (JSONException e) {  
				e.printStackTrace();  
			} 
			//学习阶段list
			List<LearningStage> learningStageList = new ArrayList<LearningStage>();
			try {  
				JSONArray learningStageArray = ((JSONObject)response.get("retData")).getJSONArray("stageList");  
				if (learningStageArray != null) {
					learningStageList = LearningStage.getLearningStageList(learningStageArray.toString());
					for (LearningStage learningStage : learningStageList) {
						learningStageItems.add(learningStage);
					}
				}
			} catch (JSONException e) {  
				e.printStackTrace();  
			} 

			// Applies a pending sort preselection from intentParams. It finds the item whose pid
			// equals sortIndex, shows its name on the tab and rebuilds the adapter with that row
			// marked; with sortIndex 2 and items whose pids are 1, 2, 3, row 1 is marked. The
			// index goes back to -1 whether or not a match was found, so a later reload of options
			// never applies it again.
			if(smartSortItems != null && smartSortItems.size() != 0){
				if (sortIndex != -1) {
					for (int i = 0; i < smartSortItems.size(); i++) {
						if (smartSortItems.get(i).getPid() == sortIndex) {
							smartSortTextView.setText(smartSortItems.get(i).getName());
							smartSortAdatper = new SmartSortListAdatper(getActivity(), smartSortItems, i);
							smartSortListView.setAdapter(smartSortAdatper);
							break;
						}
					}
					sortIndex = -1;
				} 
			}

			// Same one-time preselection for the type tab, matched on typeIndex.
			if(typeItems != null && typeItems.size() != 0) {
				if (typeIndex != -1) {
					for (int i = 0; i < typeItems.size(); i++) {
						if (typeItems.get(i).getPid() == typeIndex) {
							typeTextView.setText(typeItems.get(i).getName());
							typeAdatper = new TypeListAdatper(getActivity(), typeItems, i);
							typeListView.setAdapter(typeAdatper);
							break;
						}
					}
					typeIndex = -1;
				} 
			}
			// Same one-time preselection for the area list, matched on areaIndex.
			if(areaItems != null && areaItems.size() != 0) {
				if (areaIndex != -1) {
					for (int i = 0; i < areaItems.size(); i++) {
						if (areaItems.get(i).getPid() == areaIndex) {
							areaTextView.setText(areaItems.get(i).getName());
							areaAdatper = new AreaListAdatper(getActivity(),areaItems, i);
							areaListView.setAdapter(areaAdatper);
							break;
						}
					}
					areaIndex = -1;
				} 
			}
			// A matching subway writes its name into the area tab, because area and subway share
			// one tab.
			if(subwayItems != null && subwayItems.size() != 0) {
				if (subwayIndex != -1) {
					for (int i = 0; i < subwayItems.size(); i++) {
						if (subwayItems.get(i).getPid() == subwayIndex) {
							areaTextView.setText(subwayItems.get(i).getName());
							subwayAdatper = new SubwayListAdatper(getActivity(),subwayItems, i);
							subwayListView.setAdapter(subwayAdatper);
							break;
						}
					}
					subwayIndex = -1;
				} 
			}
			// Same one-time preselection for the learning stage tab, matched on stageIndex.
			if(learningStageItems != null && learningStageItems.size() != 0) {
				if (stageIndex != -1) {
					for (int i = 0; i < learningStageItems.size(); i++) {
						if (learningStageItems.get(i).getPid() == stageIndex) {
							learningStageTextView.setText(learningStageItems.get(i).getName());
							learningStageAdatper = new LearningStageListAdatper(getActivity(), learningStageItems, i);
							learningStageListView.setAdapter(learningStageAdatper);
							break;
						}
					}
					stageIndex = -1;
				} 
			}
		}
	};

	/**
	 * Failures loading filter options are ignored; the dropdowns keep the items they already had.
	 */
	Response.ErrorListener pavilionFilterTypeListErrorListener =  new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	/**
	 * Builds the sort dropdown, passing sortIndex to the adapter when it is first created.
	 */
	private void initSmartSortListView(){
		smartSortListView = (ListView)pavilionFragmentView.findViewById(R.id.smartsort_listview);
		smartSortAdatper = new SmartSortListAdatper(getActivity(), smartSortItems, sortIndex);
		smartSortListView.setAdapter(smartSortAdatper);

		smartSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A pick rebuilds the adapter to mark the chosen row, closes the dropdown and
				// backdrop, stores the item's pid as the sort value and restarts the list;
				// choosing an item with pid 3 makes the next URL carry sort=3.
				smartSortAdatper = new SmartSortListAdatper(getActivity(), smartSortItems, position);
				smartSortListView.setAdapter(smartSortAdatper);
				smartSortListView.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
				smartSortTextView.setText(smartSortItems.get(position).getName());
				sort = String.valueOf(smartSortItems.get(position).getPid());
				// clickRefreshListView sets page back to 1 before the URL is built, so the new
				// filter always starts from the first page.
				clickRefreshListView();
				sendHttpGetPavilionListView();
			}
		});
	}

	/**
	 * Type dropdown, built the same way as the sort one, with typeIndex passed to the first
	 * adapter.
	 */
	private void initTypeListView(){
		typeListView = (ListView)pavilionFragmentView.findViewById(R.id.type_listview);
		typeAdatper = new TypeListAdatper(getActivity(), typeItems, typeIndex);
		typeListView.setAdapter(typeAdatper);

		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typeAdatper = new TypeListAdatper(getActivity(), typeItems, position);
				typeListView.setAdapter(typeAdatper);
				typeListView.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
				typeTextView.setText(typeItems.get(position).getName());
				// Stores the chosen type's pid, then restarts the list at page 1 as the sort pick
				// does.
				type = String.valueOf(typeItems.get(position).getPid());
				clickRefreshListView();
				sendHttpGetPavilionListView();
			}
		});
	}

	/**
	 * Learning stage dropdown, built the same way as the other filters, with stageIndex passed to
	 * the first adapter.
	 */
	private void initLearningStageListView(){
		learningStageListView = (ListView)pavilionFragmentView.findViewById(R.id.learningstage_listview);
		learningStageAdatper = new LearningStageListAdatper(getActivity(), learningStageItems, stageIndex);
		learningStageListView.setAdapter(learningStageAdatper);
		learningStageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				learningStageAdatper = new LearningStageListAdatper(getActivity(), learningStageItems, position);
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
	 * Sets up both halves of the area dropdown. Picking an area clears any subway choice, and
	 * picking a subway clears any area choice, so the request filters by at most one of the two.
	 */
	private void initAreaListLayoutView(){
		areaselectTextView = (TextView)pavilionFragmentView.findViewById(R.id.areaselect);
		areaListView = (ListView)pavilionFragmentView.findViewById(R.id.area_listview);
		areaAdatper = new AreaListAdatper(getActivity(), areaItems, areaIndex);
		areaListView.setAdapter(areaAdatper);
		areaselectTextView.setOnClickListener(areaSelectClickListener);

		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				areaAdatper = new AreaListAdatper(getActivity(), areaItems, position);
				areaListView.setAdapter(areaAdatper);
				areaListLayout.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				areaTextView.setText(areaItems.get(position).getName());
				area = String.valueOf(areaItems.get(position).getPid());
				// Unmarks the subway list and empties subway, so the next request filters by area
				// alone.
				subwayAdatper = new SubwayListAdatper(mContext,subwayItems, -1);
				subwayListView.setAdapter(subwayAdatper);
				subway = "";
				clickRefreshListView();
				sendHttpGetPavilionListView();
			}
		});

		subwayselectTextView = (TextView)pavilionFragmentView.findViewById(R.id.subwayselect);
		subwayListView = (ListView)pavilionFragmentView.findViewById(R.id.subway_listview);
		subwayAdatper = new SubwayListAdatper(getActivity(), subwayItems, subwayIndex);
		subwayListView.setAdapter(subwayAdatper);
		subwayselectTextView.setOnClickListener(subwaySelectClickListener);

		subwayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e(getTag(), "position = " + position);
				subwayAdatper = new SubwayListAdatper(getActivity(), subwayItems, position);
				subwayListView.setAdapter(subwayAdatper);
				areaListLayout.setVisibility(View.GONE);
				filterTypeListViewLayout.setVisibility(View.GONE);
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				// The subway's name goes on the shared area tab, and below the area list is
				// unmarked and area emptied.
				areaTextView.setText(subwayItems.get(position).getName());
				subway = String.valueOf(subwayItems.get(position).getPid());
				areaAdatper = new AreaListAdatper(mContext,areaItems, -1);
				areaListView.setAdapter(areaAdatper);
				area = "";
				clickRefreshListView();
				sendHttpGetPavilionListView();
			}
		});
		// An empty click listener makes this view consume taps, so touches on it do not reach the
		// views beneath it.
		clickNotListener = pavilionFragmentView.findViewById(R.id.clicknotlistener);
		clickNotListener.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Toggles the sort dropdown, closes the other three and moves the triangle to this tab. The
	 * resulting visibility of the sort list then sets the arrow icon and the backdrop, so the
	 * backdrop always ends up matching the list after the earlier toggles.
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

		if (smartSortListView.getVisibility() == View.VISIBLE) {
			smartSortIcon.setBackgroundResource(R.drawable.filterup_icon);
			filterTypeListViewLayout.setVisibility(View.VISIBLE);
		} else {
			smartSortIcon.setBackgroundResource(R.drawable.filterdown_icon);
			filterTypeListViewLayout.setVisibility(View.GONE);
		}
		areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
		typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
		learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
	}

	/**
	 * Same pattern for the type dropdown. The backdrop is set only from the type list's resulting
	 * visibility.
	 */
	private void typeClickEvent(){
		Util.showOrDismissView(typeListView, true);
		Util.dismissView(smartSortListView, true);
		Util.dismissView(learningStageListView, true);
		Util.dismissView(areaListLayout, true);;

		Util.showView(typeTriangle);
		Util.dismissView(areaTriangle, false);
		Util.dismissView(smartSortTriangle, false);
		Util.dismissView(learningStageTriangle, false);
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

	/**
	 * Same pattern for the learning stage dropdown.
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
		if (learningStageListView.getVisibility() == View.VISIBLE) {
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

	/**
	 * Same pattern for the area/subway dropdown, toggling its whole layout.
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

	private void initPavilionListView(){
		pavilionPullToRefreshListView = (PullToRefreshListView)pavilionFragmentView.findViewById(R.id.pavilionpulltorefreshlistview);
		pavilionPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// End mode means the last-item listener asked for more: move to the next page and
				// append. Otherwise it is a pull-down: restart at page 1, allow paging again, and
				// send the request after Static.REFRESH_TIME through the handler.
				if (curMode == PullToRefreshBase.Mode.PULL_FROM_END) {
					page += 1;
					sendHttpGetPavilionListView();
				} else {
					page = 1;
					hasMore = true;
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							sendHttpGetPavilionListView();
						}
					}, Static.REFRESH_TIME);
				}
			}
		});
		// The adapter is given pavilionListItems, which the list response changes before calling
		// notifyDataSetChanged.
		pavilionListAdatper = new PavilionListAdatper(mContext, pavilionListItems);
		pavilionPullToRefreshListView.setAdapter(pavilionListAdatper);
		pavilionPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// If no load is running and more pages exist, it switches to end mode and starts
				// the refresh, so the refresh listener above takes the load-more branch. Otherwise
				// the toast shows only if isFirstBottom is still set from the latest request.
				if (!pavilionPullToRefreshListView.isRefreshing() & hasMore) {
					curMode = PullToRefreshBase.Mode.PULL_FROM_END;
					pavilionPullToRefreshListView.setMode(curMode);
					pavilionPullToRefreshListView.setRefreshing();
				} else {
					if (isFirstBottom) {
						Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					isFirstBottom = false;
				}
			}
		});

		pavilionPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Scrolling down hides the bottom indicator and scrolling up shows it again;
				// tempVisibleItem changes only on such a switch. From 0, a first row of 3 hides
				// the indicator and stores 3; 5 or 4 then do nothing; 2 is below 3, so the
				// indicator shows again and 2 is stored.
				if ((firstVisibleItem - tempVisibleItem > 0) && isFragmentIndicateShow) {
					tempVisibleItem = firstVisibleItem;
					Util.dismissFragmentIndicatorView(HomeActivity.fragmentIndicator);
					isFragmentIndicateShow = false;
				} else if ((firstVisibleItem - tempVisibleItem < 0) && !isFragmentIndicateShow){
					tempVisibleItem = firstVisibleItem;
					Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);
					isFragmentIndicateShow = true;
				}
			}
		});


		pavilionPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent pavilionDetailIntent = new Intent();
				pavilionDetailIntent.setClass(getActivity(), PavilionDetailsActivity.class);
				// The code treats position 1 as the first data row, so position - 1 indexes
				// pavilionListItems.
				pavilionDetailIntent.putExtra("pavilionName", pavilionListItems.get(position - 1).getPlaceName());
				pavilionDetailIntent.putExtra("placeId", pavilionListItems.get(position - 1).getPid());
				startActivity(pavilionDetailIntent);
			}
		});
	}

	/**
	 * Builds the list URL from the stored coordinates (default "0") and the current filters and
	 * page. With area "3", page 2 and the others empty, it reads
	 * ?sort=&area=3&subway=&type=&stage=&longitude=..&latitude=..&page=2&pageSize=15.
	 */
	private void sendHttpGetPavilionListView() {
		longitude = CultureMapApplication.getInstance().sharedPreferencesSave.getString("longitude", "0");
		latitude = CultureMapApplication.getInstance().sharedPreferencesSave.getString("latitude", "0");
		pavilionListViewurl = "https://server.example/place/list" + "?sort=" + sort + "&area="+ area + "&subway="+ subway + 
				"&type="+ type + "&stage=" + stage + "&longitude=" + longitude + "&latitude=" + latitude + "&page=" + page + "&pageSize=" + pageSize;
		Log.e(getTag(), "pavilionListViewurl = " + pavilionListViewurl);
		// Arms the one-time "no more data" toast for the result of this request.
		isFirstBottom = true;
		sendHttpGet(pavilionListViewurl, pavilionListViewResponseListener, pavilionListViewErrorListener);
	}

	/**
	 * Hides the loading dialog, then rebuilds the rows: a page-1 response replaces the accumulated
	 * items, and any later page is appended to them.
	 */
	Response.Listener<JSONObject> pavilionListViewResponseListener =  new Response.Listener<JSONObject>(){
		@Override
		public void onResponse(JSONObject response) {
			try {
				if (mContext != null && mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			} catch (Exception exception) {
			}
			Log.e(getTag(), response.toString());
			ArrayList<Pavilion> pavilionList = new ArrayList<Pavilion>();
			if (page == 1) {
				pavilionListItems.clear();
			}
			if(response != null ){
				try {  
					JSONArray pavilionArray = ((JSONObject)response.get("retData")).getJSONArray("list");
					// optInt returns 0 when totalPage is missing.
					totalPage = ((JSONObject)response.get("retData")).optInt("totalPage");
					if (pavilionArray != null) {
						pavilionList =  Pavilion.getPavilionList(pavilionArray.toString());
						for (Pavilion pavilion : pavilionList) {
							pavilionListItems.add(pavilion);
						}
					}
				} catch (JSONException e) {  
					e.printStackTrace();  
				} 
			}
			// With totalPage 3, pages 1 and 2 keep hasMore true, and the page 3 response sets it
			// false so the last-item listener stops loading. When totalPage reads as 0, the first
			// page already ends paging.
			if (page >= totalPage) {
				hasMore = false;
			} 
			pavilionListAdatper.notifyDataSetChanged();
			// With rows, shows the list, ends the refresh animation and switches end mode back to
			// pull-down mode. With no rows at all, shows the no-result view instead.
			if (pavilionListItems != null && pavilionListItems.size() != 0) {
				Util.showView(pavilionPullToRefreshListView);
				Util.dismissView(noNetWorkLayout, true);
				Util.dismissView(noResultLayout, true);
				pavilionPullToRefreshListView.onRefreshComplete();
				if (curMode.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
					curMode = PullToRefreshBase.Mode.PULL_FROM_START;
					pavilionPullToRefreshListView.setMode(curMode);
				}
			} else {
				Util.showView(noResultLayout);
				Util.dismissView(noNetWorkLayout, true);
				Util.dismissView(pavilionPullToRefreshListView, true);
			}
		}
	};

	/**
	 * Hides the dialog, stops the refresh, returns to pull-down mode and replaces the list with
	 * the no-network view, whose tap reloads.
	 */
	Response.ErrorListener pavilionListViewErrorListener =  new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			try {
				if (mContext != null && mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			} catch (Exception exception) {
			}
			pavilionPullToRefreshListView.onRefreshComplete();
			curMode = PullToRefreshBase.Mode.PULL_FROM_START;
			pavilionPullToRefreshListView.setMode(curMode);
			Util.showView(noNetWorkLayout);
			Util.dismissView(noResultLayout, true);
			Util.dismissView(pavilionPullToRefreshListView, true);
		}
	};

	/**
	 * Empties the five filter strings. Pending index values and tab labels are not changed.
	 */
	private void filterInit(){
		sort = "";
		area = "";
		subway = "";
		type = "";
		stage = "";
	}

	/**
	 * Splits the parameter string on "&" and copies the text after the first "=" of each matching
	 * piece into the filter string, then parses it as that filter's pending index. "sort=2&area=7"
	 * gives sort "2", sortIndex 2, area "7", areaIndex 7. An empty value leaves the index
	 * unchanged; a non-numeric one makes parseInt throw NumberFormatException, which is not caught
	 * here.
	 */
	private void getParams(String url){	
		String[] splitStr = url.split("&");
		Log.e(getTag(), "url = " + url);
		for (int i = 0; i < splitStr.length; i++) {
			if (splitStr[i].contains("sort=")) {
				sort = splitStr[i].substring(splitStr[i].indexOf("=") + 1);
				if(sort != null && !"".equals(sort)){
					sortIndex = Integer.parseInt(sort);
				}
			} 
			if (splitStr[i].contains("type=")) {
				type = splitStr[i].substring(splitStr[i].indexOf("=") + 1);
				if(type != null && !"".equals(type)){
					typeIndex = Integer.parseInt(type);
				}
			} 
			if (splitStr[i].contains("subway=")) {
				subway = splitStr[i].substring(splitStr[i].indexOf("=") + 1);
				if(subway != null && !"".equals(subway)){
					subwayIndex = Integer.parseInt(subway);
				}
			} 
			if (splitStr[i].contains("area=")) {
				area = splitStr[i].substring(splitStr[i].indexOf("=") + 1);
				if(area != null && !"".equals(area)){
					areaIndex = Integer.parseInt(area);
				}
			} 
			if (splitStr[i].contains("stage=")) {
				stage = splitStr[i].substring(splitStr[i].indexOf("=") + 1);
				if(stage != null && !"".equals(stage)){
					stageIndex = Integer.parseInt(stage);
				}
			}
		}
	}
	
	/**
	 * Wires the back button to return to the home page and the right button to open the personal
	 * center, then picks the right icon from the unread count the same way onResume does.
	 */
	private void initCustomTitleView(){
		customTitileView = (CustomTitileView)pavilionFragmentView.findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
		customTitileView.showRightButton(selfCenterClickListener);
		/* 获取消息总条数 */
		int messageTotal = CultureMapApplication.getInstance().sharedPreferencesSave.getInt("messageTotal", 0);
		if (messageTotal > 0) {
			customTitileView.setRightButtonImage(mContext, R.drawable.self_center_red, 24, false);
		} else {
			customTitileView.setRightButtonImage(mContext, R.drawable.self_center, 24, false);
		}
	}
	
	/**
	 * Puts the list back on page 1 in pull-down mode and shows its refreshing state; each caller
	 * then sends the list request with its new filter.
	 */
	private void clickRefreshListView(){
		page = 1;
		pavilionPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pavilionPullToRefreshListView.setRefreshing();
	}
}
