package com.zalvarix.fatecard;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a text page, named by the FateCard.URL extra, in a WebView.
 */
public class TextActivity extends Activity {
	
	WebView webView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(FateCard.URL));
	}
}
