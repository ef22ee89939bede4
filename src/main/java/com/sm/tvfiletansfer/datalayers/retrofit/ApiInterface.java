/*
 * Retrofit service with one GET to /app/getAds, passing appKey as a query parameter and returning
 * an AdDataResponse.
 */
package com.sm.tvfiletansfer.datalayers.retrofit;

import com.common.module.model.AdDataResponse;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("/app/getAds")
    Call<AdDataResponse> getServerAdsUsingAppKey(@Query("appKey") String appKey);
}
