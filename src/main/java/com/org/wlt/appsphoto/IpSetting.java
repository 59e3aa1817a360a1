/*
 * Reads and changes the device's Ethernet address settings and starts PPPoE dial-up, choosing the
 * mechanism from the SDK level and the Build.BRAND prefix. Addresses travel as ContentValues keyed
 * ip, gate, mask and dns. setIp and setDHCP write them to the IP_CONTENT provider. getIpString
 * reads them from Settings.System, from provider type strings or from ppp0 system properties.
 * Shell work goes through getComText, getPid and rootCmd, each of which spawns su or another
 * binary depending on the build type, writes one command plus exit and, except rootCmd, reads the
 * output.
 */
package com.org.wlt.appsphoto;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IpSetting {
	
	
	/**
	 * Settings.System keys read by getIpString and getMode on pre-N devices whose brand starts
	 * with Wlt-K; of the two DNS keys only DNS1 is read.
	 */
	public static final String ETHERNET_USE_STATIC_IP = "ethernet_use_static_ip";

	public static final String ETHERNET_STATIC_IP = "ethernet_static_ip";

	public static final String ETHERNET_STATIC_GATEWAY = "ethernet_static_gateway";

	public static final String ETHERNET_STATIC_NETMASK = "ethernet_static_netmask";

	public static final String ETHERNET_STATIC_DNS1 = "ethernet_static_dns1";

	public static final String ETHERNET_STATIC_DNS2 = "ethernet_static_dns2";
	

	/**
	 * Receives -1 when the credentials are null, the dial reported failure or no receiving package
	 * was found, and 1 when dialing was started; on the pre-N Wlt-K path it is called from a
	 * worker thread.
	 */
	interface CallBack {
		void onCallBack(int state);
	}

	/**
	 * Created on the first Init call and returned by every later call.
	 */
	private static IpSetting ipSetting;

	private static final String IP_CONTENT = "content://com.mireren.system.set.ip";
	private static final String PPPOE_CONTENT = "content://com.mireren.system.set.pppoe";

	/**
	 * Base Uri for pre-N devices of other brands; getIpString appends 0 to 3 for ip, mask, gate
	 * and dns, getMode appends 5 for the mode, and each value is read with getType.
	 */
	private final String A64_IP_CONTENT = "content://com.mireren.a64.ip/";

	public static IpSetting Init() {
		if (ipSetting == null) {
			ipSetting = new IpSetting();
		}
		return ipSetting;
	}

	/**
	 * Copies only the ip, gate, mask and dns entries into a fresh ContentValues, so other keys are
	 * dropped and a missing key is sent as null. Returns false for a null argument or when the
	 * insert throws, otherwise true whatever Uri the insert returns.
	 */
	public boolean setIp(ContentValues values, ContentResolver contentResolver) {

		if (contentResolver == null || values == null) {
			return false;
		}
		try {
			ContentValues v = new ContentValues();

			String ip = values.getAsString("ip");
			String gate = values.getAsString("gate");
			String mask = values.getAsString("mask");
			String dns = values.getAsString("dns");

			v.put("ip", ip);
			v.put("gate", gate);
			v.put("mask", mask);
			v.put("dns", dns);

			contentResolver.insert(Uri.parse(IP_CONTENT), v);
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

		return true;
	}

	/**
	 * Sends the mode as an update to IP_CONTENT with no selection; contentResolver must not be
	 * null.
	 */
	public void setDHCP(ContentResolver contentResolver, int dhcp) {
		ContentValues v = new ContentValues();
		v.put("mode", dhcp);
		contentResolver.update(Uri.parse(IP_CONTENT), v, null, null);

	}

	/**
	 * 获取原有的ip地址及dns等
	 */
	public ContentValues getIpString(ContentResolver contentResolver) {

		// Three sources depending on platform. Below API 24 on "Wlt-K" brands it uses
		// Settings.System or the provider type string. Below 24 on other brands it uses
		// A64_IP_CONTENT+0..3. From 24 up it uses the provider type string, replaced by ppp0
		// properties when PPPoE is connected.
		try {
			Uri uri;
			int verCode = android.os.Build.VERSION.SDK_INT;
			if (verCode < Build.VERSION_CODES.N) {
				if (Build.BRAND.startsWith("Wlt-K")) {
					int i = Settings.System.getInt(contentResolver,
							ETHERNET_USE_STATIC_IP, 0);
					ContentValues values = new ContentValues();
					if (i == 1) {
						String ip = Settings.System.getString(
								contentResolver, ETHERNET_STATIC_IP);
						String mask = Settings.System.getString(
								contentResolver, ETHERNET_STATIC_NETMASK);
						String gate = Settings.System.getString(
								contentResolver, ETHERNET_STATIC_GATEWAY);
						String dns = Settings.System.getString(
								contentResolver, ETHERNET_STATIC_DNS1);

						values.put("ip", ip);
						values.put("mask", mask);
						values.put("gate", gate);
						values.put("dns", dns);
					} else {
						uri = Uri.parse(IP_CONTENT);
						String type = contentResolver.getType(uri);
						if (type != null && type.length() > 0) {
							String[] parts = type.split(",");
							// This format is ip,gate,mask,dns and must have exactly four fields;
							// otherwise values stays empty but is still returned.
							if (parts.length == 4) {
								values.put("ip", parts[0]);
								values.put("gate", parts[1]);
								values.put("mask", parts[2]);
								values.put("dns", parts[3]);
							}
						}

					}
					return values;
				} else {
					Uri uri0 = Uri.parse(A64_IP_CONTENT + 0);
					Uri uri1 = Uri.parse(A64_IP_CONTENT + 1);
					Uri uri2 = Uri.parse(A64_IP_CONTENT + 2);
					Uri uri3 = Uri.parse(A64_IP_CONTENT + 3);

					ContentValues values = new ContentValues();
					// Each field comes from getType on its own Uri, so any of the four entries may
					// be null.
					values.put("ip", contentResolver.getType(uri0));
					values.put("mask", contentResolver.getType(uri1));
					values.put("gate", contentResolver.getType(uri2));
					values.put("dns", contentResolver.getType(uri3));

					return values;
				}
			}
			ContentValues values = new ContentValues();
			uri = Uri.parse(IP_CONTENT);
			String type = contentResolver.getType(uri);

			if (Build.BRAND.startsWith("Wlt-A12")
					|| Build.BRAND.startsWith("Wlt-KM5")) {
				// getprop with a key prints its bare value, where grep would print "[key]: [value]".
				String string = getComText("getprop net.pppoe.isConnected");

				if (string != null && string.equals("true")) {
					String ip = getComText("getprop dhcp.ppp0.ipaddress");
					String mask = getComText("getprop dhcp.ppp0.mask");
					String gate = getComText("getprop dhcp.ppp0.gateway");
					String dns = getComText("getprop dhcp.ppp0.dns1");

					// Built in the same ip,mask,gate,dns order that the parse below expects.
					type = ip + "," + mask + "," + gate + "," + dns;
				}
			}

			if (type != null && type.length() > 0) {
				String[] parts = type.split(",");
				// Here four or more fields are accepted and extras ignored; a null or empty type
				// falls through to the final null return.
				if (parts.length >= 4) {
					values.put("ip", parts[0]);
					values.put("mask", parts[1]);
					values.put("gate", parts[2]);
					values.put("dns", parts[3]);
				}
				return values;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null is returned when the API 24+ path finds no type string or anything throws, so
		// callers must check for it.
		return null;
	}

	/**
	 * On API 24 and up the provider reports the mode as the count returned by delete, unless a
	 * Wlt-KM5 or Wlt-A12 device has PPPoE connected, which gives 2. Older Wlt-K devices return the
	 * ETHERNET_USE_STATIC_IP flag (0 when unset); other brands map the type dhcp to 0, pppoe to 2
	 * and anything else, null included, to 1.
	 */
	public int getMode(ContentResolver contentResolver) {
		int verCode = android.os.Build.VERSION.SDK_INT;
		if (verCode >= Build.VERSION_CODES.N) {
			if (Build.BRAND.startsWith("Wlt-KM5")
					|| Build.BRAND.startsWith("Wlt-A12")) {
				String string = getComText("getprop|grep net.pppoe.isConnected");

				// grep prints "[net.pppoe.isConnected]: [true]", hence contains().
				if (string == null || !string.contains("true")) {
					Uri parse = Uri.parse(IP_CONTENT);
					return contentResolver.delete(parse, null, null);
				} else {
					return 2;
				}
			} else {
				Uri parse = Uri.parse(IP_CONTENT);
				return contentResolver.delete(parse, null, null);
			}

		} else {
			if (Build.BRAND.startsWith("Wlt-K")) {
				return Settings.System.getInt(contentResolver,
						ETHERNET_USE_STATIC_IP, 0);
			}

			Uri parse = Uri.parse(A64_IP_CONTENT + 5);
			String type = contentResolver.getType(parse);

			if ("dhcp".equals(type)) {
				return 0;
			} else if ("pppoe".equals(type)) {
				return 2;
			}

			return 1;
		}
	}

	/**
	 * Null credentials report -1 at once. On API 24 and up no callback is made: the A12 path
	 * broadcasts the credentials only to the package owning the IP_CONTENT provider, other brands
	 * insert them into that provider with ip set to pppoe.
	 */
	public void onConnectPPOE(final String userName, final String passWord,
			Context context, final CallBack callBack) {

		if (userName == null || passWord == null) {
			if (callBack != null) {
				callBack.onCallBack(-1);
			}
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (Build.BRAND.startsWith("Wlt-A12")) {
				Intent intent = new Intent("com.mireren.action.pppoe");
				intent.putExtra("username", userName);
				intent.putExtra("password", passWord);
				// Only the device's network settings app, the owner of its ip provider, gets them.
				ProviderInfo settings = context.getPackageManager().resolveContentProvider(
						Uri.parse(IP_CONTENT).getAuthority(), 0);
				if (settings != null) {
					intent.setPackage(settings.packageName);
					context.sendBroadcast(intent);
				}
			} else {
				ContentValues values = new ContentValues();
				values.put("ip", "pppoe");
				values.put("username", userName);
				values.put("password", passWord);

				Uri uri = Uri.parse(IP_CONTENT);
				context.getContentResolver().insert(uri, values);
			}

		} else {
			if (Build.BRAND.startsWith("Wlt-K")) {

				// Runs off the caller's thread because of the 15 s wait. Each rootCmd returns
				// without waiting for its shell, so the steps are started in order but not
				// awaited.
				new Thread() {
					@Override
					public void run() {
						killProcess("/system/bin/pppd");
						rootCmd("rm -r /sdcard/a.out");
						rootCmd("touch /sdcard/a.out");
						rootCmd("ppp_con.sh" + " " + "eth0" + " " + quoteShellArg(userName)
								+ " " + quoteShellArg(passWord));
						try {
							sleep(15000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// /sdcard/a.out is recreated empty before dialing; any content after the
						// wait counts as failure (-1), while an empty or missing file leads to
						// run.sh and 1.
						File file = new File("/sdcard/a.out");
						if (file.exists() && file.length() > 0) {
							if (callBack != null) {
								callBack.onCallBack(-1);
							}
						} else {
							rootCmd("run.sh");
							if (callBack != null) {
								callBack.onCallBack(1);
							}
						}
					}
				}.start();

			} else {
				Intent intent = new Intent("com.mireren.network.setting.pppoe");
				intent.putExtra("userName", userName);
				intent.putExtra("passWord", passWord);
				// The package owning the A64 provider is the only broadcast receiver; if none
				// resolves nothing is sent and the callback gets -1.
				ProviderInfo settings = context.getPackageManager().resolveContentProvider(
						Uri.parse(A64_IP_CONTENT).getAuthority(), 0);
				if (settings != null) {
					intent.setPackage(settings.packageName);
					context.sendBroadcast(intent);
				}

				if (callBack != null) {
					callBack.onCallBack(settings != null ? 1 : -1);
				}
			}
		}
	}

	// Wraps an argument in single quotes so the shell passes it on as literal text
	private static String quoteShellArg(String arg) {
		// Each embedded quote closes the quoting, adds an escaped quote and reopens it, so ab'c
		// becomes 'ab'\''c'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * Kills the first matching process with signal 9; nothing happens when no pid is found.
	 */
	private void killProcess(String processName) {
		String pid = getPid(processName);
		System.out.println("pidName:" + pid);
		if (pid != null) {
			rootCmd("kill -9 " + pid);
		}
	}

	/**
	 * Returns the second column of the first ps line whose last column equals processName exactly,
	 * so a full path such as /system/bin/pppd must be passed; null when none matches or anything
	 * throws.
	 */
	public static String getPid(String processName) {
		Process p = null;
		BufferedReader bufferedReader = null;
		Runtime mRuntime = Runtime.getRuntime();
		DataOutputStream dos = null;
		try {
			if (android.os.Build.TYPE.equals("user")) {
				p = mRuntime.exec("deadbeef");
			} else {
				p = mRuntime.exec("su");
			}
			dos = new DataOutputStream(p.getOutputStream());

			dos.writeBytes("ps \n");
			dos.writeBytes("exit\n");
			dos.flush();
			bufferedReader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				// Runs of two or more spaces collapse to one so split gives one token per column;
				// for "root    812  1 ... /system/bin/pppd" split[1] is 812.
				line = line.replaceAll(" {2,}", " ");

				String[] split = line.split(" ");

				String string = split[split.length - 1].trim();

				if (processName.equals(string)) {
					return split[1];
				}
			}
			if (null != dos) {
				dos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns stdout followed by stderr with line breaks removed, or an empty string rather than
	 * null on failure; an exact comparison such as the one in getIpString fails if stderr adds any
	 * text.
	 */
	public String getComText(String com) {
		Process p = null;
		DataOutputStream dos = null;
		Runtime mRuntime = Runtime.getRuntime();
		StringBuilder builder = new StringBuilder();
		try {

			if (android.os.Build.TYPE.equals("user")
					|| new File("/system/xbin/deadbeef").exists()) {
				p = mRuntime.exec("deadbeef");
			} else {
				p = mRuntime.exec("su");
			}
			dos = new DataOutputStream(p.getOutputStream());
			dos.writeBytes(com + "\n");
			dos.writeBytes("exit\n");
			dos.flush();
			InputStream fis = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fis));
			String line;
			// Reading stdout to end of stream waits until the shell has run exit, so the command
			// has finished before stderr is read.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			fis = p.getErrorStream();
			reader = new BufferedReader(new InputStreamReader(fis));
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			if (null != dos) {
				dos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return builder.toString();
	}

	/**
	 * Writes the command and exit to a new shell and closes its input without waiting for the
	 * process or reading its output, so the command may still be running on return.
	 */
	public static void rootCmd(String com) {

		Process p = null;
		DataOutputStream dos = null;
		Runtime mRuntime = Runtime.getRuntime();
		try {
			if (android.os.Build.TYPE.equals("user")) {
				p = mRuntime.exec("deadbeef");
			} else {
				p = mRuntime.exec("su");
			}
			dos = new DataOutputStream(p.getOutputStream());
			dos.writeBytes(com + "\n");
			dos.writeBytes("exit\n");
			dos.flush();
			if (null != dos) {
				dos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
