/*
 * Hosts the app's main web browser behind an intro screen while a background IntroProcessor thread
 * fetches a JSON status document. Depending on its service_available, version and update_url
 * fields, the thread opens NoticePage, shows a non-cancelable upgrade dialog, or loads
 * Feature.HOME_URL. Browser callbacks inherited from AbsBrowserPage drive the top progress bar,
 * fade the intro away on the first finished page, and raise a retry popup on errors, whose buttons
 * come back through onHandleMessage. A bottom home button slides in or out from the left, driven
 * both by page progress and by the page's calls to the JavaScript bridge registered as "android".
 * The flags mIsShowingGnb and mIsAnimatingBottomHome are shared by those paths, so only one slide
 * runs at a time and progress updates leave the button alone while the page has pull-to-refresh
 * turned off.
 */
package kr.co.raltalin.mobileapp.pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.library.common.utility.DeviceInfo;
import kr.co.raltalin.library.common.utility.ScreenUtil;
import kr.co.raltalin.mobileapp.Feature;
import kr.co.raltalin.mobileapp.R;
import kr.co.raltalin.mobileapp.webkit.AbsBrowserPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메인화면으로 브라우저 기능 + 공지사항/업데이트 확인
 */
public class MainPage extends AbsBrowserPage implements View.OnClickListener {

	// -------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------
	
	/**
	 * 상단 "홈으로" 버튼 보여주지 않을 URL
	 */
	private static final List<String> mButtonHiddenUrls = new ArrayList<String>() {
		{
			// Entries are matched by prefix in canShowHomeButton, so any URL that starts with one
			// of these, including longer paths or queries, keeps the bottom home button hidden.
			add(Feature.HOME_URL);
			add(Feature.LOGIN_URL);
			add(Feature.MEMBER_URL);
			add(Feature.PDNOTE_DETAIL_URL);
			add(Feature.PDNOTE_ALLTHUMB_URL);
		}
	};
	
	// 웹 브라우저 관련 객체 -------------------------
	WebView browser = null;
	/**
	 * These containers are passed together with browser to initBrowser in initVariables and are
	 * not used anywhere else in this class.
	 */
	RelativeLayout rlRoot = null;
	LinearLayout llVideo = null;
	LinearLayout llChildren = null;
	private ProgressBar progressBar = null;
	/**
	 * Set once from ScreenUtil in initVariables; onProgressChanged leaves the top progress bar
	 * alone while this is still 0.
	 */
	int m_ScreenWidth = 0;

	// 옵션메뉴 ID ----------------------------------
	private final int MENU_ID_HOME = 0;
	/**
	 * Both IDs are the item IDs added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private final int MENU_ID_EXIT = 1;

	/**
	 * Intro overlay that covers the browser until the first onPageFinished fades it out;
	 * onReceivedError also checks its visibility to decide whether to stop loading.
	 */
	private View mVIntro = null;
	private ProgressBar mPbCenter = null;	
	
	Animation animation = null; // 인터미션 애니메이션을 위한 객체
	
	/**
	 * Included BottomHome - 사이트로 가는 하단 홈버튼
	 */

	private ImageView mIvBottomHome;

	/**
	 * Set to true when the page turns pull-to-refresh off through the bridge, and cleared on back
	 * press and on each intercepted URL load; while it is true, onProgressChanged does not slide
	 * the home button.
	 */
	private boolean mIsShowingGnb;
	
	/**
	 * Set just before a slide animation starts and cleared in its onAnimationEnd or on an
	 * exception, so the bridge and onProgressChanged never start a second slide over a running
	 * one.
	 */
	private boolean mIsAnimatingBottomHome;

