package com.selvatra.hdwallpaper.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the app's Retrofit. The server's base URL is the system property "hdwallpaper.api"
 * (by default the server stand-in on this machine); it must end in '/'.
 */
public class apiClient {
    public static final String BASE_URL = "http://localhost:8000/api/";

    public static Retrofit getClient() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("hdwallpaper.api", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as Retrofit does on a device.
                .callbackExecutor(mainThread::post)
                .build();
    }
}
