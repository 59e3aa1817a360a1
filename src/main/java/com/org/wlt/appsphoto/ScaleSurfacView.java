/*
 * Lets a SurfaceView be dragged with one finger, zoomed with two fingers, or panned and zoomed in
 * fixed steps by key calls, by rewriting its layout size and x/y position. onTounchHandler
 * receives each touch event and sets a mode (none, drag, zoom) that its move handling reads.
 * setScale resizes the surface, and when fingers lift, scaleBorderChecks or moveBorderChecks snap
 * it back so it covers the viewport. setSize must give the viewport size first, because setScale
 * divides by it and every clamp compares against it. setHumbnail can add a scale label and a
 * thumbnail view, whose red rectangle onReflush moves to show the visible region.
 */
package com.org.wlt.appsphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * @category 实现组件的双指ZOOM ,DRAG 拖拽操作触摸事件
 */
public class ScaleSurfacView {

	/**
	 * 无类型
	 */
	private final int NONE = 0;
	/**
	 * 拖拽
	 */
	private final int DRAG = 1;
	/**
	 * 缩放
	 */
	private final int ZOOM = 2;
	/**
	 * 当前的移动模式
	 */
	private int mode;

	/**
	 * Prefix for the scale label, which reads like "X 1.50".
	 */
	private static final String PX = "X ";

	/**
	 * 最大缩放
	 */
	private float MAX_scale = 5.0f;

	/**
	 * 最小缩放
	 */
	private static final float MIN_scale = 0.7f;
	/**
	 * 双指开始移动图片的距离
	 */
	private float twoBeganMoveDistance;

	/**
	 * 双指移动的结束距离
	 */
	private float twoEndMoveDistance;
	/**
	 * Viewport size from setSize; it is the size at scale 1, the target of reSetView and the base
	 * of both clamps.
	 */
	private int viewWidth, viewHeight;

	/**
	 * Finger position at ACTION_DOWN; it is not updated while dragging, so each move adds the full
	 * offset from this point to the surface's current position.
	 */
	private float touchBeganX, touchBeganY;

	/**
	 * 控制组件
	 */
	private SurfaceView surface;

	/**
	 * BUTTON 移动步长
	 */
	private float scale = 0.04f;

	/**
	 * Multiplies BORDER_WIDTH to inset the red rectangle inside the yellow frame in onReflush.
	 */
	private int frameMultiplier = 1;
	private static final int BORDER_WIDTH = 8;
	/**
	 * 当前缩放
	 */
	private float mScale = 1.0f;

	private boolean _moveX = false, _moveY = false;
	private Context context;
	private TextView scaleText;
	private framedScale roundCase;
	/**
	 * Two decimals with at least one integer digit, so 1.5 shows as "1.50".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");

	/**
	 * Screen size times control_in, set in setHumbnail; for example 1080 × 0.2 gives 216 px.
	 */
	private int thumbWidth, thumbHeight;
	private onDoubleTap doubleTap;
	private GestureDetector gestureDetector = new GestureDetector(
			new GestureListener());
	private float control_in = 0.2f;
    /**
     * Sign applied to the surface offset when it is mapped into thumbnail space; onReflush sets
     * it.
     */
    private int zoomDirection=1;

	public ScaleSurfacView(SurfaceView surface) {
		this.surface = surface;
	}

	public void setSize(int w, int h) {
		this.viewWidth = w;
		this.viewHeight = h;
	}

