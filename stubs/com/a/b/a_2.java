/*
 * Stand-in for Fast Android Networking's request and its builder (the library is not served).
 * The request runs on OkHttp's threads; the listener is called on the main thread.
 */
package com.a.b;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class a_2 {

    private static final String TAG = "Networking";

    private final Request request;

    a_2(Request request) {
        this.request = request;
    }

    /** Runs the request and hands the reply, parsed as JSON, to the listener */
    public void a(final com.a.f.g listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (com.a.a_2.logging()) Log.d(TAG, request.method() + " " + request.url());
        com.a.a_2.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, listener, new com.a.d.a_2(e.toString(), e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (com.a.a_2.logging()) Log.d(TAG, response.code() + " " + body);
                if (!response.isSuccessful()) {
                    // Unlike the Fast Android Networking library's ANError, which keeps the HTTP
                    // status code and the error body in separate fields, this stub puts both into
                    // the message text, so the error carries no separate code or body.
                    fail(main, listener, new com.a.d.a_2("HTTP " + response.code() + ": " + body, null));
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(body);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(json);
                        }
                    });
                } catch (JSONException e) {
                    fail(main, listener, new com.a.d.a_2(body, e));
                }
            }
        });
    }

    private static void fail(Handler main, final com.a.f.g listener, final com.a.d.a_2 error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.a(error);
            }
        });
    }

    public static final class a_3 {

        private final Request.Builder builder;

        private final FormBody.Builder form = new FormBody.Builder();

        private final boolean post;

        public a_3(String url, boolean post) {
            this.builder = new Request.Builder().url(url);
            this.post = post;
        }

        /** Form parameters of a POST */
        public a_3 a(Map<String, String> params) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return this;
        }

        /** A header */
        public a_3 a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** OkHttp's dispatcher runs requests as they come: the priority is taken, not used */
        public a_3 a(e_2 priority) {
            return this;
        }

        public a_2 a() {
            return new a_2(post ? builder.post(form.build()).build() : builder.get().build());
        }
    }
}
