/*
 * Turns the text printed by video, CVBS and HDMI format queries into integer format codes, then
 * maps those codes to family names, display labels and preview dimensions. It also holds the
 * command strings for querying formats, switching power and streams, and reading or writing CVBS
 * colour settings. All codes share one integer space. Plain video codes sit in 0..0xff, CVBS codes
 * are the raw value plus 0xff, and HDMI codes are the raw value plus 0x200. A typical path is
 * query output, then getFmtFromString, then getVideoType, getSignalType, isNoSignal or
 * getPreviewSize. Every member is static and nothing mutable is shared, so no call order is
 * required.
 */
package com.mireren.view;

import android.util.Log;

import java.io.Serializable;

/**
 * Every constant here is a value that getFmtFromString can return or that the lookup methods
 * switch on, so adding a format means keeping those switches and the range checks in step with it.
 */
public class PraseVideo {
	//视频模式代码
	//ff  无视频信号
	public static final int NTSC_JM = 0x27;
	/**
	 * These standard-definition codes fall inside 0x21..0x2c, the span that getVideoType reports
	 * as CVI, so they share that family with the CVI720P/1080P codes.
	 */
	public static final int NTSC_443 = 0x28;
	public static final int PAL_M = 0x29;
	public static final int PAL_60 = 0x2a; 
	public static final int PAL_CN = 0x2b; 
	public static final int PAL_BGHID = 0x2c;
	public static final int CVI720P_25FPS = 0x21;
	public static final int CVI720P_30FPS = 0x22;
	public static final int CVI720P_50FPS = 0x23;
	public static final int CVI720P_60FPS = 0x24;
	public static final int CVI1080P_25FPS = 0x25;         //CVI  1080P     25FPS
	public static final int CVI1080P_30FPS = 0x26;         //CVI  1080P     30FPS
	public static final int AHDSD_PAL = 0x1;            //AHD  720*576     25FPS
	public static final int AHDSD_NTSC = 0x2;           //AHD  720*480            30FPS
	public static final int AHD720P_25FPS = 0x3;         //AHD  720P      25FPS
	public static final int AHD720P_30FPS = 0x4;         //AHD  720P     30FPS
	public static final int AHD720P_50FPS = 0x5;         //AHD  720P      50FPS
	public static final int AHD720P_60FPS = 0x6;         //AHD  720P     60FPS
	public static final int AHD1080P_25FPS = 0x7;         //AHD  1080P     25FPS
	public static final int AHD1080P_30FPS = 0x8;         //AHD  1080P     30FPS
	/*
	*
	* CVBSMODE
	*
	*
	*/
	public static final int CVBS_N = 0x103;
	/**
	 * CVBS codes are the raw CvbsFmt value plus NOSIGNAL (0xff), as added in getFmtFromString. A
	 * raw 0x04 gives 0x103 here, and a raw 0x40 gives 0x13f.
	 */
	public static final int CVBS_P = 0x13f;
	public static final int HALF720P_25FPS = 0x4b;         //HALF  720P      25FPS
	public static final int HALF720P_30FPS = 0x4c;         //HALF  720P     30FPS
	public static final int HALF720P_50FPS = 0x4d;         //HALF  720P      50FPS
	public static final int HALF720P_60FPS = 0x4e;         //HALF  720P     60FPS
	public static final int HALF1080P_25FPS = 0x4f;         //HALF  1080P     25FPS
	public static final int HALF1080P_30FPS = 0x50;         //HALF  1080P     30FPS
	public static final int A1080P_25FPS = 0x51;
	public static final int A1080P_30FPS = 0x52;
	public static final int AHALF1080P_25FPS = 0x53;
	public static final int AHALF1080P_30FPS = 0x54;
	public static final int AHALF2560_1944_30FPS = 0x55;
	public static final int AHALF2048_1536_30FPS = 0x56;
	//TVI
	public static final int TVI720P_25FPS = 0x43;
	public static final int TVI720P_30FPS = 0x44;
	public static final int TVI720P_50FPS = 0x45;
	public static final int TVI720P_60FPS = 0x46;
	public static final int TVI1080P_25FPS = 0x47;         //TVI  1080P     25FPS
	public static final int TVI1080P_30FPS = 0x48;         //TVI  1080P     30FPS
	
