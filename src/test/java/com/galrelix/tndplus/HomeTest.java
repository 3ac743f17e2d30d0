/*
 * Covers Home itself: the first fragment and the top balance after login, a local "balance"
 * broadcast updating that text, and the double back press to exit. It also covers the Services
 * drawer opening a recharge of the picked service, logout and exit, and the About footer. The last
 * test checks that the crash reporter's user fields are set when the application starts with a
 * stored user. Each test logs in through the login screen by way of the shared helpers.
 */
package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.home.HomeActivity;
import com.galrelix.tndplus.payment.RechargeFragment;
import com.galrelix.tndplus.payment.RechargesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    @Test
    public void showsBalanceAndTabsFollowsBalanceBroadcastsAndExitsOnSecondBack() {
        HomeActivity home = home("ravi", "ravi123");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RechargesFragment);
        TextView balance = home.findViewById(R.id.balance_top);
        // The top bar shows the integer part of the stored balance.
        assertEquals(String.valueOf((int) Float.parseFloat(Auth.store.getUser().getBalance())), balance.getText().toString());

        // A broadcast whose action and extra are both "balance" must replace the shown text with
        // the value as given.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("balance").putExtra("balance", "1234"));
        idle();
        assertEquals("1234", balance.getText().toString());

        // The first back press only shows the hint and keeps Home open. The second, right after,
        // finishes it.
        home.onBackPressed();
        idle();
        assertTrue(shows(home.getWindow().getDecorView(), "Please click BACK again to exit"));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void servicesMenuOpensARechargeOfEachStoredService() {
        HomeActivity home = home("admin", "admin123");
        clickDrawer(home, "Services", "DTH");
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof RechargeFragment);
        // The DTH entry must open a recharge fragment of type 4.
        assertEquals(4, ((RechargeFragment) shown).getType());
        // The Services group is the second drawer item and must have one sub item per stored
        // service.
        assertEquals(Auth.store.getServices().length(), home.drawer.getDrawerItems().get(1).getSubItems().size());
    }

    @Test
    public void logoutClearsTheUserAndOpensLoginAndExitFinishes() {
        HomeActivity home = home("ravi", "ravi123");
        clickDrawer(home, "Logout");
        assertNull(Auth.store.getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Logs in again for a fresh Home, since the first one started login on logout.
        HomeActivity other = home("ravi", "ravi123");
        clickDrawer(other, "Exit");
        assertTrue(other.isFinishing());
    }

    @Test
    public void aboutShowsBeta() {
        HomeActivity home = home("ravi", "ravi123");
        // Selects the first sticky footer item and fires its click, as a tap would.
        home.drawer.setStickyFooterSelectionAtPosition(0, true);
        assertEquals("On Beta ..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crashReportsCarryTheLoggedInUser() {
        logIn("sita", "sita123");
        // Cleared so the assertion shows that onCreate sets the id again from the stored user.
        Crashlytics.userId = null;
        ((Auth) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("3", Crashlytics.userId);
        assertEquals("Sita Devi", Crashlytics.userName);
        assertEquals("sita@tnd.example", Crashlytics.userEmail);
    }
}
