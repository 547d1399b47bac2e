package cn.lorvaria.survivalwarbox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.lorvaria.survivalwarbox.util.AppManager;

/**
 * Pages built on it are kept in AppManager's stack from onCreate.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}
}
