/*
 * Holds the application's configuration values: build and server flags, SDK-level checks, logging
 * and preference names, page URLs, link prefixes, share endpoints, intent extra keys, package
 * identifiers and an analytics id. Final fields are compile-time constants, while non-final ones
 * are set at class initialization and can be reassigned at runtime.
 */
package kr.co.raltalin.mobileapp;

import android.os.Build;

/**
 * Application feature Constants
 */
public final class Feature {

	public final static boolean	IS_REALASE				= true;
	public final static boolean IS_REAL_SERVER			= true;				// 실서버, 랜서버 구분
	
	/**
	 * Evaluated once at class load from the device's API level; "> 13" means API 14 or higher and
	 * "> 11" means API 12 or higher.
	 */
	public static boolean IS_SVC_AVAIABLE = Build.VERSION.SDK_INT > 13;
	public static boolean IS_SVC_HONEYCOM = Build.VERSION.SDK_INT > 11;
	
	public final static String LOG_TAG = "broadcaster-home";
	public final static boolean IS_MEMORY_CHECK = false;
	public final static String SHARED_PREF_FILENAME = "config";
	

	/**
	 * Page URLs are non-final, unlike the host and path constants below, so code can replace them
	 * at runtime.
	 */
	public static String HOME_URL = "http://m.broadcaster.example/main.do";
	public static String LOGIN_URL = "http://m.broadcaster.example/login/login.do";
	public static String MEMBER_URL = "http://m.broadcaster.example/member/";
	public static String PDNOTE_DETAIL_URL = "http://m.broadcaster.example/builder/noteMain.do";
	public static String PDNOTE_ALLTHUMB_URL = "http://m.broadcaster.example/builder/noteAllThum.do";
	
	public final static String SBS_MAIN_PATH = "/main.do";
	public final static String SBS_HOST = "broadcaster.example";
	
	public final static boolean ENABLE_HIDDEN = true;
	public final static String KEYWORD_HIDEEN = "HIDDEN_KEYWORD";
	
	/**
	 * Link targets: two host names, a store scheme, a site address and the telephone scheme
	 * prefix.
	 */
	public final static String GO_ONAIR = "nlive.broadcaster.example";
	public final static String GO_PRODUCT = "market://";
	public final static String GO_REPLY = "livere.co.kr";
	public final static String GO_PPL_SITE = "http://www/sponsor.example";
	public final static String GO_TEL = "tel:";
	
	public final static String SNS_FACEBOOK = "https://www.facebook.com/sharer/sharer.php";
	public final static String SNS_FACEBOOK_MOBILE = "https://m.facebook.com/sharer.php";
	public final static String SNS_TWITTER = "https://twitter.com/intent/tweet";
	public final static String SNS_GOOGLE = "https://plus.google.com/share";
	public final static String SNS_CYWORLD = "http://csp.cyworld.com/bi/bi_recommend_pop.php";
	public final static String SNS_KAKAO = "kakaolink://";
	
	/**
	 * Intent extra keys for share text, title and URL; each key string equals its own field name.
	 */
	public final static String EXTRA_SHARE_MSG = "EXTRA_SHARE_MSG";
	public final static String EXTRA_SHARE_TITLE = "EXTRA_SHARE_TITLE";
	public final static String EXTRA_SHARE_URL = "EXTRA_SHARE_URL";
	
	public final static String KAKAOTALK_PACKAGE_NAME = "com.kakao.talk";
	public final static String TSTORE_PACKAGE_NAME = "com.skt.skaf.A000Z00040";
	public final static String TSTORE_KAKAOTALK_PID = "0000207200";
	
	public final static String ANALYTICS_ID = "UA-XXXXXXXX-X";

	
}
