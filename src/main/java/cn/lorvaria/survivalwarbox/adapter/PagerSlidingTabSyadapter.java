/*
 * Supplies a tab pager with three pages, labelled friendly, hostile and neutral creatures, each
 * backed by a FrushFragment that gets its own integer under the "type" argument key. The titles
 * array drives both the tab labels and the page count, so getPageTitle and getCount always agree.
 * getItem builds each fragment on its first request and keeps it in a field, so later requests for
 * the same position return the same instance.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwarbox.fragment.FrushFragment;

public class PagerSlidingTabSyadapter extends FragmentPagerAdapter {

    /**
     * Array order fixes page order and must match the cases in getItem: index 0 friendly, 1
     * hostile, 2 neutral.
     */
    private final String[] titles = { "友好生物", "敌对生物", "中立生物" };

    private FrushFragment friendFragment;
    private FrushFragment enemyFragment;
    private FrushFragment neutralFragment;

    public PagerSlidingTabSyadapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (friendFragment == null) {
                    Bundle args = new Bundle();
                    // Arguments are set only on a freshly created instance, before the pager
                    // attaches it, because a fragment's arguments cannot be replaced once it has
                    // been added and its state saved.
                    args.putInt("type", 30146);
                    friendFragment = new FrushFragment();
                    friendFragment.setArguments(args);
                }
                return friendFragment;
            case 1:
                if (enemyFragment == null) {
                    Bundle args = new Bundle();
                    args.putInt("type", 30148);
                    enemyFragment = new FrushFragment();
                    enemyFragment.setArguments(args);
                }
                return enemyFragment;
            case 2:
                if (neutralFragment == null) {
                    Bundle args = new Bundle();
                    args.putInt("type", 30150);
                    neutralFragment = new FrushFragment();
                    neutralFragment.setArguments(args);
                }
                return neutralFragment;
        }
        return null;
    }
}
