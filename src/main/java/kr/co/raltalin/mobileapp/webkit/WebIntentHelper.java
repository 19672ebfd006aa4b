/*
 * Sends device-action URLs to system apps and returns true when it claims one. sms: and mailto: go
 * to ACTION_SENDTO, the Feature.GO_TEL prefix goes to ACTION_DIAL, and last segments ending ".mp3"
 * or ".mp4" go to media players. youtube.com "/v/" paths go to a vnd.youtube URI. Launch failures
 * are only printed and still return true, except on the youtube path.
 */
package kr.co.raltalin.mobileapp.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.mobileapp.Feature;

public class WebIntentHelper {

	public static boolean findIntentPolicy(Context context, String url) throws Exception{

		LOG.info("findIntentPolicy");

		if (context == null) return true;
		if (url == null || "".equals(url)) return true;

		Uri uri = Uri.parse(url);

		String host = uri.getHost();
		String path = uri.getPath();
		String fileName = uri.getLastPathSegment();

		String u = url.toLowerCase();
		if(host == null) host = "";
		if(u == null) u = "";
		if(path == null) path = "";
		if(fileName == null) fileName = "";

		if (u.startsWith("sms:")
				|| u.startsWith("mailto:")
				) {
			try {

				Intent i = new Intent(Intent.ACTION_SENDTO, uri);

				context.startActivity(i);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}else if (u.startsWith(Feature.GO_TEL)){	//call

			try {
				Intent i = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;

		}else if (fileName != null && (fileName.endsWith(".mp3") || fileName.endsWith(".mp4"))){

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (fileName.endsWith(".mp3")) {
					intent.setDataAndType(uri, "audio/*");
				} else if (fileName.endsWith(".mp4")) {
					intent.setDataAndType(uri, "video/mp4");
				}
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;

		} else if(host != null && host.contains("youtube.com") && path.startsWith("/v/")){

			try {
				// E.g. path "/v/abc123" gives videoID "abc123" and the URI "vnd.youtube:abc123".
				String videoID = path.substring("/v/".length());

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+videoID));
				context.startActivity(i);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;

		}
		return false;
	}
}
