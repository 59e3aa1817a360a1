/*
 * Shows an analog video input through android.hardware.Camera and, on a background thread, polls
 * the input format to open, reopen or close the camera as the signal appears, changes or goes
 * away. openGetSignle picks the path: on builds where isVersion is true and the brand contains K3
 * or wlt.cvbs.path is w169, onGetSingal2 reads format info from HdVideo and opens with
 * openCamera2; otherwise onSinGL runs "wlt_misc CvbsFmt 0" every 600 ms, handleCmd stores the
 * parsed format in videofmt_new, and getFmt or getFmtA64 compares it with lastFmt. Signal state
 * goes to one Onsignle listener. The camera opens only once a holder is stored, and
 * surfaceDestroyed stops the loops and closes recorder and camera.
 */
package com.mireren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mireren.commtools.CommonUtil;
import com.mireren.service.FmtInfo;
import com.mireren.service.HdVideo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

public class CameraCVBSSurface extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Null while closed; both open methods check it, so a second open call while a camera is open
	 * does nothing.
	 */
	private Camera camera;
	private MediaRecorder mMediaRecorder;
	/**
	 * Consecutive no-signal polls before loss is reported, e.g. at least 5 × 600 ms = 3 s in
	 * onSinGL.
	 */
	private static final int NO_SIGNAL_POLLS=5;
	private CountDownLatch mCD=new CountDownLatch(1);
	/**
	 * CVBS_NOSIGNAL means no format seen yet, so the first good read is not treated as a format
	 * change.
	 */
	private int lastFmt=PraseVideo.CVBS_NOSIGNAL;
	/**
	 * Passed to rootCmd2; getFmt and getFmtA64 read videofmt_new right after rootCmd2 returns.
	 */
	private CommonUtil.HandlerCmdText handlecmd=new handleCmd();
	/**
	 * Updated by handleCmd from the output of "wlt_misc CvbsFmt 0"; only CVBS_N and CVBS_P count as
	 * a signal.
	 */
	private int videofmt_new=PraseVideo.NOSIGNAL;
	private SurfaceHolder mHolder=null;
	/**
	 * Loop flag of onSinGL, cleared by stopGetSignle and surfaceDestroyed.
	 */
	public boolean isSignl=true;
	private Thread threadSingle=null;
	/**
	 * Loop flag of onGetSingal2; it must be true before that thread starts, or the loop exits at
	 * once.
	 */
	private boolean isGetSingel=false;
	private Onsignle onsignle;
	/**
	 * isSingle is true only just before a restart for a format change; err carries the format
	 * value, or 0 when polling starts.
	 */
	public interface Onsignle
	{
		void getSignle(boolean isSingle,int err);
	}
	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void addOnsignle(Onsignle onsignle)
	{
		this.onsignle=onsignle;
	}
	/**
	 * True only for formats CVBS_N and CVBS_P, the two values openRecoder and initCamera map to
	 * 720x480 and 720x576.
	 */
	public boolean getSignle()
	{
		if(videofmt_new==PraseVideo.CVBS_N||videofmt_new==PraseVideo.CVBS_P)
		{
			return true;
		}
		return  false;
	}
	/**
	 * Returns "" when getSignalType returns null or throws.
	 */
	public String getScreenStyle(int fmt)
	{
		String screentype="";
		try
		{
			screentype=PraseVideo.getSignalType(fmt);
			if(screentype!=null)
			{
				return screentype;
			}

		}
		catch (Exception e)
		{
			return  "";
		}
		return  "";
	}
	public void openGetSignle()
	{
		if(CommonUtil.getInstance().isVersion()&&(Build.BRAND.contains("K3")||
				CommonUtil.getInstance().getProperty("wlt.cvbs.path","").equals("w169")))
		{
			isGetSingel=true;
			if(CommonUtil.getInstance().getProperty("wlt.cvbs.path","").equals("w169"))
			{
				// On w169 the source is CVBS and the W168Verify command runs on its own thread so
				// this call does not wait for the shell.
				videotype=HdVideo.CVBS;
				new Thread(){
					@Override
					public void run() {
						CommonUtil.getInstance().rootCmd("wlt_misc W168Verify 0xd8");

					}
				}.start();
			}
			else if(Build.BRAND.startsWith("Wlt-A6"))
			{
				videotype = HdVideo.AHD;
			}
			else
			{
				videotype = HdVideo.TVI;
			}
			// videotype is set above because onGetSingal2 passes it to HdVideo.InitVideoSource as
			// its first step.
			mThread=new Thread(new onGetSingal2());
			mThread.start();
		}
		else
		{
			// _Build caches the brand once; onSinGL uses it to choose getFmtA64 or getFmt, and
			// surfaceCreated uses it, so before this runs surfaceCreated opens nothing.
			if(_Build==null||_Build.length()<=0)
			{
				_Build=Build.BRAND;
			}
			isSignl=true;
			sendSignle(false,0);
			// A loop that ended with a destroyed surface is started anew.
			if(threadSingle==null||!threadSingle.isAlive())
			{
				threadSingle=new Thread(new onSinGL());
				threadSingle.start();
			}
		}

	}
	public void stopGetSignle()
	{
		if(CommonUtil.getInstance().isVersion()&&(Build.BRAND.contains("K3")||
				CommonUtil.getInstance().getProperty("wlt.cvbs.path","").equals("w169")))
		{
			// An interrupt alone does not end onGetSingal2, since its sleep catches the exception;
			// clearing isGetSingel below is what stops the loop.
			if(mThread!=null)
			{
				mThread.interrupt();
			}
			isGetSingel=false;
			HdVideo.VideoOutputEnable(false);
		}
		else
		{
			// The flag is cleared before the interrupt, so the woken loop sees false and exits
			// instead of polling again.
			isSignl=false;
			if(threadSingle!=null)
			{
				threadSingle.interrupt();
				threadSingle=null;
			}
			onCameraEixt();
		}

	}
	/**
	 * Called from the polling threads, so the listener runs off the UI thread.
	 */
	private void sendSignle(boolean isSingle,int err)
	{
		if(onsignle!=null)
		{
			onsignle.getSignle(isSingle,err);
		}
	}
	/**
	 * An interrupted sleep is only logged; the loop ends only when isSignl is false.
	 */
	class onSinGL implements Runnable
	{
		@Override
		public void run()
		{
			while (isSignl)
			{
				if(_Build.startsWith("Wlt-A6"))
				{
					getFmtA64();
				}
				else
				{
					getFmt();
				}

				try
				{
					Thread.sleep(600);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * A read that is not a valid format returns at once and changes neither lastFmt nor missCount.
	 * Example: lastFmt CVBS_N, read CVBS_P: the listener gets (true, CVBS_P), the camera closes, 1
	 * s passes, it reopens at 720x576, then the block below reports (false, CVBS_P) and its
	 * openCamera call does nothing because the camera is open.
	 */
	private void getFmt()
	{
		CommonUtil.getInstance().rootCmd2("wlt_misc CvbsFmt 0", handlecmd);
		if(!PraseVideo.isValidCvbsFmt(videofmt_new)) return;
		if(videofmt_new==PraseVideo.CVBS_N||videofmt_new==PraseVideo.CVBS_P)//有信号
		{

			if(videofmt_new!= lastFmt&&lastFmt!=PraseVideo.CVBS_NOSIGNAL)
			{
				System.out.println("---------------N P C");
				sendSignle(true,videofmt_new);
				stopCamera();
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				openCamera(videofmt_new);
			}

		}
		// Runs after any restart above too; for a steady signal it only reports and calls
		// openCamera, which returns at once while a camera is open.
		if(videofmt_new==PraseVideo.CVBS_N||videofmt_new==PraseVideo.CVBS_P)
		{
			missCount=0;
			sendSignle(false,videofmt_new);
			openCamera(videofmt_new);
		}
		else
		{
			// Counts consecutive misses; a signal read resets it above.
			missCount++;
			// CVBS_CLOSE_CAMERA skips the countdown: the input is disabled and the camera closes on
			// this poll.
			if(videofmt_new==PraseVideo.CVBS_CLOSE_CAMERA)//未接入信号
			{
				missCount=NO_SIGNAL_POLLS;
				CommonUtil.getInstance().rootCmd("wlt_misc cvbs_en_w 0");
			}
			if(missCount>=NO_SIGNAL_POLLS)
			{
				sendSignle(false,videofmt_new);
				missCount=0;
				onCameraEixt();
			}
		}

		// Only valid reads get here, so lastFmt is the last valid format.
		lastFmt=videofmt_new;
	}
	/**
	 * Any change of valid format restarts the camera here, including the first read after
	 * CVBS_NOSIGNAL and changes to or from no-signal values; openCamera then opens even for a
	 * no-signal format. Unlike getFmt, reaching the miss limit only reports and does not close the
	 * camera. Example: lastFmt CVBS_NOSIGNAL, read CVBS_P: report (true, CVBS_P), close, wait 500
	 * ms, open at 720x576.
	 */
	private void getFmtA64()
	{
		CommonUtil.getInstance().rootCmd2("wlt_misc CvbsFmt 0", handlecmd);
		if(!PraseVideo.isValidCvbsFmt(videofmt_new)) return;
		System.out.println("videofmt_new="+videofmt_new+"    --   CVBS_SIGNAL:"+lastFmt);
		if(videofmt_new!=lastFmt)
		{

			sendSignle(true,videofmt_new);
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			stopCamera();
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			openCamera(videofmt_new);
		}
		else
		{
			if(videofmt_new==PraseVideo.CVBS_N||videofmt_new==PraseVideo.CVBS_P)
			{
				missCount=0;
				sendSignle(false,videofmt_new);
				openCamera(videofmt_new);
			}
			else
			{
				missCount++;

				if(missCount>=NO_SIGNAL_POLLS)
				{
					sendSignle(false,videofmt_new);
					missCount=0;
				}
			}
		}
		lastFmt=videofmt_new;
	}
	class handleCmd implements CommonUtil.HandlerCmdText
	{
		@Override
		public void doHandler(String str)
		{
			// PraseVideo.getFmtFromString turns the command output text into one of the format
			// constants.
			videofmt_new=PraseVideo.getFmtFromString(str);
			System.out.println("videofmt_new:"+videofmt_new);
		}
	}
	/**
	 * Opens nothing if a camera is already open or no surface exists yet. Errors are logged and
	 * the camera closed again, so camera may stay null.
	 */
	private void openCamera(int fmt)
	{
		System.out.println("camera:"+camera);
		if(camera==null&&mHolder!=null) {
			try {
				if (Build.BRAND.startsWith("Wlt-A6")) {
					camera = Camera.open(0);
				} else {
					// Other brands use the last camera index: with 2 cameras it opens index 1,
					// with 0 it tries index 0.
					int count = Camera.getNumberOfCameras();
					camera = Camera.open(count > 0 ? (count - 1) : 0);
				}
				initCamera(fmt);
				camera.setPreviewDisplay(mHolder);
				camera.startPreview();
				// HdVideo output is turned on only after the preview has started, and only on K3
				// or w169.
				if (Build.BRAND.contains("K3")||CommonUtil.getInstance().
						getProperty("wlt.cvbs.path","").equals("w169"))
				{
					HdVideo.VideoOutputEnable(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A camera that did not start is closed, so the next open tries again.
				stopCamera();
			}
		}
	}
	/**
	 * The camera index comes from wlt.cvbs.index, default "0"; a non-numeric value throws and is
	 * handled like any open error. Width and height come from HdVideo's format info.
	 */
	private void openCamera2(int w,int h)
	{

		if(camera==null&&mHolder!=null)
		{
			try
			{
				camera=Camera.open(Integer.parseInt(CommonUtil.getInstance().
						getProperty("wlt.cvbs.index","0")));
				initCamera2(w,h);
				camera.setPreviewDisplay(mHolder);
				camera.startPreview();
				HdVideo.VideoOutputEnable(true);
			}

			catch (Exception e)
			{
				e.printStackTrace();
				stopCamera();
			}
		}
	}

	/**
	 * Stores the holder so later openCamera(int) calls can attach a preview, then tries to open
	 * with format 0.
	 */
	public void openCamera(SurfaceHolder mHolder) {
		this.mHolder = mHolder;
		openCamera(0);
	}

	/**
	 * camera is set to null even if stopping or releasing throws, so the next open starts from
	 * scratch. On Wlt-A6 the two commands below run only when a camera was actually closed.
	 */
	private void stopCamera()
	{
		if(camera!=null)
		{
			System.out.println("closed ... ");
			try
			{
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			camera=null;
			if(Build.BRAND.startsWith("Wlt-A6"))
			{
			CommonUtil.getInstance().rootCmd("wlt_misc csi_en_w 1");
			CommonUtil.getInstance().rootCmd("wlt_misc cvbs_en_w 0 0");
			}
		}
	}
	/**
	 * Does nothing while no camera is open. Only the JPEG callback does work; takePicture stops
	 * the preview, so it is restarted after the file is written.
	 */
	public void takePhoto(final String path,final onTake onTake)
	{
		if(camera!=null)
		{
			camera.takePicture(new Camera.ShutterCallback() {
				@Override
				public void onShutter() {
				}
			}, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {

				}
			}, new Camera.PictureCallback() {//jpg
				@Override
				public void onPictureTaken(byte[] data, Camera camera)
				{
					writeFile(data, path,onTake);
					camera.startPreview();
				}
			});
		}
	}
	private void initPhoto(Camera camera)
	{

	}
	public interface onTake
	{
		void takephoto(String path);
	}

	/**
	 * On K3 or w169 the JPEG is decoded, stretched to twice its height at the same width and saved
	 * as PNG whatever the path's extension, e.g. 720x288 becomes 720x576; otherwise the JPEG bytes
	 * are written unchanged. onTake is called only if no exception occurred.
	 */
	private void writeFile(byte[] rawFile, String imagePath,onTake onTake)
	{
		try
		{
			File imageFile = new File(imagePath);

			FileOutputStream fos = new FileOutputStream(imageFile);

			if(CommonUtil.getInstance().isVersion()&&(Build.BRAND.contains("K3")||
					CommonUtil.getInstance().getProperty("wlt.cvbs.path","").equals("w169")))
			{
				Bitmap bitmap=BitmapFactory.decodeByteArray(rawFile,0,rawFile.length);
				Bitmap bitmap1=  Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),2*bitmap.getHeight(),true);
				bitmap1.compress(Bitmap.CompressFormat.PNG,100, fos);
				fos.flush();
				fos.close();
				if(bitmap!=null)
				{
					bitmap.recycle();
				}
				if(bitmap1!=null)
				{
					bitmap1.recycle();
				}
			}
			else
			{
				fos.write(rawFile);
				fos.close();
			}
			if(onTake!=null)
			{
				onTake.takephoto(imagePath);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	private String _Build="";
	/**
	 * Acts as a toggle: if a recording is running it is stopped and nothing new starts.
	 * camera.unlock must come before setCamera so MediaRecorder can use the camera. Sources are
	 * set before setProfile, and prepare before start, as MediaRecorder requires; setVideoSize
	 * after setProfile overrides the profile's size.
	 */
	public void openRecoder(String path)
	{
		if(mMediaRecorder!=null)
		{
			stopRecoder();
		}
		else
		{
			try
			{
				if(camera==null)
				{
					openCamera(videofmt_new);
				}
				mMediaRecorder=new MediaRecorder();
				camera.unlock();
				mMediaRecorder.setCamera(camera);
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				CamcorderProfile mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
				mCamcorderProfile.videoCodec=MediaRecorder.VideoEncoder.H264;
				// Wlt-K brands record at 15 fps, Wlt-A6 at 30, others keep the profile's rate.
				if (Build.BRAND.startsWith("Wlt-K"))
					mCamcorderProfile.videoFrameRate=15;
					else if (Build.BRAND.startsWith("Wlt-A6"))
				{
					mCamcorderProfile.videoFrameRate = 30;
				}
				mMediaRecorder.setProfile(mCamcorderProfile);
				mMediaRecorder.setOutputFile(path);
				// CVBS_N records at 720x480; anything else, including no signal, records at 720x576.
				if(videofmt_new==PraseVideo.CVBS_N)
				{
					mMediaRecorder.setVideoSize(720,480);
				}
				else
				{
					mMediaRecorder.setVideoSize(720,576);
				}
				mMediaRecorder.prepare();
				mMediaRecorder.start();
			}

			catch (Exception e)
			{
				System.out.println("camer err "+e.toString());
				e.printStackTrace();
				// Releases the recorder on failure so the next call starts a new recording instead
				// of stopping this one, and gives the camera back to this process.
				mMediaRecorder.release();
				mMediaRecorder=null;
				if(camera!=null)
				{
					camera.lock();
				}
			}
		}
	}
	/**
	 * Does nothing when not recording. Even if stop throws, the recorder is released and the
	 * camera locked again and its preview restarted, so the view keeps showing video.
	 */
	public void stopRecoder()
	{
		try {
			if (mMediaRecorder == null) {
				return;
			}
			mMediaRecorder.stop();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			if (camera != null) {
				camera.lock();
				camera.startPreview();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
			}
			mMediaRecorder=null;
			if (camera != null)
			{
				camera.lock();
				camera.startPreview();
			}
		}
	}
	public void onCameraEixt()
	{
		 // The recorder is stopped first because it is using the camera that stopCamera releases.
		 stopRecoder();
		 stopCamera();
	}
	private int HDMI_720P=524,HDMI_1080P=527,HDMI_480P=518,HDMI_576P=519,HDMI_768P=521,HDMI_1280x900P=522,HDMI_1440x900P=526,HDMI_1280x1024P=520,HDMI_2560x1440P=523,HDMI_3840x2160P=525;
	/**
	 * CVBS_P gives 720x576 preview and picture sizes, every other value 720x480. A rejected
	 * setParameters is only logged, so the camera keeps its earlier parameters.
	 */
	private void initCamera(int fmtType) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPictureFormat(PixelFormat.JPEG);
		System.out.println("P_n:"+fmtType);
		if(fmtType==PraseVideo.CVBS_P)
		{
			parameters.setPreviewSize(720, 576);
			parameters.setPictureSize(720, 576);
		}
		else
		{
			parameters.setPreviewSize(720, 480);
			parameters.setPictureSize(720, 480);
		}
		setDispaly(parameters, camera);
		try {
			camera.setParameters(parameters);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	private void initCamera2(int w,int h)
	{
		Camera.Parameters parameters = camera.getParameters();
		parameters.getSupportedVideoSizes();
		parameters.setPictureFormat(PixelFormat.JPEG);
		parameters.setPreviewSize(w, h);
		setDispaly(parameters, camera);
		try {
			camera.setParameters(parameters);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * On FROYO and later the display orientation is set to 0 through reflection; before that only
	 * the rotation parameter is set.
	 */
	private void setDispaly(Camera.Parameters parameters, Camera camera) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			setDisplayOrientation(camera, 0);
		} else {
			parameters.setRotation(0);
		}
	}

	private void setDisplayOrientation(Camera camera, int angle) {
		try {
			// A reflection failure is only logged, so the preview keeps its default orientation.
			Method downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[]{int.class});
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[]{angle});
		}
		catch (Exception e1)
		{
			Log.e("Came_e","图像出错");
		}
	}
	/**
	 * Both constructors register this view for its own surface callbacks, so surfaceCreated stores
	 * the holder the open methods need.
	 */
	public CameraCVBSSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public CameraCVBSSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mHolder=holder;
		this.mHolder.addCallback(this);
		this.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );//deprecated in API level 11
		// Only the Wlt-A6 path opens here, and only once openGetSignle has filled _Build; the
		// other paths open from their polling loops.
		if(_Build.startsWith("Wlt-A6"))
		{
			openCamera(mHolder);
		}
		System.out.println("mh::::");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Stops the polling loops before closing the camera so they do not reopen on a surface that
	 * is gone.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSignl=false;
		isGetSingel=false;
		onCameraEixt();
		CommonUtil.getInstance().rootCmd("wlt_misc hdmi_en_w 0");
	}
	/**
	 * Runs getprop through a shell process whose command depends on Build.TYPE (su on non-user
	 * builds) and joins all output lines with no separator; on an error whatever was read so far,
	 * possibly "", is returned.
	 */
	public static String getProp(String cmd) {
		Runtime runtime = Runtime.getRuntime();
		StringBuilder cmds = new StringBuilder();
		try {
			Process proc;
			if (Build.TYPE.equals("user")) {
				proc = runtime.exec("deadbeef");
			} else {
				proc = runtime.exec("su");
			}
			DataOutputStream os = new DataOutputStream(proc.getOutputStream());
			os.writeBytes("getprop " + cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			InputStream is = proc.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String tempString;

			while ((tempString = reader.readLine()) != null) {
				cmds.append(tempString);
			}
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cmds.toString();
	}

	/**
	 * Writes the command and exit to the shell's input and returns without reading output or
	 * waiting for the process to end.
	 */
	public void rootCmd(String cmd)
	{
		Runtime runtime = Runtime.getRuntime();

		try {
			Process proc;
			if (Build.TYPE.equals("user")) {
				proc = runtime.exec("deadbeef");
			} else {
				proc = runtime.exec("su");
			}
			DataOutputStream os = new DataOutputStream(proc.getOutputStream());
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Five straight PAL or NTSC reads (signalCount must pass 3) are needed before the camera opens
	 * at the reported size; on w169 the name is forced to PAL. Five misses in a row report
	 * CVBS_NOSIGNAL.
	 */
	class onGetSingal2 implements Runnable
	{
		@Override
		public void run()
		{
			// The source type must be set before the first GetFmtInfo call.
			HdVideo.InitVideoSource(videotype);
			String w=CommonUtil.getInstance().getProperty("wlt.cvbs.path","");
			while (!Thread.currentThread().isInterrupted()&&isGetSingel)
			{
				 mFmtInfo=HdVideo.GetFmtInfo();
				 // A null read waits 500 ms and retries without counting as a miss.
				 if(mFmtInfo==null){
					 try {
						 Thread.sleep(500);
					 }
					 catch (InterruptedException e)
					 {
						 e.printStackTrace();
					 }

					 continue;
				 }
				 String fmt=mFmtInfo.GetFmtName();
				System.out.println("fmt:"+fmt);
				if("w169".equals(w))
				{
					fmt="PAL";
				}
				if(fmt!=null&&(fmt.contains("PAL")||fmt.contains("NTSC")))
				 {
					// signalCount is never reset while the signal holds, so every later poll
					// reports again and calls openCamera2, which does nothing once a camera is
					// open.
					if(signalCount>3)
					{
						if(fmt.contains("PAL"))
						{

							missCount=0;
							sendSignle(false,PraseVideo.CVBS_P);
						}
						else
						{
							missCount=0;
							sendSignle(false,PraseVideo.CVBS_N);
						}
						openCamera2(mFmtInfo.GetWidth(), mFmtInfo.GetHeight());
					}
					else
					{
						signalCount++;
					}
				 }
				 else
				 {
					 // A miss restarts the count of good reads, so five straight reads are needed
					 // again.
					 signalCount=0;
					 missCount++;
					 if(missCount>=NO_SIGNAL_POLLS)
					 {
						 sendSignle(false,PraseVideo.CVBS_NOSIGNAL);
						 missCount=0;
					 }
				 }
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	private Thread mThread;
	private FmtInfo mFmtInfo;
	private int videotype;
	/**
	 * Shared by all three polling methods; only one loop runs for a given build, so they do not
	 * mix counts.
	 */
	private int missCount=0;
	/**
	 * Used only by onGetSingal2; it is a field, so a count reached before a stop is kept when
	 * polling starts again.
	 */
	private int signalCount=0;
}
