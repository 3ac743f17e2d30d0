/*
 * Checks the login screen. Good credentials store the user and the operator and service lists,
 * then start Home, and a later launch with the user stored goes straight to Home. Empty fields are
 * refused on the screen with field errors and no dialog. A wrong password shows the server's
 * message as a toast, and the app stays on login with nobody logged in.
 */
package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void goodCredentialsSaveTheUserAndListsThenLaunchGoesStraightHome() {
        Intent home = logIn("ravi", "ravi123");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Ravi Kumar", Auth.store.getUser().getName());
        // These counts come from the lists the backend returns at login and the app stores: five
        // prepaid operators and three services.
        assertEquals(5, Auth.store.getPrepaidOperators().length());
        assertEquals(3, Auth.store.getServices().length());

        // A second launch of login with the user still stored must start Home at once.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsRefusedAndWrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(AppResources.Ids.username);
        EditText password = login.findViewById(AppResources.Ids.password);
        // Both fields are empty here, and only the username error is expected.
        login.findViewById(AppResources.Ids.login).performClick();
        assertEquals("Please enter username", username.getError().toString());
        username.setText("ravi");
        login.findViewById(AppResources.Ids.login).performClick();
        assertEquals("Please enter password", password.getError().toString());
        // Neither refused click got as far as showing a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        password.setText("wrong");
        login.findViewById(AppResources.Ids.login).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(Auth.store.isLoggedIn());
        // Login stays open after the rejected password.
        assertFalse(login.isFinishing());
    }
}
