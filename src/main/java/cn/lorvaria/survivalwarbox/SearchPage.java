/*
 * Search page. The clear button empties the field. The search button builds a FrushFragment from
 * the category's typeid, the id parameter name taken from the "type" extra, and the trimmed
 * keyword, then puts it in the container in place of any earlier results.
 */
package cn.lorvaria.survivalwarbox;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.lorvaria.survivalwarbox.fragment.FrushFragment;
import cn.lorvaria.survivalwarbox.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 搜索：在"typeid"分类中按关键字查找，"type"是id的参数名；结果列表与文章列表相同
 */
public class SearchPage extends BaseActivity {
	private EditText searched;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		searched = (EditText) findViewById(R.id.searched);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void search() {
		String keyword = searched.getText().toString().trim();
		// A keyword made only of spaces trims to empty and is rejected with a prompt to enter
		// search text.
		if (keyword.length() == 0) {
			ToastUtils.show(this, "请输入搜索内容");
			return;
		}
		Bundle args = new Bundle();
		// A missing "typeid" extra becomes 0.
		args.putInt("typeid", getIntent().getIntExtra("typeid", 0));
		args.putString("idname", getIntent().getStringExtra("type"));
		args.putString("keyword", keyword);
		FrushFragment results = new FrushFragment();
		results.setArguments(args);
		// replace rather than add keeps only one result list. With no back-stack entry, Back
		// leaves the page instead of stepping through earlier searches.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, results).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchPage");
		MobclickAgent.onPause(this);
	}
}
