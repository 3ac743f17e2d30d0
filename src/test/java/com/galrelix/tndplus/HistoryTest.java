/*
 * Checks the history screens: the recharge history list, the fund transferred and received lists,
 * paging to the end, the date filter, and a reply that arrives after the fund fragment is gone.
 * Data is set up by calling the backend API as a logged-in user. The screen is then opened through
 * the bottom navigation or the drawer, and the test waits until the rows appear. Rows are read by
 * laying the RecyclerView out at a fixed large size so that rows have view holders, and by
 * repeatedly scrolling to the last row while waiting for the expected count.
 */
package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.deposit.history.FundHistoryFragment;
import com.galrelix.tndplus.home.HomeActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTestBase {

    static RecyclerView list(HomeActivity home, int id) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
    }

    /** The text of a row, all rows laid out */
    static String text(RecyclerView list, int position, int id) {
        // Gives the list 1000 by 20000 pixels so that the rows of these tests are laid out. A
        // position that is not laid out has no view holder, and the method then returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row; the number of rows */
    static int scrolledToEnd(RecyclerView list) {
        // Returns -1 while the fragment has not set an adapter yet, so the waits keep polling
        // instead of failing.
        if (list.getAdapter() == null) return -1;
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return list.getAdapter().getItemCount();
    }

    static int transferTotal() throws Exception {
        // The transfer count the backend reports, read after the deposits so that it includes
        // them.
        return api("https://service.example/api/fund/transfer", null).getJSONObject("transactions").getInt("total");
    }

    @Test
    public void rechargeHistoryListsEveryPageWithStatusOperatorAndUser() throws Exception {
        HomeActivity home = home("kiran", "kiran123");
        // Five recharges. The last one, 100000, is expected at row 0 with the failure color, so
        // the list shows the newest first.
        for (String amount : new String[]{"10", "11", "12", "13", "100000"}) {
            api("https://backend.example/api/recharge/prepaid", "operator=AT&circle=DL&amount=" + amount + "&number=9876511111");
        }
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_history);
        idle();
        RecyclerView list = list(home, AppResources.Ids.rhistory_rv);
        // Both conditions must hold in the same poll: exactly five rows, and the first row's user
        // filled in.
        waitUntil(() -> scrolledToEnd(list) == 5 && "Kiran Rao".equals(text(list, 0, AppResources.Ids.user)));
        View failed = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(ContextCompat.getColor(home, R.color.failure), ((ColorDrawable) failed.getBackground()).getColor());
        assertEquals("Airtel--PREPAID", text(list, 0, AppResources.Ids.operator));
        assertEquals("100000", text(list, 0, AppResources.Ids.amount));
        assertEquals("9876511111", text(list, 4, AppResources.Ids.number));

        Fragment history = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and attaching destroys and recreates the view, so onViewCreated runs again.
        // Because that method clears the records first, the list must come back with five rows,
        // not ten.
        home.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        RecyclerView again = list(home, AppResources.Ids.rhistory_rv);
        waitUntil(() -> scrolledToEnd(again) >= 5);
        // Waits for every request to finish, so a late page cannot still add rows after the count
        // is checked.
        replied();
        assertEquals(5, again.getAdapter().getItemCount());
    }

    @Test
    public void fundTransferredAndReceivedListTheDeposit() throws Exception {
        HomeActivity admin = home("admin", "admin123");
        // As admin, deposits 100 to user 6, then opens Fund Transferred from the History drawer
        // group.
        api("https://backend.example/api/fund/deposit", "user=6&amount=100&deposit_type=1");
        clickDrawer(admin, "History", "Fund Transferred");
        RecyclerView transfers = list(admin, AppResources.Ids.fhistory_rv);
        waitUntil(() -> transfers.getAdapter() != null);
        assertEquals("100", text(transfers, 0, AppResources.Ids.amount));
        assertEquals(" -> Lata Shah", text(transfers, 0, AppResources.Ids.user));
        Spinner users = admin.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(AppResources.Ids.user);
        // The user spinner holds six entries, with the -USER- prompt first.
        assertEquals(6, users.getCount());
        assertEquals("-USER-", users.getItemAtPosition(0));

        Auth.store.clearUser();
        HomeActivity lata = home("lata", "lata123");
        clickDrawer(lata, "History", "Fund Received");
        RecyclerView received = list(lata, AppResources.Ids.fhistory_rv);
        // The receiving user sees the sender behind an arrow pointing to ME.
        waitUntil(() -> received.getAdapter() != null && "ME  <- Admin".equals(text(received, 0, AppResources.Ids.user)));
        assertEquals("Fund deposit by Admin", text(received, 0, AppResources.Ids.desc));
    }

    @Test
    public void fundHistoryLoadsEveryPageThenSaysCompletedAndFilterReloads() throws Exception {
        HomeActivity home = home("admin", "admin123");
        // Past ten pages of three
        for (int i = 0; i < 28; i++) api("https://backend.example/api/fund/deposit", "user=6&amount=1&deposit_type=1");
        // Read before the screen is opened, so the list can be expected to reach exactly this
        // count through paging.
        int total = transferTotal();
        clickDrawer(home, "History", "Fund Transferred");
        RecyclerView transfers = list(home, AppResources.Ids.fhistory_rv);
        waitUntil(() -> transfers.getAdapter() != null);
        // Kept to check below that paging appends to the same adapter rather than setting a new
        // one.
        RecyclerView.Adapter firstPage = transfers.getAdapter();
        waitUntil(() -> scrolledToEnd(transfers) == total);
        // Once every row is held, a further scroll to the end must bring up the completed toast.
        waitUntil(() -> scrolledToEnd(transfers) == total && "Loading data completed".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(firstPage, transfers.getAdapter());

        View fragment = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        fragment.findViewById(AppResources.Ids.from).performClick();
        // Sets the start date to tomorrow, later than the deposits just made, so the filtered list
        // must come back empty.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Calendar months count from 0, hence the +1. The shown date is day-month-year with no
        // zero padding.
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.YEAR),
                ((TextView) fragment.findViewById(AppResources.Ids.from)).getText().toString());
        fragment.findViewById(AppResources.Ids.filter).performClick();
        // Looks the list up afresh rather than through transfers, then waits for it to hold no
        // rows.
        waitUntil(() -> list(home, AppResources.Ids.fhistory_rv).getAdapter().getItemCount() == 0);
    }

    @Test
    public void replyAfterFundHistoryIsLeftIsDropped() {
        HomeActivity home = home("admin", "admin123");
        FundHistoryFragment transfers = new FundHistoryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", "transfer");
        arguments.putBoolean("transfer", true);
        transfers.setArguments(arguments);
        leftBeforeTheReply(home, transfers, () -> {});
        // The latest dialog, shown for the request, must no longer be showing after the reply
        // reaches the removed fragment.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
