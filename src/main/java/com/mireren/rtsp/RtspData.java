/*
 * Holder exchanged through RtspClass.getUrl, carrying one RtspStreamData entry per stream in a
 * list.
 */
package com.mireren.rtsp;

import android.annotation.SuppressLint;

import java.util.ArrayList;

public class RtspData
{
    @SuppressLint("ParserError")
    public ArrayList<RtspStreamData> rtspStreamData = new ArrayList<RtspStreamData>();
}
