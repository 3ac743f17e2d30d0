/*
 * Checks the offers dialog opened from a recharge tab. Tapping an offer fills in the amount,
 * closes the dialog and moves on to the confirmation. Each pager page must list only the offers of
 * its category: by offer type for a prepaid operator, and by validity for a DTH operator, where
 * one page may be empty. Helpers open the dialog through its button, switch the pager, and find
 * each page by the tag FragmentPagerAdapter gives its fragments.
 */
package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.galrelix.tndplus.home.HomeActivity;
import com.galrelix.tndplus.offers.Offer;
import com.galrelix.tndplus.offers.OfferChildFragment;
import com.galrelix.tndplus.offers.OffersDialogFragment;
import com.galrelix.tndplus.payment.RechargeFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OffersTest extends AppTestBase {

    static OffersDialogFragment openOffers(RechargeFragment recharge) {
        recharge.getView().findViewById(AppResources.Ids.offer_button).performClick();
        idle();
        // The dialog is looked up by its "offer" tag, so this returns null if it was not shown.
        return (OffersDialogFragment) recharge.getFragmentManager().findFragmentByTag("offer");
    }

    static OfferChildFragment page(OffersDialogFragment offers, int position) {
        ((ViewPager) offers.getView().findViewById(R.id.pager)).setCurrentItem(position);
        idle();
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id, a colon, and
        // the position. A page only exists once the pager has created it, hence the setCurrentItem
        // call first.
        return (OfferChildFragment) offers.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static List<Integer> amounts(OfferChildFragment page) {
        List<Integer> amounts = new ArrayList<>();
        for (Offer offer : page.getOffers()) amounts.add(offer.getAmount());
        return amounts;
    }

    @Test
    public void tappingAnOfferFillsTheAmountAndGoesOnToConfirm() {
        HomeActivity home = home("admin", "admin123");
        RechargeFragment prepaid = RechargeTest.tab(home, 0);
        RechargeTest.verifiedNumber(prepaid, "9876543210");
        OffersDialogFragment offers = openOffers(prepaid);
        assertEquals("TALK TIME", offers.getSectionsPagerAdapter().getPageTitle(0));
        RecyclerView list = page(offers, 0).getView().findViewById(AppResources.Ids.offer_rv);
        // Measures with both specs 0, which is unspecified, then lays out at 1000 by 1000 so the
        // first row exists as a child to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        idle();
        // The first talk time offer is worth 10, and picking it must open the confirmation.
        assertEquals("10", ((EditText) prepaid.getView().findViewById(AppResources.Ids.amount)).getText().toString());
        assertEquals("Are You Sure...?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Picking an offer must also remove the dialog from the fragment manager.
        assertNull(prepaid.getFragmentManager().findFragmentByTag("offer"));
    }

    @Test
    public void offersOfThePickedOperatorAreFilteredByTypeAndByValidity() {
        HomeActivity home = home("admin", "admin123");
        RechargeFragment prepaid = RechargeTest.tab(home, 0);
        RechargeTest.select(prepaid, AppResources.Ids.operator, 1);
        RechargeTest.select(prepaid, AppResources.Ids.circle, 1);
        // Waits until the offer button is visible before trying to open the dialog.
        waitUntil(() -> RechargeTest.shown(prepaid, AppResources.Ids.offer_button));
        OffersDialogFragment byType = openOffers(prepaid);
        // Each prepaid page holds one offer. The amounts are in page order: 10, 100, 199, 49, 149.
        assertEquals("[10]", amounts(page(byType, 0)).toString());
        assertEquals("[100]", amounts(page(byType, 1)).toString());
        assertEquals("[199]", amounts(page(byType, 2)).toString());
        assertEquals("[49]", amounts(page(byType, 3)).toString());
        assertEquals("[149]", amounts(page(byType, 4)).toString());
        // Dismissed so the DTH dialog below is the only one with the "offer" tag.
        byType.dismiss();

        RechargeFragment dth = RechargeTest.tab(home, 1);
        RechargeTest.select(dth, AppResources.Ids.operator, 1);
        waitUntil(() -> RechargeTest.shown(dth, AppResources.Ids.offer_button));
        OffersDialogFragment byValidity = openOffers(dth);
        assertEquals("[250]", amounts(page(byValidity, 0)).toString());
        assertEquals("[720]", amounts(page(byValidity, 1)).toString());
        // The third validity page is expected to be empty.
        assertEquals("[]", amounts(page(byValidity, 2)).toString());
        assertEquals("[2999]", amounts(page(byValidity, 3)).toString());
        assertEquals("[35]", amounts(page(byValidity, 4)).toString());
    }
}
