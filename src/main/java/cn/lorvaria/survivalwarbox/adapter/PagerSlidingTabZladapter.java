/*
 * Supplies a four-tab guide pager covering crafting, beginner guides, command tutorials and tips.
 * All four pages are FrushFragments and differ only in the integer passed under "type". Titles
 * supply both the labels and the count. getItem instantiates each fragment once and returns the
 * cached field afterward, keeping one fragment per tab for the adapter's lifetime.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwarbox.fragment.FrushFragment;

/**
 * 攻略
 *
 */
public class PagerSlidingTabZladapter extends FragmentPagerAdapter {

    /**
     * Title order must match getItem's switch: the label at index i is shown over the fragment
     * built in case i.
     */
    private final String[] titles = { "合成攻略", "新手攻略", "指令教程", "告诉攻略" };

    private FrushFragment synthesisGuideFragment;  // 合成攻略
    private FrushFragment beginnerGuideFragment;   // 新手攻略
    private FrushFragment commandTutorialFragment; // 指令教程
    private FrushFragment tipGuideFragment;        // 告诉攻略

    public PagerSlidingTabZladapter(FragmentManager fm) {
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
        // The type values do not ascend with position. Position 0 passes 3825 and position 1
        // passes 3821, so reordering tabs means moving each whole case, not renumbering the
        // values.
        switch (position) {
            case 0:
                if (synthesisGuideFragment == null) {
                    Bundle args = new Bundle();
                    // The Bundle is built inside the null check, so setArguments runs only once
                    // per fragment, before the pager first attaches it.
                    args.putInt("type", 3825);
                    synthesisGuideFragment = new FrushFragment();
                    synthesisGuideFragment.setArguments(args);
                }
                return synthesisGuideFragment;
            case 1:
                if (beginnerGuideFragment == null) {
                    Bundle args = new Bundle();
                    args.putInt("type", 3821);
                    beginnerGuideFragment = new FrushFragment();
                    beginnerGuideFragment.setArguments(args);
                }
                return beginnerGuideFragment;
            case 2:
                if (commandTutorialFragment == null) {
                    Bundle args = new Bundle();
                    args.putInt("type", 3823);
                    commandTutorialFragment = new FrushFragment();
                    commandTutorialFragment.setArguments(args);
                }
                return commandTutorialFragment;
            case 3:
                if (tipGuideFragment == null) {
                    Bundle args = new Bundle();
                    args.putInt("type", 3827);
                    tipGuideFragment = new FrushFragment();
                    tipGuideFragment.setArguments(args);
                }
                return tipGuideFragment;
        }
        // Unreachable in normal paging, because getCount limits positions to 0–3.
        return null;
    }
}
