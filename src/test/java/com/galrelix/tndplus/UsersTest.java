/*
 * Checks the Users screen reached from the drawer: its list, its keyword filter, that it reloads
 * after a detach and attach, and the deposit dialog opened from a row. openUsers returns once the
 * list has an adapter, and row maps a shown name to its child index. The deposit test follows the
 * confirmation to the status dialog and checks the stored balance and the toolbar. It then stores
 * a user with an unknown token to reach the session-expired warning.
 */
package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.home.HomeActivity;
import com.galrelix.tndplus.users.UsersFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UsersTest extends AppTestBase {

    static Fragment openUsers(HomeActivity home) {
        clickDrawer(home, "Users");
        Fragment users = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // An adapter being set is what marks the list as loaded here.
        waitUntil(() -> ((RecyclerView) users.getView().findViewById(AppResources.Ids.users_rv)).getAdapter() != null);
        return users;
    }

    static int row(RecyclerView list, String name) {
        // Only attached child views are searched, not the adapter, so a user scrolled out of view
        // gives -1. The caller's getChildAt(-1) then returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(AppResources.Ids.name)).getText().toString())) return i;
        }
        return -1;
    }

    @Test
    public void listsTheUsersCreatedAndFiltersByKeyword() {
        HomeActivity home = home("ravi", "ravi123");
        Fragment users = openUsers(home);
        RecyclerView list = users.getView().findViewById(AppResources.Ids.users_rv);
        assertEquals(3, list.getAdapter().getItemCount());
        int sita = row(list, "Sita Devi");
        assertEquals("sita@tnd.example", ((TextView) list.getChildAt(sita).findViewById(AppResources.Ids.email)).getText().toString());
        assertEquals("9000000003", ((TextView) list.getChildAt(sita).findViewById(AppResources.Ids.mobile)).getText().toString());
        // The parents column shows the creator's name, not an id.
        assertEquals("Ravi Kumar", ((TextView) list.getChildAt(sita).findViewById(AppResources.Ids.parents)).getText().toString());

        EditText keyword = users.getView().findViewById(AppResources.Ids.keyword);
        // The filter ignores case: "traders" and "TRADERS" each leave one row, and an empty
        // keyword restores all three.
        keyword.setText("traders");
        assertEquals(1, list.getAdapter().getItemCount());
        keyword.setText("TRADERS");
        assertEquals(1, list.getAdapter().getItemCount());
        keyword.setText("");
        assertEquals(3, list.getAdapter().getItemCount());

        // Detaching and reattaching recreates the fragment's view. Once the reply comes, the new
        // list must again hold all three users.
        home.getSupportFragmentManager().beginTransaction().detach(users).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(users).commitNow();
        replied();
        assertEquals(3, ((RecyclerView) users.getView().findViewById(AppResources.Ids.users_rv)).getAdapter().getItemCount());

        // A fresh UsersFragment, with nothing done before it is left, checks that a late reply to
        // the list request is handled without failing.
        leftBeforeTheReply(home, new UsersFragment(), () -> {});
    }

    @Test
    public void depositMovesTheAmountToTheUser() {
        HomeActivity home = home("ravi", "ravi123");
        float before = Float.parseFloat(Auth.store.getUser().getBalance());
        Fragment users = openUsers(home);
        RecyclerView list = users.getView().findViewById(AppResources.Ids.users_rv);
        list.getChildAt(row(list, "Sita Devi")).findViewById(AppResources.Ids.deposit).performClick();
        idle();
        // The deposit dialog is added under the empty tag.
        DialogFragment deposit = (DialogFragment) users.getChildFragmentManager().findFragmentByTag("");
        assertEquals("Sita Devi", ((TextView) deposit.getView().findViewById(AppResources.Ids.name)).getText().toString());
        ((EditText) deposit.getView().findViewById(AppResources.Ids.amount)).setText("100");
        deposit.getView().findViewById(AppResources.Ids.deposit).performClick();
        // Ok on the confirmation sends the deposit; the status dialog follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Deposit status".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("Rs 100.00 transferred to Sita Devi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idle();
        assertEquals(before - 100, Float.parseFloat(Auth.store.getUser().getBalance()), 0.001);
        // As in the toolbar elsewhere, the balance shows cast to int.
        assertEquals(String.valueOf((int) (before - 100)), ((TextView) home.findViewById(R.id.balance_top)).getText().toString());

        // Stores a user whose token the server does not know. The same dialog's next deposit is
        // then refused with the session-expired message under a Warning...! title.
        Auth.store.saveUser("{\"id\":\"2\",\"name\":\"Ravi Kumar\",\"balance\":\"10.00\",\"token\":\"expired\"}");
        deposit.getView().findViewById(AppResources.Ids.deposit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Warning...!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("Session expired, please login again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
