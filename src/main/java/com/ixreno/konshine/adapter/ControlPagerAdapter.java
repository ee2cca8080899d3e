/*
 * Supplies a fixed list of fragments and matching titles to a view pager through
 * FragmentPagerAdapter. A single position indexes both lists, so titles must follow the fragment
 * order and be at least as long as the fragment list.
 */
package com.ixreno.konshine.adapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * 设备基础配置控制页的适配器
 */
public class ControlPagerAdapter extends FragmentPagerAdapter{

    //Fragment列表
    List<Fragment> fragmentList;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    List<String> titles;

    public ControlPagerAdapter(AppCompatActivity act, List<Fragment> fragments, List<String> titles){
        // Uses the activity's support fragment manager, so the pages are managed at activity
        // level.
        this(act.getSupportFragmentManager(),fragments,titles);
    }

    /**
     * 构造方法
     * @param fm Fragment管理器
     * @param fragments Fragment列表
     * @param titles 页面标题列表
     */
    public ControlPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.mFragmentManager = fm;
        fragmentList = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // With no list this returns null; otherwise the position must be within the fragment list.
        return fragmentList!= null? fragmentList.get(position):null;
    }

    @Override
    public int getCount() {
        return fragmentList!= null? fragmentList.size():0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles list gives every page a null title.
        return titles!= null? titles.get(position):null;
    }
}