	public static final int TVISD_PAL = 0x41;            //TVISD  720*576     25FPS
	public static final int TVISD_NTSC = 0x42;           //TVISD  720*480            30FPS
	public static final int TVI720P_25FPS_V2 = 0x49;
	public static final int TVI720P_30FPS_V2 = 0x4A;
	
	//SDI
	public static final int SDI720P_25FPS = 0x61;         //SDI  720P     25FPS
	public static final int SDI720P_30FPS = 0x62;         //SDI  720P    30FPS
	public static final int SDI720P_50FPS = 0x63;         //SDI  720P     50FPS
	public static final int SDI720P_60FPS = 0x64;         //SDI  720P    60FPS
	public static final int SDI1080P_25FPS = 0x65;     //SDI  1080P     25FPS
	public static final int SDI1080P_30FPS = 0x66;     //SDI  1080P     30FPS
	public static final int SDI1080P_50FPS = 0x67;     //SDI  1080P    50FPS
	public static final int SDI1080P_60FPS = 0x68;     //SDI  1080P    60FPS
	public static final int SDI1080I_50FPS = 0x69;
	public static final int SDI1080I_60FPS = 0x6a;
	/**
	 * getVideoType's SDI range 97..107 runs up to 0x6b, so this value falls inside that range,
	 * while isNoSignal also treats it as no signal.
	 */
	public static final int UNSURPORT = 0x6b;
	
	//number of camera to be open 
	public static final int CameraIndexofVideo 		=	0;
	public static final int CameraIndexofHdmi 		=	1;
	public static final int CameraIndexofCvbs 		=	2;
	
	public static final int NOSIGNAL = 0xff;
	/**
	 * isNoSignal treats this code like NOSIGNAL, but getSignalType has no case for it and returns
	 * ERR_UNKNOWN.
	 */
	public static final int NOSIGNAL2 = 0xfe;
	/**
	 * Read with the CVBS offset of 0xff, this value is 0xff + 0xfe, and CVBS_NOSIGNAL below is
	 * 0xff + 0xff. Both lie within isValidCvbsFmt's range.
	 */
	public static final int CVBS_POWERON_FAILED = 0x1fd;
	
	public static final int CVBS_NOSIGNAL = 0x1fe;
	public static final int CVBS_CLOSE_CAMERA = 0x17f;
	public static final String TAG = "PARSEVIDEO";
	
	/**
	 * HDMI codes are the raw HdmiFmt value plus 0x200, so a raw 0x0f becomes 0x20f. The 480I, 576I
	 * and 1080I codes have no case in getSignalType or getPreviewSize and fall to their defaults.
	 */
	public static final int HDMI_1080P = 0x20f;
	public static final int HDMI_480I = 0x202;
	public static final int HDMI_480P = 0x206;
	public static final int HDMI_576I = 0x203;
	public static final int HDMI_576P = 0x207;
	public static final int HDMI_720P = 0x20c;
	public static final int HDMI_1080I = 0x210;
	public static final int HDMI_1280x1024P = 0x208;
	public static final int HDMI_768P = 0x209;
	public static final int HDMI_1280x900P = 0x20a;
	public static final int HDMI_2560x1440P = 0x20b;
	public static final int HDMI_3840x2160P = 0x20d;
	public static final int HDMI_1440x900P = 0x20e;
	
