/*
 * Shows one article. The "title" extra appears at once; then a GET built from the "aid" extra
 * fetches the article and replaces the title and body with the server's values. The article's
 * "videos" array is copied into the static videoList, which the video button's page uses, so the
 * list always belongs to the last article loaded by any instance. The button is hidden when that
 * array is missing or empty. Page views go to the analytics SDK in onResume and onPause.
 */
package cn.lorvaria.survivalwarbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.util.ToastUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章详情：标题和正文；文章带视频时"视频"按钮打开VidoListActivity
 */
public class NewsDetailActivity extends Activity {
	/** The shown article's video URLs, read by VidoListActivity. */
	public static List<String> videoList = new ArrayList<String>();

	private TextView tvTitle;
	private TextView tvBody;
	private View btnVideo;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		tvTitle = (TextView) findViewById(R.id.news_title);
		tvBody = (TextView) findViewById(R.id.news_body);
		btnVideo = findViewById(R.id.btn_video);
		bar = (ProgressBar) findViewById(R.id.loading_tishi);
		tvTitle.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsDetailActivity.this, VidoListActivity.class));
			}
		});
		// The aid is appended as given, without URL encoding; a missing extra concatenates as the
		// text "null".
		String url = "http://api.example/index.php?m=Article&a=show&aid="
				+ getIntent().getStringExtra("aid");
		MainApplication.queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Hidden on both success and failure, so the spinner never outlives the
						// request.
						bar.setVisibility(View.GONE);
						tvTitle.setText(response.optString("title"));
						tvBody.setText(response.optString("body"));
						List<String> videos = new ArrayList<String>();
						JSONArray array = response.optJSONArray("videos");
						// A missing "videos" key gives a null array and so an empty list.
						// optString turns a non-string element such as a number into its text form
						// instead of failing.
						for (int i = 0; array != null && i < array.length(); i++) {
							videos.add(array.optString(i));
						}
						// A new list is assigned rather than the old one cleared, so any earlier
						// reference to the previous list keeps its contents.
						videoList = videos;
						btnVideo.setVisibility(videos.isEmpty() ? View.GONE : View.VISIBLE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						bar.setVisibility(View.GONE);
						// The toast asks the user to check that the network connection is working.
						ToastUtils.show(NewsDetailActivity.this, "请检查网络是否连接正常");
					}
				}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause, so the two calls
		// pair up.
		MobclickAgent.onPageStart("NewsDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsDetailActivity");
		MobclickAgent.onPause(this);
	}
}
