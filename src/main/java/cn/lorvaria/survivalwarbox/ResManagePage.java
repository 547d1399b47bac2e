/*
 * Resource collection page. It wires the back button and, on a first creation only, adds
 * ResManageFragment into the container, whose tabs do the rest. Both analytics SDKs hear about
 * each pause and resume.
 */
package cn.lorvaria.survivalwarbox;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.lorvaria.survivalwarbox.fragment.ResManageFragment;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 资源大全: hosts ResManageFragment (texture and skin tabs).
 */
public class ResManagePage extends BaseActivity {

	private ImageView btnBack;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResManagePage");
		MobclickAgent.onPause(this);
		// Each SDK's pause call here is paired with its resume call in onResume under the same
		// page name.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResManagePage");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_res_manage);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new ResManageFragment()).commit();
		}
	}
}
