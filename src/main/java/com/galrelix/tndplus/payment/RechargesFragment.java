/*
 * Shows three RechargeFragment pages in a ViewPager linked to a TabLayout: prepaid, DTH and
 * postpaid, each built with a "type" argument. Once the view exists, onViewCreated builds the
 * pager, links and colours the tabs, and selects the tab whose index arrives in the "tab"
 * argument. Views are looked up through a per-view cache that onDestroyView clears, so a recreated
 * view never gets views from the one before it.
 */
package com.galrelix.tndplus.payment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.TuplesKt;

import com.galrelix.tndplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.anko.AnkoKt;

public final class RechargesFragment extends Fragment {

    private HashMap _$_findViewCache;
    /**
     * Keeps pages and titles in two parallel lists; addFragment appends to both, so index i gives
     * page i and its title.
     */
    public final class RechargesPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList();
        private final ArrayList<String> titles = new ArrayList();

        @Override
        public Fragment getItem(int position) {
            // Valid positions run from 0 to getCount() - 1; the pager asks only within that range.
            Object obj = this.mFragmentList.get(position);
            return (Fragment) obj;
        }

        public final void addFragment(Fragment fragment, String title) {
            this.mFragmentList.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int getCount() {
            return this.mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) this.titles.get(position);
        }

        /**
         * setupPager passes the child fragment manager, so the pages belong to this fragment
         * rather than to the activity.
         */
        public RechargesPagerAdapter(FragmentManager manager) {
            super(manager);
        }
    }

    private final void setupPager(ViewPager viewPager) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        RechargesPagerAdapter adapter = new RechargesPagerAdapter(childFragmentManager);
        // Page order and type number differ: prepaid is page 0 with type 1, DTH page 1 with type
        // 4, postpaid page 2 with type 2.
        Bundle frontList = AnkoKt.bundleOf(TuplesKt.to("type", 1));
        Fragment rechargesFragment = new RechargeFragment();
        rechargesFragment.setArguments(frontList);
        // The padding spaces are part of the title, so they show up in the tab label.
        adapter.addFragment(rechargesFragment, "    PREPAID    ");
        frontList = AnkoKt.bundleOf(TuplesKt.to("type", 4));
        rechargesFragment = new RechargeFragment();
        rechargesFragment.setArguments(frontList);
        adapter.addFragment(rechargesFragment, "     DTH     ");
        frontList = AnkoKt.bundleOf(TuplesKt.to("type", 2));
        rechargesFragment = new RechargeFragment();
        rechargesFragment.setArguments(frontList);
        adapter.addFragment(rechargesFragment, "     POSTPAID     ");
        // The adapter must be set before onViewCreated calls setupWithViewPager, which builds the
        // tabs from the adapter's page titles.
        viewPager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recharges, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewpager = (ViewPager) _$_findCachedViewById(R.id.viewpager);
        setupPager(viewpager);
        ((TabLayout) _$_findCachedViewById(R.id.tabs)).setupWithViewPager((ViewPager) _$_findCachedViewById(R.id.viewpager));
        ((TabLayout) _$_findCachedViewById(R.id.tabs)).setTabTextColors(Color.LTGRAY, Color.WHITE);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when "tab" is absent, so the prepaid tab is chosen; an index above
            // 2 makes getTabAt return null and leaves the current tab selected.
            int tabIndex = arguments.getInt("tab");
            TabLayout.Tab tabIcon = ((TabLayout) _$_findCachedViewById(R.id.tabs)).getTabAt(tabIndex);
            if (tabIcon != null) {
                tabIcon.select();
            }
        }
    }


    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    /**
     * The cache is keyed by view id. A miss searches the current root view and stores the result;
     * if findViewById returned null, the next call for that id searches again. Returns null
     * whenever the fragment has no view.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View currentView = getView();
            if (currentView == null) {
                return null;
            }
            view = currentView.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed stops later lookups from returning views of the old
        // layout.
        _$_clearFindViewByIdCache();
    }
}
