/*
 * Mutable holder for one splash image: its encoded bitmap, source address and an int state. The
 * address can be set but has no getter here.
 */
package com.evbeno.prologue;

/**
 * 一张引导页图片：Base64 编码的图片、来源地址和状态（2 表示已下载完成）
 */
public class PrologueImageVO {
    private String bitmapCode;
    private String url;
    /**
     * Stays 0 until setState is called.
     */
    private int state;

    public String getBitmapCode() {
        return bitmapCode;
    }

    public void setBitmapCode(String bitmapCode) {
        this.bitmapCode = bitmapCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