	@SuppressWarnings("static-access")
	private void setScale(float f, int type) {
		// Scale is the surface's current width over the viewport width, rounded half up to two
		// places, so 1350/900 gives 1.5; the rounding lets the exact == tests against the limits
		// match.
		this.mScale = new BigDecimal(surface.getWidth() * 1.0f
				/ (viewWidth * 1.0f)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		// Inside the range the factor multiplies the current size; at exactly MAX_scale only a
		// shrink (type 0) gets through, so growth stops there, and at exactly MIN_scale only a
		// growth (type 1).
		if ((mScale > MIN_scale && mScale < MAX_scale)
				|| (mScale == MAX_scale && type == 0) || (mScale == MIN_scale && type == 1)) {
			ViewGroup.LayoutParams para = surface.getLayoutParams();
			// For example, a width of 1000 times 1.04 gives 1040; the new size shows in getWidth
			// only after the next layout pass.
			para.width = (int) (surface.getWidth() * f);
			para.height = (int) (surface.getHeight() * f);
			surface.setLayoutParams(para);
		} else if (mScale < MIN_scale) {
			ViewGroup.LayoutParams para = surface.getLayoutParams();
			para.width = (int) (viewWidth * MIN_scale);
			para.height = (int) (viewHeight * MIN_scale);
			surface.setLayoutParams(para);
			mScale = MIN_scale;
		} else if (mScale > MAX_scale) {
			ViewGroup.LayoutParams para = surface.getLayoutParams();
			para.width = (int) (viewWidth * MAX_scale);
			para.height = (int) (viewHeight * MAX_scale);
			surface.setLayoutParams(para);
			mScale = MAX_scale;
		}
	}

	/**
	 * @category 触摸移动事件
	 * @param event
	 */
	public void onTounchHandler(MotionEvent event) {
		// Masking drops the pointer index, so POINTER_DOWN and POINTER_UP match whichever finger
		// caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 单指触屏
		case MotionEvent.ACTION_DOWN: {
			touchBeganX = event.getX();
			touchBeganY = event.getY();
			mode = DRAG;
			break;
		}
		// 控制模式
		case MotionEvent.ACTION_MOVE: {
			// 缩放模式，计算精确盘点距离计算缩放值
			if (mode == ZOOM) {
				float dis = spacing(event);
				// Zoom only reacts when the fingers are over 100 px apart, and changes under 5 px
				// are ignored as jitter.
				if (dis > 100f) {
					twoEndMoveDistance = spacing(event);
					// For example, a start of 300 and an end of 310 gives +10, so the surface
					// grows by one step of 1 + scale; each qualifying move applies one fixed step,
					// however far the fingers moved.
					float pdis = twoEndMoveDistance - twoBeganMoveDistance;
					if (Math.abs(pdis) > 5f) {
						if (pdis > 0f) {
							setScale(1 + scale, 1);
						} else {
							setScale(1 - scale, 0);
							
						}
						// Resets the baseline so the next step is measured from here.
						twoBeganMoveDistance = twoEndMoveDistance;
					}
				}
			} else if (mode == DRAG) {
				float x = surface.getX() + (event.getX() - touchBeganX);
				float y = surface.getY() + (event.getY() - touchBeganY);
				surface.setX(x);
				surface.setY(y);
			}

			break;
		}
		// 双指触屏
		case MotionEvent.ACTION_POINTER_DOWN: {
			mode = ZOOM;
			twoBeganMoveDistance = spacing(event);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// Because the mode is NONE here, the ACTION_UP that follows skips moveBorderChecks.
			mode = NONE;
			twoBeganMoveDistance = 0;
			scaleBorderChecks();
			break;

		}
		case MotionEvent.ACTION_UP: {
			if (mode == DRAG) {
				moveBorderChecks();
			}
			mode = NONE;
			System.out.println("w:" + viewWidth + " h:" + viewHeight);
			break;
		}
		}
		// Runs for every event, so the label and the thumbnail follow each move, and double taps
		// are detected from the same stream.
		checkHumbnail();
		gestureDetector.onTouchEvent(event);
	}

	/***
	 * 缩放的位置校验
	 */
	private void scaleBorderChecks() {
		System.out.println("surface.getwidth:" + surface.getWidth() + "____w:"
				+ viewWidth);
		System.out.println("surfade.getheight:" + surface.getHeight()
				+ "_--h:" + viewHeight);
		// If either side is at or below the viewport size, the surface goes back to full size at
		// the origin; otherwise it is only pushed back inside.
		if (surface.getWidth() <= viewWidth || surface.getHeight() <= viewHeight) {
			reSetView();
		} else {
			moveBorderChecks();
		}
	}

	public void reSetView() {
		ViewGroup.LayoutParams para = surface.getLayoutParams();
		para.width = viewWidth;
		para.height = viewHeight;
		surface.setLayoutParams(para);
		mScale = 1;
		surface.setX(0);
		surface.setY(0);
		if (scaleText != null)
			scaleText.setText(getModulus());
		if (roundCase != null)
			roundCase.reSetSize();
	}

