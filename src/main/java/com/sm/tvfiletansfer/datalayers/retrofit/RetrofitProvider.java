/*
 * Builds Retrofit service proxies from lazily created, cached static instances. createService and
 * createAdService each use their own Retrofit instance, but both instances share one OkHttpClient.
 * That client has 60-second connect and read timeouts and a body-level logging interceptor. Every
 * instance is created on the first call that needs it and is reused afterwards.
 */
package com.sm.tvfiletansfer.datalayers.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    /**
     * Holds the instance that createService uses, while adRetrofit holds the one that
     * createAdService uses; each stays null until the matching getter first runs.
     */
    private static Retrofit retrofit;
    private static Retrofit adRetrofit;
    private static OkHttpClient okHttpClient;
    // Log output is discarded
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
    }).setLevel(HttpLoggingInterceptor.Level.BODY);

    /**
     * Unlike createAdService this is an instance method, so callers need a RetrofitProvider
     * object, yet it still returns proxies from the shared static Retrofit.
     */
    public <S> S createService(Class<S> serviceClass) {
        return getRetrofit().create(serviceClass);
    }

    public static <S> S createAdService(Class<S> serviceClass) {
        return getAdRetrofit().create(serviceClass);
    }

    private static Retrofit getRetrofit() {
        if (retrofit != null) {
            return retrofit;
        }
        retrofit = new Retrofit.Builder().baseUrl("http://api.example/").client(getHttpClient()).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit;
    }

    private static Retrofit getAdRetrofit() {
        if (adRetrofit != null) {
            return adRetrofit;
        }
        adRetrofit = new Retrofit.Builder().baseUrl("http://api.example/").client(getHttpClient()).addConverterFactory(GsonConverterFactory.create()).build();
        return adRetrofit;
    }

    /**
     * Both Retrofit builders call this method, so the timeouts and the interceptor set here apply
     * to every service created by this class.
     */
    private static OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).addInterceptor(loggingInterceptor).build();
        }
        return okHttpClient;
    }
}