	//VIDEO TYPE
	public static final String CVI = "VIDEO_CVI";
	public static final String AHD = "VIDEO_AHD";
	public static final String TVI = "VIDEO_TVI";
	public static final String SDI = "VIDEO_SDI";
	public static final String ERR_NOSIGNAL = "VIDEO_NOSIGNAL";
	public static final String ERR_UNKNOWN = "VIDEO_ERR";
	/**
	 * Version label for this parser; nothing in this class reads it.
	 */
	public static final String Vesion = "v1.2_20161007";
	//VIDEO/CVBS/HDMI 视频格式获取
	public static final String CMD_GETCVIFMT = "wlt_misc VideoFmt  0 C";
	public static final String CMD_GETTVIFMT = 	 "wlt_misc VideoFmt  0 T";
	public static final String CMD_GETAHDFMT = 	 "wlt_misc VideoFmt  0 A";
	public static final String CMD_GETSDIFMT = 	 "wlt_misc VideoFmt  0 S";
	public static final String CMD_GETCVBSFMT = 	 "wlt_misc CvbsFmt 0";
	public static final String CMD_GETHDMIFMT = 	 "wlt_misc GetVideoFmt  0 H";
	public static final String CMD_GETHDMI1080PFMT =	"wlt_misc HdmiFmt 0 2";
	public static final String CMD_GETHDMI720PFMT = 		"wlt_misc HdmiFmt  0 1";
	public static final String CMD_GETHDMI480PFMT = 	"wlt_misc HdmiFmt 0 5";
	public static final String CMD_GETHDMI576PFMT = 	"wlt_misc HdmiFmt 0 6";
	public static final String CMD_GETHDMI1280x1024PFMT = "wlt_misc HdmiFmt 0 7";
	public static final String CMD_GETHDMI1024x768PFMT = "wlt_misc HdmiFmt 0 10";
	public static final String CMD_GETHDMI1280x900PFMT = "wlt_misc HdmiFmt 0 9";
	public static final String CMD_GETHDMI1440x900PFMT = "wlt_misc HdmiFmt 0 8";
	public static final String CMD_GETHDMI2560x1440PFMT ="wlt_misc HdmiFmt 0 11";
	public static final String CMD_GETHDMI3840x2160PFMT ="wlt_misc HdmiFmt 0 12";
	//VIDEO CVBS 电源控制，视频流控制设置
	public static final String CMD_VIDEOSTREAMON = 	 "wlt_misc VideoStream 0 1";
	public static final String CMD_VIDEOSTREAMOFF = 	 "wlt_misc VideoStream 0 0";
	public static final String CMD_VIDEOPOWERON = "wlt_misc csi_en_w 1";
	public static final String CMD_VIDEOPOWEROFF = "wlt_misc csi_en_w 0";
	public static final String CMD_HDMIPOWERON = "wlt_misc hdmi_en_w 1";
	public static final String CMD_HDMIPOWEROFF = "wlt_misc hdmi_en_w 0";
	public static final String CMD_CVBSPOWERON = "wlt_misc cvbs_en_w 1";
	public static final String CMD_CVBSPOWEROFF = "wlt_misc cvbs_en_w 0";
	public static final String CMD_CVBSDUALENABLE = "wlt_misc CvbsDual 1 1";
	public static final String CMD_CVBSDUALDISABLE = "wlt_misc CvbsDual 0 0";
	
	public static final String CMD_SETVIDEOFMT = "wlt_misc VideoFmtSet  CSI";
	public static final String CMD_SETHDMIFMT = "wlt_misc VideoFmt  0 H";
	
	//CVBS 色彩相关命令
	public static final String CMD_GETCVBSBRIGHTNESS = "wlt_misc cvbs_brightness_r 0";
	public static final String CMD_GETCVBSCONTRAST = "wlt_misc cvbs_contrast_r 0";
	public static final String CMD_GETCVBSSATURATION = "wlt_misc cvbs_saturation_r 0";
	/**
	 * The three write commands end in a space, so a value appended straight onto the string
	 * becomes its own trailing argument.
	 */
	public static final String CMD_SETCVBSBRIGHTNESS = "wlt_misc cvbs_brightness_w ";
	public static final String CMD_SETCVBSCONTRAST = "wlt_misc cvbs_contrast_w ";
	public static final String CMD_SETCVBSSATURATION = "wlt_misc cvbs_saturation_w ";
	
	/**
	 * Tries the markers in fixed order, VideoFmt then CvbsFmt then HdmiFmt, and the first one
	 * found wins. Only the first occurrence of that marker is read, and the hex digits after it
	 * are parsed by stringToInt. With "CvbsFmt=0x40" the result is 0x40 + 0xff = 0x13f (CVBS_P).
	 * Text with none of the markers returns NOSIGNAL. A null argument throws NullPointerException
	 * from indexOf.
	 */
	public static int getFmtFromString(String printString)
	{
		int index = printString.indexOf("VideoFmt=0x");
		if(index>=0)
		{
			String fmt = printString.substring(index+"VideoFmt=0x".length());
			return stringToInt(fmt,16);
		}
		else
		{
			int index2 = printString.indexOf("CvbsFmt=0x");
			if(index2>=0)
			{
				String fmt = printString.substring(index2+"CvbsFmt=0x".length());
				// The 0xff offset keeps CVBS codes out of the 0..0xfe video range, and
				// isValidCvbsFmt relies on this.
				return (stringToInt(fmt,16)+NOSIGNAL);
			}
			else
			{
				int index3 = printString.indexOf("HdmiFmt=0x");
				if(index3>=0)
				{
					String fmt = printString.substring(index3+"HdmiFmt=0x".length());
					return (stringToInt(fmt,16)+0x200);	//hdmi formats are offset by 0x200
				}
			}
		}
		return NOSIGNAL;
	}
	
