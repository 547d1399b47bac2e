/*
 * Supplies a two-tab resource pager: textures on page 0 and skins on page 1. Unlike the other
 * pagers, each page uses its own fragment class, ResFragmentPng and ResFragmentSkin, and both get
 * their integer under "typeid". Fragments are created on first request and then reused from their
 * fields.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwarbox.fragment.ResFragmentPng;
import cn.lorvaria.survivalwarbox.fragment.ResFragmentSkin;

/**
 * 资源
 * 
 * 
 */
public class PagerSlidingTabZYadapter extends FragmentPagerAdapter {

	private final String[] titles = { "材质", "皮肤" };

	private ResFragmentPng materialFragment;
	private ResFragmentSkin skinFragment;

	public PagerSlidingTabZYadapter(FragmentManager fm) {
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
			if (materialFragment == null) {
				Bundle args = new Bundle();
				// Only the new instance gets arguments, so the Bundle is never swapped on a
				// fragment that is already attached.
				args.putInt("typeid", 35250);
				materialFragment = new ResFragmentPng();
				materialFragment.setArguments(args);
			}
			return materialFragment;
		case 1:
			if (skinFragment == null) {
				Bundle args = new Bundle();
				args.putInt("typeid", 35252);
				skinFragment = new ResFragmentSkin();
				skinFragment.setArguments(args);
			}
			return skinFragment;
		}
		return null;
	}

}
