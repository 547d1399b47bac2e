/*
 * Home page: on first creation only, adds MainFragment, which holds the entry tiles, and reports
 * sessions to the analytics SDK without a page name.
 */
package cn.lorvaria.survivalwarbox;

import android.os.Bundle;

import cn.lorvaria.survivalwarbox.fragment.MainFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 首页：承载MainFragment的入口方块
 */
public class StartPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// After recreation the fragment manager restores MainFragment itself; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new MainFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
