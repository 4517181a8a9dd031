package com.api;

/**
 * Response body of HomeApi.getGm and TmApi.getGm (GET /ydkj/query); nothing reads a field of it.
 */
public class GmBean {
}
