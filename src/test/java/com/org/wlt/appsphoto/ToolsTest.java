package com.org.wlt.appsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubs.ConfigProvider;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private ContentResolver resolver;
    private Activity activity;

    @Before
    public void setUp() {
        for (String authority : new String[]{"com.czm.desk.config.data", "com.czm.system.config.ip",
                "com.jobs.config.path", "com.wilson.show.app.config.data"}) {
            Robolectric.setupContentProvider(ConfigProvider.class, authority);
        }
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each app runs in a process of its own, with a Tools of its own.
        ReflectionHelpers.setStaticField(Tools.class, "tools", null);
    }

    private void put(String authority, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        resolver.insert(Uri.parse("content://" + authority + "/"), values);
    }

    private int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void writePng(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void setBroundTakesTheStoredColourOrImage() throws Exception {
        View view = new View(activity);
        Tools.getInstance().setBround(view, resolver, activity);
        assertEquals(Color.BLACK, background(view));

        put("com.czm.desk.config.data", "img", "0");
        put("com.czm.desk.config.data", "content_back", String.valueOf(Color.BLUE));
        Tools.getInstance().setBround(view, resolver, activity);
        assertEquals(Color.BLUE, background(view));
        put("com.czm.desk.config.data", "content_back", "0");
        Tools.getInstance().setBround(view, resolver, activity);
        assertEquals(Color.BLACK, background(view));

        put("com.czm.desk.config.data", "img", "1");
        File image = new File("/mnt/sdcard/aG/bnground");
        image.delete();
        Tools.getInstance().setBround(view, resolver, activity);
        assertEquals(Color.BLACK, background(view));
        writePng(image.getPath());
        try {
            Tools.getInstance().setBround(view, resolver, activity);
            assertEquals(8, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
        } finally {
            image.delete();
        }
    }

    @Test
    public void readBitMapDecodesAFile() throws Exception {
        File file = File.createTempFile("img", ".png");
        writePng(file.getPath());
        Bitmap bitmap = ((BitmapDrawable) Tools.getInstance().readBitMap(file.getPath(), activity)).getBitmap();
        assertEquals(6, bitmap.getHeight());
        assertNull(Tools.getInstance().readBitMap(file.getPath() + ".none", activity));
        file.delete();
    }

    @Test
    public void providerReadersReturnWhatIsStored() {
        assertEquals(0, Tools.getInstance().getExstSd(resolver));
        put("com.czm.system.config.ip", "SDCARD_OPTION", "1");
        put("com.czm.system.config.ip", "idealmainver", "V2.3");
        put("com.jobs.config.path", "report", "/sdcard/jobs/report");
        put("com.czm.desk.config.data", "com.mireren.twtools", "7");
        put("com.wilson.show.app.config.data", "4", "/sdcard/manual4.html");
        assertEquals(1, Tools.getInstance().getExstSd(resolver));
        assertEquals("V2.3", Tools.getInstance().getIDEALMainVersion(resolver));
        assertEquals("/sdcard/jobs/report", Tools.getInstance().getJobs(resolver, "report"));
        assertEquals(7, Tools.getInstance().getIconId(resolver, "com.mireren.twtools"));
        assertEquals(0, Tools.getInstance().getIconId(resolver, "com.mireren.other"));
        assertEquals("/sdcard/manual4.html", Tools.getDeskDate(activity, 4));
        put("com.czm.system.config.ip", "SDCARD_OPTION", "5");
        assertEquals(0, Tools.getInstance().getExstSd(resolver));
    }

    /** The calling app, as another package of the suite would be. */
    private ContextWrapper app(final String packageName) {
        return new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void helpButtonOpensThePageOfTheCallingPackage() throws Exception {
        Button help = new Button(activity);
        Tools.getInstance().setbtnViewPop(help, app("com.mireren.hdmi"), 0);
        help.performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ViewGroup root = (ViewGroup) popup.getContentView();
        ViewGroup content = (ViewGroup) root.getChildAt(0);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("The current specification"));
        ImageView exit = (ImageView) root.getChildAt(1);
        ImageView move = (ImageView) root.getChildAt(2);
        assertNotNull(exit.getDrawable());
        move.performClick();
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        move.performClick();
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        exit.performClick();
        assertFalse(popup.isShowing());

        File page = new File("/mnt/sdcard/inshtml_en/ahd/ahd.html");
        page.getParentFile().mkdirs();
        new FileOutputStream(page).close();
        try {
            Tools.getInstance().setbtnViewPop2(new View[]{help}, app("com.mireren.ahd"), 0);
            help.performClick();
            WebView web = (WebView) ((ViewGroup) ((ViewGroup) latestPopup().getContentView()).getChildAt(0)).getChildAt(0);
            assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
        } finally {
            page.delete();
        }
    }

    @Test
    public void eachHelpButtonKeepsThePageItWasWiredFor() throws Exception {
        Button ping = new Button(activity);
        Button scan = new Button(activity);
        Tools.getInstance().setbtnViewPop(ping, app("com.mireren.network"), 0);
        Tools.getInstance().setbtnViewPop(scan, app("com.mireren.network"), 1);
        File page = new File("/mnt/sdcard/inshtml_en/ping/ping.html");
        page.getParentFile().mkdirs();
        new FileOutputStream(page).close();
        try {
            ping.performClick();
            WebView web = (WebView) ((ViewGroup) ((ViewGroup) latestPopup().getContentView()).getChildAt(0)).getChildAt(0);
            assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
        } finally {
            page.delete();
        }
    }

    @Test
    public void helpButtonDoesNothingUnlistedOrOnIntelbras() {
        Button help = new Button(activity);
        Tools.getInstance().setbtnViewPop(help, activity, 0);
        help.performClick();
        assertNull(latestPopup());
        ReflectionHelpers.setStaticField(Build.class, "USER", "intelbras");
        Button other = new Button(activity);
        Tools.getInstance().setbtnViewPop(other, app("com.mireren.hdmi"), 0);
        assertFalse(other.hasOnClickListeners());
    }
}