	/**
	 * Returns 0 and logs when the marker is missing, so a caller cannot tell a missing reading
	 * from a real brightness of 0. The same holds for the contrast and saturation getters below.
	 */
	public static int getCvbsBrightnessFromString(String printString)
	{
		final String GETCVBSBRIGHTNESS = "GetCvbsBrightness=0x";
		int index = printString.indexOf(GETCVBSBRIGHTNESS);
		if(index>=0)
		{
			String value = printString.substring(index+GETCVBSBRIGHTNESS.length());
			return stringToInt(value,16);
		}
		else
		{
			Log.e(TAG,"getCvbsBrightnessFromString erro index"+index);
		}
		return 0;
	}
	
	/**
	 * Same pattern as the brightness getter, keyed on "GetCvbsContrast=0x".
	 */
	public static int getCvbsContrastFromString(String printString)
	{
		final String GETCVBSCONTRAST = "GetCvbsContrast=0x";
		int index = printString.indexOf(GETCVBSCONTRAST);
		if(index>=0)
		{
			String value = printString.substring(index+GETCVBSCONTRAST.length());
			return stringToInt(value,16);
		}
		else
		{
			Log.e(TAG,"getCvbsContrastFromString erro index"+index);
		}
		return 0;
	}
	
	/**
	 * Same pattern as the brightness getter, keyed on "GetCvbsSaturation=0x".
	 */
	public static int getCvbsSaturationFromString(String printString)
	{
		final String GETCVBSSATURATION = "GetCvbsSaturation=0x";
		int index = printString.indexOf(GETCVBSSATURATION);
		if(index>=0)
		{
			String value = printString.substring(index+GETCVBSSATURATION.length());
			return stringToInt(value,16);
		}
		else
		{
			Log.e(TAG,"getCvbsSaturationFromString erro index"+index);
		}
		return 0;
	}
	
	/**
	 * Folds digits from left to right as result*base + digit and accepts 0-9 and a-f in either
	 * case whatever base is given. Spaces are skipped while result is still 0, and a space after a
	 * non-zero value ends parsing. Any other character, such as a newline, stops parsing at once.
	 * Example: "2c\n" with base 16 gives 2*16 + 12 = 44, then stops at the newline. An empty
	 * string returns 0, and no overflow check is made.
	 */
	public static int stringToInt(String numbers,int base)
	{
		    int result = 0;
		    int length = numbers.length();
		    for(int i=0; i<length; i++)
		    {
		            final char c = numbers.charAt(i);
		            switch(c)
		            {
		                    case '0':   result = result*base + 0;
		                                    break;
		                    case '1':   result = result*base + 1;
		                                    break;
		                    case '2':   result = result*base + 2;
		                                    break;
		                    case '3':   result = result*base + 3;
		                                    break;
		                    case '4':   result = result*base + 4;
		                                    break;
		                    case '5':   result = result*base + 5;
		                                    break;
		                    case '6':   result = result*base + 6;
		                                    break;
		                    case '7':   result = result*base + 7;
		                                    break;
		                    case '8':   result = result*base + 8;
		                                    break;
		                    case '9':   result = result*base + 9;
		                                    break;
		                    case 'a':
		                    case 'A':   result = result*base + 10;
		                                    break;
		                    case 'b':
		                    case 'B':   result = result*base + 11;
		                                    break;
		                    case 'c':
		                    case 'C':   result = result*base + 12;
		                                    break;
		                    case 'd':
		                    case 'D':   result = result*base + 13;
		                                    break;
		                    case 'e':
		                    case 'E':   result = result*base + 14;
		                                    break;
		                    case 'F':
		                    case 'f':   result = result*base + 15;
		                                    break;
		                    case ' ':
		                                    // Because the test is on result and not on whether a
		                                    // digit has been seen, "0 5" parses as 5: the leading
		                                    // zero leaves result at 0, so the space is skipped.
		                                    if(result != 0)
		                                            return result;
		                                    break;
		                    default:
		                            return result;
		            }
		    }
		    return result;
	}

