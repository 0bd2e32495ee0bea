/*
 * Sends asynchronous HTTP POST requests through one shared OkHttpClient, choosing a form body for
 * a Map and a JSON body for a String. Each request carries a User-Agent built from the WebView
 * default, or the http.agent system property, with non-printable or non-ASCII characters escaped.
 * Results go to a ResponseCallback from OkHttp's worker threads: onSuccess for 2xx responses,
 * onFailure for errors and other status codes.
 */
package com.ad.sdk.tracking;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.util.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HTTP client wrapper around OkHttp for asynchronous form and JSON POST requests.
 */
public class HttpClient {

    /**
     * volatile makes a client built in getInstance visible to other threads; post uses it without
     * a null check, so getInstance must have run first.
     */
    private static volatile OkHttpClient client;

    // Interceptor output is discarded
    private static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
        }
    }).setLevel(HttpLoggingInterceptor.Level.BODY);

    private HttpClient() {
    }

    /**
     * Double-checked locking builds the client once, with 30-second connect, read and write
     * timeouts and retry on connection failure.
     */
    public static HttpClient getInstance(){
        if (client==null){
            synchronized (HttpClient.class){
                if (client==null){
                    client = new OkHttpClient.Builder()
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS)
                            .writeTimeout(30L, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .addInterceptor(loggingInterceptor)
                            .build();
                }
            }
        }
        // Each call returns a new wrapper with no state of its own; all wrappers share the static
        // client.
        return new HttpClient();
    }

    /**
     * The type check is done at run time: a Map becomes a form body, a String is sent as JSON, and
     * any other body, or null, leaves requestBody null.
     */
    public <T> void post(String url, T body, final ResponseCallback callback) {
        RequestBody requestBody = null;
        if (body instanceof Map) {
            requestBody = buildFormBody((Map<String, String>)body);
        } else if (body instanceof String) {
            requestBody = buildJsonBody((String)body);
        }
        // When no body was built, no request is sent and neither callback method is ever called.
        if (requestBody != null) {
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .addHeader("User-Agent", getUserAgent(SdkManager.getInstance().getCurrentActivity()))
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.debug("ChestOkHttpManager", "post-onFailure", "error:" + e.getMessage());
                    e.printStackTrace();
                    callback.onFailure();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Logger.debug("ChestOkHttpManager", "post-onResponse", "response success:" + response.code());
                    if (response.isSuccessful()) {
                        // The response is not closed on this path, so onSuccess takes ownership
                        // and must close it or read its body to the end.
                        callback.onSuccess(response);
                    } else {
                        Logger.debug("ChestOkHttpManager", "post-onResponse-onFailed", "response success:" + response.code());
                        response.close();
                        callback.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Builds a FormBody request from a key-value map; entries with null values are skipped.
     *
     * @param params Map of parameter key-value pairs to send
     * @return FormBody ready for POST request
     */
    private <K, V> RequestBody buildFormBody(Map<K, V> params) {
        // addEncoded puts keys and values in as given, without URL-encoding them, so callers must
        // pass them already encoded.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (K key : params.keySet()) {
                V value = params.get(key);
                Logger.debug("ChestOkHttpManager", "buildReqBody", "key:" + key + "/value:" + value);
                // Entries with null values are left out; keys and values must be Strings, since
                // each is cast before it is added.
                if (value != null) {
                    formBodyBuilder.addEncoded((String) key, (String) value);
                }
            }
        }
        return formBodyBuilder.build();
    }

    private RequestBody buildJsonBody(String body) {
        // The string is sent as is, labelled as UTF-8 JSON; its content is not checked here.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
    }

    /**
     * Generates the User-Agent string sent with HTTP requests.
     * Characters outside printable ASCII are escaped as \\uXXXX.
     *
     * @param context Activity or Application context to get WebView settings
     * @return Encoded User-Agent string
     */
    private String getUserAgent(Context context) {
        String userAgent = "";
        // WebSettings.getDefaultUserAgent exists from API 17; before that, or if it throws, the
        // JVM http.agent property is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                e.printStackTrace();
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Callback interface for HTTP request completion handlers.
     * <p>
     * Both methods are invoked on OkHttp's background thread,
     * not the main UI thread.
     */
    public static interface ResponseCallback {
        void onSuccess(Response resp) throws IOException;
        void onFailure();
    }
}
