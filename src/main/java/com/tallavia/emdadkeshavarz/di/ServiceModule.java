package com.tallavia.emdadkeshavarz.di;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tallavia.emdadkeshavarz.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The network bindings: Gson, an HTTP cache in the app's cache directory, the OkHttp client and
 * the Retrofit that every ApiInterface call goes through. Retrofit reads bodies as ResponseBody,
 * as Gson models, or as RxJava 2 Observables.
 */
@Module
public class ServiceModule {
    static final String BASE_URL = "http://api.example/api/";
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    @Provides @Singleton
    Gson provideGson() {
        return new Gson();
    }

    @Provides @Singleton
    Cache provideCache(Application application) {
        return new Cache(application.getCacheDir(), CACHE_SIZE);
    }

    @Provides @Singleton
    OkHttpClient provideOkHttpClient(Cache cache) {
        return new OkHttpClient.Builder()
                .cache(cache)
                .build();
    }

    @Provides @Singleton
    Retrofit provideRetrofit(Gson gson, OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                // Callbacks touch views, so they run on the main thread.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
