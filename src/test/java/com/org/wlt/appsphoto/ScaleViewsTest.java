package com.org.wlt.appsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Drag, pinch and key zoom of ScaleSurfacView, ScaleRootView and textScaleSurfacView, on a view
 * of base size 200x100 with the thumbnail overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleViewsTest {
    private Activity activity;
    private FrameLayout container;
    private RelativeLayout thumb;
    private final ArrayList<Integer> calls = new ArrayList<Integer>();
    private View view;
    private Consumer<MotionEvent> touch;
    private IntConsumer key;
    private long time = 1000;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        thumb = new RelativeLayout(activity);
        thumb.setBackgroundColor(Color.DKGRAY);
        activity.setContentView(container);
    }

    private void place(View v) {
        view = v;
        container.addView(v, new FrameLayout.LayoutParams(200, 100));
        layout();
    }

    private void surface() {
        place(new SurfaceView(activity));
        ScaleSurfacView zoom = new ScaleSurfacView((SurfaceView) view);
        zoom.setSize(200, 100);
        zoom.setHumbnail(thumb, activity);
        zoom.setDoubleTap(() -> calls.add(-1));
        touch = zoom::onTounchHandler;
        key = zoom::onKeyMove;
    }

    private void root() {
        place(new View(activity));
        ScaleRootView zoom = new ScaleRootView(view);
        zoom.setSize(200, 100);
        zoom.setHumbnail(thumb, activity);
        zoom.setDoubleTap(() -> calls.add(-1));
        zoom.setTouchBack(mode -> calls.add(mode));
        frameRightField = "right";
        touch = zoom::onTounchHandler;
        key = zoom::onKeyMove;
    }

    private void texture() {
        place(new TextureView(activity));
        textScaleSurfacView zoom = new textScaleSurfacView((TextureView) view);
        zoom.setSize(200, 100);
        zoom.setHumbnail(thumb, activity);
        zoom.setDoubleTap(() -> calls.add(-1));
        touch = zoom::onTounchHandler;
        frameRightField = "right";
    }

    private void layout() {
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);
    }

    private void resize(int w, int h) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.width = w;
        p.height = h;
        view.setLayoutParams(p);
        layout();
    }

    private void send(int action, float x, float y) {
        time += 60;
        touch.accept(MotionEvent.obtain(time, time, action, x, y, 0));
        layout();
    }

    /** A two-finger event whose fingers are spacing apart. */
    private void pinch(int action, float spacing) {
        time += 60;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = spacing;
        touch.accept(MotionEvent.obtain(time, time, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        layout();
    }

    private String label() {
        return ((TextView) thumb.getChildAt(0)).getText().toString();
    }

    private String frameRightField = "r";

    private float frameRight() {
        return ReflectionHelpers.getField(thumb.getChildAt(1), frameRightField);
    }

    private void dragIsClampedBack() {
        resize(400, 200);
        send(MotionEvent.ACTION_DOWN, 10, 10);
        send(MotionEvent.ACTION_MOVE, 60, 40);
        assertEquals(50f, view.getX(), 0);
        send(MotionEvent.ACTION_UP, 60, 40);
        assertEquals(0f, view.getX(), 0);
        assertEquals(0f, view.getY(), 0);
        send(MotionEvent.ACTION_DOWN, 10, 10);
        send(MotionEvent.ACTION_MOVE, -490, -290);
        send(MotionEvent.ACTION_UP, -490, -290);
        assertEquals(-200f, view.getX(), 0);
        assertEquals(-100f, view.getY(), 0);
    }

    private void pinchZoomsWithinTheLimitsAndSnapsBack(String px) {
        float fullFrame = frameRight();
        assertEquals(px + "1.00", label());
        pinch(MotionEvent.ACTION_POINTER_DOWN, 150);
        pinch(MotionEvent.ACTION_MOVE, 170);
        assertEquals(208, view.getWidth());
        pinch(MotionEvent.ACTION_MOVE, 190);
        assertEquals(216, view.getWidth());
        assertEquals(108, view.getHeight());
        assertEquals(px + "1.04", label());
        assertTrue(frameRight() < fullFrame);
        pinch(MotionEvent.ACTION_MOVE, 192);
        assertEquals(216, view.getWidth());
        pinch(MotionEvent.ACTION_POINTER_UP, 192);
        assertEquals(216, view.getWidth());

        resize(192, 96);
        pinch(MotionEvent.ACTION_POINTER_DOWN, 150);
        pinch(MotionEvent.ACTION_POINTER_UP, 150);
        assertEquals(200, view.getWidth());
        assertEquals(px + "1.00", label());
        assertEquals(fullFrame, frameRight(), 0);

        resize(130, 65);
        pinch(MotionEvent.ACTION_POINTER_DOWN, 190);
        pinch(MotionEvent.ACTION_MOVE, 150);
        assertEquals(140, view.getWidth());
        assertEquals(70, view.getHeight());

        resize(1000, 500);
        pinch(MotionEvent.ACTION_POINTER_DOWN, 150);
        pinch(MotionEvent.ACTION_MOVE, 170);
        assertEquals(1000, view.getWidth());
    }

    private void doubleTapCallsBack() {
        calls.clear();
        for (int i = 0; i < 2; i++) {
            send(MotionEvent.ACTION_DOWN, 20, 20);
            send(MotionEvent.ACTION_UP, 20, 20);
        }
        assertTrue(calls.contains(-1));
    }

    private void keysMoveAndZoom() {
        resize(400, 200);
        view.setX(-100);
        view.setY(-50);
        key.accept(0);
        assertEquals(-116f, view.getX(), 0);
        key.accept(2);
        assertEquals(-100f, view.getX(), 0);
        key.accept(1);
        assertEquals(-58f, view.getY(), 0);
        key.accept(3);
        assertEquals(-50f, view.getY(), 0);
        view.setX(0);
        key.accept(2);
        assertEquals(0f, view.getX(), 0);
        key.accept(4);
        layout();
        assertEquals(416, view.getWidth());
        key.accept(5);
        layout();
        assertEquals(399, view.getWidth());
    }

    @Test
    public void scaleSurfacView() {
        surface();
        pinchZoomsWithinTheLimitsAndSnapsBack("X ");
        dragIsClampedBack();
        keysMoveAndZoom();
        doubleTapCallsBack();
    }

    @Test
    public void scaleRootView() {
        root();
        pinchZoomsWithinTheLimitsAndSnapsBack("X ");
        dragIsClampedBack();
        keysMoveAndZoom();
        doubleTapCallsBack();
        calls.clear();
        pinch(MotionEvent.ACTION_POINTER_DOWN, 150);
        send(MotionEvent.ACTION_UP, 0, 0);
        assertEquals("[2, 0]", calls.toString());
    }

    @Test
    public void textScaleSurfacView() {
        texture();
        pinchZoomsWithinTheLimitsAndSnapsBack("x ");
        dragIsClampedBack();
        doubleTapCallsBack();
    }

    @Test
    public void textScaleSurfacViewZoomsWhereTheDecimalSignIsAComma() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            texture();
            pinch(MotionEvent.ACTION_POINTER_DOWN, 150);
            pinch(MotionEvent.ACTION_MOVE, 170);
            assertEquals(208, view.getWidth());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
