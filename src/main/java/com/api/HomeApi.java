/*
 * Declares Retrofit GET endpoints that emit RxJava observables, each sending its map entries as
 * URL query parameters.
 */
package com.api;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 主页的接口
 */
public interface HomeApi {
    @GET("/ydkj/query")
    Observable<GmBean> getGm(@QueryMap Map<String, String> parmMap);
    //获取咪咕音乐端口信息
    @GET("/CCMS/united")
    Observable<MusicBean> getMigumusic(@QueryMap Map<String, String> parmMap);
}
