/*
 * Lets a user pan and pinch-zoom a view by changing its position and LayoutParams, and mirrors the
 * visible part in a small thumbnail frame. Touch events through onTounchHandler, or key steps
 * through onKeyMove, set mode to NONE, DRAG or ZOOM, resize through setScale and clamp with
 * moveBorderChecks or scaleBorderChecks so an enlarged view still covers the original area;
 * onReflush then redraws the frame. setSize must come before any event because scale and bounds
 * are measured against it, and setHumbnail builds the overlay and supplies the Activity context
 * newChecke needs.
 */
package com.org.wlt.appsphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ScaleRootView {

	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	private int mode;
	private float touchBeganX;
	private float touchBeganY;
	/**
	 * Upper zoom limit, changeable through setMax; setScale keeps mScale between MIN_scale and
	 * this.
	 */
	private float MAX_scale = 5f;
	private static final float MIN_scale = 0.7f;

	private static final int BORDER_WIDTH = 8;

	private static final String PX = "X ";
	private int originalWidth;
	private int originalHeight;
	/**
	 * Ratio of current to original width rounded to two decimals, shown in scaleText as, for
	 * example, X 1.50.
	 */
	private float mScale = 1f;
	private DecimalFormat df;
	private View rootView;
	private boolean _moveX = false;
	private boolean _moveY = false;

	private int thumbnailWidth;
	private int thumbnailHeight;
	private TextView scaleText;
	private float twoEndMoveDistance;
	/**
	 * Finger spacing at the last applied zoom step; the next step needs a change of more than 5 px
	 * from it.
	 */
	private float twoBeganMoveDistance;

	private Context context;

	private onDoubleTap doubleTap;
	private GestureDetector gestureDetector;

	public interface onDoubleTap {
		void onDonTap();
	}

	/**
	 * The GestureDetector gets every touch event but is used only to report double taps to
	 * doubleTap.
	 */
	public ScaleRootView(View rootView) {
		super();
		df = new DecimalFormat("#0.00");
		gestureDetector = new GestureDetector(new GestureListener());
		this.rootView = rootView;
	}

	/**
	 * setScale divides by the width, so this must be set with the unzoomed, non-zero size before
	 * zooming.
	 */
	public void setSize(int w, int h) {
		originalWidth = w;
		originalHeight = h;
	}

	// 缩放
	private void setScale(float scale, int s) {
		BigDecimal b = new BigDecimal(rootView.getWidth()
				/ (originalWidth * 1.0f));
		mScale = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		// At exactly MAX_scale only shrinking (s == 0) is allowed, at exactly MIN_scale only
		// growing (s == 1). Once past, the min and max branches reset to the original size times
		// the limit.
		if ((mScale > MIN_scale && mScale < MAX_scale)
				|| (mScale == MAX_scale && s == 0) || (mScale == MIN_scale && s == 1)) {

			// mScale reflects the size before this step, since new LayoutParams change getWidth
			// only after layout. With original 1000 px, 4980 px (4.98) grows to 5179; the next
			// call sees 5.18 and snaps to 5000, where further growing is refused.
			ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
			layoutParams.width = (int) (rootView.getWidth() * scale);
			layoutParams.height = (int) (rootView.getHeight() * scale);
			rootView.setLayoutParams(layoutParams);

		} else if (mScale < MIN_scale) {
			ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
			layoutParams.width = (int) (originalWidth * MIN_scale);
			layoutParams.height = (int) (originalHeight * MIN_scale);
			rootView.setLayoutParams(layoutParams);
			mScale = MIN_scale;
		} else if (mScale > MAX_scale) {
			ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
			layoutParams.width = (int) (originalWidth * MAX_scale);
			layoutParams.height = (int) (originalHeight * MAX_scale);
			rootView.setLayoutParams(layoutParams);
			mScale = MAX_scale;
		}
	}

	/**
	 * Each ZOOM step changes the size by the fixed factor 1 ± scale whatever the finger distance;
	 * every event then refreshes the thumbnail and goes to the double-tap detector.
	 */
	public void onTounchHandler(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchBeganX = event.getX();
			touchBeganY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger sets NONE rather than DRAG, so the remaining finger cannot pan
			// until a new ACTION_DOWN, and the later ACTION_UP skips moveBorderChecks.
			mode = NONE;
			twoBeganMoveDistance = 0;
			scaleBorderChecks();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			if (touchBack != null) {
				touchBack.onToback(ZOOM);
			}
			twoBeganMoveDistance = spacing(event);
			break;

		case MotionEvent.ACTION_UP:
			if (mode == DRAG) {
				moveBorderChecks();
			}
			mode = NONE;
			if (touchBack != null) {
				touchBack.onToback(NONE);
			}

			System.out.println("w:" + originalWidth + " h:" + originalHeight);

			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				// Steps are ignored while the fingers are 100 px apart or closer.
				if (spacing(event) > 100) {
					twoEndMoveDistance = spacing(event);
					float f = twoEndMoveDistance - twoBeganMoveDistance;
					if (Math.abs(f) > 5) {
						if (f > 0) {
							setScale(1 + scale, 1);
						} else {
							setScale(1 - scale, 0);
						}
						twoBeganMoveDistance = twoEndMoveDistance;
					}

				}
			} else if (mode == DRAG) {
				// touchBeganX/Y stay at the down point, so each move adds the finger's offset from
				// that point to the view's current position.
				float xx = rootView.getX() + (event.getX() - touchBeganX);
				float yy = rootView.getY() + (event.getY() - touchBeganY);
				rootView.setX(xx);
				rootView.setY(yy);
			}
			break;

		default:
			break;
		}

		checkHumbnail();
		gestureDetector.onTouchEvent(event);

	}

	public int getMode() {
		return mode;
	}

	/**
	 * After a pinch, a view no larger than its original size in either dimension snaps back to
	 * original size at the origin; a larger one is only clamped into bounds.
	 */
	private void scaleBorderChecks() {
		System.out.println("surface.getwidth:" + rootView.getWidth()
				+ "____w:" + originalWidth);
		System.out.println("surfade.getheight:" + rootView.getHeight()
				+ "_--h:" + originalHeight);
		if (rootView.getWidth() <= originalWidth
				|| rootView.getHeight() <= originalHeight) {
			reSetView();
		} else {
			moveBorderChecks();
		}

	}

	public void reSetView() {
		ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
		layoutParams.width = originalWidth;
		layoutParams.height = originalHeight;
		rootView.setLayoutParams(layoutParams);
		mScale = 1f;
		rootView.setX(0f);
		rootView.setY(0f);
		if (scaleText != null) {
			scaleText.setText(getModulus());
		}
		if (roundCase != null) {
			roundCase.reSetSize();
		}
	}

	/**
	 * Keeps x between -(width - originalWidth) and 0, and y likewise, so the zoomed view covers
	 * the original area. With width 1500 and original 1000, x = 200 becomes 0 and x = -700 becomes
	 * -500.
	 */
	private void moveBorderChecks() {
		_moveX = false;
		_moveY = false;
		float x = rootView.getX();
		float y = rootView.getY();
		float newX = x;
		float newY = y;
		if (x > 0) {
			newX = 0;
			_moveX = true;
		}
		if (y > 0) {
			newY = 0;
			_moveY = true;

		}
		// For a view narrower than the original both tests can hold and this later one wins: width
		// 800, original 1000, x = 50 ends at 200.
		if ((x + (rootView.getWidth() - originalWidth)) < 0) {
			newX = (rootView.getWidth() - originalWidth) * (-1);
			_moveX = true;
		}

		if ((y + (rootView.getHeight() - originalHeight)) < 0) {
			newY = (rootView.getHeight() - originalHeight) * (-1);
			_moveY = true;
		}

		if (_moveX) {
			rootView.setX(newX);
		}

		if (_moveY) {
			rootView.setY(newY);
		}

		// At exactly 1x the thumbnail frame is reset to its full inset size.
		if (mScale == 1) {
			if (roundCase != null) {
				roundCase.reSetSize();
			}
		}

		if (_moveX || _moveY) {
			onReflush();
		}
	}

	/**
	 * Thumbnail size is control_in times the display size, e.g. 0.20 of 1920×1080 gives 384×216,
	 * so setControl_in_size must come first. The layout must have a background, whose alpha
	 * becomes 150.
	 */
	public void setHumbnail(RelativeLayout layout, Context context) {
		this.context = context;
		RelativeLayout.LayoutParams layoutParams;
		if (layout != null) {
			layout.getBackground().setAlpha(150);
			WindowManager wManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			thumbnailWidth = (int) (wManager.getDefaultDisplay().getWidth() * control_in);
			thumbnailHeight = (int) (wManager.getDefaultDisplay().getHeight() * control_in);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			scaleText = new TextView(context);
			// Id 1 is the anchor that RelativeLayout.BELOW uses to put the thumbnail under the
			// text.
			scaleText.setId(1);
			scaleText.setLayoutParams(layoutParams);
			scaleText.setText(getModulus());
			scaleText.setTextColor(Color.WHITE);
			scaleText.setTextSize(25f);
			layout.addView(scaleText);

			roundCase = new framedScale(context);
			layoutParams = new RelativeLayout.LayoutParams(thumbnailWidth,
					thumbnailHeight);
			layoutParams.addRule(RelativeLayout.BELOW, 1);
			roundCase.setLayoutParams(layoutParams);
			layout.addView(roundCase);

			layout.invalidate();
		}

	}

	/**
	 * Only ZOOM updates the text and only ZOOM or DRAG redraws the frame, so once ACTION_UP sets
	 * NONE the frame keeps its last position.
	 */
	private void checkHumbnail() {

		if (mode == ZOOM && scaleText != null) {
			scaleText.setText(PX + df.format(mScale));
		}
		if (mode == ZOOM || mode == DRAG) {
			onReflush();
		}
	}

	private int direction = 1;
	private int frameCount = 1;

	/**
	 * Maps the view's offset and the visible fraction into thumbnail coordinates, inset by
	 * BORDER_WIDTH on each side. For example, at 2x zoom with a 200 px thumbnail,
	 * w = 0.5 × 200 − 16 = 84.
	 */
	private void onReflush() {

		// Zoomed in, an in-bounds offset is zero or negative, so flipping its sign gives a
		// positive position inside the thumbnail.
		if (mScale > 1) {
			direction = -1;
		} else {
			direction = 1;
		}

		float x = rootView.getX();
		float y = rootView.getY();
		float w, h;
		w = (originalWidth * 1.0f) / rootView.getWidth();
		h = (originalHeight * 1.0f) / rootView.getHeight();
		x = x * thumbnailWidth / rootView.getWidth();
		y = y * thumbnailHeight / rootView.getHeight();
		x = x * direction + frameCount * BORDER_WIDTH;
		y = y * direction + frameCount * BORDER_WIDTH;
		w = w * thumbnailWidth - (frameCount + 1) * BORDER_WIDTH;
		h = h * thumbnailHeight - (frameCount + 1) * BORDER_WIDTH;
		if (roundCase != null) {
			roundCase.setSize(x, y, x + w, y + h);
			roundCase.invalidate();
		}
	}

	/**
	 * Draws the visible-region rectangle in red with a 5 px stroke and the thumbnail outline in
	 * yellow at BORDER_WIDTH; the constructor reads thumbnailWidth/Height, so it must be created
	 * after they are computed.
	 */
	class framedScale extends View {

		private Paint mPaint = new Paint();
		private Paint nPaint;

		private float left;
		private float top;
		private float right;
		private float bottom;

		public framedScale(Context context) {
			super(context);
			mPaint.setColor(Color.YELLOW);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(BORDER_WIDTH);
			nPaint = new Paint();
			nPaint.setColor(Color.RED);
			nPaint.setStyle(Paint.Style.STROKE);
			nPaint.setStrokeWidth(5);
			left = BORDER_WIDTH;
			top = BORDER_WIDTH;
			right = thumbnailWidth - BORDER_WIDTH;
			bottom = thumbnailHeight - BORDER_WIDTH;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawRect(left, top, right, bottom, nPaint);
			canvas.drawRect(0, 0, thumbnailWidth, thumbnailHeight, mPaint);
		}

		public void setSize(float l, float t, float r, float b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}

		public void reSetSize() {
			left = BORDER_WIDTH;
			top = BORDER_WIDTH;
			right = thumbnailWidth - BORDER_WIDTH;
			bottom = thumbnailHeight - BORDER_WIDTH;
			invalidate();
		}
	}

	private framedScale roundCase;

	public void setDoubleTap(onDoubleTap doubleTap) {
		this.doubleTap = doubleTap;
	}

	private String getModulus() {
		return PX + df.format(mScale);
	}

	/**
	 * if move ==4 ，scale add ；if move =5 ，scale sub; else move vertical and
	 * horizontal
	 */
	public void onKeyMove(int move) {

		// Moves 0 to 3 shift the view left, up, right or down by scale times its size, e.g. 40 px
		// for a 1000 px width at 0.04, then clamp it. Mode is set to ZOOM so the text and frame
		// update, and it stays ZOOM until a touch event changes it.
		mode = ZOOM;
		float xx = rootView.getWidth() * scale;
		float yy = rootView.getHeight() * scale;
		switch (move) {
		case 0:
			rootView.setX(rootView.getX() - xx);

			break;
		case 1:
			rootView.setY(rootView.getY() - yy);
			break;
		case 2:
			rootView.setX(rootView.getX() + xx);
			break;
		case 3:
			rootView.setY(rootView.getY() + yy);
			break;

		case 4:

			setScale(1 + scale, 1);
			// getWidth still returns the pre-step size here, so newChecke repeats the check after
			// a delay.
			if (rootView.getWidth() <= originalWidth
					|| rootView.getHeight() <= originalHeight) {
				newChecke();
			}

			break;
		case 5:
			setScale(1 - scale, 0);
			if (rootView.getWidth() <= originalWidth
					|| rootView.getHeight() <= originalHeight) {
				newChecke();
			}

			break;

		default:
			break;
		}

		checkHumbnail();

		if (move < 4) {
			moveBorderChecks();
		}
	}

	/**
	 * Waits 30 ms on a new thread, then runs the size check and thumbnail update on the UI thread.
	 * context must be an Activity and is set only by setHumbnail; without it nothing happens.
	 */
	private void newChecke() {
		if (context == null) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("");
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						scaleBorderChecks();
						checkHumbnail();
					}
				});

			};
		}.start();

	}

	/**
	 * Distance between the first two pointers; it is called only while mode is ZOOM, which
	 * requires a second finger down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Fraction of the display size used for the thumbnail; read only in setHumbnail.
	 */
	private float control_in = 0.20f;

	public void setControl_in_size(float control_in) {
		this.control_in = control_in;
	}

	public void setMax(float max) {
		MAX_scale = max;
	}

	public void setScaleRate(float scale) {
		this.scale = scale;
	}

	public interface OnTouchBack {
		void onToback(int mode);
	}

	/**
	 * Told ZOOM when a second finger goes down and NONE on ACTION_UP.
	 */
	private OnTouchBack touchBack;

	public void setTouchBack(OnTouchBack touchBack) {
		this.touchBack = touchBack;

	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (doubleTap != null) {
				doubleTap.onDonTap();
			}
			System.out.println("onDoubleTap");
			return super.onDoubleTap(e);
		}
	}

	/**
	 * Relative size change per zoom step and fraction of the view size per key move; 0.04 means
	 * 4%.
	 */
	private float scale = 0.04f;

}
