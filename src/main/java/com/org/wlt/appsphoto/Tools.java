/*
 * Reads settings published by other apps' content providers and shows a per-app instruction page
 * in a draggable pop-up. Settings arrive as the String returned by ContentResolver.getType, or as
 * the row count of delete, and are parsed to ints where needed. The provider reads catch
 * exceptions and return a fallback. setBround picks between a stored color and an image file
 * decoded by readBitMap, which shares the static bitmap and drawable slots. setbtnViewPop and
 * setbtnViewPop2 map the caller's package to a page index, then wire buttons to showPop, which
 * builds the window and loads the localized HTML page for that index.
 */
package com.org.wlt.appsphoto;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.org.wlt.tools.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Tools {

    /**
     * Lazily created shared instance; every chained method returns this field rather than this.
     */
    private static Tools tools;
    // content://com.czm.desk.config.data/content_back
    private final static String content = "content://com.czm.desk.config.data/";
    private static final String CONTENT_SDCARD = "SDCARD_OPTION";
    /**
     * Folder of the background image; setBround joins it with saveName and File.separator.
     */
    private static final String appPath = "/mnt/sdcard/aG";
    private static final String IMG = "img";
    private static final String CONTANS_BACK = "content_back";
    public static final String CONTANS_ICON = "content_icon";
    private static final String CONTANS_PACK = "content_packge";
    private static final String IDEAL = "idealmainver";
    private static final String saveName = "bnground";
    private static final String content_sys = "content://com.czm.system.config.ip/";
    // jobs
    private static final String content_jobs = "content://com.jobs.config.path/";


    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static Tools getInstance() {
        if (tools == null) {
            tools = new Tools();
        }
        return tools;
    }

    /**
     * 设置背景 content://com.czm.desk.config.data/
     *
     * @param view
     * @param resolver
     */
    public Tools setBround(View view, ContentResolver resolver, Context context) {
        try {
            Uri uri = Uri.parse(content + IMG);
            // 查询图片状态
            int imgType = Integer.parseInt(resolver.getType(uri));
            // 0 means no image is set, so the stored background color is read instead.
            if (imgType == 0) {
                Uri uri1 = Uri.parse(content + CONTANS_BACK);
                // 图片加载不出就通过背景颜色渲染
                int type = Integer.parseInt(resolver.getType(uri1));
                System.out.println("color:" + type);
                // A stored 0 would be fully transparent, so black is used; any other value is
                // applied as an ARGB int, e.g. -16711936 is opaque green.
                if (type == 0) {
                    view.setBackgroundColor(Color.BLACK);
                } else {
                    view.setBackgroundColor(type);
                }
            } else {
                // 释放之前的背景
                if (drawable != null) {
                    drawable.setCallback(null);
                    drawable = null;
                }
                // 这是图片读取的路径
                drawable = readBitMap(appPath + File.separator + saveName, context);
                System.out.println("dddd  " + drawable);
                if (drawable != null) {
                    view.setBackground(drawable);
                } else {
                    view.setBackgroundColor(Color.BLACK);
                }
            }
        } catch (Exception e) {
            view.setBackgroundColor(Color.BLACK);
        }
        return tools;
    }

    /*
     * 加载二进制文件,要注意关闭流
     */
    private static Bitmap mBitmapm;
    private static Drawable drawable;

    /**
     * Decodes the file into the shared static mBitmapm and wraps it in a BitmapDrawable for the
     * given context's resources; returns null on any exception or undecodable data.
     */
    public Drawable readBitMap(String filepath, Context context) {

        InputStream is = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, so a 1920x1080 image needs about 4 MB
            // rather than 8 MB.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // These two flags let older Android versions purge and share the pixel memory; newer
            // versions ignore them.
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            is = new FileInputStream(filepath);
            // 释放掉如果不释放会oom
            if (mBitmapm != null) {
                // Recycling before decoding keeps at most one decoded background in memory; a
                // drawable still wrapping the old bitmap can no longer be drawn after this.
                mBitmapm.recycle();
                System.gc();
            }
            // decodeStream returns null for data that is not an image; that counts as a failure.
            mBitmapm = BitmapFactory.decodeStream(is, null, opt);
            if (mBitmapm == null) {
                return null;
            }
            return new BitmapDrawable(context.getResources(),
                    mBitmapm);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed in finally on both success and failure; a close error is only
            // printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Page index left by the last setbtnViewPop or setbtnViewPop2 call; -1 means no page. It
     * persists between calls on the singleton.
     */
    private int menuIndex = -1;
    /**
     * Without a context the package name from an earlier call is reused.
     */
    private String packName = "";
    int mScreenX = 0;// 屏幕宽px
    int mScreenY = 0;// 屏幕高px

    /**
     * 设置按钮事件
     *
     * @param btn1
     * @param context
     * @return
     */
    public Tools setbtnViewPop(View btn1, final Context context, int btnid1) {
        // A device whose Build.USER matches this one value gets no pop-up wiring at all, and the
        // chain continues unchanged.
        if (Build.USER.equals("intelbras")) {
            return tools;
        }
        if (context != null)
            packName = context.getPackageName();
        // For the "com.mireren.network" package the index comes from btnid1, not from the package's
        // position in Contenst.AllPackName; the switch runs once per array entry but always gives
        // the same result, so an unknown btnid1 leaves menuIndex at -1 and the pop-up is never
        // shown.
        for (int i = 0; i < Contenst.AllPackName.length; i++) {
            if(packName.equals("com.mireren.network")){
                switch (btnid1) {
                    case 0:
                        menuIndex = 15;
                        break;
                    case 1:
                        menuIndex = 16;
                        break;
                    case 2:
                        menuIndex = 17;
                        break;
                    case 3:
                        menuIndex = 20;
                        break;
                    case 4:
                        menuIndex = 18;
                        break;
                    case 5:
                        menuIndex = 21;
                        break;
                    case 6:
                        menuIndex = 19;
                        break;
                    case 7:
                        menuIndex = 14;
                        break;
                    default:
                        menuIndex = -1;
                        break;
                }
            }else if (packName.equals(Contenst.AllPackName[i])) {
                menuIndex = i;
            }
        }
        // With a button the pop-up opens on click; with null it opens at once, but only for a
        // valid index.
        if (btn1 != null) {
            // Each button keeps the page of its own registration.
            final int index = menuIndex;
            btn1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(index != -1){
                        showPop(context, index);
                    }
                }
            });
        } else {
            if(menuIndex != -1){
                // 显示所有，在程序初始化那里显示menuIndex
                showPop(context, menuIndex);
            }
        }
        return tools;
    }

    /**
     * 设置按钮事件
     *
     * @param views
     * @param context
     * @return
     */
    public Tools setbtnViewPop2(View[] views, final Context context, int btnid1) {
        // Same lookup as setbtnViewPop, except the switch maps 0 to 16 and 1 to 15, and there is
        // no Build.USER check.
        if (context != null)
            packName = context.getPackageName();
        for (int i = 0; i < Contenst.AllPackName.length; i++) {
            if(packName.equals("com.mireren.network")){
                switch (btnid1) {
                    case 0:
                        menuIndex = 16;
                        break;
                    case 1:
                        menuIndex = 15;
                        break;
                    case 2:
                        menuIndex = 17;
                        break;
                    case 3:
                        menuIndex = 20;
                        break;
                    case 4:
                        menuIndex = 18;
                        break;
                    case 5:
                        menuIndex = 21;
                        break;
                    case 6:
                        menuIndex = 19;
                        break;
                    default:
                        menuIndex = -1;
                        break;
                }
            }else if (packName.equals(Contenst.AllPackName[i])) {
                menuIndex = i;
            }
        }
        if (views != null) {
            // All views in the array share the one index captured here, so they open the same
            // page.
            final int index = menuIndex;
            for (View btn1 : views) {
                // Null entries in the array are skipped.
                if (btn1 != null) {
                    btn1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (index != -1) {
                                showPop(context, index);
                            }
                        }
                    });
                }
            }
        } else {
            // 显示所有，在程序初始化那里显示menuIndex
            showPop(context, menuIndex);
        }
        return tools;
    }

    /**
     * 读取SD卡内容参数
     *
     * @param resolver
     * @return 0为内置SD卡1为外置sd卡
     */
    public int getExstSd(ContentResolver resolver) {
        // Only 0 (internal) and 1 (external) pass through; e.g. a reply of 2 gives 0, and any
        // exception gives 0 because imgtype only changes once parseInt succeeds.
        int imgtype = 0;
        try {
            Uri uri1 = Uri.parse(content_sys + CONTENT_SDCARD);
            imgtype = Integer.parseInt(resolver.getType(uri1));
            if (imgtype == 1 || imgtype == 0)
                return imgtype;
            else
                return 0;
        } catch (Exception e) {
            return imgtype;
        }
    }

    /**
     * 读取版本号参数
     *
     * @param resolver
     */
    public String getIDEALMainVersion(ContentResolver resolver) {
        // Returns the provider's getType reply unchanged, which may be null, or null if the call
        // throws.
        String ver = null;
        try {
            Uri uri1 = Uri.parse(content_sys + IDEAL);
            ver = resolver.getType(uri1);
            return ver;
        } catch (Exception e) {
            return ver;
        }
    }

    /**
     * 读取路径参数
     *
     * @param resolver
     */
    public String getJobs(ContentResolver resolver, String path) {
        String p = null;
        try {
            Uri uri1 = Uri.parse(content_jobs + path);
            p = resolver.getType(uri1);
            return p;
        } catch (Exception e) {
            return p;
        }
    }

    /**
     * 获取删除的图标的参数
     *
     * @param resolver
     */
    public int getIconId(ContentResolver resolver, String pack) {
        try {
            // delete is used as a query: pack goes in as the selection string and the returned row
            // count is the value; a count of 0 or below and any exception all give 0.
            int delete = resolver.delete(Uri.parse(content + CONTANS_PACK), pack, null);
            if (delete > 0) {
                return delete;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 获取读取老版本说明书参数
     */
    public static String getDeskDate(Context context, int index) {
        // Starts empty so a thrown call returns an empty string, while a null reply from getType
        // is returned as null.
        String address = "";
        try {
            // index is appended as the last path segment, e.g. 3 queries .../config.data/3.
            String url = "content://com.wilson.show.app.config.data/" + index;
            address = context.getContentResolver().getType(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Only one pop-up is kept; showPop dismisses the previous one before building a new one.
     */
    private PopupWindow popupWindow;
    /**
     * Fraction of the screen the window takes, e.g. 1920x1080 gives 1344x756.
     */
    private float scale = 0.7f;
    private int width, height;
    /**
     * Icon side as a fraction of screen height, e.g. 1080 gives 64 px.
     */
    private float xrate = 0.06f;
    private ImageView out_img;// 退出
    private ImageView _move;// 移动
    /**
     * Full-size overlay toggled by _move; while visible it lies over the page and catches drags
     * that move the window.
     */
    private TextView txback;
    private boolean isCheckMove = false;

    /**
     * Text shown when the page file is missing; it is a field, so a language with no match keeps
     * the text from an earlier call.
     */
    private String error = "";

    private void showPop(final Context context, int menuIndex) {
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        WindowManager mManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        width = mManager.getDefaultDisplay().getWidth();
        height = mManager.getDefaultDisplay().getHeight();
        final RelativeLayout show_rel = new RelativeLayout(context);
        int backid = MResource.getIdByName(context, "drawable", "win_back2");
        show_rel.setBackgroundResource(backid);

        RelativeLayout contentRel = new RelativeLayout(context);
        contentRel.setPadding(15, 15, 75, 15);
        // A 540-pixel-high screen gets less right padding here, and below a larger icon ratio and
        // a smaller top margin.
        if (height == 540) {
            contentRel.setPadding(15, 15, 40, 15);
        }

        show_rel.addView(contentRel);

        out_img = new ImageView(context);
        out_img.setImageResource(MResource.getIdByName(context, "drawable",
                "exit"));
        // e.g. height 540 gives 43 px with the 0.08 ratio instead of 32 px with xrate.
        int w = (int) (height * xrate);
        if (height == 540) {
            w = (int) (height * 0.08);
        }
        RelativeLayout.LayoutParams exit_params = new RelativeLayout.LayoutParams(w, w);
        exit_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        out_img.setLayoutParams(exit_params);
        // Id 1 lets the move icon use RelativeLayout.BELOW on the exit icon.
        out_img.setId(1);
        show_rel.addView(out_img);
        out_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        _move = new ImageView(context);
        _move.setImageResource(MResource.getIdByName(context, "drawable",
                "op_s"));// op_m
        RelativeLayout.LayoutParams move_params = new RelativeLayout.LayoutParams(w, w);
        _move.setLayoutParams(move_params);
        move_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        move_params.addRule(RelativeLayout.BELOW, out_img.getId());
        move_params.setMargins(0, 50, 0, 0);
        if (height == 540) {
            move_params.setMargins(0, 20, 0, 0);
        }
        show_rel.addView(_move);
        _move.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips between showing the drag overlay with icon op_m and hiding it
                // with icon op_s.
                if (txback != null) {
                    if (!isCheckMove) {
                        txback.setVisibility(View.VISIBLE);
                        _move.setImageResource(MResource.getIdByName(context,
                                "drawable", "op_m"));
                        isCheckMove = true;
                    } else {
                        txback.setVisibility(View.GONE);
                        _move.setImageResource(MResource.getIdByName(context,
                                "drawable", "op_s"));
                        isCheckMove = false;
                    }

                }
            }
        });
        WebView web = new WebView(context);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        web.setLayoutParams(webParams);
        setWebSytle(web);

        Configuration cfg = context.getResources().getConfiguration();
        Locale locale = cfg.locale;
        String language = locale.getLanguage();
        String url1 = "";
        System.out.println("language:" + language);
        // An index past the end of _path leaves url1 unset; a negative index only sets the
        // message.
        if (menuIndex < Contenst._path.length) {
            // For one specific Build.USER value the page folder follows the language code;
            // otherwise it follows the country, with CN and TW getting Chinese folders and every
            // other country English.
            if (Build.USER.equals("ideal")) {
                if (language.endsWith("zh")) {
                    error = "当前说明书版本太低，请先将说明书升级到最新版本!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml/" + Contenst._path[menuIndex];
                    }
                } else if (language.endsWith("en")) {
                    error = "The current specification version is too low, please first upgrade to the latest version!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml_en/"
                                + Contenst._path[menuIndex];
                    }
                } else if (language.endsWith("es")) {
                    error = "La versión de la especificación actual es demasiado baja, por favor primero actualice a la última versión!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml_es/"
                                + Contenst._path[menuIndex];
                    }
                } else if (language.endsWith("de")) {
                    error = "Die aktuelle Spezifikationsversion ist zu niedrig, bitte zuerst auf die neueste Version upgraden!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml_de/"
                                + Contenst._path[menuIndex];
                    }
                } else if (language.endsWith("it")) {
                    error = "La versione attuale della specifica è troppo bassa, per favore prima aggiorna alla versione più recente!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml_it/"
                                + Contenst._path[menuIndex];
                    }
                } else if (language.endsWith("fr")) {
                    error = "La version de spécification actuelle est trop basse, veuillez d'abord mettre à jour vers la dernière version!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml_fr/"
                                + Contenst._path[menuIndex];
                    }
                } else if (language.endsWith("pt")) {
                    error = "A versão atual da especificação é muito baixa, primeiro atualize para a versão mais recente!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml_pt/"
                                + Contenst._path[menuIndex];
                    }
                }
            } else {
                if (locale.getCountry().equals("CN")) {
                    error = "当前说明书版本太低，请先将说明书升级到最新版本!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml/" + Contenst._path[menuIndex];
                    }
                } else if (locale.getCountry().equals("TW")) {
                    error = "當前說明書版本太低，請先將說明書升級到最新版本!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml_tw/"
                                + Contenst._path[menuIndex];
                    }
                } else {
                    error = "The current specification version is too low, please first upgrade to the latest version!";
                    if (menuIndex >= 0) {
                        url1 = "/mnt/sdcard/inshtml_en/"
                                + Contenst._path[menuIndex];
                    }
                }
            }
        }

        // When the page file is missing, the localized message is shown in place of the WebView.
        File f = new File(url1);
        if (f.exists()) {
            web.loadUrl("file://" + url1);
            contentRel.addView(web);
        } else {
            TextView tv = new TextView(context);
            tv.setTextSize(20);
            tv.setTextColor(Color.BLACK);
            tv.setText(error);
            contentRel.addView(tv);
        }

        // Added last, so it stacks above the page and, once visible, receives the touches.
        txback = new TextView(context);
        RelativeLayout.LayoutParams txParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        txback.setLayoutParams(txParams);
        txback.setVisibility(View.GONE);
        contentRel.addView(txback);
        // The window is sized from width and height read at the start of this call.
        popupWindow = new PopupWindow(show_rel, (int) (scale * width),
                (int) (scale * height), true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(android.R.style.Animation);// 显示
        popupWindow.update(); // 否则需要先show以后update才会生效
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // Shown with its top-left corner at (0, 100) in the window that show_rel belongs to.
        popupWindow.showAtLocation(show_rel, Gravity.NO_GRAVITY, 0, 100);

        txback.setOnTouchListener(new OnTouchListener() {
            // Touch offset inside the overlay at ACTION_DOWN, reused by every following move
            // event.
            int lastX, lastY;
            int dx, dy;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取触摸位置相对于控件的坐标
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The new window position is the raw finger position minus that offset, so
                        // the grabbed point stays under the finger; e.g. pressed at (100, 50),
                        // finger at raw (600, 400) puts the window at (500, 350).
                        dx = (int) event.getRawX() - lastX;
                        dy = (int) event.getRawY() - lastY;
                        popupWindow.update(dx, dy, -1, -1, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Every event is consumed so the drag goes only to this listener.
                return true;
            }
        });
        // Consuming long clicks stops the WebView from starting its own long-press handling such
        // as text selection.
        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Sets up the page view: larger text, pinch zoom without on-screen buttons, wide viewport
     * fitted to the screen width, no caching, JavaScript on, and file pages barred from reading
     * other file or remote URLs.
     */
    private void setWebSytle(WebView web) {
        WebSettings webSettings = web.getSettings();
        webSettings.setTextSize(TextSize.LARGER);// 改变字体大小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        // Network loads stay allowed, so pages may pull remote resources.
        webSettings.setBlockNetworkLoads(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }

}
