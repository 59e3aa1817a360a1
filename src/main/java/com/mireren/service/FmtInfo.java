/*
 * Value describing a detected video input: frame size, frame rate, format code and name, input
 * type and quality, built by HdVideo.GetFmtInfo from native results. Fields are set only in the
 * constructor, except quality, which IsValid can overwrite; the class is Serializable.
 */
package com.mireren.service;

import java.io.Serializable;

public class FmtInfo implements Serializable {

    /**
     * 序列化使用的常量
     */
    private static final long serialVersionUID = 8588583978885003857L;
    private int height;
    private int width;
    private int frameHz;
    private int fmt;
    private String fmtName;
    private int videoType;
    private int quality;
    /**
     * Argument order differs from field order: frameHz comes after videoType, so
     * HdVideo.GetFmtInfo passes param[3] as videoType and param[2] as frameHz.
     */
    public FmtInfo(int height, int width, int fmt, String fmtName,int videoType,int frameHz,int quality) {
        super();
        this.width = width;
        this.height = height;
        this.fmt = fmt;
        this.frameHz = frameHz;
        this.fmtName = fmtName;
        this.videoType = videoType;
        this.quality = quality;
    }
    public int GetHeight() {
        return height;
    }
    public int GetWidth() {
        return width;
    }
    public int GetFmt() {
        return fmt;
    }
    public String GetFmtName() {
        return fmtName;
    }
    public int GetVideoType() {
        return videoType;
    }
    /**
     * Only SDI, CVI, AHD, HDMI and TVI get a label; any other code, such as 214, 213 or the 0 of
     * the zeroed placeholder, yields "ERROR TYPE !".
     */
    public String GetVideoTypeName() {
        String videotype = "ERROR TYPE !";
        switch(videoType) {
        case HdVideo.SDI:
            videotype = "SDI";
            break;
        case HdVideo.CVI:
            videotype = "CVI";
            break;
        case HdVideo.AHD:
            videotype = "AHD";
            break;
        case HdVideo.HDMI:
            videotype = "HDMI";
            break;
        case HdVideo.TVI:
            videotype = "TVI";
            break;
        }
        return videotype;
    }
    public int GetHz() {
        return frameHz;
    }
    public int GetQuality() {
        return quality;
    }
    /**
     * Forces quality to 100 for SDI or HDMI before checking, so those always pass the range test;
     * other types need quality from 20 to 100 inclusive (19 fails), and any zero size or frame
     * rate fails, as in the zeroed FmtInfo returned after Destroy.
     */
    public Boolean IsValid() {
        Boolean bRet = true;
        if( videoType == HdVideo.SDI || videoType == HdVideo.HDMI ) {
            quality = 100;
        }
        if( quality < 20 || quality > 100 ) {
            bRet = false;
        }
        if( height == 0 || width == 0 || frameHz == 0) {
            bRet = false;
        }
        return bRet;
    }
    /**
     * Equality uses fmt alone, so two infos with the same fmt but different quality are equal;
     * hashCode follows it.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FmtInfo) {
            FmtInfo fmtInfo = (FmtInfo) o;
            return fmt == fmtInfo.GetFmt();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return fmt;
    }
}