	//类型转字符串
	public static String getSignalType(int type){
		switch(type){
		case AHDSD_PAL:		//1
			return "AHDSD_PAL";	
		case AHDSD_NTSC:	//2
			return "AHDSD_NTSC";	
		case AHD720P_25FPS:	//3
			return "AHD_1280x720P_25FPS";	
		case AHD720P_30FPS:	//4
			return "AHD_1280x720P_30FPS";	
		case AHD720P_50FPS:	//5
			return "AHD_1280x720P_50FPS";	
		case AHD720P_60FPS:	//6
			return "AHD_1280x720P_60FPS";	
		case AHD1080P_25FPS:	//7
			return "AHD_1920x1080P_25FPS";	
		case AHD1080P_30FPS:	//8
			return "AHD_1920x1080P_30FPS";	
		case CVI720P_25FPS:	//0x21 33
			return "CVI_1280x720P_25FPS";	
		case CVI720P_30FPS:	//0x22 34
			return "CVI_1280x720P_30FPS";	
		case CVI720P_50FPS:	//0x23 35
			return"CVI_1280x720P_50FPS";	
		case CVI720P_60FPS:	//0x24 36
			return"CVI_1280x720P_60FPS";	
		case CVI1080P_25FPS:	//0x25 37
			return"CVI_1920x1080P_25FPS";	
		case CVI1080P_30FPS:	//0x26
			return"CVI_1920x1080P_30FPS";
		case NTSC_JM:
			return "NTSC_JM";
		case NTSC_443:
			return "NTSC_443";
		case PAL_M:
			return "PAL_M";
		case PAL_60:
			return "PAL_60";
		case PAL_CN:
			return "PAL_CN";
		case PAL_BGHID:
			return "PAL_BGHID";
	    // Case order does not matter in a switch; the V2 codes 0x49 and 0x4A are simply listed
	    // next to their base formats.
	    case TVI720P_25FPS:	//0x43
			return "TVI_1280x720P_25FPS";	
	    case TVI720P_25FPS_V2:	//0x49
			return "TVI_1280x720P_25FPS_V2";	
	    case TVI720P_30FPS:	//0x44
			return "TVI_1280x720P_30FPS";	
	    case TVI720P_30FPS_V2:	//0x4A
			return "TVI_1280x720P_30FPS_V2";	
	    case TVI720P_50FPS:	//0x45
			return "TVI_1280x720P_50FPS";	
	    case TVI720P_60FPS:	//0x46
			return"TVI_1280x720P_60FPS";	
	    case TVI1080P_25FPS:	//0x47 
	    	return "TVI_1920x1080P_25FPS";	
		case TVI1080P_30FPS:	//0x48 72
			return"TVI_1920x1080P_30FPS";	
		case HALF720P_25FPS:	//0x4B 
			return "HALF_1280x720P_25FPS";	
		case HALF720P_30FPS:	//0x4C 
			return "HALF_1280x720P_30FPS";	
		case HALF720P_50FPS:	//0x4D
			return "HALF_1280x720P_50FPS";	
		case HALF720P_60FPS:	//0x4E
			return"HALF_1280x720P_60FPS";	
		case HALF1080P_25FPS:	//0x4F
			return"HALF_1920x1080P_25FPS";	
		case HALF1080P_30FPS:	//0x50
			return"HALF_1920x1080P_30FPS";
		case A1080P_25FPS:
			return "A_1920x1080P_25FPS";
		case A1080P_30FPS:
			return "A_1920x1080P_30FPS";
		case AHALF1080P_25FPS:
			return "AHALF_1920x1080P_25FPS";
		case AHALF1080P_30FPS:
			return "AHALF_1920x1080P_30FPS";
		case AHALF2560_1944_30FPS:
			return "AHALF2560x1944_30FPS";
		case AHALF2048_1536_30FPS:
			return "AHALF2048x1536_30FPS";
		case TVISD_PAL:		//0x41	
			return "TVISD_PAL";	
		case TVISD_NTSC:	//0x42
			return "TVISD_NTSC";	
		case SDI720P_25FPS:	//0x61
			return "SDI_1280x720P_25FPS";	
		case SDI720P_30FPS:	//0x62
			return "SDI_1280x720P_30FPS";	
		case SDI720P_50FPS:	//0x63
			return "SDI_1280x720P_50FPS";	
		case SDI720P_60FPS:	//0x64
			return "SDI_1280x720P_60FPS";	
		case SDI1080P_25FPS:	//0x65
			return "SDI_1920x1080P_25FPS";	
		case SDI1080P_30FPS:	//0x66
			return"SDI_1920x1080P_30FPS";	
		case SDI1080P_50FPS:	//0x67
			return "SDI_1920x1080P_50FPS";	
		case SDI1080P_60FPS:	//0x68
			return "SDI_1920x1080P_60FPS";	
		case SDI1080I_50FPS:	//0x69
			return "SDI_1920x1080I_50FPS";	
		case SDI1080I_60FPS:	//0x6a
			return"SDI_1920x1080I_60FPS";	
		case UNSURPORT:	//0x6b
			return "UNSURPORT";	
		case CVBS_N:
			return "CVBS_N";
		case CVBS_P:
			return "CVBS_P";
		// CVBS_NOSIGNAL and NOSIGNAL get their own labels, unlike NOSIGNAL2, so a caller can print
		// which input reported no signal.
		case CVBS_NOSIGNAL:
			return "CVBS_NOSIGNAL";
		case NOSIGNAL:
			return "NOSIGNAL";
		case HDMI_720P:
			return "HDMI_1280x720P";
		case HDMI_480P:
			return "HDMI_720x480P";
		case HDMI_576P:
			return "HDMI_720x576P";
		case HDMI_1280x1024P:
			return"HDMI_1280x1024P";
		case HDMI_768P:
			return"HDMI_1024x768P";
		case HDMI_1280x900P:
			return"HDMI_1280x900P";
		case HDMI_2560x1440P:
			return"HDMI_2560x1440P";
		case HDMI_3840x2160P:
			return"HDMI_3840x2160P";
		case HDMI_1440x900P:
			return"HDMI_1440x900P";
		case HDMI_1080P:
			return"HDMI_1920x1080P";
		default:
			return ERR_UNKNOWN;
		}	
	}
	//根据fmt判断类型
	public static String getVideoType(int fmt){

		if(fmt<0||fmt>0x100)//unsurport
			return ERR_UNKNOWN;
		// NOSIGNAL (0xff) passes the bound check above, so it must be tested before the ranges,
		// which would otherwise send it to ERR_UNKNOWN.
		if(fmt==NOSIGNAL)//no signal
			return ERR_NOSIGNAL;
		// The numeric ranges here are what decide the type: 1..8 are the AHD codes and 33..44
		// (0x21..0x2c) the CVI ones.
		if(fmt>=1&&fmt<=8){
			return AHD;
		}else if(fmt>=33&&fmt<=44){
			return CVI;
		}else if(fmt>=65&&fmt<=84){
			return TVI;
		}else if(fmt>=97&&fmt<=107){
			return SDI;
		}
		return ERR_UNKNOWN;
	}
	