	/****
	 * 图片位置边界校验
	 */
	private void moveBorderChecks() {
		// Keeps x between -(width - viewWidth) and 0; with a width of 1200, a viewWidth of 1000
		// and x = -300, -300 + 200 < 0, so x becomes -200. The same holds for y.
		_moveX = false;
		_moveY = false;
		float x = surface.getX();
		float y = surface.getY();
		float targetX = x;
		float targetY = y;
		if (x > 0) {
			_moveX = true;
			targetX = 0;
		}
		if (y > 0) {
			_moveY = true;
			targetY = 0;
		}
		if (x + (surface.getWidth() - viewWidth) < 0) {
			_moveX = true;
			targetX = (surface.getWidth() - viewWidth) * -1;
		}
		if (y + (surface.getHeight() - viewHeight) < 0) {
			_moveY = true;
			targetY = (surface.getHeight() - viewHeight) * -1;
		}
		if (_moveX)
			surface.setX(targetX);
		if (_moveY)
			surface.setY(targetY);
		if (mScale == 1 && roundCase != null)
			roundCase.reSetSize();
		// The thumbnail is redrawn only when a position changed.
		if (_moveX || _moveY)
			onReflush();
	}

	/**
	 * The layout needs a background, whose alpha is set, and the context must be an Activity for
	 * newChecke to cast it.
	 */
	public void setHumbnail(RelativeLayout layout, Context context) {
		this.context = context;
		if (layout != null) {
			layout.getBackground().setAlpha(150);
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			thumbWidth = (int) (windowManager.getDefaultDisplay().getWidth() * this.control_in);
			thumbHeight = (int) (windowManager.getDefaultDisplay().getHeight() * this.control_in);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			scaleText = new TextView(context);
			// Id 1 lets the thumbnail frame be placed BELOW the label.
			scaleText.setId(1);
			scaleText.setLayoutParams(param);
			scaleText.setText(getModulus());
			scaleText.setTextColor(Color.WHITE);
			scaleText.setTextSize(25);
			layout.addView(scaleText);

			roundCase = new framedScale(context);
			RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
			param1.addRule(RelativeLayout.BELOW, 1);
			roundCase.setLayoutParams(param1);
			layout.addView(roundCase);
			layout.invalidate();
		}
	}

	private void checkHumbnail() {
		if (mode == ZOOM && scaleText != null)
			scaleText.setText(PX + df.format(mScale));
		if (mode == ZOOM||mode ==DRAG)
			onReflush();
	}

	private void onReflush() {
		// Above scale 1 the offset is flipped, so a negative surface x gives a positive rectangle
		// offset.
		if (mScale > 1.0f)
			zoomDirection = -1;
		else
			zoomDirection = 1;
		float x = surface.getX();
		float y = surface.getY();
		// The visible part of the surface as a fraction of it; at double size this is 0.5 of the
		// thumbnail, less the inset of (frameMultiplier + 1) * BORDER_WIDTH.
		float visibleWidth = viewWidth * 1.0f / surface.getWidth();
		float visibleHeight = viewHeight * 1.0f / surface.getHeight();
		// The offset is scaled into thumbnail space, then shifted by frameMultiplier * BORDER_WIDTH
		// so it sits inside the yellow border.
		float l = (x * thumbWidth) / surface.getWidth()* this.zoomDirection + this.frameMultiplier *BORDER_WIDTH;
		float t = (y * thumbHeight) / surface.getHeight()*this.zoomDirection + this.frameMultiplier *BORDER_WIDTH;
		float r = (visibleWidth * thumbWidth) - (this.frameMultiplier + 1) * BORDER_WIDTH;
		float b = (visibleHeight * thumbHeight) - (this.frameMultiplier + 1) * BORDER_WIDTH;
		
		if (roundCase != null) {
			// setSize takes absolute right and bottom edges, so the offsets are added to the
			// extents.
			roundCase.setSize(l, t, r + l, b + t);
			roundCase.invalidate();
		}
	}

	public void setDoubleTap(onDoubleTap doubleTap) {
		this.doubleTap = doubleTap;
	}

	private String getModulus() {
		return PX + df.format(mScale);
	}

