/*
 * Declares one Retrofit GET endpoint on the same path as HomeApi.getGm, which sends map entries as
 * query parameters and emits a GmBean observable.
 */
package com.api;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface TmApi {
    @GET("/ydkj/query")
    Observable<GmBean> getGm(@QueryMap Map<String, String> parmMap);
}
