package com.zenrolio.animationmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick an image from the trace folder (extra "location", else _tracePics) and returns its
 * absolute path to the caller under the "result" extra.
 */
public class AndroidCustomGalleryActivity extends Activity{
    		private ImageAdapter imageAdapter;

    		File[] listFile;
    	     ArrayList<String> f = new ArrayList<String>();// list of file paths
    	     String lastFileSaved = "";
    		@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.activity_android_custom_gallery);
			// Must run before the adapter is created, since getCount reads the path list f that
			// this fills.
			getFromSdcard();

			GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
    		imageAdapter = new ImageAdapter();

			imagegrid.setAdapter(imageAdapter);
			
			imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Toast.makeText(getApplicationContext(),f.get(position),
							Toast.LENGTH_LONG).show();

					// Remembered so that a later back press returns the same path; it stays empty
					// if nothing was picked.
					lastFileSaved = f.get(position);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result",lastFileSaved);
					setResult(RESULT_OK,returnIntent);
					finish();


				}
			});
		}

    		/**
    		 * Creates the trace folder if it is absent, then adds the absolute path of every entry in it
    		 * to f, with no filter on file type.
    		 */
    		public void getFromSdcard() {

				// Custom folder for trace pics
				String traceDrawingsDir = Environment.getExternalStorageDirectory().toString() + "/_tracePics";
				if (getIntent().hasExtra("location")) {
					traceDrawingsDir = getIntent().getStringExtra("location");
				}
				File traceFile = new File(traceDrawingsDir);
				if (!traceFile.exists()) {
					traceFile.mkdirs();
				}

				if (traceFile.isDirectory()) {
					// listFiles gives null when the folder cannot be read, such as without the
					// storage permission; the grid then stays empty.
					listFile = traceFile.listFiles();

					for (int i = 0; listFile != null && i < listFile.length; i++) {
						f.add(listFile[i].getAbsolutePath());
					}
				}
			}

    		class ViewHolder {
    		    ImageView imageview;
    		}

    		 public class ImageAdapter extends BaseAdapter {
                    private LayoutInflater mInflater;

    		        public ImageAdapter() {
    		            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		        }

    		        @Override
    		        public int getCount() {
    		            return f.size();
    		        }

    		        @Override
    		        public Object getItem(int position) {
    		            return position;
    		        }

    		        @Override
    		        public long getItemId(int position) {
    		            return position;
    		        }

    		        @Override
    		        public View getView(int position, View convertView, ViewGroup parent) {
    		            ViewHolder holder;
    		            if (convertView == null) {

    		                holder = new ViewHolder();
    		                convertView = mInflater.inflate(
    		                        R.layout.gelleryitem, null);
    		                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);

    		                convertView.setTag(holder);
    		            }
    		            else {
    		                holder = (ViewHolder) convertView.getTag();
    		            }
 
    		    		// Decoded on every bind with no caching, at thumbnail size.
    		    		Bitmap bm = tracePage.decodeThumb(f.get(position));

    		          holder.imageview.setImageBitmap(bm);

    		            return convertView;
    		        }
    		}


			/**
			 * Back always reports RESULT_OK, with an empty "result" when nothing was picked, so
			 * callers must check for an empty path rather than rely on the result code.
			 */
			public boolean onKeyDown(int keyCode, KeyEvent event)  {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result",lastFileSaved);
					setResult(RESULT_OK,returnIntent);
					finish();

				}
				return super.onKeyDown(keyCode, event);
			}

}
