/*
 * Shows one resource. The picture, short title and writer come from the static newRaiders, which
 * has to be assigned before this page starts. The comment list is a ResCommentFragment that
 * receives the "aid" extra as an argument. The fragment is added only on a first creation; after
 * recreation the restored fragment keeps its saved arguments. Analytics sessions for both SDKs
 * open in onResume and close in onPause.
 */
package cn.lorvaria.survivalwarbox;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.data.NewsRaiders;
import cn.lorvaria.survivalwarbox.fragment.ResCommentFragment;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 资源详情: picture, title and writer of the resource in newRaiders, and its comments (the "aid"
 * extra).
 */
public class ResManagerDetailPagePng extends BaseActivity {

	/**
	 * The resource to show. Set by the list before it starts this page.
	 */
	public static NewsRaiders newRaiders;

	private ImageView btnBack;
	private ImageView detailPic;
	private TextView detailTitle;
	private TextView detailWriter;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResManagerDetailPagePng");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResManagerDetailPagePng");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resmanager_detail);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		detailPic = (ImageView) findViewById(R.id.detail_pic);
		detailTitle = (TextView) findViewById(R.id.detail_title);
		detailWriter = (TextView) findViewById(R.id.detail_writer);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Without a picture URL the image view keeps its layout default.
		if (newRaiders.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(newRaiders.getLitpic(), detailPic);
		}
		detailTitle.setText(newRaiders.getShortTitle());
		// A label meaning "Author:" is prepended; a null writer prints as "null".
		detailWriter.setText("作者：" + newRaiders.getWriter());

		// A recreated activity gets the fragment back from the fragment manager, so adding another
		// here would stack a second comment list.
		if (savedInstanceState == null) {
			ResCommentFragment commentFragment = new ResCommentFragment();
			Bundle args = new Bundle();
			args.putString("aid", getIntent().getStringExtra("aid"));
			commentFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.comment_container, commentFragment).commit();
		}
	}
}