	// -------------------------------------------------------------------
	// Override
	// -------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only requestCode is checked: coming back from NoticePage finishes this page whatever
		// result code it set, while other codes leave the page as it is.
		super.onActivityResult(requestCode, resultCode, intent);
		LOG.debug(">> onActivityResult()");
		LOG.debug("++ requestCode = [%d]", requestCode);
		LOG.debug("++ resultCode  = [%d]", resultCode);
		LOG.debug("++ intent      = [%s]", intent);
		switch (requestCode) {
			case REQUSET_ACTIVITY_NO_RELOAD_WEBVIEW:  // (메뉴 등) 다른 팝업이 사라질 때 페이지를 새로 고치지 않는 그런 것들
				LOG.info("++ REQUSET_ACTIVITY_NO_RELOAD_WEBVIEW");
				break;
			case REQUEST_ACTIVITY_NOTICE: // 메인 페이지 종료하기
				this.finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the flag first lets later progress updates slide the home button again; the
		// base class then handles the back press.
		if (mIsShowingGnb) {
			mIsShowingGnb = false;
		}
		super.onBackPressed();
	}

	/**
	 * 메인 엑티비티의 onCreate()가 최초 실행되는 메소드
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main);
        LOG.setLogTag("sbs-home");
        LOG.setReleaseMode(true);
         
        try {
        	// initVariables has to run before the tablet check, because it assigns mVIntro; any
        	// exception here is only printed, and the intro thread below is still started.
        	initVariables();
        	if(DeviceInfo.isTablet(MainPage.this)){
        		// 타블릿은 항상 랜드스케이프
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			mVIntro.setBackgroundResource(R.drawable.intro_hor);
        	}
			AnalyticsManager.getInstance(this).trackPageView("01. 메인화면");

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The thread is started after the views exist, because its results call browseUrl and show
        // dialogs on this activity.
        IntroProcessor thread = new IntroProcessor(this);
        thread.start();
    }
    
    /**
     * 서버에서 버전체크하는 클래스
     */
    private class IntroProcessor extends Thread {
		private final String SERVER_URL = "https://api.broadcaster.example/mobile/intro.json";
		
        private Context mContext;
        
        /**
         * 생성자
         */
        public IntroProcessor(Context context) {
            // The context is this activity; it supplies the package info for the version check and
            // hosts the upgrade dialog.
            this.mContext = context;
        }

        /**
         * Thread 작업
         */
		@Override
		public void run() {
			// Fetches the JSON, lets process() take over navigation if it can, and otherwise loads
			// the home page on the UI thread.
			HttpURLConnection con = null;
			BufferedReader in = null;
			StringBuffer response = null;
			try {
				URL url = new URL(SERVER_URL);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.setRequestProperty("Content-Type", "application/json");
				// With 10-second connect and read timeouts, a slow server ends in an exception
				// that is logged, after which the home page is loaded.
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);
				con.setUseCaches(false);
				con.setDoOutput(true);
                con.setDoInput(true);
				
				int code = con.getResponseCode();
				// Any status other than 200 skips parsing and also falls through to the home page.
				if (code == HttpURLConnection.HTTP_OK) {
					in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					response = new StringBuffer();
					String inputLine;
					// readLine drops line breaks, so the body is joined into one string, which
					// JSONObject still parses.
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();
					
					// A true result means a notice page or upgrade dialog now owns navigation, so
					// the home page load below is skipped; the finally block still disconnects.
					if (process(response)) {
						return;
					}
				}
			} catch (Exception e) {
				LOG.warning(e);
			} finally {
				if (con != null) con.disconnect();
			}
			// Reached on non-200 responses, on any exception, and when process() returns false.
			MainPage.this.runOnUiThread(new Runnable() {
				public void run() {
					// 처리되지 않았거나 예외가 발생하면 시작페이지로 가서 스타트한다.
					browseUrl(Feature.HOME_URL);				
				}
			});								
		}
		
