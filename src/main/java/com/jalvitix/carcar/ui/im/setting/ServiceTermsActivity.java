/*
 * Displays the service terms from an HTML file bundled in the app's assets, inside a WebView under
 * the common title bar.
 */
package com.jalvitix.carcar.ui.im.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;

public class ServiceTermsActivity extends CommonActivity {
	
	private WebView webView; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_service_terms);
		initTitleBar();
		webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/userprotocal.html");
	}

	/**
	 * Only delegates to the superclass; the page is not reloaded on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
