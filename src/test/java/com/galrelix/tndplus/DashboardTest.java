/*
 * Drives the dashboard tab of Home against the backend. Recharges placed directly through the API
 * set up the success and failure totals the dashboard must then show, and a pull to refresh must
 * pick up a new one. A reply arriving after the fragment is removed must still store the circle
 * list. An error reply for a stale token must warn and send the user to login. Each test starts
 * from a logged-in Home, or from a saved user with an expired token, and lets the main looper run
 * until the expected text appears.
 */
package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.dashboard.DashboardFragment;
import com.galrelix.tndplus.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class DashboardTest extends AppTestBase {

    /**
     * Selects the home tab in the bottom navigation and returns the view of whichever fragment is
     * then in the container.
     */
    static View openDashboard(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTotalsNewsAndBalanceAndSavesTheLists() throws Exception {
        HomeActivity home = home("sita", "sita123");
        api("https://backend.example/api/recharge/prepaid", "operator=AT&circle=DL&amount=25&number=9876500000");
        // The test later reads this amount under failure, so the backend is expected to reject it.
        api("https://backend.example/api/recharge/prepaid", "operator=AT&circle=DL&amount=100000&number=9876500000");
        // Empties the stored circles so that the count of two checked below can only come from the
        // dashboard's reply.
        Auth.store.saveCircles("[]");
        View dashboard = openDashboard(home);
        waitUntil(() -> text(dashboard, AppResources.Ids.success_count).equals("success * 1"));
        assertEquals("Rs 25", text(dashboard, AppResources.Ids.success));
        assertEquals("Rs 100000", text(dashboard, AppResources.Ids.failure));
        assertEquals("failure * 1", text(dashboard, AppResources.Ids.failure_count));
        assertEquals("pending * 0", text(dashboard, AppResources.Ids.pending_count));
        assertTrue(text(dashboard, AppResources.Ids.marquee).startsWith("Welcome to TndPlus"));
        // The balance is shown as the integer part of the stored value. For example, "10.00"
        // parses to 10.0 and is shown as "10".
        String balance = String.valueOf((int) Float.parseFloat(Auth.store.getUser().getBalance()));
        assertEquals(balance, text(dashboard, AppResources.Ids.balance));
        assertEquals(2, Auth.store.getCircles().length());

        api("https://backend.example/api/recharge/prepaid", "operator=AT&circle=DL&amount=5&number=9876500000");
        SwipeRefreshLayout swipe = dashboard.findViewById(AppResources.Ids.swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil(() -> text(dashboard, AppResources.Ids.success_count).equals("success * 2"));
        // The earlier 25 plus the new 5 gives 30.
        assertEquals("Rs 30", text(dashboard, AppResources.Ids.success));
    }

    @Test
    public void replyAfterTheDashboardIsLeftStillSavesTheLists() {
        HomeActivity home = home("sita", "sita123");
        Auth.store.saveCircles("[]");
        // The fragment is removed before its reply is let in, yet the circles must still be saved.
        leftBeforeTheReply(home, new DashboardFragment(), () -> {});
        assertEquals(2, Auth.store.getCircles().length());
    }

    @Test
    public void errorReplyWarnsAndOkLogsOutToLogin() {
        // Saves a user by hand with a token of "expired", so the dashboard's request gets the
        // error reply checked below.
        Auth.store.saveUser("{\"id\":\"2\",\"name\":\"Ravi Kumar\",\"balance\":\"10.00\",\"token\":\"expired\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        openDashboard(home);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning...!", shadowOf(warning).getTitle().toString());
        assertEquals("Session expired, please login again", shadowOf(warning).getMessage().toString());
        // Pressing OK must clear the user and start login.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(Auth.store.getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
