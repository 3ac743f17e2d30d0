package com.galrelix.tndplus.payment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.r;
import android.support.v4.view.ViewPager;
import android.support.v4.view.p;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.e_2;

import com.galrelix.tndplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.a.a.g;

public final class RechargesFragment extends i {

    private HashMap _$_findViewCache;
    public final class RechargesPagerAdapter extends r {
        private final ArrayList<i> mFragmentList = new ArrayList();
        private final ArrayList<String> titles = new ArrayList();

        @Override
        public i a(int position) {
            Object obj = this.mFragmentList.get(position);
            return (i) obj;
        }

        public final void addFragment(i fragment, String title) {
            this.mFragmentList.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int b() {
            return this.mFragmentList.size();
        }

        @Override
        public CharSequence c(int position) {
            return (CharSequence) this.titles.get(position);
        }

        public RechargesPagerAdapter(n manager) {
            super(manager);
        }
    }

    private final void setupPager(ViewPager viewPager) {
        n childFragmentManager = r();
        RechargesPagerAdapter adapter = new RechargesPagerAdapter(childFragmentManager);
        Bundle frontList = g.a(e_2.a("type", Integer.valueOf(1)));
        i rechargesFragment = new RechargeFragment();
        rechargesFragment.g(frontList);
        adapter.addFragment(rechargesFragment, "    PREPAID    ");
        frontList = g.a(e_2.a("type", Integer.valueOf(4)));
        rechargesFragment = new RechargeFragment();
        rechargesFragment.g(frontList);
        adapter.addFragment(rechargesFragment, "     DTH     ");
        frontList = g.a(e_2.a("type", Integer.valueOf(2)));
        rechargesFragment = new RechargeFragment();
        rechargesFragment.g(frontList);
        adapter.addFragment(rechargesFragment, "     POSTPAID     ");
        viewPager.setAdapter((p) adapter);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recharges, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        ViewPager viewpager = (ViewPager) _$_findCachedViewById(R.id.viewpager);
        setupPager(viewpager);
        ((TabLayout) _$_findCachedViewById(R.id.tabs)).setupWithViewPager((ViewPager) _$_findCachedViewById(R.id.viewpager));
        ((TabLayout) _$_findCachedViewById(R.id.tabs)).a(-3355444, -1);
        Bundle arguments = k();
        if (arguments != null) {
            int tabIndex = arguments.getInt("tab");
            TabLayout.e_2 tabIcon = ((TabLayout) _$_findCachedViewById(R.id.tabs)).a(tabIndex);
            if (tabIcon != null) {
                tabIcon.e();
            }
        }
    }


    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View currentView = v();
            if (currentView == null) {
                return null;
            }
            view = currentView.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void i() {
        super.i();
        _$_clearFindViewByIdCache();
    }
}
