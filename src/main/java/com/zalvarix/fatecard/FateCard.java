/*
 * Builds the start screen: a gallery of four page thumbnails, where a tap opens PageActivity on
 * the matching asset image, and, in portrait, a menu list whose taps open bundled HTML in
 * TextActivity, open a web page, or copy the bundled PDF to external storage and open it. onCreate
 * picks the layout from the display rotation before wiring the gallery, since the gallery lookup
 * needs the layout already set by configPortrait or configLandscape. The PDF copy runs in
 * CopyFileAndOpenTask: doInBackground writes the file, onProgressUpdate reports failure on the UI
 * thread, and onPostExecute launches a PDF viewer for the resulting Uri.
 */
package com.zalvarix.fatecard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class FateCard extends Activity {
	
	/**
	 * Progress codes passed from doInBackground to onProgressUpdate; only COPY_FAIL produces a
	 * message.
	 */
	private static final int COPY_SUCCESS = 1;
	private static final int COPY_FAIL = 0;
	/**
	 * The gallery position indexes this array directly, so its order and length must match
	 * mImageIds in ImageAdapter, four entries each.
	 */
	private static final String[] PAGES = {"page1.png", "page2.png", "page3.png", "page4.png"};
	public static final String TAG = "FateCard";
	
	/**
	 * These must equal item positions in R.array.list_items; a tap at position 4, for example,
	 * means the article.
	 */
	private static final int ITEM_ABOUT = 0;
	private static final int ITEM_DISCLAIMER = 1;
	private static final int ITEM_USABCD_HOMEPAGE = 2;
	private static final int ITEM_FATE_HOMEPAGE = 3;
	private static final int ITEM_ARTICLE = 4;
	private static final int ITEM_VSCAN_HOMEPAGE = 5;
	
	/**
	 * Intent extra key under which the address to load is passed to TextActivity and PageActivity.
	 */
	public static final String URL = "url";
	public static final String FATE_HOMEPAGE_URL = "http://www.cardguide.example/";
	public static final String USABCD_HOMEPAGE_URL = "http://www.ultrasound-course.example/";
	public static final String VSCAN_POCKET_HOMEPAGE_URL = "http://vscan.gehealthcare.com/";
	
	/**
	 * Takes one asset stream, copies it off the UI thread and yields a file Uri, or null when
	 * storage is not writable or the copy throws.
	 */
	private class CopyFileAndOpenTask extends AsyncTask<InputStream, Integer, Uri>{

		@Override
		protected Uri doInBackground(InputStream... inputStreams) {
			
			String state = Environment.getExternalStorageState();
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;
			
			Uri uri = null;
			// Only MEDIA_MOUNTED allows the copy; read-only or absent storage both end in the
			// failure branch.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mExternalStorageAvailable = true;
		        mExternalStorageWriteable = true;  
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			    mExternalStorageAvailable = true;
			    mExternalStorageWriteable = false;
			} else {
			    mExternalStorageAvailable = mExternalStorageWriteable = false;
			}
			
			if (mExternalStorageAvailable && mExternalStorageWriteable) {
				File path = Environment.getExternalStorageDirectory();
				File file = null;
				try {
					file = new File(path, "Download/fate_protocol.pdf");
				}catch (Exception e){
					e.printStackTrace();
				}
				
				try {
					Log.d(TAG, "Start copy...");
					// Only the first stream is used; the library call creates or overwrites the
					// target file under Download.
					FileUtils.copyInputStreamToFile(inputStreams[0], file);
					Log.d(TAG, "Finish copy...");
				}catch (IOException e){
					e.printStackTrace();
					publishProgress(COPY_FAIL);
					return uri;
				}
				
				publishProgress(COPY_SUCCESS);
				
				uri = Uri.fromFile(file);
				return uri;
			}else{
				// The Uri stays null here, as on a failed copy, so onPostExecute opens nothing and only
				// the toast from onProgressUpdate is shown.
				publishProgress(COPY_FAIL);
			}
								
			return uri;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d(TAG, "Progress update");
			// values[0] is the single code published from doInBackground.
			switch(values[0]) {
			case COPY_FAIL:
				Toast.makeText(FateCard.this,  "No sdcard to copy article to...", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
		@Override
		protected void onPostExecute(Uri result) {
			// A null Uri means the copy did not happen, so nothing is launched.
			if (result != null){
				Log.d(TAG, "Got: " + result.toString());
				Intent intent = new Intent().setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(result, "application/pdf");
				// With no app registered for application/pdf, startActivity throws, and the toast
				// is shown in place of a crash.
				try {
					startActivity(intent);
				}catch(ActivityNotFoundException activityException){
					Toast.makeText(FateCard.this,  "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	/**
	 * The portrait layout holds the menu list; each click maps the list position to an Intent,
	 * which is started at the end of onItemClick.
	 */
	private void configPortrait(){
		setContentView(R.layout.main);
		String[] items = getResources().getStringArray(R.array.list_items);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, items);
		
		ListView listView = findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent intent = new Intent();
				switch(position){
				case ITEM_ABOUT:
					intent.setClass(FateCard.this, TextActivity.class);
					intent.putExtra(URL, "file:///android_asset/about.html");
					break;
				case ITEM_DISCLAIMER:
					intent.setClass(FateCard.this, TextActivity.class);
					intent.putExtra(URL, "file:///android_asset/disclaimer.html");
					break;
				case ITEM_USABCD_HOMEPAGE:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(USABCD_HOMEPAGE_URL));
					break;
				case ITEM_FATE_HOMEPAGE:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(FATE_HOMEPAGE_URL));
					break;
				case ITEM_VSCAN_HOMEPAGE:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(VSCAN_POCKET_HOMEPAGE_URL));
					break;
				// The article starts its own async work and returns early, so the shared
				// startActivity below is skipped.
				case ITEM_ARTICLE:
					
					try {
						new CopyFileAndOpenTask().execute(getAssets().open("fate.pdf"));
					}catch (IOException e){
						Log.d(TAG, "Not found??");
						e.printStackTrace();
					}
					return;
				}
				
				FateCard.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * Only the layout is set here; no list listener is wired in landscape.
	 */
	private void configLandscape(){
		setContentView(R.layout.mainland);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
		// getOrientation returns a Surface rotation constant: 0 and 180 are treated as portrait,
		// 90 and 270 as landscape, and any other value falls back to portrait.
		int orientation = display.getOrientation();
		Log.d(TAG, "onCreate");
		Log.d(TAG, "Orientation: " + orientation);
		switch(orientation){
		case Surface.ROTATION_0:
			Log.d(TAG, "Portrait");
			configPortrait();
			break;
		case Surface.ROTATION_90:
			Log.d(TAG, "Landscape");
			configLandscape();
			break;
		case Surface.ROTATION_180:
			Log.d(TAG, "Portrait");
			configPortrait();
			break;
		case Surface.ROTATION_270:
			Log.d(TAG, "Landscape");
			configLandscape();
			break;
		default:
			configPortrait();
		}
		
		// Runs after either config method, so both layouts need a view with id gallery.
		Gallery g = findViewById(R.id.gallery);
		g.setAdapter(new ImageAdapter(this));

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView parent, View v, int position, long id) {
	        	Intent i = new Intent(FateCard.this, PageActivity.class);
	        	// Position 2, for example, loads pages/page3.png.
	        	i.putExtra(URL, "file:///android_asset/pages/" + PAGES[position]);
	        	startActivity(i);
	        }
	    });

	}

	/**
	 * Supplies the four thumbnail images to the gallery; both the item and the id are just the
	 * position.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Integer[] mImageIds = {
			R.drawable.fatecard_p1, 
			R.drawable.fatecard_p2,
			R.drawable.fatecard_p3,
			R.drawable.fatecard_p4,
		};

		private Context mContext;
		int mGalleryItemBackground;

		public ImageAdapter (Context context) {
			mContext = context;

			// Reads the theme's galleryItemBackground once, giving 0 when unset; the TypedArray is
			// recycled right after, as its contract requires.
			TypedArray attr = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = attr.getResourceId(
					R.styleable.Gallery_android_galleryItemBackground, 0);
			attr.recycle();
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return(position);
		}

		public long getItemId(int position) {
			return(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = new ImageView(mContext);
			imageView.setImageResource(mImageIds[position]);
			// Each cell is a fixed 282 by 350 pixels, and FIT_XY stretches the image to that size
			// whatever its aspect ratio.
			imageView.setLayoutParams(new Gallery.LayoutParams(282, 350));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);
			return(imageView);
		}
	}
}
