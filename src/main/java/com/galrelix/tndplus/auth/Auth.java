package com.galrelix.tndplus.auth;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import b.a.a.a.c_2;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.galrelix.tndplus.R;
import com.galrelix.tndplus.auth.model.User;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application Initializer
 *
 * This is an Application Class.
 * This will run before any Activity
 */
public final class Auth extends Application {

    /**
     * Application Context
     *
     * This is an Application context which we can get everywhere in Application Scope
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Preference store for the user and the saved lists
     */
    public static final Prefs store = new Prefs();

    /**
     * OnCreate method to initialize application context
     */
    @Override
    public void onCreate() {
        // This runs once per process, before any Activity is created, so one-time setup that other
        // classes rely on belongs here.
        super.onCreate();
        /* Add Crashlytics */
        c_2.a(this, new Crashlytics());
        /* Application Default Configuration */
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        /* Initialize Networking Client */
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS).build();
        // Every Prefs method reads appContext through getContext(), so the assignment below must
        // stay ahead of the isLoggedIn and getUser calls. Moving those calls above it would
        // dereference null.
        com.a.a_2.a(getApplicationContext(), okHttpClient);
        /* Initialize Application Context */
        appContext = getApplicationContext();
        /* Check is Logged in */
        if (store.isLoggedIn() && store.getUser() != null) {
            /* Report User Details */
            reportUserToCrashlytics();
        }
    }

    /**
     * Add User Details To crashlytics
     */
    private void reportUserToCrashlytics() {
        User user = store.getUser();
        // The user is read and parsed again here rather than passed in. If it is null at this
        // point, null is passed for all three values instead of throwing.
        Crashlytics.a(user != null ? user.getUserId() : null);
        Crashlytics.c(user != null ? user.getName() : null);
        Crashlytics.b(user != null ? user.getEmail() : null);
    }

    /**
     * Get Application Context
     *
     * @return Application Context
     */
    public static Context getAppContext() {
        // Null until onCreate assigns it, so any Prefs call made before then fails with a
        // NullPointerException.
        return appContext;
    }

    /**
     * Preference to save the user credentials
     */
    public final static class Prefs {

        /**
         * Private so that Auth.store stays the only instance.
         */
        private Prefs() {

        }

        /**
         * Get Application Context
         * @return Application Context
         */
        public final Context getContext() {
            return getAppContext();
        }

        /**
         * Check Is Already Logged in
         * @return boolean
         */
        public final boolean isLoggedIn() {
            // The preference file and the key inside it share the same name.
            SharedPreferences prefs = getContext().getSharedPreferences("tndplus_user_prefs", Context.MODE_PRIVATE);
            // A key holding an empty string counts as logged out, the same as a missing key.
            return (prefs.contains("tndplus_user_prefs") && !prefs.getString("tndplus_user_prefs", "").isEmpty());
        }

        /**
         * Save json as User
         * @param user Json representation of User
         * @return always null
         */
        public final User saveUser(@NonNull String user) {
            // The text is stored as given and only parsed by getUser. Malformed JSON is accepted
            // here and fails later, as a Gson exception, on the next read.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("tndplus_user_prefs", Context.MODE_PRIVATE).edit();
            editor.putString("tndplus_user_prefs", user);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a getUser call right after this already sees the new value.
            editor.apply();
            // Always null; read the stored user back with getUser.
            return null;
        }

        /**
         * @return User
         */
        public final User getUser() {
            final SharedPreferences prefs = getContext().getSharedPreferences("tndplus_user_prefs", Context.MODE_PRIVATE);
            if (prefs.contains("tndplus_user_prefs") && !prefs.getString("tndplus_user_prefs", "").isEmpty()) {
                // Each call parses the stored JSON into a new User. Changes to a returned User are
                // not kept unless its JSON is passed to saveUser again.
                return new Gson().fromJson(prefs.getString("tndplus_user_prefs", ""), User.class);
            }
            return null;
        }

        /**
         * Logout and reset user prefs
         */
        public final void clearUser() {
            // Only the user entry is removed. Services, circles, operator lists and privileges
            // live in other preference files and stay in place.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("tndplus_user_prefs", Context.MODE_PRIVATE).edit();
            editor.remove("tndplus_user_prefs");
            editor.apply();
        }

        /**
         * Gets the application version code from PackageManager
         * @return int Version Code
         */
        public final int getVersionCode() {
            try {
                return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Reached only when the package manager cannot find this app's own package; the fixed
            // value stands in for the version code.
            return 10_000;
        }

        /**
         * Save Services As String
         * @param user Services String
         */
        public final void saveServices(@NonNull String user) {
            // Despite the parameter name, this holds the services JSON array text. It is stored
            // unparsed and only checked when getServices reads it.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("tndplus_service_prefs", Context.MODE_PRIVATE).edit();
            editor.putString("tndplus_service_prefs", user);
            editor.apply();
        }

        /**
         * Get All Services As JSONArray
         * @return JSONArray
         */
        public final JSONArray getServices() {
            final SharedPreferences prefs = getContext().getSharedPreferences("tndplus_service_prefs", Context.MODE_PRIVATE);
            // A missing or empty entry gives an empty JSONArray, so this never returns null. A
            // fresh array is built on every call.
            if (prefs.contains("tndplus_service_prefs") && !prefs.getString("tndplus_service_prefs", "").isEmpty()) {
                try {
                    return new JSONArray(prefs.getString("tndplus_service_prefs", ""));
                } catch (JSONException e) {
                    // Malformed stored text surfaces as the original JSONException, thrown
                    // unchecked, rather than as an empty list. The operator and circle getters
                    // below follow the same rule.
                    throw rethrowUnchecked(e);
                }
            }
            return new JSONArray();
        }

        /**
         * Save prepaid string
         * @param user Prepaid Operators String
         */
        public final void savePrepaidOperators(@NonNull String user) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("tndplus_prepaid_operator_prefs", Context.MODE_PRIVATE).edit();
            editor.putString("tndplus_prepaid_operator_prefs", user);
            editor.apply();
        }

        /**
         * Get Prepaid Operators From Saved Preference
         * @return JSONArray
         */
        public final JSONArray getPrepaidOperators() {
            final SharedPreferences prefs = getContext().getSharedPreferences("tndplus_prepaid_operator_prefs", Context.MODE_PRIVATE);
            if (prefs.contains("tndplus_prepaid_operator_prefs") && !prefs.getString("tndplus_prepaid_operator_prefs", "").isEmpty()) {
                try {
                    return new JSONArray(prefs.getString("tndplus_prepaid_operator_prefs", ""));
                } catch (JSONException e) {
                    throw rethrowUnchecked(e);
                }
            }
            return new JSONArray();
        }

        /**
         * Save Postpaid As String
         * @param user Operators String
         */
        public final void savePostpaidOperators(@NonNull String user) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("tndplus_postpaid_operator_prefs", Context.MODE_PRIVATE).edit();
            editor.putString("tndplus_postpaid_operator_prefs", user);
            editor.apply();
        }

        /**
         * Get Postpaid Operators From Saved Preference
         * @return JSONArray
         */
        public final JSONArray getPostpaidOperators() {
            final SharedPreferences prefs = getContext().getSharedPreferences("tndplus_postpaid_operator_prefs", Context.MODE_PRIVATE);
            if (prefs.contains("tndplus_postpaid_operator_prefs") && !prefs.getString("tndplus_postpaid_operator_prefs", "").isEmpty()) {
                try {
                    return new JSONArray(prefs.getString("tndplus_postpaid_operator_prefs", ""));
                } catch (JSONException e) {
                    throw rethrowUnchecked(e);
                }
            }
            return new JSONArray();
        }

        /**
         * Save DTH As String
         * @param user Operators String
         */
        public final void saveDthOperators(@NonNull String user) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("tndplus_dth_operator_prefs", Context.MODE_PRIVATE).edit();
            editor.putString("tndplus_dth_operator_prefs", user);
            editor.apply();
        }

        /**
         * Get Dth Operators From Saved Preference
         * @return JSONArray
         */
        public final JSONArray getDthOperators() {
            final SharedPreferences prefs = getContext().getSharedPreferences("tndplus_dth_operator_prefs", Context.MODE_PRIVATE);
            if (prefs.contains("tndplus_dth_operator_prefs") && !prefs.getString("tndplus_dth_operator_prefs", "").isEmpty()) {
                try {
                    return new JSONArray(prefs.getString("tndplus_dth_operator_prefs", ""));
                } catch (JSONException e) {
                    throw rethrowUnchecked(e);
                }
            }
            return new JSONArray();
        }

        /**
         * Save Privileges As String
         * @param user Privileges String
         */
        public final void savePrivileges(@NonNull String user) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("tndplus_privilege_prefs", Context.MODE_PRIVATE).edit();
            editor.putString("tndplus_privilege_prefs", user);
            editor.apply();
        }

        /**
         * Save Circles As String
         * @param user Circles String
         */
        public final void saveCircles(@NonNull String user) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("tndplus_circle_prefs", Context.MODE_PRIVATE).edit();
            editor.putString("tndplus_circle_prefs", user);
            editor.apply();
        }

        /**
         * Get All Circles From Saved Preference
         * @return JSONArray
         */
        public final JSONArray getCircles() {
            final SharedPreferences prefs = getContext().getSharedPreferences("tndplus_circle_prefs", Context.MODE_PRIVATE);
            if (prefs.contains("tndplus_circle_prefs") && !prefs.getString("tndplus_circle_prefs", "").isEmpty()) {
                try {
                    return new JSONArray(prefs.getString("tndplus_circle_prefs", ""));
                } catch (JSONException e) {
                    throw rethrowUnchecked(e);
                }
            }
            return new JSONArray();
        }

        /**
         * Rethrows a checked exception without declaring it,
         * so malformed saved JSON reaches the caller unchanged
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // T is erased at runtime, so the cast checks nothing and the checked exception is
            // thrown as it is. The RuntimeException return type is never produced; it lets callers
            // write throw rethrowUnchecked(e) so the compiler treats the catch branch as ending
            // there.
            throw (T) thrown;
        }

    }

}
