/*
 * Bridges a web-based animation editor to native Android. Cordova calls execute with action
 * "Page1" and a sub-command in args[0]; each branch then reads or writes project files under the
 * external storage data folder, shows a dialog, starts a picker activity or runs a video encoder.
 * Branches that answer later first send a NO_RESULT result with keepCallback set, and the dialog
 * handler or onActivityResult sends the real reply through the callbackContext field. Fields such
 * as responseText, selectedImagePath, prjTraceImgpath, prjCurDataPath and procFolderName carry
 * state from a request to its later completion. initialize also lays a DrawView over the web view
 * and forwards its touches back to JavaScript as calls on the page.
 */
package com.Renvovia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.zenrolio.animationmaker.AndroidCustomGalleryActivity;
import com.zenrolio.animationmaker.DrawView;
import com.zenrolio.animationmaker.MainActivity;
import com.zenrolio.animationmaker.R;
import com.zenrolio.animationmaker.filepicker.folderpicker;
import com.zenrolio.animationmaker.pageSearch;
import com.zenrolio.animationmaker.tracePage;
import com.zenrolio.animationmaker.videoChooser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import sales.nakoda.rssanime.rssanimevideo9;

public class CustomPlugin extends CordovaPlugin {
	/**
	 * Instance handle on the preferences file, reassigned when devPixRatio saves a new ratio and
	 * when the settings toggle changes; other reads open the file afresh into local variables.
	 */
	SharedPreferences sharedpreferences;

	CordovaWebView _webView;
	ViewGroup _root;
	/**
	 * Replaced on every execute call, and dialog handlers, the progress methods and
	 * onActivityResult all reply through it, so a late reply lands on whichever call arrived last,
	 * not necessarily the one that opened the dialog.
	 */
	public CallbackContext callbackContext;

	// ALERT PROGRESS BAR
	private AdView mAdView;
	private static final String LOG_TAG = "ProgressIndicator";
	/**
	 * Created by showProgress and reset to null by hideProgress; setProgress dereferences it, so
	 * the bar must be shown before it is updated.
	 */
	private ProgressDialog progressIndicator = null;

