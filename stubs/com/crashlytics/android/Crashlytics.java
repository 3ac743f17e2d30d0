/*
 * Stand-in for Crashlytics (not served): a plain reporting kit that keeps the user's
 * id, name and email that the app reports.
 */
package com.crashlytics.android;

public final class Crashlytics {

    public static String userId;

    public static String userName;

    public static String userEmail;

    public static void a(String id) {
        userId = id;
    }

    public static void c(String name) {
        userName = name;
    }

    public static void b(String email) {
        userEmail = email;
    }
}
