/*
 * Stand-in for the download library's Rx2ANRequest (com.rx2androidnetworking), which no reachable
 * registry serves. On a thread of its own it fetches the URL with OkHttp into dirPath/fileName,
 * then decodes the file; its listeners run on the main thread.
 */
package com.rx2androidnetworking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseAndBitmapRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Rx2ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final String url, dirPath, fileName;
    private DownloadProgressListener progressListener;
    private AnalyticsListener analyticsListener;

    private Rx2ANRequest(DownloadBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
    }

    public Rx2ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public Rx2ANRequest setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
        return this;
    }

    public void getAsOkHttpResponseAndBitmap(final OkHttpResponseAndBitmapRequestListener listener) {
        new Thread(() -> {
            long start = System.currentTimeMillis();
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("responseFromServerError " + response.code());
                }
                File file = new File(dirPath, fileName);
                long total = response.body().contentLength();
                long done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long bytes = done;
                        if (progressListener != null) {
                            mainThread.post(() -> progressListener.onProgress(bytes, total));
                        }
                    }
                }
                final long received = done;
                final long taken = System.currentTimeMillis() - start;
                final boolean fromCache = response.cacheResponse() != null;
                if (analyticsListener != null) {
                    mainThread.post(() -> analyticsListener.onReceived(taken, 0, received, fromCache));
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                mainThread.post(() -> listener.onResponse(response, bitmap));
            } catch (IOException e) {
                mainThread.post(() -> listener.onError(new ANError(e.getMessage(), e)));
            }
        }).start();
    }

    public static class DownloadBuilder {
        private final String url, dirPath, fileName;

        DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(this);
        }
    }
}
