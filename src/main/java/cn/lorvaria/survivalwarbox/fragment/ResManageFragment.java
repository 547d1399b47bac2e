/*
 * Builds a tabbed screen: it inflates a layout holding a tab strip and a JazzyViewPager, fills the
 * pager from PagerSlidingTabZYadapter and styles the tabs. initView must run before setTabsValue,
 * because it looks up the tab strip and binds it to the pager that setTabsValue then styles.
 */
package cn.lorvaria.survivalwarbox.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.adapter.PagerSlidingTabZYadapter;
import cn.lorvaria.survivalwarbox.view.JazzyViewPager;
import cn.lorvaria.survivalwarbox.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts a tab strip over a pager of resource lists supplied by PagerSlidingTabZYadapter.
 */
public class ResManageFragment extends Fragment {
	// 布局
	private View raidersView;
	private DisplayMetrics dm;
	private PagerSlidingTabStrip tabs;
	private JazzyViewPager viewPager;

	// 其他
	public int pageNo = 1;
	private PagerSlidingTabZYadapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局
		raidersView = inflater.inflate(R.layout.resmanage_list, container,
				false);
		// Built on the child FragmentManager, so the page fragments are nested in this fragment
		// and follow its lifecycle.
		adapter = new PagerSlidingTabZYadapter(getChildFragmentManager());
		initView();
		setTabsValue();
		return raidersView;
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPager = (JazzyViewPager) raidersView.findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) raidersView.findViewById(R.id.tabs);

		
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPager.setAdapter(adapter);
		// The strip is bound after setAdapter, so the pager already has its pages when the strip
		// attaches.
		tabs.setViewPager(viewPager);
		// Keeps up to two pages on each side of the current one alive, so their lists are not
		// rebuilt when swiping between neighbours.
		viewPager.setOffscreenPageLimit(2);
	}

	private void setTabsValue() {
		// 设置Tab是均分的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(Color.parseColor("#4dc12d"));

		// 设置Tab文字颜色
		tabs.setTextColor(0xffcececc);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));

		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#ff37EE05"));
		// This later call overrides the 0 dp height set above, and 3 is passed without dp
		// conversion.
		tabs.setIndicatorHeight(3);
		tabs.setSelectedTextColor(Color.parseColor("#ff37EE05"));
		// 设置Tab背景
		tabs.setTabBackground(0);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResManageFragment");
		StatService.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResManageFragment");
		
		StatService.onResume(getActivity());
	}

}
