package com.api;

/**
 * Response body of HomeApi.getGm and TmApi.getGm (GET /ydkj/query). Only the result envelope
 * that the sibling MusicBean also carries is known; a value the response omits stays null.
 */
public class GmBean {

    /**
     * Returned as text, not a number.
     */
    private String returnCode;
    private String returnInfo;
}
