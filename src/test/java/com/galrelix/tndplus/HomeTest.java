package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galrelix.tndplus.home.HomeActivity;
import com.galrelix.tndplus.payment.RechargesFragment;

import org.junit.Test;

public class HomeTest extends AppTestBase {

    @Test
    public void showsBalanceAndRechargeTabs() {
        HomeActivity home = home("ravi", "ravi123");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RechargesFragment);
        TextView balance = home.findViewById(R.id.balance_top);
        assertEquals("1500", balance.getText().toString());
    }
}
