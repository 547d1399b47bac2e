/*
 * Creature guide page. It puts the "title" extra in the header and links a JazzyViewPager, whose
 * pages come from PagerSlidingTabSyadapter, to a PagerSlidingTabStrip of tabs. The pager gets its
 * adapter before the strip is attached to it. Page views are reported to the analytics SDK in
 * onResume and onPause.
 */
package cn.lorvaria.survivalwarbox;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.adapter.PagerSlidingTabSyadapter;
import cn.lorvaria.survivalwarbox.view.JazzyViewPager;
import cn.lorvaria.survivalwarbox.view.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

/**
 * 生物图鉴：标题取自"title"，三个生物分类的标签页
 */
public class SWMapPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swmap);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		JazzyViewPager pager = (JazzyViewPager) findViewById(R.id.pager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		pager.setAdapter(new PagerSlidingTabSyadapter(getSupportFragmentManager()));
		// Keeps up to two pages on each side of the current one alive, so with three tabs none is
		// destroyed while swiping.
		pager.setOffscreenPageLimit(2);
		// Tabs stretch to share the strip's full width.
		tabs.setShouldExpand(true);
		// One green, written as AARRGGBB, is used for both the indicator and the selected tab's
		// text.
		tabs.setIndicatorColor(Color.parseColor("#ff37EE05"));
		tabs.setSelectedTextColor(Color.parseColor("#ff37EE05"));
		tabs.setViewPager(pager);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SWMapPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SWMapPage");
		MobclickAgent.onPause(this);
	}
}
