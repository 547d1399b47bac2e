/*
 * Supplies a tab pager with four video pages: player commentary, survival playthroughs, house
 * building and popular videos. Each page is a VideoFragment told which list to show by an integer
 * stored under the "typeid" key. Tab labels and page count both come from the titles array.
 * getItem creates each fragment lazily and caches it in a per-position field, so repeated requests
 * for one position yield one instance.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwarbox.fragment.VideoFragment;

/**
 * 视频
 *
 */
public class PagerSlidingTabVideoAdapter extends FragmentPagerAdapter {

    /**
     * Index positions here must line up with getItem's cases; reordering titles without reordering
     * the cases would label a tab with another page's content.
     */
    private final String[] titles = { "玩家解说", "生存实况", "房屋制作", "热门视频" };

    private VideoFragment gameGuideFragment;
    private VideoFragment survivalStatusFragment;
    private VideoFragment houseBuildFragment;
    private VideoFragment hotVideoFragment;

    public PagerSlidingTabVideoAdapter(FragmentManager fm) {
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
                if (gameGuideFragment == null) {
                    Bundle args = new Bundle();
                    // The key is "typeid", not the "type" used by the FrushFragment adapters, so
                    // the fragment class and its key must change together.
                    args.putInt("typeid", 36176);
                    gameGuideFragment = new VideoFragment();
                    gameGuideFragment.setArguments(args);
                }
                return gameGuideFragment;
            case 1:
                if (survivalStatusFragment == null) {
                    Bundle args = new Bundle();
                    args.putInt("typeid", 36178);
                    survivalStatusFragment = new VideoFragment();
                    survivalStatusFragment.setArguments(args);
                }
                return survivalStatusFragment;
            case 2:
                if (houseBuildFragment == null) {
                    Bundle args = new Bundle();
                    args.putInt("typeid", 39146);
                    houseBuildFragment = new VideoFragment();
                    houseBuildFragment.setArguments(args);
                }
                return houseBuildFragment;
            case 3:
                if (hotVideoFragment == null) {
                    Bundle args = new Bundle();
                    // Position 3 maps to 30493. The values do not follow a pattern from the
                    // position, so each one is set explicitly.
                    args.putInt("typeid", 30493);
                    hotVideoFragment = new VideoFragment();
                    hotVideoFragment.setArguments(args);
                }
                return hotVideoFragment;
        }
        // Reached only for positions outside 0–3, which the pager does not request because
        // getCount returns 4.
        return null;
    }
}