	/**
	 * 
	 * @param type
	 *            int 0 :左移；1：上移;2:右移;3:下移;4:放大；5:缩小
	 */
	public void onKeyMove(int type) {
		// ZOOM mode makes checkHumbnail refresh the label and frame for pan keys too; each step is
		// 4% (scale) of the current size.
		mode = ZOOM;
		float stepX;
		float stepY;
		stepX = surface.getWidth() * scale;
		stepY = surface.getHeight() * scale;

		switch (type) {
		case 0:// l
			surface.setX(surface.getX() - stepX);
			break;
		case 1:
			surface.setY(surface.getY() - stepY);
			break;
		case 2:
			surface.setX(surface.getX() + stepX);
			break;
		case 3:
			surface.setY(surface.getY() + stepY);
			break;
		case 4:
			setScale(1+scale, 1);
			if (surface.getWidth() <= viewWidth
					|| surface.getHeight() <= viewHeight)
				newChecke();
			break;
		case 5:
			setScale(1-scale, 0);
			if (surface.getWidth() <= viewWidth
					|| surface.getHeight() <= viewHeight)
				newChecke();
			break;
		}
		checkHumbnail();
		// Pan keys are clamped at once; zoom keys are settled only through newChecke.
		if (type < 4)
			moveBorderChecks();

	}

	/**
	 * Waits 30 ms on a background thread, then runs the checks on the UI thread, giving the
	 * pending layout change time to update getWidth and getHeight.
	 */
	private void newChecke() {
		if (context == null)
			return;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("");
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						scaleBorderChecks();
						checkHumbnail();
					}
				});
			}
		}.start();
	}

	/**
	 * 获取双指距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must hold at least two pointers; it is only called
		// on pointer-down and in zoom mode.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/***
	 * 缩小图片在dialog上的比例。按比例缩小
	 * 
	 * @param f
	 *            0-1之间
	 */
	public void setControl_in_size(float f) {
		// Thumbnail size as a fraction of the screen; it takes effect at the next setHumbnail.
		this.control_in = f;
	}

	/**
	 * 设置最大缩放量
	 */
	public void setMax(float maxscale) {
		// Upper clamp for setScale; the lower clamp stays at 0.7.
		this.MAX_scale = maxscale;
	}

	/**
	 * 设置体验缩放的放大倍率。默认是0.04
	 */
	public void setScaleRate(float scaleRate) {
		// Step factor used by both pinch and key zoom, and by the key pan distance.
		this.scale = scaleRate;
	}

	/**
	 * Draws the yellow thumbnail outline and the red rectangle for the visible region; it reads
	 * the outer thumbWidth and thumbHeight, so it must be built after they are set.
	 */
	class framedScale extends View {

		private Paint mPaint = new Paint(), nPaint;
		private float l, t, r, b;

		public framedScale(Context context) {
			super(context);
			mPaint.setColor(Color.YELLOW);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(BORDER_WIDTH);
			nPaint = new Paint();
			nPaint.setColor(Color.RED);
			nPaint.setStyle(Paint.Style.STROKE);
			nPaint.setStrokeWidth(5);
			l = BORDER_WIDTH;
			t = BORDER_WIDTH;
			r = thumbWidth - BORDER_WIDTH;
			b = thumbHeight - BORDER_WIDTH;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The red rectangle is drawn first, so the yellow frame is painted over it where they
			// overlap.
			canvas.drawRect(l, t, r, b, nPaint);
			canvas.drawRect(0, 0, thumbWidth, thumbHeight, mPaint);
		}

		public void setSize(float l1, float t1, float r1, float b1) {
			this.l = l1;
			this.t = t1;
			this.r = r1;
			this.b = b1;
		}

		/**
		 * Puts the red rectangle back at the full inset for scale 1 and invalidates it.
		 */
		public void reSetSize() {
			l = BORDER_WIDTH;
			t = BORDER_WIDTH;
			r = thumbWidth - BORDER_WIDTH;
			b = thumbHeight - BORDER_WIDTH;
			invalidate();
		}
	}

	/**
	 * Passes double taps to the optional onDoubleTap callback.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (doubleTap != null)
				doubleTap.onDonTap();
			System.out.println("onDoubleTap");
			return super.onDoubleTap(e);
		}
	}

	/**
	 * Callback set through setDoubleTap and called on each double tap.
	 */
	public interface onDoubleTap {
		public void onDonTap();
	}

}
