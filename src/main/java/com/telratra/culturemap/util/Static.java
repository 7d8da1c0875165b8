/*
 * Shared constants for the app: request codes for results returned from screens, codes for which
 * fragment opened an H5 page and which screen asked for login, tab indices, server endpoint
 * addresses, and two timing values. Connection_Params reads TIMEOUT_TIME here for its connect and
 * read timeouts.
 */
package com.telratra.culturemap.util;

public class Static {

	/**
	 * These request codes run from 201 to 206, so they do not collide with the H5 codes 101–102 or
	 * the login codes 1–9.
	 */
	public static final int INTENT_FROM_COMMITPHOTO = 201;
	public static final int INTENT_FROM_PAVILIONDETAILS = 202;
	public static final int INTENT_FROM_SPECIALEVENTDETAILS = 203;
	public static final int INTENT_FROM_KNOWLEDGEWEBVIEW = 204;
	public static final int INTENT_FROM_PAVILIONCOMMENT = 205;
	public static final int INTENT_FROM_SPECIALEVENTCOMMENT = 206;
	
	public static final int H5_FROM_HOMEFRAGMENT = 101;
	public static final int H5_FROM_KNOWLEDGEFRAGMENT = 102;
	
	/**
	 * Login origin codes 1–9 share values with the tab indices 1–4, so the two sets must not be
	 * mixed in the same field.
	 */
	public static final int LOGIN_FROM_SELFCENTER = 1;
	public static final int LOGIN_FROM_SPECIALEVENTDETAIS = 2;
	public static final int LOGIN_FROM_WEBVIEW = 3;
	public static final int LOGIN_FROM_ACTIVEMESSAGE = 4;
	public static final int LOGIN_FROM_PAVILIONCOMMENT = 5;
	public static final int LOGIN_FROM_SPECIALEVENTCOMMENT = 6;
	public static final int LOGIN_FROM_KNOWLEDGEWEBVIEW = 7;
	public static final int LOGIN_FROM_COMMENTWEBVIEW = 8;
	public static final int LOGIN_FROM_CREDITRECORD = 9;
	
	public static final int INDEX_HOME_TAB = 1;
	public static final int INDEX_SPECIAL_EVENT = 2;
	public static final int INDEX_PAVILION = 3;
	public static final int INDEX_KNOWLEDGE_TAB= 4;
	
	public static final String SHARE_SERVER_LOC = "https://server.example/";
	
	public static final String LOGIN_URL = "https://server.example/user/userLogin";
	public static final String REGISTER_URL = "https://server.example/user/userRegister";
	
	public static final String GETUSERINFO_URL = "https://server.example/user/getUserInfo";
	public static final String MODIFYPASSWORD_URL = "https://server.example/user/modifyPassword";
	public static final String MODIFYUSERNICK_URL = "https://server.example/user/modifyUserInfo";
	public static final String MODIFYPHONENUMBER_URL = "https://server.example/user/modifyPhone";
	
	public static final String CREDITLIST_URL = "https://server.example/user/scoreList";
	public static final String HOMEPAGE_BASICINFO_URL = "https://server.example/index/api";
	
	public static final String PAVILION_LISTVIEW_URL = "https://server.example/place/list";
	/**
	 * The detail addresses end in a slash and route through a "#" fragment path, unlike the plain
	 * API endpoints.
	 */
	public static final String PAVILION_DETAILS_URL = "https://server.example/mobile/#/place/detail/";
	public static final String PAVILION_COMMENT_URL = "https://server.example/comment/add";
	
	public static final String SPECIALEVENT_LISTVIEW_URL = "https://server.example/active/list";
	public static final String SPECIALEVENT_DETAILS_URL = "https://server.example/mobile/#/act/detail/";
	
	public static final String KNOWLEDGE_HOMEPAGE_URL = "https://server.example/mobile/#/exam/index";
	
	public static final String PAVILION_TYPELIST_URL = "https://server.example/place/placetype";
	public static final String SPECIALEVENT_TYPELIST_URL = "https://server.example/active/searchCondition";
	public static final String VERIFYCODE_URL = "https://server.example/user/sendSms";
	public static final String CHECKVERIFYCODE_URL = "https://server.example/user/checkCode";
	public static final String FORGETPASSWORD_URL ="https://server.example/user/resetPassword";
	
	public static final String IMAGECODE_URL = "https://server.example/user/getGraphCode";
	
	public static final String MESSAGEREAD_URL = "https://server.example/message/readMessage";
	public static final String ACTIVEMESSAGE_URL = "https://server.example/message";
	
	public static final String UPLOADIMAGE_URL = "https://server.example/user/uploadImage";
	public static final String FEEDBACK_URL = "https://server.example/user/addFeedback";
	/**
	 * This holds the same value as UPLOADIMAGE_URL, so both uploads post to one endpoint.
	 */
	public static final String UPLOADHEADIMAGE_URL = "https://server.example/user/uploadImage";
	
	public static final int REFRESH_TIME = 500;
	/**
	 * Used in milliseconds for both connect and read timeouts. A stalled upload can therefore wait
	 * about 10 s to connect and up to 10 s for each read.
	 */
	public static final int TIMEOUT_TIME = 10000;

}
