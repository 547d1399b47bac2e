/*
 * Lists the video URLs held in NewsDetailActivity's static videoList and plays the tapped one full
 * screen. Each tapped row's item is read back as a String URL and passed to FullScreenVideo under
 * the "url" extra.
 */
package cn.lorvaria.survivalwarbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.survivalwarbox.adapter.VideoListAdapter;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class VidoListActivity extends Activity{
	private ImageView btnBack;
	private ListView listView;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VidoListActivity");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VidoListActivity");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		loadview();
		loadlisten();
	}
	
	private void loadview(){
		listView = (ListView)findViewById(R.id.list);
		btnBack = (ImageView)findViewById(R.id.btn_back);
	}
	
	private void loadlisten(){
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// Shows whatever NewsDetailActivity.videoList holds when this screen is created. The list
		// is not refreshed afterwards.
		listView.setAdapter(new VideoListAdapter(getApplicationContext(), NewsDetailActivity.videoList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast requires every adapter item to be a String.
				String url = (String) listView.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(), FullScreenVideo.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			
		});
	}
}