	public static boolean isNoSignal(int fmt){
		// Groups the three codes that mean no usable picture. CVBS_NOSIGNAL is not one of them, so
		// CVBS results need their own check.
		if(fmt == NOSIGNAL ||fmt == UNSURPORT||fmt == NOSIGNAL2)
			return true;
		else
			return false;
	}

	public static boolean isValidCvbsFmt(int fmt){
		// 255..510 is 0xff + 0 through 0xff + 0xff, every value the CVBS offset can produce. It
		// overlaps isValidVideoFmt at 255, which is NOSIGNAL.
		return fmt >= 255 && fmt <= 510;
	}

	public static boolean isValidHdmiFmt(int fmt){
		// 512..767 is 0x200 + 0 through 0x200 + 0xff, the span reachable through the HDMI offset.
		return fmt >= 512 && fmt <= 767;
	}

	public static boolean isValidVideoFmt(int fmt){
		// Covers every raw VideoFmt code, NOSIGNAL included.
		return fmt >= 0 && fmt <= 255;
	}
    
	/**
	 * Immutable pair of preview dimensions. Implementing Serializable lets it travel wherever Java
	 * serialization is accepted, and the fixed serialVersionUID keeps older serialized forms
	 * readable.
	 */
	public static class PreviewSize implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private int height;
		private int width;
		
