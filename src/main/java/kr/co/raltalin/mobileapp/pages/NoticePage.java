/*
 * Shows the notice layout; when its image button is tapped, it opens MARKET_URL, sets
 * RESPONSE_ACTIVITY_NOTICE and finishes, after which MainPage closes itself.
 */
package kr.co.raltalin.mobileapp.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import kr.co.raltalin.mobileapp.R;

/**
 * 공지사항을 보여주는 화면
 */
public class NoticePage extends Page {

	private final String MARKET_URL = "market://details?id=com.example.videoplayer&hl=ko";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_notice);

        ImageView playStoreButton = findViewById(R.id.notice_ib_playstore);
        playStoreButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL));
                startActivity(intent);
                // The result is set before finish so it reaches the caller, though MainPage checks
                // only the request code and finishes whatever this value is.
                setResult(RESPONSE_ACTIVITY_NOTICE);
                finish();
        	}
		});
    }
}
