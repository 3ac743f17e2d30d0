/*
 * Exercises Home's recharge tabs through Robolectric. Helpers find a tab fragment inside the
 * ViewPager, type into its fields, pick spinner items and click Recharge. Each test then checks
 * field errors, dialogs, toasts and the stored user's balance. Most tests share one flow: log in,
 * open a tab, verify or fill the number, set the amount and confirm, comparing balance() before
 * and after. Contacts feeds the contact picker a single phone number taken from the URI, so pick
 * can check how the fragment cleans or refuses it.
 */
package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.home.HomeActivity;
import com.galrelix.tndplus.payment.RechargeFragment;

import java.net.UnknownHostException;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends AppTestBase {

    /** The recharge tab at index (0 PREPAID, 1 DTH, 2 POSTPAID) of Home's RechargesFragment */
    static RechargeFragment tab(HomeActivity home, int index) {
        // The fragment in Home's container is expected to hold the ViewPager with the three tabs.
        Fragment recharges = home.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewPager) recharges.getView().findViewById(R.id.viewpager)).setCurrentItem(index);
        // idle() sits between the page change and the lookup so the page's fragment has a chance
        // to be attached first.
        idle();
        // The tag follows FragmentPagerAdapter's naming, android:switcher:<pager id>:<item id>,
        // with the item id taken to equal the index. For example, index 1 gives
        // "android:switcher:" + R.id.viewpager + ":1".
        return (RechargeFragment) recharges.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    static void set(RechargeFragment recharge, int id, String text) {
        ((EditText) recharge.getView().findViewById(id)).setText(text);
        idle();
    }

    static void select(RechargeFragment recharge, int id, int position) {
        ((Spinner) recharge.getView().findViewById(id)).setSelection(position);
        idle();
    }

    static String selected(RechargeFragment recharge, int id) {
        // Returns the selected item's toString. If nothing is selected, getSelectedItem gives null
        // and this throws NullPointerException.
        return ((Spinner) recharge.getView().findViewById(id)).getSelectedItem().toString();
    }

    static boolean shown(RechargeFragment recharge, int id) {
        return recharge.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the number, waits for the number to be verified */
    static void verifiedNumber(RechargeFragment recharge, String number) {
        set(recharge, AppResources.Ids.number, number);
        // Returns once the offer button is visible, which these tests take as the sign that the
        // number check has answered.
        waitUntil(() -> shown(recharge, AppResources.Ids.offer_button));
    }

    /** Recharge, Ok on the confirmation; returns the status dialog */
    static AlertDialog confirm(RechargeFragment recharge) {
        // The click must open a confirmation at once. The latest AlertDialog is read straight
        // away, so no other dialog may open in between.
        recharge.getView().findViewById(AppResources.Ids.reccharge).performClick();
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure...?", shadowOf(confirmation).getTitle().toString());
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The status dialog is a second AlertDialog. Before it appears, the latest title may be
        // another dialog's or null, hence String.valueOf rather than toString.
        waitUntil(() -> "Recharge status".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static float balance() {
        // The stored balance is a string, e.g. "950.00" parses to 950.0. A value that is not a
        // number throws NumberFormatException.
        return Float.parseFloat(Auth.store.getUser().getBalance());
    }

    @Test
    public void prepaidVerifiesTheNumberAndRecharges() {
        HomeActivity home = home("admin", "admin123");
        // Read after login, so the later asserts measure only the recharge's effect.
        float before = balance();
        RechargeFragment prepaid = tab(home, 0);
        verifiedNumber(prepaid, "9876543210");
        // Operator and circle are not set by the test; they come from verifying 9876543210.
        assertEquals("Airtel", selected(prepaid, AppResources.Ids.operator));
        assertEquals("Delhi", selected(prepaid, AppResources.Ids.circle));
        set(prepaid, AppResources.Ids.amount, "50");
        AlertDialog status = confirm(prepaid);
        assertTrue(shadowOf(status).getMessage().toString().endsWith("successful"));
        idle();
        assertEquals(before - 50, balance(), 0.001);
        // The toolbar shows the balance cast to int, so 949.50 would show as "949".
        assertEquals(String.valueOf((int) balance()), ((TextView) home.findViewById(R.id.balance_top)).getText().toString());
        // A successful recharge must clear the number field.
        assertEquals("", ((EditText) prepaid.getView().findViewById(AppResources.Ids.number)).getText().toString());
    }

    @Test
    public void postpaidRecharges() {
        HomeActivity home = home("admin", "admin123");
        float before = balance();
        RechargeFragment postpaid = tab(home, 2);
        // On postpaid the operator is chosen by hand; position 1 is the spinner's second entry.
        select(postpaid, AppResources.Ids.operator, 1);
        set(postpaid, AppResources.Ids.number, "9000012345");
        set(postpaid, AppResources.Ids.amount, "100");
        assertTrue(shadowOf(confirm(postpaid)).getMessage().toString().endsWith("successful"));
        assertEquals(before - 100, balance(), 0.001);
    }

    @Test
    public void dthFetchesOffersForTheOperatorAndRecharges() {
        HomeActivity home = home("admin", "admin123");
        float before = balance();
        RechargeFragment dth = tab(home, 1);
        select(dth, AppResources.Ids.operator, 1);
        waitUntil(() -> shown(dth, AppResources.Ids.offer_button));
        // Counts description_1 keys: split gives one more piece than there are matches, so "a
        // description_1 b description_1 c" gives 3 pieces, i.e. 2 offers. The JSON never ends with
        // the key, so the trailing empty pieces that split drops cannot skew the count.
        assertEquals(4, dth.getOfferJson().split("description_1").length - 1);
        set(dth, AppResources.Ids.number, "1234567");
        set(dth, AppResources.Ids.amount, "250");
        assertTrue(shadowOf(confirm(dth)).getMessage().toString().endsWith("successful"));
        assertEquals(before - 250, balance(), 0.001);
    }

    @Test
    public void formChecksStopTheRequest() {
        HomeActivity home = home("admin", "admin123");
        RechargeFragment prepaid = tab(home, 0);
        // This is whatever dialog login left as the latest. Every check below must refuse the
        // request without opening a new one.
        Dialog loggingIn = ShadowDialog.getLatestDialog();
        EditText number = prepaid.getView().findViewById(AppResources.Ids.number);
        EditText amount = prepaid.getView().findViewById(AppResources.Ids.amount);
        set(prepaid, AppResources.Ids.number, "98765");
        prepaid.getView().findViewById(AppResources.Ids.reccharge).performClick();
        assertEquals("Please enter 10 digit number", number.getError().toString());
        verifiedNumber(prepaid, "9876543210");
        set(prepaid, AppResources.Ids.amount, "9");
        prepaid.getView().findViewById(AppResources.Ids.reccharge).performClick();
        assertEquals("Please enter amount above 10 Rs", amount.getError().toString());
        // assertSame shows that neither refused click opened a dialog.
        assertSame(loggingIn, ShadowDialog.getLatestDialog());

        // DTH and postpaid use their own message: 123456 with a valid amount is still refused as
        // an invalid number.
        for (int index : new int[]{1, 2}) {
            RechargeFragment other = tab(home, index);
            set(other, AppResources.Ids.number, "123456");
            set(other, AppResources.Ids.amount, "100");
            other.getView().findViewById(AppResources.Ids.reccharge).performClick();
            assertEquals("Please enter a valid number", ((EditText) other.getView().findViewById(AppResources.Ids.number)).getError().toString());
        }
        assertSame(loggingIn, ShadowDialog.getLatestDialog());
    }

    @Test
    public void operatorWithChildrenOffersTopupAndSpecial() {
        HomeActivity home = home("admin", "admin123");
        RechargeFragment prepaid = tab(home, 0);
        // Position 2 is an operator with children: choosing it shows chils_group and tags the
        // topup and special views BST and BSS. Position 3 hides the group again, so the group
        // follows each selection.
        select(prepaid, AppResources.Ids.operator, 2);
        assertTrue(shown(prepaid, AppResources.Ids.chils_group));
        assertEquals("BST", prepaid.getView().findViewById(AppResources.Ids.topup).getTag());
        assertEquals("BSS", prepaid.getView().findViewById(AppResources.Ids.special).getTag());
        select(prepaid, AppResources.Ids.operator, 3);
        assertTrue(!shown(prepaid, AppResources.Ids.chils_group));
    }

    @Test
    public void rechargeTheBalanceCannotCoverFailsAndKeepsTheBalance() {
        // mohan's balance is 50, which the last assert expects unchanged, so a 100 recharge cannot
        // be covered.
        HomeActivity home = home("mohan", "mohan123");
        RechargeFragment prepaid = tab(home, 0);
        verifiedNumber(prepaid, "9876543210");
        set(prepaid, AppResources.Ids.amount, "100");
        assertEquals("Insufficient balance", shadowOf(confirm(prepaid)).getMessage().toString());
        assertEquals(50, balance(), 0.001);
    }

    @Test
    public void networkErrorsLeaveTheFormAndSayToCheckTheHistory() {
        HomeActivity home = home("admin", "admin123");
        float before = balance();
        RechargeFragment prepaid = tab(home, 0);
        // The client given to com.a.a_2.a resolves no host: its Dns throws UnknownHostException
        // for every name, so any call made with it fails before connecting.
        com.a.a_2.a(home, new OkHttpClient.Builder().dns(host -> { throw new UnknownHostException(host); }).build());
        select(prepaid, AppResources.Ids.operator, 1);
        select(prepaid, AppResources.Ids.circle, 1);
        set(prepaid, AppResources.Ids.number, "9876543210");
        replied();
        // With lookups failing, the verify progress view must not be left showing.
        assertFalse(shown(prepaid, AppResources.Ids.pb_verify));
        set(prepaid, AppResources.Ids.amount, "50");
        // The recharge call fails too. The dialog points to the history rather than claiming a
        // result, and the stored balance must not change.
        assertEquals("Please check in recharge history!", shadowOf(confirm(prepaid)).getMessage().toString());
        assertEquals(before, balance(), 0.001);
    }

    @Test
    public void replyAfterTheRechargeScreenIsLeftIsDropped() {
        HomeActivity home = home("admin", "admin123");
        // Built by hand with the type argument 1, rather than taken from the pager, so
        // leftBeforeTheReply can attach it and leave it.
        RechargeFragment prepaid = new RechargeFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", 1);
        prepaid.setArguments(arguments);
        leftBeforeTheReply(home, prepaid, () -> ((EditText) prepaid.getView().findViewById(AppResources.Ids.number)).setText("9876543210"));
        // A reply that arrives after the fragment is left must not mark the number verified.
        assertFalse(prepaid.getVerified());
    }

    /** Contacts whose phone number is the last segment of their URI */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A single Phone.DATA1 column and a single row, whatever projection, selection or sort
            // is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DATA1});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The picker tests only query, so type, insert, delete and update report nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static String pick(HomeActivity home, RechargeFragment recharge, String phone) {
        recharge.getView().findViewById(AppResources.Ids.pick_contact).performClick();
        // The click must start an activity for result with ACTION_PICK.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Delivers the picker's result as if a contact was chosen. Uri.encode keeps the space and
        // plus sign of phone inside one path segment.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.contacts/" + Uri.encode(phone))));
        idle();
        return ((EditText) recharge.getView().findViewById(AppResources.Ids.number)).getText().toString();
    }

    @Test
    public void pickedContactFillsTheNumber() {
        Robolectric.setupContentProvider(Contacts.class, "test.contacts");
        HomeActivity home = home("admin", "admin123");
        // The fragment must strip the country code and punctuation: "+91 98765-43210" becomes
        // "9876543210".
        assertEquals("9876543210", pick(home, tab(home, 0), "+91 98765-43210"));
    }

    @Test
    public void badContactIsRefused() {
        Robolectric.setupContentProvider(Contacts.class, "test.contacts");
        HomeActivity home = home("admin", "admin123");
        RechargeFragment postpaid = tab(home, 2);
        set(postpaid, AppResources.Ids.number, "1111");
        // "12-345" holds too few digits to be a phone number, so the field ends empty and a toast
        // is shown.
        assertEquals("", pick(home, postpaid, "12-345"));
        assertEquals("Please choose a valid contact", ShadowToast.getTextOfLatestToast());
    }
}
