package com.zalvarix.fatecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows a single page image, named by the FateCard.URL extra, in a zoomable WebView.
 */
public class PageActivity extends Activity {
	
	WebView webView;
	
	private static final int PIC_WIDTH = 640;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webView = new WebView(this);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setPadding(0, 0, 0, 0);
		// The scale must be set before content loads, so the page opens already fitted to the
		// screen width.
		webView.setInitialScale(getScale());
		setContentView(webView);
		handleIntent(getIntent());
	}

	/**
	 * Function to calculate the zoom level for the Webview.
	 * @return  the zoom level in percent that fits the page width to the screen width
	 */
	private int getScale(){
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
	    int width = display.getWidth();
		// For example, a 480-pixel-wide screen gives 480 / 640 × 100 = 75, an initial scale of 75
		// %. intValue truncates any fraction.
		Double val = new Double(width)/new Double(PIC_WIDTH);
		val = val * 100d;
		return val.intValue();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	
	private void handleIntent(Intent intent) {
		webView.loadUrl(intent.getStringExtra(FateCard.URL));
	}
}
