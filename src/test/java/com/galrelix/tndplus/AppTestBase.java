package com.galrelix.tndplus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.home.HomeActivity;

import com.galrelix.tndplus.auth.Auth;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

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
        // A wall-clock limit of 20 s makes a reply that never comes fail the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Moves the paused main looper's clock on 50 ms, running posted and delayed work, then
            // sleeps so request threads get real time to finish.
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

    /** Waits until no request of the app is still under way, then lets the main looper take their replies */
    public static void replied() {
        // Requests end on background threads but their callbacks are posted to the main looper, so
        // idle() after the count reaches zero is what delivers them.
        waitUntil(() -> com.a.a_2.client().dispatcher().runningCallsCount() == 0);
        idle();
    }

    /** Puts the fragment in Home's container, starts its request, and leaves it before the reply is let in */
    public static void leftBeforeTheReply(HomeActivity home, Fragment fragment, Runnable request) {
        // commitNow runs the transaction at once, so the fragment's view and its own first request
        // exist before request runs.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        request.run();
        // Removed synchronously before replied(), so the reply reaches a fragment with no view and
        // no context.
        home.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        replied();
    }

    /** Logs in through the login screen and returns the intent it starts Home with */
    public static Intent logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(AppResources.Ids.username)).setText(username);
        ((EditText) login.findViewById(AppResources.Ids.password)).setText(password);
        login.findViewById(AppResources.Ids.login).performClick();
        // Login finishes itself only after starting Home, so finishing marks a successful login.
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

    /** Whether a shown view under root has the text */
    public static boolean shows(View root, String text) {
        // isShown also needs every ancestor visible, so text inside hidden views does not count.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Clicks the drawer item found by its names, as the drawer does */
    public static void clickDrawer(HomeActivity home, String... names) {
        // Each name goes one level deeper: the next name is matched among the previous match's
        // sub-items. With duplicate names the last match wins.
        List<IDrawerItem> items = home.drawer.getDrawerItems();
        IDrawerItem item = null;
        for (String name : names) {
            for (IDrawerItem candidate : items) {
                if (candidate instanceof Nameable && name.equals(((Nameable) candidate).getName().getText().toString())) item = candidate;
            }
            items = item.getSubItems();
        }
        ((AbstractDrawerItem) item).getOnDrawerItemClickListener().onItemClick(null, 0, item);
        idle();
    }

    /** Calls the backend directly with the logged-in user's token: data a test sets up */
    public static JSONObject api(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Needs a logged-in user; the header carries the same token the app sends.
        connection.setRequestProperty("token", Auth.store.getUser().getToken());
        if (form != null) {
            // Writing a body makes HttpURLConnection send a POST; with a null form the call is a
            // GET.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // "\A" matches only at the start of input, so the single token read is the whole
            // reply.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