		public static final String widthString = "previewsize_width";
		public static final String heigtString = "previewsize_height";
	    /**
	     * Height comes before width, the reverse of the usual width-by-height order, so swapping
	     * the arguments silently transposes the size.
	     */
	    public PreviewSize(int height,int width)
	    {
	    	this.height = height;
	    	this.width = width;
	    }
	    
	    public int getHeight() {
	    	return height;
	    }
	
	    public int getWidth() {
	    	return width;
	    }
	}
	
	/**
	 * Starts from 1280x720 and overrides it only for listed codes. Every unlisted code, including
	 * NOSIGNAL, the AHD/TVI/HALF 720P codes and SD AHD/TVI, gets 1280x720. Example: CVBS_P gives
	 * height 576 and width 720, and the result is built as new PreviewSize(576, 720).
	 */
	public static PreviewSize getPreviewSize(int type) {
		int previewHeight = 720;
		int previewWidth = 1280;
		
		switch (type) {
		case CVI720P_50FPS:
		case CVI720P_60FPS:
		case CVI720P_25FPS:
		case CVI720P_30FPS:
		    previewHeight = 720;
		  previewWidth = 1280;
		  break;
		
		case CVI1080P_30FPS:
		case CVI1080P_25FPS:
		case AHD1080P_30FPS:
		case AHD1080P_25FPS:
		// HDMI_1080P is grouped with the analog 1080 codes. The interlaced SDI codes also get a
		// full 1920x1080 frame.
		case HDMI_1080P:
		case TVI1080P_25FPS:
		case TVI1080P_30FPS:
		case HALF1080P_25FPS:
		case HALF1080P_30FPS:
		case A1080P_25FPS:
		case A1080P_30FPS:
		case AHALF1080P_25FPS:
		case AHALF1080P_30FPS:
		case SDI1080P_25FPS:
		case SDI1080P_30FPS:
		case SDI1080P_50FPS:
		case SDI1080P_60FPS:
		case SDI1080I_50FPS:
		case SDI1080I_60FPS:
			previewHeight = 1080;
		  previewWidth = 1920;
		  break;
		
		//SDI part
		case SDI720P_25FPS:
		case SDI720P_30FPS:
		case SDI720P_50FPS:
		case SDI720P_60FPS:
			previewHeight = 720;
			previewWidth = 1280;
			break;
		
		// CVBS_N and HDMI_480P both map to 720x480, and CVBS_P and HDMI_576P to 720x576.
		case CVBS_N:
			previewHeight = 480;
			previewWidth = 720;
			break;
	
		case CVBS_P:
			previewHeight = 576;
			previewWidth = 720;
			break;
			
		case HDMI_720P:
			previewHeight = 720;
			previewWidth = 1280;
			break;
	
		case HDMI_576P:
			previewHeight = 576;
			previewWidth = 720;
			break;
	
		case HDMI_480P:
			previewHeight = 480;
			previewWidth = 720;
			break;
			
		case HDMI_1280x1024P:
			previewHeight = 1024;
			previewWidth = 1280;
			break;
	
		case HDMI_768P:
			previewHeight = 768;
			previewWidth = 1024;
			break;
	
		case HDMI_1280x900P:
			previewHeight = 900;
			previewWidth = 1280;
			break;
	
		case HDMI_1440x900P:
			previewHeight = 900;
			previewWidth = 1440;
			break;
			
		case HDMI_2560x1440P:
		        previewHeight = 1440;
		        previewWidth = 2560;
		        break;
		case HDMI_3840x2160P:
		        previewHeight = 2160;
		        previewWidth = 3840;
		        break;
			
		// The two AHALF codes are the only ones in this family with sizes above 1080 lines.
		case AHALF2560_1944_30FPS:
			previewHeight = 1944;
			previewWidth = 2560;
			break;
			
		case AHALF2048_1536_30FPS:
			previewHeight = 1536;
			previewWidth = 2048;
			break;

		case NOSIGNAL:
		default:
			break;
		}
		// Argument order matches the (height, width) constructor.
		return new PreviewSize(previewHeight, previewWidth);
	}
}
