/*
 * Robolectric tests that drive the FateCard activity by clicking items in its list or gallery and
 * then checking the intent it started. The WebView pages it opens are checked the same way, by
 * building TextActivity or PageActivity from that intent. For the article item, the tests hold
 * back the background task, then run it and drain the main looper before looking for an intent or
 * a toast. Storage state and activity resolution are set per test to reach each branch.
 */
package com.zalvarix.fatecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FateCardTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test gets a freshly set-up
	 * portrait activity.
	 */
	private final FateCard fateCard = Robolectric.buildActivity(FateCard.class).setup().get();

	/**
	 * The item click passes a null view, and position doubles as id. getNextStartedActivity
	 * consumes the queued intent and returns null when nothing was started.
	 */
	private Intent click(int viewId, int position) {
		((AdapterView<?>) fateCard.findViewById(viewId)).performItemClick(null, position, position);
		return shadowOf(fateCard).getNextStartedActivity();
	}

	/** Starts the activity the intent names and checks that its WebView loaded the URL extra, an asset of the app. */
	private WebView openWebView(Class<? extends Activity> activityClass, Intent intent, String asset) throws Exception {
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		assertEquals("file:///android_asset/" + asset, intent.getStringExtra(FateCard.URL));
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		// The WebView is the first child of the content frame because TextActivity passes it
		// straight to setContentView.
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(intent.getStringExtra(FateCard.URL), shadowOf(webView).getLastLoadedUrl());
		try (InputStream in = activity.getAssets().open(asset)) {
			// A first byte that is not -1 shows the asset exists and is not empty.
			assertTrue(in.read() >= 0);
		}
		return webView;
	}

	@Test
	public void portraitShowsTheListAndFourThumbnails() {
		ListView list = fateCard.findViewById(R.id.listView1);
		String[] expected = {"About", "Disclaimer", "USABCD homepage", "FATE homepage", "Article", "VScan homepage"};
		assertEquals(expected.length, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], list.getAdapter().getItem(i));
		}
		assertEquals(4, ((AdapterView<?>) fateCard.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void landscapeShowsTheGalleryWithoutTheList() {
		// Qualifiers must be set before the activity is built so that it inflates the landscape
		// layout.
		RuntimeEnvironment.setQualifiers("+land");
		FateCard landscape = Robolectric.buildActivity(FateCard.class).setup().get();
		assertNotNull(landscape.findViewById(R.id.gallery));
		assertNull(landscape.findViewById(R.id.listView1));
	}

	private void assertOpensInBrowser(int position, String url) {
		Intent intent = click(R.id.listView1, position);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
	}

	@Test
	public void homepageItemsOpenTheirUrls() {
		assertOpensInBrowser(2, FateCard.USABCD_HOMEPAGE_URL);
		assertOpensInBrowser(3, FateCard.FATE_HOMEPAGE_URL);
		assertOpensInBrowser(5, FateCard.VSCAN_POCKET_HOMEPAGE_URL);
	}

	@Test
	public void aboutAndDisclaimerOpenTheirPages() throws Exception {
		openWebView(TextActivity.class, click(R.id.listView1, 0), "about.html");
		openWebView(TextActivity.class, click(R.id.listView1, 1), "disclaimer.html");
	}

	@Test
	public void galleryOpensTheMatchingZoomablePage() throws Exception {
		for (int position : new int[] {1, 3}) {
			// Gallery positions start at zero and page files at one, so position 1 opens page2.png
			// and position 3 opens page4.png.
			WebView webView = openWebView(PageActivity.class, click(R.id.gallery, position), "pages/page" + (position + 1) + ".png");
			assertTrue(webView.getSettings().getBuiltInZoomControls());
		}
	}

	private Intent clickArticle() {
		// Tasks sent to the paused executor only queue up, so nothing runs during the click
		// itself.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Intent intent = click(R.id.listView1, 4);
		// A null intent here shows the viewer is started only after the background work, not by
		// the click.
		assertNull(intent);
		// runAll runs the background part. Idling the main looper then delivers the result step
		// that starts the viewer or shows a toast.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(fateCard).getNextStartedActivity();
	}

	@Test
	public void articleIsCopiedAndHandedToAPdfViewer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = clickArticle();
		File copy = new File(Environment.getExternalStorageDirectory(), "Download/fate_protocol.pdf");
		try (InputStream asset = fateCard.getAssets().open("fate.pdf")) {
			assertArrayEquals(IOUtils.toByteArray(asset), FileUtils.readFileToByteArray(copy));
		}
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		assertEquals(Uri.fromFile(copy), intent.getData());
	}

	@Test
	public void articleWithoutStorageOnlyShowsAToast() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(clickArticle());
		assertEquals("No sdcard to copy article to...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void articleThatCannotBeWrittenOpensNothingAndShowsAToast() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A directory created at the copy's own path makes writing the file fail while storage
		// still reads as mounted.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/fate_protocol.pdf").mkdirs());
		assertNull(clickArticle());
		// A failed write gives the same message as missing storage.
		assertEquals("No sdcard to copy article to...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void articleWithoutAPdfViewerShowsAToast() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With activity checking on, starting an intent that no installed activity resolves fails,
		// as it does when no PDF viewer exists.
		shadowOf(fateCard.getApplication()).checkActivities(true);
		clickArticle();
		assertEquals("No Application Available to View PDF", ShadowToast.getTextOfLatestToast());
	}
}
