/*
 * Stand-in written for this project: the download request of the PRDownloader library
 * (com.downloader, not served by any registry). Written in Java so it calls OkHttp the same way
 * under OkHttp 3.x and 4.x.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** One download; every listener is called on the main looper. */
public class DownloadRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Nothing cancels a download here, so the listener is never called. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    /** Starts the download in the background and returns its id. */
    public int start(OnDownloadListener listener) {
        downloadListener = listener;
        return PRDownloader.enqueue(this);
    }

    /** Runs on a background thread: GET the url, stream the body to dirPath/fileName. */
    void run(OkHttpClient client) {
        File file = new File(dirPath, fileName);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                String message = body != null ? body.string() : response.message();
                fail(new Error(response.code(), message));
                return;
            }
            long total = body.contentLength();
            long done = 0;
            long lastPercent = -1;
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // One progress callback per whole percent, and only when the length is known
                    long percent = total > 0 ? done * 100 / total : -1;
                    if (percent != lastPercent && percent >= 0 && progressListener != null) {
                        lastPercent = percent;
                        Progress progress = new Progress(done, total);
                        post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            if (downloadListener != null) {
                post(() -> downloadListener.onDownloadComplete());
            }
        } catch (IOException | IllegalArgumentException e) {
            file.delete();
            fail(new Error(0, e.getMessage()));
        }
    }

    private void fail(Error error) {
        if (downloadListener != null) post(() -> downloadListener.onError(error));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** What PRDownloader.download returns; build() makes the request. */
    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }
}
