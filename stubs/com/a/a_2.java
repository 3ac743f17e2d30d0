/*
 * Stand-in for the Fast Android Networking library's entry point (the library is not served).
 * Written from the app's calls: it hands the HTTP work to the OkHttp client the app builds.
 */
package com.a;

import android.content.Context;

import okhttp3.OkHttpClient;

public final class a_2 {

    private static OkHttpClient client;

    private static boolean logging;

    /** Set-up: the client every request goes through */
    public static void a(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Switches on logging of each request and reply */
    public static void a() {
        logging = true;
    }

    /** GET request builder */
    public static com.a.b.a_2.a_3 a(String url) {
        return new com.a.b.a_2.a_3(url, false);
    }

    /** POST request builder, form parameters in the body */
    public static com.a.b.a_2.a_3 b(String url) {
        return new com.a.b.a_2.a_3(url, true);
    }

    public static OkHttpClient client() {
        return client;
    }

    public static boolean logging() {
        return logging;
    }
}
