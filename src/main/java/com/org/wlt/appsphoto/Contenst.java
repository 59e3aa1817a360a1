/*
 * Holds shared string constants for other code to compare against: five fixed Wlt- strings, and
 * two arrays of 57 entries each, _path holding relative HTML page paths and AllPackName holding
 * Android package names.
 */
package com.org.wlt.appsphoto;

public class Contenst {

    public static final String K3 = "Wlt-K3";
    public static final String A12 = "Wlt-A12";
    public static final String KM5 = "Wlt-KM5";
    /**
     * A64 holds Wlt-A6, not Wlt-A64, so match on the value rather than the constant's name.
     */
    public static final String A64 = "Wlt-A6";
    /**
     * Wlt-K is a prefix of Wlt-K3 and Wlt-KM5, so a startsWith check against RK also matches
     * those; test the longer values first.
     */
    public static final String RK= "Wlt-K";

	/**
	 * Each entry is shaped name/name.html. onvif/onvif.html occurs at index 2 and again at 55, so
	 * a first-match search by path returns 2, pairing it with com.mireren.onviftooljs rather than
	 * the entry at 55. Add or remove entries here and in AllPackName together to keep each index
	 * paired, as index 53 pairs 24v/24v.html with com.mireren.switch24v.
	 */
	public static final String[] _path ={
			 "okvideo/okvideo.html", "ipdiscover/ipdiscover.html", "onvif/onvif.html", "ipctest/ipctest.html", "hdmii/hdmii.html",
			"tvout/tvout.html", "cvi/cvi.html", "ahd/ahd.html", "videomonitor/videomonitor.html", "tvi/tvi.html",
			"sdi/sdi.html", "tdr/tdr.html", "reticlesort/reticlesort.html", "linefinder/linefinder.html",
			"fastipdiscover/fastipdiscover.html", "ping/ping.html", "ipscan/ipscan.html", "bwtest/bwtest.html",
			"dhcp/dhcp.html", "linklisten/linklisten.html", "portblink/portblink.html", "traceroute/traceroute.html",
			"poepu/poepu.html", "poe/poe.html", "redlight/redlight.html", "lightunit/lightunit.html",
			"recorder/recorder.html", "musicplayer/musicplayer.html", "videoplayer/videoplayer.html",
			"calc/calc.html", "serialtool/serialtool.html", "nodepad/nodepad.html", "flashlight/flashlight.html",
			"gb28181/gb28181.html", "dhtool/dhtool.html", "hktool/hktool.html", "rtsp/rtsp.html", "universal/universal.html",
			"localupgrade/localupgrade.html", "sysconfig/sysconfig.html", "theme/theme.html",
			"rj45cabletdr/rj45cabletdr.html", "jobs/jobs.html", "onvifserver/onvifserver.html", "dianlevel/dianlevel.html",
			"12v/12v.html", "tdr2/tdr2.html", "bnc/bnc.html", "multiple/multiple.html",
			"graderelic/graderelic.html", "ipctestpro/ipctestpro.html", "nettoolpro/nettoolpro.html", "autohd/autohd.html",
			"24v/24v.html" ,"Wifianalyzer/Wifianalyzer.html","onvif/onvif.html","autolens/autolens.html"};






	/**
	 * Package names line up with _path by index. The entries net1 to net7 are not real packages,
	 * and "com.mireren.switch24v" appears twice, so a lookup by name returns the first match.
	 */
	public static final String[] AllPackName ={
			"com.mireren.ipdiscoryvideo", "com.mireren.ipexploration", "com.mireren.onviftooljs", "com.mireren.privateIPView",
			"com.mireren.hdmi", "com.mireren.demo", "com.mireren.cvi", "com.mireren.ahd", "com.mireren.cvbs", "com.mireren.tvi",
			"com.mireren.sdi", "com.mireren.tdrbreak", "com.mireren.wangxiantest", "com.mireren.xunxianqi", "com.mireren.kipexploration",
			"net1", "net2", "net3", "net4", "net5", "net6", "net7", "com.mireren.power12", "com.mireren.poe",
			"com.mireren.vfl", "com.mireren.guanggonglvji", "com.mireren.audiorecorder", "com.mireren.newmusicplayer", "com.mireren.videoplay",
			"com.android.calculator2", "com.mireren.serialport", "com.mireren.notepad", "com.mireren.shoudiantong", "com.mireren.skgserver",
			"com.mireren.dhplayer", "com.mireren.hkplayer", "com.mireren.rtspplayer", "com.mireren.wanyongbiao", "com.mireren.czm.applicationcenter",
			"com.mireren.sys.setting", "com.mireren.czm.themes", "com.mireren.tdrwangxian", "com.mireren.joblist", "com.mireren.onvifserver",
			"com.mireren.dianlevel", "com.mireren.voltagetest", "com.mireren.tdrnew", "com.mireren.cable", "com.mireren.onvifpreview",
			"com.mireren.linkmonitor", "com.mireren.ipadvanceexploration", "com.mireren.newNetWork","com.mireren.autohd","com.mireren.switch24v"
			,"com.mireren.wifianalyzer","com.mireren.switch24v","com.mireren.autolensmeasure"};





}
