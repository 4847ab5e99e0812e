/*
 * Lets the user pick a video, play it, and save still frames from it as PNG files in a folder. It
 * can save one frame at the current playback second, or a series of frames at a fixed step across
 * a time range, optionally cropped to a fractional rectangle chosen with four spinners. Picking a
 * video resolves it to a file path and starts playback; once the video is prepared, running is
 * set, which gates the frame, series and crop buttons and the spinner listeners, and a ticker
 * thread writes the current second into timeText. Single-frame actions read that second and grab
 * the closest frame with MediaMetadataRetriever. The series runs on a worker thread that calls
 * doSaveAllFramesPeriod in batches, advancing the shared frmTime until it passes toTime, while a
 * handler posts progress to a dialog.
 */
package com.zenrolio.animationmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All state lives in instance fields shared by the UI callbacks and two background threads: the
 * position ticker and the series saver.
 */
public class videoChooser extends Activity {

	/**
	 * Passed to the video picker and matched in onActivityResult to recognise its result.
	 */
	int PICK_VIDEO_REQUEST_CODE = 400;
	
	private TextView urlText;
	private TextView timeText;
	ImageView img;
	/**
	 * File path of the chosen video from getPath; empty until a video is picked, and the source
	 * every frame grab opens.
	 */
	String videoPath = "";
    /**
     * Name of the first PNG saved; later saves leave it unchanged, and it is returned as the
     * result extra when the screen closes.
     */
    String lastFileSaved = "";
    
	LinearLayout LnrLytImg;
	CheckBox checkCropDet;
	
	Spinner cropLeftPos;
	Spinner cropTopPos;
	Spinner cropWidthPos;
	Spinner cropHeightPos;
	
	
	/**
	 * Base bitmap captured from the crop preview, which doDrawImgRect shows again before drawing
	 * the outline on every spinner change.
	 */
	Bitmap bmLoadCrop;
	
	Button saveFramebtn2;
	Button SaveFrameBtnSr;
    /**
     * Set once the video is prepared; clearing it also stops the ticker thread's loop.
     */
    boolean running = false;
    
    /**
     * Start, end and step of a frame series in seconds; frmTime doubles as the cursor that
     * doSaveAllFramesPeriod advances on the worker thread.
     */
    double frmTime = 0;
    double toTime = 0;
    double frameInterval = 1;
    long curFrameSavePos = 1;
    ProgressDialog progressBar;
    /**
     * Percent done, written by the worker thread and copied into the dialog by runnables posted
     * through progressBarHandler.
     */
    private int progressBarStatus = 0;
    private Handler progressBarHandler = new Handler();
	
    /**
     * Rounds half up to the given decimals by scaling to a long: places 2 turns 1.236 into 123.6,
     * rounds that to 124 and returns 1.24. Negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
	
	Intent receivedIntent;
	/**
	 * Output folder for saved PNGs; onCreate replaces it with the caller's location extra only
	 * when that path exists.
	 */
	String location= Environment.getExternalStorageDirectory().toString() + "/_tracePics";
	
	
	ImageView  imgShowCoordinates;
	ImageView  imgShowCoordinates2;
	/**
	 * The spinner listeners keep left plus width and top plus height at most 1, which
	 * getCropBitmap relies on to keep its source rectangle inside the frame.
	 */
	PointF pnt1;
	PointF pnt2;
	PointF Prevpnt1;
	PointF Curpnt1;
	boolean pnt1M = false;
	boolean pnt2M = false;
	boolean pntall = false;
	
