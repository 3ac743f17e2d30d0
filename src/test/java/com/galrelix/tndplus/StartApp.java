/*
 * Walks the login and Home screens and writes each screen's visible text views, with any hint in
 * brackets, to standard output. Home is built from the intent logIn returns, and idle() runs
 * before the toolbar and the container's fragment are printed.
 */
package com.galrelix.tndplus;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the app in its host, Robolectric, against the backend stand-in.
 * Launch, log in as the stand-in's user ravi, then Home; prints what each screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void run() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print("Login screen", login.findViewById(android.R.id.content));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logIn("ravi", "ravi123")).setup().get();
        idle();
        print("Home screen", home.findViewById(R.id.toolbar));
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        print("Home: " + shown.getClass().getSimpleName(), shown.getView());
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // EditTexts and Buttons extend TextView, so they print too. Views that are not shown,
        // including those under a hidden parent, are left out.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            // Depth-first: a group prints before its children, and the children print in child
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
