/*
 * Sends synthetic touch streams to the DrawView over the web view and checks what reaches the
 * page. Single-finger strokes become sonarTouchFncn calls and two-finger gestures become
 * sonarTouchFncnDbl calls, read back as the web view's last loaded URL. The second test swaps in
 * its own listener to record every event. A stroke reports TouchDown only from its third move on,
 * while a down followed directly by an up reports the tap at its down point.
 */
package com.zenrolio.animationmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PenOverlayTest {

	private App app;

	/**
	 * xy holds one x,y pair per pointer, so four floats make a two-finger event with pointer ids 0
	 * and 1.
	 */
	private String touch(View overlay, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The event goes through the view's normal dispatch, and the returned URL may be one that
		// an earlier event loaded.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		return shadowOf(app.webView).getLastLoadedUrl();
	}

	@Test
	public void penAndTwoFingerEventsReachThePage() throws Exception {
		app = new App();
		View overlay = app.activity.findViewById(R.id.draw_view);

		// The down and the first two moves load nothing; the first reported point is the third
		// move's.
		touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
		touch(overlay, MotionEvent.ACTION_MOVE, 110, 110);
		touch(overlay, MotionEvent.ACTION_MOVE, 120, 120);
		// The pen counts from the third move on; its first point starts the stroke.
		assertEquals("javascript:sonarTouchFncn('TouchDown',130.0,135.0)",
				touch(overlay, MotionEvent.ACTION_MOVE, 130, 135));
		assertEquals("javascript:sonarTouchFncn('TouchMove',140.0,145.0)",
				touch(overlay, MotionEvent.ACTION_MOVE, 140, 145));
		// Up reports zero coordinates, not the last point.
		assertEquals("javascript:sonarTouchFncn('TouchUp',0.0,0.0)",
				touch(overlay, MotionEvent.ACTION_UP, 140, 145));

		touch(overlay, MotionEvent.ACTION_DOWN, 10, 20);
		// Pointer index 1 shifted into the action marks the second finger going down, and this
		// down carries zeros.
		assertEquals("javascript:sonarTouchFncnDbl('TouchDown',0.0,0.0,0.0,0.0)",
				touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 50, 60));
		// Two-finger moves carry both points, first finger then second.
		assertEquals("javascript:sonarTouchFncnDbl('TouchMove',15.0,25.0,55.0,65.0)",
				touch(overlay, MotionEvent.ACTION_MOVE, 15, 25, 55, 65));
		assertEquals("javascript:sonarTouchFncnDbl('TouchUp',0.0,0.0,0.0,0.0)",
				touch(overlay, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 15, 25, 55, 65));
	}

	@Test
	public void cancelEndsTheTwoFingerGestureAndATapIsReportedWhereItIs() throws Exception {
		app = new App();
		DrawView overlay = app.activity.findViewById(R.id.draw_view);
		final List<String> heard = new ArrayList<String>();
		// The replaced listener records calls as text instead of loading pages.
		overlay.setCustomObjectListener(new DrawView.MyCustomObjectListener() {
			public void sonarTouchFncn(String type, PointF p) {
				heard.add(type + " " + p.x + "," + p.y);
			}

			public void sonarTouchFncnDbl(String type, PointF p1, PointF p2) {
				heard.add("two " + type);
			}
		});
		touch(overlay, MotionEvent.ACTION_DOWN, 10, 20);
		touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 50, 60);
		touch(overlay, MotionEvent.ACTION_CANCEL, 10, 20, 50, 60);
		// Cancel during a two-finger gesture sends a two-finger TouchUp.
		assertEquals(Arrays.asList("two TouchDown", "two TouchUp"), heard);

		heard.clear();
		touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
		// The moves go to x = 101, 102 and 103, and only the third one starts the stroke.
		for (int i = 1; i <= 3; i++) touch(overlay, MotionEvent.ACTION_MOVE, 100 + i, 100);
		touch(overlay, MotionEvent.ACTION_UP, 103, 100);
		touch(overlay, MotionEvent.ACTION_DOWN, 300, 310);
		touch(overlay, MotionEvent.ACTION_UP, 300, 310);
		assertEquals(Arrays.asList("TouchDown 103.0,100.0", "TouchUp 0.0,0.0", "TouchDown 300.0,310.0", "TouchUp 0.0,0.0"), heard);
	}
}
