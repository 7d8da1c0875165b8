/*
 * Shows a paged, pull-to-refresh grid of resources that the user narrows with four drop-down
 * filters: sort, scene (the "area" views), type and level (the "learning stage" views). An
 * optional intent string sets the starting filter strings and positions. initView then shows a
 * loading dialog, fetches the filter options and the first page, and wires the grid. Picking a
 * filter option stores that option's id and calls resetAndReload. Pulling up or reaching the last
 * cell loads the next page through the same loadResources call. pageNumber, refreshMode,
 * hasMorePages and isLoadingMore are shared by the refresh listener and the response callbacks and
 * decide whether a response replaces or extends the list.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telratra.culturemap.R;
import com.telratra.culturemap.adapter.LevelFilterAdapter;
import com.telratra.culturemap.adapter.ResourceGridAdapter;
import com.telratra.culturemap.adapter.SceneFilterAdapter;
import com.telratra.culturemap.adapter.SortFilterAdapter;
import com.telratra.culturemap.adapter.TypeFilterAdapter;
import com.telratra.culturemap.model.FilterOption;
import com.telratra.culturemap.model.Resource;
import com.telratra.culturemap.model.ResourceCategory;
import com.telratra.culturemap.model.ResourceTag;
import com.telratra.culturemap.util.ApiConstants;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceActivity extends BaseActivity {

	/**
	 * Option lists for the four filters, filled from the filter endpoint; each list is replaced,
	 * not appended, on every successful filter response.
	 */
	private ArrayList<FilterOption> sortOptions = new ArrayList<FilterOption>();

	private ArrayList<FilterOption> sceneOptions = new ArrayList<FilterOption>();

	private ArrayList<FilterOption> typeOptions = new ArrayList<FilterOption>();

	private ArrayList<FilterOption> levelOptions = new ArrayList<FilterOption>();

	private int selectedSortIndex = -1;

	/**
	 * Selected positions in each option list; set from the intent string, and reset to 0 after
	 * loading if they fall beyond the number of options received.
	 */
	private int sortIndex = 0;
	private int typeIndex = 0;
	private int sceneIndex = 0;
	private int levelIndex = 0;

	private TextView sortText;
	private ImageView sortIcon;
	private ImageView sortTriangle;
	private TextView areaText;
	private ImageView areaIcon;
	private ImageView areaTriangle;
	private TextView typeText;
	private ImageView typeIcon;
	private ImageView typeTriangle;
	private TextView learningStageText;
	private ImageView learningStageIcon;
	private ImageView learningStageTriangle;
	private RelativeLayout filterListLayout;
	private RelativeLayout noNetworkLayout;
	private RelativeLayout noResultLayout;
	private PullToRefreshGridView resourceGrid;

	private ArrayList<Resource> resources = new ArrayList<Resource>();

	private ResourceGridAdapter resourceAdapter;
	private ListView sortListView;
	private SortFilterAdapter sortFilterAdapter;
	private ListView areaListView;
	private SceneFilterAdapter sceneFilterAdapter;
	private ListView typeListView;
	private TypeFilterAdapter typeFilterAdapter;
	private ListView levelListView;
	private LevelFilterAdapter levelFilterAdapter;
	private Context context;
	private ArrayList<ResourceCategory> categories = new ArrayList<ResourceCategory>();
	private ArrayList<ResourceTag> tags = new ArrayList<ResourceTag>();
	List<String> tagNames;
	private Dialog loadingDialog;
	/**
	 * Filter strings placed directly into the list URL; they start empty, may be set from the
	 * intent, and take the chosen option's id after a click.
	 */
	private String sortValue = "";
	private String sceneValue = "";
	private String typeValue = "";
	private String levelValue = "";
	/**
	 * 1-based page sent to the server; a value of 1 makes the next successful response clear the
	 * list before adding items.
	 */
	private int pageNumber = 1;
	private Handler handler = new Handler();
	/**
	 * PULL_FROM_END marks the next load as "next page" (pageNumber is incremented);
	 * PULL_FROM_START marks it as "first page".
	 */
	private PullToRefreshBase.Mode refreshMode = PullToRefreshBase.Mode.PULL_FROM_START;
	private int firstPage = 1;
	/**
	 * Page count from the last response; once pageNumber reaches it, hasMorePages becomes false
	 * and pull-up stops loading.
	 */
	private int totalPages = 0;
	private boolean hasMorePages = true;
	/**
	 * Set true by every loadResources call and cleared by a pull-up that finds no more pages, so
	 * the "no more data" toast appears once per exhausted pull rather than repeatedly.
	 */
	private boolean isLoadingMore = false;

	@Override
	public void initIntentParam(Intent intent) {
		// The extra holds an ampersand-separated key=value string rather than a single id; it is
		// parsed only when present and non-empty.
		String placeId = intent.getStringExtra("placeId");
		if (placeId != null && !"".equals(placeId)) {
			parseQueryString(placeId);
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_resources);
		// Tints the system bar with the navigation colour before the views are looked up.
		Util.systemBarTint(new SystemBarTintManager(this),R.color.navi_yellow);

		context = this;
		loadingDialog = Util.createLoadingDialog(this, "加载中...");

		noNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
		noResultLayout = (RelativeLayout) findViewById(R.id.no_result_layout);

		initTitleBar();
		// Tapping the no-network panel retries both requests, so filter options that failed the
		// first time are fetched again as well.
		noNetworkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        loadFilterOptions();
        loadResources();
			}
		});
		// Filter views must exist before loadFilterOptions, because its response writes into the
		// header texts and list views found here.
		initFilterViews();
		if (context != null && loadingDialog != null){
			loadingDialog.show();
		}
		// Both requests are sent before the grid listeners are attached; their results arrive
		// later through the Volley callbacks.
		loadFilterOptions();
		loadResources();
		initResourceGrid();
	}
	/**
	 * Restarts paging from page 1 after a filter change, so the next response clears the old items
	 * instead of appending to them.
	 */
	private void resetAndReload(){
		pageNumber = 1;
		resourceGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		resourceGrid.setRefreshing();
		loadResources();
	}

	private void loadFilterOptions(){
		// The response fills the four option groups in a fixed order (sort, types, scenes, level);
		// getJSONArray throws JSONException on a missing key, and the catch below then skips every
		// later group. A failed request leaves the lists as they were because the error listener
		// does nothing.
		sendHttpGet(ApiConstants.RESOURCE_FILTER_URL, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
				// Cleared first so stale options are dropped even if parsing fails; each list is
				// then replaced by the parsed result.
				sortOptions.clear();
				sceneOptions.clear();
				typeOptions.clear();
				levelOptions.clear();
        try{
          JSONObject retData = jsonObject.getJSONObject("retData");
          JSONArray sortListArray = retData.getJSONArray("sort");
          sortOptions = FilterOption.parseList(sortListArray.toString());
          if (sortOptions != null && sortOptions.size() > 0){

						// Clamps a position that came from the intent, e.g. sortIndex 5 with three
						// sort options becomes 0, so the get below cannot go out of range.
						if (sortIndex >= sortOptions.size()){
							sortIndex = 0;
						}

						// The adapter receives the selected position, and the header text shows
						// that option's name, keeping both in step with sortIndex.
						sortFilterAdapter = new SortFilterAdapter(getActivity(),sortOptions,sortIndex);
						sortListView.setAdapter(sortFilterAdapter);
						sortText.setText(sortOptions.get(sortIndex).getName());
          }

					JSONArray typeListArray = retData.getJSONArray("types");
					typeOptions = FilterOption.parseList(typeListArray.toString());
					if (typeOptions != null && typeOptions.size() > 0){

						// Same clamp as for sort: a type position past the end of typeOptions
						// falls back to the first option.
						if (typeIndex >= typeOptions.size()){
							typeIndex = 0;
						}

						typeFilterAdapter = new TypeFilterAdapter(getActivity(),typeOptions,typeIndex);
						typeListView.setAdapter(typeFilterAdapter);
						typeText.setText(typeOptions.get(typeIndex).getName());
					}

					JSONArray sceneListArray = retData.getJSONArray("scenes");
					sceneOptions = FilterOption.parseList(sceneListArray.toString());
					if (sceneOptions != null && sceneOptions.size() > 0){

						// The "scenes" group drives the area list and area header text.
						if (sceneIndex >= sceneOptions.size()){
							sceneIndex = 0;
						}

						sceneFilterAdapter = new SceneFilterAdapter(getActivity(),sceneOptions,sceneIndex);
						areaListView.setAdapter(sceneFilterAdapter);
						areaText.setText(sceneOptions.get(sceneIndex).getName());
					}

					JSONArray levelListArray = retData.getJSONArray("level");
					levelOptions = FilterOption.parseList(levelListArray.toString());
					if (levelOptions != null && levelOptions.size() > 0){

						if (levelIndex >= levelOptions.size()){
							levelIndex = 0;
						}
						// The "level" group drives the learning-stage header and list.
						learningStageText.setText(levelOptions.get(levelIndex).getName());
						levelFilterAdapter = new LevelFilterAdapter(getActivity(),levelOptions,levelIndex);
						levelListView.setAdapter(levelFilterAdapter);
					}
        }catch (JSONException e){
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {

      }
    });
  }

	/**
	 * Splits the intent string on "&" and, for each piece containing a known key, keeps the text
	 * after the first "=" both as the URL filter string and as the list position. For example
	 * "sort=2&type=1" gives sortValue "2", sortIndex 2, typeValue "1", typeIndex 1.
	 * Integer.parseInt throws NumberFormatException for non-numeric text, and nothing here catches
	 * it.
	 */
	private void parseQueryString(String placeId){
		String[] strs = placeId.split("&");
		for (int i = 0; i < strs.length; i++) {
			// contains() rather than startsWith() means the key may appear anywhere in the piece;
			// a piece with no value, like "sort=", leaves the index unchanged.
			if (strs[i].contains("sort=")){
				sortValue = strs[i].substring(strs[i].indexOf("=") + 1);
				Log.e(getActvityTag(),"sort = " + sortValue);
				if (sortValue != null && !"".equals(sortValue)){
					sortIndex = Integer.parseInt(sortValue);
				}
			}
			if (strs[i].contains("type=")){
				typeValue = strs[i].substring(strs[i].indexOf("=") + 1);
				Log.e(getActvityTag(),"type = " + typeValue);
				if (typeValue != null && !"".equals(typeValue)){
					typeIndex = Integer.parseInt(typeValue);
				}
			}
			if (strs[i].contains("level=")){
				levelValue = strs[i].substring(strs[i].indexOf("=") + 1);
				Log.e(getActvityTag(),"level = " + levelValue);
				if (levelValue != null && !"".equals(levelValue)){
					levelIndex = Integer.parseInt(levelValue);
				}
			}
			// The intent key is "scenes=" while the list URL sends the value under "scene=".
			if (strs[i].contains("scenes=")){
				sceneValue = strs[i].substring(strs[i].indexOf("=") + 1);
				Log.e(getActvityTag(),"scenes = " + sceneValue);
				if (sceneValue != null && !"".equals(sceneValue)){
					sceneIndex = Integer.parseInt(sceneValue);
				}
			}
		}

	}

	/**
	 * Finds the four filter headers and their lists inside a shared overlay (filterListLayout),
	 * and wires the behaviour. A header click opens its own list and closes the others. A list
	 * click records the choice and reloads. A click on the overlay closes whatever list is open.
	 */
	private void initFilterViews() {
		RelativeLayout filterTypeLayout = (RelativeLayout) findViewById(R.id.allfiltertype_layout);

		RelativeLayout sortLayout = (RelativeLayout) findViewById(R.id.smartsort_layout);
		sortText = (TextView) findViewById(R.id.smartsort_txt);
		sortIcon = (ImageView) findViewById(R.id.smartsort_icon);
		sortTriangle = (ImageView) findViewById(R.id.smartsort_triangle);

		RelativeLayout areaLayout = (RelativeLayout) findViewById(R.id.area_layout);
		areaText = (TextView) findViewById(R.id.area_txt);
		areaIcon = (ImageView) findViewById(R.id.area_icon);
		areaTriangle = (ImageView) findViewById(R.id.area_triangle);

		RelativeLayout typeLayout = (RelativeLayout) findViewById(R.id.type_layout);
		typeText = (TextView) findViewById(R.id.type_txt);
		typeIcon = (ImageView) findViewById(R.id.type_icon);
		typeTriangle = (ImageView) findViewById(R.id.type_triangle);

		RelativeLayout learningStageLayout = (RelativeLayout) findViewById(R.id.learningstage_layout);
		learningStageText = (TextView) findViewById(R.id.learningstage_txt);
		learningStageIcon = (ImageView) findViewById(R.id.learningstage_icon);
		learningStageTriangle = (ImageView) findViewById(R.id.learningstage_triangle);

		filterListLayout = (RelativeLayout) findViewById(R.id.filtertypelistview_layout);
		sortListView = (ListView) findViewById(R.id.smartsort_listview);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a position beyond the list; sortOptions.get(position) below still
				// needs position to be less than the size.
				if (position > sortOptions.size())
					return;
				// Rebuilding the adapter with the clicked position as its selected index is what
				// moves the selection mark; the list and overlay are then hidden and the arrow
				// icon set back to "down".
				sortFilterAdapter = new SortFilterAdapter(getActivity(),sortOptions,position);
				sortListView.setAdapter(sortFilterAdapter);
				sortListView.setVisibility(View.GONE);
				filterListLayout.setVisibility(View.GONE);
				sortIcon.setBackgroundResource(R.drawable.filterdown_icon);
				sortText.setText(sortOptions.get(position).getName());
				//根据所选的排序id重新加载该类数据
				sortValue = String.valueOf(sortOptions.get(position).getId());
				resetAndReload();
			}
		});
		typeListView = (ListView) findViewById(R.id.type_listview);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > typeOptions.size())
					return;
				// Same pattern as the sort list: rebuild with the new selection, close the
				// overlay, update the header text, then reload from page 1 with the type id.
				typeFilterAdapter = new TypeFilterAdapter(getActivity(),typeOptions,position);
				typeListView.setAdapter(typeFilterAdapter);
				typeListView.setVisibility(View.GONE);
				filterListLayout.setVisibility(View.GONE);
				typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
				typeText.setText(typeOptions.get(position).getName());
				//根据所选的类型id重新加载该类数据
				typeValue = String.valueOf(typeOptions.get(position).getId());
				resetAndReload();
			}
		});
		areaListView = (ListView) findViewById(R.id.area_listview);
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > sceneOptions.size())
					return;
				// The area list is backed by sceneOptions, so the choice is stored in sceneValue
				// and sent as "scene=".
				sceneFilterAdapter = new SceneFilterAdapter(getActivity(),sceneOptions,position);
				areaListView.setAdapter(sceneFilterAdapter);
				areaListView.setVisibility(View.GONE);
				filterListLayout.setVisibility(View.GONE);
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				areaText.setText(sceneOptions.get(position).getName());
				//根据所选的场景id重新加载该类数据
				sceneValue = String.valueOf(sceneOptions.get(position).getId());
				resetAndReload();
			}
		});
		levelListView = (ListView) findViewById(R.id.level_listview);
		levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > levelOptions.size())
					return;
				// Level choices follow the same pattern and update the learning-stage header.
				levelFilterAdapter = new LevelFilterAdapter(getActivity(),levelOptions,position);
				levelListView.setAdapter(levelFilterAdapter);
				levelListView.setVisibility(View.GONE);
				filterListLayout.setVisibility(View.GONE);
				learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
				learningStageText.setText(levelOptions.get(position).getName());
				//根据所选的学段id重新加载该类数据
				levelValue = String.valueOf(levelOptions.get(position).getId());
				resetAndReload();
			}
		});

		sortLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当前选择排序列表
				Util.showOrDismissView(filterListLayout, true);
				Util.showOrDismissView(sortListView, true);
				Util.dismissView(typeListView, true);
				Util.dismissView(levelListView, true);
				Util.dismissView(areaListView, true);
				Util.showView(sortTriangle);
				Util.dismissView(areaTriangle,false);
				Util.dismissView(typeTriangle,false);
				Util.dismissView(learningStageTriangle,false);

				// The arrow icon and overlay follow the list's resulting visibility, so a second
				// tap on an open header closes it and turns the arrow back down.
				if (sortListView.getVisibility() == View.VISIBLE) {
					sortIcon.setBackgroundResource(R.drawable.filterup_icon);
					filterListLayout.setVisibility(View.VISIBLE);
				} else {
					sortIcon.setBackgroundResource(R.drawable.filterdown_icon);
					filterListLayout.setVisibility(View.GONE);
				}
				// The other headers' arrows are always reset to "down" because their lists were
				// just dismissed.
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
				learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);

			}

		});

		areaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当前选择场景列表
				Util.showOrDismissView(areaListView, true);
				Util.showOrDismissView(filterListLayout, true);
				Util.dismissView(sortListView, true);
				Util.dismissView(typeListView, true);
				Util.dismissView(levelListView, true);
				Util.showView(areaTriangle);
				Util.dismissView(learningStageTriangle,false);
				Util.dismissView(typeTriangle,false);
				Util.dismissView(sortTriangle,false);

				if (areaListView.getVisibility() == View.VISIBLE) {
					areaIcon.setBackgroundResource(R.drawable.filterup_icon);
					filterListLayout.setVisibility(View.VISIBLE);
				} else {
					areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
					filterListLayout.setVisibility(View.GONE);
				}

				learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
				typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
				sortIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
		});

		typeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当前选择类型列表
				Util.showOrDismissView(typeListView, true);
				Util.showOrDismissView(filterListLayout, true);
				Util.dismissView(sortListView, true);
				Util.dismissView(levelListView, true);
				Util.dismissView(areaListView, true);
				Util.showView(typeTriangle);
				Util.dismissView(areaTriangle,false);
				Util.dismissView(sortTriangle,false);
				Util.dismissView(learningStageTriangle,false);

				if (typeListView.getVisibility() == View.VISIBLE) {
					typeIcon.setBackgroundResource(R.drawable.filterup_icon);
					filterListLayout.setVisibility(View.VISIBLE);
				} else {
					typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
					filterListLayout.setVisibility(View.GONE);
				}
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				sortIcon.setBackgroundResource(R.drawable.filterdown_icon);
				learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
		});

		learningStageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当前选择学段列表
				Util.showOrDismissView(levelListView, true);
				Util.showOrDismissView(filterListLayout, true);
				Util.dismissView(sortListView, true);
				Util.dismissView(typeListView, true);
				Util.dismissView(areaListView, true);
				Util.showView(learningStageTriangle);
				Util.dismissView(areaTriangle,false);
				Util.dismissView(typeTriangle,false);
				Util.dismissView(sortTriangle,false);

				if (levelListView.getVisibility() == View.VISIBLE) {
					learningStageIcon.setBackgroundResource(R.drawable.filterup_icon);
					filterListLayout.setVisibility(View.VISIBLE);
				} else {
					learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
					filterListLayout.setVisibility(View.GONE);
				}
				areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
				sortIcon.setBackgroundResource(R.drawable.filterdown_icon);
			}
		});
		// Tapping the overlay outside a list closes it; each list that was visible is hidden and
		// its arrow reset, so no header is left showing "up".
		filterListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterListLayout.getVisibility() == View.VISIBLE) {
					filterListLayout.setVisibility(View.GONE);
				}
				if (sortListView.getVisibility() == View.VISIBLE) {
					sortListView.setVisibility(View.GONE);
					sortIcon.setBackgroundResource(R.drawable.filterdown_icon);
				}
				if (areaListView.getVisibility() == View.VISIBLE) {
					areaListView.setVisibility(View.GONE);
					areaIcon.setBackgroundResource(R.drawable.filterdown_icon);
				}
				if (typeListView.getVisibility() == View.VISIBLE) {
					typeListView.setVisibility(View.GONE);
					typeIcon.setBackgroundResource(R.drawable.filterdown_icon);
				}
				if (levelListView.getVisibility() == View.VISIBLE) {
					levelListView.setVisibility(View.GONE);
					learningStageIcon.setBackgroundResource(R.drawable.filterdown_icon);
				}
			}
		});
	}

	private void initTitleBar() {
		CustomTitileView titleView = (CustomTitileView) findViewById(R.id.custom_title_view);
		// The title bar's left button closes this screen.
		titleView.showLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Wires the grid's refresh behaviour. Pull-down reloads page 1. Pull-up, or reaching the last
	 * cell, loads the next page while hasMorePages holds. A cell tap opens the resource in a web
	 * view.
	 */
	private void initResourceGrid() {
		resourceGrid = (PullToRefreshGridView) findViewById(R.id.pavilionpulltorefreshlistview);
		final PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				//加载更多
        if (hasMorePages & !resourceGrid.isRefreshing()) {
          // Switching to PULL_FROM_END before delegating makes onPullDownToRefresh take the "next
          // page" branch and increment pageNumber.
          refreshMode = PullToRefreshBase.Mode.PULL_FROM_END;
          resourceGrid.setMode(refreshMode);
          onPullDownToRefresh(refreshView);
        } else {
          // With no more pages or a refresh already running, the indicator is stopped; the toast
          // appears only if a load has started since the last such stop.
          resourceGrid.onRefreshComplete();
          if (isLoadingMore) {
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
          }
          isLoadingMore = false;
        }
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				//按刷新模式加载下一页或第一页
				if (refreshMode == PullToRefreshBase.Mode.PULL_FROM_END) {
					pageNumber++;
				} else {
					pageNumber = firstPage;
					hasMorePages = true;
				}
				loadResources();
			}
		};
		resourceGrid.setOnRefreshListener(refreshListener);
		// 最后一格出现时加载更多
		resourceGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				refreshListener.onPullUpToRefresh(resourceGrid);
			}
		});
		resourceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same bound check style as the filter lists; the web view is opened with a
				// relative path that carries the resource id, plus the resource name for its
				// title.
				if (position > resources.size())
					return;
				Intent intent = new Intent();
				intent.putExtra("intentParams","/resource/list/?id=" + resources.get(position).getId());
				intent.putExtra("webviewName", resources.get(position).getName());
				intent.setClass(getActivity(), WebViewActivity.class);
				startActivity(intent);
			}
		});
	}

	private void loadResources() {
    // All four filter strings are sent even when empty. For example, sortValue "2", other filters
    // empty and page 1 give RESOURCE_LIST_URL + "?sort=2&scene=&type=&level=&page=1&pageSize=20".
    String url = ApiConstants.RESOURCE_LIST_URL + "?sort=" + sortValue + "&scene=" + sceneValue + "&type=" + typeValue + "&level=" + levelValue + "&page=" + pageNumber + "&pageSize=20";
    isLoadingMore = true;

    sendHttpGet(url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        // A null response skips parsing but still reaches the visibility step below, which then
        // decides from whatever list is already held.
        if(jsonObject != null){
          try{
						if (context != null && loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
            // Page 1 replaces the list; later pages are added to the end of it.
            if (pageNumber == 1)
              resources.clear();
            // optInt gives 0 when totalPage is missing, so any page then counts as the last. If
            // page 3 arrives with totalPage 3, hasMorePages becomes false and further pull-ups
            // only stop the indicator.
            totalPages = ((JSONObject) jsonObject.get("retData")).optInt("totalPage");
            if (pageNumber >= totalPages){
              hasMorePages = false;
            }
            JSONArray resourcesListArray = ((JSONObject) jsonObject.get("retData")).getJSONArray("list");
            ArrayList<Resource> pageResources = Resource.parseList(resourcesListArray.toString());
            // 后续页追加到已加载的列表
            if (pageResources != null) {
              resources.addAll(pageResources);
            }
						// A new adapter is created over the whole accumulated list on every
						// non-empty response, so the grid always shows all pages loaded so far.
						if (resources != null && resources.size() > 0){
							resourceAdapter = new ResourceGridAdapter(context,resources);
							resourceGrid.setAdapter(resourceAdapter);
						}

          }catch (JSONException e){
            e.printStackTrace();
          }
        }

        // An empty result shows the no-result panel and hides the grid; a non-empty one shows the
        // grid, ends the refresh animation and returns to PULL_FROM_START so the next pull-down
        // reloads from page 1.
        if ((resources == null || resources.size() == 0)){
          Util.showView(noResultLayout);
					Util.dismissView(noNetworkLayout, true);
          Util.dismissView(resourceGrid, true);
        } else {
					Util.showView(resourceGrid);
					Util.dismissView(noNetworkLayout, true);
					Util.dismissView(noResultLayout, true);
					resourceGrid.onRefreshComplete();
					// Resetting the mode after a next-page load means the next pull-down starts
					// from page 1 again rather than incrementing.
					if (refreshMode.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
            refreshMode = PullToRefreshBase.Mode.PULL_FROM_START;
            resourceGrid.setMode(refreshMode);
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        // On a network error the grid is hidden and the retry panel shown. Exceptions from these
        // view calls are swallowed so a failed request cannot crash the screen.
        try {
					if (context != null && loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
          resourceGrid.onRefreshComplete();
          Util.showView(noNetworkLayout);
          Util.dismissView(noResultLayout, true);
					Util.dismissView(resourceGrid, true);
        } catch (Exception e) {
        }
      }
    });
	}
}
