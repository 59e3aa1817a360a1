/*
 * Java front for the HDVideoJni native video-input library. Most public calls write an operation
 * code into slot 0 of one shared static int array, fill the slots that operation uses, pass the
 * whole array to WltHdVideoOps and return its status, with query results read back from the array.
 * A one-permit semaphore taken with a two-second timeout serializes these calls, and a timeout
 * gives -1 or null. Create or Create2 clears a destroyed flag that Destroy sets; while it is set
 * most calls return at once, and GetFmtInfo needs a nonzero input type from InitVideoSource or
 * Create2.
 */
package com.mireren.service;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class HdVideo {
    private static String TAG = "Hdvideo";
    public static String VERSION = "V1.1.20160112";

    // video type define
    public static final int SDI = 211;
    public static final int CVI = 209;
    public static final int AHD = 208;
    public static final int HDMI = 212;
    /**
     * Codes are shared: HDMI2 and CVBS are both 214, VGA2 and CVBS2 both 213, so comparisons
     * cannot tell either pair apart.
     */
    public static final int HDMI2 = 214;
    public static final int TVI = 210;
    public static final int VGA2 = 213;
    public static final int CVBS2 = 213;
    public static final int CVBS = 214;

    /**
     * Read before Lock, so calls made after Destroy return without waiting on the semaphore; only
     * Create and Create2 clear it.
     */
    private static boolean mDestroyFlag = false;
    /**
     * Operation selectors written to slot indexOps of HdVideoData to tell WltHdVideoOps which
     * action to run.
     */
    private static final int kWhatWltHdVideoCreate = 1;
    private static final int kWhatWltHdVideoDestroy = 2;
    private static final int kWhatWltHdVideoInit = 3;
    private static final int kWhatWltHdVideoPtzSetCmd = 4;
    private static final int kWhatWltHdVideoPtzSetPara = 5;
    private static final int kWhatWltHdVideoPtzSetCmdWithPara = 6;
    private static final int kWhatWltHdVideoOutputEnable = 7;
    private static final int kWhatWltHdVideoSupport = 8;
    private static final int kWhatWltHdVideoDebug = 9;
    private static final int kWhatWltHdVideoTest = 10;
    private static final int kWhatWltHdVideoGetFmt = 11;
    private static final int kWhatWltHdVideoSetPower = 12;
    private static final int kWhatWltHdVideoGetPower = 13;

    /**
     * Slot layout of HdVideoData: 0 operation, 1 input type, 2 command, 3 to 8 the six PTZ
     * parameters, 9 output enable, 10 format, 11 quality, 12 debug, 13 power.
     */
    private static final int indexOps = 0;
    private static final int indexInit_type = 1;
    private static final int indexCmd = 2;
    private static final int indexParameter = 3;
    private static final int indexFmt = 10;
    private static final int indexQuality = 11;
    private static final int indexVideo_output_enable = 9;
    private static final int indexVideoPower = 13;
    private static final int indexDebug = 12;
    /**
     * One permit, so at most one locked call touches HdVideoData and the native layer at a time.
     */
    private static Semaphore mSemaphore = new Semaphore(1);
    static {
        // A failed load is only printed, so the class still initializes and the first native call
        // then throws UnsatisfiedLinkError.
        try {
            Log.d(TAG, "load HDVideoJni lib");
            System.loadLibrary("HDVideoJni");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("load lib error");
        }
    }

    /**
     * Shared by all calls and never cleared, so a slot keeps its last value between calls;
     * GetFmtInfo relies on this for the input type set earlier.
     */
    private static int[] HdVideoData = new int[24];

    // create HdVideo
    public static int Create() {
        int iRet = -1;
        if( !Lock() ) {
            return iRet;
        }
        mDestroyFlag = false;
        HdVideoData[indexOps] = kWhatWltHdVideoCreate;
        // Resets the input type to 0, so GetFmtInfo returns null until InitVideoSource stores a
        // nonzero source.
        HdVideoData[indexInit_type] = 0;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    public static int Create2(int initType) {
        int iRet = -1;
        if( !Lock() ) {
            return iRet;
        }
        mDestroyFlag = false;
        HdVideoData[indexOps] = kWhatWltHdVideoCreate;
        // A nonzero initType here lets GetFmtInfo work without a separate InitVideoSource call.
        HdVideoData[indexInit_type] = initType;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    // destroy HdVideo
    public static int Destroy() {
        int iRet = -1;
        // A second Destroy returns -1 at once without reaching the native layer.
        if( mDestroyFlag ) return iRet;
        if( !Lock() ) {
            return iRet;
        }
        mDestroyFlag = true;
        HdVideoData[indexOps] = kWhatWltHdVideoDestroy;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    public static int SetHdVideoPowerON() {
        int iRet = -1;
        if( mDestroyFlag ) return iRet;
        if( !Lock() ) {
            return iRet;
        }
        HdVideoData[indexOps] = kWhatWltHdVideoSetPower;
        HdVideoData[indexVideoPower] = 1;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    public static int SetHdVideoPowerOFF() {
        int iRet = -1;
        if( mDestroyFlag ) return iRet;
        if( !Lock() ) {
            return iRet;
        }
        HdVideoData[indexOps] = kWhatWltHdVideoSetPower;
        HdVideoData[indexVideoPower] = 0;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    public static int InitVideoSource(int videoSource) {
        int iRet = -1;
        if( mDestroyFlag ) return iRet;
        if( !Lock() ) {
            return iRet;
        }
        HdVideoData[indexOps] = kWhatWltHdVideoInit;
        // Same slot that Create clears and GetFmtInfo checks for zero.
        HdVideoData[indexInit_type] = videoSource;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    /**
     * Returns a zeroed placeholder after Destroy, and null if no video source was set or the lock
     * was not had in time.
     */
    public static FmtInfo GetFmtInfo() {
        if( mDestroyFlag ) return new FmtInfo(0,0,0,TAG, 0,0,0);

        if( !Lock() ) {
            return null;
        }
        int input_type = HdVideoData[indexInit_type];
        if (input_type == 0) {
            Log.e(TAG,"U have not init ");
            UnLock();
            return null;
        }
        HdVideoData[indexOps] = kWhatWltHdVideoGetFmt;
        // The native status is ignored; the format and quality are read back from slots 10 and 11
        // afterwards.
        WltHdVideoOps(HdVideoData);

        int param[] = new int[4];
        // Read as param[0] height, param[1] width, param[2] frame rate and param[3] video type in
        // the constructor call below.
        String nameString = WltHdVideoGetFmtInfo(HdVideoData[indexFmt], param);
        Log.e(TAG,"nameString="+nameString+"fmt="+HdVideoData[indexFmt]);
        UnLock();
        return new FmtInfo(param[0], param[1], HdVideoData[indexFmt],nameString,param[3],param[2],HdVideoData[indexQuality]);
    }

    public static int VideoOutputEnable(boolean enable) {

        int iRet = -1;
        if( mDestroyFlag ) return iRet;
        if( !Lock() ) {
            return iRet;
        }
        HdVideoData[indexOps] = kWhatWltHdVideoOutputEnable;
        HdVideoData[indexVideo_output_enable] = enable?1:0;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    public static int PtzCmdAction(int cmd) {
        int iRet = -1;
        if( mDestroyFlag ) return iRet;
        if( !Lock() ) {
            return iRet;
        }
        HdVideoData[indexOps] = kWhatWltHdVideoPtzSetCmd;
        // Only the command slot changes; parameter slots 3 to 8 keep whatever they last held.
        HdVideoData[indexCmd] = cmd;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    public static int PtzCmdParameter(int indexPara0,
            int indexPara1,
            int indexPara2,
            int indexPara3,
            int indexPara4,
            int indexPara5) {
        int iRet = -1;
        if( mDestroyFlag ) return iRet;
        if( !Lock() ) {
            return iRet;
        }
        // Leaves slot 2 holding the last command written, since only the six parameter slots 3 to
        // 8 are set.
        HdVideoData[indexOps] = kWhatWltHdVideoPtzSetPara;
        HdVideoData[indexParameter] = indexPara0;
        HdVideoData[indexParameter + 1] = indexPara1;
        HdVideoData[indexParameter + 2] = indexPara2;
        HdVideoData[indexParameter + 3] = indexPara3;
        HdVideoData[indexParameter + 4] = indexPara4;
        HdVideoData[indexParameter + 5] = indexPara5;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    public static int PtzCmdActionWithParameter(int cmd, int indexPara0,
            int indexPara1, int indexPara2, int indexPara3, int indexPara4,
            int indexPara5) {
        int iRet = -1;
        if( mDestroyFlag ) return iRet;
        if( !Lock() ) {
            return iRet;
        }
        // Sets slot 2 and slots 3 to 8 together, then makes a single native call.
        HdVideoData[indexOps] = kWhatWltHdVideoPtzSetCmdWithPara;
        HdVideoData[indexCmd] = cmd;
        HdVideoData[indexParameter] = indexPara0;
        HdVideoData[indexParameter + 1] = indexPara1;
        HdVideoData[indexParameter + 2] = indexPara2;
        HdVideoData[indexParameter + 3] = indexPara3;
        HdVideoData[indexParameter + 4] = indexPara4;
        HdVideoData[indexParameter + 5] = indexPara5;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;
    }

    public static int Debug(boolean enable ) {
        int iRet = -1;
        if( mDestroyFlag ) return iRet;
        if( !Lock() ) {
            return iRet;
        }
        HdVideoData[indexOps] = kWhatWltHdVideoDebug;
        HdVideoData[indexDebug] = enable?1:0;
        iRet = WltHdVideoOps(HdVideoData);
        UnLock();
        return iRet;

    }

    /**
     * Waits up to 2000 ms for the permit; a timeout or an interrupt, whose stack trace is printed,
     * gives false. Each caller that gets true must UnLock on every return path, or later calls
     * wait two seconds and fail.
     */
    private static boolean Lock() {
        try {
            return mSemaphore.tryAcquire(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always releases, so callers pair it with a successful Lock; an unpaired release would raise
     * the permit count above one and let calls overlap.
     */
    private static boolean UnLock() {
        mSemaphore.release();
        return true;
    }

    /**
     * Takes no lock and skips the destroy check; returns {format, quality} after a native query,
     * or null when no input type is set.
     */
    private static int[] GetFmt() {

        if (HdVideoData[indexInit_type] == 0) {
            return null;
        }
        HdVideoData[indexOps] = kWhatWltHdVideoGetFmt;
        WltHdVideoOps(HdVideoData);
        int fmtInfo[]= new int[2];
        fmtInfo[0] = HdVideoData[indexFmt];
        fmtInfo[1] = HdVideoData[indexQuality];
        return fmtInfo;
    }

    /**
     * Takes no lock; returns the native status for the support query, or -1 after Destroy.
     */
    private static int IsSupport() {
        int iRet = -1;
        if( mDestroyFlag ) return iRet;
        HdVideoData[indexOps] = kWhatWltHdVideoSupport;
        iRet = WltHdVideoOps(HdVideoData);

        return iRet;
    }

    private static int GetHdVideoPower() {
        // Short-circuit order checks the flag first, so no permit is taken after Destroy.
        if( mDestroyFlag || !Lock() ) {
            return -1;
        }

        int iRet = -1;
        HdVideoData[indexOps] = kWhatWltHdVideoGetPower;
        WltHdVideoOps(HdVideoData);
        // The result is the power slot as the native call left it, not the native status, which is
        // ignored.
        iRet = HdVideoData[indexVideoPower];
        UnLock();
        return iRet;
    }

    /**
     * Receives the whole shared array with the operation in slot 0; callers read results back from
     * the same array after it returns.
     */
    private native static int WltHdVideoOps(int[] videoData);
    private native static String WltHdVideoGetFmtInfo(int fmt, int[] param);
}