		/**
		 * JSON 파싱하는 메소드
		 */			
		private boolean process(StringBuffer response) {
			// Only the exact string "no" counts; a missing key or invalid JSON yields "yes" from
			// extractServiceAvailable, so the flow goes on to the version check.
			if (extractServiceAvailable(response.toString()).equals("no")) {
				try {
					int timeToSleep = 500;  // 0.5 sec
					sleep(timeToSleep);
		        } catch (InterruptedException e) {
		        	// Even when interrupted, the finally block below still launches NoticePage
		        	// before this return takes effect.
		        	return true;
		        } finally {
		    		// NoticePage is started with REQUEST_ACTIVITY_NOTICE, so when it returns,
		    		// onActivityResult finishes this page.
		    		Intent intent = new Intent(MainPage.this, NoticePage.class);
					startActivityForResult(intent, REQUEST_ACTIVITY_NOTICE);
		        }
				return true;
			} else {
				// A missing update_url gives an empty string, which blocks the dialog even when
				// the version is higher; for example, server "2.0.0" over installed "1.9.9" with
				// no URL falls through to the home page.
				final String marketUrl = extractMarketUrl(response.toString());
				// 업그레이드가 필요하고 마켓 URL이 있다면 업그레이드 체크된 것임 
				boolean isNeedUpgrade = needsUpgrade(extractVersion(response.toString()));
				// The dialog must be built on the UI thread; returning true keeps run() from also
				// loading the home page.
				if (isNeedUpgrade && marketUrl.length() > 0) {
					MainPage.this.runOnUiThread(new Runnable() {
						public void run() {
							showPopup(marketUrl);
						}
					});
					return true;			
				}
			}
			// Returned when the service is available and no upgrade dialog is shown, so run()
			// loads the home page.
			return false;
		}
		
		/**
		 * File Up-Grade 
		 */
		private boolean needsUpgrade(String serverVersion) {
			try {
				// The server version is compared against the versionName of this installed
				// package.
				String thisPkgName = mContext.getPackageName();
				PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(thisPkgName, PackageManager.GET_ACTIVITIES);

				// 1.4.0 버전은 4.3 이상에서만 업그레이드를 강제하기 위한 예외처리임
				if (serverVersion.equals("1.4.0") && (Build.VERSION.SDK_INT < 18)) {
					return false;
				}
				// Any exception in this block, such as a non-numeric version part thrown from
				// isHigherVersion, is swallowed and treated as no upgrade.
				return isHigherVersion(serverVersion, packageInfo.versionName);
	        } catch (Exception e) {
	        
	        }
	        return false;
		}

    	/**
    	 * 서버 버전이 설치된 버전보다 높은지 확인한다.
    	 */
		@SuppressLint("DefaultLocale")
		private boolean isHigherVersion(String v1, String v2) {
			// The delimiter string holds a backslash and a dot, and StringTokenizer splits on each
			// of those characters, so "1.4.0" yields 1, 4 and 0.
			StringTokenizer v1token = new StringTokenizer(v1, "\\.");
			StringTokenizer v2token = new StringTokenizer(v2, "\\.");
			
			int v1length = v1token.countTokens();
			int v2length = v2token.countTokens();
			
			String v1Str = "";
			String v2Str = "";
			
			// The shorter version is padded with 000 parts, so "1.4" and "1.4.0" both become
			// 001004000 and compare equal.
			int max = Math.max(v1length, v2length);
			
			for (int i = 0; i < max; i++) {
				try {
					// Each part is zero-padded to three digits and appended; for example, server
					// "1.10" against installed "1.9.2" gives 001010000 against 001009002.
					v1Str += String.format("%03d", Integer.parseInt(v1token.nextToken()));
				} catch (NoSuchElementException e) {
					v1Str += String.format("%03d", 0);
				}

				try {
					v2Str += String.format("%03d", Integer.parseInt(v2token.nextToken()));
				} catch (NoSuchElementException e) {
					v2Str += String.format("%03d", 0);
				}
			}

			// BigInteger holds the joined digits however many parts there are; only a strictly
			// greater server version returns true, as in 1010000 over 1009002, so equal versions
			// never prompt.
			return new BigInteger(v1Str).compareTo(new BigInteger(v2Str)) > 0;
		}
		
    	/**
    	 * JSON에서 Version을 추출하는 메소드
    	 */
		private String extractVersion(String json) {
			String retVal = "";
			try {
				JSONObject jsonObject = new JSONObject(json);
				// A missing key leaves "" to be returned; isHigherVersion pads an empty version to
				// all zeros, so it never triggers an upgrade.
				retVal = jsonObject.getString("version");
			} catch (JSONException e) {
				LOG.error(e);
			}
			return retVal;
		}
		
