/*
 * Turns touch events into string-named callbacks on a MyCustomObjectListener and paints a cached
 * bitmap to the screen. A single pointer judged to be pen input reports TouchDown, TouchMove and
 * TouchUp with one point. A second pointer switches to the two-point callback, which reports
 * TouchDown, TouchMove with both positions, and TouchUp. State carried between events (the pen
 * flag, the move counter, the stroke start point and the second-pointer flag) decides which
 * callback fires. A listener must be set before the first touch, because it is called without a
 * null check.
 */
package com.zenrolio.animationmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View  {

	/**
	 * True while a pen stroke is running. A qualifying down or move sets it, and an up or a move
	 * with no qualifying pointer clears it.
	 */
	private boolean bPenOn = false;
	private float rdp;
	private float dx;
	private float dy;
	private Bitmap cacheBitmap = null;
	private int currentPenIdx = 0;
	/**
	 * Moves while this is below 3 are not taken as pen input. A down with a nonzero touch major
	 * sets it straight to 3, and an up resets it to 0.
	 */
	private int penMoveCount = 0;
	private float penWidth = 800.0f;
	private boolean typeText = false;
	private String curPoints = "";
	/**
	 * While false, every pointer counts as pen input. When true, only stylus tool types do.
	 */
	public boolean mSonarPenFound = false;
	private float pointX = 0;
	private float pointY = 0;
	/**
	 * Start of the current stroke. (0,0) means no stroke has started, so a stroke that begins
	 * exactly at the origin reads as not started.
	 */
	private float pointXSt = 0;
	private float pointYSt = 0;
	private float pointXEn = 0;
	private float pointYEn = 0;
	private String touchTypeFcn = "";

	ArrayList<String[]> Cmdlist = new ArrayList<String[]>();

	private MyCustomObjectListener listener;
	/**
	 * Reallocated with ten slots on every event. It holds each pointer's X in the current move, by
	 * pointer index.
	 */
	float[] touchMtX ;
	float[] touchMtY ;
	int  touchMtCount = 0;

	boolean secondPointerDown = false;

	public DrawView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public DrawView(Context context){
		super(context);
		listener=null;
	}

	public void setCustomObjectListener(MyCustomObjectListener listener ){
		this.listener = listener;
	}

	public void clearScreen() {
		this.cacheBitmap = newDrawingPaper();
		bPenOn = false;
		this.invalidate();

	}

		/**
		 * action is the raw value with pointer-index bits, so it is compared only with MOVE, UP
		 * and CANCEL, which carry no index. Pointer down and up use the masked value.
		 */
		@Override
	public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
		touchMtX = new float[10];
		touchMtY = new float[10];
		touchMtCount = 0;

			// determine the event action
			int eventAction = event.getActionMasked();

			/*  ACTION_POINTER_DOWN == 5
			 * A non-primary pointer has gone down.
			 * ACTION_POINTER_UP	= 6;
			 * A non-primary pointer has gone up.
			 */
			if (eventAction == MotionEvent.ACTION_POINTER_DOWN ) {
				// A two-pointer TouchDown carries zero points. The real positions follow with
				// TouchMove.
				listener.sonarTouchFncnDbl("TouchDown", new PointF(0, 0), new PointF(0, 0));
				secondPointerDown = true;
				
			}
			else if (eventAction == MotionEvent.ACTION_POINTER_UP  ) {
				listener.sonarTouchFncnDbl("TouchUp", new PointF(0, 0), new PointF(0, 0));
				secondPointerDown = false;

				}

			else if (action == MotionEvent.ACTION_MOVE) {

				MotionEvent.PointerCoords mpc = new MotionEvent.PointerCoords();
				MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
				if (event.getTouchMajor() == 0) {
					penMoveCount++;
				}
				boolean isPen = false;

				for (int i = 0; i < event.getPointerCount(); i++) {


					event.getPointerProperties(i, properties);
					event.getPointerCoords(i, mpc);

					touchMtX[touchMtCount] = event.getX(i);
					touchMtY[touchMtCount] = event.getY(i);
					touchMtCount++;
					// This fires on every iteration from the second pointer on, each time with
					// pointers 0 and 1. Three fingers therefore give two TouchMove calls per
					// event.
					if (touchMtCount >= 2) {// two pointers available
						listener.sonarTouchFncnDbl("TouchMove", new PointF(touchMtX[0], touchMtY[0]), new PointF(touchMtX[1], touchMtY[1]));
					}
					// Pen input only after a few moves and outside a two-finger gesture
					if (penMoveCount < 3 || secondPointerDown) {
						continue;
					}
					if (properties.toolType == MotionEvent.TOOL_TYPE_STYLUS  || !mSonarPenFound) {

						if (bPenOn) {
							int len = event.getHistorySize();

							for (int e = 0; e < len; e++) {
								event.getHistoricalX(e);
								event.getHistoricalY(e);
							}

							pointX = mpc.x;
							pointY = mpc.y;

						} else {
							bPenOn = true;
						}
						pointX = mpc.x;
						pointY = mpc.y;
						pointXEn = mpc.x;
						pointYEn = mpc.y;

						PointF mt2 = new PointF();
						mt2.x = pointX;
						mt2.y = pointY;

						curPoints += pointX + "," + pointY + "=>";

						// The first qualifying move after an up starts the stroke and reports
						// TouchDown at this point. Later moves report TouchMove.
						if((pointXSt == 0) && (pointYSt == 0)) {
							pointXSt = pointX;
							pointYSt = pointY;
							touchTypeFcn = doGetTouchTypeFcn(pointXSt, pointYSt);
							touchTypeFcn = "TouchDown";
							if(!touchTypeFcn.equals("")) {
								listener.sonarTouchFncn(touchTypeFcn, mt2);
							}

						} else {
							listener.sonarTouchFncn("TouchMove", mt2);
						}
						this.invalidate();

						isPen = true;

					}

				}
				// The start point is kept here, so a later qualifying move carries on the same
				// stroke with TouchMove.
				if (!isPen) bPenOn = false;
			}
			else if (event.getActionMasked() != MotionEvent.ACTION_DOWN  && event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN )
			{
				// A cancel from a parent ends the gesture the same way as the last finger's lift.
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				bPenOn = false;
				penMoveCount = 0;
				PointF mt2 = new PointF();
				// The lift position is used only for the TouchDown of a tap that had no moves.
				mt2.x = event.getX();
				mt2.y = event.getY();
				if(!secondPointerDown) {
					// A tap with no moves still gets a TouchDown, where it lifted, before its TouchUp.
					if((pointXSt == 0) && (pointYSt == 0)) {
						pointXSt = pointX;
						pointYSt = pointY;
						touchTypeFcn = doGetTouchTypeFcn(pointXSt, pointYSt);
						touchTypeFcn = "TouchDown";
						listener.sonarTouchFncn(touchTypeFcn, mt2);
					}
				}
				// TouchUp always carries (0,0), not the lift position.
				PointF ptUp = new PointF();
				ptUp.x = 0;
				ptUp.y = 0;

				// Reset start point
				pointXSt = 0;
				pointYSt = 0;
				if(! secondPointerDown) {
					listener.sonarTouchFncn("TouchUp", ptUp);
				}
				else {
					// The second pointer went down and never came up, so the two-pointer gesture ends here.
					listener.sonarTouchFncnDbl("TouchUp", new PointF(0, 0), new PointF(0, 0));

					secondPointerDown = false;
					curPoints = "";

				}
				}
			}
			else {
				// Only ACTION_DOWN reaches here. A contact with a nonzero touch major makes the
				// next move count as pen input at once.
				MotionEvent.PointerCoords mpc = new MotionEvent.PointerCoords();
				MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();

				for (int i = 0; i < event.getPointerCount(); i++) {

					if (event.getTouchMajor() > 0) {
						penMoveCount = 3;

						event.getPointerProperties(i, properties);
						event.getPointerCoords(i, mpc);
						if (properties.toolType == MotionEvent.TOOL_TYPE_STYLUS  || !mSonarPenFound) {


							bPenOn = true;
							pointX = mpc.x;
							pointY = mpc.y;
							pointXSt = mpc.x;
							pointYSt = mpc.y;
							PointF mt2 = new PointF();
							mt2.x = pointX;
							mt2.y = pointY;

							curPoints += pointX + "," + pointY + "=>";

							// The start was just set to this point, so TouchDown is skipped only
							// when the touch lands exactly on (0,0).
							if((pointXSt == 0) && (pointYSt == 0)) {
							} else {
								listener.sonarTouchFncn("TouchDown", mt2);
							}
							this.invalidate();

						}
					}
				} // for
			}
			// Every event is consumed so that the view keeps getting the moves and the up of the
			// gesture.
			return true;
	}

	/**
	 * The stroke width scales with rad times density times 5. For example, rad 2 at density 2
	 * gives 20 px.
	 */
	private void drawLine(float sx, float sy, float dx, float dy, float rad)
	{
		Canvas bitmapCanvas = new Canvas(cacheBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(rad*(getResources().getDisplayMetrics().density * 5.0f));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		bitmapCanvas.drawLine(sx, sy, dx, dy, paint);
		bitmapCanvas.save();
		}

	/**
	 * The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
	 * height. The paper is a faint yellow tint at alpha 35 of 255. penWidth becomes a third of the
	 * width, for example 300 for a 900 px view.
	 */
	private Bitmap newDrawingPaper()
	{
		Bitmap paper = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.YELLOW);
		paint.setAlpha(35);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		Canvas canvas = new Canvas(paper);
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);

		canvas.save();
		this.penWidth = this.getWidth()/3.0f;
		return paper;
	}

	/**
	 * The text is always drawn at (10,100) in 40 px type, with the given coordinates appended
	 * after "<>".
	 */
	private void addText(float x, float y, float rad, String text)
	{
		if(cacheBitmap == null){
			cacheBitmap = newDrawingPaper();
		}
		rdp = rad;

		Canvas bitmapCanvas = new Canvas(cacheBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(40);

		bitmapCanvas.drawText(text+"<>"+x+","+y, 10, 100, paint);
		bitmapCanvas.save();
	}

	/**
	 * The 56×56 square has its top-left corner at the touch point.
	 */
	private void addSquare(float ux, float uy, float rad)
	{
		if(cacheBitmap == null){
			cacheBitmap = newDrawingPaper();
		}
		dx = ux;
		dy = uy;
		Canvas bitmapCanvas = new Canvas(cacheBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		int ic_width = 56;
		int ic_height= 56;

		bitmapCanvas.drawRect(ux, uy, ux+ic_width, uy+ic_height, paint);
		bitmapCanvas.save();
	}

	private void addDrop(float ux, float uy, float rad)
	{
		if(cacheBitmap == null){ cacheBitmap = newDrawingPaper();}
		dx = ux;
		dy = uy;
		rdp = rad;
		Canvas bitmapCanvas = new Canvas(cacheBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// The radius is rad × density × 2.5. For example, rad 4 at density 2 gives 20 px.
		bitmapCanvas.drawCircle(ux, uy, rad*(getResources().getDisplayMetrics().density *25.0f)/10.0f, paint);

		bitmapCanvas.save();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Nothing is drawn until a bitmap exists, for example after clearScreen.
		if(cacheBitmap != null){
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
	}

	/**
	 * Columns are 64 px wide and rows 56 px tall. For example, x=70, y=100 falls in the right
	 * column, second row, and gives touchZoomMinus. Points below 392 in the left column or below
	 * 504 in the right return "". Any x of 128 or more gives TouchDown.
	 */
	private String doGetTouchTypeFcn(float x, float y) { // Maps a touch position to a toolbar command

		String returnString = "";

		if (x < 128) {       // left toolbar
			if (x < 64) {    // left side column

				if (y <= 56) {
					returnString = "touchPencil";
				} else if (y <= 112) {
					returnString = "touchEraser";
				} else if (y <= 168) {
					returnString = "touchClear";
				} else if (y <= 224) {
					returnString = "touchUndo";
				} else if (y <= 280) {
					returnString = "touchRedo";
				} else if (y <= 336) {
					returnString = "touchInsertImage";
				} else if (y <= 392) {
					returnString = "touchPreviewColor";
				}
			} else {         // right side column

				if (y <= 56) {
					returnString = "touchZoomPlus";
				} else if (y <= 112) {
					returnString = "touchZoomMinus";
				} else if (y <= 168) {
					returnString = "touchZoomReset";
				} else if (y <= 224) {
					returnString = "touchZoomPan";
				} else if (y <= 280) {
					returnString = "touchImgShare";
				} else if (y <= 336) {
					returnString = "touchSelectTrace";
				} else if (y <= 392) {
					returnString = "touchAdjustTrace";
				} else if (y <= 448) {
					returnString = "touchToggleTrace";
				} else if (y <= 504) {
					returnString = "touchLoadPages";
				}
			}
		} else {     // in the canvas

			returnString = "TouchDown";

		}

		return returnString;
	}

	// Callbacks for touch events
	public interface MyCustomObjectListener {

		/**
		 * Single-pointer callback for TouchDown, TouchMove and TouchUp. TouchUp always arrives
		 * with (0,0).
		 */
		public void sonarTouchFncn(String eventType, PointF point); // callback

		/**
		 * Two-pointer callback. TouchDown and TouchUp pass (0,0) for both points, and TouchMove
		 * passes the first two pointers.
		 */
		public void sonarTouchFncnDbl(String eventType, PointF point1, PointF point2); // callback

	}

}
