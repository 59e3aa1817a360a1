/*
 * Scans the local network for devices through a native discovery library, lists them sorted by IP,
 * and lets the user play the chosen one, open its web page, or change its network settings, login
 * or factory state. A refresh runs two background threads: one starts discovery from the local
 * address, and the other registers a per-device callback and runs the native scan. When the scan
 * ends, the UI thread sorts the list and selects the first row, which fills the IP, mask and
 * gateway fields and sets which buttons are enabled. Play (once a mode is chosen) and the IP,
 * password and restore buttons first go through isCanDone, which saves the credentials and runs an
 * RTSP probe. The fields saolist, rtspData, oldRtsp, text and mSuccessNumber are written from
 * worker threads and read from the UI thread.
 */
package com.mireren.twtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hello.jnitest.DevInfo.DevListInfo;
import com.hello.jnitest.Myclass;
import com.hello.jnitest.UserManagement;
import com.mireren.commtools.CommonUtil;
import com.mireren.commtools.HeadView;
import com.mireren.commtools.HeapActivity;
import com.mireren.commtools.LogCatInit;
import com.mireren.rtsp.RtspClass;
import com.mireren.rtsp.RtspData;
import com.mireren.tools.SaoInfor;
import com.mireren.tools.UnitTools;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MainActivity extends HeapActivity {

    private Button mReflush,modifypass,
            mPasshow,modifynet,mresotre;
    private EditText editText_ip,editText_gate,editText_mask,
           editText_user;
    private TextView t_number;
    private  Button playbtn,brocastbtn,jihuobtn;
    private AutoCompleteTextView editText_pass=null;
    private int passwordFlag=0; // 0 隐藏  1 显示
    private HeadView headView=null;
    private ProgressBar bar=null;  // 加载进度圈
    private ListView mListView=null;
    /**
     * Backs the device list; its number field is the selected row index, written by the item click
     * listener and read by the activation button.
     */
    private TWAdapter adapter=null;
    /**
     * Static screen size in pixels, filled in onCreate and passed to UnitTools so it can place the
     * play-mode popup next to the play button.
     */
    public static int heightPixels,widthPixels;
    public ArrayList<SaoInfor> arrayList=new ArrayList<SaoInfor>();
    private SharedPreferences sharedPreferences = null;
    /**
     * Preference key that CommonUtil.setHistoryPass uses for past passwords, kept in the same
     * "TWtools" preferences file.
     */
    private static final String TW = "TWHISTORY";
    /**
     * -1 means no mode has been chosen yet, so a plain click on play opens the chooser instead of
     * playing; loaded from the "play" preference and replaced by the chooser's callback.
     */
    public int mPlayMode = -1;//0 第三方播放器  1 开放系统播放器
    /**
     * Stream details from the latest probe: play() replaces it, inVideo reads the stream size from
     * it, and onOpenIPC sets it to null after launching.
     */
    private RtspData rtspData;
    /**
     * Only set and used by the activation flow in onJiHuo and onDoneWeb.
     */
    private WebView webView = null;
    public final String rtspCfg = "rtsp";
    public final String userCfg = "userName";
    public final String passwordCfg = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // eth0的动态绑定
        CommonUtil.getInstance().addEth0(new CommonUtil.onBackEth0() {
            @Override
            public void onBack(String Ethernet0) {
            }
        });

        //根据分辨率动态显示播放按钮
        DisplayMetrics dm=new DisplayMetrics();
        // The size is read before any layout work because the play-mode popup needs it to position
        // itself.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        heightPixels=dm.heightPixels;
        widthPixels=dm.widthPixels;
        // The native RTSP environment is set up before any probe; the exit button releases it with
        // exitEnv.
        RtspClass.initEnv();
        // One private preferences file holds the play mode, the last username and password, and
        // the password history.
        sharedPreferences=this.getSharedPreferences("TWtools",MODE_PRIVATE);
        mPlayMode=sharedPreferences.getInt("play",-1);
        // The layout must be set before HeadView and init look up views by id.
        setContentView(R.layout.activity_main);
        headView=new HeadView(this, findViewById(R.id.toview), new HeadView.onTitleBn() {
            @Override
            public void onclick() {

            }
        });
        headView.setTitle(R.mipmap.tvt,R.string.tw_appname);
        // An empty default means the property is missing, which keeps the standard title;
        // getDefluat checks the same property to pick a default password.
        String tvtName=CommonUtil.getInstance().getProperty("persist.sys.wlt.user","");
        if(tvtName.equals("INVID")) {
            headView.setTitle(R.mipmap.tvt_invid,R.string.invid);
        }
        // The header's exit button shares the main click listener, and the back key clicks it too
        // (see onKeyDown).
        headView.outButton.setOnClickListener(new ButtonClickListener());
        // init binds the views and also starts the first scan by clicking refresh.
        init();
        // The saved username and password are restored only after init has looked up the edit
        // fields; with nothing saved, "admin" and getDefluat() are used.
        editText_user.setText(sharedPreferences.getString("username","admin"));
        editText_pass.setText(sharedPreferences.getString("password",getDefluat()));
    }

    /**
     * Supplies the default password when none is saved, choosing between two literals based on the
     * same system property that chooses the title.
     */
    private String getDefluat() {
        String tvtName=CommonUtil.getInstance().getProperty("persist.sys.wlt.user","");
        if(tvtName.equals("INVID")) {
            return  "123456";
        }
        return  "admin1234";
    }

    /**
     * Looks up every view, attaches the shared click listener and the list and long-press
     * handlers, then starts a scan.
     */
    private void init() {
        mReflush=(Button)findViewById(R.id.refreshButton);
        mPasshow=(Button)findViewById(R.id.showButton);
        editText_ip=(EditText)findViewById(R.id.localIPEditText);
        editText_gate=(EditText)findViewById(R.id.gatewayEditText);
        editText_mask=(EditText)findViewById(R.id.subnet_maskEditText);
        editText_user=(EditText)findViewById(R.id.userEditText);
        editText_pass=(AutoCompleteTextView)findViewById(R.id.passwordEditText);
        playbtn=(Button)findViewById(R.id.play);
        modifynet=(Button)findViewById(R.id.revise_ip);
        modifypass=(Button)findViewById(R.id.revise_name);
        mresotre=(Button)findViewById(R.id.restore_cButton);
        brocastbtn=(Button)findViewById(R.id.brcast);
        // The button label is built by joining two string resources.
        modifypass.setText(getResources().getString(R.string.revise)+getResources().getString(R.string.hik_onvif_pass));
        mListView=(ListView)findViewById(R.id.listView2);
        adapter=new TWAdapter(this);
        mListView.setAdapter(adapter);
        bar=(ProgressBar)findViewById(R.id.progressBar1);
        t_number=(TextView)findViewById(R.id.title_name_word1);
        // The device counter starts at zero and is updated when each scan ends.
        t_number.setText(getResources().getString(R.string.detection)+"0");
        jihuobtn = (Button) findViewById(R.id.jihuo);

        //设置点击事件接口
        mReflush.setOnClickListener(new ButtonClickListener());
        playbtn.setOnClickListener(new ButtonClickListener());
        modifypass.setOnClickListener(new ButtonClickListener());
        modifynet.setOnClickListener(new ButtonClickListener());
        mresotre.setOnClickListener(new ButtonClickListener());
        mPasshow.setOnClickListener(new ButtonClickListener());
        brocastbtn.setOnClickListener(new ButtonClickListener());
        // The activation button may not exist in every layout, so its listener is attached only
        // when the lookup finds it; the click handler then starts a device scan at once.
        if (jihuobtn != null) {
            jihuobtn.setOnClickListener(new ButtonClickListener());
        }

        //搜索操作
        mReflush.performClick();
        //采集列表点击联动ip信息
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Selecting a row copies that device's addresses into the edit fields, sets which
            // buttons are enabled, and highlights the row.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against clicks on a position that is no longer in the list, since each
                // refresh clears it.
                if(adapter.getList().size()>position){
                    // Button state follows the selected device's activation flag before the fields
                    // are filled.
                    onChangeColor(adapter.getList().get(position).mDcActivated);
                    onUpdateItem(adapter.getList().get(position));
                    // Stores the chosen index so the adapter can highlight it and the activation
                    // button can find the device.
                    adapter.number=position;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //长按回到选择第三方选开放系统页面
        playbtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press always opens the play-mode chooser, even when a mode is already
                // set; a plain click opens it only while the mode is -1.
                int[] location = new int[2];
                playbtn.getLocationOnScreen(location);
                UnitTools.init().showLoaction(MainActivity.this,
                        location,
                        sharedPreferences,
                        mPlayMode,widthPixels, heightPixels,
                        new UnitTools.CallBack() {
                            @Override
                            public void oncallBack(Object o) {
                                // The chooser returns the mode as an Object; it is unboxed to int,
                                // so it must be an Integer.
                                mPlayMode=(int)o;
                            }
                        });
                return true;
            }
        });
    }


    /**
     * 是否激活
     * @param mDcActivated
     */
    private void onChangeColor(int mDcActivated) {
        // A flag of 1 disables the play, password, restore and IP buttons and greys them out; any
        // other value enables them with white text. The activation button works only for rows
        // whose flag is 1.
        if(mDcActivated==1){
            playbtn.setBackgroundResource(R.drawable.border_line_while3);
            modifypass.setBackgroundResource(R.drawable.border_line_while3);
            mresotre.setBackgroundResource(R.drawable.border_line_while3);
            modifynet.setBackgroundResource(R.drawable.border_line_while3);
            playbtn.setEnabled(false);
            modifypass.setEnabled(false);
            mresotre.setEnabled(false);
            modifynet.setEnabled(false);
            playbtn.setTextColor(Color.GRAY);
            modifypass.setTextColor(Color.GRAY);
            mresotre.setTextColor(Color.GRAY);
            modifynet.setTextColor(Color.GRAY);
        }else{
            playbtn.setBackgroundResource(R.drawable.button_black);
            modifypass.setBackgroundResource(R.drawable.button_black);
            mresotre.setBackgroundResource(R.drawable.button_black);
            modifynet.setBackgroundResource(R.drawable.button_black);
            playbtn.setEnabled(true);
            modifypass.setEnabled(true);
            mresotre.setEnabled(true);
            modifynet.setEnabled(true);
            playbtn.setTextColor(Color.WHITE);
            modifypass.setTextColor(Color.WHITE);
            mresotre.setTextColor(Color.WHITE);
            modifynet.setTextColor(Color.WHITE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus to the root view so that no edit field takes focus and opens the keyboard
        // when the screen returns.
        findViewById(R.id.main).requestFocus();//获取焦点
    }
    /**
     * One handler for every button, chosen by view id; each device action returns quietly when the
     * list is empty.
     */
    class ButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.refreshButton){
                CheckIPaddress();
            }else if(v.getId()==R.id.showButton){
                setPasswordVisible();
            }else if(v.getId()==R.id.exitBtn){
                // Releasing the environment is the last native call on exit.
                RtspClass.exitEnv();
                System.exit(0);
            }else if(v.getId()==R.id.play){
                if(adapter==null || adapter.getList().size()==0){
                    return;
                }
                // With no mode chosen, the first click only opens the chooser; playback starts on
                // a later click once the callback has set the mode.
                if(mPlayMode==-1){
                    int[] location = new int[2];
                    playbtn.getLocationOnScreen(location);
                    UnitTools.init().showLoaction(MainActivity.this,
                            location,
                            sharedPreferences,
                            mPlayMode,widthPixels, heightPixels,
                            new UnitTools.CallBack() {
                                @Override
                                public void oncallBack(Object o) {
                                   mPlayMode=(int)o;
                                }
                            });
                }else{
                    onPlay();
                }
            }else if(v.getId()==R.id.brcast){
                if(adapter==null || adapter.getList().size()==0){
                    return;
                }
                GotoBrocast();
            }else if(v.getId()==R.id.revise_ip){
                if(adapter==null || adapter.getList().size()==0){
                    return;
                }
                // The argument selects which dialog onTestUnito opens after a successful probe: 1
                // for IP settings, 2 for the user, 3 for restore.
                onTestUnito(1);
            }else if(v.getId()==R.id.revise_name){
                if(adapter==null || adapter.getList().size()==0){
                    return;
                }
                onTestUnito(2);

            }else if(v.getId()==R.id.restore_cButton){
                if(adapter==null || adapter.getList().size()==0){
                    return;
                }
                onTestUnito(3);
            } else if (v.getId() == R.id.jihuo) {
                if (adapter == null || adapter.getList().size() == 0) {
                    return;
                }

                // Opens the device's web page only when the selected row's activation flag is 1,
                // the same case in which onChangeColor disables the other device buttons.
                if (((SaoInfor) adapter.getItem(adapter.number)).mDcActivated == 1) {
                    GotoBrocast(); //打开页面
                }
            }

        }
    }

    /**
     * 检查本机ip物理地址和网关 并查找局域网ipc设备
     */
    private void CheckIPaddress(){
        // Resets the counter, starts a fresh result list, empties the adapter and shows the
        // spinner before the background work begins.
        t_number.setText(getResources().getString(R.string.detection) + "0");
        saolist = new ArrayList<>();
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        bar.setVisibility(View.VISIBLE);
        // Refresh stays disabled until the scan thread re-enables it on the UI thread, so scans do
        // not overlap.
        mReflush.setEnabled(false);
        new Thread() {
            public void run() {
                String localIp = CommonUtil.getInstance().getLocalIpAddress(); //获得本机的ip地址
                System.out.println("ip:" + localIp);
                // Falls back to a fixed address when the device has no local IP, so discovery
                // always gets an address to start from.
                if (localIp == null) {
                    localIp = "192.168.1.254";
                }
                // Discovery runs on its own thread, separate from the scan thread below.
                Myclass.DiscoverIp(localIp);
            }
        }.start();


        new Thread() {
            public void run() {
                super.run();
                try {
                    // Waits 55 ms so the discovery thread can start before the callback is
                    // registered and the scan is run.
                    Thread.sleep(55);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

               // The callback fires once per device found, converting each native DevListInfo into
               // a SaoInfor, adding it to saolist, and posting a refresh of the list to the UI
               // thread.
               Myclass.setUpdateTimeCallback(new Myclass.jniCallBack() {
                    @Override
                    public void updateTime(Object data) {
                       DevListInfo devListInfo = ((DevListInfo) data);

                        SaoInfor items = new SaoInfor();  //添加到采集list
                        items.mDcIp = devListInfo.ipAddr;
                        items.mDcMac = devListInfo.macAddr;
                        items.mIndex = devListInfo.index;
                        items.mDcMask = devListInfo.SubMaskAddr;
                        items.mDcGate = devListInfo.GateWayAddr;
                        items.mDcActivated= devListInfo.isActivate;
                        saolist.add(items);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.Add(saolist);
                                adapter.notifyDataSetChanged();  //显示数据
                            }
                        });
                    }
                });
               // The code after this call treats the scan as complete and publishes the final
               // list.
               Myclass.JavaCallJniRefresh();// 调jni扫描
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The final pass hands saolist to the adapter again, sorts by IP, and
                        // simulates a click on row 0 so that the first device fills the fields and
                        // sets the button state.
                        adapter.Add(saolist);
                        if (adapter.getList().size() > 0) {
                            Collections.sort(adapter.getList(), new ChineseCharComp());
                            adapter.notifyDataSetChanged();
                            mListView.performItemClick(
                                    mListView.getChildAt(0),
                                    0,
                                    mListView.getItemIdAtPosition(0));
                        }
                        if (bar != null) {
                            bar.setVisibility(View.INVISIBLE);
                        }
                        mReflush.setEnabled(true);
                        // The counter shows how many devices the last scan found; for example,
                        // three callbacks give the detection label followed by 3.
                        t_number.setText(getResources().getString(
                                R.string.detection)
                                + "" + adapter.getList().size());

                    }


                });

            }

        }.start();
    }

    /**
     * Joining with an empty string means a null address field shows the text "null" instead of
     * throwing.
     */
    private void onUpdateItem(SaoInfor items) {
        editText_ip.setText("" + items.mDcIp);
        editText_mask.setText("" + items.mDcMask);
        editText_gate.setText("" + items.mDcGate);
    }

    /**
     * Toggles between plain and masked text input; passwordFlag records which mode is active, so
     * two clicks return to the start.
     */
    public void setPasswordVisible(){
        if(passwordFlag==0){
            mPasshow.setText(getString(R.string.hide));
            editText_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); //显示密码
            passwordFlag=1;
        }else{
            editText_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //隐藏密码
            mPasshow.setText(getString(R.string.show));
            passwordFlag=0;
        }
    }
    /**
     * Filled by the native scan callback thread and handed to the adapter on the UI thread;
     * CheckIPaddress replaces it at the start of each scan.
     */
    private ArrayList<SaoInfor> saolist;//扫描出来的ipc设备


    /**
     * 激活ipc
     */
    private void onJiHuo() {
        // Opens the device page from the IP field in a WebView inside a dialog, then scripts a run
        // of clicks and form entries once the page has loaded.
        final String ip = editText_ip.getText().toString().trim();
        // An empty IP field leaves the method without creating a dialog.
        if (ip == null || ip.length() == 0) {
            return;
        }
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        // The device page needs JavaScript and DOM storage, and evaluateJavascript below depends
        // on scripts being enabled.
        webSettings.setJavaScriptEnabled(true); //是否允许支持js
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, so older systems keep the default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(webView);
        dialog.show();
        // The window size can be set only after show() has created the dialog window; the values
        // are in pixels.
        dialog.getWindow().setLayout(1920, 1200);
        webView.loadUrl("http://" + ip);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogCatInit.version("99999999999999999999 " + url);
                // Only the first finished load whose URL starts with the device address starts the
                // script chain; isFirst blocks later loads such as redirects or inner pages.
                if (url.startsWith("http://" + ip) && !MainActivity.this.isFirst) {
                    MainActivity.this.isFirst = true;
                    onDoneWeb(0, null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogCatInit.version("bbbbbbbbbbbbbbbbbbbbb " + consoleMessage.lineNumber() + ", Message: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }
    private boolean isFirst = false;
    /**
     * Only style 0 does any work: it runs scripts one after another, each started from the
     * previous script's result callback so that clicks happen in order, with one-second sleeps so
     * the page can update between steps.
     */
    private void onDoneWeb(final int style, final String name) {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        if (style == 0) {
            LogCatInit.version("jjjjjjjjjjjjjjjjjjjjjjjjjjjjddd");
            // Each script finds elements by the ids that the device page uses; if an id is
            // missing, the script has no effect and the chain still continues.
            webView.evaluateJavascript("document.getElementById('activate_operate_cbo_read').click();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    webView.evaluateJavascript("document.getElementById('activate_operate_btns_read').click();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }

                            webView.evaluateJavascript("var ulElement = document.getElementById('areaListUL').children[0];ulElement.click();", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // The second child of the dialog's button bar is clicked here
                                    // and again after the answers are filled in, moving through
                                    // two dialog steps.
                                    webView.evaluateJavascript("var ulElement = document.getElementById('activate_btns_dialog').children[1];console.log(ulElement);ulElement.click();", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            webView.evaluateJavascript("document.querySelector('#safety_form_answer1_input').value = '123456';document.querySelector('#safety_form_answer2_input').value = '123456';document.querySelector('#safety_form_answer3_input').value = '123456';", new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    webView.evaluateJavascript("var ulElement = document.getElementById('activate_btns_dialog').children[1];console.log(ulElement);ulElement.click();", new ValueCallback<String>() {
                                                        @Override
                                                        public void onReceiveValue(String value) {
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
        // evaluateJavascript is asynchronous, so this reset runs as soon as the first script is
        // queued, not after the chain has finished.
        isFirst = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key presses the header's exit button and then falls through to the default
        // handling.
        if (keyCode==KeyEvent.KEYCODE_BACK && headView!=null){  // 返回键触发退出按钮
            headView.outButton.performClick();
        }
       return super.onKeyDown(keyCode, event);
    }


    /**
     * step1:播放
     */
    private void onPlay() {
        // The loading indicator is shown on the UI thread before the worker starts; the worker or
        // isCanDone clears it.
        CommonUtil.getInstance().showLoading(MainActivity.this);
        new Thread(){
            public void run() {
                super.run();
                // The edit fields are read on the worker thread, so their values are taken once,
                // when playback starts.
                String ipc_ip = editText_ip.getText().toString().trim();
                String ipc_user = editText_user.getText().toString().trim();
                String ipc_pass = editText_pass.getText().toString().trim();
                // isCanDone runs the probe on this thread; playback starts only if the probe
                // returns 0.
                if(isCanDone(ipc_ip)){
                    if(mPlayMode==0){
                        //播放第三方播放器
                        try {
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed, so putExtra then throws and control moves on to the
                            // second package.
                            Intent intent =getPackageManager().getLaunchIntentForPackage("com.mireren.mutilvideoonvif");
                            intent.putExtra("username", ipc_user);
                            intent.putExtra("password", ipc_pass);
                            intent.putExtra("addIp",ipc_ip);
                            MainActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Intent intent2 =getPackageManager().getLaunchIntentForPackage("com.mireren.onviftooljs");
                                intent2.putExtra("username", ipc_user);
                                intent2.putExtra("password", ipc_pass);
                                intent2.putExtra("addIp", ipc_ip);
                                startActivity(intent2);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                // When neither external player can be launched, the error dialog
                                // is posted back to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.getInstance().showDialog(MainActivity.this, R.string.update_ipc_test, R.string.tips);
                                    }
                                });
                            }
                        }
                    }else{
                       //播放开放系统rtsp
                       play(ipc_ip, ipc_user, ipc_pass);
                    }
                    // The loading indicator is cleared here on success. When the probe fails or
                    // the user or password is empty, isCanDone clears it itself.
                    CommonUtil.getInstance().ClearPro();
                }
            }
        }.start();
    }

    /**
     * Holds the probe error message so the Runnable posted to the UI thread can read it; it is a
     * shared field, so the last probe to finish sets its value.
     */
    String text = "";
    /**
     * Returns true only when the user and password are non-empty and the RTSP probe of ipc_ip
     * returns 0. The probe blocks, and every caller runs it on a worker thread. Saving the
     * credentials is a side effect even when the probe fails.
     */
    private boolean isCanDone(String ipc_ip) {
        // Returns false with no dialog and without clearing the loading indicator if the views
        // have not been looked up yet.
        if(editText_ip==null || editText_gate==null || editText_mask==null)return false;
        String ipc_user = editText_user.getText().toString().trim();
        String ipc_pass = editText_pass.getText().toString().trim();
        if(ipc_ip==null || ipc_user==null || ipc_pass==null || ipc_user.length()<1 || ipc_pass.length()<1){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.getInstance().ClearPro();
                    CommonUtil.getInstance().showDialog(MainActivity.this, R.string.name_password_error, R.string.tips);
                }
            });
            return false;
        }
        // The password history, network binding and saved username and password are written before
        // the probe, so credentials that fail are saved too.
        CommonUtil.getInstance().setHistoryPass(sharedPreferences,TW,ipc_pass);
        CommonUtil.getInstance().addNetWord(ipc_ip);
        sharedPreferences.edit().putString("username",ipc_user).commit();
        sharedPreferences.edit().putString("password",ipc_pass).commit();


        // Maps probe codes to messages: -1 and -2 mean a user error, 7 a bad name or password, 77
        // a prompt message, 28 a timeout, 104 a locked camera; any other non-zero code also shows
        // the timeout message.
        int errorCode = RtspClass.rtspProbe(ipc_ip,ipc_user,ipc_pass);
        LogCatInit.version("8888888888888888888ff "+errorCode);
        switch (errorCode) {
            case -1://登录失败
            case -2://用户参数错误
                text = getString(R.string.user_error_rtsp);
                break;
            case 7:
                text = getString(R.string.name_password_error);
                break;
            case 77:
                text = getString(R.string.prompt_tdr);
                break;
            case 28:
                text = getString(R.string.time_out_rtsp);
                break;
            case 104:
                text = getString(R.string.camera_Lock_msg);
                break;
            default:
                text = getString(R.string.time_out_rtsp);
                break;
        }
        //判断不为0
        if(errorCode!=0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.getInstance().ClearPro();
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(text)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            });
            return false;
        }
        return true;
    }



    /**
     * 播放开放系统rtsp
     *
     * @param ip
     * @param name
     * @param pass
     */
    public void play(final String ip, final String name, final String pass) {
       // Probes again on a new thread, fetches the stream list on success, then on the UI thread
       // either opens the stream or shows an error.
       new Thread(new Runnable() {
            @Override
            public void run() {
                rtspData = new RtspData();
                // The previous camera's stream address is not this one's.
                oldRtsp = null;
                final int ret = RtspClass.rtspProbe(ip,name,pass);
                System.out.println("onClick:" + ret);
                // A result of 0 fills rtspData with the stream list; 77 skips the stream list and
                // launches the player at once with the default RTSP address, because oldRtsp was
                // just cleared.
                if(ret == 0) {
                    rtspData = RtspClass.getUrl(rtspData);
                } else if(ret == 77) {
                    inVideo("privateVideo-id://fdfads");
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike isCanDone, this table maps -1 to a login-failed message and 7 to
                        // the user-error message.
                        String tos = "";
                        switch (ret) {
                            case -2://用户参数错误
                                tos = getString(R.string.user_error_rtsp);
                                break;
                            case -1://登录失败
                                tos = getString(R.string.failed_rtsp);
                                break;
                            case 28:
                                tos = getString(R.string.time_out_rtsp);
                                break;
                            case 7:
                                tos = getString(R.string.user_error_rtsp);
                                break;
                            default:
                                tos = getString(R.string.time_out_rtsp);
                                break;
                        }
                        //判断验证是否大于0
                        if(rtspData != null && rtspData.rtspStreamData.size()>0){
                            onOpenIPC();
                        }else{
                            CommonUtil.getInstance().showDialog(MainActivity.this, tos, R.string.tips);
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Builds an intent with a custom action and fixed data URI, carrying the stream size, RTSP
     * address and current credentials; any failure to start it, including no activity that handles
     * the action, shows the update dialog.
     */
    private void inVideo(String url) {
        try {
            Intent i = new Intent();
            Uri uri = Uri.parse(url);
            i.setAction("android.intent.action.TIGERTIAN");
            i.addCategory("android.intent.category.DEFAULT");
            i.setData(uri);

            if (rtspData != null && rtspData.rtspStreamData.size() > 0) {
                // isMainStream is always 0 here, so the size comes from the first stream entry;
                // without stream data the size is sent as 0 by 0.
                i.putExtra("iStreamWidth", rtspData.rtspStreamData.get(isMainStream).strWidth);
                i.putExtra("iStreamHeight", rtspData.rtspStreamData.get(isMainStream).strHeight);
            } else {
                i.putExtra("iStreamWidth", 0);
                i.putExtra("iStreamHeight", 0);
            }
            if (oldRtsp == null || oldRtsp.length() == 0) {
                oldRtsp = "rtsp://" + editText_ip.getText().toString() + ":554";
            }
            i.putExtra("isRtsp", true);
            i.putExtra("rtsp", oldRtsp);
            String name = editText_user.getText().toString();// username
            String pass= editText_pass.getText().toString();
            i.putExtra("userName", name);
            i.putExtra("password", pass);
            startActivity(i);
        } catch (Exception e) {
            CommonUtil.getInstance().showDialog(MainActivity.this,R.string.update_ipc_test, R.string.tips);
        }

    }

    /**
     * Index of the stream entry whose size inVideo sends to the player.
     */
    private int isMainStream = 0;
    /**
     * RTSP address handed to the player: set by onOpenIPC, cleared by play() so that one camera's
     * address is not reused for another.
     */
    private String oldRtsp;
    /**
     * Asks the native layer for the address of stream 0 on a worker thread, then on the UI thread
     * launches the player if the address is not blank.
     */
    private void onOpenIPC() {
         new Thread(new Runnable() {
             private String urlt;

             @Override
             public void run() {
                 urlt = RtspClass.getStreamUrl(0);
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if(urlt !=null && !urlt.trim().equals("")) {
                             System.out.println("播放！！！！！");
                             // inVideo runs before rtspData is set to null below, so it can still
                             // read the stream size.
                             oldRtsp = urlt;
                             inVideo("privateVideo-id://fdfads");
                         }else{
                             CommonUtil.getInstance().showDialog(MainActivity.this,R.string.time_out_rtsp, R.string.tips);
                         }
                         rtspData = null;
                     }
                 });
             }
         }).start();
    }

    /**
     * 跳转旧页面
     */
    public void GotoBrocast(){
        final String newIp=editText_ip.getText().toString().trim();
        if(newIp==null || newIp.length()==0){
            return;
        }
        new Thread(){
            @Override
            public void run() {
                super.run();
                //动态绑定网段网关和子网掩码
                CommonUtil.getInstance().addNetWord(newIp);
            }
        }.start();
        // Any failure to start the browser, such as no app that handles the URI, is only printed.
        try
        {
            //调整上个页面广播page
            Uri uri = Uri.parse("http://"+newIp);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * IP设置
     */
    public void showModifyIp(final ArrayList<SaoInfor> list) {
        //获取要修改的第一项为多值
        int number=0;
        // Uses the first checked device as the seed for the dialog's defaults; if none is checked,
        // index 0 is used.
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).isCheck){
                number=i;
                break;
            }
        }
        // Counts devices that were changed in this run; the restore flow shares this counter.
        mSuccessNumber = 0;
        UnitTools.init().DialogStringName();
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.xg_ip, null);
        final EditText t_ip = (EditText)view.findViewById(R.id.ip_kk);
        final EditText t_gate = (EditText) view.findViewById(R.id.gateway_kk);
        final Button t_mask = (Button) view.findViewById(R.id.subnet_kk);
        // Whenever the typed IP is valid, the gateway is set to the same subnet's .1; for example,
        // typing a.b.c.50 sets the gateway to a.b.c.1.
        t_ip.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String txt=s.toString();
                if(CommonUtil.getInstance().checkIPFormat(txt)){
                    String [] parts=txt.split("\\.");
                    t_gate.setText(parts[0]+"."+parts[1]+"."+parts[2]+".1");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        AlertDialog.Builder dialog = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        dialog.setTitle(R.string.gggggg_ts);
        dialog.setView(view);
        dialog.setNeutralButton(android.R.string.cancel, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // On OK, a worker validates the IP, mask and gateway, then gives each checked device that
        // passes isCanDone consecutive host numbers starting from the typed one.
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.getInstance().showLoading(MainActivity.this);
                new Thread(){
                    public void run() {
                        super.run();
                        String newIp=t_ip.getText().toString();
                        // If any address is invalid, no device is changed, but the result dialog
                        // still appears with a count of 0.
                        if(list!=null && newIp!=null && CommonUtil.getInstance().checkIPFormat(newIp) && CommonUtil.getInstance().checkIPFormat(t_mask.getText().toString()) && CommonUtil.getInstance().checkIPFormat(t_gate.getText().toString())){
                            String [] parts=newIp.split("\\.");
                            String ip_prefix=parts[0]+"."+parts[1]+"."+parts[2]+".";
                            int startHost=Integer.parseInt(parts[3]);
                            for (SaoInfor device : list) {
                                if(!device.isCheck)continue;
                                if(isCanDone(device.mDcIp)){
                                    // Devices are numbered by successes only: starting at host
                                    // 101, the first device that passes gets .101 and the next
                                    // gets .102, while a device whose probe fails uses no number.
                                    String deviceIp=ip_prefix+(startHost+mSuccessNumber);
                                    // Each device is addressed by its native index and uses the
                                    // main form's username and password, not per-device
                                    // credentials.
                                    Myclass.SetNetworkSetting(device.mIndex, editText_user.getText().toString().trim(), editText_pass.getText().toString().trim(), deviceIp, t_mask.getText().toString(), t_gate.getText().toString());
                                    mSuccessNumber++;
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.getInstance().ClearPro();
                                // The keyboard is dismissed only when CommonUtil.isVersion()
                                // returns false.
                                if(!CommonUtil.getInstance().isVersion()){
                                    CommonUtil.getInstance().dismissKeyBoard(MainActivity.this);
                                }
                                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.tips).setMessage(getResources().getString(R.string.osd_success)+":"+mSuccessNumber).setPositiveButton(android.R.string.ok, null).show();
                            }
                        });

                    }
                }.start();

            }
        }).show();

        // The mask is a button, not a text field, and its value comes from the UnitTools choice
        // list.
        t_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnitTools.init().showMaskChoise(MainActivity.this,new UnitTools.CallListBack() {
                    @Override
                    public void onBack(String s) {
                        t_mask.setText(""+s);
                    }
                });
            }
        });

        // The suggested IP is the seed's host number plus one, wrapping to 100 past 254: .20 gives
        // .21, and .254 gives .100.
        String seedIp=list.get(number).mDcIp;
        String [] parts=seedIp.split("\\.");
        int nextHost=Integer.parseInt(parts[3]);
        nextHost++;
        if(nextHost>254){
            nextHost=100;
        }
        String nextIp=parts[0]+"."+parts[1]+"."+parts[2]+"."+nextHost;
        // Setting the IP fires the watcher, which overwrites the gateway with .1; the next line
        // then puts back the device's real gateway.
        t_ip.setText(nextIp);
        t_gate.setText(list.get(number).mDcGate);
        t_mask.setText(list.get(number).mDcMask);
        // Moves the cursor to the end of the suggested IP so the user can edit it there.
        t_ip.setSelection(nextIp.length());
    }

    /**
     * 用户设置
     */
    public void showModifyUser(){
        // Asks for a new username and password, pre-filling the current user; OK sends them to the
        // native layer with Administrator level.
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.xg_name, null);
        final EditText t_user = (EditText)view.findViewById(R.id.name_kk);
        final EditText t_pass = (EditText) view.findViewById(R.id.password_kk);
        t_user.setText(""+editText_user.getText().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.name_x).setView(view).setNeutralButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserManagement um=new UserManagement();
                um.userName=t_user.getText().toString().trim();
                um.passWord=t_pass.getText().toString().trim();
                um.userLevel="Administrator";
                // No IP is passed here, so the target is whatever the native layer holds;
                // onTestUnito probes the form IP with isCanDone just before opening this dialog.
                RtspClass.ModifyUser(um);
            }
        });
        builder.show();
    }


    /**
     * Shared counter of successful devices for the IP and restore flows, read when the result
     * dialog is built.
     */
    private int mSuccessNumber=0;
    /**
     * 系统恢复成功
     */
    private void onReSetSystemOs(final ArrayList<SaoInfor> list) {
        mSuccessNumber=0;
        new Thread(){
            @Override
            public void run() {
                super.run();
                for (SaoInfor device : list) {
                    if(!device.isCheck)continue;
                    if(isCanDone(device.mDcIp)){
                        // No device is named in the call; it follows the isCanDone probe of that
                        // device's IP just before it.
                        RtspClass.DevMaintenance(2);
                        mSuccessNumber++;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.getInstance().ClearPro();
                        new AlertDialog.Builder(MainActivity.this).setTitle(R.string.tips).setMessage(getResources().getString(R.string.osd_success)+":"+mSuccessNumber).setPositiveButton(android.R.string.ok, null).show();
                    }
                });
            }

        }.start();
    }

    /**
     * 能登录测试
     * @param style
     */
    private void onTestUnito(final int style) {
        // Probes the IP in the form on a worker thread, and only on success opens the dialog
        // chosen by style on the UI thread: 1 for IP settings, 2 for the user, 3 for restore.
        new Thread(){
            public void run() {
                super.run();
                String ip_n=editText_ip.getText().toString();
                if(isCanDone(ip_n)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (style){
                                case 3:
                                    // View ids for the columns of each row in the device-selection
                                    // dialog.
                                    Integer[] xml2=new Integer[]{R.id.bian,R.id.leixing,R.id.dizhi,R.id.checkbox};
                                    UnitTools.init().ModifySelectDailg(MainActivity.this,R.layout.ports_listview_item2,xml2,getLayoutInflater().inflate(R.layout.ports_listview_item, null),adapter.getList(), new UnitTools.CallBack() {
                                        @Override
                                        public void oncallBack(Object o) {
                                            try {
                                                CommonUtil.getInstance().showLoading(MainActivity.this);
                                                // The selection dialog returns the list as an
                                                // Object; the cast is inside the try, so a wrong
                                                // type clears the loading indicator instead of
                                                // leaving it on screen.
                                                ArrayList<SaoInfor> list=(ArrayList<SaoInfor>)o;
                                                onReSetSystemOs(list);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                CommonUtil.getInstance().ClearPro();
                                            }
                                        }
                                    });
                                    break;
                                case 2:
                                    showModifyUser();
                                    break;
                                case 1:
                                    Integer[] xml=new Integer[]{R.id.bian,R.id.leixing,R.id.dizhi,R.id.checkbox};
                                    UnitTools.init().ModifySelectDailg(MainActivity.this,R.layout.ports_listview_item2,xml,getLayoutInflater().inflate(R.layout.ports_listview_item, null),adapter.getList(), new UnitTools.CallBack() {
                                        @Override
                                        public void oncallBack(Object o) {
                                            try {
                                                ArrayList<SaoInfor> list=(ArrayList<SaoInfor>)o;
                                                showModifyIp(list);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    break;
                            }

                        }
                    });
                }
            }

        }.start();
    }


    /**
     * 比较数值排序
     */
    public class ChineseCharComp implements Comparator<SaoInfor>
    {
        @Override
        public int compare(SaoInfor arg0, SaoInfor arg1)
        {
            // Compares IP strings with a collator as text, not as numbers, so a host ending in .10
            // sorts before one ending in .9, because the character 1 comes before 9. The
            // comparison is first checked for less-than, then greater-than, so the result is
            // always -1, 1 or 0.
            Collator cmp = Collator.getInstance(Locale.CHINA);
            {
                if(cmp.compare(arg0.mDcIp, arg1.mDcIp) < 0)
                {
                    return -1;
                }

                else if(cmp.compare(arg0.mDcIp,arg1.mDcIp) > 0)
                {
                    return 1;
                }
                else
                    return 0;
            }
        }
    }
}
