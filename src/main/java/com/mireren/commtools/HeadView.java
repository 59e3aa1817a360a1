/*
 * Builds and drives a status title bar that is inflated into a caller's RelativeLayout, showing
 * the title, exit button, clock, SD card, battery and network icons. The constructor inflates the
 * layout, looks up the views, sets the initial icon states and registers broadcast receivers.
 * Those receivers keep the icons current as battery, connectivity, Wi-Fi signal and storage
 * broadcasts arrive. In dual-Ethernet mode, per-port state comes from system properties and a
 * custom broadcast. Pressing the exit button, or calling onUnregisterReceiver, releases the
 * receivers, and each must be unregistered exactly once against the same context.
 */
package com.mireren.commtools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DigitalClock;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HeadView {

    /**
     * Custom broadcast action carrying an update count in its "_count" extra; mReceiver forwards
     * that count to onUpate.
     */
    private static String NEWUPATE = "com.mireren.new.update.date.infor";
    ImageView sdcardView;
    public ImageButton outButton;
    public ImageView titleView;
    ImageView netConnect;
    ImageView netConnect2;
    private WifiManager wifimanager;
    public ImageView batteryView;
    /**
     * Stays null until init() finds the view; the constructor's Android N branch null-checks it
     * before use.
     */
    public View titleback = null;
    public TextView othertxview = null;
    public DigitalClock now_time;
    public TextView titleNameTextView;
    public BroadcastReceiver mReceiver;
    public BroadcastReceiver broadcastReceiver;
    public SDCARDBroadcast sdCARDBroadcastReceive;
    public View rootView = null;
    private WifiInfo wifiInfo;
    /**
     * Static, so it is shared by every HeadView instance: the last listener set through
     * setNetWorkStatueListener receives the calls from all instances.
     */
    static NetWorkStatueListener netWorkStatueListener;
    /**
     * Holds the raw "wlt.statusbar.align.top" property; only the exact string "true" triggers
     * setHideSomething.
     */
    private String alignTop="false";
    /**
     * Compared against the exact string "android4.4": any other value selects AppTheme, and on
     * Android N or later it also switches to the compact transparent bar.
     */
    private String statusBarVersion="false";
    public NetWork2BroadcastReceiver netWork2BroadcastReceiver;
    Context context;
    ConnectivityManager connMgr;
    NetworkInfo info;
    /**
     * Last computed battery percentage, 0 to 100. The battery receiver keeps the previous value
     * when an intent lacks a valid level or scale, so it starts at 0 until the first valid
     * broadcast.
     */
    int level;
    private IntentFilter intentFilter;
    /**
     * Written only by the static isConnectingToInternet(Context). It keeps its last Wi-Fi or
     * Ethernet value even after the connection drops, so isNetwork is the field that tracks loss.
     */
    public static  int culNetWorkState=-1;
    /**
     * True when the "wlt.ethernet.pn" property reads "2". The bar then shows two Ethernet port
     * icons, netConnect for port 0 and netConnect2 for port 1, instead of a single one.
     */
    boolean isMutilNetWork = false;
    private OnUpate onUpate;
    OnExitClickListener exitClickListener;
    public onTitleBn titleBn = null;
    public TextView tv_middle;
    public View mainView = null;

    /**
     * Set by the static isConnectingToInternet(Context): true only for a connected Wi-Fi or
     * Ethernet network, false otherwise or when that lookup throws.
     */
    public static boolean isNetwork;

    /**
     * The context is cast to Activity and mainView to RelativeLayout, so callers must pass those
     * types or the constructor throws ClassCastException.
     */
    public HeadView(Context context,View mainView, onTitleBn titleBn) {
        this.mainView = mainView;
        this.context = context;
        this.titleBn = titleBn;
        // Must run first, because init() and every later step look views up inside rootView.
        rootView = getView(context,(RelativeLayout) mainView);
        alignTop = CommonUtil.getInstance().getProperty("wlt.statusbar.align.top","false");
        statusBarVersion = CommonUtil.getInstance().getProperty("wlt.statusbar.version","false");
        // setTheme is applied to the activity right here, before any registration takes place.
        if(!statusBarVersion.equals("android4.4")){
            ((Activity)context).setTheme(R.style.AppTheme);
        }

        // The callback flips isMutilNetWork only when the command's output is exactly "2".
        // handlerNetWord2 below reads the flag, so it sees true only if this callback has already
        // run by that point.
        CommonUtil.getInstance().rootCmd2("getprop wlt.ethernet.pn", new CommonUtil.HandlerCmdText() {
            @Override
            public void doHandler(String content) {
                if("2".equals(content)){
                    isMutilNetWork = true;
                }
            }
        });
        // init() must come before initBattery, sdCardScaner and initNetWork, because they write
        // into the views it looks up. initNetWork must also precede the registration below, since
        // it is what creates mReceiver.
        init();
        initBattery();
        sdCardScaner();
        initNetWork();
        // 网路连接状态的变化
        IntentFilter initfilter = new IntentFilter();
        initfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络连接状态的变化
        initfilter.addAction(WifiManager.RSSI_CHANGED_ACTION); // wifi信号强度变化
        initfilter.addAction(NEWUPATE); // 更新数量
        // One receiver serves connectivity changes, Wi-Fi RSSI changes and the custom update-count
        // action; its onReceive branches on the action.
        context.registerReceiver(mReceiver, initfilter);
        sdCARDBroadcastReceive = new SDCARDBroadcast();
        IntentFilter filter_remove = new IntentFilter();
        filter_remove.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter_remove.addAction(Intent.ACTION_MEDIA_EJECT);
        filter_remove.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter_remove.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter_remove.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file: data URI, so a filter without this scheme would never
        // match them.
        filter_remove.addDataScheme("file");
        context.registerReceiver(sdCARDBroadcastReceive, filter_remove);
        wifimanager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Runs after the connectivity lookups above; it may register the second-port receiver and
        // refresh the port icons.
        handlerNetWord2();
        // On Android N or later, unless the bar is configured as "android4.4", the status icons
        // and clock are hidden and the bar turns transparent with white text. The exit button also
        // gets the newexitimg image.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N&&!statusBarVersion.equals("android4.4")){
            if(sdcardView!=null){
                sdcardView.setVisibility(View.GONE);
            }

            if(netConnect!=null){
                netConnect.setVisibility(View.GONE);
            }

            if(netConnect2!=null){
                netConnect2.setVisibility(View.GONE);
            }

            if(batteryView!=null){
                batteryView.setVisibility(View.GONE);
            }

            if(now_time!=null){
                now_time.setVisibility(View.GONE);
            }

            if(titleback!=null){
                titleback.setBackgroundColor(Color.TRANSPARENT);
            }

            if(titleView!=null){
                titleView.setVisibility(View.GONE);
            }

            if(titleNameTextView!=null){
                titleNameTextView.setTextColor(Color.WHITE);
            }

            if(outButton!=null){
                outButton.setImageResource(R.drawable.newexitimg);
            }

            // Only in this N-or-later branch can alignTop shrink the bar further through
            // setHideSomething.
            if("true".equals(alignTop)){
                setHideSomething();
            }
        }
    }

    public void setOnUpdate(OnUpate onUpaet){
        this.onUpate = onUpaet;
    }

    /**
     * Compacts the bar for the align-top mode: it picks a bar height and exit button size from the
     * screen size, hides the status icons, and pins the title to the top. It assumes init() has
     * run, since it dereferences the looked-up views without null checks.
     */
    public void setHideSomething(){

        // Returns early without any change if the inflated layout has no R.id.title container.
        if(rootView.findViewById(R.id.title)==null){
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int relayoutTitleBarHeight=0;
        int relayoutPadding=0;
        // Example: a 1280-pixel-wide screen gets a 35-pixel bar and a 30-pixel exit button. A
        // screen 1152 pixels high, with neither width matching, gets 50 and 40, and every other
        // screen gets 45 and 40.
        if(metrics.widthPixels==1280||metrics.widthPixels==800|| metrics.heightPixels==640){
            relayoutTitleBarHeight=35;
            relayoutPadding=30;
        }else if(metrics.heightPixels==1152){
            relayoutTitleBarHeight=50;
            relayoutPadding=40;
        }else{
            relayoutTitleBarHeight=45;
            relayoutPadding=40;
        }

        sdcardView.setVisibility(View.GONE);
        batteryView.setVisibility(View.GONE);
        netConnect.setVisibility(View.GONE);
        rootView.findViewById(R.id.now_time).setVisibility(View.GONE);

        // Horizontal padding of the title container also depends on width, and width 1280 is
        // checked before 800.
        if(metrics.widthPixels==1280){
            rootView.findViewById(R.id.title).setPadding(10,0,10,0);
        }else if(metrics.widthPixels==800){
            rootView.findViewById(R.id.title).setPadding(10,0,5,0);
        }else{
            rootView.findViewById(R.id.title).setPadding(20,0,10,0);
        }

        titleNameTextView.setTextColor(Color.WHITE);
        titleView.setVisibility(View.GONE);
        titleNameTextView.setTextSize(16);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleNameTextView.setLayoutParams(params);
        // mainView's new params must match the type of its parent. A RelativeLayout parent gets
        // RelativeLayout params and any other parent gets LinearLayout params, in both cases full
        // width with the chosen height.
        if(mainView.getParent() instanceof RelativeLayout) {
            mainView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, relayoutTitleBarHeight));
        }else {
            mainView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, relayoutTitleBarHeight));
        }

        // && binds tighter than ||, so this matches a brand containing "K", or a brand containing
        // "A6" when isVersion() is true, or a brand starting with "Wlt-A12".
        if(Build.BRAND.contains("K")||CommonUtil.getInstance().isVersion()&&Build.BRAND.contains("A6")||Build.BRAND.startsWith("Wlt-A12")){
            Log.e("", "setHideSomething: k2" );
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(relayoutPadding,relayoutPadding);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.topMargin=5;
            outButton.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((View)tv_middle.getParent()).setLayoutParams(params2);

            // Adds an invisible 150x50 view at the right of the title container and forwards its
            // clicks to the exit button, giving a larger tap area than the small button itself.
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(150,50);
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params3.topMargin=0;
            View view = new View(context);
            view.setLayoutParams(params3);
            view.setBackgroundColor(Color.TRANSPARENT);
            ((RelativeLayout) rootView.findViewById(R.id.title)).addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   outButton.callOnClick();
                }
            });
        }
    }

    /**
     * Resolves the platform's "status_bar_height" dimension by name from the android package and
     * returns it in pixels.
     */
    private int getStatusBarHeight() {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Status height:" + height);
        return height;
    }

    /**
     * Looks up the second port icon and hides it by default. The second-port receiver is set up
     * only when the active network is not Wi-Fi and dual-Ethernet mode is on.
     */
    private void handlerNetWord2() {
        netConnect2 = (ImageView) rootView.findViewById(R.id.connect_net2);
        if(netConnect2!=null){
            netConnect2.setVisibility(View.GONE);
        }
        int state = isConnectingToInternet();
        // Any non-Wi-Fi state qualifies here, including -1 for no connection.
        if(state!=ConnectivityManager.TYPE_WIFI){
            if(isMutilNetWork){
                netWork2BroadcastReceiver = new NetWork2BroadcastReceiver();
                IntentFilter filter_remove = new IntentFilter();
                filter_remove.addAction("com.mireren.network.ethernet.changed");
                this.context.registerReceiver(netWork2BroadcastReceiver ,filter_remove);
                // Below Android N the second port icon is shown; on N or later it stays hidden,
                // matching the constructor's N branch.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                    netConnect2.setVisibility(View.VISIBLE);
                }

                onReflushNet();
            }
        }
    }

    public void setOnExitClickListener(OnExitClickListener listener) {
        this.exitClickListener = listener;
    }

    private void init() {
        titleback = rootView.findViewById(R.id.titleback);
        outButton = (ImageButton) rootView.findViewById(R.id.exitBtn);
        sdcardView = (ImageView) rootView.findViewById(R.id.sdcard_image);
        titleNameTextView = (TextView) rootView
                .findViewById(R.id.title_name_word);
        batteryView = (ImageView) rootView.findViewById(R.id.battery_image);
        titleView = (ImageView) rootView.findViewById(R.id.title_image);
        netConnect = (ImageView) rootView.findViewById(R.id.connect_net);
        othertxview = (TextView) rootView.findViewById(R.id.others);
        // Clicks on the title text and on the title image both go to the optional titleBn
        // callback.
        titleNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(titleBn!=null){
                    titleBn.onclick();
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(titleBn!=null){
                    titleBn.onclick();
                }
            }
        });
        tv_middle=(TextView) rootView.findViewById(R.id.p_not);
        // 返回键
        outButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The caller's exit listener runs before the receivers are torn down.
                if(exitClickListener!=null){
                    exitClickListener.onClick();
                }
                // Each receiver is nulled right after unregistering, so a later
                // onUnregisterReceiver call skips it instead of unregistering it a second time. If
                // one call throws, the ones after it are skipped.
                try {
                    if (sdCARDBroadcastReceive != null) {
                        context.unregisterReceiver(sdCARDBroadcastReceive);
                        sdCARDBroadcastReceive = null;
                    }
                    if (broadcastReceiver != null) {
                        context.unregisterReceiver(broadcastReceiver);
                        broadcastReceiver = null;
                    }
                    if (mReceiver != null) {
                        context.unregisterReceiver(mReceiver);
                        mReceiver = null;
                    }
                    if(netWork2BroadcastReceiver!=null&&context!=null){
                        context.unregisterReceiver(netWork2BroadcastReceiver);
                        netWork2BroadcastReceiver = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        now_time = (DigitalClock) rootView.findViewById(R.id.now_time);
    }

    /**
     * Unregisters every receiver that is still non-null against the given context. It leaves the
     * fields set, so calling it twice, or after the exit button already cleaned up, would
     * unregister again.
     */
    public void onUnregisterReceiver(Context context){
        if(mReceiver!=null){
            context.unregisterReceiver(mReceiver);
        }
        if(netWork2BroadcastReceiver!=null){
            context.unregisterReceiver(netWork2BroadcastReceiver);
        }
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
        if(sdCARDBroadcastReceive!=null){
            context.unregisterReceiver(sdCARDBroadcastReceive);
        }
    }

    /**
     * Sets the initial SD card icon by checking a brand-specific mount path. Only brands starting
     * with "Wlt-K" or "Wlt-A6" have a path; every other brand leaves file null and shows the
     * not-inserted icon.
     */
    private void sdCardScaner() {
        File file = null;
        if (Build.BRAND.startsWith("Wlt-K")) {
            // 扫描K板外置SD卡
            file = new File("/mnt/external_sd/");
        } else if (Build.BRAND.startsWith("Wlt-A6")) {
            // 扫描A6板外置SD卡
            file = new File("/mnt/extsd/");
        }
        // getTotalSpace gives the size of the file system that holds the path: 0 when it does not
        // exist, its parent's when nothing is mounted on it. Any other size is a card.
        if (file != null && file.getTotalSpace() > 0
                && file.getTotalSpace() != file.getParentFile().getTotalSpace()) {
            // 存在视为插入，修改背景图标
            sdcardView.setBackgroundResource(R.drawable.sdcard_in);
        } else {
            // 不存在视为未插入，修改背景图标
            sdcardView.setBackgroundResource(R.drawable.not_sdcard);
        }
    }

    /**
     * Registers a receiver for the sticky ACTION_BATTERY_CHANGED broadcast and maps the current
     * percentage and charge status to a battery icon.
     */
    private void initBattery() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 获取当前电量
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // 电量的总刻度
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // 充电状态
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // 转换成0-100%
                if (level >= 0 && total > 0) {
                    // Converts a raw level to a percentage with integer division; for example,
                    // level 45 on scale 50 gives 90.
                    HeadView.this.level = (level * 100) / total;
                }
                // An unknown status, or any status not listed here, leaves the icon as it was.
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        // 未知原因
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        // Charging uses the power icon set in seven bands. For example, 90 percent
                        // falls in the 84 to 100 band and shows power6.
                        if (HeadView.this.level >= 0 && HeadView.this.level <= 6)
                            // 电池空格数为0
                            batteryView.setBackgroundResource(R.drawable.power);
                        else if (HeadView.this.level > 6 && HeadView.this.level <= 15)
                            // 1
                            batteryView.setBackgroundResource(R.drawable.power1);
                        else if (HeadView.this.level > 15 && HeadView.this.level <= 33)
                            // 2
                            batteryView.setBackgroundResource(R.drawable.power2);
                        else if (HeadView.this.level > 33 && HeadView.this.level <= 50)
                            // 3
                            batteryView.setBackgroundResource(R.drawable.power3);
                        else if (HeadView.this.level > 50 && HeadView.this.level <= 67)
                            // 4
                            batteryView.setBackgroundResource(R.drawable.power4);
                        else if (HeadView.this.level > 67 && HeadView.this.level <= 84)
                            // 5
                            batteryView.setBackgroundResource(R.drawable.power5);
                        else if (HeadView.this.level > 84 && HeadView.this.level <= 100)
                            // 6
                            batteryView.setBackgroundResource(R.drawable.power6);
                        // Restarts the charging drawable's animation from its first frame. If the
                        // background is not an AnimationDrawable, the cast throws and the
                        // exception is ignored.
                        try {
                            AnimationDrawable bgfirst = (AnimationDrawable) batteryView
                                    .getBackground();
                            bgfirst.stop();
                            bgfirst.start();
                        } catch (Exception e) {
                        }
                        // 电池正在充电
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        // Not charging and discharging share these bands. Values 86 to 99 show the
                        // 85 icon and only exactly 100 shows the full icon; for example, 50
                        // percent shows stat_sys_battery_43.
                        if (HeadView.this.level >= 0 && HeadView.this.level <= 15)
                            // 电池空格数为0
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_0);
                        else if (HeadView.this.level > 15 && HeadView.this.level <= 28)
                            // 1
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_15);
                        else if (HeadView.this.level > 28 && HeadView.this.level <= 43)
                            // 2
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_28);
                        else if (HeadView.this.level > 43 && HeadView.this.level <= 57)
                            // 3
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_43);
                        else if (HeadView.this.level > 57 && HeadView.this.level <= 71)
                            // 4
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_57);
                        else if (HeadView.this.level > 71 && HeadView.this.level <= 85)
                            // 5
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_71);
                        else if (HeadView.this.level > 85 && HeadView.this.level < 100)
                            // 6
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_85);
                        else if (HeadView.this.level == 100)
                            // 满
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_100);
                        // 电池电量正在减少
                        break;
                    // A full status always shows the full icon, whatever the stored percentage is.
                    case BatteryManager.BATTERY_STATUS_FULL:
                        // 电池满
                        batteryView.setBackgroundResource(R.drawable.stat_sys_battery_100);
                        break;
                    default:
                        break;
                }
            }
        };
        // The filter is kept in a field but is used only for this single registration.
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Sets the first network icon from the currently active network, then builds mReceiver; the
     * constructor registers it.
     */
    private void initNetWork() {
        connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Here any available active network counts as connected, whereas isConnectingToInternet
        // requires isConnected and a Wi-Fi or Ethernet type.
        info = connMgr.getActiveNetworkInfo();
        // 获取网络状态
        if (info != null && info.isAvailable()) {
            // 连接状态
            netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established);
        } else {
            // 未连接
            netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error);
        }
        // Handles the three actions in separate if blocks; each intent carries one action, so only
        // the matching block does anything.
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络状态发生变化
                    Log.d("mark", "网络状态已经改变");
                    System.out.println("单网口连接----");
                    // 更新网络图标
                    updateTitle();
                    // The DHCP broadcast and the per-port refresh happen only when the hosting
                    // app's package name equals this settings package literal.
                    if("com.mireren.sys.setting".equals(context.getPackageName())) {
                        onDHCP();
                        if (isMutilNetWork) {
                            int status = isConnectingToInternet();
                            // On Ethernet, reads both port properties through the shell-based
                            // getProp; a value of "1" shows that port as connected.
                            if (status == ConnectivityManager.TYPE_ETHERNET) {
                                String p0 = getProp("wlt.ethernet.p0");
                                String p1 = getProp("wlt.ethernet.p1");
                                if ("1".equals(p0)) {
                                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established1);
                                } else {
                                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error1);
                                }
                                if ("1".equals(p1)) {
                                    netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_established2);
                                } else {
                                    netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_error2);
                                }
                            }
                        }
                    }
                }
                // Signal bars are redrawn from RSSI only while Wi-Fi is the active connection, so
                // the Ethernet icons are never replaced by Wi-Fi bars.
                if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                    //wifi信号强度变化
                    int state = isConnectingToInternet();
                    if(state==ConnectivityManager.TYPE_WIFI) {
                        wifiInfo = wifimanager.getConnectionInfo();
                        int wifi = wifiInfo.getRssi();//获取wifi信号强度
                        // Example: an RSSI of -65 is at or below -50 and above -70, so it shows
                        // wifi3; -95 shows wifi1.
                        if (wifi > -50) {
                            // 信号强度-50 画出wifi满信号
                            netConnect.setBackgroundResource(R.drawable.wifi);
                        } else if (wifi
                                <= -50 && wifi > -70) {
                            // 信号强度-50 ~ -70 画出3格信号
                            netConnect.setBackgroundResource(R.drawable.wifi3);
                        } else if (wifi
                                <= -70 && wifi > -90) {
                            // 信号强度-70 ~ -90 画出2格信号
                            netConnect.setBackgroundResource(R.drawable.wifi2);
                        } else if (wifi
                                <= -90) {
                            // 信号强度小于-90 画出1格信号
                            netConnect.setBackgroundResource(R.drawable.wifi1);
                        }
                    }
                }
                // Forwards the "_count" extra, defaulting to 0, only when an OnUpate listener is
                // set.
                if(intent.getAction().equals(NEWUPATE)){
                    if(onUpate!=null){
                        int count = intent.getIntExtra("_count",0);
                        onUpate.updateCount(count);
                    }
                }
            }
        };
    }

    // 设定状态栏网络信号的显示
    private void updateTitle() {
        // isConnectingToInternet returns only -1, TYPE_ETHERNET or TYPE_WIFI, so these three cases
        // cover every result.
        int statue = isConnectingToInternet();
        switch (statue) {
            case -1://无连接
                if(onUpate!=null){
                    onUpate.onConnectState(-1);
                }
                if (isMutilNetWork) {
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                        netConnect2.setVisibility(View.VISIBLE);
                    }
                    netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_error2);
                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error1);
                } else {
                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error);
                }
                break;
            case ConnectivityManager.TYPE_ETHERNET://以太网接入
                if (!isMutilNetWork) {
                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established);
                    if(netWorkStatueListener!=null) {
                        netWorkStatueListener.getNetWorkStatue(true);
                    }
                }
                if(onUpate!=null){
                    onUpate.onConnectState(ConnectivityManager.TYPE_ETHERNET);
                }
                break;
            case ConnectivityManager.TYPE_WIFI:// wifi接入
                netConnect.setBackgroundResource(R.drawable.wifi);
                if(netWorkStatueListener!=null) {
                    netWorkStatueListener.getNetWorkStatue(true);
                }
                if (isMutilNetWork) {
                    netConnect2.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * 检测是否有网络
     *
     * @return -1 无连接 9 以太网 1 WiFi
     */
    public int isConnectingToInternet() {
        // Returns TYPE_WIFI or TYPE_ETHERNET for a connected network of that type. It returns -1
        // when there is no service, no active network, no connection, or a connected network of
        // another type; that last case leaves the switch and reaches the final return.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
            // The null check comes first, so isConnected is never called on a missing network.
            if (networkinfo != null && networkinfo.isConnected()
                    ) { // 网络可用
                switch (networkinfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        return ConnectivityManager.TYPE_WIFI;
                    case ConnectivityManager.TYPE_ETHERNET:
                        return ConnectivityManager.TYPE_ETHERNET;
                }
            } else {
                System.out.println("网络错误");
                return -1;
            }
        }
        return -1;
    }


    /**
     * Static variant of the check that also records the result in culNetWorkState and isNetwork.
     * Any exception from the lookup is swallowed and treated as no network.
     */
    public static int isConnectingToInternet(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
                if (networkinfo != null && networkinfo.isConnected()
                        ) { // 网络可用
                    switch (networkinfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            // isNetwork is set just before returning; for other connected types
                            // the final lines set it to false.
                            culNetWorkState=ConnectivityManager.TYPE_WIFI;
                            isNetwork=true;
                            return ConnectivityManager.TYPE_WIFI;
                        case ConnectivityManager.TYPE_ETHERNET:
                            isNetwork=true;
                            culNetWorkState=ConnectivityManager.TYPE_ETHERNET;
                            return ConnectivityManager.TYPE_ETHERNET;
                    }
                } else {
                    System.out.println("网络错误");
                    isNetwork=false;
                    return -1;
                }
            }
        }catch (Exception e){

        }
        isNetwork=false;
        return -1;
    }

    /**
     * Writes the static field, so the listener is replaced for all instances, not only this one.
     */
    public void setNetWorkStatueListener(
            NetWorkStatueListener netWorkStatueListener) {
        this.netWorkStatueListener = netWorkStatueListener;
    }

    /**
     * Inflates with a null root, so the layout's own root layout attributes are not applied;
     * addView then gives it default params for the RelativeLayout.
     */
    public View getView(Context context,RelativeLayout rl) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemLayout = layoutInflater.inflate(R.layout.titleview, null);
        rl.addView(itemLayout);
        return itemLayout;
    }

    /**
     * Resolves the string resource first, then shows the image and the name.
     */
    public void setTitle(int imagres, int nameres) {
        String nameString = context.getResources().getString(nameres);
        titleView.setImageResource(imagres);
        // Appends the "persist.sys.wlt.test" property, defaulting to an empty string, so the title
        // is unchanged unless that property is set.
        titleNameTextView.setText(nameString + CommonUtil.getInstance().getProperty("persist.sys.wlt.test",""));
    }

    public void setTitle(int imagres, String namestr) {
        titleView.setImageResource(imagres);
        titleNameTextView.setText(namestr + CommonUtil.getInstance().getProperty("persist.sys.wlt.test",""));
    }

    // 设置隐藏页面
    public void onHideView() {
        now_time.setVisibility(View.GONE);
        sdcardView.setVisibility(View.GONE);
        batteryView.setVisibility(View.GONE);
        netConnect.setVisibility(View.GONE);
        netConnect2.setVisibility(View.GONE);
    }

    /**
     * Updates the SD card icon from media broadcasts. Removal and eject show the not-inserted
     * icon, unmounted and mounted show the inserted icon, and any exception is ignored.
     */
    public class SDCARDBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Each action is compared separately, so an intent with a single action sets the
                // icon at most once.
                if (action.equals(Intent.ACTION_MEDIA_REMOVED))
                    sdcardView.setBackgroundResource(R.drawable.not_sdcard);
                if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    if (!action.equals(Intent.ACTION_MEDIA_REMOVED))
                        sdcardView.setBackgroundResource(R.drawable.not_sdcard);
                }
                if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
                    sdcardView.setBackgroundResource(R.drawable.sdcard_in);
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
                    sdcardView.setBackgroundResource(R.drawable.sdcard_in);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Sends an implicit broadcast with no extras; the connectivity receiver sends it on each
     * change in the settings app.
     */
    protected void onDHCP(){
        Intent intent = new Intent("com.mireren.dhcp.statue");
        context.sendBroadcast(intent);
    }

    /**
     * Redraws the Ethernet icons from current state. It returns at once on Wi-Fi, so the
     * RSSI-based icon stays in place.
     */
    public void onReflushNet(){
        int status = isConnectingToInternet();
        // In dual mode the port states come from CommonUtil properties "wlt.ethernet.p0" and
        // "wlt.ethernet.p1", with null as the default, and "1" means connected.
        if(status==ConnectivityManager.TYPE_WIFI){
            return;
        }
        if(isMutilNetWork){
           String p0 = CommonUtil.getInstance().getProperty("wlt.ethernet.p0",null);
            if("1".equals(p0)){
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established1);
            }else{
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error1);
            }
            String p1 = CommonUtil.getInstance().getProperty("wlt.ethernet.p1",null);
            if("1".equals(p1)){
                netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_established2);
            }else{
                netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_error2);
            }
            if(netWorkStatueListener!=null) {
                // The listener hears true when at least one port reads "1". For example, p0 "0"
                // and p1 "1" gives true, while both missing gives false.
                if ("1".equals(p0) || "1".equals(p1)) {
                    netWorkStatueListener.getNetWorkStatue(true);
                }else{
                    netWorkStatueListener.getNetWorkStatue(false);
                }
            }
        }else{
            // In single mode, -1 shows the error icon; Ethernet is the only other possible status
            // here, since Wi-Fi already returned.
            if(status==-1){
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error);
            }else{
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established);
            }
        }
    }

    /**
     * Reads an Android system property by running getprop inside a shell process and concatenating
     * its stdout lines. It returns an empty string if starting the process or reading fails.
     */
    public static String getProp(String props) {
        Runtime runtime = Runtime.getRuntime();
        StringBuilder builder = new StringBuilder();
        try {
            Process process = null;
            if(Build.TYPE.equals("user")){
                process = runtime.exec("deadbeef");
            }else{
                process = runtime.exec("su");
            }
            DataOutputStream output = new DataOutputStream(
                    process.getOutputStream());
            // The property name is inserted into the command line exactly as given.
            String command = "getprop "+props+"\n";
            output.writeBytes(command);
            // The exit command ends the shell, which closes its stdout, so the readLine loop below
            // reaches end of stream and stops.
            output.writeBytes("exit\n");
            output.flush();
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line = null;
            // Lines are appended without separators, so a multi-line value comes back joined
            // together.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public interface onTitleBn {
        void onclick();

    }
    /**
     * Receives true when at least one network or port is up; from onReflushNet it can also receive
     * false.
     */
    public interface  NetWorkStatueListener{
        void getNetWorkStatue(boolean isShow);
    }
    /**
     * Receives the "com.mireren.network.ethernet.changed" broadcast and redraws both port icons
     * from its extras.
     */
    class NetWork2BroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as null, which does not equal "1", so that port shows the
            // error icon.
            String status0 = intent.getStringExtra("status0");
            String status1 = intent.getStringExtra("status1");
            System.out.println("status0:"+status0+" "+status1);
            if("1".equals(status0)){
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established1);
            }else{
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error1);
            }
            if("1".equals(status1)){
                netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_established2);
            }else{
                netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_error2);
            }
        }
    }

    public interface OnExitClickListener{
        void onClick();
    }

    /**
     * Receives update counts from the custom broadcast, and connection states from updateTitle for
     * the no-connection and Ethernet cases.
     */
    public interface OnUpate{
        void updateCount(int count);
        void onConnectState(int status);// -1 无连接 9 以太网接入 1 wifi 接入
    }

}
