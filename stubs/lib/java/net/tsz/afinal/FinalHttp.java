// Stand-in for a library no registry serves: the app's small HTTP helper, here a thin layer over
// OkHttp. Written from the app's callers only.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends GET (params as query string), POST and PUT (params as a urlencoded form body) requests on
 * OkHttp's background threads and delivers the outcome on the main thread.
 */
public class FinalHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, AjaxCallBack<String> callBack) {
        get(url, null, callBack);
    }

    public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            // A malformed URL is reported to onFailure with errorNo 0 here. afinal instead builds
            // an HttpGet from the string, whose constructor throws on a bad URI.
            deliverFailure(callBack, new IllegalArgumentException("bad url: " + url), 0, "bad url: " + url);
            return;
        }
        HttpUrl.Builder b = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                b.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        send(new Request.Builder().url(b.build()).get().build(), callBack);
    }

    public void post(String url, AjaxCallBack<String> callBack) {
        post(url, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(form(params)).build();
        } catch (IllegalArgumentException e) {
            deliverFailure(callBack, e, 0, e.getMessage());
            return;
        }
        send(request, callBack);
    }

    public void put(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        Request request;
        try {
            request = new Request.Builder().url(url).put(form(params)).build();
        } catch (IllegalArgumentException e) {
            deliverFailure(callBack, e, 0, e.getMessage());
            return;
        }
        send(request, callBack);
    }

    private static FormBody form(AjaxParams params) {
        FormBody.Builder fb = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                fb.add(e.getKey(), e.getValue());
            }
        }
        return fb.build();
    }

    private void send(Request request, final AjaxCallBack<String> callBack) {
        // In this stub only onSuccess or onFailure ever reaches the callback. afinal's handler
        // also calls onStart before sending.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, e, 0, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                int status = response.code();
                try (ResponseBody rb = response.body()) {
                    body = rb == null ? "" : rb.string();
                } catch (IOException e) {
                    deliverFailure(callBack, e, 0, String.valueOf(e.getMessage()));
                    return;
                }
                if (status >= 200 && status < 300) {
                    deliverSuccess(callBack, body);
                } else {
                    deliverFailure(callBack, new IOException("HTTP " + status), status, body);
                }
            }
        });
    }

    private void deliverSuccess(final AjaxCallBack<String> callBack, final String body) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(body);
            }
        });
    }

    private void deliverFailure(final AjaxCallBack<String> callBack, final Throwable t, final int errorNo,
                                final String msg) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }
}
