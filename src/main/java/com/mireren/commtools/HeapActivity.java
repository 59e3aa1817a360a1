/*
 * Base activity that sets up permissions, theme and system bars before its subclasses draw. On API
 * 24 and later it requests storage and overlay permissions, picks the theme and hides the
 * navigation bar depending on device brand and on system properties read through CommonUtil. It
 * then checks the IP routing rules with root commands on a separate thread. Below API 24 it only
 * removes the title and goes fullscreen.
 */
package com.mireren.commtools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class HeapActivity extends Activity {
    /**
     * Real display size, including system bar areas; heightPixels decides whether the bar is
     * hidden on one brand group.
     */
    private int widthPixels;
    private int heightPixels;
    /**
     * Written by the routing thread; becomes true once a "lookup main" rule text has been seen.
     */
    private boolean isRute = false;
    private View mDecorView = null;
    private Window mWindow = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = this.getWindow().getWindowManager();
        DisplayMetrics displayArgs = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayArgs);

        widthPixels = displayArgs.widthPixels;
        heightPixels = displayArgs.heightPixels;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        {
            // Taken together, these branches request permissions for every package except the two
            // listed names, whatever the brand: isCheckPakgeName returns false for just those
            // names, and the middle branch does nothing for them.
            if(Build.BRAND.contains("A6")){
                if(isCheckPakgeName(getPackageName())) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SYSTEM_ALERT_WINDOW"}, 1);
                }
            }else if (getPackageName().equals("com.mireren.otdr")||getPackageName().equals("com.mireren.demo")
                    ) {

            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SYSTEM_ALERT_WINDOW"}, 1);
            }


            // The theme is skipped only when the property reads exactly "android4.4"; a missing
            // property defaults to "false" and gets the theme.
            if (!CommonUtil.getInstance().getProperty("wlt.statusbar.version", "false").equals("android4.4")) {
                setTheme(R.style.AppTheme);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Hiding is skipped only when this property is exactly "false"; a missing property
            // reads as empty and allows it.
            if (!CommonUtil.getInstance().getProperty("wlt.statusbar.align.top", "").equals("false")) {
                // The first matching brand rule wins; in this group the bar is hidden only below
                // 1440 pixels of real height, so 1280 hides it and 1440 does not.
                if (Build.BRAND.startsWith("Wlt-K") || CommonUtil.getInstance().isVersion()) {

                    if (heightPixels < 1440) {

                        hideBottomUIMenu();
                    }

                } else if (Build.BRAND.contains("A6") && CommonUtil.getInstance().isVersion()) {
                    hideBottomUIMenu();
                } else if (Build.BRAND.startsWith("Wlt-A12")) {
                    hideBottomUIMenu();
                }
            }

            new Thread() {
                @Override
                public void run() {
                    isRute = false;
                    // A "lookup main" text sets the flag, and an "unreachable" text adds the
                    // main-table rule at priority 1 only if no such text came before it, so the
                    // result depends on the order the texts arrive.
                    CommonUtil.getInstance().rootCmd2("ip rule show", new CommonUtil.HandlerCmdText() {
                        @Override
                        public void doHandler(String text) {
                            if (text.contains("from all lookup main")) {
                                isRute = true;
                            } else if (text.contains("from all unreachable")) {
                                if (isRute) {

                                } else {
                                    CommonUtil.getInstance().rootCmd("ip rule add from all lookup main pref 1");
                                }
                            }
                        }
                    });

                }
            }.start();
        } else {
            // requestWindowFeature must run before any content view is set, which is why it sits
            // in onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }//end of 24
    }

    /**
     * && binds tighter than ||, so the full hide set applies when the brand contains "K2", or when
     * isVersion is true and the brand contains "A6"; other devices keep the navigation bar and
     * only lay out behind it.
     */
    private void fullScreen() {
        int SYSTEM_UI_FLAG = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        Window _window = getWindow();
        _window.getDecorView().setSystemUiVisibility(Build.BRAND.contains("K2")||CommonUtil.getInstance().isVersion()==true&&Build.BRAND.contains("A6") ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : SYSTEM_UI_FLAG);
        _window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        _window.setStatusBarColor(Color.TRANSPARENT);

    }

    /**
     * Keeps the bar hidden: the listener reapplies fullScreen on each system UI visibility change.
     */
    public void hideBottomUIMenu() {

        if (isVisibleActionBar()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                fullScreen();
            }
            View dectorView = getWindow().getDecorView();
            dectorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        fullScreen();
                    }
                }
            });
        }
    }

    /**
     * If the platform lacks this resource the identifier is 0 and getDimensionPixelSize throws
     * Resources.NotFoundException.
     */
    public int getStatusBarHeight() {
        int height = 0;
        Resources res = getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen",
                "android");
        height = res.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Status height:" + height);
        return height;

    }


    private boolean isCheckPakgeName(String pakgename) {
        String[] pakgeNames = {
                "com.mireren.otdr",
                "com.mireren.demo"
        };
        boolean tof = true;
        for (String name : pakgeNames) {
            if (name.equals(pakgename)) {
                tof = false;
                break;
            }
        }
        return tof;
    }

    /**
     * Returns false in every case, so hideBottomUIMenu never returns at its first check.
     */
    private boolean isVisibleActionBar() {
        if (getPackageName().equals("com.mireren.czm.mainlaunch2")) {
            CommonUtil.getInstance().getProperty("wlt.desktop.version", null);
        }
        return false;

    }
}
