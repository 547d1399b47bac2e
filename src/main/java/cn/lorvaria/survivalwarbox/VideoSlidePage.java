/*
 * Hosts a tabbed set of video pages: a PagerSlidingTabStrip bound to a JazzyViewPager whose pages
 * come from PagerSlidingTabVideoAdapter through the support fragment manager. onCreate must build
 * the adapter before initView attaches it to the pager. setTabsValue runs after initView because
 * it styles the tab strip and reads the display metrics assigned there. The back button closes the
 * screen, and the search button or box opens SearchPage.
 */
package cn.lorvaria.survivalwarbox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.adapter.PagerSlidingTabVideoAdapter;
import cn.lorvaria.survivalwarbox.view.JazzyViewPager;
import cn.lorvaria.survivalwarbox.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class VideoSlidePage extends BaseActivity {

	private PagerSlidingTabVideoAdapter adapter;
	private ImageView btn_back;
	private Button btn_search;
	private TextView searched;
	private DisplayMetrics displayMetrics;
	//JazzyViewPager：支持滑动效果 
	private JazzyViewPager viewPager;
	//PagerSlidingTabStrip:作用是取代viewpagerindicator中的TabPageIndicator进行推荐使用
	private PagerSlidingTabStrip tabs;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoSlidePage");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VideoSlidePage");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_slide);
		adapter = new PagerSlidingTabVideoAdapter(getSupportFragmentManager());
		initView();
		setTabsValue();
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		//搜索
		btn_search = (Button) findViewById(R.id.btn_search);
		//搜索框
		searched = (TextView) findViewById(R.id.searched);
		//获取屏幕信息
		displayMetrics = getResources().getDisplayMetrics();
		//支持滑动效果 
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		//PagerSlidingTabStrip:作用是取代viewpagerindicator中的TabPageIndicator进行推荐使用
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		//设置支持滑动效果为TRANSITION_EFFECT_TABLET
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		//设置适配器
		viewPager.setAdapter(adapter);
		//设置PagerSlidingTabStrip视图
		tabs.setViewPager(viewPager);

		//设置停留在屏幕上的页面的数量
		viewPager.setOffscreenPageLimit(2);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoSlidePage.this.finish();
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(VideoSlidePage.this, SearchPage.class);
				// Both search controls send SearchPage the same id and the parameter name
				// "typeid".
				in.putExtra("typeid", 30493);
				in.putExtra("type", "typeid");
				startActivity(in);
			}
		});
		searched.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(VideoSlidePage.this, SearchPage.class);
				in.putExtra("typeid", 30493);
				in.putExtra("type", "typeid");
				startActivity(in);
			}
		});

	}

	private void setTabsValue() {
		// 是否全部等分显示tab，如果为false，tab宽度由内容决定
		tabs.setShouldExpand(true);
		// Tabs get equal widths because setShouldExpand(true) is set just before this.
		tabs.setDividerColor(Color.parseColor("#4dc12d"));
		tabs.setTextColor(0xffcececc);

		// 设置tab文字的大小

		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics));
		// applyDimension converts dp and sp to pixels using the screen metrics. The 0 dp heights
		// give 0 px, and 16 sp at a scaled density of 2 gives 32 px for the text size.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics));
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));

		// 设置tab底部线的颜色
		tabs.setIndicatorColor(Color.parseColor("#ff37EE05"));
		// This later call sets the indicator height again, to a raw value of 3, after the
		// converted 0 dp value above.
		tabs.setIndicatorHeight(3);

		// Selected tab text uses the same colour as the indicator.
		tabs.setSelectedTextColor(Color.parseColor("#ff37EE05"));

		// 设置tab的背景色，这里取透明
		tabs.setTabBackground(0);
	}
}