	/**
	 * Chunk size for pipeStreams: 8 * 1024 = 8192 bytes per read.
	 */
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	/**
	 * Relative to the external storage root; a project path is root + dataFolder + "/" + project
	 * name, e.g. root + "/castAnimation/data/Project3_Walk".
	 */
	String appFolder = "/castAnimation";
	String dataFolder = appFolder + "/data";
	String tempFolder = appFolder + "/temp";
	/**
	 * Folder for trace images; it keeps a trailing slash so a file name can be appended directly,
	 * as in prjTraceImgpath + "a.jpg". It changes when a project's prjTracePath.txt is loaded or a
	 * new folder comes back from the picker as request 5012.
	 */
	String prjTraceImgpath = Environment.getExternalStorageDirectory()
			+ "/_tracePics/";
	/**
	 * Default trace folder that doLoadProjectTraceInfo restores when a project has no readable
	 * prjTracePath.txt.
	 */
	String prjTraceImgpathPrev = Environment.getExternalStorageDirectory()
			+ "/_tracePics/";
	/**
	 * Project most recently opened with loadProjectText or named by SettChngTraceFolder;
	 * doSaveProjectTraceInfo writes the trace folder into this project.
	 */
	String prjCurDataPath = "";
	private String n_folderName = "";
	String AudioDataFolder = "";
	/**
	 * Shared reply text: many branches only set responseText and rely on the success call at the
	 * end of the "Page1" block, while the catch there sends its current value as the error
	 * message.
	 */
	String responseText = "", selectedImagePath = "", selectedImageName = "";
	/**
	 * Canonical path of the encoder binary that the encodeVideo branch copies into the app's
	 * private "bin" directory.
	 */
	private String ffmpegPath;
	private static final String TAG = "Cast AnimationMaker";
	private Uri imageUri;
	private MainActivity secActivity;
	// Native screen dimensions and density
	int screenWidth = 0, screenHeight = 0, cordovaWebWidth = 0,
			cordovaWebHeight = 0, cordovaWebWidth2 = 0, cordovaWebHeight2 = 0;
	int densityDpi = 0;
	/**
	 * Scale factor the page reports through devPixRatio and that is kept in preferences;
	 * initialize multiplies the overlay size and margins by it, and a value of 0 is replaced by 1.
	 */
	float densityDpiX = 0, densityDpiY = 0, curPixRatio = 1;
	String MyPREFERENCES = "flipbookTrace";
	/**
	 * Folder chosen in the folderProc menu, kept here because doRunFolderProc reads it only after
	 * the user picks Rename or Delete; a rename also rewrites it to the new name.
	 */
	String procFolderName = "", procDataFolder = "";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		updateDimen(cordova.getActivity());
		SharedPreferences sharedPreferences = cordova.getActivity().getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);

		// A stored 0 means no ratio was saved, so the field keeps its current value.
		if (sharedPreferences.getFloat("curPixRatio", 0) != 0) {
			curPixRatio = sharedPreferences.getFloat("curPixRatio", 0);
		}
		if (curPixRatio == 0) {
			curPixRatio = 1;
		}

		int dwidth = (int) (screenWidth - ((140) * curPixRatio));
		int dheight = ((int) (screenHeight - (75 * curPixRatio)));

		// The cast requires the web view's parent to be a FrameLayout; any other parent type makes
		// it throw ClassCastException.
		FrameLayout mainLayout = (FrameLayout) webView.getView().getParent();

		DrawView mDrawView = new DrawView(mainLayout.getContext());

		Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888); // Clear
		Canvas canvas = new Canvas(bitmap);
		mDrawView.draw(canvas);
		int mLeft = (int) (70 * curPixRatio);
		int mMargin = (int) (75 * curPixRatio);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dwidth, dheight);

		lp.setMargins(mLeft, mMargin, 0, 0);
		mDrawView.setLayoutParams(lp);
		// With this id, other code can find the overlay with findViewById(R.id.draw_view).
		mDrawView.setId(R.id.draw_view);
		// Each touch becomes a JavaScript call on the page; a "down" event at (10.5, 20.0) loads
		// javascript:sonarTouchFncn('down',10.5,20.0).
		mDrawView.setCustomObjectListener(new DrawView.MyCustomObjectListener() {
			public void sonarTouchFncn(String eventType, PointF point) {
				webView.loadUrl("javascript:sonarTouchFncn('" + eventType + "',"
						+ point.x + "," + point.y + ")");
			}

			// Two-point gestures pass both points to sonarTouchFncnDbl in the order x1, y1, x2,
			// y2.
			public void sonarTouchFncnDbl(String eventType, PointF point1, PointF point2) {
				webView.loadUrl("javascript:sonarTouchFncnDbl('" + eventType + "',"
						+ point1.x + "," + point1.y + "," + point2.x + "," + point2.y + ")");
			}
		});
		// It is added as the last child, so within the FrameLayout it draws above the web view and
		// gets first chance at touches over its area.
		mainLayout.addView(mDrawView);

	}

	/**
	 * Copies the default display's pixel size and density into the fields; widthPixels and
	 * heightPixels follow the orientation at the time of the call.
	 */
	private void updateDimen(Activity _activity) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		screenHeight = outMetrics.heightPixels;
		screenWidth = outMetrics.widthPixels;
		densityDpi = outMetrics.densityDpi;
		densityDpiX = outMetrics.xdpi;
		densityDpiY = outMetrics.ydpi;
	}

	/**
	 * Resolves both paths canonically, so ".." segments and symbolic links are followed before the
	 * comparison; "Project1/../../x" therefore resolves outside and fails. The target must equal
	 * the base or start with the base plus a separator, which stops a sibling such as ".../data2"
	 * from matching ".../data". A path that cannot be resolved counts as outside.
	 */
	private boolean isInDataFolder(File file) {
		try {
			String base = new File(Environment.getExternalStorageDirectory()
					.toString() + dataFolder).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(base)
					|| target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	// runs every time plugin is called from js
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;

		if (action.equals("Page1")) {
			try {
				// Replies with the absolute data folder path through the closing success call.
				if (args.getString(0).equals("CurDatafolder")) {
					responseText = Environment.getExternalStorageDirectory()
							.toString() + dataFolder;
				} else if (args.getString(0).equals("doAddFolder")) {

					// curlist is the number the new project carries ("Project" + curlist +
					// "_name"). Above 5, the package checked by appInstalledOrNot must be present;
					// otherwise an offer dialog appears and "Cancel" is sent at once, so "6"
					// without it replies "Cancel" and opens no name prompt. A non-numeric curlist
					// throws, and the catch replies error("Cancel").
					String curlist = args.getString(1);
					responseText = "Cancel";

					boolean proceed = true;
					if (Integer.parseInt(curlist) > 5) {
						proceed = false;
						if (appInstalledOrNot("com.zenrolio.animationmaker.unlocker")) {
							proceed = true;
						} else {
							cordova.getActivity().runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											cordova.getActivity());
									dialog.setTitle("More than 5 project can be added for Paid version only");
									dialog.setMessage("do you want to buy unlocker ?");
									dialog.setPositiveButton(
											"YES",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int buttonId) {
													loadInstallUnlockerApp();
													dialog.dismiss();
												}
											});

									dialog.setNegativeButton(
											"NO",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
												}
											});

									AlertDialog alert = dialog.create();
									alert.show();
								}
							});

							callbackContext.success(responseText);
						}
					}

					// The empty result keeps the callback open so the OK or Cancel handler in
					// doRunAddFolder can send the final answer.
					if (proceed) {
						PluginResult pr = new PluginResult(
								PluginResult.Status.NO_RESULT);
						pr.setKeepCallback(true);
						callbackContext.sendPluginResult(pr);

						doRunAddFolder(curlist);
					}
					return true;
				}

				else if (args.getString(0).equals("folderProc")) {
					// The full folder name is stored before the menu opens because the click
					// handler runs after execute has returned.
					procFolderName = args.getString(1);
					procDataFolder = dataFolder;

					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							final CharSequence[] items = { "Rename", "Delete" };
							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									cordova.getActivity(),
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							// The title shows the text after the first underscore, so
							// "Project3_Walk" displays "Walk"; with no underscore indexOf gives -1
							// and the whole name is shown.
							builder1.setTitle("Select option for folder -> "
									+ procFolderName.substring(procFolderName
											.indexOf("_") + 1));
							builder1.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int item) {
											// The keep-alive result is sent only once an option is
											// picked; doRunFolderProc then opens the rename or
											// delete dialog, whose buttons send the real reply.
											dialog.dismiss();
											PluginResult pr = new PluginResult(
													PluginResult.Status.NO_RESULT);
											pr.setKeepCallback(true);
											callbackContext.sendPluginResult(pr);
											doRunFolderProc(item);
										}
									});

							AlertDialog alert1 = builder1.create();
							alert1.show();
							
						}
					});

					return true;

				}

				else if (args.getString(0).equals("doAddFolder2")) {
					// Creates a named project folder directly, without the numbering prompt. The
					// path must resolve inside the data folder, so "../x" gives "fail to
					// create...", while an existing folder counts as success.
					String projFolderName = args.getString(1);
					try {

						String DataFolderPath;
						DataFolderPath = Environment
								.getExternalStorageDirectory().toString()
								+ dataFolder
								+ File.separator
								+ projFolderName;

						File file = new File(DataFolderPath);
						boolean success = isInDataFolder(file);

						if (success && !file.exists()) {
							success = file.mkdirs();
						}
						if (success) {
							responseText = "success";

						} else {
							responseText = "fail to create...";
						}

					} catch (Exception ezd) {
						// The error is only logged, and the reply falls through with the previous
						// responseText.
						Log.w(" filezz error.." + projFolderName, ezd.toString());
					}
				} else if (args.getString(0).equals("projDtaLoad")) {
					responseText = "";

					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);

					// nextProj names the project folder, and readvar is a flat comma list of
					// triples that retnFolderListALLDta consumes.
					String nextProj = args.getString(1);
					String readvar = args.getString(2);
					retnFolderListALLDta(nextProj, readvar);
					return true;

				} else if (args.getString(0).equals("folderListAll")) {
					try {
						responseText = "";
						String DataFolderPath;
						DataFolderPath = Environment
								.getExternalStorageDirectory().toString()
								+ dataFolder;

						File filef = new File(DataFolderPath);
						File flist[] = filef.listFiles();

						String fileProj = "", fileName = "";
						for (File f : flist) {
							if (f.isFile()) {

							} else if (f.isDirectory()) { // FOLDERS

								if (responseText != "") {
									responseText += ",";
								}

								responseText += f.getName();

								fileName = f.getName();
								if (fileName.startsWith("Project") && fileName.indexOf("_") > 7) {
									if (!fileProj.equals("")) {
										fileProj += ",";
									}

									fileProj += fileName.substring(7,
											fileName.indexOf("_"));
								}
							}
						}

						// The numbers are sorted as integers, not as text, so "10,2,7" becomes
						// 2,7,10; this sets the order of entries in the reply.
						String[] projNumbers = fileProj.split(",");
						Arrays.sort(projNumbers, new Comparator<String>() {
							@Override
							public int compare(String o1, String o2) {
								return Integer.valueOf(o1).compareTo(
										Integer.valueOf(o2));
							}
						});

						fileProj = TextUtils.join(",", projNumbers);
						System.out.println("fileProj=" + fileProj);

						String[] folderNames = responseText.split(",");

						PluginResult pr = new PluginResult(
								PluginResult.Status.NO_RESULT);
						pr.setKeepCallback(true);
						callbackContext.sendPluginResult(pr);

						// retnFolderListALL sends the reply after reading the thumbnails, and the
						// keep-alive result above holds the callback open until then.
						retnFolderListALL(0, projNumbers, folderNames);
						return true;

					} catch (Exception ze) {
						Log.w("ez." + dataFolder, ze.toString());
					}
				} else if (args.getString(0).equals("doLoadPageNew")) {
					// Nothing to do here; the current response text is returned.
				}

				else if (args.getString(0).equals("devPixRatio")) {
					// A local preferences handle shadows the field here; when the stored ratio is
					// non-zero it replaces curPixRatio, so the comparison below uses the saved
					// value.
					SharedPreferences sharedpreferences = cordova.getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
					
					if (sharedpreferences.getFloat("curPixRatio", 0) != 0) {
						curPixRatio = sharedpreferences.getFloat("curPixRatio",0);
					}
					 
					
					// Only a changed ratio is saved; a matching one returns with no reply. If 1 is
					// saved and the page sends "2", the code stores 2 and restarts; if the page
					// sends "1", nothing happens. commit writes synchronously, so the value is on
					// disk before restartApp ends the process.
					if(curPixRatio!=Float.parseFloat(args.getString(1))){

						this.sharedpreferences = cordova.getActivity().getSharedPreferences( MyPREFERENCES, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = this.sharedpreferences.edit();
						editor.putFloat("curPixRatio", Float.parseFloat(args.getString(1)));
					    editor.commit();
					    
					    Context mContext = cordova.getActivity().getApplicationContext();
					    responseText = mContext.getPackageName();
					    // When a launch intent exists, restartApp schedules a relaunch 100 ms
					    // ahead and ends the process with System.exit(0).
					    restartApp(mContext);
				        
					    
					    cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder dialog1 = new AlertDialog.Builder(	cordova.getActivity());
							dialog1.setTitle("Application settings updated.");
							dialog1.setMessage("Click Ok to restart app!");

							dialog1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog,int buttonId) {
									 dialog.dismiss();
								
						     	}});

							AlertDialog alert1 = dialog1.create();
							alert1.show();
				         	}
					    });
						
					}
					return true;
					
				} else if (args.getString(0).equals("verifyExit")) {
					// Sends the keep-alive first, then opens the custom exit dialog, whose buttons
					// send "Yes" or "".
					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);

					doLoadAlertExitVerify();

					return true;

				} else if (args.getString(0).equals("verifyExit2")) {

					args.getString(1);

					// Only the "Yes" button replies; "No" just closes the dialog and the page gets
					// no answer.
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder dialog1 = new AlertDialog.Builder(
									cordova.getActivity());
							dialog1.setTitle("Exit Application ?");
							dialog1.setMessage("Click yes to exit!");
							dialog1.setPositiveButton(
									"Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int buttonId) {
											dialog.dismiss();

											callbackContext.success("Yes");

										}
									});

							dialog1.setNegativeButton(
									"No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();

										}
									});

							AlertDialog alert1 = dialog1.create();
							alert1.show();
						}
					});
					return true;

				}

				else if (args.getString(0).equals("loadProjectChkDta")) {
					// readvar is checked relative to the project folder. A name that escapes the
					// data folder throws, and because responseText was just cleared, the catch
					// replies error("").
					String projname = args.getString(1);
					String readvar = args.getString(2);

					responseText = "";
					String DataFolderPath = Environment
							.getExternalStorageDirectory().toString()
							+ dataFolder + "/" + projname;

					if (!isInDataFolder(new File(DataFolderPath, readvar))) {
						throw new IOException("Invalid path: " + readvar);
					}

					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);

					doLoadProjectText(DataFolderPath, readvar);
					return true;

				} else if (args.getString(0).equals("loadProjectText")) {
					// Also records projname in prjCurDataPath, so a later trace-folder change is
					// saved into this project.
					String projname = args.getString(1);
					String readvar = args.getString(2);

					prjCurDataPath = projname;
					responseText = "";
					String DataFolderPath = Environment
							.getExternalStorageDirectory().toString()
							+ dataFolder + "/" + projname;

					// Both the project folder and the file inside it must resolve within the data
					// folder; otherwise the catch replies error("").
					if (!isInDataFolder(new File(DataFolderPath))
							|| !isInDataFolder(new File(DataFolderPath, readvar))) {
						throw new IOException("Invalid path: " + readvar);
					}

					// The project's saved trace folder is loaded before the text is sent, so
					// pickers opened afterwards start from that folder.
					doLoadProjectTraceInfo(DataFolderPath, "prjTracePath.txt");

					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);

					doLoadProjectText(DataFolderPath, readvar);
					return true;
				} else if (args.getString(0).equals("SaveTxt")) {
					// Writes txtvalue to txtname and, when txtvalueBack is not empty, writes
					// txtvalueBack to "ProjectDta.data" in the same folder. FileOutputStream
					// truncates an existing file, so each save replaces the old content;
					// createNewFile matters only when the file is new.
					String projname = args.getString(1);
					String txtname = args.getString(2);
					String txtvalue = args.getString(3);
					String txtvalueBack = args.getString(4);

					try {
						String DataFolderPath = Environment
								.getExternalStorageDirectory().toString()
								+ dataFolder + "/" + projname;
						File file = new File(DataFolderPath);
						File gpxfile = new File(file, txtname);
						if (!isInDataFolder(file) || !isInDataFolder(gpxfile)) {
							throw new IOException("Invalid path: " + txtname);
						}
						if (!file.exists()) {
							file.mkdirs();
						}

						gpxfile.createNewFile();

						FileOutputStream fos = new FileOutputStream(gpxfile);
						OutputStreamWriter myOutWriter = new OutputStreamWriter(
								fos);
						myOutWriter.append(txtvalue);

						myOutWriter.close();
						fos.close();

						if (!txtvalueBack.equals("")) {
							File gpxfile2 = new File(file, "ProjectDta.data");
							gpxfile2.createNewFile();

							FileOutputStream fos2 = new FileOutputStream(
									gpxfile2);
							OutputStreamWriter myOutWriter2 = new OutputStreamWriter(
									fos2);
							myOutWriter2.append(txtvalueBack);

							myOutWriter2.close();
							fos2.close();

							responseText = "Saved backup file... " + txtname;

						} else {
							responseText = "Saved backup file... " + txtname;
						}

					} catch (Exception e) {
						// On failure the error carries the storage root, the name and the
						// exception message, and the branch returns at once so the closing success
						// is not sent as well.
						responseText = Environment
								.getExternalStorageDirectory() + "/" + txtname
								+ " - " + e.getMessage();
						callbackContext.error(responseText);
						return true;

					}

				} else if (args.getString(0).equals("SaveJpg")) {
					// The decoded bytes are stored unchanged as imgname + ".png", then re-encoded
					// as a JPEG at quality 100 named "play" + imgname + ".jpg". For "keyframe_3"
					// this yields keyframe_3.png and playkeyframe_3.jpg, and the "playkeyframe_"
					// files are the ones getListFiles collects and the encodeVideo command reads.
					String projname = args.getString(1);
					String imgname = args.getString(2);
					String bmpData = args.getString(3);

					try {

						String DataFolderPath = Environment
								.getExternalStorageDirectory().toString()
								+ dataFolder + "/" + projname;
						File file = new File(DataFolderPath);
						File gpxfile = new File(file, imgname + ".png");
						if (!isInDataFolder(file) || !isInDataFolder(gpxfile)
								|| !isInDataFolder(new File(DataFolderPath, "play" + imgname + ".jpg"))) {
							throw new IOException("Invalid path: " + imgname);
						}
						if (!file.exists()) {
							file.mkdirs();
						}

						// Base64.decode throws IllegalArgumentException on malformed input. The
						// inner catches take only I/O errors, so that case reaches the outer catch
						// and replies with the previous responseText.
						byte[] imageAsBytes = Base64.decode(bmpData,
								Base64.DEFAULT);

						gpxfile.createNewFile();

						FileOutputStream fos = new FileOutputStream(gpxfile);
						fos.write(imageAsBytes);
						fos.close();
						// Set before the JPEG step. If the bytes do not decode as an image,
						// decodeByteArray returns null and compress throws, and the outer catch
						// replies error(imgname) with the .png already written.
						responseText = imgname;

						// save as normal jpeg
						Bitmap bmp = BitmapFactory.decodeByteArray(
								imageAsBytes, 0, imageAsBytes.length);
						gpxfile = new File(DataFolderPath, "play"+ imgname + ".jpg");
						gpxfile.createNewFile();
						fos = new FileOutputStream(gpxfile);
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();

					} catch (FileNotFoundException e) {
						responseText = "File not Found!";
					} catch (IOException e) {
						responseText = e.getMessage();
					}

				} else if (args.getString(0).equals("SaveGif")) {
					// Writes the decoded bytes as they are under imgname, which must already carry
					// its extension, and replies imgname through the closing success.
					String projname = args.getString(1);
					String imgname = args.getString(2);
					String bmpData = args.getString(3);

					try {

						String DataFolderPath = Environment
								.getExternalStorageDirectory().toString()
								+ dataFolder + "/" + projname;
						File file = new File(DataFolderPath);
						File gpxfile = new File(file, imgname);
						if (!isInDataFolder(file) || !isInDataFolder(gpxfile)) {
							throw new IOException("Invalid path: " + imgname);
						}
						if (!file.exists()) {
							file.mkdirs();
						}

						byte[] imageAsBytes = Base64.decode(bmpData,
								Base64.DEFAULT);

						gpxfile.createNewFile();

						FileOutputStream fos = new FileOutputStream(gpxfile);
						fos.write(imageAsBytes);
						fos.close();
						responseText = imgname;

					} catch (FileNotFoundException e) {
						responseText = "File not Found!";
					} catch (IOException e) {
						responseText = e.getMessage();
					}

				} else if (args.getString(0).equals("SavePng")) {
					// Works like SaveGif: no re-encoding and no "play" copy, unlike SaveJpg.
					String projname = args.getString(1);
					String imgname = args.getString(2);
					String bmpData = args.getString(3);

					try {
						String DataFolderPath = Environment
								.getExternalStorageDirectory().toString()
								+ dataFolder + "/" + projname;
						File file = new File(DataFolderPath);
						File gpxfile = new File(file, imgname);
						if (!isInDataFolder(file) || !isInDataFolder(gpxfile)) {
							throw new IOException("Invalid path: " + imgname);
						}
						if (!file.exists()) {
							file.mkdirs();
						}

						byte[] imageAsBytes = Base64.decode(bmpData,
								Base64.DEFAULT);

						gpxfile.createNewFile();

						FileOutputStream fos = new FileOutputStream(gpxfile);
						fos.write(imageAsBytes);
						fos.close();
						responseText = imgname;

					} catch (FileNotFoundException e) {
						responseText = "File not Found!";
					} catch (IOException e) {
						responseText = e.getMessage();
					}

				} else if (args.getString(0).equals("doLoadNativeDimen")) {
					// The reply fields, in order, are screen width, screen height, web view width,
					// web view height, an empty field, densityDpi, the literal "dsty", xdpi and
					// ydpi, e.g. "1080,1920,1080,1800,,420,dsty,403.4,401.9". The web view size
					// reads 0 until the view has been laid out.
					cordovaWebWidth = webView.getView().getWidth();
					cordovaWebHeight = webView.getView().getHeight();
					responseText = screenWidth + "," + screenHeight + ","
							+ cordovaWebWidth + "," + cordovaWebHeight + ","
							+ "," + densityDpi + "," + "dsty" + ","
							+ densityDpiX + "," + densityDpiY;

					callbackContext.success(responseText);
				}

				else if (args.getString(0).equals("shareVideo")) {
					String projname = args.getString(1);
					String DataFolderPathX = Environment
							.getExternalStorageDirectory().toString()
							+ dataFolder + "/" + projname;
					String imgname = args.getString(2);

					try {
						File fileUrl = new File(DataFolderPathX + "/" + imgname);
						if (!isInDataFolder(fileUrl)) {
							throw new IOException("Invalid path: " + imgname);
						}
						Uri uri = Uri.fromFile(fileUrl);

						Toast.makeText(cordova.getActivity(),
								DataFolderPathX + "/" + imgname,
								Toast.LENGTH_LONG).show();

						Intent share = new Intent();
						share.setAction(Intent.ACTION_SEND);
						share.setDataAndType(uri, "video/*");
						share.putExtra(Intent.EXTRA_STREAM, uri);
						cordova.getActivity().startActivity(
								Intent.createChooser(share, "Share Video with"));

						callbackContext.success();

					} catch (Error e) {
						// Only Error subclasses are caught here; exceptions reach the outer catch,
						// which replies error(responseText).
						callbackContext.error(e.getMessage());
					}
				}

				else if (args.getString(0).equals("playVideo")) {
					String projname = args.getString(1);
					String DataFolderPathX = Environment
							.getExternalStorageDirectory().toString()
							+ dataFolder + "/" + projname;

					try {
						// Opens castAnime.avi, the file the encodeVideo command writes, through a
						// chooser of apps that accept "video/avi".
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.fromFile(new File(DataFolderPathX + "/castAnime.avi")),
								"video/avi");

						cordova.getActivity().startActivity(
								Intent.createChooser(intent,
										"Choose Animation Video Player"));
						callbackContext.success();

					} catch (Error e) {
						callbackContext.error(e.getMessage());
					}

				}

				else if (args.getString(0).equals("doShowProgressBar")) {
					// title becomes the dialog title; showProgress also sends its own keep-alive
					// OK from the UI thread.
					String title = args.getString(1);
					String options = args.getString(2);
					showProgress(title, options);
					callbackContext.success();
					return true;
				}

				else if (args.getString(0).equals("prg1SetProgress")) {
					// progress must be an integer string; "40" sets 40 on the dialog's default 0
					// to 100 scale.
					String progress = args.getString(1);
					setProgress(progress);
					return true;
				}

				else if (args.getString(0).equals("prg1Hide")) {
					hideProgress();
					return true;
				}

				else if (args.getString(0).equals("encodeVideo3")) {
					// Gathers the project's "playkeyframe_" files and passes them, with 320x240
					// and 2,000,000, to hardwareMakeVideo; the string it returns is the reply.
					String projname = args.getString(1);
					args.getString(2);
					String DataFolderPathX = Environment
							.getExternalStorageDirectory().toString()
							+ dataFolder + "/" + projname;

					ArrayList<File> inputImages = getListFiles(new File(
							DataFolderPathX));

					int frame_width = 320, frame_height = 240, bit_rate = 2000000;

					responseText = hardwareMakeVideo(inputImages,
							DataFolderPathX, "filePlay", frame_width,
							frame_height, bit_rate);

					callbackContext.success(responseText);

				}

				else if (args.getString(0).equals("findVideo2")) {
					// Replies "0" when castAnime.mp4 exists in the project and "" otherwise.
					String projname = args.getString(1);
					String DataFolderPathX = Environment
							.getExternalStorageDirectory().toString()
							+ dataFolder + "/" + projname;
					String outPutvideofilePath = DataFolderPathX + "/"
							+ "castAnime.mp4";

					File simpleCheck = new File(outPutvideofilePath);
					if (simpleCheck.exists()) {
						responseText = "0";
					} else {
						responseText = "";
					}

					callbackContext.success(responseText);
					return true;

				}

				else if (args.getString(0).equals("encodeVideo2")) {
					// Decodes each file whose name contains ".jpg" or ".jpeg" and scales it to
					// 496x288, in listFiles order, which the File API does not promise to sort.
					// All frames stay in memory together: one frame takes 496*288*4 = 571,392
					// bytes, so 100 frames take about 57 MB.
					String projname = args.getString(1);
					args.getString(2);
					String DataFolderPathX = Environment
							.getExternalStorageDirectory().toString()
							+ dataFolder + "/" + projname;
					String outPutvideofilePath = DataFolderPathX
							+ "/castAnime.mp4";

					int cnt = 0;

					ArrayList<Bitmap> mbitmaps = new ArrayList<Bitmap>();

					File projFolder = new File(DataFolderPathX);

					File file[] = projFolder.listFiles();
					for (File f : file) {
						if (f.isFile()) {
							final String name = f.getName();
							if (name.indexOf(".jpg") >= 0
									|| name.indexOf(".jpeg") >= 0) {
								Bitmap frameBmp = BitmapFactory
										.decodeFile(f.getAbsolutePath());
								mbitmaps.add(Bitmap.createScaledBitmap(frameBmp,
										496, 288, true));
								cnt++;

							}
						}
					}

					responseText = "";
					// Any existing castAnime.mp4 is deleted before the encoder object is built
					// with the frames, the frame count and that path.
					File f3 = new File(outPutvideofilePath);
					if (f3.exists())
						f3.delete();
					

					// The reply "0" is sent from onEncodingComplete; execute returns at once and
					// leaves the callback waiting until then.
					new rssanimevideo9(mbitmaps, cnt, outPutvideofilePath).setCustomObjectListener(new rssanimevideo9.MyCustomObjectListener() {
						@Override
						public void onEncodingComplete(File convVideo) {
							callbackContext.success("0");}
						@Override
						public void onObjectReady(String title) {}						
					});
					

					return true;
				}

				else if (args.getString(0).equals("encodeVideo")) {
					String projname = args.getString(1);
					String fname = args.getString(2);
					String DataFolderPathX = Environment
							.getExternalStorageDirectory().toString()
							+ dataFolder + "/" + projname;

					try {

						// When it is absent, copies the raw "ffmpeg" resource into a file named
						// ffmpeg inside the app's private "bin" directory, marks it executable,
						// and runs it to turn the project's playkeyframe_%d.jpg sequence into
						// castAnime.avi. getIdentifier returns 0 when no such resource exists.
						Context context = cordova.getActivity()
								.getApplicationContext();
						int resourceId = cordova
								.getActivity()
								.getResources()
								.getIdentifier("ffmpeg", "raw",
										context.getPackageName());

						// Making directory
						File targetFolder = new File(context.getDir("bin", Context.MODE_PRIVATE),
								"ffmpeg");
						ffmpegPath = targetFolder.getCanonicalPath();
						// The binary is copied only when the file is absent; createNewFile creates
						// the target before installBinaryFromRaw streams into it.
						if (!targetFolder.exists()) {

							targetFolder.createNewFile();
							installBinaryFromRaw(context, resourceId,
									targetFolder);
							Log.d(TAG, "VideoEncoder newly installed at: "
									+ ffmpegPath);

						} else {
							Log.d(TAG, "VideoEncoder already installed: "
									+ ffmpegPath);
						}

						String chmod_path = targetFolder.getAbsolutePath();

						// waitFor blocks until this chmod finishes, so the mode is set before the
						// encoder is started.
						Runtime.getRuntime().exec("chmod 0755 " + chmod_path)
								.waitFor();

						Runtime.getRuntime().exec(
								"chmod 700 " + this.ffmpegPath);

						String shell[] = { this.ffmpegPath, "-version" };
						String cmd[] = { this.ffmpegPath, "-version" };
						cmd = new String[] {
								this.ffmpegPath,
								"-framerate",
								"10",
								"-i",
								"image%03d.png",
								"-s:v",
								"1280x720",
								"-c:v",
								"libx264",
								"-profile:v",
								"high",
								"-crf",
								"20",
								"-pix_fmt yuv420p daimler_man.mp4" };

						cmd = new String[] { this.ffmpegPath, "-r", "10",
								"-i", DataFolderPathX + "/keyframe_%d.jpg",
								"-s", "1380x720", "-c:v", "libx264",
								"-qscale 10", "-r", "30",
								DataFolderPathX + "/video.mp4" };

						// In the final argument list, -y overwrites an existing output and "-f
						// image2" reads a numbered image sequence. "-r fname/1" comes before -i,
						// so it sets the input rate; fname "12" reads the frames at 12 per second.
						// The output is castAnime.avi in the project folder, the file playVideo
						// opens.
						cmd = new String[] {
								this.ffmpegPath,
								"-y",
								"-f",
								"image2",
								"-framerate",
								"25",
								"-r",
								fname + "/1",
								"-i",
								DataFolderPathX + "/playkeyframe_%d.jpg",
								DataFolderPathX + "/castAnime.avi" };

						// The working directory is the bin folder, but every file argument is
						// absolute, so the frames are found regardless.
						ProcessBuilder pb = new ProcessBuilder(cmd);
						pb.directory(targetFolder.getParentFile());
						Process process = null;

						process = pb.start();
						try {
							// A reader is started on each of the process's error and output
							// streams before waitFor; the exit status, 0 on success, is sent as
							// the reply.
							StreamGobbler errorGobbler = new StreamGobbler(
									process.getErrorStream(), "ERROR");
							StreamGobbler outputGobbler = new StreamGobbler(
									process.getInputStream(), "OUTPUT");
							errorGobbler.start();
							outputGobbler.start();
							int exitStatus = process.waitFor();// 0 success

							Log.d(TAG, "VideoEditor.success: " + exitStatus);
							callbackContext.success(exitStatus);

						} catch (InterruptedException e) {
							Log.e(TAG, "InterruptedException: " + e);
							callbackContext.error(e.getMessage());
						}

						// Returns after replying, so the closing success call is skipped.
						return true;

					} catch (IOException e) {
						Log.d(TAG, "IOException: " + e);
						callbackContext.error(e.getMessage());

					}

				}

				else if (args.getString(0).equals("getLoadTraceImage")) {

					// Replies through the closing success with selectedImagePath from the last
					// pick, which may carry its ",base64" suffix.
					args.getString(1);
					responseText = selectedImagePath;
				}

				else if (args.getString(0).equals("SettChngTraceFolder")) {

					// The picker starts at the current trace folder. The chosen folder comes back
					// as request 5012 in onActivityResult, which saves it into this project's
					// prjTracePath.txt.
					prjCurDataPath = args.getString(1);

					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);

					Context mContext = cordova.getActivity()
							.getApplicationContext();
					Intent intent = new Intent(mContext, folderpicker.class);
					Bundle b = new Bundle();
					b.putString("location", prjTraceImgpath);
					intent.putExtras(b);
					cordova.startActivityForResult(this, intent, 5012);

					return true;
				}

				else if (args.getString(0).equals("doLoadSettingMenu")) {
					// The reply is the zero-based index of the tapped row, so "Change Trace
					// Folder" sends 2; leaving the dialog without tapping sends nothing.
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							final CharSequence[] items = {
									"Frames per second (FPS)",
									"Select Audio File",
									"Change Trace Folder", "Cancel" };
							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									cordova.getActivity(),
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							builder1.setTitle("Select Setting");

							builder1.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {
											dialog.dismiss();
											callbackContext.success(item);

										}
									});

							AlertDialog alert1 = builder1.create();
							alert1.show();
						}
					});
					return true;
				}

				else if (args.getString(0).equals("doLoadSettOpt")) {
					// curVal fills the FPS field, and doLoadSettOpt sends the edited number when
					// OK is pressed.
					String curVal = args.getString(1);

					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);

					doLoadSettOpt(curVal);
					return true;

				}

				else if (args.getString(0).equals("doLoadSettAudioFile")) {

					// Kept in a field; chooseFile starts the audio picker, whose result
					// onActivityResult handles as request 9901.
					AudioDataFolder = args.getString(1);

					chooseFile(callbackContext);
					return true;
				}

				else if (args.getString(0).equals("doRunLayerAddCmd")) {
					// befLayer appears in the first row; reply 0 means insert before it, and 1
					// means add at the end.
					String befLayer = args.getString(1);
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {

							final CharSequence[] items = {
									"Add and insert layer before : " + befLayer,
									"Add layer to last" };
							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									cordova.getActivity(),
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							builder1.setTitle("Add layer option");

							builder1.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {
											dialog.dismiss();
											callbackContext.success(item);

										}
									});

							AlertDialog alert1 = builder1.create();
							alert1.show();
						}
					});
					return true;

				}

				else if (args.getString(0).equals("frame_cmd_sel_opt")) {
					// Replies 0 for insert and 1 for remove.
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {

							final CharSequence[] items = {
									"Insert frame cell", "Remove frame cell" };
							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									cordova.getActivity(),
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							builder1.setTitle("Frame cell Option");

							builder1.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {
											dialog.dismiss();
											callbackContext.success(item);

										}
									});

							AlertDialog alert1 = builder1.create();
							alert1.show();
						}
					});
					return true;

				}

				else if (args.getString(0).equals("doLoadPlayOpt")) {

					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Reply index: 0 play frames, 1 GIF, 2 AVI, 3 Cancel.
							final CharSequence[] items = { "Play Frames",
									"Create Gif Animation file",
									"Encode Avi Video file", "Cancel" };

							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									cordova.getActivity(),
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							builder1.setTitle("Select Play Option");

							builder1.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {
											dialog.dismiss();

											callbackContext.success(item);
										}
									});
							// create alert dialog
							AlertDialog alert1 = builder1.create();
							// show it
							alert1.show();
						}
					});

					return true;
				}

				else if (args.getString(0).equals("searchTracePage")) {

					// The pageSearch activity returns a file name as request 300, which
					// onActivityResult turns into a path in the trace folder.
					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);

					doRunSearchPage();
					return true;
				}

				else if (args.getString(0).equals("getLoadActTraceImage")) {

					// prevTraceImg goes to tracePage as "prevTracefile" along with the current
					// trace folder, and its result returns as request 330.
					String prevTraceImg = args.getString(1);

					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);
					doRunTracePage(prevTraceImg);

					return true;
				}

				else if (args.getString(0).equals("getLoadDivSelectTraceImage")) {

					String prjpath = Environment.getExternalStorageDirectory()
							.toString() + "/_tracePics";
					prjpath = prjTraceImgpath;

					// The folder is created if missing, so listFiles has a directory to read.
					File folderPath = new File(prjpath);
					if (!folderPath.exists()) {
						folderPath.mkdirs();
					}

					// Names containing ".jpg", ".jpeg" or ".png" are each followed by a newline,
					// e.g. "a.png\nb.jpg\n"; a folder with no such files gives "".
					StringBuilder text = new StringBuilder();

					responseText = "";

					File file[] = new File(prjpath).listFiles();
					for (File f : file) {
						if (f.isFile()) {
							final String name = f.getName();
							if (name.indexOf(".jpg") >= 0
									|| name.indexOf(".jpeg") >= 0
									|| name.indexOf(".png") >= 0) {
								text.append(name);
								text.append('\n');

							}
						}
					}

					responseText = text.toString();
					callbackContext.success(responseText);
				}

				else if (args.getString(0).equals("getSelectTraceImage2")) {
					String curSel = args.getString(1);

					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);

					// "0" opens the camera on the UI thread, "1" the gallery and "2" the
					// trace-folder browser, and their results return as request 100, 200 or 400;
					// any other value sends nothing beyond the keep-alive.
					if (curSel.equals("0")) {
						cordova.getActivity().runOnUiThread(new Runnable() {
							public void run() {
								openCamera();
							}
						});
					} else if (curSel.equals("1")) {
						openGallery();
					} else if (curSel.equals("2")) {
						openFolder();

					}
					return true;
				}

				else if (args.getString(0).equals("doLoadAlertAppSettings")) {
					// The settings dialog sends no reply; execute returns true and leaves the
					// callback without a result.
					doLoadAlertAppSettings();
					return true;
				} else if (args.getString(0).equals("searchTracefromVideo")) {

					PluginResult pr = new PluginResult(
							PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);

					// A frame picked in videoChooser returns as request 308.
					doRunSearchPageVideo();
					return true;
				}

				else if (args.getString(0).equals("getSelectTraceImage")) {

					args.getString(1);

					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {

							// The first three rows use the same numbering as getSelectTraceImage2
							// (0 camera, 1 gallery, 2 folder), and the index of the tapped row is
							// sent back.
							final CharSequence[] items = { "Camera", "Gallery",
									"Trace image folder", "Search images on web",
									"From Video file" };
							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									cordova.getActivity(),
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							builder1.setTitle("Select image from");
							builder1.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {
											dialog.dismiss();

											callbackContext.success(item);

										}
									});

							AlertDialog alert1 = builder1.create();
							alert1.show();
						}
					});

					return true;
				}

				// Shared exit for branches that only set responseText.
				callbackContext.success(responseText);

			} catch (Exception ezd) {
				callbackContext.error(responseText);
			}
		}

		return true;
	}

	/**
	 * Reads readvar as triples "file,a,b,..." and turns each triple into four fields,
	 * "file,a,b,base64", where base64 is that file's content from the project folder. The loop
	 * runs dtaFields.length / 3 times, so "k1.png,1,x,k2.png,2,y" gives two entries and a trailing
	 * partial triple is dropped. Base64 output holds no commas, so the page can split the reply on
	 * commas.
	 */
	void retnFolderListALLDta(String nextProj, String readvar) {
		String fileProj = "", fileName = "";

		String[] dtaFields = readvar.split(",");
		for (int nx1 = 0; nx1 <= (dtaFields.length / 3) - 1; nx1++) {

			int intx1 = nx1 * 3;
			fileName = dtaFields[intx1];

			String DataFolderPath = Environment.getExternalStorageDirectory()
					.toString() + dataFolder;
			DataFolderPath = DataFolderPath + "/" + nextProj + "/" + fileName;

			File file = new File(DataFolderPath);
			// A file outside the data folder gets a zero-length buffer, and a missing file has
			// length 0, so both contribute an empty Base64 string.
			byte[] bytes = new byte[isInDataFolder(file) ? (int) file.length() : 0];
			try {
				BufferedInputStream buf = new BufferedInputStream(
						new FileInputStream(file));
				buf.read(bytes, 0, bytes.length);
				buf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String baseStr = Base64.encodeToString(bytes, Base64.DEFAULT);

			if (!fileProj.equals("")) {
				fileProj += ",";
			}
			fileProj += dtaFields[intx1];
			fileProj += "," + dtaFields[intx1 + 1];
			fileProj += "," + dtaFields[intx1 + 2];
			fileProj += "," + baseStr;

		}
		System.out.println("retnJson=" + fileProj);
		// Sent without keepCallback, ending the request that projDtaLoad held open.
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
				 fileProj));

	}

	/**
	 * For each project number in sorted order, emits "folder,number,base64" for every folder
	 * carrying that number, using the folder's keyframe_1.png as the thumbnail, e.g.
	 * "Project2_A,2,<b64>,Project10_B,10,<b64>". A folder without keyframe_1.png gets an empty
	 * thumbnail.
	 */
	void retnFolderListALL(int pos, String[] projNumbers, String[] folderNames) {
		String fileProj = "", fileName = "";

		for (int nx1 = 0; nx1 <= projNumbers.length - 1; nx1++) {

			for (int nx2 = 0; nx2 <= folderNames.length - 1; nx2++) {
				fileName = folderNames[nx2];
				// Folders are matched by the digits between "Project" and the first underscore,
				// the same slice folderListAll extracted.
				if (fileName.substring(0, 7).equals("Project")) {
					if (fileName.substring(7, fileName.indexOf("_")).equals(
							projNumbers[nx1])) {

						String DataFolderPath = Environment
								.getExternalStorageDirectory().toString()
								+ dataFolder;
						DataFolderPath = DataFolderPath + "/"
								+ folderNames[nx2] + "/keyframe_1.png";

						File file = new File(DataFolderPath);
						byte[] bytes = new byte[(int) file.length()];
						try {
							BufferedInputStream buf = new BufferedInputStream(
									new FileInputStream(file));
							buf.read(bytes, 0, bytes.length);
							buf.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						String baseStr = Base64.encodeToString(bytes,
								Base64.DEFAULT);

						if (!fileProj.equals("")) {
							fileProj += ",";
						}
						fileProj += folderNames[nx2];
						fileProj += "," + projNumbers[nx1];
						fileProj += "," + baseStr;

					}
				}

			}

		}
		System.out.println("retnJson=" + fileProj);
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
				 fileProj));

	}

	/**
	 * item 0 renames and item 1 deletes the folder in procFolderName; each button ends the request
	 * with an OK carrying the new name, the deleted name or "Cancel".
	 */
	private void doRunFolderProc(int item) {

		if (item == 0) // rename
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(cordova.getActivity());

			alert.setTitle("Rename folder");
			final EditText input = new EditText(cordova.getActivity());
			// The field shows only the part after the first underscore, and the "Project<n>_"
			// prefix is kept on rename, so "Project3_Walk" renamed to "Run" becomes
			// "Project3_Run".
			input.setText(procFolderName.substring(procFolderName.indexOf("_") + 1));
			alert.setView(input);

			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (input.getText().toString().equals("")
									|| input.getText().toString().equals(procFolderName)) {
								callbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, "Cancel"));

							}

							else {

								File from = new File(Environment
										.getExternalStorageDirectory()
										.toString() + dataFolder, procFolderName);

								procFolderName = procFolderName.substring(0,
										procFolderName.indexOf("_") + 1)
										+ input.getText().toString();

								File to = new File(Environment
										.getExternalStorageDirectory()
										.toString() + dataFolder, procFolderName);
								// If either path leaves the data folder, the rename is cancelled;
								// procFolderName already holds the new name at this point.
								if (!isInDataFolder(from) || !isInDataFolder(to)) {
									callbackContext.sendPluginResult(new PluginResult(
											PluginResult.Status.OK, "Cancel"));
									return;
								}
								from.renameTo(to);

								callbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, procFolderName));

							}
						}
					});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							callbackContext.sendPluginResult(new PluginResult(
									PluginResult.Status.OK, "Cancel"));
						}
					});
			alert.show();

		} else if (item == 1) // delete
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					cordova.getActivity());
			dialog.setTitle("Delete folder and its contents ?");
			dialog.setMessage("Click yes to Delete folder => "
					+ procFolderName.substring(procFolderName.indexOf("_") + 1));

			dialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int buttonId) {
							dialog.dismiss();

							File delFolder = new File(Environment
									.getExternalStorageDirectory().toString()
									+ dataFolder, procFolderName);
							// Containment is checked before deleteDir, and the reply is the
							// deleted name only when the recursive delete removed the folder
							// itself.
							if (isInDataFolder(delFolder) && deleteDir(delFolder)) {

								callbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, procFolderName));

							} else {
								callbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, "Cancel"));

							}

						}
					});

			dialog.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							callbackContext.sendPluginResult(new PluginResult(
									PluginResult.Status.OK, "Cancel"));
						}
					});

			AlertDialog alert = dialog.create();
			alert.show();
		}

	}

	/**
	 * Deletes depth-first: files are removed, subfolders are recursed into, then dir itself is
	 * deleted. The result is that last delete only, which is false if anything inside remained; a
	 * plain file is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(dir, children[i]);
				if (file.isDirectory()) {
					deleteDir(new File(dir, children[i]));
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Opens a chooser for audio picks with request code 9901, then holds the callback open with a
	 * keep-alive NO_RESULT until onActivityResult replies.
	 */
	public void chooseFile(CallbackContext callbackContext) {
		Intent chooseFile;
		Intent intent;
		chooseFile = new Intent(Intent.ACTION_PICK);
		chooseFile.setType("audio/*");
		intent = Intent.createChooser(chooseFile, "Select File");
		cordova.startActivityForResult(this, intent, 9901);
		PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
		pr.setKeepCallback(true);
		callbackContext.sendPluginResult(pr);

	}

	/**
	 * Simple method to restart app.
	 * 
	 * @param mContext
	 *            , Pass a valid Context here
	 * 
	 * */
	public static void restartApp(Context mContext) {
		// Wraps the launch intent in a PendingIntent, asks AlarmManager to fire it 100 ms from
		// now, and then ends the process with System.exit(0), so the activity starts fresh.
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code. Each
		// failure path is only logged, and the app keeps running.
		try {
			if (mContext != null) {
				PackageManager pm = mContext.getPackageManager();
				if (pm != null) {
					Intent mStartActivity = pm
							.getLaunchIntentForPackage(mContext.getPackageName());
					if (mStartActivity != null) {
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						int mPendingIntentId = 223344;
						PendingIntent mPendingIntent = PendingIntent
								.getActivity(mContext, mPendingIntentId,
										mStartActivity,
										PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = (AlarmManager) mContext.getSystemService(
								Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC,
								System.currentTimeMillis() + 100,
								mPendingIntent);
						System.exit(0);
					} else {
						Log.e(TAG,
								"Was not able to restart application, mStartActivity null");
					}
				} else {
					Log.e(TAG,
							"Was not able to restart application, PM null");
				}
			} else {
				Log.e(TAG,
						"Was not able to restart application, Context null");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Was not able to restart application");
		}
	}

	/**
	 * Starts the launch activity of PACKAGE_NAME with FLAG_ACTIVITY_CLEAR_TOP inside the current
	 * process, without the alarm-and-exit step of restartApp.
	 */
	public static void restartApp2(Context context,String PACKAGE_NAME)
	{
	    Intent mStartActivity = 
	    context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
	    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    context.startActivity(mStartActivity);    
	}

	/**
	 * Tries the store app's "market:" link first; when no activity handles that scheme,
	 * ActivityNotFoundException leads to the same listing opened as a web page.
	 */
	private void loadInstallUnlockerApp() {
		cordova.getActivity().getPackageManager();

		try {
			cordova.getActivity().startActivity(
					new Intent(
							"android.intent.action.VIEW",
							Uri.parse("market://details?id=com.zenrolio.animationmaker.unlocker")));
		} catch (ActivityNotFoundException anfe) {
			cordova.getActivity().startActivity(
					new Intent(
							"android.intent.action.VIEW",
							Uri.parse("https://play.google.com/store/apps/details?id=com.zenrolio.animationmaker.unlocker")));

		}
	}

	/**
	 * True only when the package is installed and its application is enabled; getPackageInfo
	 * throws NameNotFoundException for a missing package, which yields false.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = cordova.getActivity().getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = pm.getApplicationInfo(uri, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
			e.printStackTrace();
		}
		return app_installed;
	}



	/**
	 * Built on the UI thread as a horizontal bar that touches cannot dismiss; the keep-alive OK
	 * lets setProgress and hideProgress keep reporting on the same callback.
	 */
	private void showProgress(final String title, final String options) {

		
		Runnable runnable = new Runnable() {
			public void run() {
				progressIndicator = new ProgressDialog(cordova.getActivity());
				progressIndicator.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressIndicator.setTitle(title);
				progressIndicator.setCancelable(false);
				progressIndicator.setCanceledOnTouchOutside(false);
				progressIndicator.show();
				PluginResult result = new PluginResult(
						PluginResult.Status.OK,
						"(Cordova ProgressView) (show) OK");
				result.setKeepCallback(true);
				callbackContext.sendPluginResult(result);
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
	}

	/**
	 * Parses progress on the UI thread, so "40" sets 40 on the dialog's default range of 0 to 100.
	 */
	private void setProgress(final String progress) {
		Runnable runnable = new Runnable() {
			public void run() {
				progressIndicator.setProgress(Integer.valueOf(progress));
				PluginResult result = new PluginResult(PluginResult.Status.OK,
						"(Cordova ProgressView) (setProgress) OK");
				result.setKeepCallback(true);
				callbackContext.sendPluginResult(result);
			}
		};
		cordova.getActivity().runOnUiThread(runnable);
	}

	/**
	 * Replies only when a dialog was showing; clearing the field turns a second call into a no-op.
	 */
	public void hideProgress() {
		Runnable runnable = new Runnable() {
			public void run() {
				if (progressIndicator != null) {
					progressIndicator.dismiss();
					progressIndicator = null;
					PluginResult result = new PluginResult(PluginResult.Status.OK,
							"(Cordova ProgressView) (setProgress) OK");
					result.setKeepCallback(true);
					callbackContext.sendPluginResult(result);
				}
			}
		};
		cordova.getActivity().runOnUiThread(runnable);
	}

	/**
	 * Prompts for a name and strips \ / : * ? " < > |, so "My/Walk?" becomes "MyWalk" and
	 * newFolder "4" yields "Project4_MyWalk". An existing folder still counts as success. A failed
	 * mkdirs replies ERROR "Cancel", and the Cancel button replies OK "Cancel".
	 */
	void doRunAddFolder(final String newFolder) {

		AlertDialog.Builder alert = new AlertDialog.Builder(cordova.getActivity());

		alert.setTitle("Enter project name");
		final EditText input = new EditText(cordova.getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setMaxLines(1);
		alert.setView(input);

		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String folderName = input.getText().toString();
						n_folderName = folderName.replaceAll("[\\\\/:*?\"<>|]",
								"");
						String projFolderName = "Project" + newFolder + "_"
								+ n_folderName;

						String DataFolderPath = Environment
								.getExternalStorageDirectory().toString()
								+ dataFolder + File.separator + projFolderName;
						File file = new File(DataFolderPath);
						boolean success = true;

						if (!file.exists()) {
							success = file.mkdirs();
						}
						if (success) {
							responseText = projFolderName;

							callbackContext
									.sendPluginResult(new PluginResult(
											PluginResult.Status.OK,
											responseText));

						} else {

							responseText = "Cancel";
							callbackContext
									.sendPluginResult(new PluginResult(
											PluginResult.Status.ERROR,
											responseText));
						}

					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Canceled.
						responseText = "Cancel";
						callbackContext
								.sendPluginResult(new PluginResult(
										PluginResult.Status.OK,
										responseText));

						dialog.cancel();
					}
				});

		alert.show();

	}

	/**
	 * Stores the trace folder in prjTracePath.txt of the project named by prjCurDataPath, and does
	 * nothing when that path leaves the data folder.
	 */
	void doSaveProjectTraceInfo(String txtvalue) {
		String projname = prjCurDataPath;
		String DataFolderPath = Environment.getExternalStorageDirectory()
				.toString() + dataFolder + "/" + projname;
		File file = new File(DataFolderPath);
		if (!isInDataFolder(file)) {
			return;
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		File gpxfile = new File(file, "prjTracePath.txt");
		try {
			gpxfile.createNewFile();

			FileOutputStream fos = new FileOutputStream(gpxfile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);
			myOutWriter.append(txtvalue);

			myOutWriter.close();
			fos.close();
		} catch (IOException e) {
			// Sent before the caller's OK, which Cordova then drops, so the page
			// learns that the folder was not saved.
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Lines are joined without separators, so the file reads as a single path; a missing or
	 * unreadable file restores the default folder.
	 */
	void doLoadProjectTraceInfo(String folderPath, String fileName) {
		File file = new File(folderPath, fileName);
		if (!file.exists()) {
			prjTraceImgpath = prjTraceImgpathPrev;
		} else {
			StringBuilder text = new StringBuilder();
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String line;

				while ((line = br.readLine()) != null) {
					text.append(line);
				}
				prjTraceImgpath = text.toString();

			} catch (IOException e) {
				prjTraceImgpath = prjTraceImgpathPrev;
			}
		}
	}

	/**
	 * A missing file replies the literal text "null". Otherwise each line is followed by '\n', so
	 * "a\nb" comes back as "a\nb\n", and a read error replies ERROR "Cancel"; every branch sends
	 * without keepCallback.
	 */
	void doLoadProjectText(String folderPath, String fileName) {

		File file = new File(folderPath, fileName);
		if (!file.exists()) {
			responseText = "null";
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
					responseText));
		} else {
			StringBuilder text = new StringBuilder();

			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String line;

				int lc1 = 0;
				while ((line = br.readLine()) != null) {
					if (lc1 == 0) {
						lc1++;
					}
					text.append(line);
					text.append('\n');
				}
				responseText = text.toString();

				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, responseText));

			} catch (IOException e) {
				responseText = "Cancel";
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.ERROR, responseText));
			}
		}

	}

	/**
	 * Streams the raw resource into targetLocation and, when both streams opened, sets mode 777
	 * through doChmod; if getFileOutputStream fails it returns null and nothing is copied.
	 */
	public static void installBinaryFromRaw(Context context, int resourceId,
			File targetLocation) {
		InputStream fileStream = context.getResources().openRawResource(
				resourceId);
		OutputStream outputStream = getFileOutputStream(targetLocation);
		if (fileStream != null && outputStream != null) {
			pipeStreams(fileStream, outputStream);
			try {
				fileStream.close();
				outputStream.close();
			} catch (IOException e) {
				Log.e(TAG, "Failed to close streams!", e);
			}
			doChmod(targetLocation, 777);

		}
	}

	public static OutputStream getFileOutputStream(File file) {

		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "File not found attempting to stream file.", e);
			return null;
		}
	}

	/**
	 * Copies in IO_BUFFER_SIZE chunks until read returns 0, or -1 at end of stream; an I/O error
	 * is logged, and what was already written stays.
	 */
	public static void pipeStreams(InputStream fileStream,
			OutputStream outputStream) {
		int read;
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		try {
			while ((read = fileStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Log.e(TAG, "Error writing stream.", e);
		}

	}

	/**
	 * mode is appended as decimal digits, so 777 produces "chmod 777 <path>", which chmod reads as
	 * octal; the command is started without waiting for it to finish.
	 */
	public static void doChmod(File file, int mode) {
		String chmod = "chmod";
		StringBuilder command = new StringBuilder();
		command.append(chmod);
		command.append(' ');
		command.append(mode);
		command.append(' ');
		command.append(file.getAbsolutePath());
		try {
			Runtime.getRuntime().exec(command.toString());
		} catch (IOException e) {

			Log.e(TAG, "Error performing chmod", e);
		}
	}

	/**
	 * Uses the same request code, 100, as openCamera, so its result goes through the same branch
	 * of onActivityResult.
	 */
	public void openCamera33() {

		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File file = null;
		try {
			file = createImageFile();
		} catch (IOException e) {
			Log.i("TraceDrawBook", "IOException");
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

		cordova.startActivityForResult(this, cameraIntent, 100);

	}

	/**
	 * Creates the output file first, so selectedImagePath and selectedImageName already name the
	 * photo when request 100 returns. With no camera activity, or when the file cannot be created,
	 * nothing starts, and the page keeps only its keep-alive.
	 */
	private void openCamera() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(cordova.getActivity()
				.getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				Log.i("TraceDrawBook", "IOException");
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				Uri photoURI = Uri.fromFile(photoFile);

				// save full image to larger file
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

				imageUri = Uri.fromFile(photoFile);

				try {

					if (cordova != null) {
						if (takePictureIntent.resolveActivity(cordova
								.getActivity().getPackageManager()) != null) {
							cordova.startActivityForResult(this,
									takePictureIntent, 100);

						} else {
							LOG.d("Log_Tag_CmrInt",
									"Error: You don't have a default camera.  Your device may not be CTS complaint.");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * OK sends the field's text, e.g. "12"; Cancel only closes the dialog and sends nothing.
	 */
	private void doLoadSettOpt(String curSel) {
		AlertDialog.Builder alert = new AlertDialog.Builder(cordova.getActivity());
		alert.setTitle("Settings Frame/second (Fps) :");

		final EditText input = new EditText(cordova.getActivity());
		input.setText(curSel);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		input.setSelection(input.getText().length());
		alert.setView(input);

		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						responseText = "" + input.getText();

						callbackContext.sendPluginResult(new PluginResult(
								PluginResult.Status.OK, responseText));

						dialog.dismiss();
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Canceled.
						dialog.dismiss();
					}
				});
		AlertDialog menuAlert = alert.create();
		menuAlert.show();

	}

	/**
	 * Reads the whole file and Base64-encodes it. A directory or a missing path gives length 0 and
	 * an empty string, so a folder path "x/" becomes "x/," once the callers append it.
	 */
	private String getBase64Val(String filex) {

		File file = new File(filex);
		byte[] bytes = new byte[file.isFile() ? (int) file.length() : 0];
		try {
			BufferedInputStream buf = new BufferedInputStream(
					new FileInputStream(file));
			buf.read(bytes, 0, bytes.length);
			buf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String baseStr = Base64.encodeToString(bytes, Base64.DEFAULT);

		return baseStr;

	}

	/**
	 * Creates a unique empty ".jpg" in the public Pictures folder, named "JPEG_" plus a
	 * yyyyMMdd_HHmmss timestamp, an underscore and the random digits createTempFile adds. It
	 * records the path and name for the camera result.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File f = File.createTempFile(imageFileName, ".jpg",
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		selectedImagePath = f.getAbsolutePath();

		selectedImageName = f.getName();
		return f;
	}

	/**
	 * Gallery picks return as request 200 with a content URI.
	 */
	private void openGallery() {
		Intent gallIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		cordova.startActivityForResult(this, gallIntent, 200);

	}

	/**
	 * Inflates the alertexitverify layout; Exit sends "Yes" and Cancel sends "", both ending the
	 * request.
	 */
	void doLoadAlertExitVerify() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(cordova.getActivity());
		LayoutInflater inflater = LayoutInflater.from(cordova.getActivity());

		View dialogView = inflater.inflate(R.layout.alertexitverify, null);

		dialog.setView(dialogView);

		dialog.setTitle("");

		final AlertDialog ad = dialog.show();

		dialog.setCancelable(true);

		Button btnExit = (Button) dialogView.findViewById(R.id.btnExit);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
				callbackContext
						.sendPluginResult(new PluginResult(
								PluginResult.Status.OK,
								"Yes"));
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
			}
		});
	}

	/**
	 * Shows the settings layout with the notify toggle preset from "curNotify", which is false
	 * when unset. Toggling saves at once with commit, and the three buttons open the rating page,
	 * the about dialog and a feedback form.
	 */
	void doLoadAlertAppSettings() {
		Boolean curNotify = cordova.getActivity()
				.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getBoolean("curNotify", false);
		AlertDialog.Builder dialog = new AlertDialog.Builder(cordova.getActivity());
		LayoutInflater inflater = LayoutInflater.from(cordova.getActivity());

		View dialogView = inflater.inflate(R.layout.alertsettings, null);

		dialog.setView(dialogView);

		dialog.setTitle("");
		dialog.show();

		Button btnRateUs = (Button) dialogView.findViewById(R.id.btnRateUs);
		Button btnAboutUs = (Button) dialogView.findViewById(R.id.btnAboutUs);
		Button btnproblemReport = (Button) dialogView.findViewById(R.id.btnproblemReport);

		ToggleButton toggle = (ToggleButton) dialogView.findViewById(R.id.toggleButton);
		toggle.setChecked(curNotify);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				sharedpreferences = cordova.getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putBoolean("curNotify", isChecked);
				editor.commit();
			}
		});

		btnRateUs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadRateUsApp();

			}
		});

		btnAboutUs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadAboutUsApp();

			}
		});

		btnproblemReport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				cordova.getActivity().startActivity(
						new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/viewform")));

			}
		});
	}
	
	
    /**
     * Shows the installed version name and wires the privacy and all-apps buttons to external
     * pages; the privacy button's text is underlined through its paint flags.
     */
    void loadAboutUsApp(){
	
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				cordova.getActivity());
		LayoutInflater inflater = LayoutInflater.from(cordova.getActivity());

		View dialogView = inflater.inflate(R.layout.alertaboutus, null);

		dialog.setView(dialogView);

		dialog.setTitle("");
		dialog.show();

		Button btnprivacy = (Button) dialogView
				.findViewById(R.id.btnprivacy);
		
		btnprivacy.setPaintFlags( btnprivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		String version = "";
		int verCode = 0;
		try {
			 PackageInfo pInfo = cordova.getActivity()
			 .getPackageManager()
			 .getPackageInfo(
			 cordova.getActivity()
			 .getPackageName(), 0);

			version = pInfo.versionName;
			verCode = pInfo.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TextView text = (TextView) dialogView.findViewById(R.id.dspVer);
		text.setText("Version : "+version);

		Button btnallapps = (Button) dialogView
				.findViewById(R.id.btnallapps);
		
        
		btnprivacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cordova.getActivity().startActivity(
						new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.vendor.example/privacy2.html")));

			}
		});

		
		btnallapps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cordova.getActivity().startActivity(
						new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/developer?id=example_developer&hl=en")));

			}
		});
		
	}


	/**
	 * Reduced form of the settings dialog that wires only the rating button.
	 */
	void doLoadAlertAppSettings2() {

		LayoutInflater inflater = LayoutInflater
				.from(cordova.getActivity());

		View dialogView = inflater.inflate(R.layout.alertsettings, null);

		Button btnRateUs = (Button) dialogView.findViewById(R.id.btnRateUs);

		AlertDialog.Builder dialog1 = new AlertDialog.Builder(
				cordova.getActivity());
		dialog1.setTitle("");

		dialog1.setView(dialogView);
		dialog1.show();

		btnRateUs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadRateUsApp();
			}
		});

	}

	/**
	 * Uses the same store-then-web fallback as loadInstallUnlockerApp, for this app's own listing.
	 */
	private void loadRateUsApp() {
		try {
			cordova.getActivity().startActivity(
					new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.zenrolio.animationmaker")));
		} catch (ActivityNotFoundException anfe) {
			cordova.getActivity().startActivity(
					new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.zenrolio.animationmaker")));

		}
	}

	/**
	 * Passes the current trace folder as "location", and the result comes back as request 308.
	 */
	void doRunSearchPageVideo() {
		Context mContext = cordova.getActivity().getApplicationContext();
		Intent mainIntent = new Intent(mContext, videoChooser.class);
		Bundle b = new Bundle();
		b.putString("location", prjTraceImgpath);

		mainIntent.putExtras(b);
		cordova.startActivityForResult(this, mainIntent, 308);
	}

	/**
	 * Passes the current trace folder as "location", and the result comes back as request 300.
	 */
	void doRunSearchPage() {
		Context mContext = cordova.getActivity().getApplicationContext();

		Intent mainIntent = new Intent(mContext, pageSearch.class);
		Bundle b = new Bundle();

		b.putString("location", prjTraceImgpath);
		mainIntent.putExtras(b);
		cordova.startActivityForResult(this, mainIntent, 300);
	}

	/**
	 * Passes the previous trace file and the trace folder, and the result comes back as request
	 * 330.
	 */
	void doRunTracePage(String imgpath) {
		Context mContext = cordova.getActivity().getApplicationContext();
		Intent mainIntent = new Intent(mContext, tracePage.class);
		Bundle b = new Bundle();
		b.putString("prevTracefile", imgpath);
		b.putString("location", prjTraceImgpath);

		mainIntent.putExtras(b);
		cordova.startActivityForResult(this, mainIntent, 330);
	}

	/**
	 * Opens the folder browser at the trace folder, and the result comes back as request 400 with
	 * a full path.
	 */
	public void openFolder() {
		Context mContext = cordova.getActivity().getApplicationContext();
		Intent mainIntent = new Intent(mContext, AndroidCustomGalleryActivity.class);
		Bundle b = new Bundle();
		b.putString("location", prjTraceImgpath);

		mainIntent.putExtras(b);

		cordova.startActivityForResult(this, mainIntent, 400);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Moves the camera photo from Pictures into the trace folder under the same name, then
		// replies with "path,base64" of the moved file.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			File gpxfolder = new File(Environment
					.getExternalStorageDirectory() + "/_tracePics");

			gpxfolder = new File(prjTraceImgpath);
			if (!gpxfolder.exists()) {
				gpxfolder.mkdirs();
			}
			File from = new File(selectedImagePath);
			File to = new File(prjTraceImgpath + selectedImageName);
			from.renameTo(to);

			selectedImagePath = Environment
					.getExternalStorageDirectory()
					+ "/_tracePics/"
					+ selectedImageName;

			selectedImagePath = prjTraceImgpath
					+ selectedImageName;

			selectedImagePath = selectedImagePath + ","+ getBase64Val(selectedImagePath);

			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, selectedImagePath));

		}
		 
		// page search Selected..
		else if (resultCode == Activity.RESULT_OK && requestCode == 300) {

			// The search page returns only a file name; the reply is its full path in the trace
			// folder, without Base64 content.
			selectedImageName = data.getStringExtra("result");

			selectedImagePath = Environment
					.getExternalStorageDirectory()
					+ "/_tracePics/"
					+ selectedImageName;
			selectedImagePath = prjTraceImgpath
					+ selectedImageName;
			
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, selectedImagePath));	
			
			}
			
	

		// video file Image Selected..
		if (resultCode == Activity.RESULT_OK && requestCode == 308) {
			// A frame chosen from a video is looked up in the trace folder, and the reply is
			// "path,base64".
			selectedImageName = data.getStringExtra("result");

			selectedImagePath = Environment
					.getExternalStorageDirectory()
					+ "/_tracePics/"
					+ selectedImageName;
			selectedImagePath = prjTraceImgpath + selectedImageName;
			selectedImagePath = selectedImagePath + ","+ getBase64Val(selectedImagePath);
			
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, selectedImagePath));
		}

		// tracePage Selected..
		else if (resultCode == Activity.RESULT_OK && requestCode == 330) {

			// A trace-page result is handled like the video frame: its path in the trace folder
			// plus its Base64 content.
			selectedImageName = data.getStringExtra("result");

			selectedImagePath = Environment
					.getExternalStorageDirectory()
					+ "/_tracePics/"
					+ selectedImageName;
			selectedImagePath = prjTraceImgpath+ selectedImageName;
			selectedImagePath = selectedImagePath + ","+ getBase64Val(selectedImagePath);

			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, selectedImagePath));
		}

		// gallery page Selected..
		else if (resultCode == Activity.RESULT_OK && requestCode == 400) {
			// The gallery browser returns a full path, which is used as given.
			selectedImagePath = data.getStringExtra("result");
			selectedImagePath = selectedImagePath + ","+ getBase64Val(selectedImagePath);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, selectedImagePath));

		}

		else if (requestCode == 5012) {
			// Only a successful pick with a "data" extra replies. The folder gets a trailing
			// slash, becomes the trace folder and is saved into the current project; because it is
			// a directory, getBase64Val adds an empty string, giving e.g. "/sdcard/pics/,".
			if (resultCode == Activity.RESULT_OK && data.hasExtra("data")) {
				String folderLocation = data.getExtras().getString("data");

				selectedImagePath = folderLocation + "/";
				prjTraceImgpath = folderLocation + "/";
				selectedImagePath = selectedImagePath + ","+ getBase64Val(selectedImagePath);

				doSaveProjectTraceInfo(prjTraceImgpath);

				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, selectedImagePath));
			}
		}

		// AUDIO SELECTION
		else if (requestCode == 9901) {

			// The picked audio item's file path comes from the media DATA column; a cancel sends
			// NO_RESULT, and any other code is sent as an error.
			if (resultCode == Activity.RESULT_OK) {
				selectedImagePath = getPathAudio(data.getData());

				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, selectedImagePath));

			} else if (resultCode == Activity.RESULT_CANCELED) {

				PluginResult resultx = new PluginResult(
						PluginResult.Status.NO_RESULT);

				callbackContext.sendPluginResult(resultx);

			} else {

				callbackContext.error(resultCode);
			}
		}

		
		// gallery page Selected..
						if (resultCode == Activity.RESULT_OK && requestCode == 200) {
		                    // The gallery URI is resolved to a file path through the DATA column
		                    // before its bytes are read.
		                    Uri selectedImageUri = data.getData();
							selectedImagePath = getPathFromURI(selectedImageUri);
							selectedImagePath = selectedImagePath + "," + getBase64Val(selectedImagePath);
							callbackContext.sendPluginResult(new PluginResult( PluginResult.Status.OK, selectedImagePath));

						}
		
	}

	/**
	 * Returns the DATA column of the first row, or null when the query yields no cursor.
	 */
	public String getPathAudio(Uri uri) {
		String[] projection = { MediaStore.Audio.Media.DATA };
		Cursor cursor = cordova.getActivity().getContentResolver()
				.query(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			cursor.close();
			return path;
		} else
			return null;
	}

	/**
	 * Returns null when the cursor has no rows.
	 */
	public String getPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = cordova.getActivity().getContentResolver()
				.query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Queries every column and reads DATA from the first row.
	 */
	public String getFolderPathFromURI(Uri contentUri) {
	
		  String res = null;
		  String[] proj = { MediaStore.Images.Media.DATA };
		  Cursor cursor = cordova.getActivity().getContentResolver().query(contentUri, null, null, null, null);
		  
		  if(cursor.moveToFirst()){
		     int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		     res = cursor.getString(column_index);
		  }
		  cursor.close();
		  return res;
		        
		}

	private void doCreateOverlay() {
	}

	private void processResultFromGallery(final Intent data) {
	}

	/**
	 * Keeps non-directory entries whose names start with "playkeyframe_", the JPEG copies SaveJpg
	 * writes, and logs each name it sees.
	 */
	private ArrayList<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<File>();
		File[] files = parentDir.listFiles();
		for (File file : files) {
			if (!file.isDirectory()) {
				Log.d(TAG, "1.=" + file.getName());
				if (file.getName().startsWith("playkeyframe_")) {
					inFiles.add(file);
					Log.d(TAG, "2.=" + file.getName());
				}
			}
		}

		return inFiles;
	}

	public String hardwareMakeVideo(ArrayList<File> inputImages,
			String outPutvideofilePath, String fileName,
			int myFrameWidth, int myFrameHeight, int myBitrateKbps) {
		// Hardware encoding is not available; always reports so.
		return "file not running";
	}

}
