package com.sm.tvfiletansfer.datalayers.retrofit;

import com.common.module.model.AdDataResponse;

import retrofit2.Call;

import y5.f_2;
import y5.t_2;

public interface ApiInterface {
    @f_2("/app/getAds")
    Call<AdDataResponse> getServerAdsUsingAppKey(@t_2("appKey") String appKey);
}
