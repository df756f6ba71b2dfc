/*
 * Feeds a fixed list of fragment instances to a ViewPager2, one page per list entry. Each page is
 * identified by its fragment's hashCode, so FragmentStateAdapter can tell which pages still exist
 * when the list changes.
 */
package com.app.cjrjk.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class ViewPager2Adapter extends FragmentStateAdapter {
    private List<Fragment> mFragments;
    public ViewPager2Adapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        mFragments = fragments;
    }

    //Return the view to loaded in viewPager
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands back the list's own instance rather than creating a new fragment.
        return mFragments.get(position);
    }

    //Return the number of views available
    @Override
    public int getItemCount() {
        return mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        // The int hashCode widens to long; containsItem must use the same rule or pages would be
        // dropped or kept wrongly.
        return mFragments.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // Linear scan that returns true only if a fragment currently in the list has this id.
        for (Fragment fragment : mFragments) {
            if (fragment.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}
