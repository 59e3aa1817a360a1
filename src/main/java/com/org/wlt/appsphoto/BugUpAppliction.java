/*
 * Installs itself as the default handler for uncaught exceptions in every thread when the
 * application starts. On a crash it turns the stack trace and causes into text and saves it to
 * external storage when possible. It then posts the text to the crash-log service from a new
 * thread. uncaughtException returns at once, and the process ends only when sendUrl kills it.
 */
package com.org.wlt.appsphoto;

import android.app.Application;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BugUpAppliction extends Application implements Thread.UncaughtExceptionHandler {

	/**
	 * Host only; BUGS adds the scheme and service path, and all three senders post to BUGS.
	 */
	public static final String WLUrl = "www.crashlog.example";
	public static final String BUGS =  "http://"+WLUrl+"/services/logsTrack.json";//上传地址
	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * Must stay the parent directory of fileName, because only this directory is created before
	 * fileName is opened.
	 */
	private final String filePath ="/sdcard/crash/";
	public  BugUpAppliction(){
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Read before the next line replaces it; after that, this getter would return this object
		// itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The current crash's text is uploaded, whether or not it could be saved to the file.
		String result=saveCrashInfo2File(ex); 		// 获取错误信息 
		// Network work runs on a separate thread that outlives this method, and that thread is
		// what finally ends the process.
		new Thread(){
			@Override
			public void run() {

				sendUrl(result);
			};
		}.start();
	}
	private  final String fileName = "/sdcard/crash/track.log";
	private  SimpleDateFormat formatter    =   new SimpleDateFormat ("yyyy-MM-dd-HH-mm-ss");

	private String saveCrashInfo2File(Throwable ex) {

		StringBuffer sb = new StringBuffer();
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// printStackTrace already lists the Caused by chain, so the loop appends each cause's
		// trace again: one cause means its frames print twice.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		// Closing flushes the PrintWriter, so the StringWriter holds the whole text before
		// toString.
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		try {
			// Only writes when external storage is mounted; the text is returned either way.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(filePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Opened without append, so each crash replaces the previous track.log; getBytes
				// uses the platform default charset.
				FileOutputStream fos = new FileOutputStream(fileName);
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			System.out.println("an error occured while writing file...:"+e);
		}
		return result;
	}

	/**
	 * Makes one read call into a 1,048,576-byte buffer and returns only that chunk; an empty file
	 * gives -1, the String constructor throws, and null returns.
	 */
	private String getString(File file) {

		byte[] buf = new byte[1024*1024];
		FileInputStream fio = null;
		int len;
		try {
			fio = new FileInputStream(file);
			len = fio.read(buf);
			return new String(buf,0,len);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fio != null) {
				try {
					fio.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}	
	/**
	 * Sends the log as a form body "request=" + the URL-encoded JSON, then always ends the
	 * process, even on network failure.
	 */
	public static void sendUrl(String req){

		try {
			URL url = new URL(BUGS);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();//打开连接
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setInstanceFollowRedirects(true);
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.connect(); 
			DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
			JSONObject json = new JSONObject();
			json.put("DeviceId", "YOUR_DEVICE_ID");
			json.put("Logs", req);
			// JSON-encodes the log, then URL-encodes it: a Logs value of a b appears as %22a+b%22,
			// since quotes become %22 and spaces become +.
			String content = "request=" + URLEncoder.encode(json.toString(), "UTF-8");
			// writeBytes keeps only each char's low byte, which loses nothing here because
			// URLEncoder output is ASCII.
			dos.writeBytes(content);
			dos.flush();
			dos.close();
			// The service answers in GB2312.
			BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "GB2312"));
			String lines;
			StringBuffer sb = new StringBuffer("");
			while ((lines = br.readLine()) != null) {
				sb.append(lines);
			}
			System.out.println("result11:"+sb);
			br.close();
			// 断开连接
			httpURLConnection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ends every thread of this process, including the one that crashed; System.exit(1) is a
		// second exit path.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);

	}


	/**
	 * Sends the raw log as a UTF-8 octet-stream body and copies it into a Logs header; the reply
	 * is read only on status 200, then dropped.
	 */
	private void httpUrlConnection(String req){
		try {
			URL url = new URL(BUGS);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			byte[] mydata = req.getBytes("utf-8");
			// Counts UTF-8 bytes, not chars: a log of é alone is one char but two bytes.
			conn.setRequestProperty("Content-length", ""+mydata.length);
			conn.setRequestProperty("Content-Type","application/octet-stream");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("DeviceId", "YOUR_DEVICE_ID");
			conn.setRequestProperty("Logs", req);
			OutputStream out = conn.getOutputStream();
			out.write(mydata);
			out.close();
			if(200 == conn.getResponseCode()){
				StringBuffer sb=new StringBuffer();
				BufferedReader bf=new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
				while(true){
					String temp=bf.readLine();
					if(temp==null){
						break;
					}
					sb.append(temp).append("\n");
				}
				bf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts DeviceId and Logs as a URL-encoded form through Apache HttpClient and returns the
	 * reply with a newline after each line, or a fixed failure message.
	 */
	public   String posturl(String logs)   {
		InputStream retStream = null ;        
		try  {     
			//  POST方法    
			HttpPost httppost = new  HttpPost(BUGS);    
			
			BasicNameValuePair DeviceId = new  BasicNameValuePair( "DeviceId" ,"YOUR_DEVICE_ID");  
			BasicNameValuePair Logs = new  BasicNameValuePair( "Logs" ,logs);  
		    List<NameValuePair> nvps = new ArrayList<NameValuePair>();        
	        nvps.add(DeviceId);     
	        nvps.add(Logs);     
	          
	        HttpEntity reqEntity = new UrlEncodedFormEntity(nvps);
	                  
	        httppost.setEntity(reqEntity);      
	        //  发出POST请求        
	        HttpClient httpClient = new  DefaultHttpClient();      
	        HttpResponse response = httpClient.execute(httppost);      
	          
	        retStream = response.getEntity().getContent();        
	    }  catch  (Exception e) {        return   "Fail to establish http connection!" ;     
    }    
	      
        // Reached only after a successful execute, since the catch above returns, so retStream is
        // set here.
        String result = "" ;        try  {     
        	//  读取内容        
        	BufferedReader reader = new BufferedReader( new  InputStreamReader(retStream, "utf-8" ));      
        	StringBuilder strBuff = new  StringBuilder();      
        	String line = null ;
            while  ((line = reader.readLine()) != null )   {     
            	strBuff.append(line + "\n" );      
            }      
            result = strBuff.toString();        
            retStream.close();    
            }   catch  (Exception e)   {     
            	return   "Fail to convert net stream!" ;        
            }      
            return  result;    
        }      
}
