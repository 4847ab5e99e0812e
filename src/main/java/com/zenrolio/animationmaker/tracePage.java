/*
 * Lists the image files of a folder as a thumbnail grid the user can tap. onCreate reads the
 * previously used file name, and 500 ms later on the main thread loadGrdVwImgList scans and sorts
 * the folder, decodes a small bitmap for each image with decodeThumb and fills the adapter. It
 * keeps filesNames in the same order as the grid, so a tap position maps straight to a file name.
 * When the previous file is found at a position above zero, doGetPosSelect scrolls the grid to it.
 */
package com.zenrolio.animationmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows a grid of the images in the trace folder (extra "location", else _tracePics) and returns the tapped file name as the "result" extra.
 */
public class tracePage extends Activity {

	GridView gridView;
    ArrayList<Item> gridArray = new ArrayList<Item>();
    CustomGridViewAdapter customGridAdapter;
    
    /**
     * Indexed the same as gridArray, so slots past the last image stay null; only the first
     * imageCount entries are used.
     */
    private String filesPaths[];
    private String filesNames[];
    
    private ProgressBar progressBar;
    String prevTracefile="";
    String curTracefile="";
    /**
     * Grid index of the previous trace file, or -1 when it has not been found.
     */
    private int posSelectAd = -1;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trace_page);

		progressBar =  (ProgressBar)findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);
    	
		Bundle extras = getIntent().getExtras(); 
		// Expects the launching intent to carry "prevTracefile"; only the part after the last "/"
		// is kept so it can be compared with File.getName. A value with no slash is kept whole.
		prevTracefile = extras.getString("prevTracefile");
		prevTracefile = prevTracefile.substring(prevTracefile.lastIndexOf("/") + 1);
		
		Handler mHandler = new Handler(Looper.getMainLooper());
		// The scan is posted to the main looper, so it still runs on the UI thread, but only after
		// onCreate returns and the progress bar is shown.
		mHandler.postDelayed(new Runnable() {
		     @Override
		     public void run() {
		    	loadGrdVwImgList();
		     }
		}, 500);		
	}  	

    void loadGrdVwImgList(){					
		String root = Environment.getExternalStorageDirectory().toString() + "/_tracePics";
		if (getIntent().hasExtra("location")) {
			root = getIntent().getStringExtra("location");
		}
		File file = new File(root);
		if (!file.exists()) {
			file.mkdirs();
		}
		// listFiles returns null when the folder cannot be read; an empty array then gives an
		// empty grid.
		File[] files = file.listFiles();
		if (files == null) {
			files = new File[0];
		}
		if (files != null && files.length > 1){
			// Sorting by name puts the TraceImage_ files in save order, because their timestamp is
			// fixed-width, from year to second.
			Arrays.sort(files, new Comparator<File>(){
			    public int compare(File f1, File f2)
			    {
			        return f1.getName().compareTo(f2.getName());
			    } });
		}

		
		filesPaths = new String[files.length];
		filesNames = new String[files.length];		
		int imageCount = 0;
		for (File f : files) {
	        
			if (f.isFile()) {
				String fName = f.getName();
				String fPath = f.getAbsolutePath();
								
				// A name passes if it contains one of these extensions anywhere, not only at its
				// end, and the test is case-sensitive.
				if(fName.indexOf(".jpg")  >=0 || fName.indexOf(".jpeg") >=0  || fName.indexOf(".png") >=0 ) {
					imageCount++;	
											
					// imageCount-1 is this image's grid position, which keeps filesNames in step
					// with gridArray and the click handler.
					filesPaths[imageCount-1] = f.getAbsolutePath();
					filesNames[imageCount-1] = f.getName();
						Bitmap bm = decodeThumb(fPath);
						Item item = new Item(bm, fName);
					    gridArray.add(item);
					    
					    if (posSelectAd < 1){
					    	if (f.getName().equals(prevTracefile)){
					    		posSelectAd = imageCount - 1;
					    	}
					    }
				}
			}
		}						
	    
        gridView = (GridView) findViewById(R.id.gridView1);
        customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray, prevTracefile);
        gridView.setAdapter(customGridAdapter);
        progressBar.setVisibility(View.INVISIBLE);
        
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		  
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only the bare file name is returned, so the caller must combine it with the
				// folder.
				curTracefile = filesNames[position];
				Intent resultIntent = new Intent();
				resultIntent.putExtra("result", curTracefile); 
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});	
		
		if (posSelectAd > 0){
			doGetPosSelect(posSelectAd);
			
		}	
	}
    
    
	/** Decodes an image scaled down by a power of two, so that its longer side stays under 400 px. */
	static Bitmap decodeThumb(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// For example, a 1000x600 image gives 1000/200 = 5, which the decoder rounds down to 4,
		// giving a 250x150 bitmap. Images 399 px or smaller give 1 and are decoded at full size.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 200);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public void doGetPosSelect(final int posSelectAd) {
		this.posSelectAd = posSelectAd;
	    tracePage.this.runOnUiThread(new Runnable() {
	        
	        @Override
	        public void run() {
	            // A Handler created inside the UI-thread runnable posts back to the main thread,
	            // where the scroll runs 500 ms after the adapter was set.
	            Handler h = new Handler();
	            h.postDelayed(new Runnable() {
	                public void run() {	                	
	                	gridView.smoothScrollToPosition(tracePage.this.posSelectAd);
	                }
	            }, 500);
	        }
	    });
	}			    
    
    
	void showMessage(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(tracePage.this);
		builder.setMessage(message);
		builder.setCancelable(true);
	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	dialog.cancel();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	} 
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			// A tap on any item finishes the activity itself, so this path always returns
			// curTracefile's initial empty string.
			resultIntent.putExtra("result", curTracefile); 
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	} 		
    	
}
