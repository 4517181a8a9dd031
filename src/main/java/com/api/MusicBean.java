/*
 * Holds the string fields of the response that HomeApi.getMigumusic emits, with one plain setter
 * and one plain getter per field.
 */
package com.api;

public class MusicBean {

    /**
     * None of the fields has an initializer, so each getter returns null until its matching setter
     * has been called.
     */
    private String returnInfo;
    private String musicPort;
    private String miguSms;
    private String miguPort;
    private String musicSms;
    /**
     * Kept as text, so a caller compares it as a string rather than as a number.
     */
    private String returnCode;
    private String orderid;

    public void setReturnInfo(String returnInfo) {
        this.returnInfo = returnInfo;
    }

    public void setMusicPort(String musicPort) {
        this.musicPort = musicPort;
    }

    public void setMiguSms(String miguSms) {
        this.miguSms = miguSms;
    }

    public void setMiguPort(String miguPort) {
        this.miguPort = miguPort;
    }

    public void setMusicSms(String musicSms) {
        this.musicSms = musicSms;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getReturnInfo() {
        return returnInfo;
    }

    public String getMusicPort() {
        return musicPort;
    }

    public String getMiguSms() {
        return miguSms;
    }

    public String getMiguPort() {
        return miguPort;
    }

    public String getMusicSms() {
        return musicSms;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getOrderid() {
        return orderid;
    }
}
