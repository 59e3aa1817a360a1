/*
 * Declares only static native methods bound to the hikovf library; they take logins, addresses and
 * keys as strings or ints and return an int or String from native code.
 */
package com.example.ovfHK;

public class HkIpcOvf {
    static {
        // Runs once, when the class initializes; if the library can't load, the class fails to
        // initialize and none of its methods can be called.
        System.loadLibrary("hikovf");
    }

    //摄像IPC初始化
    public static native String IpcInit(String loginIp,String userName,String password,String recData,int recEd);

    //摄像IPC修改IP地址
    public static native int ChangeIpResquest(String loginIp,String userName,String password,String changeIp,String changeNetmask,int changeGateWay,int Dhcp);

    //摄像IPC修改登陆密码
    public static native int ChangePassResquest(String loginIp,String userName,String oldPassword,int modPassword);

    public static native int ReturnResquest(String loginIp,String userName,String password,String ReturnDevice,int post);

    public static native int setMailList(String mailList);

    public static native int testMailFun(String Key);

    public static native String getMailMessage(String ftpIp, String ftpDevice, String posrtFtp);

    public static native int setWarringStatus(int Ipc_1_Flag);

    public static native String getWarringStatus(String wal_1_Key, String wal_3_Key, String wal_Ipc);
}
