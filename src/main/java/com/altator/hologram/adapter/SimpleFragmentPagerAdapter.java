package com.altator.hologram.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the main tabs in the order they were added. Each fragment is added under its class name as
 * its tag, the name FeedFragment.className and the other tabs' tags hold, so findFragmentByTag
 * finds it.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments = new ArrayList<>();

    public SimpleFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (fragment.isDetached()) {
            fragmentManager.beginTransaction().attach(fragment).commitNowAllowingStateLoss();
        } else if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(container.getId(), fragment, fragment.getClass().getName())
                    .commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
