/*
 * Test harness that starts MainActivity under Robolectric and sends plugin calls through the
 * bridge object the web view exposes as "_cordovaNative". The constructor runs the "gap_init"
 * prompt to get the bridge secret that every exec and retrieveJsMessages call needs. call sends
 * one CustomPlugin "Page1" action and decodes what comes back at once. answers runs the main
 * looper and drains later replies, and both results pass through decode.
 */
package com.zenrolio.animationmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity and calls CustomPlugin the way a page's cordova.js does. */
class App {
	final MainActivity activity;
	final CordovaWebView appView;
	final SystemWebView webView;
	final ExposedJsApi js;
	final int secret;
	private int calls;

	App() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// appView is a field of CordovaActivity that has no getter here, so reflection reads it.
		java.lang.reflect.Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		appView = (CordovaWebView) f.get(activity);
		webView = (SystemWebView) appView.getView();
		js = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
			}
		});
		// With the text "gap_init:0", the chrome client answers the prompt with the bridge secret.
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView,
				"file:///android_asset/www/index.html", "", "gap_init:0", result);
		secret = Integer.parseInt(result.getStringResult());
	}

	/** Runs Page1 with these args; gives the answers the page gets at once (see answers()). */
	List<String> call(Object... args) throws Exception {
		JSONArray a = new JSONArray();
		for (Object o : args) a.put(o);
		// Each call gets a fresh callback id (cb1, cb2, ...), and decode drops it, so answers
		// compare only status and value.
		return decode(js.exec(secret, "CustomPlugin", "Page1", "cb" + (++calls), a.toString()));
	}

	/** Answers queued since, each as "<S|F><keep><status> <encoded value>", e.g. "S01 sYes". */
	List<String> answers() throws Exception {
		// Idling first lets posted dialog and activity-result callbacks queue their replies before
		// the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		String s;
		while ((s = js.retrieveJsMessages(secret, false)) != null) out.addAll(decode(s));
		return out;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Splits a batch of "<length> <message>" records and stops at '*' or at the end. Null input
	 * gives an empty list. Each message loses its middle part, the callback id, and the limit of 3
	 * keeps spaces inside the value. For example, "12 S01 cb1 sYes" gives "S01 sYes".
	 */
	private static List<String> decode(String s) {
		List<String> out = new ArrayList<String>();
		int i = 0;
		while (s != null && i < s.length() && s.charAt(i) != '*') {
			int sp = s.indexOf(' ', i);
			int len = Integer.parseInt(s.substring(i, sp));
			String msg = s.substring(sp + 1, sp + 1 + len);
			String[] p = msg.split(" ", 3);
			out.add(p.length == 3 ? p[0] + " " + p[2] : msg);
			i = sp + 1 + len;
		}
		return out;
	}
}
