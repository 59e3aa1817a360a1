/*
 * Describes one stream with string fields only, each starting as an empty string rather than null.
 */
package com.mireren.rtsp;

public class RtspStreamData
{
    public String strUrl = "";
    public String strWidth = "";
    public String strHeight = "";
    public String strEncoding = "";
    public String audio_SampleRate = "";
    public String audio_encoding = "";
}
