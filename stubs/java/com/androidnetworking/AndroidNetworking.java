/*
 * Stand-in for the networking library com.androidnetworking (Fast Android Networking), which no
 * registry here serves. Only what the project calls: GET requests parsed with Gson and file
 * downloads, done for real over OkHttp, with the callbacks on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client;

    public static void initialize(Context context) {
        client = new OkHttpClient();
    }

    /** The client set up by initialize; ANRequest runs every call on it. */
    public static OkHttpClient getClient() {
        return client;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
