/*
 * Pans one TextureView with one finger and pinch-zooms it with two by resizing its layout params,
 * and mirrors the visible part in a thumbnail with a zoom label. The host forwards each touch
 * event to onTounchHandler; on lift, scaleBorderChecks or moveBorderChecks pulls the view back
 * inside the viewport given by setSize. onReflush then maps the view's position and size onto
 * framedScale. setSize must come before any zoom, and setHumbnail must run for the label and
 * thumbnail to exist.
 */
package com.org.wlt.appsphoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class textScaleSurfacView {

	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;

	private int mode;
	/**
	 * Pinch baseline; moved up after each zoom step, so each further step needs another 5 px of
	 * change.
	 */
	private float twoBeganMoveDistance, twoEndMoveDistance;
	private float touchBeganX, touchBeganY;
	private float MAX_scale = 5f;
	private float scale = 0.04f;
	private TextureView surface;
	private int width, height;
	private int inset = 1;
	private float mScale = 1f;// 缩放值

	private boolean _moveX = false;
	private boolean _moveY = false;

	private TextView scaleText;
	private final static String PX = "x ";
	private final static int BORDER_WIDTH = 8;
	private int thumbWidth, thumbHeight;
	private final static float MIN_scale = 0.7f;
	private DecimalFormat df = new DecimalFormat("#0.00");
	private onDoubleTap doubleTap;
	private GestureDetector gestureDetector;
	private framedScale frame;

	public textScaleSurfacView(TextureView surface) {
		gestureDetector = new GestureDetector(new GestureListener());
		this.surface = surface;
	}

	/**
	 * Fraction of the display used for the thumbnail; only takes effect if set before setHumbnail.
	 */
	private float control_in = 0.2f;

	public void setControl_in_size(float control_in) {
		this.control_in = control_in;
	}

	public void setSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	private int direction = 1;

	/**
	 * mScale is the view width over the viewport width, rounded to two decimals, taken before f is
	 * applied. Example: view 1000 px, width 800 gives 1.25, in range, so f 1.04 sets 1040 px. A
	 * zero width makes the ratio infinite or NaN, which the BigDecimal constructor rejects with
	 * NumberFormatException.
	 */
	private void setScale(float f, int tof) {
		mScale = new BigDecimal((surface.getWidth()) * 1.0f
				/ (width * 1.0f)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		// At exactly MAX_scale only shrinking (tof 0) passes, and at exactly MIN_scale only
		// growing (tof 1), so zoom stays within the limits but can always come back.
		if ((mScale > MIN_scale && mScale < MAX_scale)
				|| (mScale == MAX_scale && tof == 0) || (mScale == MIN_scale && tof == 1)) {
			ViewGroup.LayoutParams layoutParams = surface.getLayoutParams();
			layoutParams.width = (int) (surface.getWidth() * f);
			layoutParams.height = (int) (surface.getHeight() * f);
			surface.setLayoutParams(layoutParams);
		} else if(mScale<MIN_scale){
			ViewGroup.LayoutParams layoutParams = surface.getLayoutParams();
			layoutParams.width=(int) (width * MIN_scale);
			layoutParams.height=(int) (height * MIN_scale);
			surface.setLayoutParams(layoutParams);
			mScale=MIN_scale;
		} else if(mScale>MAX_scale){
			ViewGroup.LayoutParams layoutParams = surface.getLayoutParams();
			layoutParams.width=(int) (width * MAX_scale);
			layoutParams.height=(int) (height * MAX_scale);
			surface.setLayoutParams(layoutParams);
			mScale=MAX_scale;
		}
	}

	public void onTounchHandler(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 设置拖动模式
			touchBeganX = event.getX();
			touchBeganY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			if (mode == DRAG) {
				moveBorderChecks();
			}
			mode = NONE;
			break;
		// Lifting one of two fingers leaves mode NONE rather than DRAG, so the remaining finger
		// does not pan.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			twoBeganMoveDistance = 0;
			scaleBorderChecks();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			// 记录两个手指之间的距离
			twoBeganMoveDistance = spacing(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// 可以拖动，缩放
			if (mode == ZOOM) {
				// Zooms only while the fingers are over 100 px apart and the spacing has changed
				// by more than 5 px; 300 to 310 px gives +10, one grow step.
				if (spacing(event) > 100f) {
					twoEndMoveDistance = spacing(event);
					float d = twoEndMoveDistance - twoBeganMoveDistance;
					if (Math.abs(d) > 5) {
						if (d > 0) {
							// 放大
							setScale(1 + scale, 1);
						} else {
							// 缩小
							setScale(1 - scale, 0);
						}
						twoBeganMoveDistance = twoEndMoveDistance;
					}
				}
			} else if (mode == DRAG) {
				// The offset is measured from the down point, which is not updated during the
				// drag.
				float x = surface.getX() + (event.getX() - touchBeganX);
				float y = surface.getY() + (event.getY() - touchBeganY);
				surface.setX(x);
				surface.setY(y);
			}

			break;

		}
		// Runs for every action, so the label and thumbnail follow each move; the detector sees
		// every event for double taps.
		checkHumbnail();
		gestureDetector.onTouchEvent(event);
	}

	/**
	 * 构建梯度缩小
	 * */
	private void scaleBorderChecks() {
		// A view larger than the viewport both ways keeps its zoom and is only pulled back inside;
		// otherwise it snaps to the viewport size at scale 1 and the origin.
		if (surface.getWidth() > width && surface.getHeight() > height) {
			moveBorderChecks();
		} else {
			ViewGroup.LayoutParams layoutParams = surface.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			surface.setLayoutParams(layoutParams);
			mScale = 1;
			surface.setX(0);
			surface.setY(0);
			if (scaleText != null)
				scaleText.setText(getModulus());

			if (frame != null) {
				frame.reSetSize();
			}
		}
	}

	/**
	 * 移动结束，边界检测
	 * */
	private void moveBorderChecks() {
		_moveX = false;
		_moveY = false;
		float left = surface.getX();
		float top = surface.getY();
		// Allowed X runs from -(view width - width) to 0; view 1200 and width 800 allow -400 to 0,
		// so -500 becomes -400 and 20 becomes 0.
		if (left > 0) {
			left = 0;
			_moveX = true;
		}
		if (top > 0) {
			top = 0;
			_moveY = true;
		}
		// right是X轴上的点大于0就移动至 view的wdith-texurview的width
		// bottom是y轴上的点大于0就移动至view的height-texurview的height

		// right看left 移动的距离最大值是 surface.gwtWidth()-width 也就是left是负值 -（surface.gwtWidth()-width）
		if (left + (surface.getWidth() - width) < 0) {
			_moveX = true;
			left = -1 * (surface.getWidth() - width);
		}
		if (top + (surface.getHeight() - height) < 0) {
			_moveY = true;
			top = -1 * (surface.getHeight() - height);
		}
		if (_moveX)
			surface.setX(left);
		if (_moveY)
			surface.setY(top);
		if (mScale == 1 && frame != null)
			frame.reSetSize();
		if (_moveX || _moveY) {
			onReflush();
		}
	}

	/**
	 * 设置缩略案
	 * */
	public void setHumbnail(RelativeLayout layout, Context context) {
		if (layout != null) {
			// The layout must have a background drawable; alpha 150 is out of 255.
			layout.getBackground().setAlpha(150);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// For 1920 x 1080 at 0.2 this gives 384 x 216; these must be set before framedScale is
			// built, since its constructor reads them.
			thumbWidth = (int) (wm.getDefaultDisplay().getWidth() * control_in);
			thumbHeight = (int) (wm.getDefaultDisplay().getHeight() * control_in);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			scaleText = new TextView(context);
			scaleText.setId(1);
			scaleText.setLayoutParams(layoutParams);
			scaleText.setText(getModulus());
			scaleText.setTextColor(Color.WHITE);
			scaleText.setTextSize(25);
			layout.addView(scaleText);

			frame = new framedScale(context);
			layoutParams = new RelativeLayout.LayoutParams(thumbWidth,
					thumbHeight);
			layoutParams.addRule(RelativeLayout.BELOW, 1);
			frame.setLayoutParams(layoutParams);
			layout.addView(frame);
			layout.invalidate();
		}
	}

	/**
	 * @param event
	 * @return 两点的距离
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only reached in ZOOM mode while two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 更新缩放倍数 裁剪框显示
	 * */
	private void checkHumbnail() {
		if (mode == ZOOM && scaleText != null) {
			scaleText.setText(PX + df.format(mScale));
		}
		if (mode == ZOOM || mode == DRAG) {
			onReflush();
		}

	}

	/**
	 * Maps the surface position into thumbnail coordinates. direction flips the sign when zoomed
	 * in, because left is then negative.
	 */
	private void onReflush() {
		if (mScale > 1) {
			direction = -1;
		} else {
			direction = 1;
		}
		float left = surface.getX();
		float top = surface.getY();
		float _left, _top, _right, _bottom;
		// a and b are the fractions of the view's width and height that fit in the viewport.
		float a = width * 1.0f / surface.getWidth();
		float b = height * 1.0f / surface.getHeight();
		// Example: width 800, view 1600, thumbnail 384 wide, X -400: direction is -1, so _left is
		// 400 * 384 / 1600 + 8 = 104 and _right is 0.5 * 384 - 16 = 176, giving a right edge of
		// 280.
		_left = left * thumbWidth / surface.getWidth() * direction + inset * BORDER_WIDTH;
		_top = top * thumbHeight / surface.getHeight() * direction + inset * BORDER_WIDTH;
		_right = a * thumbWidth - (inset + 1) * BORDER_WIDTH;
		_bottom = b * thumbHeight - (inset + 1) * BORDER_WIDTH;
		if (frame != null) {
			frame.setSize(_left, _top, _right + _left, _bottom + _top);
			frame.invalidate();
		}
	}

	public void setDoubleTap(onDoubleTap tap) {
		doubleTap = tap;
	}

	public void setScaleRate(float scale) {
		this.scale = scale;
	}

	/**
	 * Yellow border at full thumbnail size, with a red rectangle for the visible region.
	 */
	class framedScale extends View {
		private Paint mPaint = new Paint(), nPaint;
		private float left, right, top, bottom;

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
			right = thumbWidth - BORDER_WIDTH;
			bottom = thumbHeight - BORDER_WIDTH;

		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawRect(left, top, right, bottom, nPaint);
			canvas.drawRect(0, 0, thumbWidth, thumbHeight, mPaint);
		}

		public void setSize(float _left, float _top, float _right,
				float _bottom) {
			left = _left;
			top = _top;
			right = _right;
			bottom = _bottom;
		}

		public void reSetSize() {

			left = BORDER_WIDTH;
			top = BORDER_WIDTH;
			right = thumbWidth - BORDER_WIDTH;
			bottom = thumbHeight - BORDER_WIDTH;
			this.invalidate();
		}
	}

	/**
	 * Same value and form as the zoom label: PX, then the number.
	 */
	private String getModulus() {
		return PX + df.format(mScale);
	}

	/**
	 * setScale clamps to this value and tests equality against it.
	 */
	public void setMax(float max) {
		MAX_scale = max;
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Calls the listener if set, then returns the SimpleOnGestureListener default.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (doubleTap != null)
				doubleTap.onDonTap();
			System.out.println("onDoubleTap");
			return super.onDoubleTap(e);
		}

	}

	public interface onDoubleTap {
		public void onDonTap();
	}
}
