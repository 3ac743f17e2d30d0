package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;

import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.home.HomeActivity;

import android.content.Intent;
import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void goodCredentialsSaveTheUserAndOpenHome() {
        Intent home = logIn("ravi", "ravi123");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Ravi Kumar", Auth.store.getUser().getName());
    }
}
