/*
 * Lets the app take over certain URLs: true means it launched something, or that the page or URL
 * was missing, and false means no rule matched and the caller keeps going. The rules are checked
 * in order: Feature.SNS_KAKAO prefix, product or partner prefixes, a media host opened as video,
 * and reply URLs opened in BrowserPage only from MainPage.
 */
package kr.co.raltalin.mobileapp.webkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.library.common.utility.PackageUtil;
import kr.co.raltalin.mobileapp.Feature;
import kr.co.raltalin.mobileapp.R;
import kr.co.raltalin.mobileapp.pages.BrowserPage;
import kr.co.raltalin.mobileapp.pages.MainPage;

public class SBSMobilePolicy {

	public static boolean findSBSMobilePolicy(Activity page, String _url) throws Exception{
		
		LOG.info("[findSBSMobilePolicy] url="+_url);

		if (page == null) return true;
		
		if (_url == null || "".equals(_url)) return true;
		
		{
			Uri uri = Uri.parse(_url);
			
			String host = uri.getHost();
			if(host == null) host = "";
			
			// Launches the URL if the KAKAOTALK package is installed, otherwise opens the TSTORE
			// entry if that store is installed, otherwise the market page; failures are printed
			// and the URL still counts as handled.
			if (_url.startsWith(Feature.SNS_KAKAO)){
				try {
					if (PackageUtil.isInstalled(page, Feature.KAKAOTALK_PACKAGE_NAME)){

						page.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						
					}else if(PackageUtil.isInstalled(page, Feature.TSTORE_PACKAGE_NAME)) {
								
						PackageUtil.goTstore(page, "YOUR_TSTORE_APP_ID");
						
					}else{
						PackageUtil.goMarket(page, Feature.KAKAOTALK_PACKAGE_NAME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			} else if (_url.startsWith(Feature.GO_PRODUCT) || _url.startsWith("http://www/partner.example")){
				page.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			
			
			else if (host.equals("live.media.example")){

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/*");
				page.startActivity(intent);

			}else if (_url.contains(Feature.GO_REPLY) && page.getClass().getName().equals(MainPage.class.getName())){
				
				// The caller's class name must equal MainPage exactly, so a subclass of MainPage
				// falls to the final else and returns false.
				Intent intent = new Intent(page, BrowserPage.class);
				intent.putExtra(Feature.EXTRA_SHARE_URL, _url);						
				intent.putExtra(Feature.EXTRA_SHARE_TITLE, page.getResources().getString(R.string.reply_activity_title));

				page.startActivity(intent);
				page.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
			} else
				return false;
		}
	
		return true;
	}
}
