package com.galrelix.tndplus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.home.HomeActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the app in Robolectric against the backend stand-in */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /** Lets the main looper run, its clock moving on, until the condition holds */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Logs in through the login screen and returns the intent it starts Home with */
    public static Intent logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(AppResources.Ids.username)).setText(username);
        ((EditText) login.findViewById(AppResources.Ids.password)).setText(password);
        login.findViewById(AppResources.Ids.login).performClick();
        waitUntil(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertNotNull(home);
        return home;
    }

    /** Home, logged in as the given user, with its first fragment in place */
    public static HomeActivity home(String username, String password) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logIn(username, password)).setup().get();
        idle();
        return home;
    }
}
