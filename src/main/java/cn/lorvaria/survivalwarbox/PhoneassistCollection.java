/*
 * Lists recommended apps. A fixed first row for the phone game assistant is added before the
 * adapter is attached. The app store list request then appends one AppListItemData per element of
 * the response's "data" array and refreshes the adapter. The list is shared by reference with
 * PhoneassistAdatper, so new rows appear once notifyDataSetChanged runs. There is no error
 * listener, so a failed request leaves only the first row.
 */
package cn.lorvaria.survivalwarbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.survivalwarbox.adapter.PhoneassistAdatper;
import cn.lorvaria.survivalwarbox.data.AppListItemData;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏推荐：手游助手一行在前，其后是应用商店的应用
 */
public class PhoneassistCollection extends Activity {
	private final List<AppListItemData> list = new ArrayList<AppListItemData>();
	private PhoneassistAdatper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phoneassist);
		// The adapter fills this row's text, icon and address itself.
		list.add(new AppListItemData(0, "手游助手", null, null, null));
		adapter = new PhoneassistAdatper(this, list);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = "http://store.example/index.php?m=android&a=lists";
		MainApplication.queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONArray array = response.optJSONArray("data");
						for (int i = 0; array != null && i < array.length(); i++) {
							JSONObject app = array.optJSONObject(i);
							// When absent, remark and imageUrl fall back to null, name and token
							// fall back to the empty string, and id falls back to 0.
							list.add(new AppListItemData(app.optInt("id"), app.optString("name"),
									app.optString("remark", null), app.optString("imageUrl", null),
									app.optString("token")));
						}
						// Required because rows were added straight to the shared list, which the
						// adapter does not watch.
						adapter.notifyDataSetChanged();
					}
				}, null));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PhoneassistCollection");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhoneassistCollection");
		MobclickAgent.onPause(this);
	}
}
