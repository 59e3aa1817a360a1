/*
 * Static JNI bridge to the GetRtspUrl native library, which the static block loads when the class
 * is first initialized; every method is native, so the Java side only declares the signatures and
 * the RtspData, NetworkSetting and UserManagement types they exchange.
 */
package com.mireren.rtsp;

import com.hello.jnitest.NetworkSetting;
import com.hello.jnitest.UserManagement;

public class RtspClass
{
    static {
        // 生成的.so库的名称，根据实际情况修改
        System.loadLibrary("GetRtspUrl");
    }

    //C++获取RTSP地址
    //返回值为url
    public static native String getStreamUrl(int nIndex);
    public static native RtspData getUrl(RtspData rtsp_Address);
    //C++初始化环境
    public static native int initEnv();

    //C++释放环境
    public static native void exitEnv();

    public static native int rtspProbe(String user, String password, String url);

    //组件控制
    public static native String DevMaintenance(int nIndex);

    public native static String SetNetworkSetting(NetworkSetting ns);

    public native static NetworkSetting GetNetworkSetting(NetworkSetting ns);

    //新建用户，修改用户权限
    public static native String ModifyUser(UserManagement um);
}