	VideoView videoView;
	private ProgressBar progressBar2;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chooser);
        this.setTitle("Choose Image from Video");
        urlText = (TextView)findViewById(R.id.urlField);
        timeText = (TextView)findViewById(R.id.timeField);
        
        LnrLytImg = (LinearLayout)findViewById(R.id.LnrytImg);
        checkCropDet = (CheckBox)findViewById(R.id.checkCropDet);
        
        cropLeftPos = (Spinner)findViewById(R.id.cropLeftpos);
        cropTopPos = (Spinner)findViewById(R.id.cropToppos);
        cropWidthPos = (Spinner)findViewById(R.id.cropWidthpos);
        cropHeightPos = (Spinner)findViewById(R.id.cropHeightpos);
        
        // Crop choices as fractions in tenths; all four spinners share this one adapter, so a
        // position means the same value in each.
        String[] items = {"0","0.10","0.20","0.30","0.40","0.50","0.60","0.70","0.80","0.90","1"};
        
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, items);
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        cropLeftPos.setAdapter(adapter);
        cropTopPos.setAdapter(adapter);
        cropWidthPos.setAdapter(adapter);
        cropHeightPos.setAdapter(adapter);
        
        // default crop: start at 0, full width and height
        int spinnerPosition = adapter.getPosition("0");
        cropLeftPos.setSelection(spinnerPosition);
        cropTopPos.setSelection(spinnerPosition);
        
        spinnerPosition = adapter.getPosition("1");
        cropWidthPos.setSelection(spinnerPosition);
        cropHeightPos.setSelection(spinnerPosition);
	    
        cropLeftPos.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
			  public void onItemSelected(AdapterView<?> parent, 
					  View view, int pos,long id) {
	              Object item = parent.getItemAtPosition(pos);
	              // Selections made before the video is prepared, including the defaults set
	              // above, are ignored, so pnt1 and pnt2 keep their initial values until then.
	              if(item != null && running)
	              {
	            	  pnt1.x = Float.parseFloat(item.toString());
					 // Left plus width must stay within 1. For example, left 0.70 with width 0.50
					 // exceeds it, so the width selection is moved to 1 minus left.
					 if(Float.parseFloat(cropLeftPos.getSelectedItem()
								.toString()) > (1-Float.parseFloat(cropWidthPos.getSelectedItem()
										.toString())))
					 {
					  // The list runs from 0 to 1 in tenths: 1 minus the entry at pos is at count - 1 - pos.
					  int position = adapter.getCount() - 1 - pos;
					  // Changing the width spinner fires its own listener as well, which reads its
					  // new value into pnt2.x and redraws again.
					  cropWidthPos.setSelection(position);

					 }
	                  // Redraws the crop outline on the preview with the new fractions.
	                  doDrawImgRect();
	        	  }
			  }
			  public void onNothingSelected(AdapterView<?> parent) {
			        // Do nothing.
			  }
		});
	    
        cropTopPos.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
			  public void onItemSelected(AdapterView<?> parent, 
					  View view, int pos,long id) {
	              Object item = parent.getItemAtPosition(pos);
	              if(item != null && running)
	              {
	            	  pnt1.y = Float.parseFloat(item.toString());
					 // Top plus height must stay within 1. For example, top 0.60 with height 0.50
					 // exceeds it, so the height selection is moved to 1 minus top.
					 if(Float.parseFloat(cropTopPos.getSelectedItem()
								.toString()) > (1-Float.parseFloat(cropHeightPos.getSelectedItem()
										.toString())))
					 {
					  // The list runs from 0 to 1 in tenths: 1 minus the entry at pos is at count - 1 - pos.
					  int position = adapter.getCount() - 1 - pos;
					  cropHeightPos.setSelection(position);
					 }
	                  doDrawImgRect();
	        	  }
			  }
			  public void onNothingSelected(AdapterView<?> parent) {
			        // Do nothing.
			  }
		});
        
        cropWidthPos.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
			  public void onItemSelected(AdapterView<?> parent, 
					  View view, int pos,long id) {
	              Object item = parent.getItemAtPosition(pos);
	              if(item != null && running)
	              {
	            	  pnt2.x = Float.parseFloat(item.toString());
					 // If the width no longer fits after left, the left selection is moved
					 // instead, to 1 minus width.
					 if(Float.parseFloat(cropLeftPos.getSelectedItem()
								.toString()) > (1-Float.parseFloat(cropWidthPos.getSelectedItem()
										.toString())))
					 {
					  // The list runs from 0 to 1 in tenths: 1 minus the entry at pos is at count - 1 - pos.
					  int position = adapter.getCount() - 1 - pos;
					  cropLeftPos.setSelection(position);
					 }
	                  doDrawImgRect();
	        	  }
			  }
			  public void onNothingSelected(AdapterView<?> parent) {
			        // Do nothing.
			  }
		});
        
        cropHeightPos.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
			  public void onItemSelected(AdapterView<?> parent, 
					  View view, int pos,long id) {
	              Object item = parent.getItemAtPosition(pos);
	              if(item != null && running)
	              {
	            	  pnt2.y = Float.parseFloat(item.toString());
					 // If the height no longer fits after top, the top selection is moved instead,
					 // to 1 minus height.
					 if(Float.parseFloat(cropTopPos.getSelectedItem()
								.toString()) > (1-Float.parseFloat(cropHeightPos.getSelectedItem()
										.toString())))
					 {
					  // The list runs from 0 to 1 in tenths: 1 minus the entry at pos is at count - 1 - pos.
					  int position = adapter.getCount() - 1 - pos;
					  cropTopPos.setSelection(position);
					 }
	                  doDrawImgRect();
	        	  }
			  }
			  public void onNothingSelected(AdapterView<?> parent) {
			        // Do nothing.
			  }
		});
        
        try {
        	// The location extra is optional; any failure while reading it leaves the default
        	// folder in place.
        	receivedIntent = getIntent();
        	if(receivedIntent.hasExtra("location"))
        	{
        		String tempLocation = receivedIntent.getExtras().getString("location");
        		
        		if(tempLocation != null)
        		{
        			// An extra naming a path that doesn't exist is ignored.
        			File f = new File(tempLocation);
        			if(f.exists())
        				location= tempLocation;
        		}
        	}
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        
        imgShowCoordinates2 =(ImageView)findViewById(R.id.videoCropImg2);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar);
        progressBar2.setMax(100);
        
        // Initial crop points, as fractions like the spinners' defaults: start 0,0 and size 1,1.
        pnt1 = new PointF(0,0);
        pnt2 = new PointF(1,1);

        videoView =(VideoView)findViewById(R.id.videoView1);
        final Button cropFrm = (Button)findViewById(R.id.btnCropImg);
        cropFrm.setOnClickListener( new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if(running)
				{
					// The button toggles the crop panel: when the panel is showing, it is hidden
					// and the crop details dialog opens; otherwise the current frame is loaded and
					// the panel is shown.
					if(LnrLytImg.getVisibility() == View.VISIBLE)
					{
						
						LnrLytImg.setVisibility(View.INVISIBLE);
						doLoadCropDets();
						
					}
					else
					{
						// Runs first so the preview holds the frame at the displayed second when
						// its drawing cache is read into bmLoadCrop.
						doSaveFrameCurCrop();
						
						imgShowCoordinates2.buildDrawingCache();
						bmLoadCrop = imgShowCoordinates2.getDrawingCache();
						doDrawImgRect();
						LnrLytImg.setVisibility(View.VISIBLE);
					}
				}
			}
        });
        
        final Button closeApp = (Button)findViewById(R.id.closeButton);
        closeApp.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Returns the first saved file name, or an empty string if nothing was saved.
				Intent intnt = new Intent();
				intnt.putExtra("result", lastFileSaved);
				setResult(RESULT_OK, intnt);
				finish();
			}});
        
        final Button saveFrame = (Button)findViewById(R.id.SaveFrameBtn);
        saveFrame.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(running)
				{
					doSaveFrameCur();
				}
				
			}});
        
        final Button saveFrameSr = (Button)findViewById(R.id.SaveFrameBtnSr);
        saveFrameSr.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(running)
				{
					// Asks for the range and step; the series itself starts from the dialog's
					// positive button.
					doLoadAlertFrameSave();
				}
			}

			
        });
        
        final Button btnSelectVideo = (Button)findViewById(R.id.goButton);
        btnSelectVideo.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		
        		// The picked video comes back in onActivityResult under this request code.
        		Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
                startActivityForResult(Intent.createChooser(intent,"Please pick a video"), PICK_VIDEO_REQUEST_CODE);
        	}
        });
        
        saveFramebtn2 =(Button)findViewById(R.id.SaveFrameBtn2);
        saveFramebtn2.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// This button is made visible by doSaveFrameCur, which also assigns img; the saved
				// image comes from the view's drawing cache, so its size follows the view rather
				// than the video frame.
				img.buildDrawingCache();
	            final Bitmap bmtoShare = img.getDrawingCache();

		  		  // A position of 0 gives a name with only the timestamp.
		  		  final String fName = getFileName("png",0);

		  		  OutputStream fOut = null;
		  		 
		  		  try {
		  			  
		  			  File file = new File(location, fName); 
		  			  fOut = new FileOutputStream(file);
		  			  
		  		  }
			    	
		          catch (Exception e) {
		        	  Toast.makeText(videoChooser.this, "Error occured. Please try again later.", Toast.LENGTH_LONG).show();
		              }
		  		  
		  		try {
		  					bmtoShare.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		  					 fOut.flush();
		  				     fOut.close();
		  					// Only the first file saved is remembered for the result.
		  					if(lastFileSaved.equals(""))
			  		    		lastFileSaved = fName;
		  					Toast.makeText(videoChooser.this, "file saved.. "+fName, Toast.LENGTH_LONG).show();
		  			 } catch (Exception ex) {
		  			 	// A failed open was told above; a failed write closes the file and tells it.
		  			 	if (fOut != null) {
		  			 		try { fOut.close(); } catch (Exception e) {}
		  			 		Toast.makeText(videoChooser.this, "Error occured. Please try again later.", Toast.LENGTH_LONG).show();
		  			 	}
		                }
				
				

			}});
        
    }
    
    /**
     * Grabs the frame closest to the second shown in timeText and shows it in the crop preview; an
     * exception from the retriever is printed and the preview is not updated.
     */
    void doSaveFrameCurCrop()
    {
    	Bitmap bmFrame=null;
    	// timeText holds whole seconds and getFrameAtTime takes microseconds, so 12 becomes 12 *
    	// 10000 * 100 = 12,000,000.
    	long frameTime = Long.parseLong(timeText.getText().toString())
    			* 10000 * 100;
    	
		File secVidFile = new File(videoPath);
        
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
		try {
        	 //use one of overloaded setDataSource() functions to set your data source
            retriever.setDataSource(secVidFile.getAbsolutePath());
            bmFrame = retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST);
            imgShowCoordinates2.setImageBitmap(bmFrame);
            
        } 
		catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} 
		catch (RuntimeException ex) {
			ex.printStackTrace();
		} 
		finally {
			try {
				// Released in finally so each grab frees its retriever whether or not the frame
				// was read.
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
    }
    
    /**
     * Shows the size of the captured preview, the size of the last frame grabbed by a series (0
     * until one has run), and the crop fractions.
     */
    void doLoadCropDets()
    {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(videoChooser.this);
 		   alertDialog.setMessage("Images crop size...("+bmLoadCrop.getWidth() +","+bmLoadCrop.getHeight()+")("+
 				  mBmpWidth +","+mBmpHeight+"),("+pnt1.x+","+pnt1.y+")-("+pnt2.x+","+pnt2.y+")");
 		   alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
 		       				public void onClick(DialogInterface dialog, int which) {
 		       					dialog.dismiss();
 		       				}
 		   			});
 		   alertDialog.create().show();
    }
    
    /**
     * Shows bmLoadCrop in the preview, then draws a 3-pixel blue outline of the crop on the bitmap
     * createScaledBitmap returns at the same size, and shows that.
     */
    void doDrawImgRect()
    {
    	 imgShowCoordinates2.setImageBitmap(bmLoadCrop);
		// Records the preview bitmap size in imgWdth2 and imgHght2.
		imgWdth2 =bmLoadCrop.getWidth();
		imgHght2=bmLoadCrop.getHeight();
		
		Bitmap bmpOriginal = ((BitmapDrawable) imgShowCoordinates2.getDrawable())
						.getBitmap();	
        

        if (bmpOriginal != null && !bmpOriginal.isRecycled()) {
        	
        	Bitmap bmpOutlined = Bitmap.createScaledBitmap(bmpOriginal,
        			imgWdth2, imgHght2, true);
        	

            Canvas canvas = new Canvas(bmpOutlined);
            int width = bmpOutlined.getWidth();
            int height = bmpOutlined.getHeight();
            
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            mPaint.setColor(Color.BLUE);
            mPaint.setStrokeWidth(3);
            mPaint.setStyle(Paint.Style.STROKE);
            
            // The rectangle spans from the fractional start to start plus size: for a 400 by 300
            // image with left 0.2, top 0.1, width 0.5 and height 0.6, it runs from (80, 30) to
            // (280, 210).
            canvas.drawRect(width*pnt1.x,
					  height*pnt1.y,
					  width*(pnt1.x+pnt2.x),
					  height*(pnt1.y+pnt2.y)
                    ,mPaint);
          imgShowCoordinates2.setImageBitmap(bmpOutlined);
        }
    }
    
    /**
     * Asks for from, to and step in seconds, each preset to 1, so accepting the defaults saves a
     * single frame at one second.
     */
    void doLoadAlertFrameSave()
    {
    	  LayoutInflater factory = LayoutInflater.from(videoChooser.this);
          final View textEntryView = factory.inflate(R.layout.alertframetime, null);
          final EditText input1 = (EditText) textEntryView.findViewById(R.id.txtFromSec);
          final EditText input2 = (EditText) textEntryView.findViewById(R.id.txtToSec);
          final EditText inpInterval = (EditText) textEntryView.findViewById(R.id.txtTimeFrame);
          input1.setText("1", TextView.BufferType.EDITABLE);
          input2.setText("1", TextView.BufferType.EDITABLE);
          inpInterval.setText("1", TextView.BufferType.EDITABLE);
          AlertDialog.Builder updateDialog = new AlertDialog.Builder(
                  videoChooser.this);
                     updateDialog.setTitle("Enter the Time period :");
                     
                     updateDialog.setView(textEntryView);
                     updateDialog.setPositiveButton("Save frames",new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int whichButton) {
                                	 
                                	 frmTime = Double.parseDouble(input1.getText().toString());
                                	 toTime = Double.parseDouble(input2.getText().toString());
                                	 frameInterval  = Double.parseDouble(inpInterval.getText().toString());
                                	 
	                                // A range that runs backwards, or a step of 0 or less, closes
	                                // the dialog without saving anything.
	                                if(frmTime<=toTime)
	                                {
	                                	if(frameInterval >0)
	                                	{
	                                	      curFrameSavePos =0;
		                                	  doRunSaveAllFramesPeriod();
	                                		
	                                	}	
	                                		  
	                                } 	 
                                	 
                                 }
                         });
                         updateDialog.setNegativeButton("Cancel",
	                             new DialogInterface.OnClickListener() {
	                                 public void onClick(
	                                         DialogInterface dialog,
	                                         int whichButton) {
	                                     // Canceled.
	                                 }
	                             });
                         updateDialog.show();
    }
    
   
    /**
     * Shows a non-cancelable progress dialog and starts a worker thread that saves the series;
     * progress values reach the dialog through progressBarHandler.
     */
    void doRunSaveAllFramesPeriod()
    {
    	 // prepare for a progress bar dialog
		 progressBarStatus = 0;
		 progressBar = new ProgressDialog(videoChooser.this);
		 progressBar.setCancelable(false);
		 progressBar.setMessage("Saving Images ...");
		 progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		 progressBar.setProgress(0);
		 progressBar.setMax(100);
		 progressBar.show();
		 
	     new Thread(new Runnable() {
	    	 @Override
	        public void run() {
	    		 // save frames in batches until the whole period is done
	    		 while (progressBarStatus < 100) {
	    			if(round(frmTime,2) <= round(toTime,2))
	    		   		progressBarStatus = doSaveAllFramesPeriod();
	    			
	    			try {
	    				Thread.sleep(200);
	    				} catch(InterruptedException e) { e.printStackTrace(); }
	    			// update the dialog on the UI thread
	    			progressBarHandler.post(new Runnable() { 
	    				@Override
	    					public void run() { 
	    					progressBar.setProgress(progressBarStatus); 
	    					}
	    				});
	    		   	}
	    		  
	    		 // One more call is made after reaching 100 percent, only while the time is still
	    		 // within the period, before the dialog closes after a one-second pause.
	    		 if (progressBarStatus >= 100) {
	    			 // For example, 0 to 10 with step 1: the second batch saves 5 to 9 and leaves
	    			 // frmTime at 10, which is exactly 100 percent, so this call saves the frame
	    			 // at 10.
	    			 if(round(frmTime,2) <= round(toTime,2))
	    			 	progressBarStatus = doSaveAllFramesPeriod();
	    			 // sleep 1 second, so that you can see the 100%
	    		   	try {
	    		   	Thread.sleep(1000);
	    		   	} catch (InterruptedException e) {
	    		   		e.printStackTrace();
	    		   	}
	    		// close the progress bar dialog
	    		progressBar.dismiss();
	    		 }
	          
	        }
         }).start();
    }
    
    /**
     * Size of the crop preview bitmap, set by doDrawImgRect.
     */
    int imgWdth2=0;
    int imgHght2=0;
    /**
     * Size of the last frame grabbed by a series, shown in the crop details dialog.
     */
    int mBmpWidth =0;
    int mBmpHeight=0;
    private Bitmap drawCropOutline(Bitmap src)
    {
        imgWdth2 =src.getWidth();
		imgHght2=src.getHeight();

        Bitmap bmpOutlined = Bitmap.createScaledBitmap(src,   // Source image
        		imgWdth2,imgHght2,
                true                               // Anti-aliased
            );
        
        Canvas canvas = new Canvas(bmpOutlined);
        
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.STROKE); 
        
		canvas.drawRect((int)(pnt1.x *1.5),
						(int)(pnt1.y *1.5),
						(int)(pnt2.x *1.5),
						(int)(pnt2.y *1.5),mPaint);
		imgShowCoordinates2.setImageBitmap(bmpOutlined);
		
		return bmpOutlined;
    }
    
    int bmpFrWidth=0;
    int bmpFrHeight=0;
    private Bitmap cropScaledFrame(Bitmap src)
    {
    	Bitmap dst;
    	
    	int left = (bmpFrWidth/imgWdth2)*(int)pnt1.x;
    	int top = (bmpFrHeight/imgHght2)*(int)pnt1.y;
    	int width = (bmpFrWidth/imgWdth2)*(int)pnt2.x;
    	int height = (bmpFrHeight/imgHght2)*(int)pnt2.y;
    	
    	dst = Bitmap.createBitmap(src,left,top,(width-left),
    			(height - top));
    	
    	return dst;
    }
    
    // Crops the bitmap using pnt1 as the fractional start point
    // and pnt2 as the fractional size of the crop
    private Bitmap getCropBitmap(Bitmap bmp) {

		// Setup target bitmap and canvas
		int cropStartX = (int) (bmp.getWidth() * pnt1.x);
		int cropStartY = (int) (bmp.getHeight() * pnt1.y);
		int width = (int) (bmp.getWidth() * pnt2.x);
		int height = (int) (bmp.getHeight() * pnt2.y);
		// A width or height fraction of 0 gives a zero size, which createBitmap rejects with an
		// exception; doSaveAllFramesPeriod's catch turns that into the end of the series.
		Bitmap targetBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);

		// Create a holder rect to build a bitmap from parts of
            // another bitmap
            Rect sourceRect = new Rect(cropStartX, cropStartY, width
				+ cropStartX, height + cropStartY);
		Rect dest = new Rect(0, 0, width, height);
		canvas.drawBitmap(bmp, sourceRect, dest, null);
		return targetBitmap;

	}
    
    // Crops the bitmap to the rectangle from pnt1 to pnt2, scaled from
    // the displayed image size to the frame size
    private Bitmap cropFrameToSelection(Bitmap bmp) {

		// Setup target bitmap and canvas
		int cropStartX = (bmpFrWidth/imgWdth2)*(int)pnt1.x;
		int cropStartY = (bmpFrHeight/imgHght2)*(int)pnt1.y;
		int right = (bmpFrWidth/imgWdth2)*(int)pnt2.x;
		int bottom = (bmpFrHeight/imgHght2)*(int)pnt2.y;
		
		int width = right - cropStartX;
		int height = bottom - cropStartY;
		
		Bitmap targetBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);

		// Create a holder rect to build a bitmap from parts of
            // another bitmap
            Rect sourceRect = new Rect(cropStartX, cropStartY, right, bottom);
		Rect dest = new Rect(0, 0, width, height);
		canvas.drawBitmap(bmp, sourceRect, dest, null);
		return targetBitmap;

	}
    
    /**
     * Runs on the series worker thread. It saves up to five frames starting at frmTime, stepping
     * by frameInterval, and returns the percent frmTime has reached of toTime. A failure pushes
     * frmTime past toTime and returns 100 so the worker stops.
     */
    public int doSaveAllFramesPeriod()
    {
    	Bitmap bmFrame=null;
    	long frameTime = -1;
		    	int curProgress = 0;
		    	File secVidFile = new File(videoPath);
		        
		    	
				// saves at most five frames per call
				for(int i=1;i<=5;i++)
				{
				    {
				    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				    	// Seconds to microseconds; frmTime may be fractional, so 2.5 gives
				    	// 2,500,000 before the cast.
				    	frameTime = (long)((frmTime)*10000 * 100);
				    	try {
							//use one of overloaded setDataSource() functions to set your data source
				            retriever.setDataSource(secVidFile.getAbsolutePath());
				            bmFrame = retriever.getFrameAtTime(
				            			frameTime,
				            			MediaMetadataRetriever.OPTION_CLOSEST);
				            
				            // save bmpWDth and bmpHt of frame
				            mBmpWidth = bmFrame.getWidth();
				            mBmpHeight = bmFrame.getHeight();
				            
				            bmpFrWidth = bmFrame.getWidth();
				            bmpFrHeight = bmFrame.getHeight();
				            
				            
				            curFrameSavePos++;
								
							            

					  		  // The name carries the position, so 2.5 gives TraceImage_2_5 before
					  		  // the timestamp, and frames at different positions saved within the
					  		  // same second get distinct names.
					  		  final String fName = getFileName("png",round(frmTime,2));

					  		  OutputStream fOut = null;
					  		 
					  		  
					  		  try {
					  			  
					  			  File file = new File(location, fName); 
					  			  fOut = new FileOutputStream(file);
					  			  
					  		  }
						    	catch (Exception e) {
						    		
						        	  runOnUiThread(new Runnable() {
						        	  	public void run() {
						        	  		Toast.makeText(videoChooser.this, "Error occured. Please try again later.", Toast.LENGTH_LONG).show();
						        	  	}
						        	  });
						              }
					  		 try {
					  			 
					  			Bitmap bmtoSave = null;
					  			
					  			// The checkbox is read on this worker thread for each frame, so
					  			// toggling it mid-series changes the remaining frames.
					  			if(checkCropDet.isChecked()) 
					  			{
					  				bmtoSave = getCropBitmap(bmFrame);
									 bmtoSave.compress(Bitmap.CompressFormat.PNG, 100,fOut);
					  			}
					  			else
					  			{
					  				bmtoSave =  bmFrame;
									bmtoSave.compress(Bitmap.CompressFormat.PNG, 100,fOut);
					  			}
							 fOut.flush();
						     fOut.close();
							 if(lastFileSaved.equals(""))
					    		lastFileSaved = fName;
							
					          	// Rounding after each step keeps repeated additions such as 0.1 on
					          	// two-decimal values for the comparison with toTime and the file
					          	// names.
					          	frmTime +=frameInterval;
					          	frmTime = round(frmTime,2);	
					          	
					          	// With toTime 0, this divides by zero and gives infinity; the cast
					          	// yields Integer.MAX_VALUE, which also ends the series.
					          	curProgress = 	(int)((frmTime/toTime) * 100);
					          	
					    	// Stops the batch early once the next time is past the end, leaving a
					    	// percent above 100.
					    	if(round(frmTime,2)>round(toTime,2))
					    	{
					    		break;
					    	}	
						 } catch (Exception ex) {
						 	// A failed write closes the file, tells the user and ends the batch, as
						 	// frmTime cannot advance past this frame.
						 	if (fOut != null) {
						 		try { fOut.close(); } catch (Exception e) {}
						 		runOnUiThread(new Runnable() {
						 			public void run() {
						 				Toast.makeText(videoChooser.this, "Error occured. Please try again later.", Toast.LENGTH_LONG).show();
						 			}
						 		});
						 	}
						 	frmTime = toTime + frameInterval;
						 	return 100;
						    }
				            
				        } 
						catch (IllegalArgumentException ex) {
							ex.printStackTrace();
							
						} 
						catch (RuntimeException ex) {
			            ex.printStackTrace();
			            // No frame at this time, such as past the video's end, also ends the batch.
			            frmTime = toTime + frameInterval;
			            return 100;
						} 
						finally {
							// Each pass makes its own retriever and releases it here.
							try {
								retriever.release();
							} catch (Exception ex) {
							// Ignore failures while cleaning up.
							}
						}
					
				    }
				}
			// Percent after the fifth frame of a full batch.
			return curProgress;
    }
    
    /**
     * Grabs the frame at the displayed second into img and reveals the button that saves it;
     * nothing is written to disk here.
     */
    void doSaveFrameCur()
    {
    	Bitmap bmFrame=null;
		img = (ImageView)findViewById(R.id.frameImg);
    	long frameTime = Long.parseLong(timeText.getText().toString())
    			* 10000 * 100;
    	
		File secVidFile = new File(videoPath);
        
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
		try {
        	 //use one of overloaded setDataSource() functions to set your data source
            retriever.setDataSource(secVidFile.getAbsolutePath());
            bmFrame = retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST);
            img.setImageBitmap(bmFrame);
            saveFramebtn2.setVisibility(View.VISIBLE);
            
        } 
		catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} 
		catch (RuntimeException ex) {
			ex.printStackTrace();
		} 
		finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
    }
    
    /**
     * A cancelled pick leaves the previous video and the running state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        	/*result of the video chooser*/
        	if (requestCode == PICK_VIDEO_REQUEST_CODE)
        	{
        		if (resultCode == RESULT_OK)  
        		{
            		// getPath returns null when the resolver gives no cursor.
            		videoPath = getPath(imageReturnedIntent.getData());
                	urlText.setText(videoPath);
                	videoPlayerRun();
        		}
            }
    }
    
  
    
	/**
	 * Builds TraceImage_, then the position with its dot replaced by an underscore when it is not
	 * 0, then a second-resolution timestamp and an underscore, then the extension; position 2.5
	 * with png gives TraceImage_2_5, the timestamp, and _.png.
	 */
	public String getFileName(String extension,double frmPos)
	{
		
		//extension without '.' only name  extension like 'png,jpg'
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = null;
		
		// A position of exactly 0 counts as no position, so a series frame at 0 seconds is named
		// like a single saved frame.
		if(frmPos != 0)
		{
			imageFileName = "TraceImage_";
			
			imageFileName += String.valueOf(frmPos).replace(".", "_") + timeStamp + '_';
		}
		else
			imageFileName = "TraceImage_"+ timeStamp + '_';
			
		return imageFileName+"."+extension;
	}

    /**
     * Plays the chosen video with a media controller. Once the video is prepared, this sets
     * running and starts a ticker thread that writes the position into timeText every half second
     * until the end or until running is cleared.
     */
    void videoPlayerRun()
    {
    	 Uri uri = Uri.parse(videoPath);
 		 MediaController mediaController = new MediaController(this);
 		 mediaController.setAnchorView(videoView);        

 		 videoView.setMediaController(mediaController);
 		 videoView.setVideoURI(uri);
 		 videoView.requestFocus();
 		 videoView.start();
 		 videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
        		
        		@Override
        		public void onPrepared(MediaPlayer mp){
        			
        			running =true;
        			// Duration in milliseconds, compared with the current position to end the
        			// ticker.
        			final int duration = videoView.getDuration();
        			
        			new Thread(new Runnable(){
        				
        				
                    	@Override
                        public void run(){
                    		 do{
                    			 timeText.post(new Runnable() {
                                     public void run() {
                                    	
                                		 // Integer division by 1000 drops the milliseconds, so
                                		 // single saved frames always fall on whole seconds.
                                		 int curPos = videoView.getCurrentPosition()/1000;
                                		 timeText.setText(""+curPos);
                                		 
                                 }
                    			 });
                             	
                             	try {
                                             Thread.sleep(500);
                                            }
                	                       
                             	catch (InterruptedException e) {
                                        e.printStackTrace();
                                            }
                    			 
                    			 }while(running && (videoView.getCurrentPosition() < duration));
                    	 }
                     }).start();
        		}
        	});
    }
    
    /**
     * Resolves a content URI to a file path through the media store's data column, reading only
     * the first row; returns null when the query gives no cursor.
     */
    public String getPath(Uri uri) 
    {
            String[] projection = { MediaStore.Video.Media.DATA };
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if(cursor!=null){
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    cursor.close();
                    return path;
            }
            else
                    return null;
    }
    
    @Override
    protected void onDestroy() {
    	// Clearing running ends the position ticker, which would otherwise keep this activity alive.
    	running = false;
    	super.onDestroy();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the same result as the close button before the default key handling runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			Intent intnt = new Intent();
			intnt.putExtra("result", lastFileSaved);
			setResult(RESULT_OK, intnt);
			finish();
		}

		return super.onKeyDown(keyCode, event);
		
	}
}
