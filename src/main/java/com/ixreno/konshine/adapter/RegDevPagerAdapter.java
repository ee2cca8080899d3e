/*
 * Supplies a list of fragments, with optional tab titles, to a ViewPager through
 * FragmentPagerAdapter. The two activity constructors chain to the FragmentManager one. That
 * constructor keeps the manager so clear can later find and remove the fragments the base class
 * attached to a container.
 */
package com.ixreno.konshine.adapter;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class RegDevPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    List<Fragment> fragmentList;
    List<String> titles;

    public RegDevPagerAdapter(AppCompatActivity activity, List<Fragment> fragmentList) {
        this(activity, fragmentList, null);
    }

    public RegDevPagerAdapter(AppCompatActivity activity, List<Fragment> fragmentList,List<String> titles) {
        this(activity.getSupportFragmentManager(), fragmentList, titles);
    }

    public RegDevPagerAdapter(FragmentManager fm,List<Fragment> fragmentList,List<String> titles) {
        super(fm);
        mFragmentManager = fm;
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        return fragmentList == null?null:fragmentList.get(i);
    }

    @Override
    public int getCount() {
        return fragmentList == null?0:fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Without a titles list the pager gets null titles. With one, it needs an entry for every
        // fragment position.
        return titles == null ? null : titles.get(position);
    }

    public void clear(ViewGroup container) {
        // Reuses a pending transaction if one exists. It is committed and dropped at the end.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        //清除
        for (int pos = 0; pos < fragmentList.size(); pos++) {
            long id = getItemId(pos);
            // Rebuilds the tag FragmentPagerAdapter gives its attached fragments, built from the
            // container id and getItemId, which returns the position by default.
            String name = makeFragmentName(container.getId(), id);
            Fragment fragment = mFragmentManager.findFragmentByTag(name);
            if (fragment != null)
                mCurTransaction.remove(fragment);
        }
        // Commits synchronously while allowing state loss, so the fragments are already removed
        // when clear returns.
        mCurTransaction.commitNowAllowingStateLoss();
        mCurTransaction = null;
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
