/*
 * Downloads images over HTTP and keeps each decoded bitmap in a static URL-keyed cache that is
 * never emptied. loadBackground serves cached images straight away. Otherwise it asks loadImage to
 * fetch the image on a background thread, then applies it as a view background on the main thread
 * through ThreadUtils.
 */
package com.ad.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ad.sdk.ads.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加载图片
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * A ConcurrentHashMap, because background downloads write to it while the main thread reads.
     */
    private static Map<String, BitmapDrawable> cache = new ConcurrentHashMap<>();

    /**
     * 加载背景
     */
    public static void loadBackground(final String url, final View view) {

        // This check is needed because loadImage returns without calling its callback when the URL
        // is already cached.
        if (cache.containsKey(url)) {
            ThreadUtils.runOnMain(() -> setBackground(view, url));
        } else {
            loadImage(url, new ImageLoadCallback() {
                @Override
                public void onSuccess() {
                    // The callback runs on the download thread, so the view change is posted to
                    // the main thread.
                    ThreadUtils.runOnMain(() -> setBackground(view, url));
                }

                @Override
                public void onFail() {
                    Logger.debug(TAG, "LoadImageCallBack fail: ", url);
                }

            });
        }
    }

    /**
     * 设置背景
     */
    private static void setBackground(View view, String url){
        if (view != null) {
            view.setBackground(cache.get(url));
        }
    }

    /**
     * 下载图片
     */
    public static void loadImage(String url, ImageLoadCallback callback) {
        // An empty or already cached URL returns at once without calling the callback, and a null
        // URL throws here.
        if (url.isEmpty() || cache.containsKey(url)) {
            return;
        }

        ThreadUtils.runInBackground(() -> downloadImage(url, callback));
    }

    /**
     * 下载图片
     */
    private static void downloadImage(String url, ImageLoadCallback callback) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setRequestMethod("GET");
            // Only the connect timeout is set, so reads use the connection's default.
            conn.setConnectTimeout(10000);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Bitmap bitmap;
                try (InputStream is = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(is);
                }

                // The drawable is cached before onSuccess runs, so setBackground can find it by
                // URL.
                cache.put(url, new BitmapDrawable(bitmap));
                Logger.debug(TAG, "loadBGImage success: ", url);
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                Logger.debug(TAG, "loadBGImage error: ", "服务发生错误 url: " + url);
                if (callback != null) {
                    callback.onFail();
                }
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug(TAG, "loadBGImage error: ", "网络连接错误 url: " + url);
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    interface ImageLoadCallback {
        void onSuccess();

        void onFail();
    }
}
