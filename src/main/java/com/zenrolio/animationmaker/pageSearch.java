/*
 * Runs an in-app browser that opens on an image search and lets the user save images from it into
 * the location folder. A long press on an image offers to save it: an inline base64 data image is
 * decoded and written at once, and any other image URL is fetched by LoadImage off the UI thread
 * and written in onPostExecute. ChildBrowserClient catches link navigation to image files and
 * queues them with the system DownloadManager instead. All three paths build file names from the
 * current time. The two in-memory paths record the name in lastFileSaved, which the close button
 * and the back key hand to the caller.
 */
package com.zenrolio.animationmaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Browses image search results and saves a chosen image into the trace folder (extra "location",
 * else _tracePics on external storage),
 * handing the last saved file name back to the caller as the "result" extra.
 */
public class pageSearch extends Activity {
	private ProgressBar progress;
	private EditText urlEditText;
	private WebView webview;
	/**
	 * Holds only the most recent name written by the long-press paths, or "" when nothing was
	 * saved; DownloadManager saves never set it.
	 */
	String lastFileSaved="";
	
	/**
	 * Shared between the long-press handler and its dialog callbacks, so the value read on "Yes"
	 * is the one captured when the dialog opened.
	 */
	String imageUrl="";
	String location = Environment.getExternalStorageDirectory().toString() + "/_tracePics";
	/**
	 * While true, ChildBrowserClient loads each intercepted URL itself and reports it as handled;
	 * after the first confirmed save it becomes false and stays false, so later links are left to
	 * the WebView.
	 */
	boolean handleUrlLoading = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_search);
		// A caller-supplied folder replaces the default under external storage; the other save
		// paths read location when they run, so this must happen before any page loads.
		if (getIntent().hasExtra("location")) {
			location = getIntent().getStringExtra("location");
		}
		
		progress = (ProgressBar) findViewById(R.id.progressBar);
		// Kept hidden until onPageStarted shows it for the first page load.
		progress.setVisibility(View.GONE);
				
		urlEditText = (EditText) findViewById(R.id.urlField);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		progress.setMax(100);

		webview = (WebView) findViewById(R.id.webView1);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				setValue(newProgress);
			}
		});
		ChildBrowserClient cbClient = new ChildBrowserClient();
		webview.setWebViewClient(cbClient);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSaveFormData(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setDatabaseEnabled(false);
		webSettings.setDomStorageEnabled(false);
		webSettings.setGeolocationEnabled(true);
		webview.setInitialScale(1);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);

        // The browser starts on this fixed image search; the Go button loads whatever is typed in
        // the URL field.
        String tempurl = "https://www.google.co.in/search?site=imghp&tbm=isch&source=hp&biw=1024&bih=628&q=animal+human+face+animation+tutorial";
		webview.loadUrl(tempurl);

		webview.setId(0);
		webview.setInitialScale(0);
		webview.requestFocus();
		webview.requestFocusFromTouch();
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View hitv) {
				WebView.HitTestResult hr = ((WebView) hitv).getHitTestResult();

				if (hr != null) {
					int hitType = hr.getType();					
					
					// Only plain images and images inside links are handled; every other long
					// press falls through to the WebView's default behaviour.
					if (hitType == WebView.HitTestResult.IMAGE_TYPE || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						imageUrl = hr.getExtra();
						
						String iscode = "data:image/";
						// The first 11 characters are exactly the length of "data:image/", so this
						// test is a prefix check for an inline image.
						if (imageUrl.substring(0, 11).contains(iscode)) {						
							AlertDialog.Builder builder = new AlertDialog.Builder(pageSearch.this);						
							builder.setTitle("Save Image ?");
							builder.setMessage("Click yes to Save!");
		
							builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									try {
										// Names look like TraceImage_ plus the time to the second
										// plus "_.jpg". Two saves within the same second get the
										// same name, and the later one overwrites the earlier.
										String imgName  = getFileNameBase() + ".jpg";
										// strip the data URI prefix, keeping the base64 payload
										imageUrl = imageUrl.substring(22);
										
										File file = new File(location);
										if (!file.exists()) {
											file.mkdirs();
										}										                   
										byte[] bytarray = Base64.decode(imageUrl, Base64.DEFAULT);
										Bitmap bmimage  = BitmapFactory.decodeByteArray(bytarray, 0, bytarray.length);
										
										File destination = new File(file, imgName);
										destination.createNewFile();
										FileOutputStream fos = new FileOutputStream(destination);
										// The decoded image is always re-encoded as JPEG at full
										// quality, whatever its source format, which matches the
										// .jpg name.
										bmimage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										fos.close();	
										lastFileSaved  = imgName;
										
										Toast.makeText(pageSearch.this, "File saved > " + imgName, Toast.LENGTH_SHORT).show();

									} catch (Exception ex) {
										Toast.makeText(pageSearch.this, "Error.file not saved...", Toast.LENGTH_SHORT).show();
									}
									handleUrlLoading = false;
								}
							});									
							builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();									
								}
							});
							AlertDialog alert = builder.create();	
							alert.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(pageSearch.this);						
							builder.setTitle("Save Image ?");
							builder.setMessage("Click yes to Save!");
		
							builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									// The download and decode run on a background thread, and the
									// file is written later in onPostExecute; this callback
									// returns at once.
									new LoadImage().execute(imageUrl);									
								}
							});
									
							builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();									
								}
							});
							AlertDialog alert = builder.create();	
							alert.show();
						}				
					}
				}
				// Returning false leaves the long press unconsumed, so the WebView still runs its
				// own long-press handling.
				return false;
			}
		});	
		
		
		Button closeBtn = (Button) findViewById(R.id.closeButton);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("result", lastFileSaved); 
				setResult(Activity.RESULT_OK, resultIntent);
				finish();				
			}
		});

		Button goButton = (Button) findViewById(R.id.goButton);
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The typed text is passed to loadUrl unchanged, with no scheme added.
				String stringURL = urlEditText.getText().toString();
				if (validateUrl(stringURL)) {
					webview.getSettings().setJavaScriptEnabled(true);
					webview.loadUrl(stringURL);
					progress.setProgress(0);
				}
			}

			private boolean validateUrl(String stringURL) {
				return true;
			}
		});		
	}

	protected String getFilenameFromURL(URL url) {
		// URL.getFile includes the query string, which the String overload then strips.
		return getFilenameFromURL(url.getFile());
	}

	/**
	 * Takes the last "/"-separated segment and cuts it at the first "?", so "/a/b/pic.png?x=1"
	 * gives "pic.png". A string with no slash comes back whole.
	 */
	protected String getFilenameFromURL(String finame) {
		String[] tokens = finame.split("/");
		String filename = tokens[tokens.length - 1];
		if (filename.indexOf("?") > -1) {
			return filename.substring(0, filename.indexOf("?"));
		} else {
			return filename;
		}
	}	

	public class ChildBrowserClient extends WebViewClient {

		@SuppressLint("InlinedApi")
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,final String url) {
			// The image test accepts either an image MIME type or one of the listed extensions,
			// but both branches need a non-null MIME type.
			final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			if (extension != null) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				final String type = mime.getMimeTypeFromExtension(extension);
				if (type != null && (type.toLowerCase().contains("image") || extension.toLowerCase().contains("jpg") || extension.toLowerCase().contains("gif") || extension.toLowerCase().contains("bmp") || 
						extension.toLowerCase().contains("png"))) {						
					AlertDialog.Builder builder = new AlertDialog.Builder(pageSearch.this);						
					builder.setTitle("Save Image ?");
					builder.setMessage("Click yes to Save!");

					builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							// DownloadManager writes the file in the background after enqueue; the
							// toast below appears when the request is queued, not when the
							// download finishes.
							DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
							// The name is TraceImage_ plus the time plus "_." plus the URL's own
							// extension, so here the original format is kept, unlike the JPEG
							// re-encoding of the long-press paths.
							String filename = getFileName(extension);
							File f = new File(location, filename);
							// Creates the location folder if needed, because the destination URI
							// points inside it.
							f.getParentFile().mkdirs();

							request.setDescription("Downloading via Your app name..");
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
							request.setDestinationUri(Uri.fromFile(f));
							mgr.enqueue(request);
							Toast.makeText(pageSearch.this, "file saved.. " + filename, Toast.LENGTH_LONG).show();									
							handleUrlLoading = false;
						}
					});									
					builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();									
						}
					});
					AlertDialog alert = builder.create();	
					// show() does not block, so the handleUrlLoading check below runs before the
					// user answers. A "Yes" only changes how later URLs are handled.
					alert.show();
				}
				if (handleUrlLoading){
					// Loading the URL here and returning true keeps navigation inside this
					// WebView.
					view.loadUrl(url);
				}
			}
			return handleUrlLoading;
		}

		public void onProgressChanged(WebView view, int progress) {
			pageSearch.this.progress.setProgress(progress);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The address field shows the final URL of each finished page, including any
			// redirects.
			urlEditText.setText(url, TextView.BufferType.NORMAL);
			pageSearch.this.progress.setProgress(100);
			pageSearch.this.progress.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageSearch.this.progress.setVisibility(View.VISIBLE);
			pageSearch.this.progress.setProgress(0);
			super.onPageStarted(view, url, favicon);
		}
	}

	public String getFileNameBase() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		return("TraceImage_" + dateFormat.format(date) + "_");
	}	
	
	/**
	 * Unlike getFileNameBase, the extension is supplied by the caller. For example, "png" gives
	 * TraceImage_, the time, then "_.png".
	 */
	public String getFileName(String fileExtension) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		return("TraceImage_" + dateFormat.format(date) + "_" + "." + fileExtension);
	}	

	public void setValue(int progress) {
		this.progress.setProgress(progress);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the WebView history first. Only when no history is left does it return
			// lastFileSaved and close.
			if (webview.canGoBack()){
				webview.goBack();
				return true;
			}else{ 
				Intent resultIntent = new Intent();
				resultIntent.putExtra("result", lastFileSaved); 
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}					
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
		
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		Bitmap bitmap;
		Bitmap downloadedBitmap=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(String... args) {
			// Only a single URL argument is fetched; any other count returns null, and nothing is
			// saved.
			if(args.length==1){
				Log.i("doInBack 1", "length = 1 ");
				try {
					URL aURL = new URL(args[0]);
					URLConnection conn = aURL.openConnection();
					InputStream is = conn.getInputStream();
					downloadedBitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					
					// On any failure downloadedBitmap stays null, so onPostExecute writes nothing;
					// the toast must be posted to the UI thread because this method runs in the
					// background.
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					runOnUiThread(new Runnable() { 
						public void run() {
							Toast.makeText(pageSearch.this, "Error.file not saved...", Toast.LENGTH_SHORT).show();
						} 
					});
				} 
			}
			return downloadedBitmap;
		}
	
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread and repeats the inline-image save: create the folder, write a
			// JPEG, then record the name for the caller.
			if(result!=null){
				String imgName  = getFileNameBase() + ".jpg";
				
				File file = new File(location);
				if (!file.exists()) {
					file.mkdirs();
				}
				File destination = new File(file, imgName);
				try {
					destination.createNewFile();
					FileOutputStream fos = new FileOutputStream(destination);
					result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();	
					lastFileSaved  = imgName;
					
					Toast.makeText(pageSearch.this, "File saved > " + imgName, Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
