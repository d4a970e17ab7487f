/* Part of the stand-in for com.androidnetworking (see AndroidNetworking): one request. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final Handler mainThread = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener progressListener;

    private ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public <T> void getAsObject(Class<T> type, ParsedRequestListener<T> listener) {
        getParsed(type, listener);
    }

    public <T> void getAsObjectList(Class<T> type, ParsedRequestListener<List<T>> listener) {
        getParsed(TypeToken.getParameterized(List.class, type).getType(), listener);
    }

    private <T> void getParsed(Type type, ParsedRequestListener<T> listener) {
        enqueue(listener::onError, body -> {
            T parsed = new Gson().fromJson(body.string(), type);
            mainThread.post(() -> listener.onResponse(parsed));
        });
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Writes the answer to dirPath/fileName, reporting progress as the bytes arrive. */
    public void startDownload(DownloadListener listener) {
        enqueue(listener::onError, body -> {
            File target = new File(dirPath, fileName);
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs())
                throw new IOException("Cannot create " + dir);
            long total = body.contentLength();
            long written = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    long soFar = written;
                    if (progressListener != null)
                        mainThread.post(() -> progressListener.onProgress(soFar, total));
                }
            }
            mainThread.post(listener::onDownloadComplete);
        });
    }

    private interface BodyHandler {
        void handle(ResponseBody body) throws Exception;
    }

    private interface ErrorHandler {
        void onError(ANError error);
    }

    private void enqueue(ErrorHandler onError, BodyHandler onBody) {
        Request request = new Request.Builder().url(url).build();
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> onError.onError(new ANError(0, e.toString(), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A failed status gives only its code and message here, while the library
                        // also reads the answer's body into the ANError; this closes the body
                        // unread.
                        ANError error = new ANError(response.code(), response.message(), null);
                        mainThread.post(() -> onError.onError(error));
                        return;
                    }
                    onBody.handle(body);
                } catch (Exception e) {
                    mainThread.post(() -> onError.onError(new ANError(0, e.toString(), e)));
                }
            }
        });
    }

    /** What AndroidNetworking.get returns; tag and priority don't change how it runs here. */
    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setTag(Object tag) {
            return this;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, null, null);
        }
    }

    /** What AndroidNetworking.download returns; nothing is cached here in any case. */
    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        public DownloadBuilder doNotCacheResponse() {
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, dirPath, fileName);
        }
    }
}
