/*
 * Stand-in written for this project: the entry point of the PRDownloader library (com.downloader,
 * not served by any registry). Downloads run on background threads through OkHttp.
 */
package com.downloader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public final class PRDownloader {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "prdownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile OkHttpClient client;

    private PRDownloader() {
    }

    /** Creates the shared HTTP client; call once, e.g. in Application.onCreate. */
    public static void initialize(Context context) {
        client = new OkHttpClient();
    }

    /** A request that will write the answer of {@code url} to {@code dirPath/fileName}. */
    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    static int enqueue(DownloadRequest request) {
        if (client == null) initialize(null);
        executor.execute(() -> request.run(client));
        // Ids count up here; the library derives each from url, folder and name.
        return nextId.getAndIncrement();
    }
}
