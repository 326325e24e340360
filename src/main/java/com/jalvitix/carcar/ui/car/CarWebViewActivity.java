/*
 * Opens the "url" extra in a WebView under the title bar, using the "title" extra as the title
 * when it is present.
 */
package com.jalvitix.carcar.ui.car;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;

/**
 * Shows the web page given in the "url" extra, under the optional "title" extra.
 */
public class CarWebViewActivity extends CommonActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web_view);
		initTitleBar();
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			// Without a title extra the bar keeps whatever title it already had.
			setTitle(title);
		}
		webView = (WebView) findViewById(R.id.webView);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Loads once in onCreate; nothing restores or reloads the page later.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