    	/**
    	 * JSON에서 마켓 URL을 추출하는 메소드
    	 */
		private String extractMarketUrl(String json) {
			String retVal = "";
			try {
				JSONObject jsonObject = new JSONObject(json);
				// A missing key logs the error and returns "", which process() treats as no
				// upgrade available.
				retVal = jsonObject.getString("update_url");
			} catch (JSONException e) {
				LOG.error(e);
			}
			return retVal;
		}
		
    	/**
    	 * JSON에서 서비스 상태를 추출하는 메소드
    	 */
		private String extractServiceAvailable(String json) {
			String retVal = "yes"; // 모든 에러상황에서 서비스가 점검중이 아닌걸로 처리한다.
			try {
				JSONObject jsonObject = new JSONObject(json);
				retVal = jsonObject.getString("service_available");
			} catch (JSONException e) {
				LOG.error(e);
			}
			return retVal;
		}

        
        /**
         * 설치하라는 팝업창을 보여주는 메소드
         */
		private void showPopup(final String url) {
            // Called on the UI thread through runOnUiThread in process(); setCancelable(false)
            // leaves OK as the only way out, and OK opens the URL and finishes this page.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle(R.string.popup_title_info);
            alert.setMessage(R.string.popup_msg_upgrade);
            alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.dismiss();
                	
                    // It will move the page into the Market web page 
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The update_url value from the JSON is opened as-is with ACTION_VIEW.
					intent.setData(Uri.parse(url));
					startActivity(intent);
					
					// Finishing here ends the flow instead of loading the home page, since
					// process() has already returned true.
					MainPage.this.finish();
                }
            });
            alert.setCancelable(false);
            alert.show();            	
		}
    }
    
    /**
     * 자바스크립트 인터페이스를 위한 서브 클래스
     */
	public class MenuShowHideBridge {
		/**
		 * Registered under the name "android" in initVariables; the page calls setPullToRefresh,
		 * and because JavaScript interface calls do not arrive on the UI thread, the work is
		 * posted there.
		 */
		@JavascriptInterface
		public void setPullToRefresh(final boolean enable) {
			
			MainPage.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					LOG.debug("## setPullToRefresh");
					
					try {
						// m_browser belongs to the base class; a null URL throws at startsWith
						// below and is handled by the catch, which also clears the animation flag.
						String url = m_browser.getUrl();
						int visOld = mIvBottomHome.getVisibility();
						
						LOG.info("++ url: [%s]", url);
						LOG.info("++ not main?: [%d]", (!url.startsWith(Feature.HOME_URL)));
						LOG.info("++ mIsAnimatingBottomHome: [%d]", mIsAnimatingBottomHome);
						LOG.info("++ visOld: [%d]", visOld);
						LOG.info("++ enable: [%d]", enable);
	
						// enable false sets mIsShowingGnb, which suppresses the progress-driven
						// slides, and targets GONE; enable true clears it and targets VISIBLE.
						mIsShowingGnb = !enable;
						int vis = enable ? View.VISIBLE : View.GONE;
						
						// Unlike onProgressChanged, this checks only the HOME_URL prefix, not the
						// whole hidden list; no slide starts if one is already running or the
						// button already has the target visibility.
						if ( ! url.startsWith(Feature.HOME_URL) && ! mIsAnimatingBottomHome && visOld != vis) {
							LOG.info("-- 메뉴 열 때 홈버튼 보이기!");
							LOG.info("-- 열 때 false, 닫을 때 true!");
							
							LOG.info("++ url: [%s]", url);
							LOG.info("++ vis: [%d]", vis);
							
							if (vis == View.GONE) {
								// 열 때 gone, 닫을 때 visible!
								LOG.info("-- 열 때 gone, 닫을 때 visible!");
							} else {
								// 열 때 gone, 닫을 때 visible!
								LOG.info("-- 열 때 gone, 닫을 때 visible!");
							}
							
							// 보일 때는 왼쪽 밖에서 들어오고, 숨길 때는 왼쪽 밖으로 나간다.
							float fromXValue = (vis == View.VISIBLE) ? -1.0f : 0.0f;
							float toXValue = (vis != View.VISIBLE) ? -1.0f : 0.0f;
							// RELATIVE_TO_SELF values are fractions of the button's own width:
							// showing slides from -1.0 (one width to the left) to 0, hiding slides
							// from 0 to -1.0, and Y stays at 0.
							TranslateAnimation ta2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
									fromXValue,
									TranslateAnimation.RELATIVE_TO_SELF,
									toXValue, TranslateAnimation.RELATIVE_TO_SELF, 0,
									TranslateAnimation.RELATIVE_TO_SELF, 0);
							
							ta2.setDuration(150);
							ta2.setInterpolator(new AccelerateInterpolator());
							
							// Visibility is applied only in onAnimationEnd, so a button being
							// hidden stays drawn until it has slid out.
							final int visTarget = vis;
							ta2.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {							
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									LOG.info(">> onAnimationEnd()");
									mIvBottomHome.setVisibility(visTarget);
									mIsAnimatingBottomHome = false;
								}
							});
							// Set before startAnimation, so calls arriving during the 150 ms slide
							// fail the guard above.
							mIsAnimatingBottomHome = true;
					    	mIvBottomHome.startAnimation(ta2);
					    }
					} catch(Exception e) {
						LOG.error(e);
						// Cleared on failure, so one failed attempt does not block all later
						// slides.
						mIsAnimatingBottomHome = false;
					}					
				}
			});
		}
	}
	
		 /**
		  * 화면의 구성요소를 초기화하는 메소드
		  */
	private void initVariables() {
    	// 화면 구성 요소 초기화 ------------------------------------
		mVIntro = findViewById(R.id.MAIN_V_INTRO);
		mPbCenter = findViewById(R.id.MAIN_PROGRESSBAR);
		
		// 브라우저 관련 변수 초기화
		rlRoot = findViewById(R.id.MAIN_RL_ROOT);
        // Later calls in this class go through the base's m_browser rather than this browser
        // field.
        browser = findViewById(R.id.MAIN_WV_MAIN);
        llVideo = findViewById(R.id.MAIN_RL_VIDEO);

        progressBar = findViewById(R.id.MAIN_PAGE_PB_PROGRESS);
		llChildren = findViewById(R.id.MAIN_RL_SUBVIEW);
		// 컨테이너와 브라우저 객체를 브라우저관련 유틸리티에 초기화를 시켜준다.
		initBrowser(browser, rlRoot, llVideo, llChildren, this, this);
		
		// 로딩바를 띄워준다.
		
		mPbCenter.setVisibility(View.VISIBLE);

		// 스크린 가로길이
        m_ScreenWidth = ScreenUtil.getWidthOfLCDSize(MainPage.this);
        
    	// 애니메이션 초기화 - 인트로 화면을 사라지게 하기 위한 객체
		animation = AnimationUtils.loadAnimation(this,R.anim.fade_out);
		
    	// 홈버튼 초기화 - 화면 밖으로 밀어낸 뒤 숨긴다.
		mIvBottomHome = findViewById(R.id.main_iv_bottom_home);
		mIvBottomHome.setOnClickListener(this);
		// A 50 ms slide to -1.0 followed by GONE puts the button in the hidden state that
		// onProgressChanged and the bridge compare against.
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,  
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF,  
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);  
                     
            ta.setDuration(50);  
            ta.setInterpolator(new AccelerateInterpolator());
            ta.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mIvBottomHome.setVisibility(View.GONE);
				}
			});
        mIvBottomHome.startAnimation(ta);

        if ( m_browser != null ) {
			LOG.info("-- 자바스크립트 인터페이스 추가");
        	// "android" is the name the page's script uses to reach setPullToRefresh.
        	m_browser.addJavascriptInterface(new MenuShowHideBridge(), "android");
        }
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_HOME, Menu.NONE, getResources().getString(R.string.main_option_item_add_home));
		// Exit gets order 1, so it sorts after the home item, which uses Menu.NONE (0).
		menu.add(Menu.NONE, MENU_ID_EXIT, 1, getResources().getString(R.string.main_option_item_exit));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
			case MENU_ID_HOME:
				if ( m_browser != null ) {
					// browseUrl is only called once the base has a browser.
					browseUrl(Feature.HOME_URL);
				}
				break;
			case MENU_ID_EXIT:
				finish();
				break;
		}
		// The base result is returned even when an item was handled here.
		return super.onOptionsItemSelected(item);
	}

	private boolean canShowHomeButton(final String url) {
		for (String exceptUrl : mButtonHiddenUrls) {
			// This is a prefix match, so HOME_URL followed by any path or query also hides the
			// button.
			if (url.startsWith(exceptUrl)) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {

		super.onProgressChanged(view, progress);
		// While child browser views exist, the main bar is hidden rather than advanced; progress
		// is only written when the screen width was found.
		if( m_ScreenWidth > 0 && progressBar != null ){
			if( getBrowserViewCount() > 0 ) {

				if (progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
			}else{
				progressBar.setProgress(progress);
			}
		}

		try {
			String url = m_browser.getUrl();
			// vis comes from the full hidden list, so on any listed URL the button is slid out; a
			// null URL throws and is handled by the catch.
			int vis = canShowHomeButton(url) ? View.VISIBLE : View.GONE;

			// Waits for progress above 50, and skips while mIsShowingGnb is set, while another
			// slide runs, or when the button already has the target visibility; for example, an
			// update at 40 does nothing and the next one at 60 starts the slide.
			if ( !mIsShowingGnb && !mIsAnimatingBottomHome		
					&& mIvBottomHome.getVisibility() != vis && progress > 50) {
				// Set before the animation is built; the catch below clears it if anything in
				// between throws.
				mIsAnimatingBottomHome = true;
				LOG.info("-- 일반 홈버튼 보이기!");
				
				LOG.info("++ url: [%s]", url);
				LOG.info("++ vis: [%d]", vis);
				
				// 보일 때는 왼쪽 밖에서 들어오고, 숨길 때는 왼쪽 밖으로 나간다.
				float fromXValue = (vis == View.VISIBLE) ? -1.0f : 0.0f;
				float toXValue = (vis != View.VISIBLE) ? -1.0f : 0.0f;
				TranslateAnimation ta2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
						fromXValue,
						TranslateAnimation.RELATIVE_TO_SELF,
						toXValue, TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				
				ta2.setDuration(150);
				ta2.setInterpolator(new AccelerateInterpolator());
				final int visTarget = vis;
				ta2.setAnimationListener(new Animation.AnimationListener() {				
					@Override
					public void onAnimationStart(Animation animation) {					
					}					
					@Override
					public void onAnimationRepeat(Animation animation) {				
					}					
					@Override
					public void onAnimationEnd(Animation animation) {
						LOG.info(">> onAnimationEnd()");
						mIvBottomHome.setVisibility(visTarget);
						mIsAnimatingBottomHome = false;
					}
				});
		    	mIvBottomHome.startAnimation(ta2);		
		    }
		} catch(Exception e) {
			LOG.error(e);
			mIsAnimatingBottomHome = false;
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		LOG.info(">> onLoadResource()");
		LOG.info("++ urls: [%s]", url);
		
	}

	@Override
	public void onPageFinished(WebView view, final String url) {
		LOG.info(">> onPageFinished() URL=" + url);

		super.onPageFinished(view, url);

		// Runs only while the intro is still visible: the center spinner is hidden, the intro
		// fades with the fade_out animation, and phones return to user-chosen orientation while
		// tablets stay landscape.
		if (mVIntro != null && mVIntro.getVisibility() == View.VISIBLE) { // 인트로 비쥬얼이 보여지는 중이면 사라지게 한다.
			mPbCenter.setVisibility(View.GONE);
			mVIntro.setAnimation(animation);
			mVIntro.setVisibility(View.GONE);
			if(DeviceInfo.isTablet(MainPage.this))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

			
			
		}
		
		// 프로그레스 바가 지워지지 않는 현상
        if (progressBar != null) {
        	// Runs on every finished page, so the top bar is hidden even when progress updates
        	// left it visible.
        	progressBar.setVisibility(View.GONE);
        }
		
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		if (progressBar != null) {
			// When child browser views exist, the main page's bar stays hidden.
			if( getBrowserViewCount() > 0 ) {
				progressBar.setVisibility(View.GONE);
			}else{
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LOG.debug(">> onReceivedError");
        if (progressBar != null) {
        	progressBar.setVisibility(View.GONE);
        	progressBar.setProgress(0);
		}

		// The two mode codes passed here are the ones onHandleMessage reacts to when the user
		// picks retry or cancel.
		showRetryPopup(this, R.string.str_confirm_title, R.string.pop_msg_network_tmp_fail, MODE_POPUP_RETRY_SELECTED, MODE_POPUP_RETRY_CANCELED, true);

		// While the intro still covers the screen, the load is left running; otherwise the main
		// browser is stopped.
		if (mVIntro != null && mVIntro.getVisibility() == View.VISIBLE) {

			LOG.debug("-- Error Popup1 !!");

		} else {

			LOG.debug("-- Error Popup2 !!");
			m_browser.stopLoading();
		}
        
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
        if (progressBar != null) {
        	progressBar.setVisibility(View.GONE);
        	progressBar.setProgress(0);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LOG.debug(">> shouldOverrideUrlLoading");
		
		// The base result is ignored, and returning false lets the WebView load the URL itself;
		// any navigation also clears mIsShowingGnb so progress-driven slides resume.
		super.shouldOverrideUrlLoading(view, url);

		if (mIsShowingGnb) {
			mIsShowingGnb = false;
		}

		return false;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
    protected void onSaveInstanceState(Bundle _outState) {
		super.onSaveInstanceState(_outState);
		if ( m_browser != null ) {
			// The WebView's state is saved into the bundle and restored in onRestoreInstanceState,
			// but only when the base browser exists.
			m_browser.saveState(_outState);	
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle _savedInstanceState) {
		super.onRestoreInstanceState(_savedInstanceState);
        if ( m_browser != null ) {
            m_browser.restoreState(_savedInstanceState);
		}
	}
	
	/**
	 * java 핸들 메세지.
	 */
	@Override
	protected void onHandleMessage(Message _message) {
		super.onHandleMessage(_message);
		int what = _message.what;
		LOG.info(">> onHandleMessage what=" + what);
		// The URL from getBrowseUrl decides both branches: retry reloads it, or loads HOME_URL
		// when it is null or empty.
		String url = getBrowseUrl();
		LOG.debug("#browse url=" + url);

		switch ( what ) {
			case MODE_POPUP_RETRY_SELECTED: //  ok 버튼 누를시
				// 페이지를 다시 불러온다.
				if (url != null && !"".equals(url)) {
					browseUrl(url);
				} else {
					browseUrl(Feature.HOME_URL);
				}
				break;
			case MODE_POPUP_RETRY_CANCELED: // cancel 버튼 누를시
				// Cancel keeps the current page when a URL is known and only asks for exit
				// confirmation when there is none.
				if (url != null && !"".equals(url)){
					
				} else {
					sendMessage(ID_EXIT_CONFIRM);
				}
				break;
		}
	}

	/**
	 * 하단 "홈으로" 버튼 클릭
	 */
	@Override
	public void onClick(View view) {
		LOG.info(">> onClick()");
		try {
			int id = view.getId();
			
			// Only the bottom home image is wired to this listener in initVariables; a tap on it
			// always loads HOME_URL.
			if (R.id.main_iv_bottom_home == id) {
				LOG.info("-- 홈 버튼!");
				browseUrl(Feature.HOME_URL);
			}
		} catch(Exception e) {
			LOG.error(e);
		}
	}

}
